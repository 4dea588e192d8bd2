/*
 * Shows a contact screen with three tappable rows, each tied to a pair of phone-number string
 * resources. Tapping a row stores the "_two" number of its pair in the shared phoneStr field, then
 * opens a confirmation dialog that displays the other number. Confirming dials phoneStr through an
 * ACTION_CALL intent. The status bar is made translucent before the layout is set, and the resume,
 * pause and stop callbacks are forwarded to the OwlEye singleton.
 */
package com.soldanix.godseye.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldanix.base.ui.BaseActivity;
import com.soldanix.godseye.OwlEye;
import com.soldanix.godseye.R;
import com.soldanix.godseye.net.SystemStatusManager;

public class PhoneHelperActivity extends BaseActivity {
	/**
	 * One click handler is shared by the back button and the three number rows and dispatches on
	 * view id. Ids it doesn't list fall to the default branch and do nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back_click:
					finish();
					break;
				case R.id.phone_after_sales_layout:
					// phoneStr must be set before the prompt opens, because the dialog's positive
					// button dials this field when pressed, not the number passed to
					// callPhonePrompt.
					phoneStr = "" + getResources().getString(R.string.phone_service_number_two);
					callPhonePrompt("" + getResources().getString(R.string.phone_service_number));
					break;
				case R.id.phone_sales_layout:
					phoneStr = "" + getResources().getString(R.string.phone_hotline_number_two);
					callPhonePrompt("" + getResources().getString(R.string.phone_hotline_number));
					break;
				case R.id.phone_service_layout:
					phoneStr = "" + getResources().getString(R.string.phone_service_hotline_number_two);
					callPhonePrompt("" + getResources().getString(R.string.phone_service_hotline_number));
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Holds the number the confirm button dials. initView overwrites this initial value from a
	 * resource, and each row click overwrites it again.
	 */
	private String phoneStr = "4005550100";
	private DialogInterface.OnClickListener callClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dials whatever phoneStr holds at the moment of the press, which is the number set by
			// the most recent row click.
			setCallPhone(phoneStr);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		setContentView(R.layout.activity_phone);
		initView();
	}
	
	private void initView(){
		findViewById(R.id.btn_back_click).setOnClickListener(onClickListener);
		// The shared header's menu button is hidden on this screen.
		findViewById(R.id.btn_menu_click).setVisibility(View.GONE);
		findViewById(R.id.phone_after_sales_layout).setOnClickListener(onClickListener);
		findViewById(R.id.phone_sales_layout).setOnClickListener(onClickListener);
		findViewById(R.id.phone_service_layout).setOnClickListener(onClickListener);
		
		// When this resource equals the literal below, the service row is removed, leaving only
		// the after-sales and sales rows visible.
		phoneStr = "" + getResources().getString(R.string.phone_service_hotline_number_two);
		if (phoneStr.equals("00864005550100")) {
			findViewById(R.id.phone_service_layout).setVisibility(View.GONE);
		}
	}
	
	/**
	 * The parameter shadows the field, so the number shown in the message is this argument while
	 * the actual call uses the field.
	 */
	private void callPhonePrompt(String phoneStr){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 设置对话框标题
		builder.setTitle("" + getResources().getText(R.string.reminder));
		// 设置对话框消息
		builder.setMessage(getResources().getText(R.string.call_phone) + phoneStr);
		// 设置确定按钮，并给按钮设置一个点击侦听，注意这个OnClickListener使用的是DialogInterface类里的一个内部接口
		builder.setPositiveButton("" + getResources().getText(R.string.call_ok), callClickListener);
		// 设置取消按钮,null是什么都不做，并关闭对话框
		builder.setNegativeButton("" + getResources().getText(R.string.cancel), null);
		// Not cancelable, so the dialog closes only through its buttons; Cancel has a null
		// listener and just dismisses.
		builder.setCancelable(false);
		// 显示对话框
		builder.show();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	private void setCallPhone(String phoneStr){
		// ACTION_CALL starts the call without a dialer step, so the dialog in callPhonePrompt is
		// the only confirmation; it needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneStr));
		startActivity(intent);
	}
	
	private void setTranslucentStatus() {
		// The translucent-status flag exists only from KitKat on, so older versions go straight to
		// the tint setup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.setAttributes(winParams);
		}
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);// 通知栏所需颜色
	}
	@Override
	protected void onResume() {
		super.onResume();
		OwlEye.getInstance().onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		OwlEye.getInstance().onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		OwlEye.getInstance().onStop();
	}
}
