/*
 * Checks the phone-help screen: each of three rows opens a reminder prompt that can't be
 * cancelled, and its OK starts an ACTION_CALL; cancel starts nothing, and both the back button and
 * system back finish the screen.
 */
package com.soldanix.godseye.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.soldanix.godseye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneHelperActivityTest {

	private static AlertDialog tap(PhoneHelperActivity activity, int row) {
		activity.findViewById(row).performClick();
		// The latest alert dialog is taken to be the one the click just opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs what the button's click posted to the main looper before the test looks for
		// a started activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachRowConfirmsAndDialsItsNumber() {
		PhoneHelperActivity activity = Robolectric.buildActivity(PhoneHelperActivity.class).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.btn_menu_click).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_service_layout).getVisibility());
		// Each row: the view tapped, the number string shown after call_phone in the message, and
		// the number string dialed after tel:.
		int[][] rows = {
				{R.id.phone_after_sales_layout, R.string.phone_service_number, R.string.phone_service_number_two},
				{R.id.phone_sales_layout, R.string.phone_hotline_number, R.string.phone_hotline_number_two},
				{R.id.phone_service_layout, R.string.phone_service_hotline_number, R.string.phone_service_hotline_number_two}};
		for (int[] row : rows) {
			AlertDialog prompt = tap(activity, row[0]);
			assertEquals(activity.getString(R.string.reminder), shadowOf(prompt).getTitle().toString());
			assertEquals(activity.getString(R.string.call_phone) + activity.getString(row[1]), shadowOf(prompt).getMessage().toString());
			assertFalse(shadowOf(prompt).isCancelable());
			press(prompt, DialogInterface.BUTTON_POSITIVE);
			// getNextStartedActivity takes the intent off the queue, so each row sees only its own
			// call.
			Intent call = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:" + activity.getString(row[2]), call.getDataString());
		}
	}

	@Test
	public void cancelDialsNothingAndBackFinishes() {
		PhoneHelperActivity activity = Robolectric.buildActivity(PhoneHelperActivity.class).setup().get();
		press(tap(activity, R.id.phone_sales_layout), DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.findViewById(R.id.btn_back_click).performClick();
		assertTrue(activity.isFinishing());

		// A new screen, since the first is already finishing, checks system back on its own.
		PhoneHelperActivity other = Robolectric.buildActivity(PhoneHelperActivity.class).setup().get();
		other.onBackPressed();
		assertTrue(other.isFinishing());
	}
}
