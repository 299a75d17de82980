/*
 * Adds members to a group on the server, one request per member, and saves each accepted member
 * locally. onPreExecute shows a blocking progress dialog. doInBackground posts a JSON string for
 * each member and hands each 200 body to parse, which fills in the member's ids and stores it
 * through MemberBll. onPostExecute closes the dialog, shows an alert for any nonzero result and
 * sends that result to the handler. Results are 0 for success, the response code when it isn't
 * 200, 404 for a body of "404", -1 for a server error whose text is kept in responseError, and -3
 * for an exception.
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetGroupMembersApi extends AsyncTask<Void, Void, Integer>
{
	public static String	TAG	= "GetGroupMembersApi";

	private ProgressDialog	mProgressDialog;

	/**
	 * Set by parse when the server reports an error; onPostExecute shows it as the alert text for
	 * -1.
	 */
	public String			responseError;
	public String			groupId;

	public Activity			caller;
	public Handler			handler;

	/**
	 * The members to send. The first constructor keeps the caller's own list, so the ids parse
	 * writes into each MemberBean are visible to the caller.
	 */
	public ArrayList<MemberBean> objMemberList;

	public GetGroupMembersApi(Activity caller, Handler handler, String groupId, ArrayList<MemberBean> objMemberList)
	{
		this.caller = caller;
		this.handler = handler;
		this.groupId = groupId;
		this.objMemberList = objMemberList;
	}

	/**
	 * Wraps a single member in a new one-element list so doInBackground loops the same way for
	 * both constructors.
	 */
	public GetGroupMembersApi(Activity caller, Handler handler, String groupId, MemberBean memberBean)
	{
		this.caller = caller;
		this.handler = handler;
		this.groupId = groupId;
		this.objMemberList = new ArrayList<MemberBean>();
		objMemberList.add(memberBean);
	}

	@Override
	protected void onPreExecute()
	{
		mProgressDialog = new ProgressDialog(caller);
		mProgressDialog.setMessage("Please wait...");
		mProgressDialog.setIndeterminate(true);
		// The user can't dismiss the dialog; onPostExecute closes it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected Integer doInBackground(Void... arg0)
	{
		int result = 0;
		try
		{
			String url = Const.API_BASE_URL + "/addmembertogroup";

			// A null or empty list sends no request and leaves result at 0, so the handler still
			// gets a success message.
			if (objMemberList != null && objMemberList.size() > 0)
			{
				for (MemberBean memberBean : objMemberList)
				{
					// Names, mobile, e-mail and zip get backslash and quote escaping. Backslashes are
					// doubled before quotes are escaped, so the backslash added for a quote is not
					// doubled again: a"b becomes a\"b.
					String strRequest =
							"{\"userid\":\"" + Pref.getValue(caller, Const.USERID, "0") + "\",\"groupid\":\"" + groupId + "\",\"firstname\":\""
									+ (memberBean.m_firstName.replace("\\", "\\\\").replace("\"", "\\\""))
									+ "\",\"lastname\":\"" + (memberBean.m_lastName.replace("\\", "\\\\").replace("\"", "\\\"")) + "\",\"mobile\":\""
									+ String.valueOf(memberBean.m_mobile).replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"emailId\":\"" + String.valueOf(memberBean.m_email).replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"zipcode\":\"" + String.valueOf(memberBean.m_zip).replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"deviceid\":\""
									+ Utils.getDeviceID(caller) + "##" + Pref.getValue(caller, Const.GCMTOKEN, "")
									+ "\",\"deviceIdType\":\"Android Sandbox\"}";

					Log.debug("URL :: ", url);
					Log.debug("Request :: ", strRequest);
					Log.debug("CUrrent Time ::",
							Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
					android.util.Log.d(TAG, "CUrrent Time ::"
							+ Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));

					ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					// The whole JSON text goes as one form field named memberdata.
					params.add(new BasicNameValuePair("memberdata", strRequest));
					android.util.Log.d(TAG, "============================");
					android.util.Log.d(TAG, strRequest);
					android.util.Log.d(TAG, "============================");

					ApiResponse apiResponse = WebInterface.doWSNew(url, params);
					// The first member that fails ends the loop, so its code is the one returned.
					// An exception ends the loop early too.
					result = apiResponse.code;
					// A 200 with a null or empty body keeps 200 as the result, which is nonzero,
					// so the loop stops and onPostExecute shows the generic alert.
					if (result == 200)
					{
						if (apiResponse.response != null && !apiResponse.response.equals(""))
							result = parse(apiResponse.response, memberBean);
					}
					if (result != 0)
						break;
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, including one thrown while building the request, maps to -3 and the
			// generic alert.
			result = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		// Sent for every result, so the handler always hears back; what is fixed at 5 and arg2
		// carries the result code.
		Message msg = new Message();
		msg.what = 5;
		msg.arg2 = result;

		if (result != 0)
		{
			// Codes not matched here, such as -3 or a non-200 response code, fall to the generic
			// alert.
			if (result == 404)
				Utils.showAlertDialog(caller, "Alert", "Unknown URL or Resource is moved", "OK").show();
			else if (result == -1)
				Utils.showAlertDialog(caller, "Alert", responseError, "OK").show();
			else if (result == -2)
				Utils.showAlertDialog(caller, "Alert", "Unable to get response from the server", "OK").show();
			else
				Utils.showAlertDialog(caller, "Alert", "Unknown error, please contact administrator", "OK").show();
		}

		handler.sendMessage(msg);
	}

	public int parse(String response, MemberBean memberBean)
	{
		int result = 0;
		try
		{
			// The server may answer with the bare text 404 instead of JSON.
			if (response.equals("404"))
			{
				result = 404;
				return result;
			}

			JSONObject jsonDoc = new JSONObject(response);

			// The error field is compared as text: "0" means the member was added, and any other
			// value is a failure.
			if (jsonDoc.getString("error").equals("0"))
			{
				JSONObject objRes = new JSONObject(jsonDoc.getString("response"));

				// memid comes back as text and is parsed to an int; a value that isn't a number
				// throws and gives -3.
				memberBean.memberID = Integer.parseInt(objRes.getString("memid"));

				memberBean.user = new UserBean();
				memberBean.user.usetId = Integer.parseInt(Pref.getValue(caller, Const.USERID, "0"));

				memberBean.group = new GroupBean();
				// groupId must be numeric here; the same string went unchanged into the request.
				memberBean.group.groupID = Integer.parseInt(groupId);

				// The bean, now holding the server member id, the user id and the group id, is
				// stored locally only after the server accepted it.
				new MemberBll(caller).input(memberBean);

			}
			else
			{
				result = -1;
				responseError = jsonDoc.getString("response");
			}
		}
		catch (Exception e)
		{
			// Exceptions from JSON parsing or the local store give -3; the logged label names
			// doInBackground, not parse.
			result = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		return result;
	}
}
