/*
 * Asks the server to resend the confirmation code for a mobile number, while a non-cancelable
 * progress dialog blocks the screen. doInBackground posts the request as the "userdata" form field
 * and passes a non-empty 200 body to parse. parse maps the server's "error" field to a result
 * code, where 200 means success in this class. onPostExecute shows an alert titled "Confirmation
 * Code" for every other code and always sends the Handler a Message whose what is the
 * constructor's tag.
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
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ResendConfirmActivationCodeApi extends
		AsyncTask<Void, Void, Integer> {
	public static String TAG="ResendConfirmActivationCodeApi";
	private Activity caller;
	private String mobileNo;
	private String responseError;
	private ProgressDialog mProgressDialog;
	/**
	 * Used only inside parse and set to null at both its start and its end.
	 */
	private JSONObject jsonDoc;
	private Handler handler;
	/**
	 * Returned to the handler as msg.what so the caller can match the reply.
	 */
	private int tag;
	private final String messageTitle = "Confirmation Code";
	private String message = null;

	public ResendConfirmActivationCodeApi(int tag, Activity caller,Handler handler,String mobileNo) {
		this.tag = tag;
		this.caller = caller;
		this.handler = handler;
		this.mobileNo=mobileNo;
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
		// 200 is the success value here; it is overwritten by the HTTP status and then by parse.
		int resultCode = 200;
		try {
			String url = Const.API_BASE_URL + "/resend";

			// The deviceid joins the device id and the stored GCM token with "##".
			String strRequest = "{\"mobile\":\"" + this.mobileNo
					+ "\",\"deviceid\":\"" + Utils.getDeviceID(caller)+ "##"+Pref.getValue(caller,Const.GCMTOKEN,"")
					+ "\",\"deviceIdType\":\"Android Sandbox\"}";
			Log.debug("URL :: ", url);
			Log.debug("Request :: ", strRequest);
			Log.debug("CUrrent Time ::",Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG, "CUrrent Time ::"+Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("userdata", strRequest));

			ApiResponse apiResponse = WebInterface.doWSNew(url, pairs);
			// A 200 with a null or empty body stays 200 and so counts as success.
			resultCode = apiResponse.code;
			if (resultCode == 200 && apiResponse.response != null
					&& !apiResponse.response.equals("")) {
				resultCode = parse(apiResponse.response);
			}
		} catch (UnknownHostException e) {
			// This catch must stay ahead of the general one, since Java rejects catching a
			// subclass after its superclass.
			resultCode = -2;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		} catch (Exception e) {
			resultCode = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		return resultCode;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		Message msg = new Message();
		msg.what = tag;
		msg.arg2 = result;
		msg.obj = message;
		// Only 200 skips the alert. The handler below is notified whatever the result.
		if (result != 200) {
			if(result==27)
			{
				// split(",", 2) breaks at the first comma only, so a message containing one is kept
				// whole.
				Utils.showAlertDialog(caller, message.split(",", 2)[0], message.split(",", 2)[1], "OK").show();
			}
			else if (result == 500) {
				Utils.showAlertDialog(caller, messageTitle,
						"Internal Server Error, please contact administrator",
						"OK").show();
			} else if (result == 400) {
				Utils.showAlertDialog(caller, messageTitle,
						"Unknown host or server is down, please try after sometime",
						"OK").show();
			} else if (result == -4) {
				// -4 comes from parse for any server error other than 0, 26 or 27. The server's
				// own text in responseError is not shown.
				Utils.showAlertDialog(caller, messageTitle,
						"Please enter the 10 digit mobile number you signed up with.",
						"OK").show();
			} else if (result == -2)
				Utils.showAlertDialog(caller, messageTitle,
						"Unknown host or server is down, please try after sometime",
						"OK").show();
			else if (result == -1)
				Utils.showAlertDialog(caller, messageTitle,
						"Unable to get response from the server", "OK").show();
			else
				Utils.showAlertDialog(caller, messageTitle,
						"Unknown error, please contact administrator", "OK")
						.show();
		}
		handler.sendMessage(msg);
	}

	public int parse(String response) {
		jsonDoc = null;
		int resultCode = 0;
		try {
			jsonDoc = new JSONObject(response);
			// Both "0" and "26" map to 200, the value onPostExecute treats as success.
			if (jsonDoc.getString("error").equals("0")||jsonDoc.getString("error").equals("26"))// success
			{
				if(response.indexOf("zcaption")!=-1)
				{
				message = jsonDoc.getString("zcaption");
				message+=","+jsonDoc.getString("zmessage");
				}
				else
					message="";
				resultCode = 200;
			}
			else
			{
				if(jsonDoc.getString("error").equals("27"))
				{
					message = jsonDoc.getString("zcaption");
					message+=","+jsonDoc.getString("zmessage");
					// Returns 27 so onPostExecute shows the server's caption and message.
					resultCode=Integer.parseInt(jsonDoc.getString("error"));
				}
				else
				{
					resultCode = -4;
					responseError = jsonDoc.getString("response");
				}
			}
		} catch (Exception e) {
			// Malformed JSON or a missing "error" key gives -3, which ends in the generic alert.
			resultCode = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		jsonDoc = null;
		return resultCode;
	}
}
