package com.soldanix.godseye;

import android.os.Environment;

public class Config {
	/** Base of the update server; the system property soldanix.server points it elsewhere. */
	public static final String SERVER = System.getProperty("soldanix.server", "https://www.vendor.example");
	/** Folder of the object store, beside the sveye/apk folder of the update. */
	public static final String OBJ_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sveye/obj/";
}
