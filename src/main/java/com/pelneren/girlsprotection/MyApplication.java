/*
 * Keeps itself in a static field on creation for getMyApplication to return, and sets the Umeng
 * analytics debug mode from BuildConfig.DEBUG.
 */
package com.pelneren.girlsprotection;

import com.pelneren.base.BaseApplication;
import com.umeng.analytics.MobclickAgent;

public class MyApplication extends BaseApplication {
	public boolean m_bKeyRight = true;
	static MyApplication instans;

	public static BaseApplication getInstans() {
		return getMyApplication();
	}
	
	public static MyApplication getMyApplication() {
		// Before onCreate has run there is no instance yet, so this throws.
		if (instans == null) {
			throw new java.lang.NullPointerException("MyApplication is null!");
		}
		return instans;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instans = this;
		boolean debug = BuildConfig.DEBUG;
		MobclickAgent.setDebugMode(debug);
	}

}
