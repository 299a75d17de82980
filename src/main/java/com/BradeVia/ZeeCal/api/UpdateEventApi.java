/*
 * Sends an edited event to the appupdateevent endpoint off the UI thread and reports the outcome
 * to a Handler. The caller passes a prepared request string. onPreExecute shows a blocking dialog,
 * doInBackground posts the string as the "eventdata" form field, logs the reply and reduces it to
 * an integer code, and onPostExecute dismisses the dialog, alerts on failure and sends a Message.
 * The server's "response" text is left in the public APIresponse field rather than in the message.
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateEventApi extends AsyncTask<Void, Void, Integer>
{
	private String responseError;

	private final String messageTitle = "Update Event";

	private Activity caller;
	private Handler handler;

	private int tag;
	private ProgressDialog mProgressDialog;

	/**
	 * Starts as "" and is replaced with the server's "response" text only on a parsed success;
	 * callers read it directly from this task.
	 */
	public String APIresponse;
	private String strRequest;
	/**
	 * Holds "caption,text" from zcaption and zmessage, "" on a success reply without a caption, or
	 * null when the body was never parsed.
	 */
	private String message = null;
	public static String TAG="UpdateEventApi";
	public UpdateEventApi(int tag, Activity caller, Handler handler, String request)
	{
		super();
		this.tag = tag;
		this.caller = caller;
		this.handler = handler;
		this.strRequest = request;
		this.APIresponse = "";
	}

	/**
	 * Progress Dialog
	 */
	@Override
	protected void onPreExecute()
	{
		mProgressDialog = new ProgressDialog(caller);
		mProgressDialog.setMessage("Please wait...");
		mProgressDialog.setIndeterminate(true);
		// The dialog cannot be dismissed with back, so only onPostExecute removes it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected Integer doInBackground(Void... arg0)
	{
		int result = 0;
		try
		{
			String url = Const.API_BASE_URL + "/appupdateevent";

			Log.debug("URL :: ", url);
			Log.debug("Request :: ", strRequest);
			Log.debug("CUrrent Time ::", Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG, "CUrrent Time ::"+Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG, "URL ::  "+url);
			android.util.Log.d(TAG, "Request ::  "+strRequest);

			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("eventdata", strRequest));
			ApiResponse apiResponse = WebInterface.doWSNew(url, params);
			android.util.Log.d(TAG, "Response ::  "+apiResponse.response);
			// A non-200 status such as 500 or 400 is kept as the result for the alerts below. A
			// 200 with an empty body stays 200 with APIresponse still "".
			result = apiResponse.code;
			
			if(apiResponse.code == 200 && apiResponse.response != null && !apiResponse.response.equals("")){
				result=parse(apiResponse.response);
			}
			
		}
		catch (UnknownHostException e)
		{
			// Ordered before the general Exception so a host lookup failure gets -2 instead of -3.
			result = -2;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			result = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Dismiss the progress dialog and check the response
	 */
	@Override
	protected void onPostExecute(Integer result)
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}

		Message msg = new Message();
		msg.what = tag;
		msg.arg2 = result;
		// Only the message string travels in msg.obj; the Handler has to read APIresponse from the
		// task itself.
		msg.obj = message;

		// For example, message "Saved,Event moved, check time" splits with limit 2 into title
		// "Saved" and text "Event moved, check time".
		if (result == 200)
		{
			// Success: nothing to show
		}
		else if (result == 27)
		{
			// message holds "caption,text"
			Utils.showAlertDialog(caller, message.split(",", 2)[0], message.split(",", 2)[1], "OK").show();

		}
		else if (result == 500)
		{
			Utils.showAlertDialog(caller, messageTitle, "Internal Server Error, please contact administrator", "OK").show();

		}
		else if (result == 400)
		{
			Utils.showAlertDialog(caller, messageTitle, "Unknown host or server is down, please try after sometime", "OK").show();

		}
		else if (result == -4)
		{
			Utils.showAlertDialog(caller, messageTitle, responseError, "OK").show();
		}
		else if (result == -2)
		{
			Utils.showAlertDialog(caller, messageTitle, "Unknown host or server is down, please try after sometime", "OK").show();
		}
		else if (result == -1)
		{
			Utils.showAlertDialog(caller, messageTitle, "Unable to get response from the server", "OK").show();
		}
		else
		{
			Utils.showAlertDialog(caller, messageTitle, "Unknown error, please contact administrator", "OK").show();
		}

		// Send the result to the handler
		handler.sendMessage(msg);
	}

	/**
	 * Parse the response
	 */
	public int parse(String response)
	{
		int result = 0;
		try
		{
			JSONObject jsonDoc = new JSONObject(response);
			// Error codes "0" and "26" are both treated as success. "27" yields 27 with a caption,
			// and any other code yields -4 with the server text in responseError.
			if (!jsonDoc.getString("error").equals("0") && !jsonDoc.getString("error").equals("26"))
			{
				if (jsonDoc.getString("error").equals("27"))
				{
					message = jsonDoc.getString("zcaption");
					message += "," + jsonDoc.getString("zmessage");
					result = Integer.parseInt(jsonDoc.getString("error"));
				}
				else
				{
					result = -4;
					responseError = jsonDoc.getString("response");
				}
			}
			else
			{
				// Matching "zcaption" in the raw text means zmessage must also be present, or
				// getString throws and the result becomes -3.
				if (response.indexOf("zcaption") != -1)
				{
					message = jsonDoc.getString("zcaption");
					message += "," + jsonDoc.getString("zmessage");
				}
				else
				{
					message = "";
				}

				// result is set before APIresponse is read, but a missing "response" key still
				// throws into the catch, which overwrites the result with -3.
				result = 200;
				APIresponse = jsonDoc.getString("response");
			}
		}
		catch (Exception e)
		{
			// Any parse failure maps to -3, which onPostExecute reports as an unknown error.
			result = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		return result;
	}
}
