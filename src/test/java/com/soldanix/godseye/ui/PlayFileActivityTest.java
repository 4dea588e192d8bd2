/*
 * Checks the playback screen: it plays the path given as FILE_PATH, an error prompt's OK finishes
 * it, the end prompt's cancel keeps it and OK finishes it, and pause mutes music volume while
 * resume restores the stored VOLUME preference. ShadowManagedDialogActivity makes showDialog build
 * each managed dialog once and show it again.
 */
package com.soldanix.godseye.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.VideoView;

import com.soldanix.godseye.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogActivity.class)
public class PlayFileActivityTest {
	/**
	 * Only the path is used; the tests check what the screen passes to the VideoView, not playback
	 * of the file.
	 */
	private final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");

	private ActivityController<PlayFileActivity> play() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayFileActivity.class)
				.putExtra(PlayFileActivity.FILE_PATH, file.getPath());
		return Robolectric.buildActivity(PlayFileActivity.class, intent).setup();
	}

	private static ShadowVideoView video(PlayFileActivity activity) {
		return shadowOf((VideoView) activity.findViewById(R.id.play_video_view));
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playsTheFileAndAnErrorPromptFinishes() {
		PlayFileActivity activity = play().get();
		assertEquals("file://" + file.getPath(), video(activity).getVideoPath());
		assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
		// Returning true means the screen's error listener reports the error as handled.
		assertTrue(video(activity).getOnErrorListener().onError(null, 1, 0));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.prompt), shadowOf(prompt).getTitle().toString());
		assertEquals(activity.getString(R.string.cannotplay), shadowOf(prompt).getMessage().toString());
		// The error prompt offers OK alone.
		assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void endPromptCancelStaysAndOkFinishes() {
		PlayFileActivity activity = play().get();
		// Completion is fired by hand through the listener the screen set on the VideoView.
		video(activity).getOnCompletionListener().onCompletion(null);
		assertEquals(activity.getString(R.string.isback), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		// The second completion shows the same managed dialog again, as Android does, so its
		// buttons must still work.
		video(activity).getOnCompletionListener().onCompletion(null);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resumeRestoresStoredVolumeAndPauseMutes() {
		AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		ActivityController<PlayFileActivity> controller = play();
		// Right after start the music stream is at its maximum.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		controller.pause();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// VOLUME is stored only after pause, so passing here shows that resume reads the
		// preference anew each time.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("VOLUME", 7).commit();
		controller.resume();
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
