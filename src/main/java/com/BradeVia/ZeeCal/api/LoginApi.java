/*
 * Signs the user in against the server on a background thread and reports the outcome to a
 * Handler. Constructing it wipes all locally stored groups and members, before execute is even
 * called. doInBackground sends the credentials, the device id with its push token, and the app
 * version. On a non-empty 200 reply, parse saves the login state, credentials, user id and split
 * name to preferences. onPostExecute dismisses the optional progress dialog, shows an alert for
 * any result other than 0 unless the activity is finishing, and then sends a message carrying the
 * tag, result and caption text.
 */
package com.BradeVia.ZeeCal.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.BradeVia.ZeeCal.bean.ApiResponse;
import com.BradeVia.ZeeCal.bll.GroupBll;
import com.BradeVia.ZeeCal.bll.MemberBll;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginApi extends AsyncTask<Void, Void, Integer> {

    private String message = null;
    public static String TAG = "LoginApi";
    private int tag;
    private Activity caller;
    private String userName;
    private String password;
    private Handler handler;
    private ProgressDialog mProgressDialog;
    private boolean IsProgress = false;
    /**
     * Filled only for unrecognised server error codes, and shown by onPostExecute when the result
     * is -1.
     */
    private String responseError;

    public LoginApi(int tag, Activity caller, String userName, String password, Handler handler,
            boolean IsProgress) {
        this.tag = tag;
        this.caller = caller;
        this.userName = userName;
        this.password = password;
        this.handler = handler;
        this.IsProgress = IsProgress;
        // The clearing runs on the calling thread at construction, so it happens even if the task
        // is never executed or the login fails.
        new GroupBll(this.caller).DeleteAll();
        new MemberBll(this.caller).DeleteAll();
    }

    @Override
    protected void onPreExecute() {
        if (IsProgress) {
            mProgressDialog = new ProgressDialog(caller);
            mProgressDialog.setMessage("Please wait...");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        int result = -3;
        try {
            Log.debug("GCM TOKEN : ",Pref.getValue(caller, Const.GCMTOKEN, ""));
            // Username and password go through JSONObject.quote, so quotes and backslashes in them
            // are escaped. The version name is split on dots and its first two parts are padded to
            // two digits, so "3.7" becomes Android##03##07## followed by the build number. A
            // version name with no dot throws, which yields -3.
            String url = Const.API_BASE_URL + "/logincheck";
            // appversion is sent as Android##<major>##<minor>##<build>
            String strRequest = "{"
                    + "\"username\":"
                    + JSONObject.quote(this.userName)
                    + ",\"password\":"
                    + JSONObject.quote(this.password)
                    + ",\"deviceid\":\""
                    + Utils.getDeviceID(caller)
                    + "##"
                    + Pref.getValue(caller, Const.GCMTOKEN,
                            "")
                    + "\",\"deviceIdType\":\"Android Sandbox\""
                    + ",\"appversion\":\"Android##" + String.format("%02d", Integer.parseInt(Utils.getVersionName(caller).split("\\.")[0])) + "##"
                    + String.format("%02d", Integer.parseInt(Utils.getVersionName(caller).split("\\.")[1]))
                    + "##"
                    +Const.CurrentBuildNumber+"\""+ "}";

            Log.debug("URL :: ", url);
            Log.debug("CUrrent Time ::",
                    Utils.millisToDate(System.currentTimeMillis(),
                            "EEE, dd MMM yyyy HH:mm:ss z"));
            android.util.Log.d(TAG, "CUrrent Time ::"
                    + Utils.millisToDate(System.currentTimeMillis(),
                            "EEE, dd MMM yyyy HH:mm:ss z"));
            android.util.Log
                    .d(TAG, "=================LOGIN JSON==============");
            android.util.Log
                    .d(TAG, "=========================================");
            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("userdata", strRequest));
            ApiResponse apiResponse = WebInterface.doWSNew(url, params);
            // Any non-200 code is returned as is; a 200 with an empty body also stays 200, which
            // onPostExecute treats as an unknown error because only 0 counts as success.
            result = apiResponse.code;
            if (result == 200 && apiResponse.response != null
                    && !apiResponse.response.equals("")) {
                result = parse(apiResponse.response);
            }

        } catch (Exception e) {
            result = -3;
            Log.error(getClass() + " :: doInBackground()", e);
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (IsProgress && mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        Message msg = new Message();
        // The caller's tag goes into what so the Handler can match this reply.
        msg.what = tag;
        msg.arg2 = result;
        msg.obj = message;

        // No alert is shown once the activity is finishing, but the message below is still sent.
        if (result != 0 && !caller.isFinishing()) {
            if (result == 27) {
                // message holds "caption,text" from the server
                Utils.showAlertDialog(caller, message.split(",", 2)[0],
                        message.split(",", 2)[1], "OK").show();
            } else if (result == 404) {
                Utils.showAlertDialog(caller, "Login",
                        "Unknown URL or Resource is moved", "OK").show();
            } else if (result == -1) {
                Utils.showAlertDialog(caller, "Login", responseError, "OK")
                        .show();
            } else if (result == -2) {
                Utils.showAlertDialog(caller, "Login",
                        "Unable to get response from the server", "OK").show();
            } else {
                Utils.showAlertDialog(caller, "Login",
                        "Unknown error, please contact administrator", "OK")
                        .show();
            }
        }
        handler.sendMessage(msg);
    }

    public int parse(String response) {
        // 0 means a successful login; 404, 27, -1 and -3 are the failure results.
        int result = 0;
        JSONObject jsonDoc;
        try {

            if (response.equals("404")) {
                result = 404;
            } else {
                jsonDoc = new JSONObject(response);
                // error codes 0 and 26 both carry a valid response
                if (jsonDoc.getString("error").equals("0")
                        || jsonDoc.getString("error").equals("26")) {
                    JSONObject resJson = jsonDoc.getJSONObject("response");
                    // The login flag, the typed username and the password are saved only when the
                    // server accepts the login.
                    Pref.setValue(caller, Const.ISLOGIN, "1");
                    Pref.setValue(caller, Const.USERNAME, this.userName);
                    Pref.setValue(caller, Const.PASSWORD, this.password);
                    Pref.setValue(caller, Const.USERID,
                            resJson.getString("userid"));
                    // The display name is split at the first run of spaces: "Ann  Marie Lee" gives
                    // first name "Ann" and last name "Marie Lee". A one-word name writes no last
                    // name, so any value stored before stays.
                    String[] str = resJson.getString("username").split(" +", 2);
                    if(str.length>0)
                    	Pref.setValue(caller, Const.FIRSTNAME,str[0]);
                    if(str.length>1)
                    	Pref.setValue(caller, Const.LASTNAME,str[1]);
                    
                    // message is empty when the reply has no zcaption key anywhere in its text.
                    if (response.indexOf("zcaption") != -1) {
                        message = jsonDoc.getString("zcaption");
                        message += (","
                                + jsonDoc.getString("zmessage"));
                    } else {
                        message = "";
                    }
                } else if (jsonDoc.getString("error").equals("27")) {
                    message = jsonDoc.getString("zcaption");
                    message += (","
                            + jsonDoc.getString("zmessage"));

                    result = Integer.parseInt(jsonDoc.getString("error"));
                } else {
                    // Any other error code shows the server's response text as the alert body.
                    result = -1;
                    responseError = jsonDoc.getString("response");
                }
            }
        } catch (Exception e) {
            result = -3;
            Log.error(getClass() + " :: doInBackground()", e);
            e.printStackTrace();
        }
        return result;
    }
}
