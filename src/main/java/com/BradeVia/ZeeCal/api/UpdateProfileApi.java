/*
 * Posts a profile update as the "userdata" form field to the updateprofile endpoint off the UI
 * thread and reports the outcome to a Handler. The progress dialog is optional and controlled by
 * IsProgress. doInBackground turns the HTTP status or the parsed reply into an integer code.
 * onPostExecute picks an alert from that code and sends the code plus either the server text alone
 * (on 200) or a two-slot array.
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

public class UpdateProfileApi extends AsyncTask<Void, Void, Integer>
{
	/**
	 * On success this holds the server's "response" text that the Handler receives; on server
	 * error codes other than 27 it holds the text shown in the alert.
	 */
	private String responseError;

	private String request = null;


	private String title = "Profile";

	private Activity caller;
	private Handler handler;

	private int tag;
	private ProgressDialog mProgressDialog;
	private String message = null;
	/**
	 * Payload for non-success messages: slot 0 is responseError and slot 1 is message.
	 */
	private Object obj[] = new Object[2];
	private boolean IsProgress;

	public static String TAG="UpdateProfileApi";
	public UpdateProfileApi(int tag, Activity caller, Handler handler, String request, boolean IsProgress)
	{
		super();
		this.tag = tag;
		this.caller = caller;
		this.handler = handler;
		// When false, neither the dialog nor its dismissal runs, so the update happens without
		// visible progress.
		this.IsProgress = IsProgress;
		this.request = request;
	}

	/**
	 * Progress Dialog
	 */
	@Override
	protected void onPreExecute()
	{
		if (IsProgress)
		{
			mProgressDialog = new ProgressDialog(caller);
			mProgressDialog.setMessage("Please wait...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	@Override
	protected Integer doInBackground(Void... arg0)
	{
		int result = -1;
		try
		{
			String url = Const.API_BASE_URL + "/updateprofile";

			Log.debug("URL :: ", url);
			Log.debug("Request :: ", request);
			Log.debug("CUrrent Time ::", Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG, "CUrrent Time ::"+Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));

			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("userdata", request));

			ApiResponse apiResponse = WebInterface.doWSNew(url, params);
			// The HTTP status becomes the result unless a 200 with a non-empty body is parsed.
			// Every exception, including a host lookup failure, ends as -3.
			result = apiResponse.code;
			
			if(apiResponse.code == 200 && apiResponse.response != null && !apiResponse.response.equals("")){
				result=parse(apiResponse.response);
			}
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
		if (IsProgress)
		{
			if (mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
		}

		Message msg = new Message();
		msg.what = tag;
		msg.arg2 = result;
		obj[0] = responseError;
		obj[1] = message;
		// The array is set first and replaced only for 200, so every other code sends
		// [responseError, message].
		msg.obj = obj;

		// There are no 500 or 400 branches here; those statuses, and -3, fall to the "Unknown
		// error" alert.
		if (result == 200)
		{
			msg.obj = responseError;
		}
		else if (result == 27)
		{
			// message holds "caption,text"
			Utils.showAlertDialog(caller, message.split(",", 2)[0], message.split(",", 2)[1], "OK").show();

		}
		else if (result == 404)
		{
			Utils.showAlertDialog(caller, title, "Unknown URL or Resource is moved", "OK").show();

		}
		else if (result == -1)
		{
			// -1 comes from parse when the server reports an error code other than 0, 26 or 27,
			// and its own text is shown.
			Utils.showAlertDialog(caller, title, responseError, "OK").show();
		}
		else if (result == -2)
		{
			Utils.showAlertDialog(caller, title, "Unable to get response from the server", "OK").show();
		}
		else
		{
			Utils.showAlertDialog(caller, title, "Unknown error, please contact administrator", "OK").show();
		}

		// Send the result to the handler
		handler.sendMessage(msg);
	}

	/**
	 * Parse the response
	 */
	public int parse(String response)
	{
		// result starts at 200, so the success branch below only fills the fields and leaves it
		// unchanged.
		int result = 200;
		try
		{
			// A body that is exactly the text "404" is mapped to code 404 before any JSON parsing.
			if (response.equals("404"))
			{
				result = 404;
			}
			else
			{
				JSONObject jsonDoc = new JSONObject(response);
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
						result = -1;
						responseError = jsonDoc.getString("response");
					}
				}
				else
				{
					if (response.indexOf("zcaption") != -1)
					{
						message = jsonDoc.getString("zcaption");
						message += "," + jsonDoc.getString("zmessage");
					}
					else
					{
						message = "";
					}

					// The "response" text on success is kept in responseError, because
					// onPostExecute sends that field alone as msg.obj for code 200.
					responseError = jsonDoc.getString("response");
				}
			}

		}
		catch (Exception e)
		{
			// Malformed JSON, a missing "error" key, or zcaption without zmessage all return -3.
			result = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		return result;
	}
}
