/*
 * Registers a new user by building a JSON sign-up document from a UserBean, posting it as the
 * "signupdata" form field off the UI thread, and reporting the outcome to a Handler. onPreExecute
 * shows a blocking dialog. doInBackground builds the request, logs a copy with the password
 * masked, sends it and turns the reply into an integer code. parse stores the user's mobile number
 * in preferences on success. onPostExecute dismisses the dialog, alerts on failure codes and
 * passes the code and message to the Handler.
 */
package com.BradeVia.ZeeCal.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.BradeVia.ZeeCal.bean.ApiResponse;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bean.UserBean;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SignUpApi extends AsyncTask<Void, Void, Integer>
{
	public String responseError;
	public Activity caller;
	public Handler handler;
	private int tag;
	private ProgressDialog mProgressDialog;
	public UserBean user;
	public MemberBean memberBean;
	public ArrayList<MemberBean> objMemberList;

	/**
	 * Holds "caption,text" from the server's zcaption and zmessage fields. It is null if parsing
	 * never ran and "" on a success reply without a caption.
	 */
	private String message = null;
    public static String TAG="SignUpApi";
	public SignUpApi(int tag, Activity caller, Handler handler, UserBean user)
	{
		super();
		this.caller = caller;
		this.handler = handler;
		this.user = user;
		// The UserBean is only read when doInBackground runs, so its fields must be filled before
		// execute() is called.
		this.tag = tag;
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
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected Integer doInBackground(Void... arg0)
	{
		// Final codes: 200 success, 27 server caption alert, -4 server error text, -2 unknown
		// host, -3 any other exception, otherwise the raw HTTP status.
		int result = 0;
		try
		{
			String url = Const.API_BASE_URL+"/signup"; 
			// Escape the password so it stays a valid JSON string
			String password = String.valueOf(user.password).replace("\\", "\\\\").replace("\"", "\\\"");
			// The JSON is assembled by string concatenation. First name, last name and password go
			// through the same escaping as the password line above, so a"b\c becomes a\"b\\c.
			// deviceid joins the device ID and the stored GCM token with "##", with "" passed as
			// the fallback. appversion pads the major and minor parts of the version name to two
			// digits, so "3.7" gives "Android##03##07##" plus the build number. A version name
			// without two numeric dot-separated parts throws, giving result -3.
			String strRequest = "{" + "\"mobile\":" + "\"" + user.mobile + "\"" + "," + "\"firstname\":" + "\"" + user.firstName.replace("\\", "\\\\")
					.replace("\"", "\\\"") + "\"" + "," + "\"lastname\":" + "\"" + user.lastName.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
					+ "," + "\"password\":" + "\"" + password + "\"" + "," + "\"emailaddress\":" + "\"" + user.email + "\"" + "," + "\"zipcode\":"
					+ "\"" + user.zip + "\"" + "," + "\"deviceid\":" + "\"" + Utils.getDeviceID(caller) + "##"
					+ Pref.getValue(caller, Const.GCMTOKEN,"") + "\"" + ","
					+ "\"deviceIdType\":" + "\"" + "Android Sandbox"+"\"" + ","
					+ "\"appversion\":" + "\"" + "Android" + "##" +  String.format("%02d", Integer.parseInt(Utils.getVersionName(caller).split("\\.")[0])) + "##" +  String.format("%02d", Integer.parseInt(Utils.getVersionName(caller).split("\\.")[1])) + "##" +  Const.CurrentBuildNumber +"\"" +"}";
			// Keep the password out of the logs
			String logRequest = strRequest.replace("\"password\":\"" + password + "\"", "\"password\":\"****\"");
			Log.debug("URL :: ", url);
			Log.debug("Request :: ", logRequest);
			Log.debug(getClass() + "::doInBackground()", "URL : " + url + "<BR/>Request : " + logRequest);

			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("signupdata", strRequest));
			ApiResponse apiResponse = WebInterface.doWSNew(url, params);
			// The HTTP status becomes the result unless a 200 with a non-empty body is parsed. A
			// 200 with an empty body is success without the preference write in parse.
			result = apiResponse.code;
			Log.debug("CUrrent Time ::", Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG, "CUrrent Time ::"+Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));

			if (apiResponse.code == 200 && apiResponse.response != null && !apiResponse.response.equals(""))
			{
				result = parse(apiResponse.response);
			}
		}
		catch (UnknownHostException e)
		{
			// Caught ahead of the general Exception so a host lookup failure maps to -2 and its
			// own alert.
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
		// Unlike the payload array used for shared events, msg.obj here is just the message
		// string, which may be null or "".
		msg.obj = message;

		// For example, message "Welcome,Account created, enjoy" splits with limit 2 into title
		// "Welcome" and text "Account created, enjoy".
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
			Utils.showAlertDialog(caller, "Sign Up", "Internal Server Error, please contact administrator", "OK").show();

		}
		else if (result == 400)
		{
			Utils.showAlertDialog(caller, "Sign Up", "Unknown host or server is down, please try after sometime", "OK").show();

		}
		else if (result == -4)
		{
			Utils.showAlertDialog(caller, "Sign Up", responseError, "OK").show();
		}
		else if (result == -2)
		{
			Utils.showAlertDialog(caller, "Sign Up", "Unknown host or server is down, please try after sometime", "OK").show();
		}
		else if (result == -1)
		{
			Utils.showAlertDialog(caller, "Sign Up", "Unable to get response from the server", "OK").show();
		}
		else
		{
			Utils.showAlertDialog(caller, "Sign Up", "Unknown error, please contact administrator", "OK").show();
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
			// Codes "0" and "26" both mean success. "27" returns 27 with a caption, and every
			// other code returns -4 with the server's "response" text.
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
				// zcaption is optional on success, but once it appears in the raw text, zmessage
				// must be present too or the result becomes -3.
				if (response.indexOf("zcaption") != -1)
				{
					message = jsonDoc.getString("zcaption");
					message += "," + jsonDoc.getString("zmessage");
				}
				else
				{
					message = "";
				}

				// Add User information to SharedPreference
				Pref.setValue(caller, Const.USERNAME, user.mobile);

				// The mobile number is saved under USERNAME before 200 is returned, so the
				// preference is already written when the Handler receives the message. The write
				// runs on the worker thread because parse is called from doInBackground.
				result = 200;
			}
		}
		catch (Exception e)
		{
			// Malformed JSON or a missing "error" key lands here as -3 and is shown as an unknown
			// error.
			result = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		return result;
	}
}
