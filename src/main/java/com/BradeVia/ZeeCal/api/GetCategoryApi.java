/*
 * Downloads the category tree from the server and replaces the locally stored categories with it,
 * optionally behind a modal progress dialog. doInBackground posts an empty form, and parse checks
 * the reply and rewrites the store through ActivityBll. The outcome reaches the handler through
 * publishProgress and onProgressUpdate; onPostExecute only dismisses the dialog and shows an alert
 * for a non-zero code. parse sets message and responseError on the background thread, and the
 * later callbacks read them.
 */
package com.BradeVia.ZeeCal.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.BradeVia.ZeeCal.bean.ActivityBean;
import com.BradeVia.ZeeCal.bean.ApiResponse;
import com.BradeVia.ZeeCal.bll.ActivityBll;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetCategoryApi extends AsyncTask<Void, Integer, Integer>
{
	private ProgressDialog mProgressDialog;
	public Activity caller;
	public Handler handler;
	public String responseError;
	private String message = null;
	public static String TAG = "GetCategoryApi";
	/**
	 * When false, no dialog is created and onPostExecute skips the dismiss.
	 */
	public boolean IsProgress;
	
	public GetCategoryApi(Activity caller, Handler handler, boolean IsProgress)
	{
		this.caller = caller;
		this.handler = handler;
		this.IsProgress = IsProgress;
	}

	@Override
	protected void onPreExecute() 
	{
		if(IsProgress)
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
		int result = 0;
		try
		{
			String url = Const.API_BASE_URL+"/msgroupcategoryupdated";
			
			
			// The list stays empty, so no form fields go with the request.
			ArrayList<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
			ApiResponse apiResponse = WebInterface.doWSNew(url, nameValuePair);
			result = apiResponse.code;
			
			Log.debug("CUrrent Time ::",Utils.millisToDate(System.currentTimeMillis(),"EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG,"CUrrent Time ::"+Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
			
			 // Any other code passes through unchanged, so a 500 reaches the handler as 500 and
			 // ends in the unknown-error alert.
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
		// Published once the categories are stored (or have failed), so the handler gets the
		// outcome and message as parse left them.
		publishProgress(result);
		return result;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		Message msg = new Message();
		// what is left 0. The handler tells this message apart by arg1 2; arg2 is the result, 0
		// on success.
		msg.arg1 = 2;
		msg.arg2 = progress[0];
		msg.obj = message;
		handler.sendMessage(msg);
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		if(IsProgress)
		  if(mProgressDialog != null && mProgressDialog.isShowing())
		   mProgressDialog.dismiss();
		
		// No handler message is sent here: AsyncTask runs the earlier onProgressUpdate first, so
		// the handler has already been told before this alert appears.
		if (result != 0) 
		{
			if (result == 404)
			 Utils.showAlertDialog(caller, "Alert", "Unknown URL or Resource is moved", "OK").show();
			else if (result == 27)
			 Utils.showAlertDialog(caller, message.split(",", 2)[0], message.split(",", 2)[1], "OK").show();	 
			else if (result == -1)
			 Utils.showAlertDialog(caller, "Alert", responseError, "OK").show();
			else if (result == -2)
			 Utils.showAlertDialog(caller, "Alert", "Unable to get response from the server", "OK").show();
			else 
			 Utils.showAlertDialog(caller, "Alert", "Unknown error, please contact administrator", "OK").show();
		}
		
	}
	
	/**
	 * Here "0" or "26" is checked before "27". On those codes the "response" array replaces all
	 * stored categories. Other error codes give -1 with responseError, and any JSON or storage
	 * exception gives -3.
	 */
	public int parse(String response)
	 {
	 	android.util.Log.d(TAG,"parse enter");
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
			 	
			 	if (jsonDoc.getString("error").equals("0") || jsonDoc.getString("error").equals("26"))
				{
				 	if(response.indexOf("zcaption") != -1)
				 	{
						message =  jsonDoc.getString("zcaption");
				 		message += ","+jsonDoc.getString("zmessage");
				 	}
				 	else
						message = ""; 
					
				 	// A missing or non-array "response" throws here, before deleteAll, so the
				 	// stored rows stay as they were and the result is -3.
				 	JSONArray objArray = jsonDoc.getJSONArray("response");
				 	// Each entry's name and subcategories are read before deleteAll too, so an entry
				 	// lacking one throws before any stored row is gone.
				 	for(int i = 0; i < objArray.length(); i++)
				 	{
				 		objArray.getJSONObject(i).getString("name");
				 		objArray.getJSONObject(i).getJSONArray("subcategories");
				 	}
					// Rows are stored flat: a top-level category has a null parentID, and each
					// subcategory stores its parent's name. For
					// [{"name":"Sports","subcategories":["Tennis","Golf"]}] the store ends with
					// (null, Sports), (Sports, Tennis) and (Sports, Golf).
					ActivityBll activityBLL = new ActivityBll(caller); 
				 	// Clears every stored row, so an empty response array leaves the store empty
				 	// with result 0.
				 	activityBLL.deleteAll();
				 	for(int i = 0; i < objArray.length(); i++)
		 			{
				 		JSONObject jsonCategory = objArray.getJSONObject(i);
				 		
				 		ActivityBean activityBean = new ActivityBean();
				 		activityBean.parentID = null;
				 		activityBean.name = jsonCategory.getString("name");
				 		activityBLL.insert(activityBean);
				 		
				 		JSONArray objsubcategories = jsonCategory.getJSONArray("subcategories");
				 		for (int j = 0; j < objsubcategories.length(); j++)
				 		{
				 			ActivityBean subcategoryBean = new ActivityBean();
					 		subcategoryBean.parentID = jsonCategory.getString("name");
					 		subcategoryBean.name = objsubcategories.getString(j);
					 		
					 		android.util.Log.d(TAG,"    parentId="+subcategoryBean.parentID+" name="+subcategoryBean.name);
					 		activityBLL.insert(subcategoryBean);
				 		}
		 			}
				}
				else if (jsonDoc.getString("error").equals("27"))
			    {
			    	message =  jsonDoc.getString("zcaption");
			    	message += ","+jsonDoc.getString("zmessage");	      	
			    	retVal = Integer.parseInt(jsonDoc.getString("error"));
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
	  android.util.Log.d(TAG,"parse exit");
	  return retVal; 
	 }
}
