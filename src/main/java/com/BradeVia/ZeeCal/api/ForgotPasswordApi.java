/*
 * Asks the server to start password recovery for a user name, on a background thread behind a
 * modal progress dialog. doInBackground posts a single JSON request under the "userdata" form
 * field and maps the reply through parse to an int code, setting message or responseError.
 * onPostExecute dismisses the dialog, alerts on a non-zero code, and sends what 7 with the code to
 * the handler. Exceptions while building the alert are caught, so the handler message is still
 * sent.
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

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForgotPasswordApi extends AsyncTask<Void, Void, Integer>
{
	
	public String userName;
	private ProgressDialog mProgressDialog;
	public Activity caller;
	public Handler handler;
	public String responseError;
	private String message = null;
	public static String TAG = "ForgotPasswordApi";
	public ForgotPasswordApi(Activity caller, Handler handler, String userName)
	{
		this.caller = caller;
		this.handler = handler;
		this.userName = userName;
	}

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
		int result = 0;
		try
		{
			String url = Const.API_BASE_URL+"/forgotpassword";
			// Backslashes are escaped before quotes so the backslashes added for quotes are not
			// doubled. The name a"b\c first becomes a"b\\c, then a\"b\\c.
			String strRequest = "{\"username\":\""+ userName.replace("\\", "\\\\").replace("\"", "\\\"") + "\","+
						  "\"deviceid\":\""+Utils.getDeviceID(caller)+"##"+Pref.getValue(caller, Const.GCMTOKEN,"")+"\","+
						  "\"deviceIdType\":\"Android Sandbox\"}";
			Log.debug("URL :: ", url);
			Log.debug("Request :: ", strRequest);
			
			Log.debug("CUrrent Time ::",Utils.millisToDate(System.currentTimeMillis(),"EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG,"CUrrent Time ::"+Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
			
			ArrayList<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
			nameValuePair.add(new BasicNameValuePair("userdata",strRequest));
			ApiResponse apiResponse = WebInterface.doWSNew(url, nameValuePair);
			result = apiResponse.code;
			 // Non-200 codes such as 500 pass through as the result; a 200 with an empty body
			 // stays 200 and ends in the unknown-error alert.
			 if(result==200&&apiResponse.response!=null&&!apiResponse.response.equals("")) 
			 {
				result = this.parse(apiResponse.response); 
			 }
		}
		catch (Exception e) 
		{
			result = -3;
			Log.error(this.getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		return result;
	}
	
	 /**
	  * Error "27" gives 27 with message "zcaption,zmessage". Error "0" or "26" gives 0, setting
	  * message only if the raw text contains "zcaption", else empty. Other errors give -1 with
	  * responseError from "response". Bad JSON or a missing key gives -3.
	  */
	 public int parse(String response) 
	 { 
	  int retVal = 0; 
	  try   
	  { 
		  if(response.equals("404"))
		  {
			 retVal = 404;
		  }
		  else
		  {
	  	  JSONObject jsonDoc = new JSONObject(response);
	  	  	if (jsonDoc.getString("error").equals("27"))
		    {
		    	message =  jsonDoc.getString("zcaption");
		      message += ","+jsonDoc.getString("zmessage");	      	
		      retVal = Integer.parseInt(jsonDoc.getString("error"));
		    }
		    else if (jsonDoc.getString("error").equals("0") || jsonDoc.getString("error").equals("26"))
	  	 	{  
	  	  		if(response.indexOf("zcaption") != -1)
	  	  		{
	  	  			message =  jsonDoc.getString("zcaption");
	  	  			message += ","+jsonDoc.getString("zmessage");
	  	  		}
				else
					message = ""; 
	   	  	}
	  		else 
	  		{
	  			retVal = -1;
	  			responseError = jsonDoc.getString("response");
	  		}
		  }
	  }
	  catch (Exception e) 
	  { 
	   retVal = -3; 
	   Log.error(this.getClass() + " :: doInBackground()", e);
	   e.printStackTrace();
	  }
	  return retVal; 
	 }

	@Override
	protected void onPostExecute(Integer result)
	{
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		Message msg = new Message();
		// An exception while choosing or building the alert is logged here, and the handler is
		// still sent what 7 with arg2 already set.
		try
		{
			msg.what = 7;
			msg.obj = message;
			msg.arg2 = result;
			if (result != 0) 
			{
				// Splits at the first comma only, so a zmessage containing commas stays whole in
				// the alert body.
				if (result == 27)
				 Utils.showAlertDialog(caller, message.split(",", 2)[0], message.split(",", 2)[1], "OK").show();	 
				else if (result == 404)
				 Utils.showAlertDialog(caller, "Alert", "Unknown URL or Resource is moved", "OK").show();
				else if (result == -1)
				 Utils.showAlertDialog(caller, "Alert", responseError, "OK").show();
				else if (result == -2)
				 Utils.showAlertDialog(caller, "Alert", "Unable to get response from the server", "OK").show();
				else 
				 Utils.showAlertDialog(caller, "Alert", "Unknown error, please contact administrator", "OK").show();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.error(this.getClass() + ":: ForgotPasswordPostExcecution()::", e);
		}

		// No arg1 is set; the handler reads the code from arg2 and the server text from obj.
		handler.sendMessage(msg);
	}	
}
