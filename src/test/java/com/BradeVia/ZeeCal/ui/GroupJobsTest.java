/*
 * Robolectric tests drive the app's group screens end to end, starting from a logged-in user. Each
 * test clicks through the activities with the shared AppHost, types into forms, and then checks
 * three things: the rows on screen, the local GroupBll/MemberBll store, and what the backend
 * answers to ask calls. setUp creates an account, logs in and keeps the stored user id, which
 * every backend query needs; tearDown shuts down the contacts stub and the host after each test.
 * The helpers at the end navigate between screens (groups, newGroup, pickCategory, contactInfo,
 * memberForm, addByForm), seed data through the app's api tasks (group), and read views back as
 * strings (rows, names, text, shownMessage).
 */
package com.BradeVia.ZeeCal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.AppHost;
import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.AddGroupApi;
import com.BradeVia.ZeeCal.api.AddMemberApi;
import com.BradeVia.ZeeCal.bean.GroupBean;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bll.GroupBll;
import com.BradeVia.ZeeCal.bll.MemberBll;
import com.BradeVia.ZeeCal.stubs.Contacts;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Pref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Groups, group members and the address book, from a logged-in app, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

	private AppHost host;
	private Contacts contacts;
	/**
	 * The activity returned by login; it serves as the Context for the Bll stores, prefs and
	 * system services, and as the screen groups() starts from.
	 */
	private Activity home;
	/**
	 * Read from prefs after login and spliced into the JSON of every backend ask, so backend
	 * checks see only this user's groups.
	 */
	private String userId;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// Installed for each test so contacts.add can supply address-book entries; it is shut down
		// in tearDown.
		contacts = Contacts.install();
		host.account("5551230000", "Ann", "secret1");
		home = host.login("5551230000", "secret1");
		// Falls back to an empty string if the pref is absent; the backend helpers and
		// loginBringsMembersBack embed it as the userid.
		userId = Pref.getValue(home, Const.USERID, "");
	}

	@After
	public void tearDown() {
		// Teardown runs in reverse of setUp: contacts are shut down first, then the host is
		// stopped.
		contacts.shutdown();
		host.stop();
	}

	@Test
	public void groupIsMadeListedAndDeleted() throws Exception {
		Group groups = groups();
		GroupDefination form = newGroup(groups);
		AppHost.type(form, R.id.txt_groupName, "Soccer Mums");
		pickCategory(form, "Sports", "Baseball");
		// addByForm returns to the form, and the member shows as one row that rows() formats as
		// first, last and phone.
		addByForm(form, "Bob", "Ray", "5553334444", "bob@example.com");
		assertEquals("[Bob Ray 5553334444]", rows(form, R.id.ll_MemberList).toString());
		// The right header button saves; with a name, a category and one member set, the form
		// finishes itself.
		header(form, R.id.newGroup_header, true);
		assertTrue(form.isFinishing());
		// A null source is passed because the form has already finished; this returns control to
		// the groups screen.
		host.back(null, groups);

		assertEquals("[Soccer Mums 1 members]", rows(groups, R.id.txt_group).toString());
		GroupBean stored = new GroupBll(home).SelectAllGroup().get(0);
		// The stored activity keeps the picked sub-category in activityID and the category in
		// parentID.
		assertEquals("Sports/Baseball", stored.act.activityID + "/" + stored.act.parentID);
		// The backend's copy of the group is checked field by field: name, category, subcategory
		// and the first member's phone.
		JSONObject sent = backendGroups().getJSONObject(0);
		assertEquals("Soccer Mums Sports Baseball", sent.getString("name") + " " + sent.getString("category") + " "
				+ sent.getString("subcategory"));
		assertEquals("5553334444", sent.getJSONArray("members").getJSONObject(0).getString("phone"));
		// Email is not part of a row's text, so it is checked in the local member store under the
		// stored groupID.
		assertEquals("bob@example.com", new MemberBll(home).SelectMember(stored.groupID).get(0).m_email);

		// The right header button toggles delete mode; the minus then the Delete button remove the
		// first row.
		header(groups, R.id.ZeeGroup_header, true);
		View row = ((LinearLayout) groups.findViewById(R.id.txt_group)).getChildAt(0);
		row.findViewById(R.id.RL_Minus).performClick();
		row.findViewById(R.id.btn_Delete).performClick();
		// settle lets the delete finish before the screen, the backend and both stores are
		// checked.
		host.settle();
		assertEquals(0, ((LinearLayout) groups.findViewById(R.id.txt_group)).getChildCount());
		assertEquals(0, backendGroups().length());
		// With no groups left, SelectAllGroup gives null, while SelectMember gives an empty list.
		assertNull(new GroupBll(home).SelectAllGroup());
		assertTrue(new MemberBll(home).SelectMember(stored.groupID).isEmpty());
	}

	@Test
	public void memberIsAddedFromTheAddressBookAndRemoved() throws Exception {
		// The seeded group has one member, whose last name group() fixes as "Test".
		int id = group("Book Club", "Dan", "5554445555");
		// The phone is stored with dashes; the member rows later show digits only.
		Uri eve = contacts.add("Eve Hart", "555-666-7777", "eve@example.com", "Acme", "30301");
		Group groups = groups();
		((LinearLayout) groups.findViewById(R.id.txt_group)).getChildAt(0).findViewById(R.id.ll_Group_Row).performClick();
		Member members = host.next(groups);
		assertEquals("[Dan Test 5554445555]", rows(members, R.id.list_member).toString());

		// The members screen has its own ids for the "+" button and the address-book entry.
		Info info = contactInfo(members, R.id.btn_MemberAdd, R.id.btn_mselectAddBook);
		AddressBook book = host.next(info);
		// pick hands the chosen contact uri to AddressBook, and back carries the result to Info.
		host.pick(book, eve);
		host.back(book, info);
		// Tapping the mobile row on Info returns the contact to the members screen as a new
		// member.
		host.click(info, R.id.ll_Contact_Mobile);
		host.back(info, members);
		assertEquals("[Dan Test 5554445555, Eve Hart 5556667777]", rows(members, R.id.list_member).toString());
		MemberBean added = new MemberBll(home).SelectMember(id).get(1);
		assertEquals("eve@example.com 30301", added.m_email + " " + added.m_zip);
		// The backend holds both members: the seeded one and the one from the address book.
		assertEquals(2, backendMembers(id).length());

		header(members, R.id.member_header, true);
		View dan = ((LinearLayout) members.findViewById(R.id.list_member)).getChildAt(0);
		dan.findViewById(R.id.RL_Minus).performClick();
		dan.findViewById(R.id.btn_Delete).performClick();
		// The second right-header press leaves delete mode, and the checks below run after that.
		header(members, R.id.member_header, true);
		assertEquals("[Eve Hart 5556667777]", rows(members, R.id.list_member).toString());
		assertEquals(1, new MemberBll(home).SelectMember(id).size());
		// getgroupmembers answers with a JSON object keyed per member; its only key's fname shows
		// which member remains.
		assertEquals("Eve", backendMembers(id).getJSONObject(backendMembers(id).names().getString(0)).getString("fname"));
	}

	@Test
	public void addressBookHandsTheContactBack() throws Exception {
		// A second contact is added so that the pick has to choose by uri.
		contacts.add("Gus Lam", "5551112222", "gus@example.com", "Initech", "10001");
		Uri cara = contacts.add("Cara Diaz", "555-765-4321", "cara@example.com", "Globex", "94103-1234");
		GroupDefination form = newGroup(groups());
		Info info = contactInfo(form, R.id.btn_AddMember, R.id.btn_selectAddBook);
		AddressBook book = host.next(info);
		// pick returns the intent AddressBook launched, which must be a plain ACTION_PICK on the
		// contacts content uri.
		Intent picker = host.pick(book, cara);
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
		host.back(book, info);

		// Info shows the picked contact's name, company, digits-only phone and email.
		assertEquals("Cara Diaz Globex 5557654321 cara@example.com", text(info, R.id.Contact_Name) + " "
				+ text(info, R.id.Company_Name) + " " + text(info, R.id.txt_Contact_PhNo) + " "
				+ text(info, R.id.txt_Contact_Email));
		host.click(info, R.id.ll_Contact_Mobile);
		Intent handed = shadowOf(info).getResultIntent();
		// The zip 94103-1234 is handed back as its first five characters, 94103, and the phone
		// without its dashes.
		assertEquals("Cara Diaz 5557654321 cara@example.com 94103", handed.getStringExtra("FIRST_NAME") + " "
				+ handed.getStringExtra("LAST_NAME") + " " + handed.getStringExtra("MOBILE") + " "
				+ handed.getStringExtra("EMAIL") + " " + handed.getStringExtra("ZIPCODE"));
		host.back(info, form);
		assertEquals("[Cara Diaz 5557654321]", rows(form, R.id.ll_MemberList).toString());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void harmlessMistakesShowTheMessageAndSendNothing() throws Exception {
		GroupDefination form = newGroup(groups());
		// Validation reports one problem per save, in this order: group name, then at least one
		// member, then category.
		header(form, R.id.newGroup_header, true);
		assertEquals("Please enter a valid Group Name.", shownMessage());
		AppHost.type(form, R.id.txt_groupName, "Chess");
		header(form, R.id.newGroup_header, true);
		assertEquals("Add at least one member to this group.", shownMessage());

		MemberDefination member = memberForm(form);
		// Each row holds first name, phone, email and the expected message; 555333444 has nine
		// digits, so it fails the ten-digit rule.
		String[][] wrong = { { "", "5553334444", "", "Please enter a valid first name." },
				{ "Bob", "", "", "Please enter a valid phone number." },
				{ "Bob", "555333444", "", "Please enter a valid 10 digit phone number." },
				{ "Bob", "5553334444", "bob@", "Please enter a valid email Id." } };
		for (String[] input : wrong) {
			AppHost.type(member, R.id.txt_FirstName, input[0]);
			AppHost.type(member, R.id.txt_PhNo, input[1]);
			AppHost.type(member, R.id.txt_E_Mail, input[2]);
			header(member, R.id.newMember_header, true);
			assertEquals(input[3], shownMessage());
			// A refused member form stays open, so the next row of input is typed into the same
			// form.
			assertFalse(member.isFinishing());
		}
		// Clearing the bad email leaves valid input: a first name, ten digits and no email.
		AppHost.type(member, R.id.txt_E_Mail, "");
		header(member, R.id.newMember_header, true);
		Intent handed = shadowOf(member).getResultIntent();
		// Fields left empty are handed back as a single space for the last name, an empty email
		// and zip 12345.
		assertEquals("[ ] [] 12345", "[" + handed.getStringExtra("LAST_NAME") + "] [" + handed.getStringExtra("EMAIL")
				+ "] " + handed.getStringExtra("ZIPCODE"));
		host.back(member, form);

		// A member is now present but no category is set, so the category message shows and the
		// backend still has no group.
		header(form, R.id.newGroup_header, true);
		assertEquals("Select a Category.", shownMessage());
		assertFalse(form.isFinishing());
		assertEquals(0, backendGroups().length());
	}

	@Test
	public void categoryPickOffersTheStoredCategoriesAndMarksTheChosenOne() throws Exception {
		GroupDefination form = newGroup(groups());
		pickCategory(form, "Family", "Kids");
		// The form shows the choice as "category/sub".
		assertEquals("Family/Kids", text(form, R.id.txt_CatName));

		host.click(form, R.id.txt_CatName);
		Category categories = host.next(form);
		// The six stored categories are listed in this order.
		assertEquals("[Sports, School, Family, Work, Friends, Community]", names(categories).toString());
		// mark reads the resource the arrow image's background came from: the selected drawable
		// for the current category, the arrow for the others.
		assertEquals(R.drawable.selected, mark(row(categories, R.id.lL_Category, "Family")));
		assertEquals(R.drawable.arrow, mark(row(categories, R.id.lL_Category, "Work")));
		row(categories, R.id.lL_Category, "Family").findViewById(R.id.rL_Cat).performClick();
		SubCategory subs = host.next(categories);
		assertEquals("[Relatives, Kids]", names(subs).toString());
		// In the sub-category list, the arrow image is visible only on the current choice.
		assertEquals(View.VISIBLE, row(subs, R.id.lL_Category, "Kids").findViewById(R.id.img_Catarrow).getVisibility());
		assertEquals(View.GONE, row(subs, R.id.lL_Category, "Relatives").findViewById(R.id.img_Catarrow).getVisibility());
		row(subs, R.id.lL_Category, "Relatives").findViewById(R.id.rL_Cat).performClick();
		host.back(subs, categories);
		host.back(categories, form);
		// Picking a new sub-category and backing out replaces the sub-category while the category
		// stays Family.
		assertEquals("Family/Relatives", text(form, R.id.txt_CatName));
	}

	@Test
	public void deleteModeOffersOneDeleteAtATime() throws Exception {
		group("Chess", "Dan", "5554445555");
		group("Darts", "Eve", "5556667777");
		Group groups = groups();
		LinearLayout list = groups.findViewById(R.id.txt_group);
		View chess = list.getChildAt(0), darts = list.getChildAt(1);
		// Delete mode shows the minus on every row and makes the rows unclickable, so they no
		// longer open the members screen.
		header(groups, R.id.ZeeGroup_header, true);
		assertEquals(View.VISIBLE, darts.findViewById(R.id.RL_Minus).getVisibility());
		assertFalse(chess.findViewById(R.id.ll_Group_Row).isClickable());
		chess.findViewById(R.id.RL_Minus).performClick();
		assertEquals(View.VISIBLE, chess.findViewById(R.id.btn_Delete).getVisibility());
		// Only one Delete button shows at a time: pressing another row's minus hides the previous
		// row's Delete.
		darts.findViewById(R.id.RL_Minus).performClick();
		assertEquals(View.GONE, chess.findViewById(R.id.btn_Delete).getVisibility());
		assertEquals(View.VISIBLE, darts.findViewById(R.id.btn_Delete).getVisibility());
		header(groups, R.id.ZeeGroup_header, true);
		assertEquals(View.GONE, darts.findViewById(R.id.btn_Delete).getVisibility());
		assertEquals(View.GONE, darts.findViewById(R.id.RL_Minus).getVisibility());
		// Leaving delete mode hides the minus and Delete buttons but deletes nothing, so both
		// groups remain on the backend.
		assertEquals(2, backendGroups().length());

		// With delete mode off, a row opens its members again.
		chess.findViewById(R.id.ll_Group_Row).performClick();
		Member members = host.next(groups);
		header(members, R.id.member_header, true);
		host.click(members, R.id.btn_MemberAdd);
		// In the members screen's delete mode, the "+" button does not open the popup menu.
		assertEquals(View.GONE, members.findViewById(R.id.popup_menu).getVisibility());

		GroupDefination form = newGroup(groups);
		addByForm(form, "Bob", "Ray", "5553334444", "");
		View bob = ((LinearLayout) form.findViewById(R.id.ll_MemberList)).getChildAt(0);
		// A leftward drag of 80 px, from x 200 to x 120, reveals that member row's Delete button
		// on the new-group form.
		swipe(bob, 200, 120);
		assertEquals(View.VISIBLE, bob.findViewById(R.id.btn_Delete).getVisibility());
		bob.findViewById(R.id.btn_Delete).performClick();
		// Removing the last member brings back the add-member hint.
		assertEquals(View.VISIBLE, form.findViewById(R.id.txt_AddMemb).getVisibility());
		assertEquals(0, ((LinearLayout) form.findViewById(R.id.ll_MemberList)).getChildCount());
	}

	@Test
	public void addressBookWithoutEmailOrPostcodeAndBackingOut() throws Exception {
		// This contact has a phone but no email, company or zip.
		Uri finn = contacts.add("Finn", "5558889999", null, null, null);
		GroupDefination form = newGroup(groups());
		Info info = contactInfo(form, R.id.btn_AddMember, R.id.btn_selectAddBook);
		AddressBook book = host.next(info);
		// Picking nothing (a null uri) makes Info finish itself, and the form gains no member.
		host.pick(book, null);
		host.back(book, info);
		assertTrue(info.isFinishing());
		host.back(info, form);
		assertEquals(0, ((LinearLayout) form.findViewById(R.id.ll_MemberList)).getChildCount());

		info = contactInfo(form, R.id.btn_AddMember, R.id.btn_selectAddBook);
		book = host.next(info);
		host.pick(book, finn);
		host.back(book, info);
		// The email row is hidden when the contact has no email.
		assertEquals(View.GONE, info.findViewById(R.id.ll_Email).getVisibility());
		host.click(info, R.id.ll_Contact_Mobile);
		Intent handed = shadowOf(info).getResultIntent();
		// The missing fields get the same values as on the hand-typed form: a single space, an
		// empty email and zip 12345.
		assertEquals("Finn [ ] 5558889999 [] 12345", handed.getStringExtra("FIRST_NAME") + " ["
				+ handed.getStringExtra("LAST_NAME") + "] " + handed.getStringExtra("MOBILE") + " ["
				+ handed.getStringExtra("EMAIL") + "] " + handed.getStringExtra("ZIPCODE"));
	}

	/** The server refuses the new group's first member (a 7-digit address-book number) though the next is good: the form says so. */
	@Test
	public void memberRefusedByTheServerIsToldThoughTheNextIsGood() throws Exception {
		// The number has only seven digits.
		Uri hal = contacts.add("Hal Ames", "555-1234", null, null, null);
		GroupDefination form = newGroup(groups());
		AppHost.type(form, R.id.txt_groupName, "Chess");
		pickCategory(form, "Friends", "Club");
		Info info = contactInfo(form, R.id.btn_AddMember, R.id.btn_selectAddBook);
		AddressBook book = host.next(info);
		host.pick(book, hal);
		host.back(book, info);
		host.click(info, R.id.ll_Contact_Mobile);
		host.back(info, form);
		// The second member is valid, yet the save is still refused because of the first.
		addByForm(form, "Bob", "Ray", "5553334444", "");
		header(form, R.id.newGroup_header, true);
		// The server's refusal is shown as a message, and the form stays open.
		assertEquals("Please enter a valid 10 digit mobile number", shownMessage());
		assertFalse(form.isFinishing());
	}

	/** The login brings the groups back: a member's name of three words stays whole. */
	@Test
	public void loginBringsMembersBackWithTheirWholeNames() throws Exception {
		int id = group("Choir", "Ada", "5554445555");
		// The second member, whose last name has two words, is added straight on the backend, so
		// only the next login can bring it into the local store.
		host.ask("addmembertogroup", "{\"userid\":\"" + userId + "\",\"groupid\":\"" + id
				+ "\",\"firstname\":\"Ben\",\"lastname\":\"van Dyke\",\"mobile\":\"5556667777\"}");
		// Marks the user as logged out so that the second login runs as a full login.
		Pref.setValue(home, Const.ISLOGIN, "0");
		host.login("5551230000", "secret1");
		// get(1) expects members in the order they were added: the seeded one first.
		MemberBean ben = new MemberBll(home).SelectMember(id).get(1);
		assertEquals("Ben|van Dyke", ben.m_firstName + "|" + ben.m_lastName);
	}

	@Test
	public void savedGroupPopupClosedByHandAndDeletesAfterAnOfflineDone() throws Exception {
		Group groups = groups();
		GroupDefination form = newGroup(groups);
		AppHost.type(form, R.id.txt_groupName, "Choir");
		pickCategory(form, "Community", "Church");
		addByForm(form, "Bob", "Ray", "5553334444", "");
		addByForm(form, "Cy", "Lee", "5552223333", "");
		// Primes the backend to answer savegroup with a notice, which the app shows as a popup.
		host.backend.notice("savegroup", "0", "Group saved", "Choir is ready.");
		header(form, R.id.newGroup_header, true);
		// the service's "group saved" popup, closed by the user before its timer does
		ShadowDialog.getLatestDialog().cancel();
		// settle lets the save finish after the popup is closed early.
		host.settle();
		assertTrue(form.isFinishing());
		int id = new GroupBll(home).SelectAllGroup().get(0).groupID;
		// Both members reach the backend even though the popup was closed by hand.
		assertEquals(2, backendMembers(id).length());

		host.back(null, groups);
		((LinearLayout) groups.findViewById(R.id.txt_group)).getChildAt(0).findViewById(R.id.ll_Group_Row).performClick();
		Member members = host.next(groups);
		ConnectivityManager net = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current mobile network is kept to restore the online state; offline is a
		// disconnected network of the same type.
		NetworkInfo online = net.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo offline = ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
				true, NetworkInfo.State.DISCONNECTED);
		// Bob is deleted while the phone has no network (Done keeps his id), then Cy once it is back
		for (NetworkInfo network : new NetworkInfo[] { offline, online }) {
			// Each pass sets the network, enters delete mode, deletes the first row and presses
			// Done.
			shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network);
			header(members, R.id.member_header, true);
			View first = ((LinearLayout) members.findViewById(R.id.list_member)).getChildAt(0);
			first.findViewById(R.id.RL_Minus).performClick();
			first.findViewById(R.id.btn_Delete).performClick();
			header(members, R.id.member_header, true);
		}
		// After both passes the backend and the local store are empty, so the deletion made
		// offline is sent by the end.
		assertEquals(0, backendMembers(id).length());
		assertTrue(new MemberBll(home).SelectMember(id).isEmpty());
	}

	// ---------------------------------------------------------------- helpers

	private Group groups() {
		// Each call opens a new groups screen from home.
		host.click(home, R.id.btn_Groups);
		return host.next(home);
	}

	private GroupDefination newGroup(Group groups) {
		// The "+" button on the groups screen opens an empty new-group form.
		host.click(groups, R.id.btn_AddGroup);
		return host.next(groups);
	}

	private void pickCategory(GroupDefination form, String category, String sub) {
		// Opens the category list, picks the category and then the sub-category, and backs out
		// twice so the choice passes through Category to the form; row throws if a name is
		// missing.
		host.click(form, R.id.txt_CatName);
		Category categories = host.next(form);
		row(categories, R.id.lL_Category, category).findViewById(R.id.rL_Cat).performClick();
		SubCategory subs = host.next(categories);
		row(subs, R.id.lL_Category, sub).findViewById(R.id.rL_Cat).performClick();
		host.back(subs, categories);
		host.back(categories, form);
	}

	/** Opens Info from screen's "+" popup as the app does; Info opens the address book at once. */
	private Info contactInfo(Activity screen, int add, int addressBook) {
		host.click(screen, add);
		host.click(screen, addressBook);
		return host.next(screen);
	}

	private MemberDefination memberForm(Activity screen) {
		// Details in the "+" popup opens the hand-typed member form.
		host.click(screen, R.id.btn_AddMember);
		host.click(screen, R.id.btn_Details);
		return host.next(screen);
	}

	private void addByForm(Activity screen, String first, String last, String phone, String email) {
		MemberDefination member = memberForm(screen);
		AppHost.type(member, R.id.txt_FirstName, first);
		AppHost.type(member, R.id.txt_LastName, last);
		AppHost.type(member, R.id.txt_PhNo, phone);
		AppHost.type(member, R.id.txt_E_Mail, email);
		// Saves the member, then back hands it to screen as a result.
		header(member, R.id.newMember_header, true);
		host.back(member, screen);
	}

	/** A group of the user with one member, made through the app's api tasks; returns its id. */
	private int group(String name, String first, String mobile) {
		// A main-looper handler for the api tasks; its messages are not checked.
		Handler quiet = new Handler(Looper.getMainLooper());
		AddGroupApi group = new AddGroupApi(home, quiet, name, "Friends", "Club");
		group.execute();
		// settle lets the group task finish so that groupId is set before the member task uses it.
		host.settle();
		MemberBean member = new MemberBean();
		member.m_firstName = first;
		member.m_lastName = "Test";
		member.m_mobile = mobile;
		new AddMemberApi(home, quiet, String.valueOf(group.groupId), member).execute();
		host.settle();
		return group.groupId;
	}

	private void header(Activity screen, int id, boolean right) {
		// right chooses the right or left header button; settle follows each press so its effects
		// can be checked.
		Header header = screen.findViewById(id);
		(right ? header.btnRight : header.btnLeft).performClick();
		host.settle();
	}

	private static String text(Activity screen, int id) {
		// The view's current text, as a String.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The shown rows of a group_row list, as "name detail". */
	private static ArrayList<String> rows(Activity screen, int list) {
		ArrayList<String> rows = new ArrayList<>();
		LinearLayout rowList = screen.findViewById(list);
		for (int i = 0; i < rowList.getChildCount(); i++)
			rows.add(((TextView) rowList.getChildAt(i).findViewById(R.id.txt_GroupName)).getText() + " "
					+ ((TextView) rowList.getChildAt(i).findViewById(R.id.txt_MemberTotal)).getText());
		return rows;
	}

	private static ArrayList<String> names(Activity screen) {
		// The category or sub-category names, in the order shown.
		ArrayList<String> names = new ArrayList<>();
		LinearLayout rowList = screen.findViewById(R.id.lL_Category);
		for (int i = 0; i < rowList.getChildCount(); i++)
			names.add(((TextView) rowList.getChildAt(i).findViewById(R.id.txt_ActivityName)).getText().toString());
		return names;
	}

	private static int mark(View categoryRow) {
		// The drawable resource the arrow image's background was created from.
		return shadowOf(categoryRow.findViewById(R.id.img_Catarrow).getBackground()).getCreatedFromResId();
	}

	private static String shownMessage() {
		// The message of the latest alert dialog; the tests compare it exactly after each action.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** A horizontal finger drag across view, from fromX to toX. */
	private static void swipe(View view, float fromX, float toX) {
		// The drag goes down at fromX and up at toX 50 ms later, both at y 10, with no move events
		// in between.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	private static View row(Activity screen, int list, String name) {
		LinearLayout rowList = screen.findViewById(list);
		for (int i = 0; i < rowList.getChildCount(); i++)
			if (((TextView) rowList.getChildAt(i).findViewById(R.id.txt_ActivityName)).getText().toString().equals(name))
				return rowList.getChildAt(i);
		// Fails the test with the name that was not listed.
		throw new AssertionError(name + " not listed");
	}

	private JSONArray backendGroups() throws Exception {
		// getgroupsdetails answers with an array of this user's groups.
		return (JSONArray) host.ask("getgroupsdetails", "{\"userid\":\"" + userId + "\"}");
	}

	private JSONObject backendMembers(int group) throws Exception {
		// getgroupmembers answers with an object holding one entry per member.
		return (JSONObject) host.ask("getgroupmembers", "{\"userid\":\"" + userId + "\",\"groupid\":\"" + group + "\"}");
	}
}
