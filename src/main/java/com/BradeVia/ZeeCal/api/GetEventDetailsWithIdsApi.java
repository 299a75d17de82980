/*
 * Fetches one event's details from the server on a background thread, stores each returned event
 * in the local database through EventBll, and reports the outcome to the caller's Handler.
 * onPreExecute shows a blocking progress dialog, doInBackground posts the JSON request and hands a
 * non-empty 200 body to parse, and onPostExecute dismisses the dialog, shows an alert for error
 * codes and sends a Message whose what is the constructor tag and whose arg2 is the result code.
 * parse fills the fields message and responseError on the background thread, and onPostExecute
 * reads them afterwards for its alerts and msg.obj.
 */
package com.BradeVia.ZeeCal.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.BradeVia.ZeeCal.bean.ApiResponse;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bean.ReminderBean;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetEventDetailsWithIdsApi extends AsyncTask<Void, Void, Integer> {

	public static String TAG = "GetEventDetailsApi";
	/**
	 * Holds "caption,text" when the reply carries zcaption (error 0 or 26) or for error 27, and ""
	 * when a success reply lacks zcaption; sent to the handler as msg.obj.
	 */
	private String message = null;
	private Activity caller;
	private Handler handler;

	private String userId, eventId;
	private ProgressDialog mProgressDialog;
	private int tag;
	/**
	 * The server's response value when the error code is not 0, 26 or 27; shown as the text of the
	 * -1 alert.
	 */
	private String responseError;

	/**
	 * tag is sent back as msg.what, so one handler can tell which screen started the call.
	 */
	public GetEventDetailsWithIdsApi(int tag, Activity caller,
			Handler handler, String eventId, String userId) {
		this.caller = caller;
		this.handler = handler;
		this.eventId = eventId;
		this.userId = userId;
		this.tag = tag;

	}

	@Override
	protected void onPreExecute() {
		// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
		// dismisses it.
		mProgressDialog = new ProgressDialog(caller);
		mProgressDialog.setMessage("Please wait...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int result = 0;
		try {

			String url = Const.API_BASE_URL + "/geteventdetailswithids";
			// deviceid joins the device id and the stored GCM token with "##"; with no stored
			// token it still ends in "##".
			String strRequest = "{\"userid\":\"" + userId + "\",\"event_id\":\""+ eventId + "\",\"deviceid\":\""
						+ Utils.getDeviceID(caller) + "##" + Pref.getValue(caller,Const.GCMTOKEN, "")
						+ "\",\"deviceIdType\":\"Android Sandbox\"}";
			Log.debug("URL :: ", url);
			Log.debug("Request :: ", strRequest);
			Log.debug("CUrrent Time ::",Utils.millisToDate(System.currentTimeMillis(),"EEE, dd MMM yyyy HH:mm:ss z"));

			android.util.Log.d(TAG, "CUrrent Time ::"+ Utils.millisToDate(System.currentTimeMillis(),"EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG, "============== Request ============= "+ strRequest);

			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// The JSON text travels as a single form field named eventdata.
			params.add(new BasicNameValuePair("eventdata", strRequest));

			ApiResponse apiResponse = WebInterface.doWSNew(url, params);
			// The HTTP code becomes the result and only 200 is parsed. A 500 passes through
			// unchanged, and so does a 200 with an empty body, and onPostExecute shows "Unknown
			// error" for both.
			result = apiResponse.code;
			if (result == 200) {
				if (apiResponse.response != null
						&& !apiResponse.response.equals(""))
					result = parse(apiResponse.response);
			}

		} catch (Exception e) {
			// Any exception in building, sending or parsing gives -3, which onPostExecute also
			// reports as an unknown error.
			result = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}		

		// The message is built and, further down, sent for every result, so the handler hears
		// about failures as well as success.
		Message msg = new Message();
		msg.what = tag;
		msg.arg2 = result;
		msg.obj = message;

		// 0 means the events were stored; no alert is shown.
		if (result == 0) {

		} else if (result == 27) {
			// message holds "caption,text" from parse. It is split at its first comma, so
			// "Note,Event full" gives the title "Note" and the body "Event full". A further comma
			// stays in the body.
			Utils.showAlertDialog(caller, message.split(",", 2)[0],
					message.split(",", 2)[1], "OK").show();
		} else if (result == 404) {
			Utils.showAlertDialog(caller, "Alert",
					"Unknown URL or Resource is moved", "OK").show();
		} else if (result == -1) {
			Utils.showAlertDialog(caller, "Alert", responseError, "OK").show();
		} else if (result == -2) {
			Utils.showAlertDialog(caller, "Alert",
					"Unable to get response from the server", "OK").show();
		} else {
			Utils.showAlertDialog(caller, "Alert",
					"Unknown error, please contact administrator", "OK")
					.show();
		}

		handler.sendMessage(msg);
	}

	/**
	 * Returns 0 on success, 404, 27, -1 for other server error codes or -3 on any exception, and
	 * sets message or responseError for onPostExecute.
	 */
	public int parse(String response) {
		int result = 0;
		try {
			// A body that is exactly the text "404" is reported as a missing resource rather than
			// parsed as JSON.
			if (response.equals("404")) {
				result = 404;
			} else {
				JSONObject jsonDoc = new JSONObject(response);

				android.util.Log.d(TAG, "RESPONSE:===" + response);

				// Codes 0 and 26 both take the success path and leave result at 0, so no alert is
				// shown; any caption reaches the handler only through msg.obj.
				if (jsonDoc.getString("error").equals("0") || jsonDoc.getString("error").equals("26")) {
					JSONArray objArray;
					// This searches the whole raw body text rather than the top-level keys;
					// getString then needs zcaption and zmessage at the top level.
					if (response.indexOf("zcaption") != -1) {
						message = jsonDoc.getString("zcaption");
						message += "," + jsonDoc.getString("zmessage");
					} else
						message = "";

					objArray = jsonDoc.getJSONArray("response");

					EventBean objBean;
					for (int i = 0; i < objArray.length(); i++) {
						objBean = new EventBean();

						JSONObject e = objArray.getJSONObject(i);

						// Each getInt and getString throws if its key is missing, which ends parse
						// with -3; events inserted in earlier passes of this loop stay in the
						// database.
						objBean.eventid = e.getInt("eventid");
						objBean.eventname = e.getString("eventname");
						objBean.event_st_time = e.getString("event_st_time");
						objBean.event_end_time = e.getString("event_end_time");
						objBean.apptext = e.getString("app_text");
						// "Y" or "y" gives true; any other text gives false.
						objBean.two_way_event = e.getString("two_way_event").toUpperCase().equals("Y");
						objBean.venue = e.getString("venue");
						objBean.event_shareable = e.getString("event_sharable");
						objBean.event_type = e.getString("event_type");
						objBean.event_owner = e.getString("event_owner");
						objBean.def_event_gid = e.getString("def_event_gid");
						objBean.get_noofguests = e.getString("get_noofguests");
						objBean.allow_attendee_messaging = e.getString("allow_attendee_messaging");
						objBean.total_invitees = e.getString("total_invitees");
						objBean.total_acceptance = e.getString("total_acceptance");
						objBean.total_declines = e.getString("total_declines");
						objBean.total_undecided = e.getString("total_undecided");
						objBean.total_attending = e.getString("total_attending");
						objBean.no_of_reminders = e.getString("noofrems");

						// event_st_time is read as seconds since the epoch and multiplied by 1000
						// to get milliseconds, then formatted as yyyy/MM/dd.
						objBean.Date = Utils.convertDateToString(
								new Date(Long.valueOf(e
										.getString("event_st_time")) * 1000),
								"yyyy/MM/dd");

						// Every event stored from this reply is marked accepted.
						objBean.IsAccepted = true;

						objBean.reminders = new ArrayList<ReminderBean>();
						// With org.json, getString followed by re-parsing works whether reminders
						// arrives as a nested array or as a string holding array text; from and
						// invitees are read the same way.
						JSONArray reminderArray = new JSONArray(
								e.getString("reminders"));

						ReminderBean reminder = null;
						for (int j = 0; j < reminderArray.length(); j++) {
							// Each reminder entry is read as a long and passed together with the
							// event's start time.
							reminder = Utils.priperReminderList(
									Long.valueOf(e
											.getString("event_st_time")),
									(Long.valueOf(reminderArray.getString(j))));
							objBean.reminders.add(reminder);
						}

						JSONObject fromJSon = new JSONObject(e.getString("from"));
						objBean.FromUserName = fromJSon.getString("name");

						objBean.users = new ArrayList<MemberBean>();
						JSONArray inviteesArray = new JSONArray(e.getString("invitees"));

						MemberBean mBean;
						for (int k = 0; k < inviteesArray.length(); k++) {
							mBean = new MemberBean();
							JSONObject jsonInvitee = inviteesArray.getJSONObject(k);
							// The first word is the first name and the rest the last name: "A B C"
							// gives first "A" and last "B C".
							String[] name = jsonInvitee.getString("name").split(" +", 2);
							mBean.m_firstName = name.length > 0 ? name[0] : "";
							mBean.m_lastName = name.length > 1 ? name[1] : "";
							mBean.m_mobile = jsonInvitee.getString("mobile");
							mBean.accepted = jsonInvitee.getString("accepted");
							// The guest count is kept only for invitees whose accepted value is
							// "y" in either case; everyone else gets "0".
							if(jsonInvitee.getString("accepted").equalsIgnoreCase("y"))
							{
								mBean.total_guests = jsonInvitee.getString("total_guests");
							}else
							{
								mBean.total_guests = "0";
							}
							// The key inviteeID is tried first. If it is missing or not an
							// integer, the catch retries with inviteeId, and a failure there
							// reaches the outer catch and gives -3. The text "null" or an empty
							// value gives memberID 0.
							try
							{
								if(jsonInvitee.getString("inviteeID") != null && !jsonInvitee.getString("inviteeID").equalsIgnoreCase("null") && !jsonInvitee.getString("inviteeID").equals(""))
									mBean.memberID = jsonInvitee.getInt("inviteeID");
								else
									mBean.memberID = 0;
							}catch(Exception e2)
							{
								if(jsonInvitee.getString("inviteeId") != null && !jsonInvitee.getString("inviteeId").equalsIgnoreCase("null") && !jsonInvitee.getString("inviteeId").equals(""))
									mBean.memberID = jsonInvitee.getInt("inviteeId");
								else
									mBean.memberID = 0;
							}
							objBean.users.add(mBean);
						}

						//inserting bean obejct into local database
						new EventBll(caller).insertData(objBean, true);
					}
				} else if (jsonDoc.getString("error").equals("27")) {
					// For 27, result carries the code, and onPostExecute splits message into the
					// alert title and body.
					message = jsonDoc.getString("zcaption");
					message += "," + jsonDoc.getString("zmessage");
					result = Integer.parseInt(jsonDoc.getString("error"));
				} else {
					// Any other code, such as "5", gives -1 and keeps the server's response text
					// for the alert.
					result = -1;
					responseError = jsonDoc.getString("response");
				}
			}
		} catch (Exception e) {
			result = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		return result;
	}

}
