/*
 * Shows an event's details and shares it with chosen invitees. onCreate loads the event by EVENTID
 * and binds it. The invitee row opens Event_Add_Invitees with request 1, and Done opens
 * SendMessage in mode 2 with request 2. The JSON returned from request 2 is posted by
 * ShareEventApi, and its reply comes back to handler, which may show a popup timed by WaitProc
 * before the final summary dialog. Invitees travel through the static Event_Add_Invitees.objList,
 * which bindData clears and the pickers fill.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.ShareEventApi;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bean.ReminderBean;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;
import java.util.Date;

public class Share extends Activity
{
	private TextView txtShareFrom,txtTitle,txtLocation,txtDateTime,txtDiffrent,txtReminders,txtDetails,txtInvitees;
	
	private EventBll objBLL;
	private String EventID;
	/**
	 * Static, so a later Share screen can still bind the last loaded event when the database has
	 * nothing for its EVENTID.
	 */
	public static EventBean objBean;
	/**Pop up dialog box for display animation to user till response not arrived*/
	private Dialog alert = null;
	/**Thread that closes the share reply popup after a delay, then shows the final share message*/
	private WaitProc waitProc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		Header header=(Header)findViewById(R.id.shareheader);
		header.txt_Left.setVisibility(View.VISIBLE);
		header.txt_Right.setVisibility(View.VISIBLE);
		header.pageTitle.setText("Share Event");
		header.txt_Left.setText("Cancel");
		header.txt_Right.setText("Done");
		header.btnLeft.setBackgroundResource(R.drawable.btn_dark_gray_anim);
		
		// Utils.screen_al is a shared list of open screens; this one is added here and removed in
		// onDestroy.
		if(Utils.screen_al==null){
			Utils.screen_al=new ArrayList<>();
		}
		Utils.screen_al.add(this);
		
		header.btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		header.btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sharing needs at least one invitee in the static objList, which is also what
				// SendMessage in mode 2 reads to build the request.
				if(Event_Add_Invitees.objList!=null && Event_Add_Invitees.objList.size()>0){
					Intent messageIntent=new Intent(Share.this,SendMessage.class);
    				messageIntent.putExtra("EVENTID", EventID);
    				messageIntent.putExtra("MODE", "2");
    				startActivityForResult(messageIntent,2);
				}
				else 
					Utils.showAlertDialog(Share.this, "Input Error", "Add atleast one invitee", "OK").show();
			}
		});
		((RelativeLayout)findViewById(R.id.txt_invitees)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 1 is handled in onActivityResult by listing the names of the chosen
				// invitees.
				startActivityForResult(new Intent(Share.this, Event_Add_Invitees.class).putExtra("FROM_EVENT_GROUP", "2"), 1);
			}
		});
		txtShareFrom	= (TextView) findViewById(R.id.txtShareFrom);
		txtTitle		= (TextView) findViewById(R.id.txtTitle);
		txtLocation		= (TextView) findViewById(R.id.txtLocation);
		txtDateTime		= (TextView) findViewById(R.id.txtDateTime);
		txtDiffrent		= (TextView) findViewById(R.id.txtDiffrent);
		txtReminders	= (TextView) findViewById(R.id.txtReminders);
		txtDetails		= (TextView) findViewById(R.id.txtDetails);
		txtInvitees 	= (TextView) findViewById(R.id.txtInvitees);
		
		// EVENTID must be a numeric string, because parseInt below throws otherwise.
		EventID=getIntent().getStringExtra("EVENTID");
		objBLL	  = new EventBll(this);
		
		/**
		 * Get Event object list from database by event id
		 */
		ArrayList<EventBean> objList = objBLL.List(Integer.parseInt(EventID),"");
		if (objList != null && objList.size() > 0)
		{
			objBean=objList.get(0);
			
			bindData();
		}
		else 
		{
			if(objBean != null)
				bindData();
		}
	}
	
	private void bindData()
	{
		txtShareFrom.setText("Event from "+objBean.FromUserName);
		txtTitle.setText(objBean.eventname);
		txtLocation.setText(objBean.venue);
		// Event times are stored in seconds and multiplied by 1000 for Date; the end shows only
		// the time of day.
		txtDateTime.setText(Utils.convertDateToString(new Date(Long.valueOf(objBean.event_st_time)*1000), "EEE MMM dd hh:mma") + " to " +
				Utils.convertDateToString(new Date(Long.valueOf(objBean.event_end_time)*1000), "hh:mma"));
		txtDiffrent.setText("(" + Utils.timeDiffrent(objBean.event_end_time,objBean.event_st_time)+ ")");
		
		// Reminders stored in the database take priority. The bean's own list is used only when
		// the database has none, and "15 Mins" is shown when both give nothing.
		ArrayList<ReminderBean> reminderList=objBLL.ReminderList(Integer.parseInt(EventID));
        String reminders="";
        double second=0;
        if(reminderList.size()>0){
        	for(ReminderBean rBean:reminderList){
				double reminderSeconds = 0;
				// Each field must start with a number followed by a space, such as "30 mins"
				// giving 30. With no space, indexOf returns -1 and substring throws. The total is
				// in seconds: 1 day, 2 hours and 30 mins give 86400+7200+1800 =
				// 95400.
				reminderSeconds+=Integer.parseInt(rBean.minute.substring(0, rBean.minute.indexOf(" ")).trim())*60;
				reminderSeconds+=Integer.parseInt(rBean.hours.substring(0, rBean.hours.indexOf(" ")).trim())*60*60;
				reminderSeconds+=Integer.parseInt(rBean.day.substring(0, rBean.day.indexOf(" ")).trim())*60*60*24;
				second+=reminderSeconds;
				// Each reminder adds a label prefixed with a comma; the leading comma is stripped
				// after the loop.
				reminders+=","+Utils.getReminderTextToDisplay(reminderSeconds);	
        	}
        }
        else{
        	if(objBean.reminders!=null){
		        for(ReminderBean rBean:objBean.reminders){
		        	double reminderSeconds = 0;
					reminderSeconds+=Integer.parseInt(rBean.minute.substring(0, rBean.minute.indexOf(" ")).trim())*60;
					reminderSeconds+=Integer.parseInt(rBean.hours.substring(0, rBean.hours.indexOf(" ")).trim())*60*60;
					reminderSeconds+=Integer.parseInt(rBean.day.substring(0, rBean.day.indexOf(" ")).trim())*60*60*24;
					second+=reminderSeconds;
					reminders+=","+Utils.getReminderTextToDisplay(reminderSeconds);	
		        }    	
        	}
        }
        if(reminders.length()>0) reminders=reminders.substring(1);
        else reminders="15 Mins";
        txtReminders.setText(reminders);
        
        // Clearing the shared invitee list makes each share start empty, so Done refuses until
        // invitees are picked.
        Event_Add_Invitees.objList	  = null;
        
        txtDetails.setText(objBean.apptext);
        
        // EventID is replaced with the bean's id, so it matches the bound event even when the
        // static fallback bean was used.
        EventID=String.valueOf(objBean.eventid);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode==1 && resultCode==RESULT_OK)
		{
			String memberName="";
			// Names are joined with ", " and the leading separator is cut and trimmed: A B and C D
			// give "A B, C D".
			if(Event_Add_Invitees.objList!=null){
				for(MemberBean mBean:Event_Add_Invitees.objList){
					memberName+=", "+mBean.m_firstName+" "+mBean.m_lastName;
				}
			}
			if(memberName.length()>0) 
				memberName=memberName.substring(1).trim();
			txtInvitees.setText(memberName);
		}
		else if(requestCode==2 && resultCode==RESULT_OK)
		{
			// The REQUEST JSON built by SendMessage is posted by ShareEventApi with code 2, and
			// its reply arrives in handler.
			if(WebInterface.isOnline(this)){
				new ShareEventApi(2,this,handler,data.getStringExtra("REQUEST")).execute();
			}else{
				Utils.showAlert(this, "Sorry! No Network available");
			}
		}
	}
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.arg2 == 200) {
					// On status 200 for what 1, the local copy of the event is deleted and the
					// caller gets RESULT_OK.
					new EventBll(Share.this).Delete(Integer.parseInt(EventID));
					setResult(Activity.RESULT_OK);
					finish();
				} 
				break;
				
			case 2:
				if (msg.arg2 == 200) {
					try
	    			{
						Event_Add_Invitees.objList = null;
						// obj[0] holds a comma-separated summary and obj[1] optional popup text.
						// For obj[0] "Shared,2 are attending,1 pending", the final text is
						// "Shared,2 have accepted and 1 pending.".
						final Object obj[] = (Object[]) msg.obj;
						
						if(obj[1]!=null && !obj[1].equals("")){
							// The popup title is the text before the first comma of obj[1], and
							// the body is everything after it. With no comma, the [1] index throws
							// and the catch below ends the reply with no dialog.
							alert=Utils.showPopUpAlertDialog(Share.this, ((String)obj[1]).split(",")[0], ((String)obj[1]).split(",", 2)[1]);
							alert.show();
							
							// The wait grows with the length of the second part of obj[0].
							// The words "attending" and "are" are reworded in the final text.
							waitProc = new WaitProc(((String)obj[0]).split(",")[1].length(),alert,2,obj[0].toString().split(",")[0]+","+obj[0].toString().split(",")[1].replaceAll("\\battending\\b", "accepted").replaceAll("\\bare\\b", "have")+" and "+obj[0].toString().split(",")[2]+".");
							waitProc.start();
	    					
	    					// Cancelling the popup early interrupts the wait thread, whose sleep
	    					// then ends in InterruptedException without posting, so the final
	    					// dialog is shown here instead.
	    					alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
	          				  public void onCancel(DialogInterface dialog) {
	          					alert.dismiss();
	        	        	  	waitProc.interrupt();
	        	        	  	waitProc = null;
	        	        	  	alert = null;
	        	        	  	Intent i = new Intent(Share.this, UpComing.class);
	        				  	Utils.showAlertDialog(Share.this, "Share Event",obj[0].toString().split(",")[0]+","+obj[0].toString().split(",")[1].replaceAll("\\battending\\b", "accepted").replaceAll("\\bare\\b", "have")+" and "+obj[0].toString().split(",")[2]+".", "OK",i).show();
	          				  }
	          			});
						}else{
		    				// With no popup text, the final dialog opens at once; its Intent
		    				// points to UpComing.
		    				Intent i = new Intent(Share.this, UpComing.class);
		    				Utils.showAlertDialog(Share.this, "Share Event",obj[0].toString().split(",")[0]+","+obj[0].toString().split(",")[1].replaceAll("\\battending\\b", "accepted").replaceAll("\\bare\\b", "have")+" and "+obj[0].toString().split(",")[2]+".", "OK",i).show();
						}
	    			} catch (Exception e) {}
				} 
				break;
			}
		}
	};
	
	/**
	 * Sleeps off the main thread, then posts to waitHandler, which runs on the thread that built
	 * this object.
	 */
	private class WaitProc extends Thread {
		private int length = 0;
		private Dialog alertDialog = null;
		private int what = 0;
		private String messages="";

		public WaitProc(int length, Dialog alert, int what, String messages) {
			this.length = length;
			alertDialog = alert;
			this.what = what;
			this.messages = messages;
		}

		public void run() {
			try {
				int second = 0;
				// The wait is 10 s up to 50 characters, then 2 s more for each started block of
				// 10: a length of 51 gives 12 s, and 75 gives (2+1)*2+10 = 16 s.
				if(length<=50){
					second = 10;
				}else{
					second = (((length-50)/10)+1) * 2 + 10;
				}
				Thread.sleep(second*1000);
				waitHandler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				Log.error(""+getClass(),e);
			}
		}

		/**
		 * Created while the object is constructed in handler, so it binds to the main looper and
		 * can touch dialogs.
		 */
		private Handler waitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					alertDialog.dismiss();
					alertDialog = null;
					
					// Only what 2 shows the final message; any other value just closes the popup.
					if(what == 2) {
						Intent i = new Intent(Share.this, UpComing.class);
						Utils.showAlertDialog(Share.this, "Share Event",messages, "OK",i).show();
					}
				}catch (Exception e) {
					e.printStackTrace();
					Log.error(getClass()+":::WaitProc handler():: ",e);
				}
			}
		};

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Undoes the registration made in onCreate so the shared screen list does not keep this
		// closed screen.
		if (Utils.screen_al != null)
			Utils.screen_al.remove(this);
	}
}
