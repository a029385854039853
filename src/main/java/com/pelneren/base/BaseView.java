/*
 * Inflates and injects during construction, so the layout id must come through the subclass
 * constructor, and views are usable right after super returns.
 */
package com.pelneren.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 自定义视图基类：把 layoutId 布局加载进本视图，然后注入 @ViewInject 字段。
 * 没有 mHandler：内部类子类（如 MainFragment.ModelKindCell）要用外部类的 mHandler。
 */
public class BaseView extends LinearLayout {
	protected String TAG = getClass().getSimpleName();

	public BaseView(Context context, AttributeSet attrs, int layoutId) {
		super(context, attrs);
		// attachToRoot true makes the inflated layout a child of this LinearLayout.
		LayoutInflater.from(context).inflate(layoutId, this, true);
		// Injection runs before subclass field initializers, so an injected field with an explicit
		// initializer such as = null is overwritten after injection.
		ViewInjector.inject(this, BaseView.class, new ViewInjector.Finder() {
			@Override
			public View findViewById(int id) {
				return BaseView.this.findViewById(id);
			}
		});
	}
}
