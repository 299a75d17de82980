/*
 * Downloads the events the user has accepted between two times, stores each one in the local event
 * store, and reports the outcome to a Handler. doInBackground builds the JSON request from
 * preferences and the time bounds, posts it, and calls parse on a non-empty 200 reply. parse turns
 * each array entry into an EventBean with its reminders, sender and invitees, and saves it at
 * once. onPostExecute shows an alert for any result other than 0 while the screen is still alive,
 * then sends a message whose obj is the caption text.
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

public class GetaAcceptedEventsInTimeRangeApi extends AsyncTask<Void, Void, Integer> {

	private String message = null;
	public static String TAG = "GetAcceptedEventsInTimeRangeApi";
	private Activity caller;
	private Handler handler;
	private ProgressDialog mProgressDialog;
	private boolean IsProgress = false;
	private String responseError;
	/**
	 * Range bounds, sent unquoted as JSON numbers under the GMT keys; both default to 0.
	 */
	private int startTime = 0, endTime = 0;

	public GetaAcceptedEventsInTimeRangeApi(Activity caller, Handler handler,
			int startTime, int endTime, boolean IsProgress) {
		this.caller = caller;
		this.handler = handler;
		this.IsProgress = IsProgress;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	@Override
	protected void onPreExecute() {
		if (IsProgress) {
			mProgressDialog = new ProgressDialog(caller);
			mProgressDialog.setMessage("Please wait...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int result = -3;
		try {
			String url = Const.API_BASE_URL + "/getacceptedeventsintimerange";
			// The deviceid value is the device id and the stored push token joined by "##"; a
			// missing user id is sent as "0".
			String strRequest = "{"
					+ "\"userid\":\""
					+ Pref.getValue(caller, Const.USERID, "0")
					+ "\",\"starttimeinGMT\":"
					+ this.startTime
					+ ",\"endtimeinGMT\":"
					+ this.endTime
					+ ",\"deviceid\":\""
					+ Utils.getDeviceID(caller)
					+ "##"
					+ Pref.getValue(caller, Const.GCMTOKEN,
							"")
					+ "\",\"deviceIdType\":\"Android Sandbox\""
					+ "}";

			Log.debug("URL :: ", url);
			Log.debug("Request :: ", strRequest);
			Log.debug("CUrrent Time ::",
					Utils.millisToDate(System.currentTimeMillis(),
							"EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG, "CUrrent Time ::"
					+ Utils.millisToDate(System.currentTimeMillis(),
							"EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG, "=================EVENTS REQUEST==========");
			android.util.Log.d(TAG, strRequest);
			android.util.Log.d(TAG, "=========================================");
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("eventdata", strRequest));
			ApiResponse apiResponse = WebInterface.doWSNew(url, params);
			// A non-200 code becomes the result unchanged; a 200 with an empty body also stays
			// 200, which is not 0 and so reaches the unknown-error alert in onPostExecute.
			result = apiResponse.code;
			if (result == 200 && apiResponse.response != null
					&& !apiResponse.response.equals("")) {
				result = parse(apiResponse.response);
			}

		} catch (Exception e) {
			result = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (IsProgress && mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		Message msg = new Message();
		// The fixed arg1 of 17 identifies this reply to the Handler; what is left at its default.
		msg.arg1 = 17;
		msg.arg2 = result;
		msg.obj = message;

		// Dialog errors are caught here so the Handler message below is still sent, and no alert
		// is shown once the activity is finishing.
		try {
			if (caller != null && !caller.isFinishing()) {
				if (result != 0) {
					if (result == 27) {
						// message holds "caption,text" from the server
						Utils.showAlertDialog(caller, message.split(",", 2)[0],
								message.split(",", 2)[1], "OK").show();
					} else if (result == 404) {
						Utils.showAlertDialog(caller, "Login",
								"Unknown URL or Resource is moved", "OK")
								.show();
					} else if (result == -1) {
						Utils.showAlertDialog(caller, "Login", responseError,
								"OK").show();
					} else if (result == -2) {
						Utils.showAlertDialog(caller, "Login",
								"Unable to get response from the server", "OK")
								.show();
					} else {
						Utils.showAlertDialog(caller, "Login",
								"Unknown error, please contact administrator",
								"OK").show();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendMessage(msg);
	}

	public int parse(String response) {
		// 0 means success here, unlike the profile request; 404, 27, -1 and -3 mark the failure
		// cases.
		int result = 0;
		JSONObject jsonDoc;
		try {

			if (response.equals("404")) {
				result = 404;
			} else {
				jsonDoc = new JSONObject(response);
				android.util.Log.d(TAG, "RESPONSE:===" + response);
				// error codes 0 and 26 both carry a valid response
				if (jsonDoc.getString("error").equals("0")
						|| jsonDoc.getString("error").equals("26")) {
					if (response.indexOf("zcaption") != -1) {
						message = jsonDoc.getString("zcaption");
						message += (","
								+ jsonDoc.getString("zmessage"));
					} else {
						message = "";
					}
					JSONArray objArray = jsonDoc.getJSONArray("response");
					// Each event is saved as soon as it is built, so if a later entry throws, the
					// earlier ones are already stored even though parse returns -3.
					for (int i = 0; i < objArray.length(); i++) {
						EventBean objBean = new EventBean();
						JSONObject e = objArray.getJSONObject(i);
						objBean.eventid = e.getInt("eventid");
						objBean.eventname = e.getString("eventname");
						objBean.event_st_time = e.getString("event_st_time");
						objBean.event_end_time = e.getString("event_end_time");
						objBean.apptext = e.getString("app_text");
						// Any case of "y" marks a two-way event; every other value gives false.
						objBean.two_way_event = e.getString("two_way_event")
								.toUpperCase().equals("Y");
						objBean.venue = e.getString("venue");
						objBean.event_shareable = e.getString("event_sharable");
						objBean.event_type = e.getString("event_type");
						objBean.event_owner = e.getString("event_owner");
						objBean.get_noofguests = e.getString("get_noofguests");

						objBean.allow_attendee_messaging = e
								.getString("allow_attendee_messaging");

						objBean.total_invitees = e.getString("total_invitees");
						objBean.total_acceptance = e
								.getString("total_acceptance");
						objBean.total_declines = e.getString("total_declines");
						objBean.total_undecided = e
								.getString("total_undecided");
						objBean.total_attending = e
								.getString("total_attending");

						objBean.no_of_reminders = e.getString("noofrems");
						// event_st_time is in seconds
						objBean.Date = Utils.convertDateToString(new Date(
								Long.valueOf(e.getString("event_st_time"))
										.longValue() * 1000),
								"yyyy/MM/dd");
						// Every event from this endpoint is flagged accepted, whatever the server
						// sends.
						objBean.IsAccepted = true;

						objBean.reminders = new ArrayList<>();
						// reminders arrives as a string holding a JSON array; each entry is passed
						// as a long, together with the event start time, to
						// Utils.priperReminderList.
						JSONArray reminderArray = new JSONArray(e
								.getString("reminders"));
						for (int j = 0; j < reminderArray.length(); j++) {
							objBean.reminders.add(Utils.priperReminderList(
									Long.valueOf(e.getString("event_st_time"))
											.longValue(), Long
											.valueOf(reminderArray.getString(j))
											.longValue()));
						}

						JSONObject fromJSon = new JSONObject(e
								.getString("from"));
						objBean.FromUserName = fromJSon.getString("name");

						objBean.users = new ArrayList<MemberBean>();
						JSONArray inviteesArray = new JSONArray(e
								.getString("invitees"));

						for (int k = 0; k < inviteesArray.length(); k++) {
							MemberBean mBean = new MemberBean();
							JSONObject jsonInvitee = inviteesArray.getJSONObject(k);
							// Splitting on runs of spaces with a limit of 2 keeps everything after
							// the first gap as the last name, e.g. "Ann  Marie Lee" gives "Ann"
							// and "Marie Lee"; a single word leaves the last name empty.
							String name[] = jsonInvitee.getString("name").split(" +", 2);
							mBean.m_firstName = name.length > 0 ? name[0] : "";
							mBean.m_lastName = name.length > 1 ? name[1] : "";
							mBean.m_mobile = jsonInvitee.getString("mobile");
							mBean.accepted = jsonInvitee.getString("accepted");

							// Guest counts are kept only for invitees who accepted; others are
							// recorded as "0".
							if (jsonInvitee.getString("accepted").equalsIgnoreCase("y"))
								mBean.total_guests = jsonInvitee
										.getString("total_guests");
							else
								mBean.total_guests = "0";

							// the invitee id key may be spelled "inviteeID" or "inviteeId"
							try {
								if (jsonInvitee.getString("inviteeID") != null
										&& !jsonInvitee.getString("inviteeID")
												.equalsIgnoreCase("null")
										&& !jsonInvitee.getString("inviteeID")
												.equals("")) {
									// An empty or "null" id is stored as 0.
									mBean.memberID = jsonInvitee.getInt("inviteeID");
								} else {
									mBean.memberID = 0;
								}
							} catch (Exception e2) {
								// Reached when the inviteeID lookup or its int conversion throws;
								// if inviteeId is also missing, the exception leaves this loop and
								// parse returns -3.
								if (jsonInvitee.getString("inviteeId") != null
										&& !jsonInvitee.getString("inviteeId")
												.equalsIgnoreCase("null")
										&& !jsonInvitee.getString("inviteeId")
												.equals("")) {
									mBean.memberID = jsonInvitee.getInt("inviteeId");
								} else {
									mBean.memberID = 0;
								}
							}

							objBean.users.add(mBean);
						}

						new EventBll(caller).insertData(objBean, true);
					}

				} else if (jsonDoc.getString("error").equals("27")) {
					message = jsonDoc.getString("zcaption");
					message += (","
							+ jsonDoc.getString("zmessage"));

					// Error 27 carries a caption and a text, which onPostExecute splits at the
					// first comma into the alert title and body.
					result = Integer.parseInt(jsonDoc.getString("error"));
				} else {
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
