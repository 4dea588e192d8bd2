/*
 * Drives the splash screen under Robolectric, with helpers that CameraLinkTest also uses: launch
 * starts it and runs its delayed check, waitFor idles the main looper until work from other
 * threads lands, and serve puts apkVersion.json behind Config.SERVER. The tests check the plain
 * launch, an offered update that is cancelled, and a download that fails; each ends with main
 * opening three seconds on.
 */
package com.soldanix.godseye.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.soldanix.godseye.Config;
import com.soldanix.godseye.Device;
import com.soldanix.godseye.Dialog.CustomProgressDialog;
import com.soldanix.godseye.R;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@After
	public void closeLink() {
		Device.instance().close();
	}

	/**
	 * Starts the splash as Android does and runs its check 1.5 s later, after the version fetch
	 * has an answer when awaitFetch is set.
	 */
	public static SplashActivity launch(boolean awaitFetch) throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The field is read by reflection; the loop treats 1000 as not yet fetched and polls every
		// 10 ms, at most 500 times (about 5 s), then goes on either way.
		Field local = SplashActivity.class.getDeclaredField("local_apk_version");
		local.setAccessible(true);
		for (int i = 0; awaitFetch && i < 500 && local.getInt(splash) == 1000; i++) {
			Thread.sleep(10);
		}
		// Idling for 1.5 s advances the looper's clock and runs every message due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return splash;
	}

	/** Runs the main looper until done is true, for work that comes from other threads. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// 500 rounds of 10 ms bound the wait at about 5 s before it fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	private static UpdateServer serve(String apkVersionJson) throws Exception {
		File root = Files.createTempDirectory("server").toFile();
		// The version file sits at this path under the server root.
		File json = new File(root, "sveye/android/apkVersion.json");
		json.getParentFile().mkdirs();
		Files.write(json.toPath(), apkVersionJson.getBytes("UTF-8"));
		// The server takes its port from Config.SERVER, the base the app fetches from.
		return new UpdateServer(URI.create(Config.SERVER).getPort(), root);
	}

	private static void assertMainOpensAfterThreeSeconds(SplashActivity splash) {
		// Three more seconds on the looper clock must open MainActivity and finish the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void launchShowsSplashThenOpensMain() throws Exception {
		SplashActivity splash = launch(false);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
		assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
		assertFalse(ShadowLog.getLogsForTag("JPush").isEmpty());
		// With no server to answer, no update offer appears.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertMainOpensAfterThreeSeconds(splash);
	}

	@Test
	public void newerVersionIsOfferedAndCancelGoesOn() throws Exception {
		try (UpdateServer server = serve("{\"apkversion\":\"2\",\"notification\":\"Faster pairing\"}")) {
			SplashActivity splash = launch(true);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(splash.getString(R.string.find_new_apk), shadowOf(offer).getTitle().toString());
			assertEquals("Faster pairing", shadowOf(offer).getMessage().toString());
			// The offer can't be dismissed with back; only its buttons close it.
			assertFalse(shadowOf(offer).isCancelable());
			// Cancel skips the update and lets the splash go on to main.
			offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertMainOpensAfterThreeSeconds(splash);
		}
	}

	@Test
	@org.robolectric.annotation.Config(shadows = ShadowLegacyStorageRequest.class)
	public void failedDownloadSaysFailAndGoesOn() throws Exception {
		try (UpdateServer server = serve("{\"apkversion\":\"2\",\"notification\":\"Faster pairing\"}")) {
			SplashActivity splash = launch(true);
			// OK on the offer starts the download; idling lets the click's work run.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ShadowDownloadManager downloads = shadowOf(splash.getSystemService(DownloadManager.class));
			assertEquals(1, downloads.getRequestCount());
			ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
			assertEquals(Config.SERVER + "/sveye/android/GODS-EYE-PLUS.apk", request.getUri().toString());
			assertEquals(new File(Environment.getExternalStorageDirectory(), "sveye/apk/2.apk").getPath(),
					new File(request.getDestination().getPath()).getPath());
			CustomProgressDialog progress = (CustomProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			assertEquals(splash.getString(R.string.downloading), ((ShadowProgressDialog) shadowOf(progress)).getMessage().toString());

			// Marking the request failed and broadcasting DOWNLOAD_COMPLETE makes the splash read
			// a failed status, toast fail and go on.
			request.setStatus(DownloadManager.STATUS_FAILED);
			splash.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("fail", ShadowToast.getTextOfLatestToast());
			assertMainOpensAfterThreeSeconds(splash);
		}
	}
}
