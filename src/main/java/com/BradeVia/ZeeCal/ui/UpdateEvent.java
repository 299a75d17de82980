/*
 * Lets the user edit an existing calendar event and send the changes to the server. onCreate loads
 * the event, its reminders and its invitees from the local store by the id in the intent and fills
 * the form. It also seeds static lists that the Reminders and Event_Add_Invitees screens share
 * with this one. The time, reminder and invitee rows open those screens for results, and
 * onActivityResult writes their answers back into the form and fields. Done validates, diffs the
 * invitees against the stored ones, builds a JSON request and runs UpdateEventApi, whose handler
 * saves the event locally, shows the server message and closes the screen.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.UpdateEventApi;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bean.ReminderBean;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.bll.MemberBll;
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
 * Edit screen for one event; it handles clicks on the time, reminder and invitee rows itself,
 * while the two header buttons get their own listeners.
 */
public class UpdateEvent extends Activity implements View.OnClickListener {

	public static String TAG = UpdateEvent.class.getSimpleName();

	private EditText txtTitle, txtLocation, txtDetail;
	private TextView txtStartDate, txtRmdCount, txtInvitees, txttypeName;
	private LinearLayout txtTime, txtReminder, txtType;

	/**
	 * EventID holds the event id as text. ReminderList holds reminder offsets in seconds,
	 * separated by commas, and No_Of_Reminder holds their count as text; the reminder screen's
	 * result replaces both.
	 */
	private String EventID, ReminderList = "", No_Of_Reminder;

	private UpdateEventApi updateEventApi;

	/**
	 * Rows loaded for EventID in onCreate; the success handler copies owner, sharing, response
	 * counts and recurrence from the first entry.
	 */
	private ArrayList<EventBean> objList;

	private EventBean objBean = null;

	private CheckBox chk_AllowGuest;

	private Dialog alert = null;
	/**
	 * Popup for the server message and the thread that dismisses it later; the popup's cancel
	 * listener stops the thread and clears both.
	 */
	private WaitProc waitProc = null;

	private RelativeLayout txt_Invitees;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_event);

		Header header = (Header) findViewById(R.id.header);
		header.txt_Left.setVisibility(View.VISIBLE);
		header.txt_Right.setVisibility(View.VISIBLE);

		header.img_Left.setVisibility(View.VISIBLE);
		header.img_Right.setVisibility(View.VISIBLE);

		header.pageTitle.setText("Update Event");
		header.txt_Left.setText("Cancel");
		header.txt_Right.setText("Done");

		header.btnLeft.setBackgroundResource(R.drawable.btn_dark_gray_anim);

		txtTitle = (EditText) findViewById(R.id.txt_Title);
		txtLocation = (EditText) findViewById(R.id.txt_Location);
		txtDetail = (EditText) findViewById(R.id.txt_Detail);
		txtStartDate = (TextView) findViewById(R.id.txt_StartTime);
		txtRmdCount = (TextView) findViewById(R.id.txt_RmdCount);
		txtInvitees = (TextView) findViewById(R.id.txtInvitees);
		txttypeName = (TextView) findViewById(R.id.txt_type);
		chk_AllowGuest = (CheckBox) findViewById(R.id.chk_AllowGuest);

		txtTime = (LinearLayout) findViewById(R.id.txt_Time);
		txtReminder = (LinearLayout) findViewById(R.id.txt_Reminder);
		txtType = (LinearLayout) findViewById(R.id.ll_Type);
		txt_Invitees = (RelativeLayout) findViewById(R.id.txt_invitees);

		txtTime.setOnClickListener(this);
		txtReminder.setOnClickListener(this);
		txt_Invitees.setOnClickListener(this);

		EventID = getIntent().getStringExtra("EVENTID");

		objList = new EventBll(this).List(Integer.parseInt(EventID), "");

		if (objList != null && objList.size() > 0) {

			objBean = objList.get(0);

			txtTitle.setText(objBean.eventname);
			txtLocation.setText(objBean.venue);
			// The tag keeps start and end in the yyyy-dd-MM,EEE hh:mm a pattern, joined by #####.
			// Schedule, Reminders, the request and the local save all split it back on that
			// separator. Stored times are epoch seconds, hence the multiply by 1000.
			txtStartDate
					.setTag(Utils.convertDateToString(new Date(Long.valueOf(objBean.event_st_time) * 1000),
							"yyyy-dd-MM,EEE hh:mm a")
							+ "#####"
							+ Utils.convertDateToString(new Date(Long.valueOf(objBean.event_end_time) * 1000),
									"yyyy-dd-MM,EEE hh:mm a"));

			txtStartDate
					.setText(Utils.convertDateToString(new Date(Long.valueOf(objBean.event_st_time) * 1000), "EEE MMM dd hh:mma")
							+ " to "
							+ Utils.convertDateToString(new Date(Long.valueOf(objBean.event_end_time) * 1000), "hh:mma"));

			if (objBean.get_noofguests.equalsIgnoreCase("y")) {
				chk_AllowGuest.setChecked(true);
			} else {
				chk_AllowGuest.setChecked(false);
			}

			if (objBean.allow_attendee_messaging.equalsIgnoreCase("y")) {
				chk_AllowGuest.setChecked(true);
			} else {
				chk_AllowGuest.setChecked(false);
			}

			// The stored reminders go into the Reminders screen's static list, so the success
			// handler can later pair them with the server's reminder values.
			Reminders.objList = new EventBll(this).ReminderList(Integer.parseInt(EventID));

			double second = 0;
			ReminderList = "";
			String list = "";

			for (ReminderBean rBean : Reminders.objList) {
				double reminderSeconds = 0;

				// Each of minute, hours and day is read as the integer before its first space and
				// converted to seconds; minute 30, hours 1 and day 0 give 1800 + 3600 = 5400.
				reminderSeconds = reminderSeconds + (Integer.parseInt(rBean.minute.substring(0, rBean.minute.indexOf(" ")).trim()) * 60);

				reminderSeconds = reminderSeconds + (Integer.parseInt(rBean.hours.substring(0, rBean.hours.indexOf(" ")).trim()) * 3600);

				reminderSeconds = reminderSeconds + (Integer.parseInt(rBean.day.substring(0, rBean.day.indexOf(" ")).trim()) * 86400);

				// Offsets and labels are built with a leading comma that is cut off after the
				// loop, so a single 5400 reminder leaves ReminderList as 5400.
				ReminderList = ReminderList + "," + String.valueOf((int) reminderSeconds);

				second += reminderSeconds;

				list = list + "," + Utils.getReminderTextToDisplay(reminderSeconds);

			}

			if (ReminderList.length() > 0)
				ReminderList = ReminderList.substring(1);
			// the stored reminders go out as they are until the reminder screen changes them
			No_Of_Reminder = Reminders.objList.size() > 0 ? String.valueOf(Reminders.objList.size()) : null;

			if (list.length() > 0)
				list = list.substring(1);
			else
				list = "15 Mins";

			txtRmdCount.setText(list);
			txtDetail.setText(objBean.apptext);

			// EventID is rewritten from the loaded row, so the request and later queries use the
			// stored id.
			EventID = objBean.eventid + "";

			// The stored invitees seed the invitee screen's static list, which Validation and the
			// Done diff read later.
			Event_Add_Invitees.objList = new EventBll(this).InviteesList(Integer.parseInt(EventID));

			String memberName = "";

			if (Event_Add_Invitees.objList != null)
				for (MemberBean mBean : Event_Add_Invitees.objList) {

					// The current user, found by matching the username preference against a
					// member's mobile, is left out of the displayed names. The rest are joined
					// with a leading comma, which is trimmed below, so two members show as A B, C
					// D.
					if (!Pref.getValue(this, Const.USERNAME, "").equals(mBean.m_mobile))
						memberName += ", " + mBean.m_firstName + " " + mBean.m_lastName;

				}

			if (memberName.length() > 0)
				memberName = memberName.substring(1).trim();

			txtInvitees.setText(memberName);

			txttypeName.setText(Utils.getEventDescFromEventType(objBean.event_type));
		}

		// Cancel clears both shared static lists before closing, so they do not carry this event's
		// data into a later screen.
		header.btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Reminders.objList = null;
				Event_Add_Invitees.objList = null;
				finish();

			}
		});

		header.btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Validation returns null when the form is acceptable; otherwise it returns the
				// message to show.
				String result = Validation();

				if (result == null) {

					String added_eventusers = "";
					String deleted_eventusers = "";
					String added_adhoceventusers = "";

					// Invitees are reloaded from the local store because the shared list may have
					// been changed on the invitee screen.
					ArrayList<MemberBean> objOldInviteeList = new EventBll(UpdateEvent.this).InviteesList(Integer.parseInt(EventID));

					// drop the current user from the stored invitees before comparing
					if (objOldInviteeList != null) {
						// When the user is not found, the loop leaves index equal to the list
						// size, and the check below then removes nothing.
						int index = 0;
						for (MemberBean mBean : objOldInviteeList) {
							if (Pref.getValue(UpdateEvent.this, Const.USERNAME, "").equals(mBean.m_mobile))
								break;
							index++;
						}
						if (index < objOldInviteeList.size())
							objOldInviteeList.remove(index);
					}

					Log.d(TAG, "====================SIZE================");
					Log.d(TAG, "OLD :: " + objOldInviteeList.size());
					Log.d(TAG, "NEW :: " + Event_Add_Invitees.objList.size());
					Log.d(TAG, "========================================");

					// Each current invitee is looked up by mobile number in the old list. A match
					// is removed from it, so after this loop the old list holds only dropped
					// invitees. The removal inside the inner for-each is followed at once by
					// break, so that iterator is not used again.
					for (MemberBean memberBean : Event_Add_Invitees.objList) {

						boolean isExist = false;

						for (MemberBean oldMemberBean : objOldInviteeList)
							if (oldMemberBean.m_mobile.equals(memberBean.m_mobile)) {
								isExist = true;
								objOldInviteeList.remove(oldMemberBean);
								break;

							}

						Log.d(TAG, "" + isExist + ":: IS EXist");

						if (isExist == false) {

							Log.d(TAG, "Continue loop");

							// An invitee with memberID 0 goes out as an ad hoc user with name,
							// mobile, email and zip; a missing email becomes empty and a missing
							// zip becomes 12345. Any other invitee goes out by member id, with its
							// group id looked up through MemberBll.
							if (memberBean.memberID == 0)
								added_adhoceventusers += "," + "{"
										+ "\"firstname\":\"" + memberBean.m_firstName.replace("\\", "\\\\").replace("\"", "\\\"") + "\","
										+ "\"lastname\":\"" + memberBean.m_lastName.replace("\\", "\\\\").replace("\"", "\\\"") + "\","
										+ "\"mobile\":\"" + memberBean.m_mobile + "\","
										+ "\"emailId\":\"" + (memberBean.m_email == null ? "" : memberBean.m_email) + "\","
										+ "\"zipcode\":\"" + (memberBean.m_zip == null ? "12345" : memberBean.m_zip) + "\""
										+ "}";
							else
								added_eventusers += "," + "{"
										+ "\"groupid\":\"" + new MemberBll(UpdateEvent.this).getGrouId(memberBean.memberID) + "\","
										+ "\"memberid\":\"" + memberBean.memberID + "\""
										+ "}";

						}
					}

					Log.d(TAG, "OUT OLD ARRAY SIZE::" + objOldInviteeList.size());

					// Old invitees left unmatched become deletions and are identified the same way
					// as added members.
					for (MemberBean memberBean : objOldInviteeList) {

						deleted_eventusers += "," + "{"
								+ "\"groupid\":\"" + new MemberBll(UpdateEvent.this).getGrouId(memberBean.memberID) + "\","
								+ "\"memberid\":\"" + memberBean.memberID + "\""
								+

								"}";
					}

					// The request is JSON built by hand. Free-text fields escape backslashes
					// before quotes so the inserted escapes are not doubled, and apptext also
					// turns newlines into \n. Times go out as epoch seconds cast to int. With no
					// reminder stored or chosen, no_of_reminders falls back to 1 and reminders to 900, one
					// 15-minute reminder in seconds, which matches the "15 Mins" label.
					String request = "{\"userid\":\"" + Pref.getValue(UpdateEvent.this, Const.USERID, "0") + "\","
							+ "\"event_id\":\"" + EventID + "\","
							+ "\"eventname\":\"" + txtTitle.getText().toString().trim().replace("\\", "\\\\").replace("\"", "\\\"") + "\","
							+ "\"event_st_time\":\"" + (int) (Utils.convertStringToDate(txtStartDate.getTag().toString().split("#####")[0], "yyyy-dd-MM,EEE hh:mm a").getTime() / 1000)
							+ "\","
							+ "\"event_end_time\":\"" + (int) (Utils.convertStringToDate(txtStartDate.getTag().toString().split("#####")[1], "yyyy-dd-MM,EEE hh:mm a").getTime() / 1000)
							+ "\","
							+ "\"recurring\":\"" + "n" + "\","
							+ "\"no_of_reminders\":\"" + (No_Of_Reminder == null ? 1 : No_Of_Reminder) + "\","
							+ "\"reminders\":[" + ((ReminderList != null && !ReminderList.equals("")) ? ReminderList : "900") + "],"
							+ "\"venue\":\"" + txtLocation.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\","
							+ "\"event_type\":\"" + Utils.geteventType(txttypeName.getText().toString()).toLowerCase() + "\","
							+ "\"apptext\":\"" + txtDetail.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\","
							+ "\"updated_eventusers\":[" + "],"
							+ "\"added_eventusers\":[" + (added_eventusers.length() > 0 ? added_eventusers.substring(1) : "") + "],"
							+ "\"deleted_eventusers\":[" + (deleted_eventusers.length() > 0 ? deleted_eventusers.substring(1) : "") + "],"
							+ "\"two_way_event\":\"" + "y" + "\","
							+ "\"get_noofguests\":\"" + "n" + "\","
							+ "\"allow_attendee_messaging\":\"" + (chk_AllowGuest.isChecked() ? "y" : "n") + "\","
							+ "\"added_adhoceventusers\":[" + (added_adhoceventusers.length() > 0 ? added_adhoceventusers.substring(1) : "") + "]"

							+ "}";

					Log.d(TAG, "======================");
					Log.d(TAG, request);
					Log.d(TAG, "======================");

					// Without a network, nothing is sent and the form stays open. The handler
					// below acts only on messages whose what is 1.
					if (WebInterface.isOnline(UpdateEvent.this)) {
						updateEventApi = new UpdateEventApi(1, UpdateEvent.this, handler, request);
						updateEventApi.execute();
					} else
						Utils.showAlert(UpdateEvent.this, "Sorry! No Network available");
				} else
					Utils.showAlertDialog(UpdateEvent.this, "Input Error", result, "OK").show();

			}
		});

	}

	@Override
	public void onClick(View v) {
		// Request codes 1, 2 and 3 tie each opened screen to its branch in onActivityResult.
		switch (v.getId()) {

		case R.id.txt_Time:
			Intent intent = new Intent(this, Schedule.class);
			// onActivityResult parses the returned START_DATE and END_DATE with this same pattern.
			intent.putExtra("START_DATE", txtStartDate.getTag().toString().split("#####")[0]);
			intent.putExtra("END_DATE", txtStartDate.getTag().toString().split("#####")[1]);
			startActivityForResult(intent, 1);
			break;

		case R.id.txt_Reminder:
			startActivityForResult(
					new Intent(this, Reminders.class).putExtra("START_DATE", txtStartDate.getTag().toString().split("#####")[0]), 2);
			break;

		case R.id.txt_invitees:
			// No invitee list goes in the intent; on return, the names are rebuilt from the shared
			// static list.
			startActivityForResult(new Intent(this, Event_Add_Invitees.class).putExtra("FROM_EVENT_GROUP", "3"), 3);
			break;

		default:
			break;
		}
	}

	private String Validation() {

		String result = null;

		// The title is checked first, so an empty title is reported even when invitees are also
		// missing.
		if (txtTitle.getText().toString().trim().equals(""))
			result = "Enter a Name for this event";

		else if (Event_Add_Invitees.objList == null || Event_Add_Invitees.objList.size() == 0)
			result = "Add atleast one invitee";

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results from cancelled screens are ignored, and the previous values stay in place.
		if (requestCode == 1 && resultCode == RESULT_OK) {

			// The tag is rebuilt in the same start#####end form that the request and save steps
			// split.
			txtStartDate.setTag(data.getStringExtra("START_DATE") + "#####" + data.getStringExtra("END_DATE"));

			txtStartDate.setText(Utils.convertDateStringToString(data.getStringExtra("START_DATE"), "yyyy-dd-MM,EEE hh:mm a", "EEE MMM dd hh:mma") + " to "
					+ Utils.convertDateStringToString(data.getStringExtra("END_DATE"), "yyyy-dd-MM,EEE hh:mm a", "hh:mma"));

		} else if (requestCode == 2 && resultCode == RESULT_OK) {

			// The reminder screen's count, seconds list and labels replace the values derived in
			// onCreate.
			No_Of_Reminder = data.getStringExtra("REMINDER_TOTAL");

			ReminderList = data.getStringExtra("REMINDER_LIST");

			txtRmdCount.setText(data.getStringExtra("REMINDER_TITLE_LIST"));

		} else if (requestCode == 3 && resultCode == RESULT_OK) {

			String memberName = "";

			// Names are rebuilt from the shared list; unlike onCreate, this branch does not filter
			// out the current user.
			if (Event_Add_Invitees.objList != null)
				for (MemberBean mBean : Event_Add_Invitees.objList)
					memberName += ", " + mBean.m_firstName + " " + mBean.m_lastName;

			if (memberName.length() > 0)
				memberName = memberName.substring(1).trim();

			txtInvitees.setText(memberName);

		}

	}

	protected static final String Con = null;

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:

				// Only a reply with arg2 of 200 is processed; any other reply leaves the screen
				// open with no message.
				if (msg.arg2 == 200) {

					try {

						// The response supplies only event_id and reminders. The rest of the saved
						// row comes from the form and from the row loaded in onCreate.
						JSONObject jsone = new JSONObject(updateEventApi.APIresponse);

						EventBean eventBean = new EventBean();

						eventBean.eventid = Integer.parseInt(jsone.getString("event_id"));

						eventBean.eventname = txtTitle.getText().toString().trim();

						eventBean.venue = txtLocation.getText().toString().trim();

						eventBean.event_shareable = objList.get(0).event_shareable;
						eventBean.event_type = Utils.geteventType(txttypeName.getText().toString().trim().toLowerCase());
						eventBean.event_owner = objList.get(0).event_owner;

						eventBean.total_invitees = Event_Add_Invitees.objList == null ? "0" : String.valueOf(Event_Add_Invitees.objList.size());

						eventBean.total_acceptance = objList.get(0).total_acceptance;
						eventBean.total_declines = objList.get(0).total_declines;
						eventBean.total_undecided = objList.get(0).total_undecided;
						eventBean.apptext = txtDetail.getText().toString();

						// Start and end are stored back as epoch seconds parsed from the tag, and
						// Date as the start in yyyy/MM/dd.
						eventBean.event_st_time = String.valueOf(Utils
								.convertStringToDate(txtStartDate.getTag().toString().split("#####")[0], "yyyy-dd-MM,EEE hh:mm a").getTime() / 1000);
						eventBean.event_end_time = String.valueOf(Utils
								.convertStringToDate(txtStartDate.getTag().toString().split("#####")[1], "yyyy-dd-MM,EEE hh:mm a").getTime() / 1000);
						eventBean.recurring = objList.get(0).recurring;
						eventBean.two_way_event = objList.get(0).two_way_event;
						eventBean.allow_attendee_messaging = chk_AllowGuest.isChecked() ? "y" : "n";
						eventBean.Date = Utils.convertDateToString(
								Utils.convertStringToDate(txtStartDate.getTag().toString().split("#####")[0], "yyyy-dd-MM,EEE hh:mm a"), "yyyy/MM/dd");
						eventBean.IsAccepted = true;

						// The reminders field is read as a string and reparsed as an array; its
						// first value becomes FireTime.
						JSONArray reminderJSone = new JSONArray(jsone.getString("reminders"));
						System.out.println("Reminder :::" + reminderJSone.length());
						if (reminderJSone != null && reminderJSone.length() > 0)
							eventBean.FireTime = reminderJSone.getString(0);

						ArrayList<ReminderBean> reminderList = new ArrayList<ReminderBean>();

						int index = 0;

						// Server reminder values are assigned in order to the shared reminder
						// beans as their second field, so the i-th bean gets the i-th value.
						if (Reminders.objList != null)
							if (reminderJSone != null && reminderJSone.length() > 0) {
								for (ReminderBean rBean : Reminders.objList) {

									rBean.second = reminderJSone.getString(index);

									reminderList.add(rBean);

									index++;
								}

							}

						eventBean.reminders = reminderList;
						eventBean.users = Event_Add_Invitees.objList;

						eventBean.FromUserName = Pref.getValue(UpdateEvent.this, Const.FIRSTNAME, "") + " "
								+ Pref.getValue(UpdateEvent.this, Const.LASTNAME, "");

						new EventBll(UpdateEvent.this).insertData(eventBean);

						// msg.obj is read as "title,message". The text after the first comma is
						// shown, and its length sets the auto-dismiss delay.
						if (msg.obj != null && !msg.obj.equals("")) {
							alert = Utils.showPopUpAlertDialog(UpdateEvent.this, ((String) msg.obj).split(",")[0], ((String) msg.obj).split(",", 2)[1]);
							alert.show();

							waitProc = new WaitProc(((String) msg.obj).split(",", 2)[1].length(), alert, 1);
							waitProc.start();

							alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									alert.dismiss();
									waitProc.interrupt();
									waitProc = null;
									alert = null;
									finish();
								}
							});

						} else
							finish();

						// Both shared lists are cleared after the save. When a popup is shown,
						// finish runs later from its cancel listener or from WaitProc.
						Reminders.objList = null;
						Event_Add_Invitees.objList = null;

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;
			}
		}

	};

	// Dismisses the popup after a delay that grows with the message length
	private class WaitProc extends Thread {

		private Dialog alertDialog = null;
		private int length = 0;

		/**
		 * what selects the follow-up once the popup is dismissed; a value of 1 also finishes the
		 * activity.
		 */
		public WaitProc(int length, Dialog alert, int what) {
			this.length = length;
			this.alertDialog = alert;
			this.what = what;
		}

		private int what;

		@Override
		public void run() {
			try {
				int second;

				// Messages of up to 50 characters stay 10 seconds. Beyond that the delay is
				// ((length - 50) / 10 + 1) * 2 + 10 seconds, so 51 gives 12, 60 gives 14 and 75
				// gives 16.
				if (length <= 50)
					second = 10;
				else
					second = (((length - 50) / 10) + 1) * 2 + 10;

				// The sleep runs on this background thread, and the dismiss is posted to
				// waitHandler so the dialog is touched on the thread that owns it.
				Thread.sleep(second * 1000);
				waitHandler.sendEmptyMessage(0);

			} catch (InterruptedException e) {
				// An interrupt from the popup's cancel listener lands here, so no dismiss message
				// follows a popup the user already closed.
				com.BradeVia.ZeeCal.utils.Log.error("" + getClass(), e);
			}
		}

		/**
		 * The handler is created when WaitProc is constructed inside the response handler on the
		 * main thread, so it is bound to the main looper.
		 */
		private Handler waitHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				try {
					alertDialog.dismiss();
					alertDialog = null;

					// With what 1, the timed dismiss also closes the activity, just as the cancel
					// path does.
					if (what == 1)
						finish();

				} catch (Exception e) {
					e.printStackTrace();
					com.BradeVia.ZeeCal.utils.Log.error(getClass() + ":::WaitProc handler():: ", e);
				}
			}
		};
	}
}
