/*
 * Fetches the user's accepted events from a given GMT start time on a background thread, stores
 * each event locally, and reports the outcome to the caller's Handler. The constructor sets the
 * static flag Const.isNext64. onPreExecute can show a blocking progress dialog. doInBackground
 * posts a hand-built JSON request and passes a non-empty 200 body to parse. parse turns the
 * server's "error" field into a result code, fills message or responseError, and inserts each
 * event through EventBll. onPostExecute then shows an alert for most non-zero codes and sends the
 * result to the Handler. The message and responseError fields carry text from parse, on the worker
 * thread, to onPostExecute on the UI thread.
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
import com.BradeVia.ZeeCal.bean.ReminderBean;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Next64AcceptedEventsApi extends AsyncTask<Void, Void, Integer> {
	public static String TAG="Next64AcceptedEventsApi";
	private Activity caller;
	private String responseError;
	private ProgressDialog mProgressDialog;
	private Handler handler;
	/**
	 * Sent to the server unchanged as starttimeinGMT.
	 */
	private String fireTime=null;
	/**
	 * Holds "caption,message" text from the server, or "" on success without a caption; stays null
	 * if parse never sets it.
	 */
	private String message=null;
	private boolean IsProgress;
	
	public Next64AcceptedEventsApi(Activity caller, Handler handler, String fireTime,boolean IsProgress) {
		this.caller=caller;
		this.handler=handler;
		this.fireTime=fireTime;
		this.IsProgress=IsProgress;
		// Set when the task is created, not when it runs, and nothing in this class clears it.
		Const.isNext64=true;
	}
	
	@Override
	protected void onPreExecute() {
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
		// Result codes: 0 success, 27 server notice, 404, -1 server error with text, -3 exception,
		// otherwise the raw HTTP status.
		int resultCode=0;
		try {
			String url = Const.API_BASE_URL + "/next64acceptedevents";
			// The userid falls back to "0" when none is stored. The deviceid joins the device id
			// and the stored GCM token with "##", and the token is empty if none is stored.
			String strRequest = "{\"userid\":\"" + Pref.getValue(caller,Const.USERID,"0")
					+ "\",\"starttimeinGMT\":\"" + fireTime
					+ "\",\"deviceid\":\"" + Utils.getDeviceID(caller)+ "##"+Pref.getValue(caller,Const.GCMTOKEN,"")
					+ "\",\"deviceIdType\":\"Android Sandbox\"}";
			Log.debug("URL :: ", url);
			Log.debug("Request :: ", strRequest);
			android.util.Log.d(TAG, "URL:"+url);
			android.util.Log.d(TAG, "Request :: "+strRequest);
			Log.debug("CUrrent Time ::",Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
			android.util.Log.d(TAG, "CUrrent Time ::"+Utils.millisToDate(System.currentTimeMillis(), "EEE, dd MMM yyyy HH:mm:ss z"));
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			// The whole JSON text travels as the single form field "eventdata".
			pairs.add(new BasicNameValuePair("eventdata", strRequest));
			
			ApiResponse apiResponse = WebInterface.doWSNew(url, pairs);
			
			// A non-200 status is returned as is. A 200 with a null or empty body also stays 200,
			// which onPostExecute reports as an unknown error.
			resultCode = apiResponse.code;
			if (resultCode == 200 && apiResponse.response != null
					&& !apiResponse.response.equals("")) {
				android.util.Log.d(TAG, "Response::"+apiResponse.response);
				resultCode = parse(apiResponse.response);

			}
		} catch (Exception e) {
			// Any exception, including a network failure, becomes -3.
			resultCode = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		return resultCode;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(IsProgress && mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		Message msg = new Message();
		// arg1 is always 4 for this task; arg2 carries the result code and obj the message text,
		// which may be null or empty.
		msg.arg1 = 4;
		msg.arg2 = result;
		msg.obj = message;
		if(result==0)
		{
			// success: nothing to show
		}
		else if(result==27)
		{
			// split(",", 2) breaks at the first comma only, so a message that itself contains a
			// comma is kept whole.
			Utils.showAlertDialog(caller, message.split(",", 2)[0], message.split(",", 2)[1], "OK").show();
		}
		else if(result==404)
			Utils.showAlertDialog(caller, "Alert", "Unknown URL or Resource is moved", "OK").show();
		
		else if(result==-1)
		{
			// A -1 whose server text is exactly "[]" shows no alert; the handler is still notified
			// below.
			if(!responseError.equals("[]"))
			Utils.showAlertDialog(caller, "Alert", responseError, "OK").show();
		}
		else if(result==-2)
		{	
			Utils.showAlertDialog(caller, "Alert", "Unable to get response from the server", "OK").show();
		}
		else
		{
			// Reached for -3, for HTTP statuses such as 500, and for a 200 with an empty body.
			Utils.showAlertDialog(caller, "Alert", "Unknown error, please contact administrator", "OK").show();
		}
		handler.sendMessage(msg);
	}

	/**
	 * Returns 0 after storing every event, or an error code. It runs on the worker thread and sets
	 * message or responseError for onPostExecute.
	 */
	public int parse(String response) {
		int resultCode = 0;
		try {
			// A body that is the literal text "404" is mapped to result 404 without JSON parsing.
			if (response.equals("404")) {
				resultCode = 404;
			} else {
				JSONObject jsonDoc = new JSONObject(response);
				// Error codes "0" and "26" are both treated as success, and resultCode stays 0.
				if (jsonDoc.getString("error").equals("0")||jsonDoc.getString("error").equals("26")) {
					// success
					if(response.indexOf("zcaption")!=-1)
					{
						// The caption check searches the raw response text rather than the parsed
						// object, and the two parts are joined with a comma for onPostExecute to
						// split.
						message = jsonDoc.getString("zcaption");
						message+=","+jsonDoc.getString("zmessage");
					}
					else
						message="";
					JSONArray objArray = jsonDoc.getJSONArray("response");
					for(int i=0;i<objArray.length();i++)
					{
						EventBean objBean=new EventBean();
						JSONObject e = objArray.getJSONObject(i);
						// Every get call throws on a missing key, which ends the whole parse with
						// -3. Events already inserted by earlier iterations stay stored.
						objBean.eventid=e.getInt("eventid");
						objBean.eventname=e.getString("eventname");
						objBean.event_st_time=e.getString("event_st_time");
						objBean.event_end_time=e.getString("event_end_time");
						objBean.apptext=e.getString("app_text");
						// True only for "Y" or "y".
						objBean.two_way_event=e.getString("two_way_event").toUpperCase().equals("Y");
						objBean.venue=e.getString("venue");
						objBean.event_shareable=e.getString("event_sharable");
						objBean.event_type=e.getString("event_type");
						objBean.event_owner=e.getString("event_owner");
						objBean.get_noofguests=e.getString("get_noofguests");
						objBean.allow_attendee_messaging=e.getString("allow_attendee_messaging");
						objBean.def_event_gid=e.getString("def_event_gid");
						objBean.total_invitees=e.getString("total_invitees");
						objBean.total_acceptance=e.getString("total_acceptance");
						objBean.total_declines=e.getString("total_declines");
						objBean.total_undecided=e.getString("total_undecided");
						objBean.total_attending=e.getString("total_attending");
						objBean.no_of_reminders=e.getString("noofrems");
						objBean.FireTime=e.getString("firetime");
						// event_st_time is in epoch seconds, so it is multiplied by 1000 to get
						// the milliseconds Date expects.
						objBean.Date=Utils.convertDateToString(new Date(Long.valueOf(e.getString("event_st_time"))*1000),"yyyy/MM/dd");
						objBean.IsAccepted=true;
						objBean.reminders=new ArrayList<ReminderBean>();
						// The reminders, from and invitees values are read with getString and
						// parsed again into JSON.
						JSONArray reminderArray=new JSONArray(e.getString("reminders"));
						for(int j=0;j<reminderArray.length();j++)
						{
							// Each reminder value is combined with the event's start time by
							// Utils.priperReminderList to build one ReminderBean.
							objBean.reminders.add(Utils.priperReminderList(Long.valueOf(e.getString("event_st_time")),Long.valueOf(reminderArray.getString(j))));
						}
						JSONObject fromJSon=new JSONObject(e.getString("from"));
						objBean.FromUserName=fromJSon.getString("name");
						objBean.users=new ArrayList<MemberBean>();
						JSONArray inviteesArray=new JSONArray(e.getString("invitees"));
						for(int k=0;k<inviteesArray.length();k++)
						{
							MemberBean mBean=new MemberBean();
							JSONObject jsonInvitee=inviteesArray.getJSONObject(k);
							// Split at the first run of spaces: "A B C" gives first "A" and last
							// "B C". An empty name gives two empty strings.
							String[] name = jsonInvitee.getString("name").split(" +", 2);
							mBean.m_firstName = name.length>0?name[0]:"";
							mBean.m_lastName = name.length>1?name[1]:"";
							mBean.m_mobile=jsonInvitee.getString("mobile");
							try
							{
								// "inviteeID" is tried first. If it is absent or not an int, the
								// catch retries "inviteeId". The text "null" (any case) or ""
								// gives memberID 0. If neither key exists, the second lookup
								// throws out of the catch and parse returns -3.
								if(jsonInvitee.getString("inviteeID") == null || jsonInvitee.getString("inviteeID").equalsIgnoreCase("null") || jsonInvitee.getString("inviteeID").equals(""))
									mBean.memberID=0;
								else
									mBean.memberID=jsonInvitee.getInt("inviteeID");
							}
							catch(Exception ex)
							{
								if(jsonInvitee.getString("inviteeId") == null || jsonInvitee.getString("inviteeId").equalsIgnoreCase("null") || jsonInvitee.getString("inviteeId").equals(""))
									mBean.memberID=0;
								else
									mBean.memberID=jsonInvitee.getInt("inviteeId");
							}
							objBean.users.add(mBean);
						}
						// Each event is inserted as soon as it is built, through a new EventBll
						// each time.
						new EventBll(caller).insertData(objBean);
					}
				} else {
					if(jsonDoc.getString("error").equals("27"))
					{
						message = jsonDoc.getString("zcaption");
						message+=","+jsonDoc.getString("zmessage");
						// Returns 27, and onPostExecute shows the caption and message in a dialog.
						resultCode=Integer.parseInt(jsonDoc.getString("error"));
					}
					else
					{
						// Any other error code gives -1, with the server's "response" text kept
						// for the alert.
						resultCode = -1;
						responseError = jsonDoc.getString("response");
					}
				}
			}
		} catch (Exception e) {
			resultCode = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}

		return resultCode;
	}
}
