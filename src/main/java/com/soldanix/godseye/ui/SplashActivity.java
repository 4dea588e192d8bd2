/*
 * Runs the launch screen. It initialises JPush, fetches a version file from the server on a
 * background thread, and 1.5 s later compares that version with the installed versionCode. A newer
 * server version offers a download through DownloadManager, and the finished file is installed
 * only if its package name and signatures match this app. Declining, a failed download and a
 * rejected file all continue to connectWifi. That method may point OwlEye at a remembered device
 * network, registers Device listeners that record the device's SSID and its saved network id, and
 * opens MainActivity after 3 s.
 */
package com.soldanix.godseye.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.soldanix.base.ui.BaseActivity;
import com.soldanix.godseye.Config;
import com.soldanix.godseye.Device;
import com.soldanix.godseye.DeviceListenerInterface;
import com.soldanix.godseye.Dialog.CustomProgressDialog;
import com.soldanix.godseye.OwlEye;
import com.soldanix.godseye.R;
import com.soldanix.godseye.commandlib.Cmd_0203;
import com.soldanix.godseye.net.HttpUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	/**
	 * These defaults make checkApkVersion skip the update if the background fetch has not set the
	 * fields in time, since 1000 < 1 is false.
	 */
	private int server_apk_version = 1;
	private int local_apk_version = 1000;
	/**
	 * Release text from the server, shown as the message of the update dialog.
	 */
	private String server_apk_info;
	private CustomProgressDialog loading;
	private DownloadManager downloadManager;
	/**
	 * Id returned by DownloadManager.enqueue; checkApkDownloadStatus queries only this download.
	 */
	private long mTaskId;
	private View versionDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);     		// 初始化 JPush
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		
		// The fetch runs off the main thread and passes its results only through the version
		// fields. The 1.5 s delay below is the only thing ordering the fetch before the
		// comparison.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getServerApkVersion();
			}
		}).start();
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				checkApkVersion();
			}
		}, 1500);
	}
	
	private void checkApkVersion() {
		// Example: server 12 and installed 10 gives 10 < 12, so the update dialog opens; when the
		// two versions are equal, startup continues.
		if (local_apk_version < server_apk_version) {
			showApkDownloadDialog();
		} else {
			connectWifi();
		}
	}
	private void getServerApkVersion(){
		try {
			String path = Config.SERVER + "/sveye/android/apkVersion.json";
			
			String json_str = HttpUtils.getJsonContent(path);
			// A null response leaves all three fields at their defaults, which results in no
			// update.
			if (null != json_str) {
				JSONObject jsonObject = new JSONObject(json_str);
				// The JSON carries apkversion as a string, so it is parsed to an int. The local
				// version is read only after that parse succeeds.
				server_apk_version = Integer.parseInt(jsonObject.getString("apkversion"));
				local_apk_version = getAppVersionCode(this);
				server_apk_info = jsonObject.getString("notification");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onPause() {
		OwlEye.getInstance().onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		OwlEye.getInstance().onResume();
	}
	
	@Override
	protected void onStop() {
		OwlEye.getInstance().onStop();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Both listeners are removed on every destroy, although ssidLoadedListener is added only
		// after a socket connection is reported.
		Device.instance().removeListener(socketConnectListener);
		Device.instance().removeListener(ssidLoadedListener);
		// loading is set only where apk_receiver is registered.
		if (loading != null) {
			unregisterReceiver(apk_receiver);
		}
		super.onDestroy();
	}
	/**
	 * Posted from connectWifi to move on to MainActivity after the wait.
	 */
	class Splash implements Runnable {
		
		@Override
		public void run() {
			openMainActivity();
		}
	}
	private WifiManager wifiManager;
	private SharedPreferences preferences;
	
	private void connectWifi() {
		wifiManager = (WifiManager) getSystemService(Service.WIFI_SERVICE);
		preferences = getSharedPreferences("SSID_PWD", Activity.MODE_PRIVATE);
		String ssid = preferences.getString("ssid", "");
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		long s = 3000;// 等待3秒
		// Already on a device network, meaning the current SSID contains "Eye_View_": its network
		// id is given to OwlEye, which is resumed to connect.
		if (wifiInfo.getSSID() != null && wifiInfo.getSSID().contains("Eye_View_")) {
			// 重连
			Log.e("FUCK", "-0-----------1");
			OwlEye owlEye = OwlEye.getInstance();
			owlEye.netID = wifiInfo.getNetworkId();
			owlEye.onResume(); 
			
		} else if (ssid.length() > 0 && wifiManager.isWifiEnabled()) {
			Log.e("FUCK", "-0-----------2");
			List<ScanResult> scanResults = wifiManager.getScanResults();
			for (ScanResult sc : scanResults) {
				if (ssid.equals(sc.SSID)) {
					// A remembered SSID is pursued only if it contains "Eye_View_" itself.
					if (!sc.SSID.contains("Eye_View_")) {
						continue;
					}
					System.out.println("aaaaaaaaaa-------------周围存在ssid：" + ssid);
					List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
					for (WifiConfiguration wf : configuredNetworks) {
						
						// Configured SSIDs are stored in quotes, so the bare name is wrapped
						// before comparing. The second test skips the network the phone is already
						// on.
						if (("\"" + ssid + "\"").equals(wf.SSID) && !(("\"" + ssid + "\"").equals(wifiInfo.getSSID()))) {
							OwlEye owlEye = OwlEye.getInstance();
							owlEye.netID = wf.networkId;
							owlEye.onResume();
							System.out.println("aaaaaaaa-----------------重连wifi:" + wf.networkId);
						}
					}
				}
			}
		}
		// The 3 s wait before MainActivity is posted on every path, whether or not a reconnect was
		// started.
		new Handler().postDelayed(new Splash(), s);
		Device.instance().addListener("STATE_SOCKET_CONNECTED", socketConnectListener);
		
		Device.instance().setOnDeviceListener(onDeviceListener);
	}
	private Device.OnDeviceListener onDeviceListener = new Device.OnDeviceListener() {
		
		@Override
		public void getSsidAndPassword(String ssid, String password) {
			// preferences and wifiManager are set in connectWifi before it registers this
			// listener, so both are assigned when this runs.
			preferences.edit().putString("ssid", ssid).commit();
			List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
			for (WifiConfiguration wf : configuredNetworks) {
				if (("\"" + ssid + "\"").equals(wf.SSID)) {
					OwlEye.getInstance().netID = wf.networkId;
				}
			}
		}
	};
	
	/**
	 * When the socket reports connected (value true), it registers for STATE_SSID_LOADED and asks
	 * the device for its SSID. Each true event adds the SSID listener again.
	 */
	private DeviceListenerInterface socketConnectListener = new DeviceListenerInterface() {
		
		@Override
		public void onStateMachineChanged(String operation, Object value) {
			if ((Boolean) value) {
				Device.instance().addListener("STATE_SSID_LOADED", ssidLoadedListener);
				Device.instance().getSSID();
			}
		}
	};
	
	private DeviceListenerInterface ssidLoadedListener = new DeviceListenerInterface() {
		
		@Override
		public void onStateMachineChanged(String operation, Object value) {
			// The value carries the device's SSID, which is saved and mapped to a saved network id
			// the same way as in onDeviceListener.
			Cmd_0203 cmd_0203 = (Cmd_0203) value;
			String ssid = cmd_0203.getSsid();
			preferences.edit().putString("ssid", ssid).commit();
			List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
			for (WifiConfiguration wf : configuredNetworks) {
				if (("\"" + ssid + "\"").equals(wf.SSID)) {
					OwlEye.getInstance().netID = wf.networkId;
				}
			}
		}
	};
	
	private void openMainActivity(){
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from MainActivity does not
		// return here.
		finish();
	}
	private void installApk(File file) {
		Intent intent = new Intent();
		/* 调用系统安装程序 */
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	private void checkApkDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		// 过滤条件是id
		query.setFilterById(mTaskId);
		Cursor c = downloadManager.query(query);
		// Only SUCCESSFUL and FAILED are handled. Any other status leaves the loading dialog up
		// until the next completion broadcast.
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
				case DownloadManager.STATUS_SUCCESSFUL:
					// Rebuilds the destination used by downloadFile: the "/sveye/apk/" public
					// directory plus "<version>.apk", so server version 12 gives
					// ".../sveye/apk/12.apk".
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sveye/apk/",
							server_apk_version + ".apk");
					// The installer opens only when the signature check passes. Otherwise the user
					// is told and startup continues.
					if (isSignedAsThisApp(file)) {
						installApk(file);
					} else {
						loading.dismiss();
						Toast.makeText(this, "fail", Toast.LENGTH_SHORT).show();
						connectWifi();
					}
					break;
				case DownloadManager.STATUS_FAILED:// 失败
					loading.dismiss();
					Toast.makeText(this, "fail", Toast.LENGTH_SHORT).show();
					connectWifi();
					break;
				default:
					break;
			}
		}
		c.close();
	}
	
	/**
	 * Accepts the archive only when its package name equals this app's and its non-empty signature
	 * array equals the installed app's signatures element by element, in order. An unreadable
	 * archive or a missing own package returns false.
	 */
	private boolean isSignedAsThisApp(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private void downloadFile(String url, String filename, String savePath) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		// The download is hidden from the Downloads app but shows a notification while it runs.
		request.setVisibleInDownloadsUi(false);
		request.setDestinationInExternalPublicDir(savePath, filename);
		
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// Enqueue returns at once; completion arrives later as the ACTION_DOWNLOAD_COMPLETE
		// broadcast that apk_receiver handles.
		mTaskId = downloadManager.enqueue(request);
		
	}
	private void showApkDownloadingDialog(){
		loading  = CustomProgressDialog.show(this, false, "" + getResources().getText(R.string.downloading));
		loading.show();
		// The receiver is registered only here, together with setting loading, which is why
		// onDestroy tests loading != null before unregistering.
		registerReceiver(apk_receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	private void showApkDownloadDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("" + getResources().getText(R.string.find_new_apk));
		// 设置对话框消息
		builder.setMessage(server_apk_info);
		
		// 设置确定按钮，并给按钮设置一个点击侦听，注意这个OnClickListener使用的是DialogInterface类里的一个内部接口
		builder.setPositiveButton("" + getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = Config.SERVER + "/sveye/android/GODS-EYE-PLUS.apk";
				// The file is named after the server version, which checkApkDownloadStatus uses
				// again to locate it.
				downloadFile(url, server_apk_version + ".apk", "/sveye/apk/");
				showApkDownloadingDialog();
			}
		});
		// 设置取消按钮
		builder.setNegativeButton("" + getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining skips the update and continues startup.
				connectWifi();
			}
		});
		builder.create().show();
	}
	private BroadcastReceiver apk_receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_DOWNLOAD_COMPLETE is sent for every download, and checkApkDownloadStatus
			// filters by mTaskId.
			checkApkDownloadStatus();
		}
	};
	/**
	 * 获取当前应用程序的版本号
	 * 
	 * @param mContext
	 * @return versionCode版本号
	 */
	public static int getAppVersionCode(Context mContext) {
		// The installed versionCode; getServerApkVersion stores it for the comparison in
		// checkApkVersion.
		return getPackageInfo(mContext).versionCode;
	}
	private static PackageInfo getPackageInfo(Context mContext) {
		PackageInfo pi = null;
		try {
			PackageManager pm = mContext.getPackageManager();
			pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}
	
}
