// Stand-in for the device's GCM push service, which can't be had here: it answers the app's REGISTER
// request with a registration id and hands the pushes that the backend stand-in queued for the device's
// token to the app's GCMIntentService, as the device would.
package com.BradeVia.ZeeCal.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.BradeVia.ZeeCal.GCMIntentService;
import com.google.android.gcm.GCMBaseIntentService;

import java.lang.reflect.Method;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class PushService {

	public static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";

	private final Backend backend;
	private int registrations;

	public PushService(Backend backend) {
		this.backend = backend;
	}

	/** Answers each REGISTER request the app has started with a new registration id; returns the last id or null. */
	public String register(Application app) {
		String id = null;
		Intent asked;
		while ((asked = shadowOf(app).getNextStartedService()) != null) {
			if (!REGISTER.equals(asked.getAction()))
				continue;
			id = "device-token-" + (++registrations);
			deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", id));
		}
		return id;
	}

	/** Delivers every push queued for token as a RECEIVE intent; returns how many. */
	public int deliverPushes(String token) {
		int count = 0;
		for (Map<String, String> extras : backend.takePushes(token)) {
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
			for (Map.Entry<String, String> e : extras.entrySet())
				push.putExtra(e.getKey(), e.getValue());
			deliver(push);
			count++;
		}
		return count;
	}

	/** Runs the intent through the service as its worker thread would, then lets the main looper run. */
	public void deliver(Intent intent) {
		ServiceController<GCMIntentService> controller = Robolectric.buildService(GCMIntentService.class, intent).create();
		try {
			Method handle = GCMBaseIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			handle.invoke(controller.get(), intent);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
