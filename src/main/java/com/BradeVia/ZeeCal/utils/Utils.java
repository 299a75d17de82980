package com.BradeVia.ZeeCal.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.bean.ReminderBean;
import com.BradeVia.ZeeCal.uc.MyHorizontalScrollView;
import com.BradeVia.ZeeCal.ui.showPopUpAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/** Open screens that logout closes; null until the first screen registers itself. */
	public static ArrayList<Activity> screen_al;

	/** Number of DBHelper.upgrade levels (case 0 up to UPGRADE_LEVELS - 1). */
	private static final int UPGRADE_LEVELS = 1;

	// Event types: Types wheel labels, the codes sent to the server and kept in the DB, and their descriptions.
	private static final String[] TYPE_LABELS = { "Only you", "You and Group members", "Anyone" };
	private static final String[] TYPE_CODES = { "private", "semi-private", "public" };
	private static final String[] TYPE_DESCS = { "Only you can invite", "You and Group members can share", "Anyone can share" };

	public static void closeAllScreens() {
		if (screen_al == null)
			return;
		for (Activity activity : screen_al) {
			if (activity != null)
				activity.finish();
		}
		screen_al.clear();
	}

	/** Builds, but does not show, an alert whose one button only dismisses it. */
	public static AlertDialog showAlertDialog(Activity ctx, String title, String message, String buttonText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		if (title != null && title.length() > 0)
			builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(buttonText, null);
		return builder.create();
	}

	/** As above, but the button goes on to next and finishes ctx. */
	public static AlertDialog showAlertDialog(final Activity ctx, String title, String message, String buttonText, final Intent next) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		if (title != null && title.length() > 0)
			builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ctx.startActivity(next);
				ctx.finish();
			}
		});
		return builder.create();
	}

	/** Shows message as a long custom toast. */
	public static void showAlert(Activity activity, String message) {
		View layout = activity.getLayoutInflater().inflate(R.layout.custom_toast,
				(ViewGroup) activity.findViewById(R.id.toast_layout_root));
		((TextView) layout.findViewById(R.id.text)).setText(message);
		Toast toast = new Toast(activity.getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/** Un-shown dialog without buttons; callers close it by timer or Back. */
	public static Dialog showPopUpAlertDialog(Context context, String title, String message) {
		return showPopUpAlertDialog.showPopUpAlert(context, title, message, "");
	}

	public static String millisToDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	public static String convertDateToString(Date date, String pattern) {
		if (date == null)
			return "";
		return new SimpleDateFormat(pattern).format(date);
	}

	/** Lenient parse (text after the pattern is ignored); null when text does not parse. */
	public static Date convertStringToDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	public static String convertDateStringToString(String text, String inPattern, String outPattern) {
		return convertDateToString(convertStringToDate(text, inPattern), outPattern);
	}

	/** Rounds up to the next quarter hour (an exact quarter hour stays). */
	public static long roundDateTime(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		int rest = calendar.get(Calendar.MINUTE) % 15;
		boolean exact = rest == 0 && calendar.get(Calendar.SECOND) == 0 && calendar.get(Calendar.MILLISECOND) == 0;
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (!exact)
			calendar.add(Calendar.MINUTE, 15 - rest);
		return calendar.getTimeInMillis();
	}

	public static boolean ISPAST(Date date) {
		return date.before(new Date());
	}

	/** Length of an event from its end and start in epoch seconds, e.g. "1 Hour 30 Mins"; "" on bad input. */
	public static String timeDiffrent(String endSeconds, String startSeconds) {
		try {
			return getReminderTextToDisplay(Long.parseLong(endSeconds.trim()) - Long.parseLong(startSeconds.trim()));
		} catch (Exception e) {
			return "";
		}
	}

	/** Offset in seconds as text without commas, zero parts left out: 93600 gives "1 Day 2 Hours", 900 "15 Mins". */
	public static String getReminderTextToDisplay(double seconds) {
		long total = (long) seconds;
		long day = total / 86400, hours = total % 86400 / 3600, mins = total % 3600 / 60;
		String text = "";
		if (day > 0)
			text += " " + day + (day == 1 ? " Day" : " Days");
		if (hours > 0)
			text += " " + hours + (hours == 1 ? " Hour" : " Hours");
		if (mins > 0 || text.length() == 0)
			text += " " + mins + " Mins";
		return text.trim();
	}

	/**
	 * A reminder from the server: fireSeconds is its absolute fire time. The offset before the event start
	 * is split into the Reminders wheel texts.
	 */
	public static ReminderBean priperReminderList(long eventStartSeconds, long fireSeconds) {
		long offset = eventStartSeconds - fireSeconds;
		long day = offset / 86400, hours = offset % 86400 / 3600, mins = offset % 3600 / 60;
		ReminderBean bean = new ReminderBean();
		bean.second = String.valueOf(fireSeconds);
		bean.day = day + (day <= 1 ? " Day" : " Days");
		bean.hours = hours + (hours <= 1 ? " Hour" : " Hours");
		bean.minute = mins + " Mins";
		return bean;
	}

	public static String pad(int value) {
		return String.format(Locale.US, "%02d", value);
	}

	public static int indexOfStringArray(String[] array, String value) {
		if (array == null || value == null)
			return -1;
		for (int i = 0; i < array.length; i++) {
			if (array[i] != null && array[i].trim().equals(value.trim()))
				return i;
		}
		return -1;
	}

	public static int indexOfIntArray(int[] array, String value) {
		int number;
		try {
			number = Integer.parseInt(value.trim());
		} catch (Exception e) {
			return -1;
		}
		for (int i = 0; i < array.length; i++) {
			if (array[i] == number)
				return i;
		}
		return -1;
	}

	/** Index of an event type given by its label, code or description (any case), else -1. */
	private static int eventTypeIndex(String text) {
		if (text == null)
			return -1;
		text = text.trim();
		for (int i = 0; i < TYPE_CODES.length; i++) {
			if (TYPE_LABELS[i].equalsIgnoreCase(text) || TYPE_CODES[i].equalsIgnoreCase(text)
					|| TYPE_DESCS[i].equalsIgnoreCase(text))
				return i;
		}
		return -1;
	}

	/** Types label to event type code; unknown text comes back lower-cased. */
	public static String getCreateventType(String typeLabel) {
		int i = eventTypeIndex(typeLabel);
		return i >= 0 ? TYPE_CODES[i] : (typeLabel == null ? "" : typeLabel.trim().toLowerCase());
	}

	/** Event type description (or label) to event type code. */
	public static String geteventType(String typeDescription) {
		return getCreateventType(typeDescription);
	}

	/** Event type code to description; an unknown code comes back as it is. */
	public static String getEventDescFromEventType(String eventType) {
		int i = eventTypeIndex(eventType);
		return i >= 0 ? TYPE_DESCS[i] : (eventType == null ? "" : eventType);
	}

	public static boolean checkEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** ANDROID_ID; it goes raw into JSON next to "##", so it is hex only. */
	public static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "0" : id;
	}

	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "1.0" : name;
		} catch (NameNotFoundException e) {
			return "1.0";
		}
	}

	/** Brings the database up to date: runs DBHelper.upgrade for each level not yet done and keeps the level. */
	public static void systemUpgrade(Context context) {
		int level = Integer.parseInt(Pref.getValue(context, Const.LEVEL, "0"));
		if (level >= UPGRADE_LEVELS)
			return;
		DBHelper db = new DBHelper(context);
		for (; level < UPGRADE_LEVELS; level++)
			db.upgrade(level);
		db.close();
		Pref.setValue(context, Const.LEVEL, String.valueOf(level));
	}

	/** Sizes the slide menu: the menu (index 0) leaves the header's left button in view. */
	public static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {
		private View btnSlide;
		private int btnWidth;

		public SizeCallbackForMenu(View btnSlide) {
			this.btnSlide = btnSlide;
		}

		@Override
		public void onGlobalLayout() {
			btnWidth = btnSlide.getMeasuredWidth();
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = idx == 0 ? w - btnWidth : w;
			dims[1] = h;
		}
	}

	/** Header button that slides the menu out, and back on the next click. */
	public static class ClickListenerForScrolling implements View.OnClickListener {
		private HorizontalScrollView scrollView;
		private View menu;
		private boolean menuOut = false;

		public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) {
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			if (!menuOut) {
				menu.setVisibility(View.VISIBLE);
				scrollView.smoothScrollTo(0, 0);
			} else {
				scrollView.smoothScrollTo(menu.getMeasuredWidth(), 0);
			}
			menuOut = !menuOut;
		}
	}
}
