/*
 * Sends the signed-in user's acceptance or rejection of an event invite to the server and reports
 * the outcome to the calling screen. The task runs in AsyncTask order: onPreExecute shows a
 * blocking progress dialog, doInBackground builds the JSON request, posts it and turns the reply
 * into an integer code through parse, and onPostExecute closes the dialog, shows an alert for any
 * code other than 200, then sends a Message to the handler. parse also fills the message and
 * responseError fields that onPostExecute reads later, and on an accepted invite it saves the
 * event locally.
 */
package com.BradeVia.ZeeCal.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.BradeVia.ZeeCal.bean.ApiResponse;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AcceptRejectEventApi extends AsyncTask<Void, Void, Integer> {

	public static String TAG = AcceptRejectEventApi.class.getSimpleName();
	/**
	 * Copied into msg.what so the receiving handler can tell which request has finished.
	 */
	private int tag;
	private Activity caller;
	/**
	 * Supplies the event id, attendee count, tag name and participant name for the request, and is
	 * the record saved locally when the invite is accepted.
	 */
	private EventBean objBean;
	private boolean isAccept;
	private Handler handler;

	private ProgressDialog mProgressDialog;
	private final String messageTitle = "Invites";
	private String responseError;
	private String message = null;

	public AcceptRejectEventApi(int tag, Activity caller,
			final Handler handler, final EventBean objBean,
			final boolean isAccept) {
		this.tag = tag;
		this.caller = caller;

		this.handler = handler;
		this.objBean = objBean;
		this.isAccept = isAccept;
	}

	@Override
	protected void onPreExecute() {
		// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
		mProgressDialog = new ProgressDialog(caller);
		mProgressDialog.setMessage("Please wait...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int result;
		try {

			String strURL = Const.API_BASE_URL + "/twowayeventmodified";
			// The JSON is assembled by concatenation. Backslashes in the participant name are
			// doubled before quotes are escaped, so the backslash added in front of a quote is not
			// doubled again; for example a"b\c becomes a\"b\\c. status is "y" for accept and "n"
			// for reject, and deviceid joins the device ID and the GCM token with "##".
			String strRequest = "{\"eventid\":\"" + objBean.eventid + "\","
					+ "\"userid\":\""
					+ Pref.getValue(caller, Const.USERID, "") + "\","
					+ "\"status\":\"" + (isAccept ? "y" : "n") + "\","
					+ "\"noofattendies\":\"" + objBean.total_attending + "\","
					+ "\"tagname\":\"" + objBean.twowayevent_tagname + "\","
					+ "\"participantname\":\""
					+(objBean.twowayevent_participantname==null?""
					:objBean.twowayevent_participantname
						.replace("\\", "\\\\")
						.replace("\"", "\\\""))
					+ "\","
					+ "\"deviceid\":\""
					+ Utils.getDeviceID(caller) + "##"
					+ Pref.getValue(caller, Const.GCMTOKEN, "") + "\","
					+ "\"deviceIdType\":\"Android Sandbox\"}";
			Log.debug("URL :: ", strURL);
			Log.debug("Request :: ", strRequest);
			Log.debug("CUrrent Time ::",
					Utils.millisToDate(System.currentTimeMillis(),
							"EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG, "CUrrent Time ::" +Utils.millisToDate(System.currentTimeMillis(),
							"EEE, dd MMM yyyy HH:mm:ss z"));
			List<BasicNameValuePair> payloads = new ArrayList<BasicNameValuePair>();
			// The whole JSON text travels as one form field named eventdata.
			payloads.add(new BasicNameValuePair("eventdata", strRequest));
			ApiResponse apiRes = WebInterface
					.doWSNew(strURL, payloads);
			 

			// A non-200 HTTP code passes straight through as the result, so 500 or 400 pick their
			// alerts in onPostExecute. A 200 with a null or empty body stays 200 and counts as
			// success with message still null.
			result = apiRes.code;
			if (apiRes.code == 200 && apiRes.response != null
					&& !apiRes.response.equals("")) {
				result = parse(apiRes.response);
			}
		} catch (UnknownHostException e) {
			// -2 marks a host that could not be resolved; -3 covers every other failure raised
			// here.
			result = -2;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		} catch (Exception e) {
			result = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		// The handler receives the message in every case, after any alert; obj holds
		// "caption,message" text, an empty string or null.
		Message msg = new Message();
		msg.what = tag;
		msg.arg2 = result;
		msg.obj = message;

		if (result != 200) {

			// message is split at its first comma, so "Title,Body" gives the title "Title" and the
			// text "Body"; later commas stay in the text, and an empty text stays empty.
			if (result == 27) {
				Utils.showAlertDialog(caller, message.split(",", 2)[0],
						message.split(",", 2)[1], "OK").show();
			} else if (result == 500) {
				Utils.showAlertDialog(caller, messageTitle,
						"Internal Server Error, please contact administrator",
						"OK").show();
			} else if (result == 400) {
				Utils.showAlertDialog(caller, messageTitle,
						"Unknown host or server is down, please try after sometime",
						"OK").show();
			} else if (result == -4) {
				Utils.showAlertDialog(caller, messageTitle,
						responseError, "OK").show();
			} else if (result == -2) {
				Utils.showAlertDialog(caller, messageTitle,
						"Unknown host or server is down, please try after sometime",
						"OK").show();
			} else if (result == -1) {
				Utils.showAlertDialog(caller, messageTitle,
						"Unable to get response from the server", "OK").show();
			} else {
				Utils.showAlertDialog(caller, messageTitle,
						"Unknown error, please contact administrator", "OK")
						.show();
			}
		}

		handler.sendMessage(msg);

	}

	/**
	 * Maps the server's error field to a result code. "0" and "26" both give 200; "27" gives 27
	 * with caption and message joined for the alert; any other value gives -4 with the response
	 * text kept in responseError. Unparseable JSON or a missing key gives -3.
	 */
	public int parse(String response) {
		int result = 200;
		try {

			JSONObject jsonDoc = new JSONObject(response);

			if (jsonDoc.getString("error").equals("0")
					|| jsonDoc.getString("error").equals("26")) {

				// Presence of zcaption is tested on the raw reply text, not on the parsed object.
				if (response.indexOf("zcaption") != -1) {
					message = jsonDoc.getString("zcaption");
					message += "," + jsonDoc.getString("zmessage");
				} else {
					message = "";
				}
				// Only an accepted invite is written through EventBll; a rejection changes nothing
				// locally. This write runs on the background thread.
				if (isAccept) {
					new EventBll(caller).insertData(objBean);
				}
			} else if (jsonDoc.getString("error").equals("27")) {
				message = jsonDoc.getString("zcaption");
				message += "," + jsonDoc.getString("zmessage");
				result = Integer.parseInt(jsonDoc.getString("error"));
			} else {// Else for all other errors
				result = -4;
				responseError = jsonDoc.getString("response");
			}

		} catch (Exception e) {
			result = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}

		return result;
	}
}
