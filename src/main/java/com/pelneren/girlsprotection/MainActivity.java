/*
 * Hosts the main screen. onCreate loads the layout and records a launch with ClientManager. After
 * a 1.2 second delay on ClientManager's shared handler, showMain calls SnailAD.init, initializes
 * ClientManager and adds a MainFragment seeded with the selected mode. Back pops fragments while
 * more than one is stacked. At the root, back opens ShareActivity when the stored open count is 1
 * and otherwise closes the activity. The menu key opens settings. On destroy the shared handler's
 * pending work is cleared first, so a showMain that has not run yet is dropped.
 */
package com.pelneren.girlsprotection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.LinearLayout;

import com.dorvivia.snail.api.SnailAD;
import com.pelneren.base.BaseFragmentActivity;
import com.pelneren.base.ViewInject;
import com.pelneren.girlsprotection.activity.SettingActivity;
import com.pelneren.girlsprotection.activity.ShareActivity;
import com.pelneren.girlsprotection.fragment.MainFragment;
import com.pelneren.girlsprotection.system.ClientManager;

public class MainActivity extends BaseFragmentActivity {
	@ViewInject(id = R.id.main_ll)
	LinearLayout mMainLinear;

	final int MSG_SHOW_MAIN_VIEW = 100;
	final int MSG_COME_FROM_NOTIFICATION = 101;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Null is passed instead of savedInstanceState, so nothing saved reaches the base classes
		// and showMain builds the fragment anew each time.
		super.onCreate(null);
		boolean isComeFromNotification = getIntent().getBooleanExtra("from_notification", false);
		if (isComeFromNotification) {
			mHandler.sendEmptyMessage(MSG_COME_FROM_NOTIFICATION);
		}
		setContentView(R.layout.activity_main);
		ClientManager.getInstance().getPublicHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showMain();
			}
		}, 1200);
		ClientManager.getInstance().storeNumOpenApp();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	MainFragment mMainFragemnt;
	private void showMain() {
		SnailAD.init(this);
		ClientManager.getInstance().init();
		ClientManager.getInstance().setEntryActivity(MainActivity.this);
		mMainFragemnt = new MainFragment();
		mMainFragemnt.mIWillALermId = ClientManager.getInstance().getSelectedMode();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment is placed in main_ll and pushed on the back stack, becoming the single
		// entry that onKeyDown's "more than 1" test leaves in place.
		ft.add(R.id.main_ll, mMainFragemnt,"MainFragemnt");
		ft.addToBackStack(null);
		// Allowing state loss lets this delayed commit go through even if the activity state was
		// already saved, where a plain commit would throw.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void process(Message msg) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean tempReturn = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only entries above the root MainFragment are popped through the superclass.
			if(getSupportFragmentManager().getBackStackEntryCount() > 1){
				Log.i(TAG, "应用回退到上一级别:" + getSupportFragmentManager().getBackStackEntryCount());
				tempReturn = super.onKeyDown(keyCode, event);
            }else{
            	
            	// An open count of exactly 1 opens ShareActivity instead of closing, and the key
            	// is still reported as handled.
            	if(ClientManager.getInstance().getNumOpenApp()== 1){
    				Intent i = new Intent(MainActivity.this, ShareActivity.class);
    				startActivity(i);
            	}else{

            		Log.i(TAG, "关闭应用");
                	closeSelf();
            	}
            	
            }
        }else if (keyCode == KeyEvent.KEYCODE_MENU) {
        	Intent settingIntent = new Intent(this, SettingActivity.class);
        	startActivity(settingIntent);
		}else{
			tempReturn = super.onKeyDown(keyCode, event);
		}
		return tempReturn;
	}
	

	public void closeSelf() {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		// Removing with a null token drops every pending callback and message on the shared
		// handler, including the delayed showMain.
		ClientManager.getInstance().getPublicHandler().removeCallbacksAndMessages(null);
		if (ClientManager.getInstance().getIsAlertOpened()) {
			ClientManager.getInstance().getSoundService().showNotify();
		}
		ClientManager.getInstance().stopLoacation();
		super.onDestroy();
		// The entry activity reference is cleared only after super.onDestroy has run.
		ClientManager.getInstance().setEntryActivity(null);

	}

}
