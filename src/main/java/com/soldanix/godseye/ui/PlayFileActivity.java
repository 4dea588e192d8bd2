/*
 * Plays a local video file whose bare path arrives in the FILE_PATH intent extra, using a
 * VideoView with a MediaController. A playback error or the end of playback opens a managed dialog
 * built in onCreateDialog, where OK finishes the activity. onResume restores the music-stream
 * volume from Preferences and registers a device listener that stores a reported SSID and looks up
 * its saved network id. onPause sets that stream to 0, so it is silenced whenever this screen
 * leaves the foreground. OwlEye is notified on resume, pause and stop.
 */
package com.soldanix.godseye.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.soldanix.base.util.O;
import com.soldanix.godseye.Device;
import com.soldanix.godseye.OwlEye;
import com.soldanix.godseye.Preferences;
import com.soldanix.godseye.R;

import java.util.List;

public class PlayFileActivity extends Activity {
	/**
	 * Intent extra key; callers pass a plain filesystem path, because onCreate adds the scheme
	 * itself.
	 */
	public static final String FILE_PATH = "FILE_PATH";
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog, so the two values must
	 * stay distinct.
	 */
	private final int D_ERROR = 0;
	private final int D_COMPLETION = 1;

	/**
	 * 播放文件 FILE_PATH：文件路径
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String filePath = getIntent().getStringExtra(FILE_PATH);
		filePath = "file://" + filePath;
		O.o(filePath);
		setContentView(R.layout.activity_play_file);
		
		VideoView videoView = findViewById(R.id.play_video_view);
		
		// 链接错误监听
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showDialog(D_ERROR);
				// Returning true marks the error as handled, so VideoView neither shows its own
				// error message nor calls the completion listener.
				return true;
			}
		});
		// 播放完毕监听
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				showDialog(D_COMPLETION);
			}
		});
		videoView.setMediaController(new MediaController(this));
		// 加上了链接地址
		videoView.setVideoPath(filePath);
		videoView.start();
	}
	public void openVideo(String path){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		Uri uri = Uri.parse(path);
		intent.setDataAndType(uri, "video/*");
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		OwlEye.getInstance().onResume();
		
		Device.instance().setOnDeviceListener(onDeviceListener);
		Preferences preferences = new Preferences();
		AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
		// A stored volume of 0, or no stored value, is replaced by 100 before being applied. A
		// stored 7 is applied as 7.
		int oldVolume = preferences.getInt("VOLUME", 0);
		if (oldVolume == 0) {
			oldVolume = 100;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
	}
	
	@Override
	protected void onPause() {
		OwlEye.getInstance().onPause();
		super.onPause();
		AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
		// Silencing on pause pairs with the restore in onResume; the current level is not saved
		// back to Preferences first.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	}
	
	@Override
	protected void onStop() {
		OwlEye.getInstance().onStop();
		super.onStop();
	}
	/**
	 * Saves the reported SSID under "ssid" in the SSID_PWD preferences and ignores the password.
	 * Saved Wi-Fi configurations store the SSID in quotes, so the bare name is wrapped before
	 * comparing. On a match, OwlEye.netID takes that configuration's network id, and if several
	 * match, the last one wins.
	 */
	private Device.OnDeviceListener onDeviceListener = new Device.OnDeviceListener() {
		
		@Override
		public void getSsidAndPassword(String ssid, String password) {
			SharedPreferences preferences = getSharedPreferences("SSID_PWD", Activity.MODE_PRIVATE);
			preferences.edit().putString("ssid", ssid).commit();
			WifiManager wm = (WifiManager) getSystemService(Service.WIFI_SERVICE);
			List<WifiConfiguration> configuredNetworks = wm.getConfiguredNetworks();
			for (WifiConfiguration wf : configuredNetworks) {
				if (("\"" + ssid + "\"").equals(wf.SSID)) {
					OwlEye.getInstance().netID = wf.networkId;
				}
			}
		}
	};
	@Deprecated
	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	protected Dialog onCreateDialog(final int id, Bundle args) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
			case D_ERROR: {
				builder = new AlertDialog.Builder(this);
				// 设置对话框标题
				builder.setTitle("" + getResources().getText(R.string.prompt));
				// 设置对话框消息
				builder.setMessage("" + getResources().getText(R.string.cannotplay));
				// 设置确定按钮，并给按钮设置一个点击侦听，注意这个OnClickListener使用的是DialogInterface类里的一个内部接口
				builder.setPositiveButton("" + getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				// 生成一个对话框
				dialog = builder.create();
				break;
			}
			// Unlike the error dialog, this one also has Cancel, which only dismisses and leaves
			// the activity open.
			case D_COMPLETION: {
				builder = new AlertDialog.Builder(this);
				// 设置对话框标题
				builder.setTitle("" + getResources().getText(R.string.prompt));
				// 设置对话框消息
				builder.setMessage("" + getResources().getText(R.string.isback));
				// 设置确定按钮，并给按钮设置一个点击侦听，注意这个OnClickListener使用的是DialogInterface类里的一个内部接口
				builder.setPositiveButton("" + getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				// 设置取消按钮,null是什么都不做，并关闭对话框
				builder.setNegativeButton("" + getResources().getText(R.string.cancel), null);
				// 生成一个对话框
				dialog = builder.create();
				break;
			}
			default:
				// Ids other than the two defined here fall back to the base implementation.
				return super.onCreateDialog(id, args);
		}
		return dialog;
	}
}
