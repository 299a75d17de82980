package com.BradeVia.ZeeCal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.BradeVia.ZeeCal.AppHost;
import com.BradeVia.ZeeCal.PendingEventService;
import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.gcm.CommonUtilities;
import com.BradeVia.ZeeCal.stubs.Backend;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Sign-up, activation, login, forgotten password, profile and slide menu driven through the screens against the
 * backend stand-in. The launch (launcher -> systemUpgrade -> Login) is covered by
 * UtilsRulesTest.launchCreatesTablesOnceAndKeepsLevel and Start.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private static final String ANN = "5550001111", BOB = "5550002222";
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		PendingEventService.STARTED = false;
		Invites.objList = null;
		Utils.screen_al = null;
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The form's rules keep bad input from the backend; a good form signs up and asks for the SMS code. */
	@Test
	public void signUpChecksTheFormThenAsksForTheSmsCode() {
		Login login = host.open(Login.class);
		host.click(login, R.id.btn_SignUp);
		SignUp signUp = host.next(login);
		host.click(signUp, R.id.btn_Signup_SignUP);
		assertEquals("Input Error: Enter a valid 10 digit mobile number.", dialog());
		fill(signUp, "555000111", "Ann", "Lee", "ann@example.com", "secret1", "secret1", "12345");
		host.click(signUp, R.id.btn_Signup_SignUP);
		assertEquals("Input Error: Enter a valid 10 digit mobile number.", dialog());
		assertTrue(host.backend.smsOutbox().isEmpty());

		AppHost.type(signUp, R.id.txt_PhNumber, ANN);
		host.click(signUp, R.id.btn_Signup_SignUP);
		assertEquals(ANN, host.backend.smsOutbox().get(0).to);
		assertEquals(ANN, Pref.getValue(signUp, Const.USERNAME, ""));
		ActivationCode code = host.next(signUp);
		assertEquals("Signup Success: A confirmation code has been sent to your phone via SMS", dialog());
		assertTrue(signUp.isFinishing());
		assertFalse(code.isFinishing());
	}

	/** SignUp's checks, in order: each first failing one shows its own message and sends nothing. */
	@Test
	public void signUpFormRules() {
		SignUp signUp = host.open(SignUp.class);
		String[][] cases = {
				{ "A", "Lee", "ann@example.com", "secret1", "secret1", "12345", "First and Last Name should be at least 2 characters" },
				{ "Ann", "Lee", "ann@example", "secret1", "secret1", "12345", "Enter a valid email Id" },
				{ "Ann", "Lee", "ann@example.com", "", "", "12345", "Enter a valid password" },
				{ "Ann", "Lee", "ann@example.com", "abc12", "abc12", "12345", "Password should be at least 6 characters" },
				{ "Ann", "Lee", "ann@example.com", "secret1", "secret2", "12345", "Ensure password matches with confirm password" },
				{ "Ann", "Lee", "ann@example.com", "secret1", "secret1", "1234", "Please enter a valid 5 digit zip code" } };
		for (String[] c : cases) {
			fill(signUp, ANN, c[0], c[1], c[2], c[3], c[4], c[5]);
			host.click(signUp, R.id.btn_Signup_SignUP);
			assertEquals("Input Error: " + c[6], dialog());
		}
		assertTrue(host.backend.smsOutbox().isEmpty());
		assertNull(shadowOf(signUp).getNextStartedActivity());
	}

	/** A wrong code is refused, Resend sends a second SMS, the SMS code confirms and leads to Login. */
	@Test
	public void activationCodeConfirmsAfterWrongCodeAndResend() {
		signUp(ANN);
		Login login = host.open(Login.class);
		host.click(login, R.id.btn_Activate);
		ActivationCode screen = host.next(login);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AppHost.type(screen, R.id.txtPhoneNo, ANN);
		AppHost.type(screen, R.id.txtActivationCode, "000000");
		host.click(screen, R.id.btnConfirm);
		assertEquals("Error during Activation: Either the mobile number or activation code you entered is incorrect. "
				+ "Please verify and try again", dialog());

		host.click(screen, R.id.btnResend);
		assertEquals("Message Sent successfully", dialog());
		List<Backend.Sms> sms = host.backend.smsOutbox();
		assertEquals(2, sms.size());
		assertEquals(sms.get(0).text, sms.get(1).text);

		AppHost.type(screen, R.id.txtActivationCode, sms.get(1).text.replaceAll(".* ", ""));
		host.click(screen, R.id.btnConfirm);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirmation Success...Please login", shadowOf(done).getMessage());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(host.next(screen) instanceof Login);
		assertEquals(ANN, Pref.getValue(screen, Const.USERNAME, ""));
	}

	/**
	 * With no GCM token the login waits for the push service's registration, then the chain fills SQLite and Pref,
	 * starts the reminder alarm and opens Invites for the pending invite.
	 */
	@Test
	public void loginRegistersForPushThenLoadsEverythingAndOpensInvites() throws Exception {
		host.account(ANN, "Ann", "secret1");
		host.account(BOB, "Bob", "secret2");
		long start = System.currentTimeMillis() / 1000 + 2 * 86400;
		post("savegroup", "{\"userid\":\"1\",\"groupname\":\"Tennis club\",\"activity\":\"Sports\",\"subactivity\":\"Tennis\"}");
		post("addmembertogroup", "{\"userid\":\"1\",\"groupid\":\"1\",\"mobile\":\"" + BOB
				+ "\",\"firstname\":\"Bob\",\"lastname\":\"Test\",\"emailId\":\"bob@example.com\",\"zipcode\":\"12345\"}");
		post("createevent", event(1, "Lunch", start, ""));
		post("createevent", event(2, "Party", start + 3600, "{\"mobile\":\"" + ANN + "\",\"firstname\":\"Ann\",\"lastname\":\"Test\"}"));

		Login login = host.open(Login.class);
		AppHost.type(login, R.id.txt_ph_Number, ANN);
		AppHost.type(login, R.id.txt_Password, "secret1");
		host.click(login, R.id.btn_login);
		Intent asked = shadowOf(host.app).peekNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", asked.getAction());
		assertEquals(CommonUtilities.SENDER_ID, asked.getStringExtra("sender"));
		assertEquals("0", Pref.getValue(login, Const.ISLOGIN, "0"));
		assertTrue(waiting());
		assertNull(shadowOf(login).getNextStartedActivity());

		String token = host.push.register(host.app);
		host.settle();
		assertEquals(token, Pref.getValue(login, Const.GCMTOKEN, ""));
		assertEquals("1|1|1|ANN", Pref.getValue(login, Const.ISLOGIN, "") + "|" + Pref.getValue(login, Const.LOGIN, "")
				+ "|" + Pref.getValue(login, Const.USERID, "") + "|" + Pref.getValue(login, Const.FIRSTNAME, "").toUpperCase());
		assertEquals("Tennis club|Bob", AppHost.one(login, "SELECT g.Name || '|' || m.FirstName FROM Groups g JOIN Member m ON m.GroupID = g.GroupID"));
		assertEquals("6", AppHost.one(login, "SELECT count(*) FROM Activity WHERE ParentID = 'null'"));
		assertEquals("Lunch", AppHost.one(login, "SELECT group_concat(Title) FROM Event"));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) login.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(30000L, alarm.interval);
		assertTrue(PendingEventService.STARTED);

		Invites invites = host.next(login);
		assertTrue(login.isFinishing());
		assertEquals("1 Invite", ((Header) invites.findViewById(R.id.invite_header)).pageTitle.getText().toString());
		assertEquals("Party", Invites.objList.get(0).eventname);
		assertEquals(View.VISIBLE, menu(invites).findViewById(R.id.bageContainer).getVisibility());
		assertEquals("1", text(menu(invites), R.id.bageValue));
	}

	/** Saved credentials log in by themselves on the next start; with no invite pending the app opens Calendar. */
	@Test
	public void savedCredentialsLogInByThemselvesNextTime() throws Exception {
		host.account(ANN, "Ann", "secret1");
		assertTrue(host.login(ANN, "secret1") instanceof Calendar);
		Pref.setValue(host.app, Const.LOGIN, "0");
		PendingEventService.STARTED = false;

		Login again = host.open(Login.class);
		assertEquals(ANN, text(again, R.id.txt_ph_Number));
		assertTrue(host.next(again) instanceof Calendar);
		assertEquals("1", Pref.getValue(again, Const.LOGIN, "0"));
		assertTrue(PendingEventService.STARTED);
	}

	/** Login's own check, then the server's refusals: wrong password and an account not yet activated. */
	@Test
	public void loginShowsTheServersRefusals() throws Exception {
		Login login = host.open(Login.class);
		AppHost.type(login, R.id.txt_ph_Number, "555000111");
		AppHost.type(login, R.id.txt_Password, "secret1");
		host.click(login, R.id.btn_login);
		assertEquals("Input Error: Please enter a valid 10 digit phone number.", dialog());

		host.account(ANN, "Ann", "secret1");
		signUp(BOB);
		Activity screen = host.login(ANN, "wrong1");
		assertTrue(screen instanceof Login);
		assertEquals("Login: Invalid mobile number or password", dialog());
		screen = host.login(BOB, "secret1");
		assertTrue(screen instanceof Login);
		assertEquals("Login: Your account is not activated yet. Please enter the activation code sent to your phone", dialog());
		assertEquals("0", Pref.getValue(screen, Const.ISLOGIN, "0"));
	}

	/**
	 * The chain stops at a failed step (the backend no longer knows the user when the groups are asked for): no later
	 * call, LOGIN stays unset, the progress closes, no screen opens and no alarm starts.
	 */
	@Test
	public void loginChainStopsAtAFailedStep() throws Exception {
		Login login = loggingIn();
		Pref.setValue(login, Const.USERID, "99");
		host.settle();
		assertEquals("6", AppHost.one(login, "SELECT count(*) FROM Activity WHERE ParentID = 'null'"));
		int refusals = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && "Unknown user, please log in again".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				refusals++;
		assertEquals(1, refusals);
		assertEquals("0", Pref.getValue(login, Const.LOGIN, "0"));
		assertFalse(waiting());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(PendingEventService.STARTED);
	}

	/** Forgot sends the reset e-mail and shows the confirmation; a bad or unknown number is refused. */
	@Test
	public void forgotPasswordMailsTheReset() throws Exception {
		host.account(ANN, "Ann", "secret1");
		Login login = host.open(Login.class);
		AppHost.type(login, R.id.txt_ph_Number, "");
		host.click(login, R.id.btn_forget);
		assertEquals("Input Error: Please enter a valid 10 digit phone number.", dialog());
		AppHost.type(login, R.id.txt_ph_Number, BOB);
		host.click(login, R.id.btn_forget);
		assertEquals("Alert: This mobile number is not registered", dialog());
		assertTrue(host.backend.emailOutbox().isEmpty());

		AppHost.type(login, R.id.txt_ph_Number, ANN);
		host.click(login, R.id.btn_forget);
		assertEquals("Reset Password Successful: Please check your email for password reset instructions", dialog());
		Backend.Email mail = host.backend.emailOutbox().get(0);
		assertEquals("ann@example.com", mail.to);
		String password = mail.body.replaceAll(".* is (\\S+) .*", "$1");
		assertTrue(host.login(ANN, password) instanceof Calendar);
	}

	/** The profile loads from the backend; bad e-mail and short password are refused; edits are saved. */
	@Test
	public void updateProfileLoadsChecksAndSaves() throws Exception {
		host.account(ANN, "Ann", "secret1");
		host.login(ANN, "secret1");
		UpdateProfile profile = host.open(UpdateProfile.class);
		assertEquals(ANN + "|Ann|Test|ann@example.com|12345|", text(profile, R.id.txt_PhNumber) + "|" + text(profile, R.id.txt_FName)
				+ "|" + text(profile, R.id.txt_LName) + "|" + text(profile, R.id.txt_Email) + "|" + text(profile, R.id.txt_ZipCode)
				+ "|" + text(profile, R.id.txt_Pass));

		AppHost.type(profile, R.id.txt_Email, "annie@example");
		AppHost.type(profile, R.id.txt_Pass, "newpass1");
		host.click(profile, R.id.btn_Update);
		assertEquals("Update Profile: Enter a valid email Id.", dialog());
		AppHost.type(profile, R.id.txt_Email, "annie@example.com");
		AppHost.type(profile, R.id.txt_Pass, "short");
		host.click(profile, R.id.btn_Update);
		assertEquals("Update Profile: Password should be at least 6 characters.", dialog());

		AppHost.type(profile, R.id.txt_FName, "Annie");
		AppHost.type(profile, R.id.txt_Pass, "newpass1");
		host.click(profile, R.id.btn_Update);
		assertEquals("Updated Profile:  Successfully!", dialog());
		UpdateProfile reloaded = host.open(UpdateProfile.class);
		assertEquals("Annie|annie@example.com", text(reloaded, R.id.txt_FName) + "|" + text(reloaded, R.id.txt_Email));
		Pref.setValue(host.app, Const.ISLOGIN, "0");
		drain(reloaded);
		assertTrue(host.login(ANN, "newpass1") instanceof Calendar);
	}

	private static final int[] MENU = { R.id.btn_Invites, R.id.btn_Calendar, R.id.btn_Upcoming, R.id.btn_Groups,
			R.id.btn_Messages, R.id.btn_UpdateProfile };
	private static final Class<?>[] SCREENS = { Invites.class, Calendar.class, UpComing.class, Group.class, Messages.class,
			UpdateProfile.class };

	/** Each menu screen shows the user's name, the version and the badge, and its menu opens the five others. */
	@Test
	public void slideMenuSwitchesBetweenTheSixScreens() throws Exception {
		host.account(ANN, "Ann", "secret1");
		host.login(ANN, "secret1");
		String version = "Version " + Utils.getVersionName(host.app) + "(35)";
		for (int s = 0; s < SCREENS.length; s++) {
			Pref.setValue(host.app, Const.NO_OF_PENDING_EVENT, "3");
			@SuppressWarnings("unchecked")
			Activity screen = host.open((Class<Activity>) SCREENS[s]);
			drain(screen);
			String name = SCREENS[s].getSimpleName();
			assertEquals(name, "ANN|" + version, text(screen, R.id.txt_UserName) + "|" + text(screen, R.id.txt_VersionName));
			if (s > 0) // Invites counts its own (empty) list
				assertEquals(name, "3", text(menu(screen), R.id.bageValue));
			for (int b = 0; b < MENU.length; b++) {
				screen.findViewById(MENU[b]).performClick();
				Intent started = shadowOf(screen).getNextStartedActivity();
				if (b == s)
					assertNull(name, started);
				else
					assertEquals(name, SCREENS[b].getName(), started.getComponent().getClassName());
			}
			assertTrue(name, screen.isFinishing());
		}
	}

	/** Logout closes every open screen, clears ISLOGIN and shows Login, which then waits for the user. */
	@Test
	public void logoutClosesEveryScreenAndShowsLogin() throws Exception {
		host.account(ANN, "Ann", "secret1");
		Calendar calendar = (Calendar) host.login(ANN, "secret1");
		UpComing upcoming = host.open(UpComing.class);
		Group group = host.open(Group.class);
		host.click(group, R.id.bt_logout);
		assertTrue(calendar.isFinishing() && upcoming.isFinishing() && group.isFinishing());
		assertEquals("0", Pref.getValue(group, Const.ISLOGIN, ""));
		Login login = host.next(group);
		assertEquals(ANN, text(login, R.id.txt_ph_Number));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** The server's notice refusing a sign-up shows whole, with an empty text or commas in its text. */
	@Test
	public void signUpShowsTheServersNoticeWhole() {
		SignUp signUp = host.open(SignUp.class);
		fill(signUp, ANN, "Ann", "Lee", "ann@example.com", "secret1", "secret1", "12345");
		host.backend.notice("signup", "27", "Sign Up closed", "");
		host.click(signUp, R.id.btn_Signup_SignUP);
		assertEquals("Sign Up closed: ", dialog());
		host.backend.notice("signup", "27", "Update", "Please update ZeeCal, then sign up, it takes a minute");
		host.click(signUp, R.id.btn_Signup_SignUP);
		assertEquals("Update: Please update ZeeCal, then sign up, it takes a minute", dialog());
		assertTrue(host.backend.smsOutbox().isEmpty());
	}

	/** A notice instead of the categories stops the login there; Login stays with the notice shown. */
	@Test
	public void loginStopsAtTheCategoriesNotice() throws Exception {
		host.account(ANN, "Ann", "secret1");
		host.backend.notice("msgroupcategoryupdated", "27", "Update", "Please update the app");
		Activity screen = host.login(ANN, "secret1");
		assertTrue(screen instanceof Login);
		assertEquals("Update: Please update the app", dialog());
		assertEquals("0", Pref.getValue(screen, Const.LOGIN, "0"));
		assertFalse(waiting());
	}

	/** A popup the server adds to the profile reply keeps the profile. */
	@Test
	public void profileLoadsWithTheServersPopup() throws Exception {
		host.account(ANN, "Ann", "secret1");
		host.login(ANN, "secret1");
		host.backend.notice("getprofile", "0", "Welcome", "Your profile is complete");
		UpdateProfile profile = host.open(UpdateProfile.class);
		assertEquals("Ann|ann@example.com", text(profile, R.id.txt_FName) + "|" + text(profile, R.id.txt_Email));
	}

	/** The network drops between two steps of the login chain: the chain stops and its progress closes. */
	@Test
	public void loginChainLetsGoWhenTheNetworkDrops() throws Exception {
		Login login = loggingIn();
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			net.setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, false, NetworkInfo.State.DISCONNECTED));
		host.settle();
		assertFalse(waiting());
		assertEquals("0", Pref.getValue(login, Const.LOGIN, "0"));
	}

	/** A forgot-password reply that carries a notice ("caption,message") shows it as a popup. */
	@Test
	public void forgotPasswordShowsTheNoticeOfItsReply() throws Exception {
		host.account(ANN, "Ann", "secret1");
		host.backend.notice("forgotpassword", "0", "Password reset", "Check your e-mail");
		Login login = host.open(Login.class);
		AppHost.type(login, R.id.txt_ph_Number, ANN);
		host.click(login, R.id.btn_forget);
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(popup.isShowing());
		assertEquals("Password reset|Check your e-mail", ((TextView) shadowOf(popup).getCustomTitleView()).getText().toString().trim()
				+ "|" + ((TextView) shadowOf(popup).getView()).getText());
		popup.cancel();
	}

	// ---------------------------------------------------------------- helpers

	/** Ann logs in on Login; returns once logincheck has answered, its reply still waiting on the main looper. */
	private Login loggingIn() throws Exception {
		host.account(ANN, "Ann", "secret1");
		Pref.setValue(host.app, Const.GCMTOKEN, "device-token-9");
		Login login = host.open(Login.class);
		AppHost.type(login, R.id.txt_ph_Number, ANN);
		AppHost.type(login, R.id.txt_Password, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		for (int i = 0; i < 2000 && !Pref.getValue(login, Const.USERID, "").equals("1"); i++)
			Thread.sleep(10); // logincheck answered; its reply waits on the main looper
		return login;
	}

	/** The latest alert as "title: message" (just the message when untitled). */
	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence title = shadowOf(d).getTitle();
		return (title == null || title.length() == 0 ? "" : title + ": ") + shadowOf(d).getMessage();
	}

	/** Whether a "Please wait..." progress dialog is up. */
	private static boolean waiting() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && d.isShowing())
				return true;
		return false;
	}

	/** The slide menu of a menu screen (its header has a badge of its own). */
	private static View menu(Activity a) {
		return (View) a.findViewById(R.id.txt_UserName).getParent();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void fill(SignUp s, String phone, String first, String last, String email, String pass, String again, String zip) {
		int[] ids = { R.id.txt_PhNumber, R.id.txt_FName, R.id.txt_LName, R.id.txt_Email, R.id.txt_Pass, R.id.txt_ConPass, R.id.txt_ZipCode };
		String[] values = { phone, first, last, email, pass, again, zip };
		for (int i = 0; i < ids.length; i++)
			AppHost.type(s, ids[i], values[i]);
	}

	/** Signs mobile up on the SignUp screen (not activated). */
	private void signUp(String mobile) {
		SignUp s = host.open(SignUp.class);
		fill(s, mobile, "Bob", "Test", "bob@example.com", "secret1", "secret1", "12345");
		host.click(s, R.id.btn_Signup_SignUP);
		drain(s);
	}

	/** Forgets the screens a already started (Robolectric keeps one queue for the whole app). */
	private static void drain(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null)
			;
	}

	/** A backend call as another device would make it (arranges the backend's state). */
	private void post(String service, String json) throws Exception {
		host.ask(service, json);
	}

	private static String event(int owner, String name, long start, String invitee) {
		return "{\"userid\":\"" + owner + "\",\"eventname\":\"" + name + "\",\"event_st_time\":\"" + start + "\",\"event_end_time\":\""
				+ (start + 3600) + "\",\"venue\":\"Hall\",\"apptext\":\"\",\"event_type\":\"public\",\"reminders\":[900],"
				+ "\"def_event_gid\":\"0\",\"adhoceventusers\":[" + invitee + "]}";
	}

}
