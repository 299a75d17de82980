// Stand-in for the GCM client library's GCMRegistrar, which can't be had here. It reads the
// "registered on server" flag the library keeps on the device; nothing in the app sets it.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	public static boolean isRegisteredOnServer(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getBoolean("onServer", false);
	}
}
