/*
 * Drives the app's invitation, sharing, attendance and messaging screens under Robolectric. Two
 * accounts are made in setUp, and a third is added where a test needs it. All of them log in on
 * the same app in turn. Each test first sets up server state through host.ask (event, answer, say,
 * zeeGroup, askGuests), as though another client had acted. It then logs an account in with as()
 * and walks the screens with child(), done() and back(), which pass results between activities the
 * way Android would. Pushes are taken from the backend by device token and delivered to the push
 * service. The notifications, stored messages and PopupDialog starts they cause are read back
 * through notification(), UserBll and popupStarted().
 */
package com.BradeVia.ZeeCal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.BradeVia.ZeeCal.AppHost;
import com.BradeVia.ZeeCal.GCMIntentService;
import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bean.MessageBean;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.bll.GroupBll;
import com.BradeVia.ZeeCal.bll.MemberBll;
import com.BradeVia.ZeeCal.bll.UserBll;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Invitations, sharing and messages with two or three users on the backend stand-in, each
 * logged in on the app in turn with his own device token.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteJobsTest {

	/**
	 * Every account is made with PW, and as() and uid() log in with it. WALT never gets an account
	 * here, so he can only be typed in or invited by mobile and always stays undecided.
	 */
	static final String OWNER = "5551110001", GUEST = "5551110002", TARA = "5551110003", WALT = "5559990000",
			PW = "secret1";
	/**
	 * A new host is built in each setUp and stopped in tearDown. Its app, backend and push members
	 * are what every helper and test works through.
	 */
	AppHost host;
	/** a start two days ahead, on a whole minute, in epoch seconds */
	final long later = (System.currentTimeMillis() / 60000 + 2 * 24 * 60) * 60;

	/**
	 * Runs before each test, so every test starts with the OWNER and GUEST accounts and no static
	 * state from the test before it.
	 */
	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// a fresh app process: no screen's or push's static state left over
		Invites.objList = null;
		// The static invitee list of the invitee screen, cleared like Invites.objList just above.
		Event_Add_Invitees.objList = null;
		// GCMIntentService's private static oldMessage is reset by reflection, because
		// pushPayloadIsReadByActionAndABadOneIsDropped expects a repeated text not to notify. A
		// text left by an earlier test would otherwise count as already seen.
		Field old = GCMIntentService.class.getDeclaredField("oldMessage");
		old.setAccessible(true);
		old.set(null, null);
		// TARA is not made here; only the tests that invite her add her account.
		host.account(OWNER, "Olive", PW);
		host.account(GUEST, "Ivan", PW);
	}

	/**
	 * Stops the host made in setUp, so nothing it runs carries into the next test.
	 */
	@After
	public void tearDown() {
		host.stop();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void typedPeopleGroupMembersAndANewGroupReachCreateEvent() throws Exception {
		// TARA must have an account, because she ends up as a picked Zee member and an invitee
		// whose mobile the backend must accept.
		host.account(TARA, "Tara", PW);
		// Made on the backend before login, so OWNER's login brings Tennis into the app's group
		// list.
		zeeGroup("Tennis", TARA);
		// as() returns the screen the login lands on. Here its header Done acts as the "+" that
		// starts EventDefination.
		Activity calendar = as(OWNER);
		done(calendar); // its "+"
		EventDefination def = child(calendar);
		AppHost.type(def, R.id.txt_Title, "Picnic");
		// the type wheel: drag down to "You and Group members"
		host.click(def, R.id.ll_Type);
		Types types = child(def);
		// A 600-pixel downward drag; the assertion below shows the wheel settles on the group
		// type.
		drag(types.findViewById(R.id.txt_TypeList), 600);
		done(types);
		back(def, types);
		assertEquals("You and Group members", EventDefination.txttypeName.getText().toString());

		// invitees of a group event: the invitee list opens at once; a new group is made there
		host.click(def, R.id.txt_invitees);
		// For a group type, Event_Add_Invitees starts Event_Invitees_List at once, so two child()
		// calls follow each other with no click in between.
		Event_Add_Invitees add = child(def);
		Event_Invitees_List groups = child(add);
		AppHost.type(groups, R.id.txt_groupName, "Picnic Crew");
		host.click(groups, R.id.txt_CatName);
		Category cat = child(groups);
		// Row 0 of the category list and row 1 of the subcategory list together give the
		// "Sports/Baseball" asserted below.
		row(cat, R.id.lL_Category, 0, R.id.rL_Cat);
		SubCategory sub = child(cat);
		row(sub, R.id.lL_Category, 1, R.id.rL_Cat);
		// Results go back innermost first: SubCategory to Category, then Category to the group
		// list.
		back(cat, sub);
		back(groups, cat);
		assertEquals("Sports/Baseball", ((TextView) groups.findViewById(R.id.txt_CatName)).getText().toString());
		done(groups);
		back(add, groups);
		// Const.newGroupId holds the id of the group just saved, as a string. It is parsed so the
		// local member lookup and the backend's def_event_gid can be checked against it.
		int gid = Integer.parseInt(Const.newGroupId);
		assertEquals("Picnic Crew", new GroupBll(host.app).SelectAllGroup().get(0).groupName);

		// a typed name and phone become the new group's members
		host.invite(add, "Ivan", GUEST);
		// Done on the invitee screen stores the typed person as a member of the new group, which
		// the MemberBll lookup below confirms.
		done(add);
		back(def, add);
		assertEquals(GUEST, new MemberBll(host.app).SelectMember(gid).get(0).m_mobile);
		assertEquals("Ivan", ((TextView) def.findViewById(R.id.txtInvitees)).getText().toString());

		// again: a typed person and members picked from the Zee group (Group -> Member)
		add = typedAndZeeMember(def, "Walt", WALT);
		// Three rows: the person invited before, plus the typed person and the Zee member added in
		// this round.
		assertEquals(3, ((ViewGroup) add.findViewById(R.id.memberList)).getChildCount());
		done(add);
		back(def, add);

		// Done saves the event; finishing shows the save went through and did not stop on an error
		// dialog.
		done(def);
		assertTrue(def.isFinishing());
		// This test stores only one event, so the first row of List(0, "") is it.
		EventBean stored = new EventBll(host.app).List(0, "").get(0);
		JSONObject event = backendEvent(OWNER, stored.eventid);
		// The group type reaches the server as "semi-private", tied to the group made on the
		// invitee screen.
		assertEquals("semi-private", event.getString("event_type"));
		assertEquals(String.valueOf(gid), event.getString("def_event_gid"));
		JSONArray people = event.getJSONArray("invitees");
		// The backend keeps invitees in the order they were added: the first typed person, then
		// the Zee member, then the second typed person.
		assertEquals(3, people.length());
		assertEquals(GUEST, people.getJSONObject(0).getString("mobile"));
		assertEquals(TARA, people.getJSONObject(1).getString("mobile"));
		assertEquals(WALT, people.getJSONObject(2).getString("mobile"));
	}

	@Test
	public void inviteeAcceptsWithGuestsOrRejectsAndTheOwnerSeesTotals() throws Exception {
		// Dinner is public and Meeting private an hour later, and both invite GUEST. The header
		// then counts two invites.
		int dinner = event("Dinner", "public", later, GUEST);
		int meeting = event("Meeting", "private", later + 3600, GUEST);
		// Only Dinner asks for a guest count, so only its Accept opens the picker.
		askGuests(dinner, "Dinner", later);
		Invites inv = (Invites) as(GUEST);
		assertEquals("2 Invites", title(inv, R.id.invite_header));
		ListView list = inv.findViewById(R.id.invitesList);
		// Row 0 is opened, and the assertion below pins it as Dinner.
		shadowOf(list).performItemClick(0);
		assertEquals("Dinner", text(inv, R.id.txtTitle));
		host.click(inv, R.id.btnAccept);
		// the event asks how many will come: pick 3 of the picker's 10 rows
		ViewGroup guests = inv.findViewById(R.id.guestNoList);
		// The picker has 10 rows. Clicking the child of row index 2 picks 3 guests, which is the
		// total_attending that OWNER later sees.
		assertEquals(10, guests.getChildCount());
		((ViewGroup) guests.getChildAt(2)).getChildAt(0).performClick();
		host.click(inv, R.id.btn_Ok);
		// The accepted event is stored under its day: later is in seconds, so later * 1000 gives
		// the milliseconds that millisToDate formats as yyyy/MM/dd.
		EventBean stored = new EventBll(host.app).List(0, Utils.millisToDate(later * 1000, "yyyy/MM/dd")).get(0);
		assertEquals(dinner, stored.eventid);
		// the share offer of a shareable event; Share shows the event, cancelled here
		assertEquals(View.VISIBLE, inv.findViewById(R.id.popup_menu).getVisibility());
		host.click(inv, R.id.btnShare);
		Share share = child(inv);
		assertEquals("Event from Olive Test", text(share, R.id.txtShareFrom));
		// The Share screen's left header button cancels it, so it finishes without sending.
		header(share, R.id.shareheader).btnLeft.performClick();
		back(inv, share);
		// One invite is left, and the header word is singular for it.
		assertEquals("1 Invite", title(inv, R.id.invite_header));
		shadowOf(list).performItemClick(0);
		host.click(inv, R.id.btnReject);
		assertEquals("No Invites", title(inv, R.id.invite_header));
		// A rejected invitation is not stored locally.
		assertTrue(new EventBll(host.app).List(meeting, "").isEmpty());

		// the owner's totals, as his login brings them
		as(OWNER);
		EventBean d = new EventBll(host.app).List(dinner, "").get(0), m = new EventBll(host.app).List(meeting, "").get(0);
		// Dinner: one acceptance bringing 3 attendees and none undecided.
		assertEquals("1 3 0", d.total_acceptance + " " + d.total_attending + " " + d.total_undecided);
		// Meeting: no acceptance, one decline and none undecided; the fields differ from the
		// Dinner line on purpose.
		assertEquals("0 1 0", m.total_acceptance + " " + m.total_declines + " " + m.total_undecided);
	}

	@Test
	public void shareFromEventDetailsSendsInvitationsAndOpensUpcoming() throws Exception {
		host.account(TARA, "Tara", PW);
		int picnic = event("Picnic", "public", later, GUEST);
		as(OWNER);
		// details() passes the event id and the logged-in user's id, which EventDetails reads as
		// extras.
		EventDetails details = host.open(details(picnic));
		host.click(details, R.id.btn_ShareEvent);
		Share share = child(details);
		host.click(share, R.id.txt_invitees);
		Event_Add_Invitees add = child(share);
		// Started from Share, the invitee screen is titled "Share With".
		assertEquals("Share With", title(add, R.id.header));
		host.invite(add, "Tara", TARA);
		done(add);
		back(share, add);
		assertEquals("Tara", text(share, R.id.txtInvitees));
		done(share);
		// Done on Share opens SendMessage for an introduction before anything is sent.
		SendMessage intro = child(share);
		AppHost.type(intro, R.id.txt_Message, "Bring a friend");
		// btnShare finishes the introduction screen. Share only sends once back() hands it that
		// result.
		host.click(intro, R.id.btnShare);
		back(share, intro);
		AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
		// The whole text comes from the server's counts and must match exactly, including "1
		// people" and the double space before "2".
		assertEquals("Invitation sent to 1 people, 0 have accepted and  2 are undecided.",
				shadowOf(sent).getMessage().toString());
		// OK on the result dialog makes Share start UpComing; settle() lets the click's work run
		// first.
		sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals(UpComing.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());

		as(TARA);
		// TARA's login fills the static Invites.objList, and the shared Picnic is its first entry.
		assertEquals("Picnic", Invites.objList.get(0).eventname);
	}

	@Test
	public void whosAttendingCountsListsSortAndRefresh() throws Exception {
		host.account(TARA, "Tara", PW);
		// Three invitees. WALT has no account and never answers, so he stays the undecided one.
		int party = event("Party", "public", later, GUEST, TARA, WALT);
		answer(GUEST, party, "y", 3);
		answer(TARA, party, "n", 1);
		as(OWNER);
		EventDetails details = host.open(details(party));
		host.click(details, R.id.btn_AttendieeEvent);
		AttendieeEvent att = child(details);
		// counts() reads total, accepted, declined and undecided: 3 invited, GUEST accepted, TARA
		// declined, WALT undecided.
		assertEquals("3 1 1 1", counts(att));
		host.click(att, R.id.ll_Invitees);
		ShareList all = child(att);
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // total attendees, including guests
		// Row marks: "(3)" is GUEST's attendee count, "X" a decline, "?" no answer yet.
		assertEquals("Ivan (3)|Tara X|Walt ?", rows(all));
		// Two left clicks and then one right click each re-sort the list. The two assertions pin
		// the order each one gives.
		host.click(all, R.id.btn_left);
		host.click(all, R.id.btn_left);
		assertEquals("Walt ?|Tara X|Ivan (3)", rows(all));
		host.click(all, R.id.btn_right);
		assertEquals("Tara X|Walt ?|Ivan (3)", rows(all));
		String[] lists = new String[3];
		int[] ids = { R.id.ll_Acceptance, R.id.ll_Undecided, R.id.ll_Declines };
		ShareList declined = null;
		// ids runs accepted, undecided, declined, so each list holds one person. After the loop,
		// declined is the declines list, which the refresh below works on.
		for (int i = 0; i < 3; i++) {
			host.click(att, ids[i]);
			declined = child(att);
			lists[i] = rows(declined);
		}
		assertEquals("[Ivan (3), Walt ?, Tara X]", Arrays.toString(lists));

		// Tara changes her mind: a refresh of the declined list brings it, and Who's Attending counts it on return
		answer(TARA, party, "y", 1);
		// The declines list's right header button fetches the list again; settle() lets the reply
		// arrive, and the list is then empty.
		header(declined, R.id.sharelist_header).btnRight.performClick();
		host.settle();
		assertEquals("", rows(declined));
		// onResume is called directly, as on a return to Who's Attending, and it re-reads the
		// counts: 3 invited, 2 accepted, 0 declined, 1 undecided.
		new Instrumentation().callActivityOnResume(att);
		assertEquals("3 2 0 1", counts(att));
		// A row counting nobody is no longer clickable.
		assertFalse(att.findViewById(R.id.ll_Declines).isClickable());
	}

	@Test
	public void messagesAboutAnEventAndToAGroupReachTheirPeople() throws Exception {
		int picnic = event("Picnic", "public", later, GUEST);
		int tennis = zeeGroup("Tennis", GUEST);
		as(GUEST);
		// as() makes each login register a new token. GUEST's token is read right after his login
		// and keeps receiving his pushes after OWNER logs in on another one.
		String guestDevice = Pref.getValue(host.app, Const.GCMTOKEN, "");
		as(OWNER);
		EventDetails details = host.open(details(picnic));
		host.click(details, R.id.btn_SendMessage);
		SendMessage m = child(details);
		// The title shows whether the message is for an event or a group, and its 128-character
		// limit.
		assertEquals("Event Message (Upto 128 chars)", text(m, R.id.txt_title));
		AppHost.type(m, R.id.txt_Message, "Bring chairs");
		host.click(m, R.id.btnSend);
		back(details, m);
		assertEquals("Message sent to 1 person", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Member takes the group id and name as string extras.
		Member group = host.open(new Intent(host.app, Member.class).putExtra("GROUP_ID", "" + tennis)
				.putExtra("GROUP_NAME", "Tennis"));
		host.click(group, R.id.btnSendMessage);
		m = child(group);
		assertEquals("Group Message (Upto 128 chars)", text(m, R.id.txt_title));
		AppHost.type(m, R.id.txt_Message, "Court moved");
		host.click(m, R.id.btnSend);
		back(group, m);
		assertEquals("Message sent to 1 person", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// takePushes returns the pushes queued for that token in the order they were sent: the
		// event message first, then the group message.
		List<Map<String, String>> pushes = host.backend.takePushes(guestDevice);
		assertEquals("event_message " + picnic, pushes.get(0).get("action") + " " + pushes.get(0).get("eid"));
		// "aps" is a JSON string, so checking that the message text is inside it is enough here.
		assertTrue(pushes.get(0).get("aps").contains("Bring chairs"));
		assertEquals("group_message " + tennis, pushes.get(1).get("action") + " " + pushes.get(1).get("gid"));
	}

	@Test
	public void pushesToTheInviteesDeviceStoreNotifyAndOpenPopups() throws Exception {
		int picnic = event("Picnic", "public", later, GUEST);
		// GUEST accepts first, so his login stores Picnic locally, as the size check below
		// confirms.
		answer(GUEST, picnic, "y", 1);
		int tennis = zeeGroup("Tennis", GUEST);
		as(GUEST);
		String device = Pref.getValue(host.app, Const.GCMTOKEN, "");
		assertEquals(1, new EventBll(host.app).List(picnic, "").size());

		// The message comes from OWNER's other client; deliverPushes returns how many pushes
		// reached the device, one here.
		say("event_id", picnic, "Bring chairs");
		assertEquals(1, host.push.deliverPushes(device));
		// The notification is posted under the event id.
		assertNotNull(notification(picnic));
		PopupDialog pop = popup();
		assertEquals("Z Event Message|Olive Test about Picnic: Bring chairs", text(pop, R.id.txtTitle) + "|"
				+ text(pop, R.id.txtPopUP));
		// Show removes that notification and opens Messages.
		host.click(pop, R.id.btnShow);
		assertNull(notification(picnic));
		assertTrue(child(pop) instanceof Messages);

		say("group_id", tennis, "Court moved");
		assertEquals(1, host.push.deliverPushes(device));
		pop = popup();
		assertEquals("Z Group Message", text(pop, R.id.txtTitle));
		// Close only finishes the popup.
		host.click(pop, R.id.btnClose);
		assertTrue(pop.isFinishing());
		List<MessageBean> messages = new UserBll(host.app).MessageList();
		assertEquals(2, messages.size());
		// Both messages are stored, newest first: the group message's refId is the group id, the
		// event message's refId is the event id.
		assertEquals(tennis + " " + picnic, messages.get(0).refId + " " + messages.get(1).refId);

		// A new invitation reaches GUEST as a push. Its badge value is kept as the pending-event
		// count, 1 here.
		int dinner = event("Dinner", "public", later + 3600, GUEST);
		assertEquals(1, host.push.deliverPushes(device));
		assertEquals("1", Pref.getValue(host.app, Const.NO_OF_PENDING_EVENT, ""));
		pop = popup();
		assertEquals("New Z Event", text(pop, R.id.txtTitle));
		host.click(pop, R.id.btnShow);
		// Show on the new-event popup opens Invites, with Dinner first and a badge of 1.
		Invites inv = child(pop);
		assertEquals(dinner, Invites.objList.get(0).eventid);
		assertEquals("1 Invite|1", title(inv, R.id.invite_header) + "|" + text(inv, R.id.bageValue));

		// OWNER deletes Picnic with a reason. The resulting push removes the local event, and its
		// popup has no Show button.
		host.ask("eventdelete", "{\"eventid\":\"" + picnic + "\",\"userid\":\"" + uid(OWNER) + "\",\"reason\":\"Rain\"}");
		assertEquals(1, host.push.deliverPushes(device));
		assertTrue(new EventBll(host.app).List(picnic, "").isEmpty());
		pop = popup();
		assertEquals("Z Event Canceled|Picnic has been cancelled: Rain", text(pop, R.id.txtTitle) + "|"
				+ text(pop, R.id.txtPopUP));
		assertEquals(View.GONE, pop.findViewById(R.id.btnShow).getVisibility());
		host.click(pop, R.id.btnClose);
		// Close on the cancelled-event popup opens Invites.
		assertTrue(child(pop) instanceof Invites);
	}

	@Test
	public void messagesListOpensOneAndDeletesTheChecked() throws Exception {
		int picnic = event("Picnic", "public", later, GUEST);
		as(GUEST);
		say("event_id", picnic, "Bring chairs");
		say("event_id", picnic, "Bring cups");
		// Two pushes reach GUEST's token. popupStarted() also clears the list of started screens,
		// so the popup checks that follow only see new starts.
		assertEquals(2, host.push.deliverPushes(Pref.getValue(host.app, Const.GCMTOKEN, "")));
		assertNotNull(popupStarted());
		Messages msgs = host.open(Messages.class);
		ListView list = msgs.findViewById(R.id.messagesList);
		// The list's rows exist only after the main looper has run its layout frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the frames that lay the list out
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0), second = list.getChildAt(1);
		String text = ((TextView) first.findViewById(R.id.txt_MessageName)).getText().toString();
		((ViewGroup) first).getChildAt(2).performClick(); // the arrow (its id is replaced by the row position)
		PopupDialog pop = child(msgs);
		// The title is passed as the failure message, so a mismatch shows what the title was.
		assertTrue(text(pop, R.id.txtTitle), text(pop, R.id.txtTitle).endsWith("/Event Message"));
		assertEquals(text, text(pop, R.id.txtPopUP));
		// Show on a popup opened from Messages only finishes it.
		host.click(pop, R.id.btnShow);
		assertTrue(pop.isFinishing());

		((CheckBox) second.findViewById(R.id.chk_msgDelete)).setChecked(true);
		// Deleting takes both clicks, btnDeleteAll then btnDelete. Only the checked second row
		// goes, and the first, opened row stays in the adapter and in the store.
		host.click(msgs, R.id.btnDeleteAll);
		host.click(msgs, R.id.btnDelete);
		assertEquals(1, list.getAdapter().getCount());
		List<MessageBean> left = new UserBll(host.app).MessageList();
		assertEquals(1, left.size());
		assertEquals(text, left.get(0).message);
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void shareIsOfferedByEventTypeOwnerAndStartTime() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// Expo began an hour ago, Board is private, and Fair is public and has not begun. All
		// three invite GUEST.
		int begun = event("Expo", "semi-private", now - 3600, GUEST);
		int board = event("Board", "private", later, GUEST);
		int fair = event("Fair", "public", later + 3600, GUEST);
		// accepting: the offer only for a shareable event that has not begun
		Invites inv = (Invites) as(GUEST);
		String offered = "";
		// Each Accept removes the accepted row, so row 0 is the next event each time. Accepting
		// also stores each event locally, which canShare needs to open its details.
		for (int i = 0; i < 3; i++) {
			shadowOf((ListView) inv.findViewById(R.id.invitesList)).performItemClick(0);
			host.click(inv, R.id.btnAccept);
			offered += inv.findViewById(R.id.popup_menu).getVisibility() == View.VISIBLE ? "y" : "n";
		}
		assertEquals("nny", offered);
		// EventDetails: an invitee shares what is not "Only you can invite" and has not begun
		assertEquals("n n y", canShare(begun) + " " + canShare(board) + " " + canShare(fair));
		// the organizer, any event that has not begun
		as(OWNER);
		// As organizer, OWNER can share Board and Fair but not Expo, which has begun.
		assertEquals("n y y", canShare(begun) + " " + canShare(board) + " " + canShare(fair));
	}

	@Test
	public void attendanceShowsOnlyWhatIsThere() throws Exception {
		// GUEST accepts with one attendee and WALT stays undecided: 2 invited, 1 accepted, 0
		// declined, 1 undecided.
		int lunch = event("Lunch", "public", later, GUEST, WALT);
		answer(GUEST, lunch, "y", 1);
		int brunch = event("Brunch", "public", later, GUEST);
		as(OWNER);
		AttendieeEvent att = host.open(new Intent(host.app, AttendieeEvent.class).putExtra("EVENTID", "" + lunch));
		assertEquals("2 1 0 1", counts(att));
		// a row counting nobody does not open
		assertFalse(att.findViewById(R.id.ll_Declines).isClickable());
		// The declines row's arrow is hidden, not gone, so the row keeps its layout.
		assertEquals(View.INVISIBLE, att.findViewById(R.id.img_Declines_arrow).getVisibility());
		// one attendee: the total pops up, but no guest count beside the name
		host.click(att, R.id.ll_Acceptance);
		ShareList accepted = child(att);
		// With one attendee the total still pops up; the row shows only the name, with no "(1)"
		// after it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Ivan", rows(accepted));
		// Dismissed, so the check on brunch below cannot see this dialog still showing.
		ShadowDialog.getLatestDialog().dismiss();
		// nobody attending: no total pops up
		att = host.open(new Intent(host.app, AttendieeEvent.class).putExtra("EVENTID", "" + brunch));
		host.click(att, R.id.ll_Invitees);
		child(att);
		// With nobody attending no dialog may have been made at all, so a null latest dialog
		// passes too.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pushPayloadIsReadByActionAndABadOneIsDropped() throws Exception {
		int picnic = event("Picnic", "public", later, GUEST);
		answer(GUEST, picnic, "y", 1);
		as(GUEST);
		// a group message is filed under its "gid", its text unescaped, and its badge kept
		receive("{\"alert\":\"Olive to &lt;Tennis&gt;: hi\",\"badge\":\"2\"}", "group_message", "gid", "7");
		assertEquals("7 Olive to <Tennis>: hi", new UserBll(host.app).MessageList().get(0).refId + " "
				+ new UserBll(host.app).MessageList().get(0).message);
		assertEquals("Olive to <Tennis>: hi", shadowOf(notification(7)).getContentText().toString());
		assertEquals("2", Pref.getValue(host.app, Const.NO_OF_PENDING_EVENT, ""));
		assertNotNull(popupStarted());
		// the same text again is stored but neither notified nor popped up twice
		notifications().cancelAll();
		receive("{\"alert\":\"Olive to &lt;Tennis&gt;: hi\",\"badge\":\"2\"}", "group_message", "gid", "7");
		// The repeat is still stored, giving two messages, but it is neither notified nor popped
		// up.
		assertEquals(2, new UserBll(host.app).MessageList().size());
		assertNull(notification(7));
		assertNull(popupStarted());
		// error path: an "aps" that is no JSON, or a deleted event with no "eid", changes nothing
		receive("badge 5", "event_message", "eid", "" + picnic);
		// A delete_event keyed by "gid" instead of "eid" leaves the event stored.
		receive("{\"alert\":\"Picnic has been cancelled\",\"badge\":\"0\"}", "delete_event", "gid", "" + picnic);
		assertEquals(2, new UserBll(host.app).MessageList().size());
		assertEquals(1, new EventBll(host.app).List(picnic, "").size());
		assertEquals("2", Pref.getValue(host.app, Const.NO_OF_PENDING_EVENT, ""));
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertNull(popupStarted());
	}

	/** A notice with an empty text refusing the answer shows; the event is not taken. */
	@Test
	public void acceptRefusedByAServerNoticeShowsIt() throws Exception {
		int picnic = event("Picnic", "public", later, GUEST);
		Invites inv = (Invites) as(GUEST);
		shadowOf((ListView) inv.findViewById(R.id.invitesList)).performItemClick(0);
		// The arranged notice is set up before the click, so it is what answers this accept. Its
		// title, "Closed", becomes the dialog title.
		host.backend.notice("twowayeventmodified", "27", "Closed", "");
		host.click(inv, R.id.btnAccept);
		assertEquals("Closed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(new EventBll(host.app).List(picnic, "").isEmpty());
	}

	/** The server's "26" for a sent message is a success too. */
	@Test
	public void messageAnsweredWith26IsSent() throws Exception {
		int picnic = event("Picnic", "public", later, GUEST);
		as(OWNER);
		EventDetails details = host.open(details(picnic));
		host.click(details, R.id.btn_SendMessage);
		SendMessage m = child(details);
		AppHost.type(m, R.id.txt_Message, "Bring chairs");
		// The "26" reply is arranged for sendmessage before Send, and the screen still reports the
		// message as sent.
		host.backend.notice("sendmessage", "26", null, null);
		host.click(m, R.id.btnSend);
		back(details, m);
		assertEquals("Message sent to 1 person", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** The share box's introduction: the length warning stays until OK cuts the text to 128; a line break is sent escaped. */
	@Test
	public void shareIntroductionKeepsItsLimitAndLineBreaks() throws Exception {
		host.account(TARA, "Tara", PW);
		int picnic = event("Picnic", "public", later, GUEST);
		// as() returns an activity that serves as the Context for reading TARA's new token.
		String taraDevice = Pref.getValue(as(TARA), Const.GCMTOKEN, "");
		as(OWNER);
		EventDetails details = host.open(details(picnic));
		host.click(details, R.id.btn_ShareEvent);
		Share share = child(details);
		host.click(share, R.id.txt_invitees);
		Event_Add_Invitees add = child(share);
		host.invite(add, "Tara", TARA);
		done(add);
		back(share, add);
		done(share);
		SendMessage intro = child(share);
		// 130 copies of 'a', two over the limit.
		AppHost.type(intro, R.id.txt_Message, new String(new char[130]).replace('\0', 'a'));
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		// The back key does not dismiss the length warning; only its OK button does.
		warning.onBackPressed();
		assertTrue(warning.isShowing());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		// OK cuts the text to 128 characters.
		assertEquals(128, text(intro, R.id.txt_Message).length());

		AppHost.type(intro, R.id.txt_Message, "Bring a friend\nand chairs");
		host.click(intro, R.id.btnShare);
		// The request handed back to Share holds no raw line break. The push TARA gets still ends
		// with one, so the break is sent escaped and restored.
		assertFalse(shadowOf(intro).getResultIntent().getStringExtra("REQUEST").contains("\n"));
		back(share, intro);
		String aps = host.backend.takePushes(taraDevice).get(0).get("aps");
		assertTrue(new JSONObject(aps).getString("alert").endsWith(": Bring a friend\nand chairs"));
	}

	@Test
	public void aCheckedMessageStaysCheckedAndCountedWhileTheListScrolls() throws Exception {
		as(GUEST);
		// Twenty group messages, all under gid 7 with badge 0.
		for (int i = 0; i < 20; i++)
			receive("{\"alert\":\"Note " + i + "\",\"badge\":\"0\"}", "group_message", "gid", "7");
		Messages msgs = host.open(Messages.class);
		ListView list = msgs.findViewById(R.id.messagesList);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Fewer than 20 rows fit, so scrolling must reuse row views for other messages.
		assertTrue(list.getChildCount() < 20);
		// The first row's text is kept, so the check after the delete can show that exactly that
		// message went.
		String checked = ((TextView) list.getChildAt(0).findViewById(R.id.txt_MessageName)).getText().toString();
		((CheckBox) list.getChildAt(0).findViewById(R.id.chk_msgDelete)).setChecked(true);
		for (int i = 0; i < 20; i++) // a finger scrolls to the end: the rows' views are used again for other messages
			list.scrollListBy(list.getHeight() / 2);
		// The delete button stays enabled while the checked row is off screen.
		assertTrue(msgs.findViewById(R.id.btnDeleteAll).isEnabled());
		// Scrolls back up by the same steps before deleting.
		for (int i = 0; i < 20; i++)
			list.scrollListBy(-list.getHeight() / 2);
		host.click(msgs, R.id.btnDeleteAll);
		host.click(msgs, R.id.btnDelete);
		List<MessageBean> left = new UserBll(host.app).MessageList();
		// Only the checked message is deleted, whatever row views were reused: 19 remain.
		assertEquals(19, left.size());
		assertFalse(left.stream().anyMatch(m -> m.message.equals(checked)));
	}

	@Test
	public void pushesTheServerDeletedAreToldInANotificationAndPopup() throws Exception {
		as(GUEST);
		// A first message goes through its popup and Show before the deleted_messages intent is
		// delivered.
		receive("{\"alert\":\"Court moved\",\"badge\":\"0\"}", "group_message", "gid", "7");
		host.click(popup(), R.id.btnShow);
		host.push.deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages")
				.putExtra("total_deleted", "3"));
		// The server-deleted notice is posted under notification id 0, and its popup gives the
		// count from total_deleted.
		assertNotNull(notification(0));
		assertEquals("From GCM: server deleted 3 pending messages!", text(popup(), R.id.txtPopUP));
	}

	@Test
	public void cancelledEventPopupClosesOffline() throws Exception {
		PopupDialog pop = cancelledPopup();
		ConnectivityManager net = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile and Wi-Fi are both set disconnected, and Close must still finish the popup.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(net).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		host.click(pop, R.id.btnClose);
		assertTrue(pop.isFinishing());
	}

	/** The server's popup on the refresh after Close stays up; the screen closes with it. */
	@Test
	public void cancelledEventPopupKeepsTheRefreshsNoticeUp() throws Exception {
		PopupDialog pop = cancelledPopup();
		// The refresh that Close starts is answered with this notice.
		host.backend.notice("next64acceptedevents", "0", "Calendar", "Picnic is off");
		host.click(pop, R.id.btnClose);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		// The popup stays open while the notice shows, and finishes only after the notice is
		// cancelled and the looper settles.
		assertFalse(pop.isFinishing());
		notice.cancel();
		host.settle();
		assertTrue(pop.isFinishing());
	}

	@Test
	public void whosAttendingOfAnEventCancelledMeanwhileShowsNoCounts() throws Exception {
		int lunch = event("Lunch", "public", later, GUEST);
		as(OWNER);
		AttendieeEvent att = host.open(new Intent(host.app, AttendieeEvent.class).putExtra("EVENTID", "" + lunch));
		// 1 invited and 1 undecided.
		assertEquals("1 0 0 1", counts(att));
		// Removes the local event the way a delete push does, while the screen stays open.
		new EventBll(host.app).Delete(lunch); // as a delete push does
		new Instrumentation().callActivityOnResume(att);
		// After the resume the counts stay as they were.
		assertEquals("1 0 0 1", counts(att));
	}

	@Test
	public void aGroupMemberAfterATypedPersonGivesTheEventHisGroup() throws Exception {
		host.account(TARA, "Tara", PW);
		int tennis = zeeGroup("Tennis", TARA);
		// Chess has no members and only exists to be picked first in the group list.
		zeeGroup("Chess");
		Activity calendar = as(OWNER);
		done(calendar);
		EventDefination def = child(calendar);
		AppHost.type(def, R.id.txt_Title, "Match");
		// first a group event: Chess is picked in the group list, then the invitees are cancelled
		pickType(def, -1);
		host.click(def, R.id.txt_invitees);
		Event_Add_Invitees add = child(def);
		Event_Invitees_List groups = child(add);
		// Row 0 of the group list is picked, then the invitee screen is cancelled with its left
		// header button.
		row(groups, R.id.txt_group, 0, R.id.ll_Group_Row);
		back(add, groups);
		header(add, R.id.header).btnLeft.performClick();
		back(def, add);
		// then "Only you": Walt typed in, Tara of Tennis; then "Anyone"
		pickType(def, 1);
		add = typedAndZeeMember(def, "Walt", WALT);
		done(add);
		back(def, add);
		// Another roll forward gives "Anyone".
		pickType(def, 1);
		assertEquals("Anyone", EventDefination.txttypeName.getText().toString());
		done(def);
		assertTrue(def.isFinishing());
		int id = new EventBll(host.app).List(0, "").get(0).eventid;
		// The saved event carries Tennis's id: the group of the Zee member picked after the typed
		// person.
		assertEquals(String.valueOf(tennis), backendEvent(OWNER, id).getString("def_event_gid"));
	}

	// ------------------------------------------------------------------ helpers

	/** The guest's popup for the owner's cancelling an accepted event. */
	private PopupDialog cancelledPopup() throws Exception {
		// GUEST accepts, so his login stores Picnic. The delete push then has a local event to
		// remove and a popup to start.
		int picnic = event("Picnic", "public", later, GUEST);
		answer(GUEST, picnic, "y", 1);
		as(GUEST);
		host.ask("eventdelete", "{\"eventid\":\"" + picnic + "\",\"userid\":\"" + uid(OWNER) + "\",\"reason\":\"Rain\"}");
		host.push.deliverPushes(Pref.getValue(host.app, Const.GCMTOKEN, ""));
		return popup();
	}

	/** Logs mobile in on a fresh device token (the backend ties a token to the last account that used it). */
	Activity as(String mobile) {
		// Clearing the login flag and the token makes host.login do a full login that registers a
		// new device token.
		Pref.setValue(host.app, Const.ISLOGIN, "0");
		Pref.setValue(host.app, Const.GCMTOKEN, "");
		return host.login(mobile, PW);
	}

	/** The activity parent started last, opened. */
	<T extends Activity> T child(Activity parent) {
		// host.next gives the activity parent started last, already opened. The assertion names
		// the parent if nothing was started.
		T c = host.next(parent);
		assertNotNull("nothing started by " + parent.getClass().getSimpleName(), c);
		return c;
	}

	/** Hands child's result back to parent, as Android does when child has finished. */
	void back(Activity parent, Activity child) {
		// The child must have finished first. Its own intent, result code and result data are then
		// passed to parent, and settle() runs the work that follows.
		assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		host.settle();
	}

	/** The header's right button ("Done"). */
	void done(Activity a) {
		View right = null;
		// The header ids are tried in this order, and the first one present on a gives the Done
		// button.
		for (int id : new int[] { R.id.header, R.id.ZeeGroup_header, R.id.member_header, R.id.shareheader })
			if (right == null && a.findViewById(id) != null)
				right = header(a, id).btnRight;
		right.performClick();
		host.settle();
	}

	/** Clicks the view id inside row n of the list listId. */
	void row(Activity a, int listId, int n, int id) {
		((ViewGroup) a.findViewById(listId)).getChildAt(n).findViewById(id).performClick();
		// settle() lets the click's posted work run before the caller looks at the screen.
		host.settle();
	}

	/** Rolls def's type wheel by items and takes it with Done. */
	void pickType(Activity def, int items) {
		host.click(def, R.id.ll_Type);
		Types types = child(def);
		// EventJobsTest.roll turns the wheel by whole items, with negative values going back. Done
		// then takes the current type.
		EventJobsTest.roll(types.findViewById(R.id.txt_TypeList), items);
		done(types);
		back(def, types);
	}

	/** On def's invitee screen: name and phone typed in, and the first member of the second Zee group picked; returns that screen. */
	Event_Add_Invitees typedAndZeeMember(Activity def, String name, String phone) {
		// The invitee screen is left open and returned, so the caller can check its rows before
		// pressing Done.
		host.click(def, R.id.txt_invitees);
		Event_Add_Invitees add = child(def);
		host.invite(add, name, phone);
		host.click(add, R.id.btnZeeGrop);
		Group zee = child(add);
		// Row 1 is the second Zee group. Its first member's RL_Minus toggle picks him, and Done on
		// Member hands the pick back through Group.
		row(zee, R.id.txt_group, 1, R.id.group_Selection);
		Member members = child(zee);
		row(members, R.id.list_member, 0, R.id.RL_Minus);
		done(members);
		back(zee, members);
		back(add, zee);
		return add;
	}

	/** A vertical finger drag of dy pixels on a wheel. */
	static void drag(View wheel, int dy) {
		// All events share one down time t. Ten moves follow, 10 ms apart, each a tenth of dy
		// further, and the release comes at t + 120. For dy 600, y goes from 10 to 70, 130 and on
		// to 610, where it is released.
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 10; i++)
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 10 + dy * i / 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
	}

	/**
	 * The header view is found by id and returned as Header through findViewById's generic return
	 * type.
	 */
	static Header header(Activity a, int id) {
		return a.findViewById(id);
	}

	/**
	 * The page title text of the Header found by headerId.
	 */
	static String title(Activity a, int headerId) {
		return header(a, headerId).pageTitle.getText().toString();
	}

	/**
	 * The text of the TextView found by id on a.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns total, accepted, declined and undecided in that order, space-separated; this is the
	 * order every counts assertion uses.
	 */
	static String counts(AttendieeEvent a) {
		return text(a, R.id.txt_Totalinvitees) + " " + text(a, R.id.txt_Acceptance) + " " + text(a, R.id.txt_Declines)
				+ " " + text(a, R.id.txt_Undecided);
	}

	/** ShareList's rows: name and mark. */
	static String rows(ShareList list) {
		// Each row gives its trimmed name, a space and its mark, and that whole string is trimmed
		// too. A row with no mark therefore reads just the name, and an empty list gives "".
		ViewGroup rows = list.findViewById(R.id.list_ShareMember);
		String out = "";
		for (int i = 0; i < rows.getChildCount(); i++)
			out += (i > 0 ? "|" : "") + (((TextView) rows.getChildAt(i).findViewById(R.id.txt_NameList)).getText().toString()
					.trim() + " " + ((TextView) rows.getChildAt(i).findViewById(R.id.txt_NoofAttandee)).getText()).trim();
		return out;
	}

	/**
	 * Both extras are strings. USERID comes from the logged-in user's preference, with "0" if none
	 * is set.
	 */
	Intent details(int eventId) {
		return new Intent(host.app, EventDetails.class).putExtra("EVENTID", "" + eventId).putExtra("USERID",
				Pref.getValue(host.app, Const.USERID, "0"));
	}

	/**
	 * Opens a new EventDetails on each call and reports whether its share button is enabled.
	 */
	String canShare(int eventId) {
		return host.open(details(eventId)).findViewById(R.id.btn_ShareEvent).isEnabled() ? "y" : "n";
	}

	/**
	 * The app's NotificationManager, whose shadow lists and looks up posted notifications.
	 */
	NotificationManager notifications() {
		return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The notification posted under id, or null if none is showing.
	 */
	Notification notification(int id) {
		return shadowOf(notifications()).getNotification(id);
	}

	/** The PopupDialog the push service's part started last, or null; forgets the screens started before. */
	Intent popupStarted() {
		// The calls are repeated until null so all older starts are consumed. A PopupDialog is
		// returned only if it was the latest start.
		Intent last = shadowOf(host.app).getNextStartedActivity(); // the most recent comes first
		while (shadowOf(host.app).getNextStartedActivity() != null)
			;
		return last != null && last.getComponent().getClassName().equals(PopupDialog.class.getName()) ? last : null;
	}

	PopupDialog popup() {
		// The popup must have been started; it is then opened through host.
		Intent started = popupStarted();
		assertNotNull(started);
		return host.open(started);
	}

	/** A RECEIVE intent from the device's push service, handled by GCMIntentService's worker as it would be. */
	void receive(String aps, String action, String key, String id) throws Exception {
		// Builds the intent the push service receives. The id goes under key, which is "gid" or
		// "eid" by action, and settle() lets the worker finish.
		host.push.deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("aps", aps).putExtra("action", action)
				.putExtra(key, id));
		host.settle();
	}

	/** OWNER's event of that type starting at st, with these people invited; returns its id. */
	int event(String name, String type, long st, String... mobiles) throws Exception {
		// Each mobile adds ",{...}" and substring(1) drops the leading comma, so every call needs
		// at least one mobile. GUEST is named Ivan, TARA Tara, and any other mobile Walt. The
		// event runs 7200 seconds, two hours, with one reminder of 900 seconds.
		String adhoc = "";
		for (String m : mobiles)
			adhoc += ",{\"firstname\":\"" + (m.equals(GUEST) ? "Ivan" : m.equals(TARA) ? "Tara" : "Walt")
					+ "\",\"lastname\":\"\",\"mobile\":\"" + m + "\"}";
		return ((JSONObject) host.ask("createevent", "{\"userid\":\"" + uid(OWNER) + "\",\"eventname\":\"" + name
				+ "\",\"event_st_time\":\"" + st + "\",\"event_end_time\":\"" + (st + 7200) + "\",\"reminders\":[900],"
				+ "\"venue\":\"Hall\",\"apptext\":\"\",\"event_type\":\"" + type + "\",\"def_event_gid\":\"0\","
				+ "\"eventusers\":[],\"adhoceventusers\":[" + adhoc.substring(1) + "]}")).getInt("event_id");
	}

	/** The organizer's other client makes the event ask each invitee how many will come. */
	void askGuests(int eventId, String name, long st) throws Exception {
		// Resends the event with get_noofguests "y", so each invitee's Accept asks how many will
		// come.
		host.ask("appupdateevent", "{\"userid\":\"" + uid(OWNER) + "\",\"event_id\":\"" + eventId
				+ "\",\"eventname\":\"" + name + "\",\"event_st_time\":\"" + st + "\",\"event_end_time\":\"" + (st + 7200)
				+ "\",\"reminders\":[900],\"event_type\":\"public\",\"get_noofguests\":\"y\"}");
		// Drains the pushes queued under the empty token, so later takePushes calls do not see
		// them.
		host.backend.takePushes("");
	}

	/** mobile's own client answers an invitation. */
	void answer(String mobile, int eventId, String yn, int guests) throws Exception {
		// status is "y" or "n"; noofattendies is the count OWNER's totals add up.
		host.ask("twowayeventmodified", "{\"eventid\":\"" + eventId + "\",\"userid\":\"" + uid(mobile)
				+ "\",\"status\":\"" + yn + "\",\"noofattendies\":\"" + guests + "\",\"tagname\":\"null\"}");
	}

	/** OWNER's other client sends a message about an event or to a group. */
	void say(String key, int id, String text) throws Exception {
		// key is "event_id" or "group_id", which gives the message's action and refId on the
		// receiving device.
		host.ask("sendmessage", "{\"userid\":\"" + uid(OWNER) + "\",\"" + key + "\":\"" + id
				+ "\",\"message\":\"" + text + "\"}");
	}

	/** A group of OWNER's with these members, made on the backend (the app fetches it at login). */
	int zeeGroup(String name, String... mobiles) throws Exception {
		// The group is saved with Sports/Tennis as its activity.
		String gid = ((JSONObject) host.ask("savegroup", "{\"userid\":\"" + uid(OWNER) + "\",\"groupname\":\""
				+ name + "\",\"activity\":\"Sports\",\"subactivity\":\"Tennis\"}")).getString("groupid");
		// Each member's first name is "M" followed by the mobile from its eighth character on.
		for (String m : mobiles)
			host.ask("addmembertogroup", "{\"userid\":\"" + uid(OWNER) + "\",\"groupid\":\"" + gid
					+ "\",\"firstname\":\"M" + m.substring(7) + "\",\"lastname\":\"\",\"mobile\":\"" + m + "\"}");
		return Integer.parseInt(gid);
	}

	String uid(String mobile) throws Exception {
		// Logs in on the backend on every call to read the account's userid; nothing is cached.
		return ((JSONObject) host.ask("logincheck", "{\"username\":\"" + mobile + "\",\"password\":\"" + PW
				+ "\"}")).getString("userid");
	}

	/** The event as the backend tells it to mobile. */
	JSONObject backendEvent(String mobile, int eventId) throws Exception {
		// The backend answers with an array; its first element is the event.
		return ((JSONArray) host.ask("geteventdetailswithids", "{\"userid\":\"" + uid(mobile)
				+ "\",\"event_id\":\"" + eventId + "\"}")).getJSONObject(0);
	}
}
