/*
 * Asks the server to delete an event by posting the event ID, the stored user ID and a free-text
 * reason to the eventdelete endpoint, while a progress dialog blocks input. doInBackground builds
 * the JSON by concatenation and sends it as the single "eventdata" pair. parse maps the server's
 * "error" field to 200 for success, 27 for a server-worded notice, -4 for a refusal and -3 for
 * unreadable JSON. onPostExecute closes the dialog, shows an alert for any result other than 200,
 * and always sends the handler a Message carrying tag, result and caption text.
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

public class DeleteEventApi extends AsyncTask<Void, Void, Integer> {
	
	public static String TAG = DeleteEventApi.class.getSimpleName();
	private int tag;
    private Activity caller;
    private Handler handler;
    private String eventID;
    private String reason;
    /**
     * Title for every alert except result 27, which uses the server's caption.
     */
    private final String messageTitle = "Event Details";
    private String message = null;
    private String responseError;

    /**
     * tag is passed back as Message.what. reason must not be null: replace would throw, and the
     * result would become -3.
     */
    public DeleteEventApi(int tag, Activity caller, Handler handler, String eventID, String reason){
    	this.tag = tag;
        this.caller = caller;
        this.handler = handler;
        this.eventID = eventID;
        this.reason = reason;
    }

	private ProgressDialog mProgressDialog;

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(caller);
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
    	/*
    	 * Do the Server call, receive response and return status code
    	 * 200 for success, any other value for an issue
    	 */
    	int responseCode = 0;
        try{
        	String URL = Const.API_BASE_URL + "/eventdelete";

        	// Backslashes in the reason are escaped first, so the backslashes added for quotes are
        	// not doubled. Then quotes are escaped, then newlines become the two characters \n.
        	// For example, a"b on one line and c on the next becomes a\"b\nc. userid defaults to
        	// "" when none is stored.
        	String strRequest = "{" +
                             "\"eventid\":" + "\"" + eventID + "\"," +
                             "\"userid\":" + "\"" + Pref.getValue(caller, Const.USERID, "") + "\"," +      
                             "\"reason\":" + "\"" + reason.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"," +
                             "\"deviceid\":" + "\"" + Utils.getDeviceID(caller) + "##" + Pref.getValue(caller, Const.GCMTOKEN, "") + "\"," +
                             "\"deviceIdType\":\"Android Sandbox\"" +
                        "}";

            Log.debug("URL :: ", URL);
            Log.debug("Request :: ", strRequest);
            
            Log.debug("CUrrent Time ::", Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
            android.util.Log.d(TAG, "CUrrent Time ::" + Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));

            //Make Web API Call
            ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("eventdata", strRequest));
            
            ApiResponse objApiResult = WebInterface.doWSNew(URL, nameValuePairs);
            // The HTTP status passes through unchanged unless the body is a non-empty 200. In that
            // case parse's code replaces it.
            responseCode = objApiResult.code;
            
            if(responseCode == 200 && objApiResult.response != null && !objApiResult.response.equals("")) {
	            responseCode = parse(objApiResult.response);
            }
            
        } catch (UnknownHostException uhe) {
        	responseCode = -2;
            Log.error(getClass() + " :: doInBackground()", uhe);
            uhe.printStackTrace();
        } catch (Exception ex){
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
        message.what = tag;
        message.arg2 = result;
        message.obj = this.message;

        if (result != 200) {
            // Title and text come from splitting message at its first comma, so text that contains
            // a comma is kept whole.
            if (result == 27) {
                // Splitting at the first comma only keeps commas in the server's text:
                // "Deleted,Event A, B removed" gives the title "Deleted" and the text "Event A, B
                // removed".
                Utils.showAlertDialog(caller, 
                                        this.message.split(",", 2)[0], 
                                        this.message.split(",", 2)[1], 
                                        "OK").show();
            } else if(result==500){
                Utils.showAlertDialog(caller, messageTitle, "Internal Server Error, please contact administrator", "OK").show();
            }else if(result==400){
                Utils.showAlertDialog(caller, messageTitle, "Unknown host or server is down, please try after sometime", "OK").show();
            }else if(result==-4){
                // -4 shows the server's own "response" text that parse stored.
                Utils.showAlertDialog(caller, messageTitle, responseError, "OK").show();
            }else if(result==-2){
                Utils.showAlertDialog(caller, messageTitle, "Unknown host or server is down, please try after sometime", "OK").show();
            }else if (result == -1) {
            	Utils.showAlertDialog(caller, messageTitle, "Unable to get response from the server", "OK").show();
            } else {
            	Utils.showAlertDialog(caller, messageTitle, "Unknown error, please contact administrator", "OK").show();
            }
        }

        // Notify Caller with the response using Handler
        handler.sendMessage(message);
    }
    
    public int parse(String responseMessage) {
    	/*
    	 * Check and handle status based on error code
    	 * Return 200 for success, any other value for a fault
    	 */
    	int response = 0;
		try {
			JSONObject jObject = new JSONObject(responseMessage);
			
			// A missing "error" key throws and gives -3. Both 0 and 26 count as a completed
			// deletion.
			if (jObject.getString("error").equals("0")|| jObject.getString("error").equals("26")) {
				response = 200;
				
				// If the raw body contains "zcaption" but has no zmessage, getString throws and
				// the 200 just set becomes -3.
				if(responseMessage.indexOf("zcaption")!=-1){
					this.message = jObject.getString("zcaption");
        			this.message = this.message + "," + jObject.getString("zmessage");
        		} else {
        			this.message = "";
        		}
				
				
			} else if(jObject.getString("error").equals("27")) {
				this.message = jObject.getString("zcaption");
    			this.message = this.message + "," + jObject.getString("zmessage");
				
				response = Integer.parseInt(jObject.getString("error"));
			} else {
				// If "response" is missing, this throws and the result is -3 instead of -4.
				responseError = jObject.getString("response");
				response = -4;
			}
		} catch (Exception ex){
        	// -3 is not matched in onPostExecute, so it ends in the generic "Unknown error" alert.
        	response = -3;
            Log.error(getClass() + " :: doInBackground()", ex);
            ex.printStackTrace();
        }

    	return response;
    }
}
