/*
 * Creates a named group for an activity and sub-activity on the server, saves the returned group
 * locally and reports back to the calling screen. onPreExecute shows a blocking progress dialog,
 * doInBackground builds and posts the JSON request, and parse turns the reply into a code, where 0
 * means success, while storing the new group through GroupBll. onPostExecute closes the dialog,
 * shows an alert for any nonzero code and sends the handler a Message carrying the new group id
 * and the code.
 */
package com.BradeVia.ZeeCal.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.BradeVia.ZeeCal.bean.ActivityBean;
import com.BradeVia.ZeeCal.bean.ApiResponse;
import com.BradeVia.ZeeCal.bean.GroupBean;
import com.BradeVia.ZeeCal.bean.UserBean;
import com.BradeVia.ZeeCal.bll.GroupBll;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddGroupApi extends AsyncTask<Void, Void, Integer> {

	public static String TAG = AddGroupApi.class.getSimpleName();
	public Activity caller;
	public Handler handler;
	public String groupName, activity, subActivity, userId;
	private ProgressDialog mProgressDialog;
	private String message = null, responseError;
	/**
	 * Set from the server reply in parse and sent as msg.arg1; it stays 0 unless the group was
	 * created.
	 */
	public int groupId;

	public AddGroupApi(Activity activity, final Handler handler,
			String groupname, String activityName, String subActivityName) {

		this.caller = activity;
		this.handler = handler;
		this.groupName = groupname;
		this.activity = activityName;
		this.subActivity = subActivityName;
		// Read once when the task is built, defaulting to "0". parse later reads it as an int, so
		// a non-numeric stored value makes parse return -3.
		this.userId = Pref.getValue(caller, Const.USERID, "0");

	}

	@Override
	protected void onPreExecute() {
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

			String strURL = Const.API_BASE_URL + "/savegroup";

			// The group, activity and sub-activity names each have backslashes doubled before
			// quotes are escaped, so a name such as a"b becomes a\"b inside the JSON string.
			String strRequest = "{\"userid\":\""
					+ userId
					+ "\","
					+ "\"groupname\":\""
					+ groupName
							.replace("\\", "\\\\")
							.replace("\"", "\\\"") + "\","
					+ "\"activity\":\"" 
					+ activity
					.replace("\\", "\\\\")
					.replace("\"", "\\\"")
					+ "\","
					+ "\"subactivity\":\""
					+ subActivity
					.replace("\\", "\\\\")
					.replace("\"", "\\\"")
					+ "\","
					+ "\"deviceid\":\""
					+ Utils.getDeviceID(caller)
					+ "##"
					+ Pref.getValue(caller, Const.GCMTOKEN, "")
					+ "\","
					+ "\"deviceIdType\":\"Android Sandbox\"}";

			Log.debug("URL :: ", strURL);
			Log.debug("Request :: ", strRequest);

			Log.debug("CUrrent Time ::",
					Utils.millisToDate(System.currentTimeMillis(),
							"EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG, "CUrrent Time ::"
					+ Utils.millisToDate(System.currentTimeMillis(),
							"EEE, dd MMM yyyy HH:mm:ss z"));

			List<BasicNameValuePair> payloads = new ArrayList<BasicNameValuePair>();
			// Sent as one form field named groupdata.
			payloads.add(new BasicNameValuePair("groupdata", strRequest));
			ApiResponse apiRes = WebInterface.doWSNew(strURL, payloads);

			// A non-200 HTTP code becomes the result directly; a 200 with a null or empty body
			// stays 200, which is not 0, so it reaches the unknown-error alert.
			result = apiRes.code;

			if (apiRes.code == 200 && apiRes.response != null
					&& !apiRes.response.equals("")) {
				result = parse(apiRes.response);
			}
		} catch (Exception e) {
			// The single catch gives -3 for every exception, including a host lookup failure.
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
		Message msg = new Message();
		// what is always 4 here, not a caller-supplied tag.
		msg.what = 4;
		msg.arg1 = groupId;
		msg.arg2 = result;
		msg.obj = message;
		// Success is 0 in this task, because parse starts its result at 0.
		if (result != 0) {
			if (result == 27) {
				Utils.showAlertDialog(caller, message.split(",", 2)[0],
						message.split(",", 2)[1], "OK").show();
			} else if (result == 404) {
				Utils.showAlertDialog(caller, "Alert",
						"Unknown URL or Resource is moved", "OK").show();
			} else if (result == -1) {
				// -1 here is the server-reported error set in parse, with its text kept in
				// responseError.
				Utils.showAlertDialog(caller, "Alert", responseError, "OK")
						.show();
			} else if (result == -2) {
				Utils.showAlertDialog(caller, "Alert",
						"Unable to get response from the server", "OK").show();
			} else {
				Utils.showAlertDialog(caller, "Alert",
						"Unknown error, please contact administrator", "OK")
						.show();
			}
		}
		handler.sendMessage(msg);
	}

	/**
	 * Maps the reply to a code: the literal body "404" gives 404, error "0" or "26" gives 0 after
	 * saving the group, "27" gives 27 with caption and message joined for the alert, any other
	 * value gives -1 with responseError, and any exception gives -3.
	 */
	public int parse(String response) {
		int result = 0;
		try {
			if (response.equals("404")) {
				result = 404;
			} else {
				JSONObject jsonDoc = new JSONObject(response);

				if (jsonDoc.getString("error").equals("0")
						|| jsonDoc.getString("error").equals("26")) {

					if (response.indexOf("zcaption") != -1) {
						message = jsonDoc.getString("zcaption");
						message += "," + jsonDoc.getString("zmessage");
					} else {
						message = "";
					}
					// The response field is itself a JSON string and is parsed a second time to
					// read groupid.
					JSONObject objJSon = new JSONObject(
							jsonDoc.getString("response"));
					GroupBean grp = new GroupBean();
					grp.user = new UserBean();
					grp.act = new ActivityBean();
					groupId = Integer.parseInt(objJSon.getString("groupid"));
					grp.groupID = groupId;
					grp.user.usetId = Integer.parseInt(userId);
					grp.act.activityID = activity;
					grp.act.parentID = subActivity;
					grp.groupName = groupName;

					// The local copy is written on the background thread, before onPostExecute
					// sends the handler its message.
					new GroupBll(caller).input(grp);
				} else if (jsonDoc.getString("error").equals("27")) {
					message = jsonDoc.getString("zcaption");
					message += "," + jsonDoc.getString("zmessage");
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
