/*
 * Fetches a group's member list from the server and replaces the locally stored members of that
 * group with it. onPreExecute can show a progress dialog. doInBackground posts the user, group and
 * device ids and passes a 200 body to parse. parse deletes the group's local members before
 * inserting the ones received. onPostExecute reports the result code to the handler, together with
 * the caller's tag and any caption text from the server.
 */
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
import java.util.Iterator;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetLatestGroupMembersApi extends AsyncTask<Void, Void, Integer>
{
	public static String	TAG				= "GetLatestGroupMembersApi";

	private ProgressDialog	mProgressDialog;

	public String			userName;
	public String			password;
	public String			responseError;
	public String			groupId;
	/**
	 * Not used in the request; it is only passed back to the handler as msg.arg1.
	 */
	private int tag;

	/**
	 * Caption and message text joined by a comma, set by parse for error codes 0, 26 and 27. It
	 * stays null if parse never gets that far, and is sent as msg.obj.
	 */
	private String			message			= null;
	public Activity			caller;
	public Handler			handler;
	/**
	 * When false, no dialog is created, and both onPreExecute and onPostExecute skip it.
	 */
	private boolean	IsProgress;

	public GetLatestGroupMembersApi(int tag,Activity caller, Handler handler, String groupId, boolean IsProgress)
	{
		this.caller = caller;
		this.handler = handler;
		this.IsProgress= IsProgress;
		this.groupId = groupId;
		this.tag = tag;
	}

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
		int result = 0;
		try
		{
			String url = Const.API_BASE_URL + "/getgroupmembers";
			// userid falls back to "0" when no user id is stored; deviceid joins the device id and
			// the stored GCMTOKEN value with ##.
			String strRequest =
					"{\"userid\":\"" + Pref.getValue(caller, Const.USERID, "0") + "\",\"groupid\":\"" + groupId + "\",\"deviceid\":\"" + Utils.getDeviceID(caller) + "##"
							+ Pref.getValue(caller, Const.GCMTOKEN, "") + "\",\"deviceIdType\":\"Android Sandbox\"}";

			Log.debug("URL :: ", url);
			Log.debug("Request :: ", strRequest);
			Log.debug("CUrrent Time ::", Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG, "CUrrent Time ::" + Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));

			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("groupdata", strRequest));
			ApiResponse apiResponse = WebInterface.doWSNew(url, params);
			result = apiResponse.code;
			// Any other code, or a 200 with an empty body, is returned unchanged for onPostExecute
			// to report.
			if (result == 200)
			{
				if (apiResponse.response != null && !apiResponse.response.equals(""))
					result = parse(apiResponse.response);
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

	@Override
	protected void onPostExecute(Integer result)
	{
		if (IsProgress)
		{
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}

		Message msg = new Message();
		msg.arg1 = tag;
		msg.arg2 = result;
		// obj is null here when parse did not run, or failed before setting message.
		msg.obj = message;
		if (result != 0)
		{
			// message is caption and text joined by a comma. It is split at the first comma: index 0
			// becomes the title and index 1 the body, so a comma inside the caption shifts both.
			if (result == 27)
				Utils.showAlertDialog(caller, message.split(",", 2)[0], message.split(",", 2)[1], "OK").show();
			else if (result == 404)
				Utils.showAlertDialog(caller, "Alert", "Unknown URL or Resource is moved", "OK").show();
			else if (result == -1)
			{
				// An error response of "[]" still returns -1 but shows no alert.
				if (!responseError.equals("[]"))
					Utils.showAlertDialog(caller, "Alert", responseError, "OK").show();
			}
			else if (result == -2)
				Utils.showAlertDialog(caller, "Alert", "Unable to get response from the server", "OK").show();
			else
				Utils.showAlertDialog(caller, "Alert", "Unknown error, please contact administrator", "OK").show();
		}

		handler.sendMessage(msg);
	}

	public int parse(String response)
	{
		System.out.println("Response::" + response);
		int result = 0;
		try
		{
			if (response.equals("404"))
			{
				result = 404;
				return result;
			}

			JSONObject jsonDoc = new JSONObject(response);

			// Error 26 takes the success path: members are stored, result stays 0, and any caption
			// reaches the handler through msg.obj.
			if (jsonDoc.getString("error").equals("0") || jsonDoc.getString("error").equals("26"))
			{
				// This is a substring search on the raw body, not a key lookup. If the text
				// appears but there is no top-level zcaption key, getString throws and parse
				// returns -3.
				if (response.indexOf("zcaption") != -1)
				{
					message = jsonDoc.getString("zcaption");
					message += "," + jsonDoc.getString("zmessage");
				}
				else
					message = "";

				// response is an object whose keys are member ids and whose values hold each
				// member's fields.
				JSONObject membersById = jsonDoc.getJSONObject("response");
				@SuppressWarnings("unchecked")
				Iterator<String> it = membersById.keys();

				// Deleting before the loop means a failure partway through leaves the group with
				// only the members inserted so far, and parse returns -3.
				new MemberBll(caller).DeleteMember(groupId);

				while (it.hasNext())
				{
					String memberID = it.next();
					JSONObject jsonMember = membersById.getJSONObject(memberID);

					MemberBean memberBean = new MemberBean();
					memberBean.memberID = Integer.parseInt(memberID);
					memberBean.user = new UserBean();
					memberBean.user.usetId = Integer.parseInt(Pref.getValue(caller, Const.USERID, "0"));
					memberBean.group = new GroupBean();
					memberBean.group.groupID = Integer.parseInt(groupId);
					memberBean.m_firstName = jsonMember.getString("fname");
					memberBean.m_lastName = jsonMember.getString("lname");
					memberBean.m_email = jsonMember.getString("email");
					memberBean.m_mobile = jsonMember.getString("mobile");
					// The reply carries no zip, so it is stored empty.
					memberBean.m_zip = "";
					new MemberBll(caller).input(memberBean);
				}

			}
			else if (jsonDoc.getString("error").equals("27"))
			{
				message = jsonDoc.getString("zcaption");
				message += "," + jsonDoc.getString("zmessage");
				// result becomes 27, which onPostExecute turns into an alert built from message;
				// message always has the comma added here, so the split gives two parts.
				result = Integer.parseInt(jsonDoc.getString("error"));
			}
			else
			{
				result = -1;
				responseError = jsonDoc.getString("response");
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
}
