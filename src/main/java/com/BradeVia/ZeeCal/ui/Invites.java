/*
 * Shows the signed-in user's pending event invitations and lets them accept, reject or share each
 * one. onCreate builds a two-pane horizontal scroll view (side menu and invites screen), wires the
 * menu and header, and either fetches pending events or binds the list already held in the static
 * objList. Tapping a row fills a detail popup and records currentIndex, which every accept,
 * reject, guest-count, share and dismiss handler then uses. The API tasks report back through
 * handler, whose results may open a timed dialog (WaitProc) before HandlerCompleteCall removes the
 * answered invite or offers to share it.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.adapter.InvitesAdapter;
import com.BradeVia.ZeeCal.api.AcceptRejectEventApi;
import com.BradeVia.ZeeCal.api.GetPendingEvents;
import com.BradeVia.ZeeCal.api.Next64AcceptedEventsApi;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.uc.MyHorizontalScrollView;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;
import java.util.Date;

public class Invites extends Activity {

	public static String TAG = "Invites";
	
	/**
	 * Static list of pending invites shared across activity instances; other screens can fill it
	 * before this one opens, and bindInvitesList creates it empty when it is still null.
	 */
	public static ArrayList<EventBean> objList=null;
	private Header header;

	private View app,menu;
	
	private LinearLayout guestNoList,btn_Logout;
	private MyHorizontalScrollView scrollView;
	private Button btnReject,btnAccept,btnOk,btnCancel,btnShare,bt_logout;
	private ListView inviteList;
	private TextView txtDay,txtMonth,txtDayName,txtTime,txtTitle,txtDetail,txtLocation,txtMessage;
	private RelativeLayout popupView,popupMenu,guestsPopUp;
	private View viewLine;
	private Button btn_Calendar,btn_Invite,btn_Upcoming,btn_Group,btn_UpdateProfile,btn_Messages;
	private Dialog alert;
	/**
	 * currentIndex is the objList position of the invite opened in the detail popup; EventID is
	 * set in HandlerCompleteCall and passed to the Share screen.
	 */
	private int currentIndex,EventID;
	RelativeLayout btn_NoofGuests,noOfGustsView;
	ImageView option;
	private boolean isLogin;
	/**
	 * Timer thread for the currently shown server-message dialog; cancelling that dialog
	 * interrupts it so its delayed dismissal never runs.
	 */
	private WaitProc waitProc=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try  {
			LayoutInflater inflater = LayoutInflater.from(this);
			scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.horz_scroll_menu, null);
			setContentView(scrollView);
			if (Utils.screen_al == null) {
				Utils.screen_al = new ArrayList<Activity>();
			}
			// Registers this screen in the shared list that logout closes through
			// Utils.closeAllScreens; onDestroy removes it again.
			Utils.screen_al.add(this);
			isLogin=false;
			try{
			// getStringExtra returns null when the extra is absent, so the resulting
			// NullPointerException is caught below and isLogin stays false.
			if(getIntent().getStringExtra("IS_LOGIN").equals("1"))
			{
				isLogin=true;
			}
			}catch(Exception e){isLogin=false;}
			menu = inflater.inflate(R.layout.menu, null);
			app = inflater.inflate(R.layout.invites, null);
			btn_Invite=(Button) menu.findViewById(R.id.btn_Invites);
			btn_Calendar=(Button) menu.findViewById(R.id.btn_Calendar);
			btn_Upcoming=(Button) menu.findViewById(R.id.btn_Upcoming);
			btn_Group=(Button) menu.findViewById(R.id.btn_Groups);
			btn_Logout=(LinearLayout) menu.findViewById(R.id.btn_Logout);
			bt_logout=(Button) menu.findViewById(R.id.bt_logout);
			btn_Messages=(Button) menu.findViewById(R.id.btn_Messages);
			btn_UpdateProfile=(Button)menu.findViewById(R.id.btn_UpdateProfile);

			btn_Invite.setBackgroundResource(R.drawable.bg_btn_menu_anim);

			final TextView txt_VersionName=(TextView)menu.findViewById(R.id.txt_VersionName);
			// Build number is zero-padded to two digits, so CurrentBuildNumber "7" shows as
			// "Version x(07)"; a non-numeric value throws and is caught by the outer handler.
			txt_VersionName.setText("Version "+Utils.getVersionName(this)+"("+String.format("%02d",Integer.parseInt(Const.CurrentBuildNumber))+")");

			final TextView txt_UserName=(TextView)menu.findViewById(R.id.txt_UserName);
			txt_UserName.setText(Pref.getValue(Invites.this, Const.FIRSTNAME, "").toUpperCase());
			
			btn_Calendar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(Invites.this, Calendar.class));
					finish();
				}
			});
			btn_Invite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The Invites menu entry reuses the header's left-button listener because this
					// screen is already open.
					header.btnLeft.performClick();
				}
			});
			btn_Upcoming.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(Invites.this, UpComing.class));
					finish();
				}
			});
			btn_Group.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(Invites.this, Group.class));
					finish();
				}
			});
			btn_Messages.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(Invites.this, Messages.class));
					finish();
				}
			});
			btn_UpdateProfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(Invites.this, UpdateProfile.class));
					finish();
				}
			});
			// Both logout controls do the same thing: close every registered screen, clear the
			// registry, store ISLOGIN "0" and open Login.
			btn_Logout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.closeAllScreens();
					Utils.screen_al = null;
					Pref.setValue(Invites.this, Const.ISLOGIN, "0");
					startActivity(new Intent(Invites.this,Login.class));
					finish();
				}
			});
			bt_logout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.closeAllScreens();
					Utils.screen_al = null;
					Pref.setValue(Invites.this, Const.ISLOGIN, "0");
					startActivity(new Intent(Invites.this,Login.class));
					finish();					
				}
			});		
			header=(Header)app.findViewById(R.id.invite_header);
			header.img_Left.setVisibility(View.VISIBLE);
			header.img_Right.setVisibility(View.VISIBLE);
			header.img_Left.setBackgroundResource(R.drawable.more);
			header.img_Right.setBackgroundResource(R.drawable.rotate);
			header.btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(WebInterface.isOnline(Invites.this))
					{
						// Right header button re-fetches pending events; the result comes back
						// through handler.
						new GetPendingEvents(Invites.this,handler,true).execute();
					}else
					{
						Utils.showAlert(Invites.this, "Sorry! No Network available");
					}
				}
			});

			header.btnLeft.setOnClickListener(new Utils.ClickListenerForScrolling(scrollView,menu));
			/** Number of views to add*/
			final int numberOfViews = 2;
			View[] children = new View[numberOfViews];
			children[0] = menu;
			children[1] =app;
			int scrollToViewIdx = 1;
			scrollView.initViews(children, scrollToViewIdx, new Utils.SizeCallbackForMenu(header.btnLeft));


			btnReject=(Button)app.findViewById(R.id.btnReject);
			btnAccept=(Button)app.findViewById(R.id.btnAccept);
			btnShare=(Button)app.findViewById(R.id.btnShare);
			btnCancel=(Button)app.findViewById(R.id.btnNo);
			btnOk=(Button)app.findViewById(R.id.btn_Ok);
			popupMenu=(RelativeLayout)app.findViewById(R.id.popup_menu);
			guestsPopUp=(RelativeLayout)app.findViewById(R.id.guestsPopUp);
			guestNoList=(LinearLayout)app.findViewById(R.id.guestNoList);
			btnReject.setOnClickListener(btnRejectClick);
			btnAccept.setOnClickListener(btnAcceptClick);
			btnCancel.setOnClickListener(btnNoClick);
			btnShare.setOnClickListener(btnShareClick);
			btnOk.setOnClickListener(btn_OkClick);

			txtDay=(TextView)app.findViewById(R.id.txtDay);
			txtMonth=(TextView)app.findViewById(R.id.txtMonth);
			txtDayName=(TextView)app.findViewById(R.id.txtDayName);
			txtTime=(TextView)app.findViewById(R.id.txtTime);
			txtTitle=(TextView)app.findViewById(R.id.txtTitle);
			txtLocation=(TextView)app.findViewById(R.id.txtLocation);
			txtDetail=(TextView)app.findViewById(R.id.txtDetail);
			txtTime.setTypeface(Typeface.createFromAsset(getAssets(), "Basicdots.TTF"));

			popupView=(RelativeLayout)app.findViewById(R.id.popupView);
			txtMessage=(TextView)app.findViewById(R.id.txtMessage);
			inviteList=(ListView)app.findViewById(R.id.invitesList);
			inviteList.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {

					// Any scroll of the list hides an open detail popup, because its contents
					// belong to a single row.
					if(popupView.getVisibility()==View.VISIBLE)
					{
						popupView.startAnimation(AnimationUtils.loadAnimation(Invites.this, R.anim.popup_hide));
						popupView.setVisibility(View.GONE);

					}
				}

				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2,
						int arg3) {
				}
			});

			inviteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int index, long arg3) {
					// Guards against a stale tap after objList has shrunk.
					if(objList.size()>index)
					{
						EventBean objBean=objList.get(index);
						// event_st_time holds epoch seconds, so it is multiplied by 1000; the
						// formatted text is split on spaces, e.g. "05 March Tuesday 07:30 PM"
						// gives day, month, weekday and the two time parts.
						String[] DateTime=Utils.convertDateToString(new Date(Long.valueOf(objBean.event_st_time)*1000), "dd MMMM EEEE hh:mm a").split(" ");
						txtDay.setText(DateTime[0]);
						txtMonth.setText(DateTime[1]);
						txtDayName.setText(DateTime[2]);
						txtTime.setText(DateTime[3]+" "+DateTime[4]);
						txtTitle.setText(objBean.eventname);
						txtLocation.setText(objBean.venue);
						txtDetail.setText(objBean.apptext);
						// Remembered so the popup's action buttons act on this invite.
						currentIndex=index;
						popupView.setVisibility(View.VISIBLE);
						popupView.startAnimation(AnimationUtils.loadAnimation(Invites.this, R.anim.popup_show));
					}
				}
			});
			
			// When arriving with IS_LOGIN "1" the list is bound from objList as it stands, without
			// a network call.
			if(!isLogin)
			{
			if(WebInterface.isOnline(this))
			{
				new GetPendingEvents(this,handler,true).execute();
			}else
			{
				Utils.showAlert(this, "Sorry! No Network available");
			}
			}
			else
			{
				bindInvitesList();
			}

		} catch (Exception e) {
			Log.error(this.getClass() + " :: onCreate() ", e);
			e.printStackTrace();
		}
	}

	View.OnClickListener btnRejectClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Reject sends the invite with total_attending "1" and a false final flag, then closes
			// the detail popup whether or not a request was sent.
			objList.get(currentIndex).total_attending="1";
			if(WebInterface.isOnline(Invites.this))
			{
				new AcceptRejectEventApi(1, Invites.this, handler, objList.get(currentIndex)
						,false).execute();
			}else
			{
				Utils.showAlert(Invites.this, "Sorry! No Network available");
			}
			popupView.startAnimation(AnimationUtils.loadAnimation(Invites.this, R.anim.popup_hide));
			popupView.setVisibility(View.GONE);
		}
	};

	View.OnClickListener btnAcceptClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// -1 tells bindNoOfGuests to preselect the first row; it sets the position to 0.
			Const.selectedNoOfGuestsPosition=-1;
			// Events whose get_noofguests is "y" open the guest-count picker first, and the
			// request is sent later from btn_OkClick; any other event is accepted straight away
			// with one attendee.
			if(objList.get(currentIndex).get_noofguests.equalsIgnoreCase("y"))
			{
				// the count the picker shows first until a row is tapped
				objList.get(currentIndex).total_attending="1";
				guestsPopUp.startAnimation(AnimationUtils.loadAnimation(Invites.this, R.anim.popup_show));
				guestsPopUp.setVisibility(View.VISIBLE);
				bindNoOfGuests();
			}else
			{
				objList.get(currentIndex).total_attending="1";
				if(WebInterface.isOnline(Invites.this))
				{
					new AcceptRejectEventApi(1, Invites.this, handler, objList.get(currentIndex),true).execute();
				}else
				{
					Utils.showAlert(Invites.this, "Sorry! No Network available");
				}
				popupView.startAnimation(AnimationUtils.loadAnimation(Invites.this, R.anim.popup_hide));
				popupView.setVisibility(View.GONE);
			}
		}
	};

	View.OnClickListener btnShareClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Request code 1 makes onActivityResult remove the current invite when Share returns.
			startActivityForResult(new Intent(Invites.this,Share.class).putExtra("EVENTID", String.valueOf(EventID)), 1);
			popupMenu.startAnimation(AnimationUtils.loadAnimation(Invites.this, R.anim.popup_hide));
			popupMenu.setVisibility(View.GONE);
		}
	};

	/**
	 * Declining to share hides the share popup and drops the invite from the list.
	 */
	View.OnClickListener btnNoClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			popupMenu.startAnimation(AnimationUtils.loadAnimation(Invites.this, R.anim.popup_hide));
			popupMenu.setVisibility(View.GONE);
			if(objList.size()>currentIndex)
				objList.remove(currentIndex);
			bindInvitesList();
		}
	};

	View.OnClickListener btn_OkClick=new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(WebInterface.isOnline(Invites.this))
			{
				// Sends the accept with whatever total_attending the guest picker left, then
				// closes both the picker and the detail popup.
				new AcceptRejectEventApi(1, Invites.this, handler, objList.get(currentIndex),true).execute();
			}else
			{
				Utils.showAlert(Invites.this, "Sorry! No Network available");
			}
			guestsPopUp.startAnimation(AnimationUtils.loadAnimation(Invites.this, R.anim.popup_hide));
			guestsPopUp.setVisibility(View.GONE);
			popupView.startAnimation(AnimationUtils.loadAnimation(Invites.this, R.anim.popup_hide));
			popupView.setVisibility(View.GONE);
		}
	};

	/**
	 * Refreshes the title, empty-state message, menu badge and adapter from objList; called after
	 * every change to the list.
	 */
	public void bindInvitesList()
	{
		if(objList==null)
		{
			objList=new ArrayList<EventBean>();
		}

		if(objList.size()==0)
		{
			// Title wording follows the count: 0 gives "No Invites", 1 gives "1 Invite", 3 gives
			// "3 Invites".
			header.pageTitle.setText("No Invites");
			txtMessage.setVisibility(View.VISIBLE);
			inviteList.setVisibility(View.GONE);
		}else if(objList.size()==1)
		{
			header.pageTitle.setText(objList.size()+" Invite");
			txtMessage.setVisibility(View.GONE);
			inviteList.setVisibility(View.VISIBLE);
		}else
		{
			header.pageTitle.setText(objList.size()+" Invites");
			txtMessage.setVisibility(View.GONE);
			inviteList.setVisibility(View.VISIBLE);
		}

		// The count is stored in preferences and then read back to drive the badge, so onResume
		// can show the same value later.
		Pref.setValue(Invites.this, Const.NO_OF_PENDING_EVENT, String.valueOf(objList.size()));

		if(Pref.getValue(Invites.this,Const.NO_OF_PENDING_EVENT,"0").equals("0"))
		{
			RelativeLayout bageContainer=(RelativeLayout)menu.findViewById(R.id.bageContainer);
			bageContainer.setVisibility(View.GONE);
		}else
		{
			RelativeLayout bageContainer=(RelativeLayout)menu.findViewById(R.id.bageContainer);
			bageContainer.setVisibility(View.VISIBLE);
		}

		final TextView bageValue=(TextView)menu.findViewById(R.id.bageValue);
		bageValue.setText(Pref.getValue(Invites.this, Const.NO_OF_PENDING_EVENT,"0"));

		inviteList.setAdapter(new InvitesAdapter(this, objList));
	}

	/**
	 * Bind no of guests
	 */
	public void bindNoOfGuests()
	{
		try {
			guestNoList.removeAllViews();
			
			int count=1;
			for(int i=1;i<=10;i++)
			{
				View inflateView=LayoutInflater.from(this).inflate(R.layout.noofguests_row, null, true);
				noOfGustsView = (RelativeLayout) inflateView.findViewById(R.id.list);
				TextView txtNumber = (TextView) inflateView.findViewById(R.id.number);
				txtNumber.setText(""+i);
				option=(ImageView)inflateView.findViewById(R.id.selection);
				viewLine=inflateView.findViewById(R.id.viewLine);
				// Only the first row built while the position is -1 gets the selected image; the
				// position then becomes 0, so every later row gets the plain image.
				if(Const.selectedNoOfGuestsPosition==-1)
				{
				option.setBackgroundResource(R.drawable.optionselected);
				Const.selectedNoOfGuestsPosition=0;
				}
				else
				{
					option.setBackgroundResource(R.drawable.option);
					
				}
				noOfGustsView.setId(i-1);
				noOfGustsView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(Const.selectedNoOfGuestsPosition!=v.getId())
						{
							// The previously selected row is looked up by its index in
							// guestNoList, which matches the stored position because rows are
							// added in id order; its radio image is child 1 of the row's first
							// child layout.
							ViewGroup row =(ViewGroup) guestNoList.getChildAt(Const.selectedNoOfGuestsPosition);
							ImageView image =  (ImageView) ((RelativeLayout) row.getChildAt(0)).getChildAt(1);
							image.setBackgroundResource(R.drawable.option);
							ImageView image2 =  (ImageView) ((RelativeLayout) v).getChildAt(1);
							image2.setBackgroundResource(R.drawable.optionselected);
							Const.selectedNoOfGuestsPosition=v.getId();
							objList.get(currentIndex).total_attending=String.valueOf(v.getId()+1);
						}
					}
				});
				// The tenth row hides its divider line.
				if(count==10)
				{
					viewLine.setVisibility(View.GONE);
				}
				guestNoList.addView(inflateView);
				count++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(""+this.getClass(), e);
		}
	}

	/**
	 * Receives results from the API tasks started here. Messages with what 1 and arg2 200 finish
	 * an accept or reject; what 2 with arg2 200 leaves for Calendar once no invites remain; arg1 5
	 * with arg2 0 refreshes the list, possibly after a dialog.
	 */
	public Handler handler=new Handler()
	{
		public void handleMessage(Message msg) {
			if(msg.what==1)
			{
				if(msg.arg2==200)
				{
					// msg.obj is split at its first comma: the part before it is the dialog title
					// and the rest is the body, e.g. "Thanks,See you, bring food" gives title
					// "Thanks" and body "See you, bring food".
					if(msg.obj!=null&&!msg.obj.equals(""))
					{
						alert=Utils.showPopUpAlertDialog(Invites.this, ((String)msg.obj).split(",")[0], ((String)msg.obj).split(",", 2)[1]);
						alert.show();
						// The body's length sets how long the dialog stays before WaitProc closes
						// it; what 1 makes that timeout call HandlerCompleteCall, the same as
						// cancelling.
						waitProc=new WaitProc(((String)msg.obj).split(",", 2)[1].length(),alert,1);
						waitProc.start();
						alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								alert.dismiss();
								waitProc.interrupt();
								waitProc=null;
								alert=null;
								HandlerCompleteCall();
							}
						});
					}else{
						HandlerCompleteCall();
					}
				}
			}else if(msg.what==2)
			{
				if(msg.arg2==200)
				{
					if(objList.size() <=0)
					{
						startActivity(new Intent(Invites.this, Calendar.class));
						finish();
					}
				}
			}else if(msg.arg1==5)
			{
				if(msg.arg2==0)
				{


					if(msg.obj!=null&&!msg.obj.equals(""))
					{
						alert=Utils.showPopUpAlertDialog(Invites.this, ((String)msg.obj).split(",")[0], ((String)msg.obj).split(",", 2)[1]);
						alert.show();
						waitProc=new WaitProc(((String)msg.obj).split(",", 2)[1].length(),alert,5);
						waitProc.start();
						alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								alert.dismiss();
								waitProc.interrupt();
								waitProc=null;
								alert=null;
								// The "GCM" flag, when "1", triggers a Next64AcceptedEventsApi
								// call with the current time in epoch seconds and is then reset to
								// "0", so it runs once.
								if(Pref.getValue(Invites.this, "GCM", "0").equals("1"))
								{
									new Next64AcceptedEventsApi(Invites.this, handler, String.valueOf(System.currentTimeMillis()/1000),false).execute();
									Pref.setValue(Invites.this, "GCM", "0");
								}
								bindInvitesList();
							}
						});
					}else{
						if(Pref.getValue(Invites.this, "GCM", "0").equals("1"))
						{
							if(WebInterface.isOnline(Invites.this))
							{
								new Next64AcceptedEventsApi(Invites.this, handler, String.valueOf(System.currentTimeMillis()/1000),false).execute();
							}else
							{
								Utils.showAlert(Invites.this, "Sorry! No Network available");
							}
							Pref.setValue(Invites.this, "GCM", "0");
						}
						bindInvitesList();
					}
				}
			}
		};
	};

	/**
	 * Sleeps for a time based on the message length, then closes the dialog and carries on with
	 * the action chosen by what. waitHandler is created while the constructor runs, which happens
	 * on the main thread, so its handleMessage runs there and may touch views.
	 */
	private class WaitProc extends Thread {

		private Dialog alertDialog=null;
		private int length=0;
		private int what;
		public WaitProc(int length,Dialog alert,int what)
		{
			this.length=length;
			this.alertDialog=alert;
			this.what=what;
		}
		public void run() {
			try {

				int second=10;
				if(length<=50)
				{
					second=10;
				}else
				{
					// Messages up to 50 characters wait 10 seconds; longer ones add 2 seconds per
					// started block of 10, e.g. length 75 gives ((25/10)+1)*2+10 = 16 seconds and
					// length 51 gives 12.
					second=(((length-50)/10)+1)*2+10;
				}
				Thread.sleep(second*1000);
				waitHandler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				Log.error(""+this.getClass(), e);
			}

		}

		private Handler waitHandler=new Handler()
		{
			public void handleMessage(android.os.Message msg) {
				try{
					alertDialog.dismiss();
					alertDialog=null;
					if(what==1)
					{
						HandlerCompleteCall();
					}else if(what==5)
					{
						if(Pref.getValue(Invites.this, "GCM", "0").equals("1"))
						{
							if(WebInterface.isOnline(Invites.this))
							{
								new Next64AcceptedEventsApi(Invites.this, handler, String.valueOf(System.currentTimeMillis()/1000),false).execute();
							}else
							{
								Utils.showAlert(Invites.this, "Sorry! No Network available");
							}
							Pref.setValue(Invites.this, "GCM", "0");
						}
						bindInvitesList();
					}
				}catch(Exception e)
				{
					e.printStackTrace();
					Log.error(this.getClass()+":::WaitProc handler():: ", e);
				}
			};
		};

	}

	/**
	 * Finishes handling an answered invite. A shareable event starting now or later stays in the
	 * list and the share popup is shown; otherwise the invite is removed at once. Share or No then
	 * removes it.
	 */
	private void HandlerCompleteCall()
	{
		 boolean isRemove = true;
		if(objList.get(currentIndex).event_shareable.equalsIgnoreCase("y"))
		{
			
			// Start seconds are converted to milliseconds and passed through "yyyy/MM/dd hh:mm a"
			// text, which drops the seconds before comparing with the current time.
			Date eventDate = Utils.convertStringToDate(Utils.millisToDate(Long.valueOf(objList.get(currentIndex).event_st_time) * 1000,"yyyy/MM/dd hh:mm a"),"yyyy/MM/dd hh:mm a");
			
			if(eventDate.getTime()>=java.util.Calendar.getInstance().getTimeInMillis())
			{
				isRemove = false;
			
				popupMenu.startAnimation(AnimationUtils.loadAnimation(Invites.this, R.anim.popup_show));
				popupMenu.setVisibility(View.VISIBLE);
			}
		}

		EventID=objList.get(currentIndex).eventid;
		// Hands the event to the Share screen through its static field before the entry may be
		// removed from objList.
		Share.objBean=objList.get(currentIndex);
		
		if(isRemove&&objList.size()>currentIndex)
		{
			objList.remove(currentIndex);
		}
		bindInvitesList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from Share removes the current invite, whatever the result code; only
		// RESULT_OK with an empty list then moves on to Calendar.
		if(requestCode==1)
		{
			if(objList.size()>currentIndex)
				objList.remove(currentIndex);
			bindInvitesList();
		}

		if(requestCode==1&&resultCode==RESULT_OK)
		{
			if(objList.size()<=0)
			{
				startActivity(new Intent(Invites.this, Calendar.class));
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		// Restores the menu badge from the stored pending count, which bindInvitesList keeps up to
		// date.
		if(Pref.getValue(Invites.this,Const.NO_OF_PENDING_EVENT,"0").equals("0"))
		{
			RelativeLayout bageContainer=(RelativeLayout)menu.findViewById(R.id.bageContainer);
			bageContainer.setVisibility(View.GONE);
		}else
		{
			RelativeLayout bageContainer=(RelativeLayout)menu.findViewById(R.id.bageContainer);
			bageContainer.setVisibility(View.VISIBLE);
		}

		final TextView bageValue=(TextView)menu.findViewById(R.id.bageValue);
		bageValue.setText(Pref.getValue(Invites.this, Const.NO_OF_PENDING_EVENT,"0"));
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Utils.screen_al != null)
			Utils.screen_al.remove(this);
	}
}
