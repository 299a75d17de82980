/*
 * Posts a caller-built event description to the server's createevent endpoint and reports the
 * result to the calling screen. onPreExecute shows a blocking progress dialog, doInBackground
 * sends the request and reduces the reply to an integer code through parse, and onPostExecute
 * closes the dialog, shows an alert for any code other than 200, then sends a Message to the
 * handler. parse fills message, responseError and APIresponse, which are read after the background
 * step finishes.
 */
package com.BradeVia.ZeeCal.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.BradeVia.ZeeCal.bean.ApiResponse;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddEventApi extends AsyncTask<Void, Void, Integer> {

	public static String TAG = AddEventApi.class.getSimpleName();
	private int tag;
	private Activity caller;
	/**
	 * Already-formed JSON from the caller, sent unchanged.
	 */
	private String strRequest;
	private Handler handler;

	private ProgressDialog mProgressDialog;
	private final String messageTitle = "Create Event";
	private String responseError;
	private String message = null;
	/**
	 * Starts as an empty string and receives the server's response field only on success, so a
	 * caller can read it once the handler message arrives; after error 27 or -4 it stays empty.
	 */
	public String APIresponse;

	public AddEventApi(int tag, Activity activity,
			final Handler handler, final String strRequest) {
		this.tag = tag;
		this.caller = activity;
		this.handler = handler;
		this.strRequest = strRequest;
		APIresponse = "";
	}

	@Override
	protected void onPreExecute() {
		// The dialog cannot be cancelled and is only dismissed in onPostExecute.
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
			String strURL = Const.API_BASE_URL + "/" + "createevent";

			Log.debug("URL :: ", strURL);
			Log.debug("Request :: ", strRequest);
			Log.debug("CUrrent Time ::", Utils.millisToDate(
					System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG, "CUrrent Time ::"
					+ Utils.millisToDate(System.currentTimeMillis(),
							"EEE, dd MMM yyyy HH:mm:ss z"));

			android.util.Log.d(TAG, "URL ::  " + strURL);
			android.util.Log.d(TAG, "Request ::  " + strRequest);

			List<BasicNameValuePair> payloads = new ArrayList<BasicNameValuePair>();
			// The request travels as one form field named eventdata.
			payloads.add(new BasicNameValuePair("eventdata", strRequest));
			ApiResponse apiRes = WebInterface
					.doWSNew(strURL, payloads);

			android.util.Log.d(TAG, "Response ::  " + apiRes.response);

			// A non-200 HTTP code becomes the result directly; a 200 with a null or empty body
			// stays 200 and is treated as success with message still null.
			result = apiRes.code;
			if (apiRes.code == 200 && apiRes.response != null
					&& !apiRes.response.equals("")) {
				result = parse(apiRes.response);
			}
		} catch (UnknownHostException e) {
			// -2 marks an unresolved host; -3 covers any other exception, including a failure
			// inside the request call.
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
		// what carries the caller's tag, arg2 the result code and obj the "caption,message" text,
		// empty string or null; the handler is sent this after any alert.
		Message msg = new Message();
		msg.what = tag;
		msg.arg2 = result;
		msg.obj = message;
		if (result != 200) {
			// message is split at its first comma, so "Title,Body" gives the title "Title" and the
			// text "Body".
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
				Utils.showAlertDialog(caller, messageTitle, responseError, "OK")
						.show();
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
	 * Turns the reply JSON into a code: error "0" or "26" gives 200, "27" gives 27 with caption
	 * and message joined by a comma for the alert, any other value gives -4 with the response text
	 * in responseError, and a parse failure or missing key gives -3.
	 */
	public int parse(String response) {
		int result = 200;
		try {
			JSONObject jsonDoc = new JSONObject(response);

			if (jsonDoc.getString("error").equals("0")
					|| jsonDoc.getString("error").equals("26")) {

				// The zcaption check looks at the raw reply text rather than the parsed object.
				if (response.indexOf("zcaption") != -1) {
					message = jsonDoc.getString("zcaption");
					message += "," + jsonDoc.getString("zmessage");
				} else {
					message = "";
				}
				// Only this success branch stores the response field for the caller.
				APIresponse = jsonDoc.getString("response");
			} else if (jsonDoc.getString("error").equals("27")) {
				message = jsonDoc.getString("zcaption");
				message += "," + jsonDoc.getString("zmessage");
				result = Integer.parseInt(jsonDoc.getString("error"));
			} else {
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
