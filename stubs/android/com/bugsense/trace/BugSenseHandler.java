// Stand-in for the crash reporter's client library, which can't be had here: a plain stand-in
// that reports nothing.
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

	public static void setup(Context context, String apiKey) {
	}
}
