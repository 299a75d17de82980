package com.BradeVia.ZeeCal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.BradeVia.ZeeCal.api.ConfirmActivationCodeApi;
import com.BradeVia.ZeeCal.api.SignUpApi;
import com.BradeVia.ZeeCal.bean.ApiResponse;
import com.BradeVia.ZeeCal.bean.UserBean;
import com.BradeVia.ZeeCal.geo.Geocoder;
import com.BradeVia.ZeeCal.stubs.Backend;
import com.BradeVia.ZeeCal.stubs.PushService;
import com.BradeVia.ZeeCal.ui.Login;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.DBHelper;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part, for the start and the tests: the backend and push-service stand-ins on 127.0.0.1, the app's
 * AsyncTasks on real background threads, and each activity the app starts created as Android would.
 */
public class AppHost {

	public final Backend backend = new Backend();
	public final PushService push = new PushService(backend);
	public final Application app = RuntimeEnvironment.getApplication();
	private final AtomicInteger running = new AtomicInteger();
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public AppHost() throws Exception {
		Const.API_BASE_URL = backend.start();
		Geocoder.GEOCODE_URL = backend.geocoderUrl();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			pool.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	public void stop() {
		backend.stop();
		pool.shutdownNow();
	}

	/** Runs the main looper until no AsyncTask is left running (at most 20 s). */
	public void settle() {
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Creates, starts and resumes the activity that intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public <T extends Activity> T open(Class<T> type) {
		return open(new Intent(app, type));
	}

	/** Opens the activity that from started last, or null when it started none. */
	public <T extends Activity> T next(Activity from) {
		Intent last = shadowOf(from).getNextStartedActivity();
		while (shadowOf(from).getNextStartedActivity() != null)
			continue;
		return last == null ? null : open(last);
	}

	/** Types text into the EditText id of activity. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types a name and number into Event_Add_Invitees and adds them. */
	public void invite(Activity invitees, String name, String mobile) {
		type(invitees, R.id.inviteFirstname, name);
		type(invitees, R.id.invitePhone, mobile);
		click(invitees, R.id.addImmed);
	}

	/** Clicks the view id of activity and lets the app's work finish. */
	public void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/** An account on the backend, made and activated through the app's own api tasks. */
	public void account(String mobile, String first, String password) throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		Handler handler = new Handler(Looper.getMainLooper());
		UserBean user = new UserBean();
		user.mobile = mobile;
		user.firstName = first;
		user.lastName = "Test";
		user.password = password;
		user.email = first.toLowerCase() + "@example.com";
		user.zip = "12345";
		new SignUpApi(1, caller, handler, user).execute();
		settle();
		String code = null;
		for (Backend.Sms sms : backend.smsOutbox())
			if (sms.to.equals(mobile))
				code = sms.text.replaceAll(".* ", "");
		new ConfirmActivationCodeApi(1, caller, handler, code).execute();
		settle();
	}

	/** Logs in on the Login screen as a user does, answering GCM registration; returns the screen reached. */
	public Activity login(String mobile, String password) {
		Login login = open(Login.class);
		type(login, R.id.txt_ph_Number, mobile);
		type(login, R.id.txt_Password, password);
		click(login, R.id.btn_login);
		push.register(app);
		settle();
		Activity next = next(login);
		return next == null ? login : next;
	}

	/** Hands the result that finished set back to caller, which started it for a result, and lets the app work. */
	public void result(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		settle();
	}

	/**
	 * Android refuses implicit service intents only from apps targeting Lollipop or later; Robolectric refuses them
	 * always. This follows the app's targetSdkVersion, so Login's GCM REGISTER request gets through (see
	 * robolectric.properties).
	 */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class ImplicitServices extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
				super.validateServiceIntent(service);
		}
	}

	/** Returns to the screen to as Android does when the screen it started closes: to comes back to the front, first
	 *  getting the result of from (which has finished) when it asked for one (from null: it asked for none). */
	public void back(Activity from, Activity to) {
		Instrumentation android = ShadowInstrumentation.getInstrumentation();
		android.callActivityOnPause(to);
		android.callActivityOnStop(to);
		android.callActivityOnRestart(to);
		android.callActivityOnStart(to);
		if (from != null)
			shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		android.callActivityOnResume(to);
		settle();
	}

	/** The system contact picker's part: answers the request from started last with the contact's URI (null: the user
	 *  backs out); returns that request. */
	public Intent pick(Activity from, Uri contact) {
		Intent picker = shadowOf(from).getNextStartedActivity();
		while (shadowOf(from).getNextStartedActivity() != null)
			continue;
		if (contact == null)
			shadowOf(from).receiveResult(picker, Activity.RESULT_CANCELED, null);
		else
			shadowOf(from).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contact));
		settle();
		return picker;
	}

	/** A backend call as another client would make it (one form field of JSON); asserts success, returns its "response". */
	public Object ask(String service, String json) throws Exception {
		ApiResponse reply = WebInterface.doWSNew(Const.API_BASE_URL + "/" + service,
				Collections.singletonList(new BasicNameValuePair("data", json)));
		JSONObject answer = new JSONObject(reply.response);
		if (!"0".equals(answer.getString("error")))
			throw new AssertionError(service + ": " + answer);
		return answer.get("response");
	}

	/** First column of the first row of sql in the app's database, as text. */
	public static String one(Context context, String sql) {
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		db.close();
		return s;
	}
}
