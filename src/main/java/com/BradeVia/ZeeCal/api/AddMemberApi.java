package com.BradeVia.ZeeCal.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.BradeVia.ZeeCal.bean.ApiResponse;
import com.BradeVia.ZeeCal.bean.GroupBean;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bean.UserBean;
import com.BradeVia.ZeeCal.bll.MemberBll;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Posts each member in objMemberList to the add-member endpoint, one request at a time. Each
 * member the server accepts is saved locally, and one result code goes to the handler. Here 0
 * means success, while the other API tasks use 200.
 */
public class AddMemberApi extends AsyncTask<Void, Void, Integer> {
	
	public static String TAG = AddMemberApi.class.getSimpleName();
    public Activity caller;
    public Handler handler;
    public ArrayList<MemberBean> objMemberList;
    public String responseError;
    private String message = null;
    public String groupId;

    /**
     * Wraps a single member in a list so that doInBackground handles both constructors the same
     * way.
     */
    public AddMemberApi(Activity caller, Handler handler, String group_id, MemberBean object){
        this.caller = caller;
        this.handler = handler;
        this.groupId = group_id;
        this.objMemberList = new ArrayList<MemberBean>();
        objMemberList.add(object);
    }
    
    /**
     * The list is used as given. A null or empty list sends nothing and returns 0, which is
     * reported as success.
     */
    public AddMemberApi(Activity caller, Handler handler, String group_id, ArrayList<MemberBean> object){
        this.caller = caller;
        this.handler = handler;
        this.groupId = group_id;
        this.objMemberList = object;
    }
    

	private ProgressDialog mProgressDialog;

    @Override
    protected void onPreExecute() {
        // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
        // dismisses it.
        mProgressDialog = new ProgressDialog(caller);
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
    	/*
    	 * Do the Server call for each member, receive response and return status code
    	 * 0 for success, any other value for an issue
    	 */
    	int responseCode = 0;
        try{
        	String URL = Const.API_BASE_URL + "/addmembertogroup";
        	if(objMemberList!=null && objMemberList.size()>0) {
            	// responseCode is reassigned on every pass; the first member that fails ends the
            	// loop, so its code is the one returned. An exception ends the loop too, and the
            	// remaining members are not sent.
            	for(MemberBean objMember: objMemberList) {
        		// Names, mobile, e-mail and zip escape backslashes before quotes, so the backslashes
        		// added for quotes are not doubled: a"b becomes a\"b. deviceid joins the device ID
        		// and the stored GCM token with "##"; with no stored token it ends in "##".
        		String strRequest = "{" +
        								 "\"userid\":" + "\"" + Pref.getValue(caller, Const.USERID , "0") + "\"," +
        								 "\"groupid\":" + "\"" + groupId + "\"," +
        								 "\"firstname\":" + "\"" + objMember.m_firstName.replace("\\", "\\\\").replace("\"", "\\\"") + "\"," +
        								 "\"lastname\":" + "\"" + objMember.m_lastName.replace("\\", "\\\\").replace("\"", "\\\"") + "\"," +
        								 "\"mobile\":" + "\"" + String.valueOf(objMember.m_mobile).replace("\\", "\\\\").replace("\"", "\\\"") + "\"," +
        								 "\"emailId\":" + "\"" + String.valueOf(objMember.m_email).replace("\\", "\\\\").replace("\"", "\\\"") + "\"," +
        								 "\"zipcode\":" + "\"" + String.valueOf(objMember.m_zip).replace("\\", "\\\\").replace("\"", "\\\"") + "\"," +
        								 "\"deviceid\":" + "\"" + Utils.getDeviceID(caller) + "##" + Pref.getValue(caller, Const.GCMTOKEN, "") + "\"," +
        								 "\"deviceIdType\":\"Android Sandbox\"" +
        							 "}";
    
	            Log.debug("URL :: ", URL);
	            Log.debug("Request :: ", strRequest);
	            
	            Log.debug("CUrrent Time ::", Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
	            android.util.Log.d(TAG, "CUrrent Time ::" + Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
	            
	            //Make Web API Call
	            ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
	            nameValuePairs.add(new BasicNameValuePair("memberdata", strRequest));
	            android.util.Log.d(TAG, "============================");
	            android.util.Log.d(TAG, strRequest);
	            android.util.Log.d(TAG, "============================");
	            
	            ApiResponse objApiResult = WebInterface.doWSNew(URL, nameValuePairs);
	            responseCode = objApiResult.code;
	            
	            // A 200 with a null or empty body stays 200, which is not 0, so onPostExecute
	            // shows the generic error alert. Any other HTTP code is passed on unchanged.
	            if(responseCode == 200 && objApiResult.response != null && !objApiResult.response.equals("")) {
		            // parse also sets the server's member id on objMember and writes the member to
		            // the local store.
		            responseCode = parse(objApiResult.response, objMember);
	            }
	            if (responseCode != 0)
	            	break;
        	}
        	}
            
        } catch (Exception ex){
        	// -3 falls through to the "Unknown error" alert.
        	responseCode = -3;
            Log.error(getClass() + " :: doInBackground()", ex);
            ex.printStackTrace();
        }

        return responseCode;
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        // Dismiss the progress dialog
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        
        //Handle Others
        Message message = new Message();
        // The handler always gets what = 5, whatever the outcome. arg2 carries the result code,
        // and obj carries the "caption,message" text, "" or null.
        message.what = 5;
        message.arg2 = result;
        message.obj = this.message;
        
        if (result != 0) {
            // Title and text come from splitting message at its first comma, so a text that
            // contains a comma is kept whole (a comma in the caption still moves the cut).
            if (result == 27) {
            	Utils.showAlertDialog(caller, 
                        this.message.split(",", 2)[0], 
                        this.message.split(",", 2)[1], 
                        "OK").show();
            } else if(result==404){
                Utils.showAlertDialog(caller, "Alert", "Unknown URL or Resource is moved", "OK").show();
            } else if (result == -1) {
                Utils.showAlertDialog(caller, "Alert", responseError, "OK").show();
            } else if (result == -2) {
            	Utils.showAlertDialog(caller, "Alert", "Unable to get response from the server", "OK").show();
            } else {
            	Utils.showAlertDialog(caller, "Alert", "Unknown error, please contact administrator", "OK").show();
            }
        }

        // Notify Caller with the response using Handler
        handler.sendMessage(message);
    }
    
    /**
     * Maps a response body to 0, 27, 404, -1 or -3, and saves the member locally only on 0.
     */
    public int parse(String responseMessage, MemberBean objMember) {
    	/*
    	 * Check and handle status based on error code
    	 * Return 0 for success, any other value for a fault
    	 */
    	int response = 0;
    	try {
    		// A body of exactly "404" is mapped before any JSON parsing is tried.
    		if(responseMessage.equals("404")) {
    			response = 404;
    		} else {
				JSONObject jObject = new JSONObject(responseMessage);
				
				// Error codes "0" and "26" are both treated as success. The zcaption/zmessage pair
				// is optional and is kept in message.
				if (jObject.getString("error").equals("0")|| jObject.getString("error").equals("26")) {
					if(responseMessage.indexOf("zcaption")!=-1){
						this.message = jObject.getString("zcaption");
	        			this.message = this.message + "," + jObject.getString("zmessage");
	        		} else {
	        			this.message = "";
	        		}
					
					//Call local API to save data in local
					JSONObject objMemberRes = new JSONObject(jObject.getString("response"));
					
					// memid, the stored USERID and groupId must all be integer strings. Otherwise
					// parseInt throws, the result is -3, and nothing is saved locally.
					objMember.memberID = Integer.parseInt(objMemberRes.getString("memid"));
					
					objMember.user = new UserBean();
					objMember.user.usetId = Integer.parseInt(Pref.getValue(caller, Const.USERID, "0"));
					
					objMember.group = new GroupBean();
					objMember.group.groupID = Integer.parseInt(groupId);
					
					// This is reached only after the server accepts the member, so the local row
					// carries the server-assigned member id.
					new MemberBll(caller).input(objMember);
					
					response = 0;
				} else if(jObject.getString("error").equals("27")) {
					this.message = jObject.getString("zcaption");
        			this.message = this.message + "," + jObject.getString("zmessage");
					
					response = Integer.parseInt(jObject.getString("error"));
				} else {
					// The server's "response" text becomes the alert body shown for result -1.
					responseError = jObject.getString("response");
					response = -1;
				}
			}
		} catch (Exception ex){
        	response = -3;
            Log.error(getClass() + " :: doInBackground()", ex);
            ex.printStackTrace();
        }
    	
    	return response;
    }
}
