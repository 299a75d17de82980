/*
 * Posts a caller-built message request to the server on a background thread and reports the result
 * to the caller's Handler. The JSON text is passed in whole and sent unchanged as the
 * "messagedata" form field. parse maps the server's "error" field to a result code. onPostExecute
 * shows an alert for every result, including success, where it shows the server's "response" text,
 * then sends a Message with the constructor's tag as what.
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

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendMessageApi extends AsyncTask<Void, Void, Integer> {
	public static String TAG="SendMessageApi";
	public Activity caller;
	public String responseError;
	private ProgressDialog mProgressDialog;
	private int tag;
	public Handler handler;
	/**
	 * Supplied ready-made by the caller; this class neither builds nor checks it.
	 */
	String strRequest=null;
	private String message = null;
	/**
	 * When false, no dialog is created and mProgressDialog stays null.
	 */
	private boolean isProgress;
	public SendMessageApi(int tag,Activity caller, Handler handler,String strRequest,boolean isProgress) {
		this.tag = tag;
		this.caller = caller;
		this.handler = handler;
		this.isProgress = isProgress;
		this.strRequest=strRequest;
	}
	
	@Override
	protected void onPreExecute() {
		if(isProgress)
		{
			mProgressDialog = new ProgressDialog(caller);
			mProgressDialog.setMessage("Please wait...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int resultCode=0;
		try {
			String url = Const.API_BASE_URL + "/sendmessage";
			Log.debug("URL :: ", url);
			Log.debug("Request :: ", strRequest);
			android.util.Log.d(TAG, "Request:::"+strRequest);
			Log.debug("CUrrent Time ::",Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG, "CUrrent Time ::"+Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));

			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("messagedata", strRequest));
			
			ApiResponse apiResponse = WebInterface.doWSNew(url, pairs);
			// A non-200 status is returned as is. A 200 with a null or empty body also stays 200
			// and lands in the unknown-error alert.
			resultCode = apiResponse.code;
			if (resultCode == 200 && apiResponse.response != null
					&& !apiResponse.response.equals("")) {
				resultCode = parse(apiResponse.response);
			}
		} catch (Exception e) {
			resultCode = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		return resultCode;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The null check covers runs where isProgress was false and no dialog exists.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		Message msg = new Message();
		msg.what = tag;
		msg.arg2 = result;
		msg.obj = message;
		if(result==0)
		{
			// Success still shows an alert, carrying the server's "response" text that parse
			// stored in responseError.
			Utils.showAlertDialog(caller, "Send Message ", responseError, "OK").show();
		}
		else if(result==27)
		{
			Utils.showAlertDialog(caller, message.split(",", 2)[0], message.split(",", 2)[1], "OK").show();
		}
		else if(result==404)
			Utils.showAlertDialog(caller, "Alert", "Unknown URL or Resource is moved", "OK").show();
		else if(result==-1)
		{
			// Shows the server's own error text kept by parse.
			Utils.showAlertDialog(caller, "Alert", responseError, "OK").show();
		}
		else if(result==-2)
		{	
			Utils.showAlertDialog(caller, "Alert", "Unable to get response from the server", "OK").show();
		}
		else
		{
			// Reached for -3, for HTTP statuses other than 404, and for a 200 with an empty body.
			Utils.showAlertDialog(caller, "Alert", "Unknown error, please contact administrator", "OK").show();
		}
		handler.sendMessage(msg);
	}

	public int parse(String response) {
		int resultCode = 0;
		try {
			// A body that is the literal text "404" is mapped to result 404 without JSON parsing.
			if (response.equals("404")) {
				resultCode = 404;
			} else {
				JSONObject jsonDoc = new JSONObject(response);
				if (jsonDoc.getString("error").equals("0") || jsonDoc.getString("error").equals("26")) {
					// success
					if(response.indexOf("zcaption")!=-1)
					{
						message = jsonDoc.getString("zcaption");
						message+=","+jsonDoc.getString("zmessage");
					}
					else
						message="";
					// Both 0 and 26 give result 0, and responseError keeps the response text for
					// the alert.
					resultCode = 0;
					responseError = jsonDoc.getString("response");
				} else {
					if(jsonDoc.getString("error").equals("27"))
					{
						message = jsonDoc.getString("zcaption");
						message+=","+jsonDoc.getString("zmessage");
						// Returns 27 so onPostExecute splits message into the dialog's title and
						// text.
						resultCode=Integer.parseInt(jsonDoc.getString("error"));
					}
					else
					{
						resultCode = -1;
						responseError = jsonDoc.getString("response");
					}
				}
			}
		} catch (Exception e) {
			// Malformed JSON or a missing key gives -3 and the generic alert.
			resultCode = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}

		return resultCode;
	}
}
