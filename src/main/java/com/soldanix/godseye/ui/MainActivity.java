/*
 * Forwards resume, pause and stop to OwlEye, which reconnects the camera on resume and closes the
 * link on a stop that follows a pause.
 */
package com.soldanix.godseye.ui;

import com.soldanix.base.ui.BaseActivity;
import com.soldanix.godseye.OwlEye;

/**
 * The screen that the splash opens.
 */
public class MainActivity extends BaseActivity {
	@Override
	protected void onResume() {
		super.onResume();
		OwlEye.getInstance().onResume();
	}
	
	@Override
	protected void onPause() {
		OwlEye.getInstance().onPause();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		OwlEye.getInstance().onStop();
		super.onStop();
	}
}
