package com.BradeVia.ZeeCal.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.BradeVia.ZeeCal.api.*;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bean.ReminderBean;
import com.BradeVia.ZeeCal.bean.UserBean;
import com.BradeVia.ZeeCal.bll.ActivityBll;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.bll.GroupBll;
import com.BradeVia.ZeeCal.bll.MemberBll;
import com.BradeVia.ZeeCal.geo.Address;
import com.BradeVia.ZeeCal.geo.Geocoder;
import com.BradeVia.ZeeCal.ui.Invites;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's api/ tasks against the backend stand-in: what comes back and what the app stores. */
@RunWith(RobolectricTestRunner.class)
public class BackendApiTest {

	/**
	 * Only OWNER and GUEST ever get accounts; BOB is invited by number or added as a group member
	 * only.
	 */
	private static final String OWNER = "5551110000", GUEST = "5552220000", BOB = "5553330000";
	private Backend backend;
	private Activity app;
	/**
	 * Each message the handler saw during one run(), copied with Message.obtain because the looper
	 * recycles the original once handleMessage returns.
	 */
	private final List<Message> got = new ArrayList<>();
	private Handler handler;
	/**
	 * Now in whole minutes plus two days of minutes, back in seconds, so start lies in the future
	 * on a minute boundary; for example 1000000 s gives 16666 + 2880 = 19546 min, which is 1172760
	 * s.
	 */
	private final long start = (System.currentTimeMillis() / 1000 / 60 + 2 * 24 * 60) * 60;
	/**
	 * Set by party() and read by the later steps of the same test.
	 */
	private int groupId, guestMemberId, eventId;

	@Before
	public void setUp() throws Exception {
		backend = new Backend();
		// Set before any task runs, so every request in the test reaches this test's backend.
		Const.API_BASE_URL = backend.start();
		Geocoder.GEOCODE_URL = backend.geocoderUrl();
		// A bare Activity serves as the Context for the tasks, Pref and the Bll classes.
		app = Robolectric.buildActivity(Activity.class).setup().get();
		// Prepares local storage as the app's launch does, so the Bll classes find their tables.
		Utils.systemUpgrade(app);
		// Bound to the main looper, so messages arrive only when run() idles that looper.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				got.add(Message.obtain(m));
			}
		};
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Starts the task as the app does and returns the last message it sent to the handler. */
	private Message run(AsyncTask<Void, ?, ?> task) throws Exception {
		// Cleared so that the message returned belongs to this task alone.
		got.clear();
		task.execute();
		// Up to 1500 rounds of 10 ms, about 15 s; each idle lets onPostExecute and the messages it
		// posts run on the main looper.
		for (int i = 0; i < 1500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle delivers anything posted as the task finished; if nothing arrived at all,
		// the get below throws.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the last message counts; tests read arg2 as the outcome (0 or 200 accepted,
		// negative refused) and arg1 or what as the request id.
		return got.get(got.size() - 1);
	}

	private UserBean user(String mobile, String first) {
		UserBean u = new UserBean();
		u.mobile = mobile;
		u.firstName = first;
		u.lastName = "Test";
		u.password = "secret1";
		u.email = first.toLowerCase() + "@example.com";
		u.zip = "12345";
		return u;
	}

	/** The activation code of the last SMS sent to mobile. */
	private String code(String mobile) {
		// Stays null when no SMS went to mobile.
		String code = null;
		for (Backend.Sms s : backend.smsOutbox())
			if (s.to.equals(mobile))
				code = s.text.replaceAll(".* ", "");
		return code;
	}

	/** Each user has his own device: its GCM token goes with every request. */
	private int login(String mobile, String password) throws Exception {
		device(mobile);
		// arg2 is 0 on success and -1 on a refused login.
		return run(new LoginApi(1, app, mobile, password, handler, false)).arg2;
	}

	private void device(String mobile) {
		// OWNER gets "tokO" and every other mobile "tokG", so pushes meant for the guest are read
		// back under "tokG".
		Pref.setValue(app, Const.GCMTOKEN, mobile.equals(OWNER) ? "tokO" : "tokG");
	}

	/** Signs up, confirms with the SMS code and logs in, as a user does on his device. */
	private void account(String mobile, String first) throws Exception {
		device(mobile);
		// The order matters: the confirmation needs the code that sign-up caused the backend to
		// send.
		assertEquals(200, run(new SignUpApi(1, app, handler, user(mobile, first))).arg2);
		assertEquals(200, run(new ConfirmActivationCodeApi(1, app, handler, code(mobile))).arg2);
		assertEquals(0, login(mobile, "secret1"));
	}

	private String dev() {
		// Device id and GCM token joined by "##", the form the hand-built requests send as
		// deviceid.
		return Utils.getDeviceID(app) + "##" + Pref.getValue(app, Const.GCMTOKEN, "");
	}

	private String uid() {
		// "0" when no user id has been stored.
		return Pref.getValue(app, Const.USERID, "0");
	}

	private MemberBean member(String first, String mobile) {
		MemberBean m = new MemberBean();
		m.m_firstName = first;
		m.m_lastName = "Test";
		m.m_mobile = mobile;
		m.m_email = first.toLowerCase() + "@example.com";
		return m;
	}

	/** The guest and the owner sign up; the owner's group holds the guest; the owner's event invites the
	 *  guest by member id and Bob as typed. Ends logged in as the owner. */
	private JSONObject party(String type) throws Exception {
		account(GUEST, "Gina");
		account(OWNER, "Olga");
		// AddGroupApi reports the new group's id in arg1.
		groupId = run(new AddGroupApi(app, handler, "Soccer Parents", "Sports", "Soccer")).arg1;
		assertEquals(0, run(new AddMemberApi(app, handler, String.valueOf(groupId), member("Gina", GUEST))).arg2);
		// The member id the backend assigned is read back from the local store; the guest is the
		// group's only member.
		guestMemberId = new MemberBll(app).SelectMember(groupId).get(0).memberID;
		// Times are Unix seconds and reminders are offsets before the start (900 and 3600); the
		// guest is invited by group and member id, Bob ad hoc by mobile; apptext carries an
		// escaped newline that must come back as a real one.
		String request = "{\"userid\":\"" + uid() + "\",\"deviceid\":\"" + dev() + "\",\"deviceIdType\":\"Android Sandbox\","
				+ "\"eventname\":\"Team dinner\",\"event_st_time\":\"" + start + "\",\"event_end_time\":\"" + (start + 3600)
				+ "\",\"recurring\":\"n\",\"no_of_reminders\":\"2\",\"reminders\":[900,3600],\"venue\":\"Times Square\","
				+ "\"event_type\":\"" + type + "\",\"def_event_gid\":\"" + groupId + "\",\"apptext\":\"Bring snacks\\nand cups\","
				+ "\"eventusers\":[{\"groupid\":" + groupId + ",\"memberid\":" + guestMemberId + "}],\"two_way_event\":\"y\","
				+ "\"allow_attendee_messaging\":\"y\",\"adhoceventusers\":[{\"firstname\":\"Bob\",\"lastname\":\"Ray\",\"mobile\":\""
				+ BOB + "\",\"emailId\":\"\",\"zipcode\":\"null\"}]}";
		AddEventApi add = new AddEventApi(1, app, handler, request);
		assertEquals(200, run(add).arg2);
		// APIresponse keeps the reply's raw JSON text.
		JSONObject reply = new JSONObject(add.APIresponse);
		eventId = reply.getInt("event_id");
		return reply;
	}

	/** Logs the guest in and accepts the pending invite for 3 people. */
	private void guestAccepts() throws Exception {
		assertEquals(0, login(GUEST, "secret1"));
		assertEquals(0, run(new GetPendingEvents(app, handler, false)).arg2);
		// Invites.objList is a static list that GetPendingEvents fills; the guest has exactly one
		// invite here.
		EventBean invite = Invites.objList.get(0);
		// The guest comes with 3 people, which later shows as total_attending and total_guests
		// "3".
		invite.total_attending = "3";
		assertEquals(200, run(new AcceptRejectEventApi(1, app, handler, invite, true)).arg2);
	}

	private EventBean details() throws Exception {
		assertEquals(0, run(new GetEventDetailsWithIdsApi(5, app, handler, String.valueOf(eventId), uid())).arg2);
		// The stored row GetEventDetailsWithIdsApi just wrote for this event.
		return new EventBll(app).List(eventId, "").get(0);
	}

	private List<String> actions(String token) {
		List<String> list = new ArrayList<>();
		// takePushes hands back the pushes queued for the token and a later call sees only newer
		// ones, which is why some tests call actions() merely to discard them; each becomes
		// "action:id", with gid preferred over eid.
		for (Map<String, String> push : backend.takePushes(token))
			list.add(push.get("action") + ":" + push.get(push.containsKey("gid") ? "gid" : "eid"));
		return list;
	}

	@Test
	public void signUpActivationAndLogin() throws Exception {
		UserBean u = user(GUEST, "Gina");
		assertEquals(200, run(new SignUpApi(1, app, handler, u)).arg2);
		assertEquals(GUEST, Pref.getValue(app, Const.USERNAME, ""));
		// A second sign-up of the same mobile is refused with -4, and the unactivated account
		// cannot log in.
		assertEquals(-4, run(new SignUpApi(1, app, handler, u)).arg2);
		assertEquals(-1, login(GUEST, "secret1"));
		assertEquals(-4, run(new ConfirmActivationCodeApi(1, app, handler, "12345")).arg2);
		assertEquals(-4, run(new ResendConfirmActivationCodeApi(2, app, handler, "5550009999")).arg2);
		assertEquals(200, run(new ResendConfirmActivationCodeApi(2, app, handler, GUEST)).arg2);
		// Resend sends a second SMS carrying the same code, not a new one.
		assertEquals(2, backend.smsOutbox().size());
		assertEquals(backend.smsOutbox().get(0).text, backend.smsOutbox().get(1).text);
		assertEquals(200, run(new ConfirmActivationCodeApi(1, app, handler, code(GUEST))).arg2);
		assertEquals(-1, login(GUEST, "wrong12"));
		assertEquals(0, login(GUEST, "secret1"));
		assertEquals("Gina", Pref.getValue(app, Const.FIRSTNAME, ""));
		assertEquals("Test", Pref.getValue(app, Const.LASTNAME, ""));
		// The first user on a fresh backend gets id 1.
		assertEquals("1", uid());
	}

	@Test
	public void forgotPasswordAndProfile() throws Exception {
		account(GUEST, "Gina");
		assertEquals(0, run(new ForgotPasswordApi(app, handler, GUEST)).arg2);
		Backend.Email mail = backend.emailOutbox().get(0);
		assertEquals("gina@example.com", mail.to);
		// The temporary password is the word after "password is " in the mail body; the old one
		// stops working.
		String temporary = mail.body.replaceAll(".*password is (\\S+) .*", "$1");
		assertEquals(-1, login(GUEST, "secret1"));
		assertEquals(0, login(GUEST, temporary));

		Message m = run(new GetProfileApi(1, app, handler, false));
		assertEquals(200, m.arg2);
		// GetProfileApi puts the MemberBean first in an Object[] obj.
		MemberBean profile = (MemberBean) ((Object[]) m.obj)[0];
		assertEquals(GUEST, profile.m_mobile);
		assertEquals("Gina", profile.m_firstName);
		String update = "{\"userid\":\"" + uid() + "\",\"password\":\"newpass1\",\"email\":\"g@example.org\",\"Firstname\":\"Regina\","
				+ "\"Lastname\":\"Test\",\"zipcode\":\"54321\",\"deviceid\":\"" + dev() + "\",\"deviceIdType\":\"Android Sandbox\"}";
		assertEquals(200, run(new UpdateProfileApi(2, app, handler, update, false)).arg2);
		profile = (MemberBean) ((Object[]) run(new GetProfileApi(1, app, handler, false)).obj)[0];
		assertEquals("Regina", profile.m_firstName);
		assertEquals("54321", profile.m_zip);
		assertEquals(0, login(GUEST, "newpass1"));
	}

	@Test
	public void categoriesGroupsAndMembers() throws Exception {
		account(OWNER, "Olga");
		Message m = run(new GetCategoryApi(app, handler, false));
		// GetCategoryApi reports request id 2 in arg1.
		assertEquals(2, m.arg1);
		assertEquals(0, m.arg2);
		assertEquals("Soccer", new ActivityBll(app).getAllActivity("Sports").get(0).name);
		// a reply whose second category lacks its subcategories leaves the stored ones as they were
		assertEquals(-3, new GetCategoryApi(app, handler, false)
				.parse("{\"error\":\"0\",\"response\":[{\"name\":\"Music\",\"subcategories\":[\"Choir\"]},{\"name\":\"Art\"}]}"));
		assertEquals("Soccer", new ActivityBll(app).getAllActivity("Sports").get(0).name);

		m = run(new AddGroupApi(app, handler, "Soccer Parents", "Sports", "Soccer"));
		assertEquals(0, m.arg2);
		int gid = m.arg1;
		assertEquals("Soccer Parents", new GroupBll(app).SelectAllGroup().get(0).groupName);
		ArrayList<MemberBean> two = new ArrayList<>();
		// A formatted number, which must end up stored as plain digits.
		two.add(member("Gina", "(555) 222-0000"));
		two.add(member("Bob", BOB));
		assertEquals(0, run(new AddMemberApi(app, handler, String.valueOf(gid), two)).arg2);
		int gina = two.get(0).memberID;
		// AddMemberApi writes the assigned ids back into the beans, increasing in list order.
		assertTrue(gina > 0 && two.get(1).memberID > gina);

		assertEquals(0, login(OWNER, "secret1")); // wipes the local groups; login step 3 brings them back
		m = run(new GetGroupDetailsApi(app, handler, false));
		// GetGroupDetailsApi reports request id 3.
		assertEquals(3, m.arg1);
		assertEquals(0, m.arg2);
		assertEquals(1, new GroupBll(app).SelectAllGroup().size());
		List<String> mobiles = new ArrayList<>();
		for (MemberBean mb : new MemberBll(app).SelectMember(gid))
			mobiles.add(mb.m_mobile);
		assertEquals(2, mobiles.size());
		assertTrue(mobiles.contains(GUEST)); // the address-book form of the number, kept as its 10 digits

		assertEquals(0, run(new DeleteMemberApi(app, handler, String.valueOf(gid), String.valueOf(gina))).arg2);
		// The request id given (9) comes back in arg1.
		m = run(new GetLatestGroupMembersApi(9, app, handler, String.valueOf(gid), false));
		assertEquals(9, m.arg1);
		assertEquals(0, m.arg2);
		assertEquals(BOB, new MemberBll(app).SelectMember(gid).get(0).m_mobile);
		assertEquals(1, new MemberBll(app).SelectMember(gid).size());

		int empty = run(new AddGroupApi(app, handler, "Book club", "Friends", "Club")).arg1;
		// Refreshing a group with no members still succeeds.
		assertEquals(0, run(new GetLatestGroupMembersApi(9, app, handler, String.valueOf(empty), false)).arg2);
		// GetGroupMembersApi adds members one request each too, and every one added stays stored
		ArrayList<MemberBean> readers = new ArrayList<>();
		readers.add(member("Cy", "5554440000"));
		readers.add(member("Di", "5556660000"));
		assertEquals(0, run(new GetGroupMembersApi(app, handler, String.valueOf(empty), readers)).arg2);
		assertEquals(2, new MemberBll(app).SelectMember(empty).size());
		m = run(new DeleteGroupApi(app, handler, String.valueOf(gid)));
		// DeleteGroupApi reports what 6.
		assertEquals(6, m.what);
		assertEquals(0, m.arg2);
		// After a refresh only the group not deleted remains, locally as well.
		assertEquals(0, run(new GetGroupDetailsApi(app, handler, false)).arg2);
		assertEquals("Book club", new GroupBll(app).SelectAllGroup().get(0).groupName);
		assertEquals(1, new GroupBll(app).SelectAllGroup().size());
	}

	@Test
	public void invitationAcceptedShowsInEveryList() throws Exception {
		JSONObject reply = party("semi-private");
		JSONArray fire = reply.getJSONArray("reminders");
		// The reply's reminders are absolute fire times: 900 s and 3600 s before start.
		assertEquals(start - 900, fire.getLong(0));
		assertEquals(start - 3600, fire.getLong(1));
		List<String> pushes = actions("tokG");
		// The guest first hears of joining the group, then of the invitation.
		assertEquals("add_group_member:" + groupId, pushes.get(0));
		assertEquals("add_event:" + eventId, pushes.get(1));

		assertEquals(0, login(GUEST, "secret1"));
		Message m = run(new GetPendingEvents(app, handler, false));
		// GetPendingEvents reports request id 5.
		assertEquals(5, m.arg1);
		assertEquals(0, m.arg2);
		assertEquals(1, Invites.objList.size());
		assertEquals("Olga Test", Invites.objList.get(0).FromUserName);
		assertEquals("Bring snacks\nand cups", Invites.objList.get(0).apptext);
		// The pending count is kept as a string in Pref and drops to "0" once the invite is
		// answered.
		assertEquals("1", Pref.getValue(app, Const.NO_OF_PENDING_EVENT, ""));
		guestAccepts();
		assertEquals(1, new EventBll(app).List(eventId, "").size());
		assertEquals(0, run(new GetPendingEvents(app, handler, false)).arg2);
		assertEquals("0", Pref.getValue(app, Const.NO_OF_PENDING_EVENT, ""));

		// Local events are wiped so the fetch below alone must restore the event and its
		// reminders.
		new EventBll(app).DeleteAll();
		// Asks from one minute before the start, so the event falls inside.
		m = run(new Next64AcceptedEventsApi(app, handler, String.valueOf(start - 60), false));
		assertEquals(4, m.arg1);
		assertEquals(0, m.arg2);
		EventBean stored = new EventBll(app).List(eventId, "").get(0);
		// The guest is not the owner.
		assertEquals("n", stored.event_owner);
		List<String> seconds = new ArrayList<>();
		for (ReminderBean r : new EventBll(app).ReminderList(eventId))
			seconds.add(r.second);
		assertTrue(seconds.contains(String.valueOf(start - 900)) && seconds.contains(String.valueOf(start - 3600)));

		assertEquals(0, login(OWNER, "secret1"));
		new EventBll(app).DeleteAll();
		// The range ends at start - 3600, the earlier reminder's fire time, and the event is still
		// expected back.
		m = run(new GetaAcceptedEventsInTimeRangeApi(app, handler, (int) (start - 86400), (int) (start - 3600), false));
		assertEquals(17, m.arg1);
		assertEquals(0, m.arg2);
		assertEquals("y", new EventBll(app).List(eventId, "").get(0).event_owner);
		stored = details();
		// Two invitees, the guest and Bob: the guest accepted with 3 attending and Bob is still
		// undecided.
		assertEquals("2", stored.total_invitees);
		assertEquals("1", stored.total_acceptance);
		assertEquals("1", stored.total_undecided);
		assertEquals("3", stored.total_attending);
		assertEquals("3", new EventBll(app).InviteesAllList("y", String.valueOf(eventId)).get(0).total_guests);
	}

	@Test
	public void ownerUpdatesAndDeletesTheEvent() throws Exception {
		party("semi-private");
		assertEquals(0, login(GUEST, "secret1"));
		assertEquals(0, run(new GetPendingEvents(app, handler, false)).arg2);
		// false declines; a declined invite leaves no local event.
		assertEquals(200, run(new AcceptRejectEventApi(1, app, handler, Invites.objList.get(0), false)).arg2);
		assertEquals(0, new EventBll(app).List(eventId, "").size());

		assertEquals(0, login(OWNER, "secret1"));
		assertEquals("1", details().total_declines);
		// Discards the guest's earlier pushes, so the check after the update sees only its own.
		actions("tokG");
		// Removes the guest from the invitees, adds Cy ad hoc and keeps one reminder 1800 s before
		// the start.
		String update = "{\"userid\":\"" + uid() + "\",\"event_id\":\"" + eventId + "\",\"eventname\":\"Team lunch\","
				+ "\"event_st_time\":\"" + start + "\",\"event_end_time\":\"" + (start + 7200) + "\",\"recurring\":\"n\","
				+ "\"no_of_reminders\":\"1\",\"reminders\":[1800],\"venue\":\"Central Park\",\"event_type\":\"semi-private\","
				+ "\"apptext\":\"\",\"updated_eventusers\":[],\"added_eventusers\":[],\"deleted_eventusers\":[{\"groupid\":\""
				+ groupId + "\",\"memberid\":\"" + guestMemberId + "\"}],\"two_way_event\":\"y\",\"get_noofguests\":\"n\","
				+ "\"allow_attendee_messaging\":\"n\",\"added_adhoceventusers\":[{\"firstname\":\"Cy\",\"lastname\":\"Dee\","
				+ "\"mobile\":\"5554440000\",\"emailId\":\"\",\"zipcode\":\"12345\"}]}";
		UpdateEventApi api = new UpdateEventApi(1, app, handler, update);
		assertEquals(200, run(api).arg2);
		assertEquals(start - 1800, new JSONObject(api.APIresponse).getJSONArray("reminders").getLong(0));
		// Exactly one push reaches the removed guest, telling that the event is gone for her.
		assertEquals("[delete_event:" + eventId + "]", actions("tokG").toString());
		EventBean stored = details();
		assertEquals("Team lunch", stored.eventname);
		// Still two invitees, Bob and Cy, and no declines now that the decliner is gone.
		assertEquals("2", stored.total_invitees);
		assertEquals("0", stored.total_declines);

		assertEquals(200, run(new DeleteEventApi(1, app, handler, String.valueOf(eventId), "Rain")).arg2);
		// The deleted event's details are refused with -1.
		assertEquals(-1, run(new GetEventDetailsWithIdsApi(5, app, handler, String.valueOf(eventId), uid())).arg2);
	}

	@Test
	public void shareAndMessages() throws Exception {
		party("semi-private");
		guestAccepts();
		// Clears the owner's pushes; the guest, still logged in, shares next.
		actions("tokO");
		String share = "{\"userid\":\"" + uid() + "\",\"event_id\":\"" + eventId + "\",\"deviceid\":\"" + dev()
				+ "\",\"deviceIdType\":\"Android Sandbox\",\"introduction\":\"Join us\nat eight\",\"eventusers\":[],"
				+ "\"adhoceventusers\":[{\"firstname\":\"Cy\",\"lastname\":\"Dee\",\"mobile\":\"5554440000\",\"emailId\":\"\",\"zipcode\":\"12345\"}]}";
		Message m = run(new ShareEventApi(2, app, handler, share));
		assertEquals(200, m.arg2);
		// One new invite (Cy), 3 attending from the guest's party, and 2 undecided: Bob and Cy.
		assertEquals("Invitation sent to 1 people, 3 are attending, 2 are undecided", ((Object[]) m.obj)[0]);
		String message = "{\"userid\":\"" + uid() + "\",\"event_id\":\"" + eventId + "\",\"message\":\"Running late\","
				+ "\"deviceid\":\"" + dev() + "\",\"deviceIdType\":\"Android Sandbox\"}";
		// The guest's event message reaches the owner's token as an event_message push.
		assertEquals(0, run(new SendMessageApi(1, app, handler, message, false)).arg2);
		Map<String, String> push = backend.takePushes("tokO").get(0);
		assertEquals("event_message", push.get("action"));
		assertTrue(new JSONObject(push.get("aps")).getString("alert").endsWith("Running late"));

		assertEquals(0, login(OWNER, "secret1"));
		assertEquals(0, run(new GetLatestGroupMembersApi(2, app, handler, String.valueOf(groupId), false)).arg2);
		assertEquals(3, new MemberBll(app).SelectMember(groupId).size()); // Gina, Bob from the event, Cy from the share
		message = "{\"userid\":\"" + uid() + "\",\"group_id\":\"" + groupId + "\",\"message\":\"Practice moved\","
				+ "\"deviceid\":\"" + dev() + "\",\"deviceIdType\":\"Android Sandbox\"}";
		assertEquals(0, run(new SendMessageApi(1, app, handler, message, false)).arg2);
		// A group message from the owner reaches the guest as a group_message push.
		assertTrue(actions("tokG").contains("group_message:" + groupId));
	}

	@Test
	public void privateEventsAreSharedByTheOwnerOnly() throws Exception {
		party("private");
		guestAccepts();
		String share = "{\"userid\":\"" + uid() + "\",\"event_id\":\"" + eventId + "\",\"deviceid\":\"" + dev()
				+ "\",\"deviceIdType\":\"Android Sandbox\",\"introduction\":\"\",\"eventusers\":[],\"adhoceventusers\":"
				+ "[{\"firstname\":\"Cy\",\"lastname\":\"Dee\",\"mobile\":\"5554440000\",\"emailId\":\"\",\"zipcode\":\"12345\"}]}";
		// On a private event the guest's share is refused with -4 and Cy is not added.
		assertEquals(-4, run(new ShareEventApi(2, app, handler, share)).arg2);
		assertEquals("n", details().event_shareable);
		assertEquals("2", details().total_invitees);
	}

	@Test
	public void geocodingAVenue() throws Exception {
		Message m = run(new FindAddressLocationCall(3, app, handler, "Eiffel Tower, Paris"));
		assertEquals(200, m.arg2);
		assertEquals(48858370, ((Address) m.obj).getLatitudeE6());
		assertEquals(2294481, ((Address) m.obj).getLongitudeE6());
		// An address the geocoder cannot place yields a null obj.
		assertNull(run(new FindAddressLocationCall(3, app, handler, "Nowhere in particular")).obj);
	}
}
