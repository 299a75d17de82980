package com.BradeVia.ZeeCal.gcm;

import android.content.Context;
import android.util.Log;

public final class CommonUtilities {

	/** GCM project number the app registers with (placeholder). */
	public static final String SENDER_ID = "000000000000";

	/** Broadcast by GCMIntentService when registration has finished, with or without success. */
	public static final String REGISTRATION_FINISH_ACTION = "com.BradeVia.ZeeCal.REGISTRATION_FINISH";

	/** Runs on the GCM worker thread, so it only logs. */
	public static void displayMessage(Context context, String message) {
		Log.d("GCM", message);
	}
}
