/*
 * Downloads the user's pending event invitations and turns them into EventBean objects held in the
 * static list Invites.objList. The constructor reads the user id from preferences, and
 * doInBackground posts it with the device id. parse rebuilds Invites.objList from the response,
 * sorts it by start time and stores its size under NO_OF_PENDING_EVENT. onPostExecute closes the
 * optional dialog, alerts on failure and messages the handler. On each reply with error 0 or 26,
 * parse swaps in a new shared list before filling it.
 */
package com.BradeVia.ZeeCal.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.BradeVia.ZeeCal.bean.ApiResponse;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.ui.Invites;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetPendingEvents extends AsyncTask<Void, Void, Integer>
{
	public static String	TAG			= "GetPendingEvents";

	private ProgressDialog	mProgressDialog;

	public String			userName;
	public String			password;
	public String			responseError;

	private String			message		= null;
	public Activity			caller;
	public Handler			handler;
	/**
	 * Read once at construction on the calling thread, so a user id stored after that is not used
	 * by this task.
	 */
	String					userId;
	private boolean			IsProgress;

	public GetPendingEvents(Activity caller, Handler handler, boolean IsProgress)
	{
		this.caller = caller;
		this.handler = handler;
		userId = Pref.getValue(this.caller, Const.USERID, "0");
		this.IsProgress = IsProgress;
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
			String url = Const.API_BASE_URL + "/getpendingevents";

			String strRequest =
					"{\"userid\":\"" + userId + "\",\"deviceid\":\"" + Utils.getDeviceID(caller) + "##" + Pref.getValue(caller, Const.GCMTOKEN, "")
							+ "\",\"deviceIdType\":\"Android Sandbox\"}";
			Log.debug("URL :: ", url);
			Log.debug("Request :: ", strRequest);
			Log.debug("CUrrent Time ::", Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG, "CUrrent Time ::" + Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));

			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("userdata", strRequest));
			ApiResponse apiResponse = WebInterface.doWSNew(url, params);
			result = apiResponse.code;

			// Codes other than 200 pass through unchanged, as does a 200 whose body is empty.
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
		// arg1 is fixed at 5; arg2 carries the result code and obj the caption text, which may be
		// null.
		msg.arg1 = 5;
		msg.arg2 = result;
		msg.obj = message;

		if (result != 0)
		{
			if (result == 27)
				Utils.showAlertDialog(caller, message.split(",", 2)[0], message.split(",", 2)[1], "OK").show();
			else if (result == 404)
				Utils.showAlertDialog(caller, "Alert", "Unknown URL or Resource is moved", "OK").show();
			else if (result == -1)
			{
				// A "[]" error response gives -1 without an alert.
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
		int result = 0;
		try
		{
			if (response.equals("404"))
			{
				result = 404;
				return result;
			}

			JSONObject jsonDoc = new JSONObject(response);

			// Error 26 takes the success path; its caption, if any, reaches the handler through
			// msg.obj.
			if (jsonDoc.getString("error").equals("0") || jsonDoc.getString("error").equals("26"))
			{
				// The list is replaced before parsing. If an event then fails to parse, the shared
				// list holds only the events before it, unsorted, the stored count is not updated,
				// and the result is -3.
				Invites.objList = new ArrayList<EventBean>();
				EventBean objBean = null;
				// Matched as a substring of the whole body, so the text zcaption anywhere in the
				// reply, even inside an event field, enters this branch.
				if (response.indexOf("zcaption") != -1)
				{
					message = jsonDoc.getString("zcaption");
					message += "," + jsonDoc.getString("zmessage");
				}
				else
					message = "";

				// When there are no events, the server sends this text in place of an array; the
				// list is then left empty and the count set to "0".
				if (!jsonDoc.getString("response").equals("No pending events"))
				{
					JSONArray objArray = jsonDoc.getJSONArray("response");

					for (int i = 0; i < objArray.length(); i++)
					{
						objBean = new EventBean();
						JSONObject e = objArray.getJSONObject(i);

						objBean.eventid = e.getInt("eventid");
						// Only &lt; and &gt; are unescaped. These patterns hold no regex
						// metacharacters, so replaceAll matches them literally.
						objBean.eventname = e.getString("eventname").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
						objBean.event_st_time = e.getString("event_st_time");
						objBean.event_end_time = e.getString("event_end_time");
						objBean.apptext = e.getString("app_text").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
						// The flag is upper-cased before comparing, so "y" and "Y" both give true.
						objBean.two_way_event = e.getString("two_way_event").toUpperCase().equals("Y");
						objBean.venue = e.getString("venue").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
						objBean.event_shareable = e.getString("event_shareable");
						objBean.get_noofguests = e.getString("get_noofguests");
						objBean.allow_attendee_messaging = e.getString("allow_attendee_messaging");
						objBean.no_of_reminders = e.getString("noofrems");
						// event_st_time is in seconds; multiplying by 1000L gives the milliseconds
						// Date expects, for example 86400 becomes 86,400,000 ms, one day after the
						// epoch.
						objBean.Date = Utils.convertDateToString(
								new Date(Long.valueOf(e.getString("event_st_time")) * 1000L),
								"yyyy/MM/dd");
						objBean.FireTime = "0";

						// Reminder List
						{
							objBean.reminders = new ArrayList<>();
							// The reminders value is read as text and parsed again as an array;
							// each entry is passed with the event start time to
							// Utils.priperReminderList.
							JSONArray reminderArray = new JSONArray(e.getString("reminders"));
							for (int j = 0; j < reminderArray.length(); j++)
								objBean.reminders.add(Utils.priperReminderList(Long.valueOf(e.getString("event_st_time")),
										Long.valueOf(reminderArray.getString(j))));
						}

						// Two way event
						{
							// The nested twowayevent and from values are read as text and parsed a
							// second time, so each must be valid JSON on its own.
							JSONObject twoWayJSon = new JSONObject(e.getString("twowayevent"));
							// Tag and participant names are read only when the flag is Y in either
							// case; otherwise they stay unset.
							if (twoWayJSon.getString("twowayeventResponse").toUpperCase().equals("Y"))
							{
								objBean.twowayevent_twowayeventResponse = true;
								objBean.twowayevent_tagname = twoWayJSon.getString("tagname");
								objBean.twowayevent_participantname = twoWayJSon.getString("participantname");
							}
							else
								objBean.twowayevent_twowayeventResponse = false;
						}

						{
							JSONObject fromJSon = new JSONObject(e.getString("from"));
							objBean.FromUserName = fromJSon.getString("name");
						}

						// users
						{
							objBean.users = new ArrayList<MemberBean>();
							JSONArray inviteesArray = new JSONArray(e.getString("invitees"));
							for (int k = 0; k < inviteesArray.length(); k++)
							{
								MemberBean mBean = new MemberBean();
								JSONObject jsonInvitee = inviteesArray.getJSONObject(k);
								// The name is split at its first run of spaces: "Ann Lee Smith" gives
								// first "Ann" and last "Lee Smith".
								String name[] = jsonInvitee.getString("name").split(" +", 2);
								mBean.m_firstName = (name.length > 0) ? name[0] : "";
								mBean.m_lastName = (name.length > 1) ? name[1] : "";
								mBean.m_mobile = jsonInvitee.getString("mobile");

								// The invitee id key comes as "inviteeID" or "inviteeId"
								try
								{
									// A missing inviteeID key makes getString throw, which sends
									// control to the catch that reads inviteeId. An empty value or
									// the text null gives id 0.
									if (jsonInvitee.getString("inviteeID") == null || jsonInvitee.getString("inviteeID").equalsIgnoreCase("null")
											|| jsonInvitee.getString("inviteeID").equals(""))
										mBean.memberID = 0;
									else
										mBean.memberID = jsonInvitee.getInt("inviteeID");
								}
								catch (Exception e2)
								{
									// If neither key is present, or the value isn't a number, this
									// throws out of the event loop and parse returns -3.
									if (jsonInvitee.getString("inviteeId") == null || jsonInvitee.getString("inviteeId").equalsIgnoreCase("null")
											|| jsonInvitee.getString("inviteeId").equals(""))
										mBean.memberID = 0;
									else
										mBean.memberID = jsonInvitee.getInt("inviteeId");
								}
								objBean.users.add(mBean);
							}
						}

						Invites.objList.add(objBean);
					}

					// event_st_time is compared as a string, so the order is chronological only
					// when both values have the same number of digits: "1700000000" sorts after
					// "1699999999", but "999" sorts after "1000".
					Comparator<EventBean> sort = new Comparator<EventBean>()
					{
						@Override
						public int compare(EventBean object1, EventBean object2)
						{
							return (object1.event_st_time.compareTo(object2.event_st_time));
						}
					};
					Collections.sort(Invites.objList, sort);

					// The count is the number of events in this reply, stored as text.
					Pref.setValue(caller, Const.NO_OF_PENDING_EVENT, String.valueOf(Invites.objList.size()));
				}
				else
					Pref.setValue(caller, Const.NO_OF_PENDING_EVENT, "0");
			}
			else if (jsonDoc.getString("error").equals("27"))
			{
				message = jsonDoc.getString("zcaption");
				message += "," + jsonDoc.getString("zmessage");
				// result becomes 27; message always contains the comma added here, so the split in
				// onPostExecute yields caption and text.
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
			// Any exception inside the event loop lands here as -3; the logged label names
			// doInBackground.
			result = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		return result;
	}
}
