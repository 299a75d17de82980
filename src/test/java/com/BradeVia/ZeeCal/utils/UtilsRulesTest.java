package com.BradeVia.ZeeCal.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.BradeVia.ZeeCal.AppHost;
import com.BradeVia.ZeeCal.ChooseActivity;
import com.BradeVia.ZeeCal.api.GetPendingEvents;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bean.ReminderBean;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.ui.Invites;
import com.BradeVia.ZeeCal.ui.Login;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

	private static final String TAG_FORMAT = "yyyy-dd-MM,EEE hh:mm a";

	/** Launch: ChooseActivity creates the seven tables once, keeps LEVEL in Pref, and goes on to Login. */
	@Test
	public void launchCreatesTablesOnceAndKeepsLevel() {
		ChooseActivity a = Robolectric.buildActivity(ChooseActivity.class).setup().get();
		assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		String tables = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name IN "
				+ "('Activity','Groups','Member','Event','Invitees','Reminder','Messages')";
		assertEquals("7", AppHost.one(a, tables));
		assertEquals("1", Pref.getValue(a, Const.LEVEL, "0"));

		new DBHelper(a).execute("DROP TABLE Messages");
		Utils.systemUpgrade(a);
		assertEquals("6", AppHost.one(a, tables));
		assertEquals("1", Pref.getValue(a, Const.LEVEL, "0"));
	}

	/** Tag dates (Schedule, EventDefination, Login) survive the trip through the app's patterns. */
	@Test
	public void tagDatesRoundTrip() {
		// EventDefination: DATE extra plus the clock time, rounded up to the next quarter, across the year end.
		long start = Utils.roundDateTime(Utils.convertStringToDate("2024/12/31 11:52 PM", "yyyy/MM/dd hh:mm a").getTime());
		String tag = Utils.millisToDate(start, TAG_FORMAT);
		assertEquals("2025-01-01,Wed 12:00 AM", tag);
		assertEquals(start, Utils.roundDateTime(start));

		// Schedule joins the tag halves "date#####" and " hh:mm a" with one more space.
		String joined = tag.split(" ")[0] + " " + " " + Utils.pad(12) + ":" + Utils.pad(0) + " AM";
		assertEquals(start, Utils.convertStringToDate(joined, TAG_FORMAT).getTime());
		assertEquals("2025/01/01", Utils.convertDateStringToString(joined, TAG_FORMAT, "yyyy/MM/dd"));
		assertEquals("", Utils.convertDateStringToString("not a date", TAG_FORMAT, "yyyy/MM/dd"));

		// Login: today's date with "0:0 AM" is the start of the day.
		String day = Utils.millisToDate(start + 5 * 3600 * 1000L, "yyyy-dd-MM ");
		assertEquals(start, Utils.convertStringToDate(day + 0 + ":" + 0 + " " + "AM", "yyyy-dd-MM hh:mm a").getTime());

		// Event length shown in the lists.
		assertEquals("1 Hour 30 Mins", Utils.timeDiffrent("1700005400", "1700000000"));
		assertEquals("", Utils.timeDiffrent(null, "1700000000"));
	}

	/** Server reminders are fire times: the offset becomes the wheel texts, the earliest future one the FireTime. */
	@Test
	public void pendingEventRemindersKeepFireTimeAndOffset() {
		Activity a = Robolectric.buildActivity(Activity.class).get();
		Utils.systemUpgrade(a);
		long start = (System.currentTimeMillis() / 1000 / 60 + 2 * 24 * 60) * 60;
		long[] fire = { start - 94500, start - 900, start - 3 * 86400 };
		String event = "{\"eventid\":7,\"eventname\":\"Tea\",\"event_st_time\":\"" + start + "\",\"event_end_time\":\""
				+ (start + 3600) + "\",\"app_text\":\"\",\"two_way_event\":\"n\",\"venue\":\"Hall\",\"event_shareable\":\"y\","
				+ "\"get_noofguests\":\"n\",\"allow_attendee_messaging\":\"n\",\"noofrems\":\"3\",\"reminders\":\"[" + fire[0]
				+ "," + fire[1] + "," + fire[2] + "]\",\"twowayevent\":\"{\\\"twowayeventResponse\\\":\\\"n\\\"}\","
				+ "\"from\":\"{\\\"name\\\":\\\"Ann\\\"}\",\"invitees\":\"[]\"}";
		assertEquals(0, new GetPendingEvents(a, null, false).parse("{\"error\":\"0\",\"response\":[" + event + "]}"));
		assertEquals("1", Pref.getValue(a, Const.NO_OF_PENDING_EVENT, "0"));

		EventBean bean = Invites.objList.get(0);
		assertEquals(Utils.millisToDate(start * 1000, "yyyy/MM/dd"), bean.Date);
		String[][] expected = { { "1 Day", "2 Hours", "15 Mins", "1 Day 2 Hours 15 Mins" },
				{ "0 Day", "0 Hour", "15 Mins", "15 Mins" }, { "3 Days", "0 Hour", "0 Mins", "3 Days" } };
		for (int i = 0; i < 3; i++) {
			ReminderBean r = bean.reminders.get(i);
			assertEquals(String.valueOf(fire[i]), r.second);
			assertEquals(expected[i][0] + "|" + expected[i][1] + "|" + expected[i][2], r.day + "|" + r.hours + "|" + r.minute);
			// Share/EventDetails add the texts back up to seconds and show them.
			double secs = num(r.minute) * 60 + num(r.hours) * 3600 + num(r.day) * 86400;
			assertEquals(start - fire[i], (long) secs);
			assertEquals(expected[i][3], Utils.getReminderTextToDisplay(secs));
		}
		// Reminders' wheel holds "15 Mins " with a trailing space.
		assertEquals(1, Utils.indexOfStringArray(new String[] { "0 Mins", "15 Mins " }, bean.reminders.get(1).minute));

		new EventBll(a).insert(bean);
		assertEquals(String.valueOf(fire[0]), AppHost.one(a, "SELECT FireTime FROM Event WHERE EventID=7"));
		assertEquals("3", AppHost.one(a, "SELECT count(*) FROM Reminder WHERE EventID=7"));
	}

	private static int num(String s) {
		return Integer.parseInt(s.substring(0, s.indexOf(" ")).trim());
	}

	/** Types labels, event_type codes and descriptions map onto each other (any case). */
	@Test
	public void eventTypesMap() {
		String[][] types = { { "Only you", "private", "Only you can invite" },
				{ "You and Group members", "semi-private", "You and Group members can share" },
				{ "Anyone", "public", "Anyone can share" } };
		for (String[] t : types) {
			assertEquals(t[1], Utils.getCreateventType(t[0]));
			assertEquals(t[1], Utils.getCreateventType(t[0].trim().toLowerCase()));
			assertEquals(t[2], Utils.getEventDescFromEventType(t[1]));
			assertEquals(t[1], Utils.geteventType(t[2].toLowerCase()));
			assertEquals(t[1], Utils.geteventType(t[2]));
		}
		assertEquals("", Utils.getEventDescFromEventType(null));
	}

	/** Storage.copy writes the whole stream, also one that has more than it says is available at once. */
	@Test
	public void storageCopyWritesTheWholeStream() throws Exception {
		File dest = File.createTempFile("copy", ".txt");
		Storage.copy(new SequenceInputStream(new ByteArrayInputStream("first part, ".getBytes()),
				new ByteArrayInputStream("second part".getBytes())), dest.getPath());
		assertEquals("first part, second part", new String(Files.readAllBytes(dest.toPath())));
		dest.delete();
	}
}
