/*
 * Calls the same group-details endpoint as the group sync, but sends only the user id, then
 * replaces the local group and member tables with the reply and notifies a Handler. The
 * constructor reads the stored user and group ids. onPreExecute shows an optional dialog, and
 * doInBackground posts the request and hands a non-empty 200 body to parse. onPostExecute
 * dismisses the dialog, alerts on failures and sends a Message with arg1 3 and arg2 the result
 * code. parse records responseError for the -1 alert.
 */
package com.BradeVia.ZeeCal.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.BradeVia.ZeeCal.bean.ActivityBean;
import com.BradeVia.ZeeCal.bean.ApiResponse;
import com.BradeVia.ZeeCal.bean.GroupBean;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bean.UserBean;
import com.BradeVia.ZeeCal.bll.GroupBll;
import com.BradeVia.ZeeCal.bll.MemberBll;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupMembers extends AsyncTask<Void, Void, Integer> {

	public static String TAG = "GetGroupMembers";
	public Activity caller;
	public Handler handler;
	public String userName;
	public String password;
	private ProgressDialog mProgressDialog;
	public String responseError;
	private boolean IsProgress=true;
	int uid=0;
	int gid =0;

	public GetGroupMembers(Activity caller, Handler handler, boolean IsProgress) {
		this.caller = caller;
		this.handler = handler;
		this.IsProgress=IsProgress;
		
		// Both ids come from preferences with a default of "0"; a non-numeric stored value makes
		// parseInt throw and construction fail.
		uid=Integer.parseInt(Pref.getValue(caller,Const.USERID,"0"));
		gid=Integer.parseInt(Pref.getValue(caller,Const.GROUPID,"0"));
	}

	@Override
	protected void onPreExecute() {

		// Showing progress dialog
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
	protected Integer doInBackground(Void... arg0) {

		int result = 0;
		try {

			String url = Const.API_BASE_URL + "/getgroupsdetails";
			// For uid 15 the body is exactly {"userid":"15"}, with no device fields.
			String strRequest = "{\"userid\":\""+uid+"\"}";
			Log.debug("URL :: ", url);
			Log.debug("Request :: ", strRequest);
			Log.debug("CUrrent Time ::",Utils.millisToDate(System.currentTimeMillis(),"EEE, dd MMM yyyy HH:mm:ss z"));

			android.util.Log.d(TAG, "CUrrent Time ::"+ Utils.millisToDate(System.currentTimeMillis(),"EEE, dd MMM yyyy HH:mm:ss z"));

			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("groupdata", strRequest));

			ApiResponse apiResponse = WebInterface.doWSNew(url, params);
			// Any code other than 200 is returned as is and not parsed.
			result = apiResponse.code;
			if (result == 200) {
				if (apiResponse.response != null && !apiResponse.response.equals(""))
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

		//To remove the progress dialog
		if (IsProgress && (mProgressDialog != null)
				&& mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		Message msg = new Message();
		// arg1 is always 3 here, whatever the outcome.
		msg.arg1=3;

		msg.arg2 = result;

		if (result == 0) {
		} else if (result == 404) {
			Utils.showAlertDialog(caller, "Alert",
					"Unknown URL or Resource is moved", "OK").show();
		} else if (result == -1) {
			// A response of exactly "[]" shows no alert; the handler still receives -1.
			if(!responseError.equals("[]"))
			Utils.showAlertDialog(caller, "Alert", responseError,
					"OK").show();
		} else if (result == -2) {
			Utils.showAlertDialog(caller, "Alert",
					"Unable to get response from the server", "OK")
					.show();
		} else {
			Utils.showAlertDialog(caller, "Alert",
					"Unknown error, please contact administrator", "OK")
					.show();
		}
		handler.sendMessage(msg);
	}

	public int parse(String response) {
		int result = 0;
		try {
			if(response.equals("404"))
			{
				result = 404;
			}
			else
			{
				JSONObject jsonDoc = new JSONObject(response);
				// Only code "0" counts as success; any other code, including "26" or "27", goes to
				// the -1 branch and shows the response text.
				if (jsonDoc.getString("error").equals("0")) {
					JSONArray objArray;

					objArray = jsonDoc.getJSONArray("response");					
					// Both tables are cleared before inserting, so a failure partway through
					// leaves only the groups and members stored up to that point.
					new GroupBll(caller).DeleteAll();
					new MemberBll(caller).DeleteAll();
					for (int i = 0; i < objArray.length(); i++) {
						JSONObject jsonGroup = objArray.getJSONObject(i);
						GroupBean groupBean = new GroupBean();
						groupBean.act=new ActivityBean();
						groupBean.user =new UserBean();
						groupBean.groupName = jsonGroup.getString("name");
						groupBean.groupID = jsonGroup.getInt("id");
						groupBean.user.usetId = uid;
						groupBean.act.activityID=jsonGroup.getString("category");
						groupBean.act.parentID=jsonGroup.getString("subcategory");
						new GroupBll(caller).insert(groupBean);
						JSONArray objmember;
						JSONObject jsonMember;
						objmember = jsonGroup.getJSONArray("members");
						for (int j = 0; j < objmember.length(); j++) {
							jsonMember = objmember.getJSONObject(j);
							MemberBean memberBean=new MemberBean();
							memberBean.user=new UserBean();
							memberBean.group =new GroupBean();
							memberBean.user.usetId = uid;
							// Members take the group id from the group they are listed under.
							memberBean.group.groupID = jsonGroup.getInt("id");
							// The first word becomes the first name and the rest the last name.
							String[] name=jsonMember.getString("name").split(" +", 2);
							memberBean.m_firstName = name.length > 0 ? name[0] : "";
							memberBean.m_lastName = name.length > 1 ? name[1] : "";
							memberBean.memberID = jsonMember.getInt("id");
							memberBean.m_mobile = jsonMember.getString("phone");
							memberBean.m_email = jsonMember.getString("email");
							memberBean.m_zip = null;
							new MemberBll(caller).insert(memberBean);
						}
					}

				}
				else {
					result = -1;
					responseError=jsonDoc.getString("response");

				}
			}
		} catch (Exception e) {
			// A malformed body, missing key or database failure gives -3, reported as an unknown
			// error.
			result = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		return result;
	}
}
