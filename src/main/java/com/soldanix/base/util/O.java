package com.soldanix.base.util;

import android.util.Log;

/**
 * Short log calls.
 */
public class O {
	public static void o(String msg) {
		Log.d("O", msg);
	}
}
