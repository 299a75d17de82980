/*
 * Deletes one group on the server from a background task while a modal, non-cancelable progress
 * dialog blocks the caller. The constructor captures the group id and the stored user id, and
 * onPreExecute shows the dialog. doInBackground posts one JSON request and turns the reply into an
 * int code through parse. onPostExecute dismisses the dialog, shows an alert for any non-zero
 * code, then sends what 6 to the handler. parse fills the message and responseError fields that
 * onPostExecute reads, so those fields only hold the reply once doInBackground has finished.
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

public class DeleteGroupApi extends AsyncTask<Void, Void, Integer>
{
	public Activity caller;
	public Handler handler;
	public String userId;
	public String groupId;
	public String responseError;
	private String message = null;
	private ProgressDialog mProgressDialog;
	public static String TAG = "DeleteGroupApi";
	
	public DeleteGroupApi(Activity caller, Handler handler, String groupId)
	{
		this.caller = caller;
		this.handler = handler;
		// Falls back to "0" when no user id is stored, so the request is still sent with userid 0.
		this.userId = Pref.getValue(this.caller, Const.USERID, "0");
		this.groupId = groupId;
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
		// Result codes are 0 for success, 27 for a server caption and message, -1 for server error
		// text, -3 for an exception, and 404 for a "404" body. Any other value is the HTTP code
		// passed through: a 500, or a 200 whose body is empty.
		int result = 0;
		
		try
		{
			String url = Const.API_BASE_URL+"/deletegroup";
			// The JSON is built by concatenation, and deviceid joins the device ID and the stored
			// GCM token (empty if none) with "##".
			String strRequest = "{\"userid\":\""+ userId + "\","+
						  "\"groupid\":\""+ groupId+"\","+
						  "\"deviceid\":\""+Utils.getDeviceID(caller)+"##"+Pref.getValue(caller, Const.GCMTOKEN,"")+"\","+
						  "\"deviceIdType\":\"Android Sandbox\"}";
			Log.debug("URL :: ", url);
			Log.debug("Request :: ", strRequest);
			
			Log.debug("CUrrent Time ::",Utils.millisToDate(System.currentTimeMillis(),"EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG,"CUrrent Time ::"+Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
		
			ArrayList<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
			nameValuePair.add(new BasicNameValuePair("groupdata",strRequest));
			ApiResponse apiResponse = WebInterface.doWSNew(url, nameValuePair);
			result = apiResponse.code;			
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
	  * Maps the reply body to a code. Error "27" gives 27 and sets message to "zcaption,zmessage".
	  * Error "0" or "26" gives 0 and sets message the same way only if the raw text contains
	  * "zcaption" anywhere; otherwise message is empty. Any other error gives -1, with
	  * responseError taken from "response". Bad JSON or a missing key gives -3.
	  */
	 public int parse(String response) 
	 { 
	  int retVal = 0; 
	  try   
	  { 
		  if(response.equals("404"))
		  {
			 retVal = 404;
		  }else{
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
		msg.what = 6;
		// groupId must be a decimal integer string, or parseInt throws here and the handler is
		// never told.
		msg.arg1 = Integer.parseInt(groupId);
		msg.arg2 = result;
		msg.obj = message;
		
		if (result != 0) 
		{
			// The limit of 2 splits at the first comma only, so "Oops,Not found, retry" shows the
			// title "Oops" and the body "Not found, retry".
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
		
		// Sent after any alert, whatever the result; arg2 carries the code, so the handler can
		// tell success (0) from failure.
		handler.sendMessage(msg);
	}	
	
}
