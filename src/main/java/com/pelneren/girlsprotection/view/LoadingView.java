/*
 * Waiting indicator whose layout BaseView inflates, with the tip TextView injected by annotation.
 * Callers set the tip text, where null is ignored, and show or hide the whole view.
 */
package com.pelneren.girlsprotection.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelneren.base.BaseView;
import com.pelneren.base.ViewInject;
import com.pelneren.girlsprotection.R;

public class LoadingView extends BaseView {
	
	@ViewInject(id=R.id.resource_watting_text)
	TextView mTip;
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.resource_waitting);
		
	}
	
	public void setTip(String tip) {
		if (tip != null) {
			mTip.setText(tip);
		}
	}
	
	public void setTip(int tipId) {
		setTip(getResources().getString(tipId));
	}
	
	public void setVisible(boolean isVisible) {
		// GONE rather than INVISIBLE, so a hidden view takes no layout space.
		setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
}
