/*
 * Removes members from a group one request at a time on a background thread, behind a
 * non-cancelable progress dialog. The constructor splits a comma-separated id list, and
 * doInBackground posts one request per id, stopping at the first non-zero code. parse turns each
 * reply into a code and sets message or responseError. onPostExecute shows an alert for a failure
 * and sends what 7 with the group id and the code. The message and responseError read in
 * onPostExecute are those left by the last reply parsed.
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

public class DeleteMemberApi extends AsyncTask<Void, Void, Integer>
{	
	private Activity caller;
	private Handler handler;
	private String groupId;
	private String[] memberIds;
	public static String TAG = "DeleteMemberApi";
	private String message = null;
	
	private ProgressDialog mProgressDialog;
	private String responseError;

	public DeleteMemberApi(Activity caller, Handler handler, String groupId, String commaSeparatedIds) 
	{
		this.caller = caller;
		this.handler = handler;
		this.groupId = groupId;
		// Ids are not trimmed, so "7, 9" gives "7" and " 9". An empty string gives one empty id,
		// so one request is still sent, and a null list throws here.
		this.memberIds = commaSeparatedIds.split(",");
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
			// Each pass overwrites result and message; the first member that fails ends the loop,
			// so its outcome reaches onPostExecute. An exception skips the remaining members and
			// yields -3.
			for (int i = 0; i < memberIds.length; i++) 
			{
				String url = Const.API_BASE_URL+"/deletegroupmembers";
				// Each member id goes in the "userid" field; the same groupid and device string go
				// with every request.
				String strRequest = "{\"userid\":\""+ memberIds[i] + "\","+
							  "\"groupid\":\""+ groupId+"\","+
							  "\"deviceid\":\""+Utils.getDeviceID(caller)+"##"+Pref.getValue(caller, Const.GCMTOKEN,"")+"\","+
							  "\"deviceIdType\":\"Android Sandbox\"}";
				Log.debug("URL :: ", url);
				Log.debug("Request :: ", strRequest);
				
				Log.debug("CUrrent Time ::",Utils.millisToDate(System.currentTimeMillis(),"EEE, dd MMM yyyy HH:mm:ss z"));
				android.util.Log.d(TAG,"CUrrent Time ::"+Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
				android.util.Log.d(TAG, "============== Request ============= " + strRequest);
				
				ArrayList<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
				nameValuePair.add(new BasicNameValuePair("groupdata",strRequest));
				ApiResponse apiResponse = WebInterface.doWSNew(url, nameValuePair);
				result = apiResponse.code;
				
				 if(result==200&&apiResponse.response!=null&&!apiResponse.response.equals("")) 
				 {
					result = this.parse(apiResponse.response); 
				 }
				 // With members "7,9,11" where 9 returns error "27": 7 gives 0 and the loop goes
				 // on, 9 gives 27 and the loop stops, so 11 is never sent. A 200 with an empty
				 // body leaves result at 200, which is non-zero and also stops the loop.
				 if (result != 0)
					 break;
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
	  * Maps one reply to a code. Error "27" gives 27 with message "zcaption,zmessage". Error "0"
	  * or "26" gives 0, setting message only if the raw text contains "zcaption". Other errors
	  * give -1, with responseError from "response". Bad JSON or a missing key gives -3.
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
		msg.what = 7;
		// arg1 is the group id, not a member id, so the handler learns which group changed but not
		// which member stopped the loop.
		msg.arg1 = Integer.parseInt(groupId);
		msg.arg2 = result;
		msg.obj = message;
		
		if (result != 0) 
		{
			// Splits at the first comma only, so commas inside zmessage stay in the alert body.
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
		
		// The handler always gets what 7 after any alert; arg2 of 0 means every listed member's
		// request returned 0.
		handler.sendMessage(msg);
	}
}
