/*
 * Central holder of app-wide values: fixed messages, file and database names, storage paths built
 * from the external storage directory, service base URLs, key strings, month resource ids, and
 * mutable static slots for reminder alarms, dialogs and selection state. Any class can read or
 * overwrite the non-final fields, and nothing here is synchronized, so they act as shared global
 * state.
 */
package com.BradeVia.ZeeCal.utils;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;

import com.BradeVia.ZeeCal.R;

public class Const {

	public static final String NO_INTERNET_CONNECTION = "Sorry! No Network available";
	public static final String PREF_FILE = "ZeeCal_PREF";

	public static String DB_NAME = "ZeeCal_DB";
	/**
	 * Evaluated once at class load. LOG_DIR and LOG_ZIP take their value from this at that moment,
	 * so reassigning APP_HOME later leaves them pointing at the old folder.
	 */
	public static String APP_HOME = Environment.getExternalStorageDirectory()
			.getPath() + "/ZeeCal";
	public static String LOG_DIR = APP_HOME + "/Log";
	public static String LOG_ZIP = APP_HOME + "/ZeeCal_Log.zip";

	public static String API_BASE_URL_TEST = "https://test.service-host.example/webservices/api";
	public static String API_BASE_URL_BETA = "https://beta.service-host.example/webservices/api";
	/**
	 * Initialized to the beta URL. The field is not final, so a reassignment at runtime changes
	 * the base that every later reader sees.
	 */
	public static String API_BASE_URL = API_BASE_URL_BETA;

	public static boolean DEBUG = false;

	/**
	 * Twelve string resource ids in calendar order, with index 0 being January.
	 */
	public static int months[] = { R.string.JAN, R.string.FEB, R.string.MAR,
			R.string.APR, R.string.MAY, R.string.JUN, R.string.JUL,
			R.string.AUG, R.string.SEP, R.string.OCT, R.string.NOV,
			R.string.DEC };

	/**
	 * Parallel to months: the entry at index i is month number i + 1, so index 3 gives 4 for
	 * April.
	 */
	public static int MonthNameVals[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

	// Values for Login
	public static String GCMTOKEN = "GCMTOKEN";
	/**
	 * Each key string in this block equals its own field name.
	 */
	public static String ISLOGIN = "ISLOGIN";
	public static String LOGIN = "LOGIN";
	public static String CurrentVersion = "024";
	public static String CurrentBuildNumber = "035";

	public static String USERNAME = "USERNAME";
	public static String FIRSTNAME = "FIRSTNAME";
	public static String LASTNAME = "LASTNAME";
	public static String PASSWORD = "PASSWORD";
	public static String USERID = "USERID";
	public static String GROUPID = "GROUPID";
	public static String NO_OF_PENDING_EVENT = "NO_OF_PENDING_EVENT";
	public static NotificationManager notificationManager = null;

	public static String LEVEL = "LEVEL";
	public static String DEFAULT_REPEAT = "DEFAULT_REPEAT";
	public static String WEEK_DAY = "WEEK_DAY";

	public static String EVENT_BACKGROUND_COLOR = "EVENT_BACKGROUND_COLOR";
	public static String EVENT_TEXT_COLOR = "EVENT_TEXT_COLOR";
	public static String CURRENT_DAY_BACKGROUND_COLOR = "CURRENT_DAY_BACKGROUND_COLOR";
	public static String CURRENT_DAY_TEXT_COLOR = "CURRENT_DAY_TEXT_COLOR";

	public static String DEFAULT_MONTH = "DEFAULT_MONTH";
	public static String DEFAULT_YEAR = "DEFAULT_YEAR";

	/**
	 * Null until assigned elsewhere; they are held statically so a later call can reach the same
	 * alarm, pending intent and intent.
	 */
	public static AlarmManager amReminder = null;
	public static PendingIntent piReminder = null;
	public static Intent intentReminder = null;
	public static AlertDialog alertDialog = null;
	public static Dialog alertdailog = null;

	/**
	 * Starts at -1, which is not a valid list position.
	 */
	public static int selectedNoOfGuestsPosition = -1;

	public static String newGroupId = null;
	public static String zeeGroupId = null;
	public static boolean isNext64 = false;

}
