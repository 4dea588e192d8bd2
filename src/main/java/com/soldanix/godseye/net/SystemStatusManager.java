package com.soldanix.godseye.net;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the status bar of a screen with a translucent status bar: a view of the bar's height at
 * the top of the window.
 */
public class SystemStatusManager {
	private final View statusBarTintView;
	
	public SystemStatusManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		Resources res = activity.getResources();
		int heightId = res.getIdentifier("status_bar_height", "dimen", "android");
		int height = heightId > 0 ? res.getDimensionPixelSize(heightId) : 0;
		statusBarTintView = new View(activity);
		statusBarTintView.setVisibility(View.GONE);
		decorView.addView(statusBarTintView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
	}
	
	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
	
	/** 0 leaves the tint without a background. */
	public void setStatusBarTintResource(int res) {
		statusBarTintView.setBackgroundResource(res);
	}
}
