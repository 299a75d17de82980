/*
 * Fetches the signed-in user's profile from the server on a background thread and hands it back to
 * the calling screen through a Handler. The constructor only stores its arguments. onPreExecute
 * can show a blocking progress dialog. doInBackground posts the request and runs parse on a
 * non-empty 200 reply. onPostExecute dismisses the dialog, shows an alert for any non-200 result
 * and then sends the message. parse fills the objBean, message and responseError fields that
 * onPostExecute later reads.
 */
package com.BradeVia.ZeeCal.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.BradeVia.ZeeCal.bean.ApiResponse;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetProfileApi extends AsyncTask<Void, Void, Integer> {

	private String message = null;
	public static String TAG = "GetProfileApi";
	/**
	 * Copied into msg.what so the receiving Handler can tell which request replied.
	 */
	private int tag;
	private Activity caller;
	private Handler handler;
	private ProgressDialog mProgressDialog;
	private MemberBean objBean;
	/**
	 * Reused two-slot payload for msg.obj: slot 0 is the parsed MemberBean, or null when parsing
	 * did not succeed, and slot 1 is the server caption text.
	 */
	private Object obj[] = new Object[2];
	private boolean IsProgress = false;
	private String responseError;
	private String title = "Profile";

	public GetProfileApi(int tag, Activity caller, Handler handler,
			boolean IsProgress) {
		this.tag = tag;
		this.caller = caller;
		this.handler = handler;
		this.IsProgress = IsProgress;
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
		// Starts at -3 so that any exception before a status code is known reports the generic
		// error.
		int result = -3;
		try {
			String url = Const.API_BASE_URL + "/getprofile";
			// The deviceid value joins the device id and the stored push token with "##"; a
			// missing user id is sent as "0" and a missing token as an empty string.
			String strRequest = "{"
					+ "\"userid\":\""
					+ Pref.getValue(caller, Const.USERID, "0")
					+ "\",\"deviceid\":\""
					+ Utils.getDeviceID(caller)
					+ "##"
					+ Pref.getValue(caller, Const.GCMTOKEN,
							"")
					+ "\",\"deviceIdType\":\"Android Sandbox\""
					+ "}";

			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("userdata", strRequest));
			ApiResponse apiResponse = WebInterface.doWSNew(url, params);
			result = apiResponse.code;
			// Only a 200 reply with a body is parsed; any other HTTP code passes straight to
			// onPostExecute as the result.
			if (result == 200 && apiResponse.response != null
					&& !apiResponse.response.equals("")) {
				Log.d(TAG, "Response:::" + apiResponse.response);
				result = parse(apiResponse.response);
			}
		} catch (Exception e) {
			result = -3;
			com.BradeVia.ZeeCal.utils.Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (IsProgress && mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		Message msg = new Message();
		msg.what = tag;
		msg.arg2 = result;
		obj[0] = objBean;
		obj[1] = message;
		msg.obj = obj;
		// Success is 200 here because parse returns 200 on an accepted reply; every other value
		// shows one alert, and then the message is sent.
		if (result != 200) {
			if (result == 27) {
				// message holds "caption,text" from the server
				Utils.showAlertDialog(caller, message.split(",", 2)[0],
						message.split(",", 2)[1], "OK").show();
			} else if (result == 404) {
				Utils.showAlertDialog(caller, title,
						"Unknown URL or Resource is moved", "OK").show();
			} else if (result == -1) {
				Utils.showAlertDialog(caller, title, responseError, "OK")
						.show();
			} else if (result == -2) {
				Utils.showAlertDialog(caller, title,
						"Unable to get response from the server", "OK").show();
			} else {
				Utils.showAlertDialog(caller, title,
						"Unknown error, please contact administrator", "OK")
						.show();
			}
		}
		handler.sendMessage(msg);
	}

	public int parse(String response) {
		// Stays 200 unless the body is the literal "404", the reply carries error 27, another
		// error code gives -1, or parsing throws and gives -3.
		int result = 200;
		JSONObject jsonDoc;

		try {

			if (response.equals("404")) {
				result = 404;
			} else {
				jsonDoc = new JSONObject(response);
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
					JSONObject resJson = jsonDoc.getJSONObject("response");
					objBean = new MemberBean();
					// Overwrites the stored user id with the server's value before the bean is
					// filled.
					Pref.setValue(caller, Const.USERID,
							resJson.getString("userid"));

					// The server sends absent fields as the text "null", which is turned into an
					// empty string.
					objBean.m_mobile = resJson.getString("mobile").equals(
							"null") ? "" : resJson.getString("mobile");
					objBean.m_email = resJson.getString("email").equals("null") ? "" : resJson
							.getString("email");
					objBean.m_firstName = resJson.getString("Firstname").equals("null") ? "" : resJson
							.getString("Firstname");
					objBean.m_lastName = resJson.getString("Lastname").equals("null") ? "" : resJson
							.getString("Lastname");
					objBean.m_zip = resJson.getString("zipcode").equals("null") ? "" : resJson
							.getString("zipcode");

					if (response.indexOf("zcaption") != -1) {
						message = jsonDoc.getString("zcaption");
						message += ("," + jsonDoc.getString("zmessage"));
					} else {
						message = "";
					}
				} else if (jsonDoc.getString("error").equals("27")) {
					message = jsonDoc.getString("zcaption");
					message += (","
							+ jsonDoc.getString("zmessage"));

					result = Integer.parseInt(jsonDoc.getString("error"));
				} else {
					result = -1;
					responseError = jsonDoc.getString("response");
				}
			}
		} catch (Exception e) {
			result = -3;
			com.BradeVia.ZeeCal.utils.Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		return result;
	}
}
