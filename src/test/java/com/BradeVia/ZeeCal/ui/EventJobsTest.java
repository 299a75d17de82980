/*
 * Robolectric tests that drive the app's screens as a user would, through an AppHost that logs in,
 * clicks, types, and hands each screen's result back to the screen that opened it. Each job test
 * starts from the Calendar screen. It walks through EventDefination, Schedule, the reminder,
 * invitee and type pickers, EventDetails, UpdateEvent, SendMessage, ReminderDialog or UpComing. It
 * then checks the local EventBll store, the month grid and what the backend recorded. Events from
 * another device go to the backend through the app's own API AsyncTasks, which runApi runs to
 * completion. setUp must clear the app's static lists and flags before making the host, because
 * those statics outlive one test in the same JVM.
 */
package com.BradeVia.ZeeCal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.BradeVia.ZeeCal.AppHost;
import com.BradeVia.ZeeCal.PendingEventService;
import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.AddEventApi;
import com.BradeVia.ZeeCal.api.AddGroupApi;
import com.BradeVia.ZeeCal.api.AddMemberApi;
import com.BradeVia.ZeeCal.api.UpdateEventApi;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The calendar and event jobs, each from a logged-in Calendar (or the screen the app opens) as a
 * user runs it, against the backend stand-in; then the rules they rest on. Ann (user 1) owns the events; events
 * "from another device" are made on the backend through the app's own AddEventApi.
 */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

	/**
	 * Mobile numbers that serve as login ids and as invitee numbers. setUp creates only the ANN
	 * account; BOB's account is made in the tests that log in as him.
	 */
	static final String ANN = "5551110001", BOB = "5552220002", CY = "5553330003", DEE = "5554440004";

	/**
	 * A new host is built in setUp and stopped in tearDown. host.app is the application context,
	 * and host.backend records pushes and takes scripted notices.
	 */
	AppHost host;

	@Before
	public void setUp() throws Exception {
		// a new app process: the app's static state starts empty
		Reminders.objList = null;
		Event_Add_Invitees.objList = null;
		Invites.objList = null;
		// The chained assignment clears both group ids in one statement.
		Const.zeeGroupId = Const.newGroupId = null;
		Const.isNext64 = false;
		PendingEventService.STARTED = false;
		Utils.screen_al = null;
		// The host must exist before the account call. Every test relies on ANN existing with the
		// password secret1.
		host = new AppHost();
		host.account(ANN, "Ann", "secret1");
	}

	@After
	public void tearDown() {
		// Stops the host so the next test's setUp starts from an empty app.
		host.stop();
	}

	// ------------------------------------------------------------------------------------------------ jobs

	@Test
	public void monthCalendarShowsEventDaysAndOpensADaysEvent() throws Exception {
		// 23:45 today keeps the event on today's cell, as a backend event created before the
		// login.
		serverEvent("Supper", "Home", at(0, 23, 45), "[]", "", "");
		// login returns the screen the app lands on after signing in.
		Activity calendar = host.login(ANN, "secret1");
		assertTrue(calendar instanceof com.BradeVia.ZeeCal.ui.Calendar);
		String today = day(0);
		// The header holds only the month name; the year sits in its own view with a leading
		// space.
		assertEquals(new SimpleDateFormat("MMMM").format(new Date()), text(calendar, R.id.monthHeader));
		assertEquals(" " + Calendar.getInstance().get(Calendar.YEAR), text(calendar, R.id.monthHeader_Year));
		// Only Supper exists so far, so today's cell counts one event.
		assertEquals(1, cell(calendar, today).getCount());

		// another device adds one: the month's fetch brings it when the month is shown again
		serverEvent("Lunch", "Cafe", at(0, 12, 30), "[]", "", "");
		// Moving away and back makes the calendar fetch the month again, which brings Lunch
		// without a new login.
		host.click(calendar, R.id.Cal_next);
		assertEquals(new SimpleDateFormat("MMMM").format(firstOfNextMonth().getTime()), text(calendar, R.id.monthHeader));
		host.click(calendar, R.id.Cal_previous);
		DayView cell = cell(calendar, today);
		assertEquals(2, cell.getCount());
		// EventBll.List with id 0 and a yyyy/MM/dd date lists the stored events of that day.
		assertEquals(2, new EventBll(calendar).List(0, today).size());

		// the day's events open under its week
		cell.performClick();
		// A cell's grandparent is its week row, which holds the list that opens under that week.
		ViewGroup week = (ViewGroup) cell.getParent().getParent();
		assertEquals(View.VISIBLE, week.findViewById(R.id.listEventScroll1).getVisibility());
		ViewGroup list = week.findViewById(R.id.listEvent1);
		assertEquals(2, list.getChildCount());
		// Lunch at 12:30 is listed before Supper at 23:45 although it was added later, so the rows
		// follow start time.
		assertEquals("Lunch", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("Supper", ((TextView) list.getChildAt(1).findViewById(R.id.txtTitle)).getText().toString());

		// The row's lL_EventList view is the one that opens EventDetails.
		list.getChildAt(1).findViewById(R.id.lL_EventList).performClick();
		Activity details = host.next(calendar);
		assertTrue(details instanceof EventDetails);
		assertEquals("Supper", text(details, R.id.txtTitle));
		assertEquals("Home", text(details, R.id.txtLocation));
	}

	@Test
	public void createEventOnTheWheelsStoresItOnItsDay() throws Exception {
		Activity calendar = host.login(ANN, "secret1");
		// btn_Right on the calendar opens the new event screen.
		host.click(calendar, R.id.btn_Right);
		Activity define = host.next(calendar);
		assertTrue(define instanceof EventDefination);
		AppHost.type(define, R.id.txt_Title, "Team dinner");
		AppHost.type(define, R.id.txt_Location, "Times Square");
		AppHost.type(define, R.id.txt_Detail, "Bring the plans");

		// time: the first day of next month (1 January in December), 07:30 PM to 08:30 PM
		host.click(define, R.id.txt_Time);
		Activity schedule = host.next(define);
		Calendar first = firstOfNextMonth();
		// Whole days from today's midnight to the first of next month. Math.round absorbs a 23 or
		// 25 hour day, for example 23/24 = 0.958 rounds to 1.
		int days = (int) Math.round((midnight(first) - midnight(Calendar.getInstance())) / 86400000.0);
		// Schedule opens on the rounded start time, so its date may already be tomorrow; `from` is
		// then 1 and the day wheel needs one step less.
		String shown = text(schedule, R.id.txt_Sch_StartDate); // "MMM dd hh:mma", today's or, just before midnight, tomorrow's
		int from = shown.startsWith(new SimpleDateFormat("MMM dd").format(new Date())) ? 0 : 1;
		roll(schedule.findViewById(R.id.day), days - from);
		// In "MMM dd hh:mma" characters 7-9 are the hour. For a shown "Mar 15 03:45PM" the hour is
		// 03, so rolling 7 - 3 = 4 rows reaches 07.
		roll(schedule.findViewById(R.id.hour), 7 - Integer.parseInt(shown.substring(7, 9)));
		// The minute wheel steps in quarters and index 2 is 30. From 45, 45 / 15 = 3, so rolling 2
		// - 3 = -1 lands on 30.
		roll(schedule.findViewById(R.id.mins), 2 - Integer.parseInt(shown.substring(10, 12)) / 15);
		// The AM/PM wheel is left alone when it already shows PM, else rolled one row to PM.
		roll(schedule.findViewById(R.id.ampm), shown.endsWith("PM") ? 0 : 1);
		String date = new SimpleDateFormat("MMM dd").format(first.getTime());
		assertEquals(date + " 07:30PM", text(schedule, R.id.txt_Sch_StartDate));
		// The end was never touched; it follows the start one hour later.
		assertEquals(date + " 08:30PM", text(schedule, R.id.txt_Sch_EndDate));
		host.click(schedule, R.id.btn_Right);
		// Delivers Schedule's result intent to the screen that started it, as the system would on
		// return.
		host.result(define, schedule);
		assertEquals(new SimpleDateFormat("EEE MMM dd").format(first.getTime()) + " 07:30PM to 08:30PM",
				text(define, R.id.txt_StartTime));

		// reminders: the 15 minutes one it starts with, then 1 hour and 2 hours; three is the most
		host.click(define, R.id.txt_Reminder);
		Activity reminders = host.next(define);
		// From the default 15 minutes, one hour up and one quarter down gives 1 hour 0 minutes.
		roll(reminders.findViewById(R.id.txt_hour), 1);
		roll(reminders.findViewById(R.id.txt_mins), -1);
		host.click(reminders, R.id.btn_AddReminder);
		// The minutes already stand at 0, so one more hour gives 2 hours.
		roll(reminders.findViewById(R.id.txt_hour), 1);
		host.click(reminders, R.id.btn_AddReminder);
		assertEquals(3, ((ViewGroup) reminders.findViewById(R.id.ll_Reminders)).getChildCount());
		// With three reminders the add button hides, so no fourth can be added.
		assertEquals(View.GONE, reminders.findViewById(R.id.btn_AddReminder).getVisibility());
		host.click(reminders, R.id.btn_Right);
		host.result(define, reminders);
		assertEquals("15 Mins,1 Hour,2 Hours", text(define, R.id.txt_RmdCount));

		// invitees typed in by name and number
		host.click(define, R.id.txt_invitees);
		Activity invitees = host.next(define);
		// host.invite types a name and number on the invitee screen and adds them as a row.
		host.invite(invitees, "Bob", BOB);
		host.invite(invitees, "Cy", CY);
		assertEquals(2, ((ViewGroup) invitees.findViewById(R.id.memberList)).getChildCount());
		host.click(invitees, R.id.btn_Right);
		host.result(define, invitees);
		// Invitee first names are joined with " , " on the event screen.
		assertEquals("Bob , Cy", text(define, R.id.txtInvitees));

		// type: one step on from "Only you" is "Anyone"
		host.click(define, R.id.ll_Type);
		Activity types = host.next(define);
		// The type wheel starts on "Only you"; one row on is "Anyone", which is stored as "public"
		// below.
		roll(types.findViewById(R.id.txt_TypeList), 1);
		host.click(types, R.id.btn_Right);
		host.result(define, types);
		assertEquals("Anyone", text(define, R.id.txt_type));

		// Saving sends the event and, on success, finishes the screen.
		host.click(define, R.id.btn_Right);
		assertTrue(define.isFinishing());
		host.result(calendar, define);

		String day = new SimpleDateFormat("yyyy/MM/dd").format(first.getTime());
		List<EventBean> stored = new EventBll(calendar).List(0, day);
		assertEquals(1, stored.size());
		EventBean event = stored.get(0);
		assertEquals("Team dinner", event.eventname);
		assertEquals("Times Square", event.venue);
		assertEquals("Bring the plans", event.apptext);
		assertEquals("public", event.event_type);
		long start = Long.parseLong(event.event_st_time);
		// event_st_time is epoch seconds of the picked local time, 19:30 on the first of next
		// month.
		assertEquals(at(days, 19, 30), start);
		assertEquals(start + 3600, Long.parseLong(event.event_end_time));
		// FireTime holds the earliest reminder, the 2 hours one: start - 7200 seconds.
		assertEquals(String.valueOf(start - 7200), event.FireTime); // the earliest reminder
		assertEquals(3, new EventBll(calendar).ReminderList(event.eventid).size());
		assertEquals(2, new EventBll(calendar).InviteesList(event.eventid).size());

		// on its day, not on the day that was picked: next month's grid shows it
		assertEquals(0, cell(calendar, day(0)).getCount());
		host.click(calendar, R.id.Cal_next);
		assertEquals(1, cell(calendar, day).getCount());
	}

	@Test
	public void eventDetailsRefreshFromTheServerWithOwnerOrInviteeButtons() throws Exception {
		// BOB needs an account of his own to log in further down.
		host.account(BOB, "Bob", "secret2");
		host.login(ANN, "secret1");
		// [900] is one reminder of 900 seconds, which the screen shows as "15 Mins". Bob is an ad
		// hoc invitee.
		int id = serverEvent("Board meeting", "Boston", at(1, 10, 0), "[900]", "", adhoc("Bob", BOB));
		EventDetails details = details(id);
		assertEquals("Board meeting", text(details, R.id.txtTitle));
		assertEquals("Boston", text(details, R.id.txtLocation));
		assertEquals("Ann Test", text(details, R.id.txtEventFrom));
		assertEquals("15 Mins", text(details, R.id.txtReminders));
		// List with an event id and an empty date returns that one event.
		assertEquals(1, new EventBll(details).List(id, "").size());
		// The owner gets update, attendee, message and share buttons all enabled.
		for (int button : new int[] { R.id.btn_Update, R.id.btn_AttendieeEvent, R.id.btn_SendMessage, R.id.btn_ShareEvent })
			assertTrue(details.findViewById(button).isEnabled());

		// changed from another device: the refresh button shows and stores the server's copy
		runApi(new UpdateEventApi(1, details, new Handler(Looper.getMainLooper()), "{\"userid\":\"1\",\"event_id\":\"" + id
				+ "\",\"eventname\":\"Board lunch\",\"event_st_time\":\"" + at(1, 12, 0) + "\",\"event_end_time\":\""
				+ at(1, 13, 0) + "\",\"reminders\":[900],\"venue\":\"Chicago\",\"event_type\":\"private\",\"apptext\":\"\"}"));
		// On EventDetails btn_Right refetches the event and overwrites the stored copy, as the
		// venue check below shows.
		host.click(details, R.id.btn_Right);
		assertEquals("Board lunch", text(details, R.id.txtTitle));
		assertEquals("Chicago", new EventBll(details).List(id, "").get(0).venue);

		// the invitee sees it without the owner's buttons
		host.login(BOB, "secret2");
		details = details(id);
		assertEquals("Board lunch", text(details, R.id.txtTitle));
		// event_owner "n" marks an event the logged-in user was invited to.
		assertEquals("n", new EventBll(details).List(id, "").get(0).event_owner);
		for (int button : new int[] { R.id.btn_Update, R.id.btn_AttendieeEvent, R.id.btn_ShareEvent })
			assertFalse(details.findViewById(button).isEnabled());
		// Only messaging stays open to an invitee.
		assertTrue(details.findViewById(R.id.btn_SendMessage).isEnabled());
	}

	@Test
	public void ownerUpdatesTimeRemindersAndInvitees() throws Exception {
		host.login(ANN, "secret1");
		// Bob becomes a member of a new group and his member id is kept for the event's eventusers
		// entry.
		int bob = groupMember("Team", "Bob", BOB);
		int id = serverEvent("Review", "Seattle", at(1, 10, 0), "[900]", "{\"groupid\":1,\"memberid\":" + bob + "}",
				adhoc("Cy", CY)); // Bob of her first group, Cy typed in
		EventDetails details = details(id);
		host.click(details, R.id.btn_Update);
		Activity update = host.next(details);
		assertTrue(update instanceof UpdateEvent);
		assertEquals("Review", text(update, R.id.txt_Title));

		host.click(update, R.id.txt_Time);
		Activity schedule = host.next(update);
		// One hour row up moves the start from 10:00 to 11:00, and the end moves with it.
		roll(schedule.findViewById(R.id.hour), 1);
		host.click(schedule, R.id.btn_Right);
		host.result(update, schedule);

		host.click(update, R.id.txt_Reminder);
		Activity reminders = host.next(update);
		roll(reminders.findViewById(R.id.txt_hour), 1);
		roll(reminders.findViewById(R.id.txt_mins), -1);
		host.click(reminders, R.id.btn_AddReminder);
		host.click(reminders, R.id.btn_Right);
		host.result(update, reminders);
		assertEquals("15 Mins,1 Hour", text(update, R.id.txt_RmdCount));

		// Bob taken off, Dee typed in
		host.click(update, R.id.txt_invitees);
		Activity invitees = host.next(update);
		// The list shows Bob from the group and Cy typed in. Tapping Bob's row, found by his
		// number, takes him off.
		ViewGroup rows = invitees.findViewById(R.id.memberList);
		assertEquals(2, rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((TextView) rows.getChildAt(i).findViewById(R.id.txt_MemberTotal)).getText().toString().equals(BOB))
				rows.getChildAt(i).findViewById(R.id.ll_Group_Row).performClick();
		host.invite(invitees, "Dee", DEE);
		host.click(invitees, R.id.btn_Right);
		host.result(update, invitees);
		assertEquals("Cy , Dee", text(update, R.id.txtInvitees));

		host.click(update, R.id.btn_Right);
		assertTrue(update.isFinishing());
		// Saving writes the new start to the local store before any refresh.
		assertEquals(at(1, 11, 0), Long.parseLong(new EventBll(details).List(id, "").get(0).event_st_time));
		assertEquals(2, new EventBll(details).ReminderList(id).size());

		// the server kept it: its refreshed copy has the new time, both reminders, Cy and Dee, not Bob
		host.click(details, R.id.btn_Right);
		assertEquals(at(1, 11, 0), Long.parseLong(new EventBll(details).List(id, "").get(0).event_st_time));
		// The server's copy lists the reminders as 1 hour, then 15 minutes.
		assertEquals("1 Hour,15 Mins", text(details, R.id.txtReminders));
		List<String> mobiles = new ArrayList<>();
		for (MemberBean member : new EventBll(details).InviteesList(id))
			mobiles.add(member.m_mobile);
		// Only Cy and Dee remain, in that order, with Bob gone.
		assertEquals(Arrays.asList(CY, DEE), mobiles);
	}

	@Test
	public void deleteWithAReasonRemovesItAndTellsTheInvitees() throws Exception {
		host.account(BOB, "Bob", "secret2");
		host.login(BOB, "secret2");
		// Bob's login stores his push token under GCMTOKEN; pushes sent to it are the ones Bob
		// would get.
		String bobsPhone = Pref.getValue(host.app, Const.GCMTOKEN, "");
		// Clearing the preferences, token included, keeps Ann's login below from sharing Bob's
		// stored values.
		host.app.getSharedPreferences(Const.PREF_FILE, 0).edit().clear().commit(); // Ann's own phone
		int id = serverEvent("Picnic", "Central Park", at(0, 23, 45), "[900]", "", adhoc("Bob", BOB));
		Activity calendar = host.login(ANN, "secret1");
		String today = day(0);
		DayView cell = cell(calendar, today);
		assertEquals(1, cell.getCount());
		cell.performClick();
		// The week's event list is kept so it can be checked after the delete.
		ViewGroup list = ((View) cell.getParent().getParent()).findViewById(R.id.listEvent1);
		list.getChildAt(0).findViewById(R.id.lL_EventList).performClick();
		Activity details = host.next(calendar);

		host.click(details, R.id.btn_DeleteEvent);
		// The delete button first opens a popup menu; its btnDelete continues.
		assertEquals(View.VISIBLE, details.findViewById(R.id.popup_menu).getVisibility());
		// Deleting asks for a reason on the SendMessage screen.
		host.click(details, R.id.btnDelete);
		Activity reason = host.next(details);
		assertTrue(reason instanceof SendMessage);
		AppHost.type(reason, R.id.txt_Message, "Rain expected");
		host.click(reason, R.id.btnShare);
		host.result(details, reason);
		// EventDetails finishes only once the reason screen's result comes back.
		assertTrue(details.isFinishing());
		host.result(calendar, details);

		// The event is gone from the store, from today's cell and from the open week list alike.
		assertEquals(0, new EventBll(calendar).List(id, "").size());
		assertEquals(0, cell(calendar, today).getCount());
		assertEquals(0, list.getChildCount());
		// takePushes returns the pushes recorded for that token; the delete notice is the last
		// one.
		List<Map<String, String>> pushes = host.backend.takePushes(bobsPhone);
		Map<String, String> last = pushes.get(pushes.size() - 1);
		assertEquals("delete_event", last.get("action"));
		assertEquals(String.valueOf(id), last.get("eid"));
		assertTrue(last.get("aps"), last.get("aps").contains("Picnic has been cancelled: Rain expected"));
	}

	@Test
	public void directionsFromTheDeviceToTheVenue() throws Exception {
		host.login(ANN, "secret1");
		LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
		// Without an enabled network provider the directions button would not get a location.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		EventDetails details = details(serverEvent("Sightseeing", "Times Square", at(1, 10, 0), "[900]", "", ""));
		// The tap comes before any fix, so no maps intent starts until a location arrives.
		details.findViewById(R.id.btn_Direction).performClick();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.7128);
		here.setLongitude(-74.006);
		// settle runs the work the location callback posts to the main thread.
		shadowOf(locations).simulateLocation(here);
		host.settle();
		Intent maps = shadowOf(details).getNextStartedActivity();
		// saddr is the simulated fix and daddr the coordinates the app found for "Times Square".
		assertEquals("http://maps.google.com/maps?saddr=40.7128,-74.006&daddr=40.758896,-73.98513", maps.getDataString());
		assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
		assertEquals("You are now leaving ZeeCal", ShadowToast.getTextOfLatestToast());

		// A venue the app cannot place gives a toast and starts no activity.
		details = details(serverEvent("Treasure hunt", "Nowhere Land", at(1, 10, 0), "[900]", "", ""));
		host.click(details, R.id.btn_Direction);
		assertNull(shadowOf(details).getNextStartedActivity());
		assertEquals("Address not found!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reminderAlarmOpensTheReminderWithItsButtons() throws Exception {
		// The default zone is changed below and must be put back.
		TimeZone zone = TimeZone.getDefault();
		try {
			// A device clock 15 seconds before the hour (a zone offset in milliseconds): a new event starts on the hour;
			// moved on a quarter on Schedule, its default reminder, 15 minutes before it, falls due on the hour.
			long hour = System.currentTimeMillis() + 15000;
			// hour is now plus 15 seconds, in ms; the offset makes that instant fall on a whole
			// local hour. If hour % 3600000 is 600000, the offset is 3000000 and 10 + 50 minutes
			// lands on the hour. The outer % maps a full 3600000 to 0 when it already does.
			TimeZone.setDefault(new SimpleTimeZone((int) ((3600000 - hour % 3600000) % 3600000), "device"));
			Activity calendar = host.login(ANN, "secret1");
			host.click(calendar, R.id.btn_Right);
			Activity define = host.next(calendar);
			AppHost.type(define, R.id.txt_Title, "Morning run");
			host.click(define, R.id.txt_Time);
			Activity schedule = host.next(define);
			roll(schedule.findViewById(R.id.mins), 1);
			host.click(schedule, R.id.btn_Right);
			host.result(define, schedule);
			host.click(define, R.id.txt_invitees);
			Activity invitees = host.next(define);
			host.invite(invitees, "Bob", BOB);
			host.click(invitees, R.id.btn_Right);
			host.result(define, invitees);
			// Only an invitee is added, because a new event needs at least one.
			host.click(define, R.id.btn_Right); // Reminders never opened: "15 Mins"
			host.result(calendar, define);
			EventBean event = new EventBll(calendar).List(0, "").get(0);
			int id = event.eventid;
			// FireTime is kept in epoch seconds, hence hour / 1000.
			assertEquals(String.valueOf(hour / 1000), event.FireTime);
			// The alarm takes only reminders already due, so the test waits until the device clock
			// has passed the fire time.
			while (System.currentTimeMillis() <= hour)
				Thread.sleep(100);

			ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
			// The scheduled alarm repeats every 30 seconds.
			assertEquals(30000L, alarm.getIntervalMs());
			// Firing the alarm and settling lets its work start the reminder screen, which is read
			// from the app's started intents.
			alarms.fireAlarm(alarm);
			host.settle();
			Intent started = shadowOf(host.app).getNextStartedActivity();
			// the device's player takes the reminder sound as a one-second clip
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
			List<ShadowMediaPlayer> players = new ArrayList<>();
			ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
			Activity reminder = host.open(started);
			assertTrue(reminder instanceof ReminderDialog);
			assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
			assertTrue(text(reminder, R.id.txtReminder).startsWith("Morning run\n at "));
			// With its only reminder fired, FireTime drops to -1.
			assertEquals("-1", new EventBll(calendar).List(id, "").get(0).FireTime); // it had one reminder

			host.click(reminder, R.id.btnShow);
			Activity details = host.next(reminder);
			assertTrue(details instanceof EventDetails);
			assertEquals("Morning run", text(details, R.id.txtTitle));
			// The same intent is opened again to test the second button.
			reminder = host.open(started);
			host.click(reminder, R.id.btnUpComingEvent);
			assertTrue(host.next(reminder) instanceof UpComing);
			assertTrue(reminder.isFinishing());
		} finally {
			// Restored in finally so a failure cannot leave the shifted zone for later tests.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void upcomingListsEventsUnderDateHeadersAndRefreshes() throws Exception {
		serverEvent("Yoga", "Gym", at(1, 9, 0), "[900]", "", "");
		Activity calendar = host.login(ANN, "secret1");
		host.click(calendar, R.id.btn_Upcoming);
		Activity upcoming = host.next(calendar);
		assertTrue(upcoming instanceof UpComing);
		ListView list = upcoming.findViewById(R.id.upcomingList);
		// Rows alternate between a date header and the titles under it.
		assertEquals(Arrays.asList(header(1), "Yoga"), rows(list));

		serverEvent("Dentist", "Main St", at(2, 8, 0), "[900]", "", "");
		// btn_Right refetches the list, which brings Dentist from the backend.
		host.click(upcoming, R.id.btn_Right);
		assertEquals(Arrays.asList(header(1), "Yoga", header(2), "Dentist"), rows(list));

		// Position 3 is the Dentist row, after Yoga's header, Yoga and Dentist's header.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		Activity details = host.next(upcoming);
		assertEquals("Dentist", text(details, R.id.txtTitle));
	}

	// ------------------------------------------------------------------------------------------------ rules

	@Test
	public void createEventMistakesShowTheMessageAndSendNothing() throws Exception {
		Activity calendar = host.login(ANN, "secret1");
		host.click(calendar, R.id.btn_Right);
		Activity define = host.next(calendar);
		// Dialogs shown earlier are counted so only those raised by these clicks are checked.
		int shown = ShadowDialog.getShownDialogs().size();
		host.click(define, R.id.btn_Right);
		// The title is checked first; the invitee check only comes up once a title is typed.
		assertEquals("Enter a Name for this event", alert());
		AppHost.type(define, R.id.txt_Title, "Party");
		host.click(define, R.id.btn_Right);
		assertEquals("Add atleast one invitee", alert());
		assertFalse(define.isFinishing());
		// nothing was sent: no "Please wait" came up
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (Dialog dialog : dialogs.subList(shown, dialogs.size()))
			assertFalse(dialog instanceof ProgressDialog);
		// No event was stored either.
		assertEquals(0, new EventBll(define).List(0, "").size());
	}

	@Test
	public void scheduleRefusesAnEndBeforeTheStartButTakesOneInTheNewYear() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Month is 0-based: 5 is June, 10:00 to 11:00.
		Activity schedule = schedule(stamp(year, 5, 10, 10), stamp(year, 5, 10, 11));
		// Tapping the end field makes the wheels edit the end time.
		host.click(schedule, R.id.txt_EDate);
		// The end goes back 2 hours to 09:00, before the 10:00 start, which the screen refuses.
		roll(schedule.findViewById(R.id.hour), -2);
		assertEquals("Please ensure that end time occurs after start time.", text(schedule, R.id.txt_error));
		host.click(schedule, R.id.btn_Right);
		assertFalse(schedule.isFinishing());

		// 31 December 11:15 PM to 1 January 12:15 AM
		schedule = schedule(stamp(year, 11, 31, 23), stamp(year + 1, 0, 1, 0));
		roll(schedule.findViewById(R.id.mins), 1);
		assertEquals("", text(schedule, R.id.txt_error));
		host.click(schedule, R.id.btn_Right);
		assertTrue(schedule.isFinishing());
		// The result carries the end in the same stamp format, 00:15 on 1 January of the next
		// year.
		assertEquals(stamp(year + 1, 0, 1, 0).replace(":00", ":15"),
				shadowOf(schedule).getResultIntent().getStringExtra("END_DATE"));
	}

	@Test
	public void scheduleDayWheelStandsOnTheFieldsDateInTheOtherYear() {
		// a date across the nearer year end: 31 December last year in the first half of this one, else 1 January next year
		Calendar now = Calendar.getInstance();
		// Day 182 is about mid-year, and the year end it picks lies at most about six months away.
		// Early in the year it picks 31 December of last year; later in the year, 1 January of
		// next year.
		boolean firstHalf = now.get(Calendar.DAY_OF_YEAR) <= 182;
		int year = now.get(Calendar.YEAR) + (firstHalf ? -1 : 1), month = firstHalf ? 11 : 0, day = firstHalf ? 31 : 1;
		String next = firstHalf ? "Jan 01" : "Jan 02", after = firstHalf ? "Jan 02" : "Jan 03";
		Activity schedule = schedule(stamp(year, month, day, 10), stamp(year, month, day, 11));
		// one step on from where the wheel opens, and from where a tap on either field puts it, is the next day
		roll(schedule.findViewById(R.id.day), 1);
		assertEquals(next + " 10:00AM", text(schedule, R.id.txt_Sch_StartDate));
		// Tapping either field must put the wheel on that field's date before the next step.
		host.click(schedule, R.id.txt_EDate);
		roll(schedule.findViewById(R.id.day), 1);
		assertEquals(next + " 11:00AM", text(schedule, R.id.txt_Sch_EndDate));
		host.click(schedule, R.id.txt_SDate);
		roll(schedule.findViewById(R.id.day), 1);
		assertEquals(after + " 10:00AM", text(schedule, R.id.txt_Sch_StartDate));
	}

	@Test
	public void pastDayFallsBackToTodayAndAReminderBeforeNowIsRefused() throws Exception {
		Activity calendar = host.login(ANN, "secret1");
		// Goes to last month so the first of that month is on the grid.
		host.click(calendar, R.id.Cal_previous);
		Calendar past = Calendar.getInstance();
		past.set(Calendar.DAY_OF_MONTH, 1);
		past.add(Calendar.MONTH, -1);
		cell(calendar, new SimpleDateFormat("yyyy/MM/dd").format(past.getTime())).performClick();
		host.click(calendar, R.id.btn_Right);
		Activity define = host.next(calendar);
		// A past day is not used; the event screen gets today as its DATE.
		assertEquals(day(0), define.getIntent().getStringExtra("DATE"));
		assertTrue(text(define, R.id.txt_StartTime).startsWith(
				new SimpleDateFormat("EEE MMM dd").format(Utils.roundDateTime(System.currentTimeMillis()))));

		// the event starts within the quarter hour: a reminder an hour before it is not taken
		host.click(define, R.id.txt_Reminder);
		Activity reminders = host.next(define);
		roll(reminders.findViewById(R.id.txt_hour), 1);
		roll(reminders.findViewById(R.id.txt_mins), -1);
		host.click(reminders, R.id.btn_AddReminder);
		// Only the default 15 minutes row remains.
		assertEquals(1, ((ViewGroup) reminders.findViewById(R.id.ll_Reminders)).getChildCount());
	}

	@Test
	public void monthFetchTakesTheShownMonthFromItsFirstToItsLastDay() throws Exception {
		Activity calendar = host.login(ANN, "secret1");
		// Epoch seconds of the first of next month at midnight and, below, of the first of the
		// month after.
		long first = midnight(firstOfNextMonth()) / 1000;
		Calendar next = firstOfNextMonth();
		next.add(Calendar.MONTH, 1);
		long after = midnight(next) / 1000;
		// One event a minute before the month, one on its first instant, one 15 minutes before its
		// end and one right at the next month. The fetch takes the range from first up to but not
		// including after.
		serverEvent("Before", "", first - 60, "[]", "", "");
		serverEvent("First", "", first, "[]", "", "");
		serverEvent("Last", "", after - 15 * 60, "[]", "", "");
		serverEvent("After", "", after, "[]", "", "");
		host.click(calendar, R.id.Cal_next);
		List<String> titles = new ArrayList<>();
		for (EventBean event : new EventBll(calendar).List(0, ""))
			titles.add(event.eventname);
		assertEquals(Arrays.asList("First", "Last"), titles);
		SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd");
		// The two kept events land on the first and last cells of the month.
		assertEquals(1, cell(calendar, date.format(first * 1000)).getCount());
		assertEquals(1, cell(calendar, date.format((after - 1) * 1000)).getCount());
	}

	@Test
	public void fireTimeIsTheEarliestReminderAheadAndMovesOnEachTimeItFires() {
		// systemUpgrade creates the database that login would otherwise create.
		Utils.systemUpgrade(host.app); // the database, as the app's start makes it
		EventBll events = new EventBll(host.app);
		long now = System.currentTimeMillis() / 1000;
		// Event 1 has a past reminder and two ahead. The past one is skipped and the earliest
		// ahead, now + 300, becomes FireTime.
		events.insertData(event(1, now - 60, now + 600, now + 300));
		// Event 2's only reminder has passed and event 3 has none; both get -1.
		events.insertData(event(2, now - 60));
		events.insertData(event(3));
		assertEquals(String.valueOf(now + 300), events.List(1, "").get(0).FireTime);
		assertEquals("-1", events.List(2, "").get(0).FireTime);
		assertEquals("-1", events.List(3, "").get(0).FireTime);

		// the alarm's window takes it once; then it waits for its next reminder, then for none
		assertEquals(0, events.AlarmList((now + 240) * 1000, (now + 299) * 1000).size());
		assertEquals(1, events.AlarmList((now + 240) * 1000, (now + 300) * 1000).size());
		// Taking a reminder moves FireTime on to the next one ahead, so the same window now finds
		// nothing.
		assertEquals(String.valueOf(now + 600), events.List(1, "").get(0).FireTime);
		assertEquals(0, events.AlarmList((now + 240) * 1000, (now + 300) * 1000).size());
		assertEquals(1, events.AlarmList((now + 600) * 1000, (now + 660) * 1000).size());
		// After its last reminder is taken, FireTime is -1.
		assertEquals("-1", events.List(1, "").get(0).FireTime);
	}

	/** A notice with an empty text refusing the update shows, and the update screen stays. */
	@Test
	public void updateRefusedByAServerNoticeShowsIt() throws Exception {
		host.login(ANN, "secret1");
		int id = serverEvent("Review", "Seattle", at(1, 10, 0), "[900]", "", adhoc("Cy", CY));
		EventDetails details = details(id);
		host.click(details, R.id.btn_Update);
		Activity update = host.next(details);
		// The backend answers the next appupdateevent call with this notice, code "27", title
		// "Read only" and an empty text.
		host.backend.notice("appupdateevent", "27", "Read only", "");
		host.click(update, R.id.btn_Right);
		assertEquals("Read only", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(update.isFinishing());
	}

	@Test
	public void tappingAnotherDayGivesTodayItsYellowBack() throws Exception {
		Activity calendar = host.login(ANN, "secret1");
		DayView today = cell(calendar, day(0));
		// Today starts selected, with white text.
		assertEquals(Color.WHITE, today.getCurrentTextColor()); // selected
		// Another day of the same month: the 01 or, when today is the 1st, the 02. A today of
		// yyyy/MM/15 gives yyyy/MM/01.
		String other = day(0).substring(0, 8) + (day(0).endsWith("/01") ? "02" : "01");
		cell(calendar, other).performClick();
		// Once another day is picked, today goes back to yellow text.
		assertEquals(Color.YELLOW, today.getCurrentTextColor());
	}

	@Test
	public void aPhoneWithWiFiAndNoMobileRadioLogsInAndFetchesTheMonth() throws Exception {
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// No mobile radio at all, only a connected WiFi network; login and the month fetch must
		// work with that.
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		serverEvent("Supper", "Home", at(0, 23, 45), "[]", "", "");
		Activity calendar = host.login(ANN, "secret1");
		assertTrue(calendar instanceof com.BradeVia.ZeeCal.ui.Calendar);
		assertEquals(1, cell(calendar, day(0)).getCount());
	}

	@Test
	public void aNewEventStartsWithoutTheRemindersOfOneLeftWithBack() throws Exception {
		Activity calendar = host.login(ANN, "secret1");
		host.click(calendar, R.id.Cal_next);
		cell(calendar, new SimpleDateFormat("yyyy/MM/dd").format(firstOfNextMonth().getTime())).performClick();
		host.click(calendar, R.id.btn_Right);
		Activity define = host.next(calendar);
		host.click(define, R.id.txt_Reminder);
		Activity reminders = host.next(define);
		roll(reminders.findViewById(R.id.txt_hour), 1);
		roll(reminders.findViewById(R.id.txt_mins), -1);
		host.click(reminders, R.id.btn_AddReminder);
		// The default reminder plus the added 1 hour one.
		assertEquals(2, ((ViewGroup) reminders.findViewById(R.id.ll_Reminders)).getChildCount());
		host.click(reminders, R.id.btn_Right);
		host.result(define, reminders);
		// Back leaves the first event unsaved.
		define.onBackPressed();

		host.click(calendar, R.id.btn_Right);
		define = host.next(calendar);
		AppHost.type(define, R.id.txt_Title, "Walk");
		host.click(define, R.id.txt_invitees);
		Activity invitees = host.next(define);
		host.invite(invitees, "Bob", BOB);
		host.click(invitees, R.id.btn_Right);
		host.result(define, invitees);
		host.click(define, R.id.btn_Right);
		assertTrue(define.isFinishing());
		EventBean event = new EventBll(calendar).List(0, "").get(0);
		assertEquals("Walk", event.eventname);
		// The second new event has only its default reminder, not the two left behind.
		assertEquals(1, new EventBll(calendar).ReminderList(event.eventid).size());
	}

	@Test
	public void directionsBeforeTheFirstFixStartFromTheDeviceAndStopAskingOnClose() throws Exception {
		host.login(ANN, "secret1");
		LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		int id = serverEvent("Sightseeing", "Times Square", at(1, 10, 0), "[900]", "", "");
		// Built through a controller so the screen's lifecycle can be driven to destroy below.
		ActivityController<EventDetails> screen = Robolectric.buildActivity(EventDetails.class, new Intent(host.app,
				EventDetails.class).putExtra("EVENTID", "" + id).putExtra("USERID", Pref.getValue(host.app, Const.USERID, "0")))
				.setup();
		host.settle();
		// Two taps before any fix register only one location request and start maps with no saddr.
		host.click(screen.get(), R.id.btn_Direction);
		host.click(screen.get(), R.id.btn_Direction);
		Intent maps = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals("http://maps.google.com/maps?daddr=40.758896,-73.98513", maps.getDataString());
		assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
		// Closing the screen removes its location request.
		screen.pause().stop().destroy();
		assertEquals(0, shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
	}

	@Test
	public void updateSendsAsManyRemindersAsItStates() throws Exception {
		host.login(ANN, "secret1");
		EventDetails details = details(serverEvent("Review", "Seattle", at(1, 10, 0), "[900,3600]", "", adhoc("Cy", CY)));
		host.click(details, R.id.btn_Update);
		Activity update = host.next(details);
		AppHost.type(update, R.id.txt_Title, "Review 2");
		host.click(update, R.id.btn_Right);
		assertTrue(update.isFinishing());
		JSONObject sent = null;
		// UpdateEvent logs the body it sends; the last log line that starts with "{" is parsed.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UpdateEvent"))
			if (item.msg.startsWith("{"))
				sent = new JSONObject(item.msg);
		assertEquals(2, sent.getJSONArray("reminders").length());
		// The stated count matches the two reminders in the array.
		assertEquals("2", sent.getString("no_of_reminders"));
	}

	@Test
	public void aDayKeepsItsBackgroundOnceDrawn() throws Exception {
		Activity calendar = host.login(ANN, "secret1");
		DayView cell = cell(calendar, day(0));
		// Drawing must not replace the white background the cell had.
		cell.draw(new Canvas(Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(0xFFFFFFFF, ((ColorDrawable) cell.getBackground()).getColor());
	}

	@Test
	public void aReminderWhoseEventIsGoneClosesOnShow() {
		Utils.systemUpgrade(host.app);
		// No event 7 exists in the fresh database.
		Activity reminder = host.open(new Intent(host.app, ReminderDialog.class).putExtra("EVENT_ID", "7"));
		host.click(reminder, R.id.btnShow);
		assertTrue(reminder.isFinishing());
	}

	// ------------------------------------------------------------------------------------------------ helpers

	/** Epoch seconds of the local time hour:minute, days from today. */
	static long at(int days, int hour, int minute) {
		// Days are added before the time is set, so the hour is local time on the target day even
		// across a DST change.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Epoch seconds, the unit the events use.
		return c.getTimeInMillis() / 1000;
	}

	static Calendar firstOfNextMonth() {
		// Day 1 is set before adding the month, so a day 31 cannot be clamped to the end of a
		// shorter month. The time of day is kept.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		return c;
	}

	static long midnight(Calendar c) {
		// A clone leaves the caller's Calendar unchanged.
		Calendar m = (Calendar) c.clone();
		m.set(Calendar.HOUR_OF_DAY, 0);
		m.set(Calendar.MINUTE, 0);
		m.set(Calendar.SECOND, 0);
		m.set(Calendar.MILLISECOND, 0);
		return m.getTimeInMillis();
	}

	/** The calendar's yyyy/MM/dd for days from today. */
	static String day(int days) {
		// Noon keeps a DST shift from moving the date to the day before or after.
		return new SimpleDateFormat("yyyy/MM/dd").format(at(days, 12, 0) * 1000);
	}

	/** The upcoming list's header for days from today. */
	static String header(int days) {
		return new SimpleDateFormat("MMM dd, EEEE").format(at(days, 12, 0) * 1000);
	}

	/** A Schedule date-time ("yyyy-dd-MM,EEE hh:mm a"); month from 0. */
	static String stamp(int year, int month, int day, int hour) {
		// set leaves the current milliseconds in place, but the format does not show them.
		Calendar c = Calendar.getInstance();
		c.set(year, month, day, hour, 0, 0);
		// Day comes before month in this format, as Schedule's intents carry it.
		return new SimpleDateFormat("yyyy-dd-MM,EEE hh:mm a").format(c.getTime());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String alert() {
		// The message of the latest alert dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The month grid's cell for a yyyy/MM/dd date. */
	static DayView cell(Activity calendar, String date) {
		List<DayView> found = new ArrayList<>();
		// Cells are found by their tag, a yyyy/MM/dd string, anywhere under the window.
		find(calendar.getWindow().getDecorView(), date, found);
		// Exactly one cell per date; a date found twice or not at all fails here.
		assertEquals("cells for " + date, 1, found.size());
		return found.get(0);
	}

	static void find(View view, String date, List<DayView> found) {
		// Depth-first over the whole view tree, collecting every match.
		if (view instanceof DayView && date.equals(view.getTag()))
			found.add((DayView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), date, found);
	}

	/** What the upcoming list's rows show: a header's date or an event's title. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView header = row.findViewById(R.id.txt_HeaderDate);
			// A header row has txt_HeaderDate; any other row is an event row with txtTitle.
			rows.add((header != null ? header : (TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		}
		return rows;
	}

	/** Drags a wheel by items rows, as a finger does: up (positive) rolls on to later items. */
	static void roll(View wheel, int items) {
		// The drag starts at the wheel's centre.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		// The first move goes one pixel past the touch slop, so the wheel treats the gesture as a
		// drag before it scrolls.
		float start = y - ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop() - 1;
		// The finger moves up by whole rows. With rows of 40 px and items 2, end is start - 80; a
		// negative count moves down.
		float end = start - items * rowHeight(wheel);
		long t = SystemClock.uptimeMillis();
		// All four events share one down time, as a single gesture does.
		touch(wheel, t, MotionEvent.ACTION_DOWN, x, y);
		touch(wheel, t, MotionEvent.ACTION_MOVE, x, start);
		touch(wheel, t, MotionEvent.ACTION_MOVE, x, end);
		touch(wheel, t, MotionEvent.ACTION_UP, x, end);
	}

	static void touch(View view, long down, int action, float x, float y) {
		// MotionEvent.obtain takes the gesture's down time and the current event time; recycle
		// returns it to the pool.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Height of a wheel's rows, seen as the band it draws round the picked item. */
	static float rowHeight(View wheel) {
		float[] band = new float[1];
		// A Canvas that records each rect drawn; the last rect's height is taken as the row
		// height.
		wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				band[0] = bottom - top;
			}
		});
		// A wheel that draws no rect fails here instead of being rolled by 0 px.
		assertTrue(band[0] > 0);
		return band[0];
	}

	/** Schedule opened as the event screens open it. */
	Activity schedule(String start, String end) {
		// Schedule receives both times in the stamp format.
		return host.open(new Intent(host.app, Schedule.class).putExtra("START_DATE", start).putExtra("END_DATE", end));
	}

	/** EventDetails opened as the calendar or the upcoming list opens it. */
	EventDetails details(int id) {
		// USERID is the logged-in user from the preferences, or "0" when none is stored.
		return host.open(new Intent(host.app, EventDetails.class).putExtra("EVENTID", String.valueOf(id))
				.putExtra("USERID", Pref.getValue(host.app, Const.USERID, "0")));
	}

	/** A stored event's bean with reminders firing at the given epoch seconds. */
	static EventBean event(int id, long... fires) {
		EventBean event = new EventBean();
		event.eventid = id;
		// Every text field gets the same "Event " + id text.
		event.eventname = event.venue = event.apptext = event.FromUserName = "Event " + id;
		event.Date = day(1);
		// Each event starts tomorrow at 10:00 and ends at 11:00.
		event.event_st_time = String.valueOf(at(1, 10, 0));
		event.event_end_time = String.valueOf(at(1, 11, 0));
		event.users = new ArrayList<>();
		event.reminders = new ArrayList<>();
		for (long fire : fires)
			event.reminders.add(Utils.priperReminderList(at(1, 10, 0), fire));
		return event;
	}

	static String adhoc(String first, String mobile) {
		// An ad hoc invitee as the add-event JSON expects it, with empty last name and email.
		return "{\"firstname\":\"" + first + "\",\"lastname\":\"\",\"mobile\":\"" + mobile
				+ "\",\"emailId\":\"\",\"zipcode\":\"12345\"}";
	}

	/** An event of Ann's made on the backend from another device, through the app's AddEventApi; its id. */
	int serverEvent(String name, String venue, long start, String reminders, String users, String adhoc) throws Exception {
		// userid "1" is the ANN account, and the device id differs from this device's. The end is
		// one hour after the start.
		AddEventApi api = new AddEventApi(1, caller(), new Handler(Looper.getMainLooper()), "{\"userid\":\"1\","
				+ "\"deviceid\":\"other##\",\"deviceIdType\":\"Android Sandbox\",\"eventname\":\"" + name
				+ "\",\"event_st_time\":\"" + start + "\",\"event_end_time\":\"" + (start + 3600) + "\",\"recurring\":\"n\","
				+ "\"reminders\":" + reminders + ",\"venue\":\"" + venue + "\",\"event_type\":\"private\","
				+ "\"def_event_gid\":\"0\",\"apptext\":\"\",\"eventusers\":[" + users + "],\"two_way_event\":\"y\","
				+ "\"allow_attendee_messaging\":\"y\",\"adhoceventusers\":[" + adhoc + "]}");
		// runApi settles the host, so APIresponse is filled in before it is parsed.
		runApi(api);
		// The backend's reply carries the new event's id.
		return new JSONObject(api.APIresponse).getInt("event_id");
	}

	/** Ann's new group (AddGroupApi) with one member (AddMemberApi); the member's id. */
	int groupMember(String group, String first, String mobile) {
		Activity caller = caller();
		int[] groupId = new int[1];
		// The handler keeps msg.arg1, the new group's id. settle delivers the message before
		// AddMemberApi runs.
		runApi(new AddGroupApi(caller, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				groupId[0] = msg.arg1;
			}
		}, group, "Work", "Team"));
		MemberBean member = new MemberBean();
		member.m_firstName = first;
		member.m_mobile = mobile;
		runApi(new AddMemberApi(caller, new Handler(Looper.getMainLooper()), String.valueOf(groupId[0]), member));
		// memberID is read after AddMemberApi has run, filled in by that call.
		return member.memberID;
	}

	static Activity caller() {
		// A bare activity that serves as the context the API tasks need.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	void runApi(AsyncTask<Void, ?, ?> api) {
		// settle runs the task's background work and the messages it posts, so its result is ready
		// when this returns.
		api.execute();
		host.settle();
	}
}
