package com.BradeVia.ZeeCal.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.AddEventApi;
import com.BradeVia.ZeeCal.api.GetLatestGroupMembersApi;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bean.ReminderBean;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for creating one event. It collects the title, times, reminders, type and invitees, sends
 * them to the server and stores the created event locally. Invitee and reminder choices live in
 * the static lists Event_Add_Invitees.objList and Reminders.objList, which this screen clears on
 * start, on cancel and on success.
 */
public class EventDefination extends Activity implements View.OnClickListener {
	public static String TAG = "EventDefination";

	public String def_Event_gid = null;

	private EditText txtLocation, txtTitle, txtDetail;
	private LinearLayout txtReminder, txtTime, txtType;
	private TextView txtStartDate, txtRmdCount, txtInvitees;
	public static TextView txttypeName = null;
	private RelativeLayout txt_Invitees;
	private InputMethodManager objInputMethodManager;
	private AddEventApi addEventApi;
	private String No_Of_Reminder, ReminderList;
	private CheckBox chk_AllowGuest;

	private boolean isFirstTime = true;

	private Dialog alert = null;
	private WaitProc waitProc = null;
	private String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventdefiantion);
		// Each created screen is added to this shared list; onDestroy removes it.
		if (Utils.screen_al == null) {
			Utils.screen_al = new ArrayList<Activity>();
		}
		Utils.screen_al.add(this);
		objInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// this is first time create event so this event has no group id so, set
		// it to null from previous value...
		def_Event_gid = null;
		// clear invitees and reminders left over from a previous event
		Event_Add_Invitees.objList = null;
		Reminders.objList = null;
		// Init all UI element seen
		// on screen
		Header header = ((Header) findViewById(R.id.header));
		header.txt_Left.setVisibility(View.VISIBLE);
		header.txt_Right.setVisibility(View.VISIBLE);
		header.img_Left.setVisibility(View.VISIBLE);
		header.img_Right.setVisibility(View.VISIBLE);
		// setting header title
		header.pageTitle.setText("Create Event");
		// setting header left button
		header.txt_Left.setText("Cancel");
		// setting header right button
		header.txt_Right.setText("Done");
		header.btnLeft.setBackgroundResource(R.drawable.btn_dark_gray_anim);

		// setting name of event which is similar to event title
		txtTitle = (EditText) findViewById(R.id.txt_Title);
		// setting location of event
		txtLocation = (EditText) findViewById(R.id.txt_Location);
		// setting detail of event
		txtDetail = (EditText) findViewById(R.id.txt_Detail);

		// setting time of event
		txtStartDate = (TextView) findViewById(R.id.txt_StartTime);
		txtRmdCount = (TextView) findViewById(R.id.txt_RmdCount);

		// setting invitees txt ..
		txtInvitees = (TextView) findViewById(R.id.txtInvitees);
		// setting type txt header .. "only you"..
		txttypeName = (TextView) findViewById(R.id.txt_type);

		// Launch screens for time, reminder and type selection
		txtTime = (LinearLayout) findViewById(R.id.txt_Time);
		txtReminder = (LinearLayout) findViewById(R.id.txt_Reminder);
		txtType = (LinearLayout) findViewById(R.id.ll_Type);
		// Launch new Activity for invitees selection
		txt_Invitees = (RelativeLayout) findViewById(R.id.txt_invitees);
		chk_AllowGuest = (CheckBox) findViewById(R.id.chk_AllowGuest);
		txtTime.setOnClickListener(this);
		txtReminder.setOnClickListener(this);
		txtType.setOnClickListener(this);
		txt_Invitees.setOnClickListener(this);

		// will set event date(default 1 hour timelap)
		String time = Utils.convertDateToString(new Date(System
				.currentTimeMillis()), "hh:mm a");

		// The DATE extra must be "yyyy/MM/dd". Today's clock time is appended to it, and the
		// result is then rounded.
		long milliSecond = Utils.roundDateTime(Utils.convertStringToDate(
				getIntent().getStringExtra("DATE") + " " + time,
				"yyyy/MM/dd hh:mm a").getTime());

		// Clear the most recent group id left from a previous event
		Const.newGroupId = null;
		Log.d(TAG, "Time is :" + time);
		// default one hour slot starting at the rounded time
		txtStartDate.setTag(Utils.millisToDate(milliSecond,
				"yyyy-dd-MM,EEE hh:mm a")
				+ "#####"
				+ Utils.millisToDate(milliSecond + 60 * 60 * 1000,
						"yyyy-dd-MM,EEE hh:mm a"));

		// The text is for display only. Every later read of the times parses the tag, so the tag
		// must keep the form "start#####end" with both parts in "yyyy-dd-MM,EEE hh:mm a".
		txtStartDate.setText(Utils.millisToDate(milliSecond, "EEE MMM dd hh:mma")
				+ " to "
				+ Utils.millisToDate(milliSecond + 60 * 60 * 1000, "hh:mma"));

		header.btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				objInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// Both lists are static, so they are cleared here or the next event would start
				// with these choices.
				Reminders.objList = null;
				Event_Add_Invitees.objList = null;
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		header.btnRight.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View view) {
				objInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// A null result means the title is set and the invitee list is non-empty, so the
				// loop below cannot see a null list.
				String erroMsg = Validation();
				if (erroMsg == null) {
					String eventusers = "";
					String adhoceventusers = "";
					for (MemberBean memberBean : Event_Add_Invitees.objList) {
						// A non-zero memberID is a group member and is sent by id. Zero is an ad
						// hoc contact, sent with its name, mobile, email and zip.
						if (memberBean.memberID != 0) {

							// Const.newGroupId overrides everything. Otherwise the first group
							// member's group wins and later members don't change it.
							if (Const.newGroupId == null) {

								if (def_Event_gid == null) {
									def_Event_gid = String
											.valueOf(memberBean.group.groupID);
								}
							} else {
								def_Event_gid = Const.newGroupId;
							}

							// The current user, matched by mobile, is left out of eventusers but
							// can still supply the group id above.
							if (!Pref.getValue(EventDefination.this,
									Const.USERNAME, "").equals(
											memberBean.m_mobile))
								eventusers += "," + "{" + "\"groupid\":"
										+ memberBean.group.groupID + ","
										+ "\"memberid\":" + memberBean.memberID
										+ "}";
						} else {

							// Backslashes are escaped before quotes. The other order would double
							// the backslashes just added for the quotes.
							adhoceventusers += ","
									+ "{"
									+ "\"firstname\":\""
									+ memberBean.m_firstName.replace("\\",
											"\\\\").replace("\"", "\\\"")
									+ "\","
									+ "\"lastname\":\""
									+ memberBean.m_lastName.replace("\\",
											"\\\\").replace("\"", "\\\"")
									+ "\","
									+ "\"mobile\":\""
									+ memberBean.m_mobile
									+ "\","
									+ "\"emailId\":\""
									+ memberBean.m_email
									+ "\","
									+ "\"zipcode\":\""
									+ memberBean.m_zip
									+ "\""
									+ "}";

						}

					}

					// Non-private events with no group id yet fall back to Const.zeeGroupId.
					if (!Utils
							.getCreateventType(
									txttypeName.getText().toString())
							.equals("private") && def_Event_gid == null) {
						def_Event_gid = Const.zeeGroupId;
					}

					// create the JSONString for "AddEventAPI"
					String jsonString;

					System.out.println("USER ID::"
							+ Pref.getValue(EventDefination.this,
									Const.USERNAME, "0"));

					// The JSON is built by hand. Times are epoch seconds parsed from the tag. With
					// no reminder choice, it sends one reminder with value 900. A null group id is
					// sent as "0". The leading comma of each user list is cut with substring(1).
					jsonString = "{"
							+ "\"userid\":\""
							+ Pref.getValue(EventDefination.this, Const.USERID,
									"0")
							+ "\","
							+ "\"deviceid\":\""
							+ Utils.getDeviceID(EventDefination.this)
							+ "##"
							+ Pref.getValue(EventDefination.this,
									Const.GCMTOKEN, "") + "\","
							+ "\"deviceIdType\":\"Android Sandbox\","
							+ "\"eventname\":\""
							+ txtTitle.getText().toString().replace("\\",
									"\\\\").replace("\"", "\\\"") + "\","
							+ "\"event_st_time\":\""
							+ (int) (Utils.convertStringToDate(txtStartDate
									.getTag().toString().split("#####")[0],
									"yyyy-dd-MM,EEE hh:mm a").getTime() / 1000)
							+ "\","
							+ "\"event_end_time\":\""
							+ (int) (Utils.convertStringToDate(txtStartDate
									.getTag().toString().split("#####")[1],
									"yyyy-dd-MM,EEE hh:mm a").getTime() / 1000)
							+ "\","
							+ "\"recurring\":\"" + "n"
							+ "\"," + "\"no_of_reminders\":\""
							+ (No_Of_Reminder == null ? 1 : No_Of_Reminder)
							+ "\"," + "\"reminders\":[" + (ReminderList != null
							&& !ReminderList.equals("") ? ReminderList : 900)
							+ "],"
							+ "\"venue\":\""
							+ txtLocation.getText().toString().replace("\\",
									"\\\\").replace("\"", "\\\"") + "\","
							+ "\"event_type\":\""
							+ Utils.getCreateventType(txttypeName.getText().toString()).toLowerCase() + "\","
							+ "\"def_event_gid\":\""
							+ (def_Event_gid != null ? def_Event_gid : "0")
							+ "\","
							+ "\"apptext\":\""
							+ txtDetail.getText().toString().replace("\\",
									"\\\\").replace("\"", "\\\"")
									.replace("\n", "\\n")

							+ "\","
							+ (Pref.getValue(EventDefination.this,
									Const.USERNAME, "0").equals("5550000000") ? "\"test_reminder\":\""
									+ txtRmdCount.getText().toString() + "\","
									: "")
							+ "\"eventusers\":["
							+ (eventusers.length() > 0 ? eventusers
									.substring(1) : "") + "],"
							+ "\"two_way_event\":\""
							+ "y"
							+ "\","
							+ "\"allow_attendee_messaging\":\""
							+ (chk_AllowGuest.isChecked() == true ? "y" : "n")
							+ "\","
							+ "\"adhoceventusers\":["
							+ (adhoceventusers.length() > 0 ? adhoceventusers
									.substring(1) : "")
							+ "]"
							+ "}";
					// The reply arrives on handler with what == 1.
					if (WebInterface.isOnline(EventDefination.this)) {
						addEventApi = new AddEventApi(1, EventDefination.this,
								handler, jsonString);
						addEventApi.execute();
					} else
						Utils.showAlert(EventDefination.this,
								"Sorry! No Network available");

				} else
					Utils.showAlertDialog(EventDefination.this, "Input Error",
							erroMsg, "OK").show();
			}
		});

		txtDetail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Hides the keyboard on every focus change of the detail field, both gaining and
				// losing focus.
				objInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);				
			}
		});
	}

	@Override
	public void onClick(View view) {
		objInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		switch (view.getId()) {

		case R.id.txt_Time:
			Intent intent = new Intent(EventDefination.this, Schedule.class);
			intent.putExtra("START_DATE",
					txtStartDate.getTag().toString().split("#####")[0]);
			intent.putExtra("END_DATE",
					txtStartDate.getTag().toString().split("#####")[1]);
			startActivityForResult(intent, 1);

			break;

		case R.id.txt_Reminder: {
			// Select number of reminder
			startActivityForResult(
					new Intent(EventDefination.this, Reminders.class)
							.putExtra("START_DATE", txtStartDate.getTag()
									.toString().split("#####")[0]), 2);
			break;
		}

		case R.id.ll_Type: { // Select event Type
			startActivityForResult(
					new Intent(EventDefination.this, Types.class).putExtra(
							"TYPE_NAME", txttypeName.getText().toString()), 4);
			break;
		}
		case R.id.txt_invitees: {
			// Private events always pass FROM_EVENT_GROUP "0". Other types pass "0" once invitees
			// exist and "1" before.
			if (Utils.getCreateventType(
					txttypeName.getText().toString()).equalsIgnoreCase(
							"private"))
				startActivityForResult(new Intent(EventDefination.this,
						Event_Add_Invitees.class).putExtra("FROM_EVENT_GROUP",
								"0"), 3);
			else {
				startActivityForResult(
						new Intent(EventDefination.this,
								Event_Add_Invitees.class).putExtra(
								"FROM_EVENT_GROUP",
								(Event_Add_Invitees.objList != null && Event_Add_Invitees.objList
										.size() > 0) ? "0" : "1"), 3);

			}
			break;
		}
		}
	}

	/**
	 * Requires a non-blank title and at least one invitee shown by name. The shown names leave out
	 * the current user, so a list holding only the current user fails.
	 */
	private String Validation() {
		String errMsg = null;
		if (txtTitle.getText().toString().trim().equals("")) {
			errMsg = "Enter a Name for this event";

		} else if (Event_Add_Invitees.objList == null
				|| Event_Add_Invitees.objList.size() == 0
				|| txtInvitees.getText().toString().trim() == null
				|| txtInvitees.getText().toString().trim().equals(""))
			errMsg = "Add atleast one invitee";
		return errMsg;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes: 1 is times, 2 is reminders, 3 is invitees and 4 is type. Results other
		// than RESULT_OK are ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			txtStartDate.setTag(data.getStringExtra("START_DATE") + "#####"
					+ data.getStringExtra("END_DATE"));

			txtStartDate.setText(Utils.convertDateStringToString(data
					.getStringExtra("START_DATE"), "yyyy-dd-MM,EEE hh:mm a",
					"EEE MMM dd hh:mma")
					+ " to "
					+ Utils.convertDateStringToString(data
							.getStringExtra("END_DATE"),
							"yyyy-dd-MM,EEE hh:mm a", "hh:mma"));
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			// Kept as strings and inserted into the request JSON as they are.
			No_Of_Reminder = data.getStringExtra("REMINDER_TOTAL");
			ReminderList = data.getStringExtra("REMINDER_LIST");
			txtRmdCount.setText(data.getStringExtra("REMINDER_TITLE_LIST"));
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			String memberName = "";
			// search up for all selected member since its singleton value
			if (Event_Add_Invitees.objList != null)
				for (MemberBean mBean : Event_Add_Invitees.objList) {
					if (!Pref.getValue(this, Const.USERNAME, "").equals(
							mBean.m_mobile))
						memberName += ", " + mBean.m_firstName + " "
								+ mBean.m_lastName;
				}
			// cut the leading ", " from the joined names
			if (memberName.length() > 0)
				memberName = memberName.substring(1).trim();
			// if no member selected memberName must be an empty string..
			txtInvitees.setText(memberName);
		} else if (requestCode == 4 && resultCode == RESULT_OK) {
			if (txttypeName.getText().toString().trim()
					.equalsIgnoreCase("Only you")) {

			} else
				isFirstTime = true;

			txttypeName.setText(data.getStringExtra("TYPENAME"));
		}

	}

	/**
	 * Call only in case of event added successfully by User..
	 */
	private void HandlerCompleteCall() {
		// Clears the static choices and the group ids, then returns the start day as "yyyy/MM/dd"
		// in Current_Date.
		Reminders.objList = null;
		Event_Add_Invitees.objList = null;
		// reset the group ids so the next event does not reuse them
		def_Event_gid = null;
		Const.newGroupId = null;
		setResult(RESULT_OK, new Intent().putExtra(
				"Current_Date",
				Utils.convertDateStringToString(txtStartDate.getTag()
						.toString().trim().split("#####")[0],
						"yyyy-dd-MM,EEE hh:mm a", "yyyy/MM/dd")));
		finish();
	}

	/**
	 * Two responses arrive here. what == 1 is the add-event reply, which fills eventBean. arg1 ==
	 * 2 with arg2 == 0 is the later group-members reply, which inserts that same eventBean, so it
	 * relies on the first branch having run.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		EventBean eventBean;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Only arg2 == 200 is handled; any other status leaves the screen open with no
				// feedback.
				if (msg.arg2 == 200) {
					try {
						// The optional message is expected as "title,body". The text before the
						// first comma becomes the popup title and the text after it becomes the
						// body.
						if (msg.obj != null
								&& !((String) msg.obj).equals(""))
							message = ((String) msg.obj);
						JSONObject jsone = new JSONObject(
								addEventApi.APIresponse);
						eventBean = new EventBean();

						// Any parse failure here or below is caught and printed; the screen then
						// closes with a notice (see the catch).
						eventBean.eventid = Integer.parseInt(jsone
								.getString("event_id"));
						eventBean.eventname = txtTitle.getText().toString()
								.trim();
						eventBean.venue = txtLocation.getText().toString()
								.trim();
						eventBean.event_shareable = "y";
						eventBean.event_type = Utils.getCreateventType(txttypeName
								.getText().toString().trim().toLowerCase());
						eventBean.event_owner = "y";
						eventBean.def_event_gid = def_Event_gid;
						eventBean.total_invitees = Event_Add_Invitees.objList == null ? "0"
								: String
										.valueOf(Event_Add_Invitees.objList
												.size());
						eventBean.total_acceptance = "0";
						eventBean.total_declines = "0";
						eventBean.total_undecided = Event_Add_Invitees.objList == null ? "0"
								: String
										.valueOf(Event_Add_Invitees.objList
												.size());
						eventBean.apptext = txtDetail.getText().toString();
						eventBean.event_st_time = String.valueOf(Utils
								.convertStringToDate(
										txtStartDate.getTag().toString()
												.split("#####")[0],
										"yyyy-dd-MM,EEE hh:mm a").getTime() / 1000);
						eventBean.event_end_time = String.valueOf(Utils
								.convertStringToDate(
										txtStartDate.getTag().toString()
												.split("#####")[1],
										"yyyy-dd-MM,EEE hh:mm a").getTime() / 1000);
						eventBean.recurring = false;
						eventBean.two_way_event = false;
						eventBean.get_noofguests = "n";
						eventBean.allow_attendee_messaging = (chk_AllowGuest
								.isChecked() == true ? "y" : "n");
						eventBean.Date = Utils.convertDateToString(
								Utils.convertStringToDate(
										txtStartDate.getTag().toString()
												.split("#####")[0],
										"yyyy-dd-MM,EEE hh:mm a"),
								"yyyy/MM/dd");
						eventBean.IsAccepted = true;

						JSONArray reminderJSone = new JSONArray(jsone
								.getString("reminders"));
						// The first server reminder becomes the fire time, so the response must
						// hold at least one reminder.
						eventBean.FireTime = reminderJSone.getString(0);

						ArrayList<ReminderBean> reminderList = new ArrayList<ReminderBean>();
						// Adding reminders in Reminder table with second field
						if (Reminders.objList != null) {
							// Reminders are paired by position: the n-th chosen reminder gets the
							// n-th value from the response.
							int index = 0;
							for (ReminderBean rBean : Reminders.objList) {
								rBean.second = reminderJSone.getString(index);
								reminderList.add(rBean);
								index++;
							}
						} else {
							// Reminders wasn't opened: the default reminder sent comes back as its fire time
							for (int i = 0; i < reminderJSone.length(); i++)
								reminderList.add(Utils.priperReminderList(
										Long.parseLong(eventBean.event_st_time),
										reminderJSone.getLong(i)));
						}
						eventBean.reminders = reminderList;
						eventBean.users = Event_Add_Invitees.objList;
						eventBean.FromUserName = Pref.getValue(
								EventDefination.this, Const.FIRSTNAME, "")
								+ " "
								+ Pref.getValue(EventDefination.this,
										Const.LASTNAME, "");

						// if it is personal event or if it is create_new_group
						// option has been used so skip this api call..
						if (def_Event_gid != null && !def_Event_gid.equals("")) {
							if (!def_Event_gid.equals("0")) {
								if (WebInterface
										.isOnline(EventDefination.this)) {
									new GetLatestGroupMembersApi(2,
											EventDefination.this, handler,
											def_Event_gid, true).execute();
								} else
									Utils.showAlert(EventDefination.this,
											"Sorry! No Network available");
							}
						} else {

							new EventBll(EventDefination.this)
									.insertData(eventBean);
							// Event added, show the server message in a
							// popup before closing this screen
							if (message != null && !message.equals("")) {
								alert = Utils.showPopUpAlertDialog(
										EventDefination.this, message
												.split(",")[0], message
												.substring(message.indexOf(",") + 1));

								alert.show();
								// The dialog closes itself after a delay based on body length;
								// cancelling it closes the screen at once.
								waitProc = new WaitProc(
										message.substring(message.indexOf(",") + 1).length(), alert,
										2);
								waitProc.start();
								alert
										.setOnCancelListener(new DialogInterface.OnCancelListener() {

											@Override
											public void onCancel(
													DialogInterface dialog) {
												alert.dismiss();
												// Interrupting the sleeping timer makes run() end in
												// the InterruptedException catch before it posts to
												// waitHandler. Without that, the timer would call
												// HandlerCompleteCall a second time after the cancel
												// path already did.
												waitProc.interrupt();
												waitProc = null;
												alert = null;
												HandlerCompleteCall();
											}
										});
							} else {
								HandlerCompleteCall();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// The event exists on the server: the screen closes so that Done
						// doesn't send it again, and the calendar's fetch brings it.
						Utils.showAlert(EventDefination.this,
								"Event created, but not yet stored on this device");
						HandlerCompleteCall();
					}

				}
			} else if (msg.arg1 == 2 && msg.arg2 == 0) {

				// here after getting necessarry info,
				// its turn to add event in sqlite and after that
				new EventBll(EventDefination.this).insertData(eventBean);
				// Event added, show the server message in a popup
				// before closing this screen
				if (message != null && !message.equals("")) {
					alert = Utils.showPopUpAlertDialog(EventDefination.this,
							message.split(",")[0], message.substring(message.indexOf(",") + 1));

					alert.show();
					waitProc = new WaitProc(message.substring(message.indexOf(",") + 1).length(), alert, 2);
					waitProc.start();

					alert
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									alert.dismiss();
									waitProc.interrupt();
									waitProc = null;
									alert = null;
									HandlerCompleteCall();
								}
							});
				} else {
					HandlerCompleteCall();
				}
			}
		}
	};

	/**
	 * Closes the given dialog after a delay that depends on the message length.
	 */
	private class WaitProc extends Thread {
		private Dialog alertDialog = null;
		private int length = 0;
		private int what;
		private Handler waitHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					alertDialog.dismiss();
					alertDialog = null;
					// Only what == 2 closes the screen once the dialog is gone.
					if (what == 2) {
						HandlerCompleteCall();
					}
				} catch (Exception e) {
					e.printStackTrace();
					com.BradeVia.ZeeCal.utils.Log.error(getClass() + ":::WaitProc handler():: ", e);
				}

			}
		};

		/**
		 * 
		 * @param length
		 *            length of the message, longer messages stay open longer
		 *            (beyond 50 chars).
		 * @param alert
		 *            as dialog that must have to pop up open and close after
		 *            specific time.
		 * @param what
		 *            2 to finish this screen once the dialog is closed.
		 */
		public WaitProc(int length, Dialog alert, int what) {
			this.length = length;
			alertDialog = alert;
			this.what = what;
		}

		@Override
		public void run() {
			try {
				int second;

				// Messages of up to 50 chars stay open 10 s. Each further started block of 10
				// chars adds 2 s. For example, 51 chars gives 5 + (0 + 1) * 2 + 5 = 12 s, and 75
				// chars gives 5 + (2 + 1) * 2 + 5 = 16 s.
				if (length <= 50)
					second = 5 + 5;
				else
					second = 5 + (((length - 50) / 10) + 1) * 2 + 5;

				// Sleeps on this worker thread, then posts to waitHandler so the dialog is dismissed
				// on the thread that created the handler.
				Thread.sleep(second * 1000);

				waitHandler.sendEmptyMessage(0);

			} catch (InterruptedException e) {
				com.BradeVia.ZeeCal.utils.Log.error("" + getClass(), e);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Utils.screen_al != null)
			Utils.screen_al.remove(this);
	}
}
