/*
 * Shows the user's upcoming events inside a horizontally sliding layout whose left pane is the app
 * menu. The list is read locally through EventBll in bindUpcomingList, which runs on create, after
 * a details screen returns RESULT_OK, and after a server refresh. The refresh button starts
 * Next64AcceptedEventsApi with the shared handler. When that reports a message, a popup appears
 * and a WaitProc thread dismisses it after a length-based delay and then rebinds the list. Each
 * instance registers itself in Utils.screen_al so logout can close every open screen.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.adapter.UpcomingAdapter;
import com.BradeVia.ZeeCal.api.Next64AcceptedEventsApi;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.uc.MyHorizontalScrollView;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;

public class UpComing extends Activity {

	public static String								TAG		= "Upcoming";
	private MyHorizontalScrollView	scrollView;
	private Header									header;
	private View										app;
	private View										menu;
	private Button									btn_Calendar;
	private Button									btn_Upcoming;
	private Button									btn_Invite;
	private Button									btn_Messages;
	private Button									btn_Group;
	private Button									btn_UpdateProfile;
	private LinearLayout							btn_Logout;
	private Button									bt_logout;
	private TextView								txtMessage;
	private ListView								upcomingEventList;
	private ArrayList<EventBean>	objList;
	/**
	 * The popup for a server message; the handler, its cancel listener and waitProc all refer to
	 * it.
	 */
	private Dialog	alert					= null;
	private WaitProc								waitProc						= null;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		try {

			LayoutInflater inflater = LayoutInflater.from(this);

			scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.horz_scroll_menu, null);
			setContentView(scrollView);
			menu = inflater.inflate(R.layout.menu, null);
			app = inflater.inflate(R.layout.upcoming, null);// content

			/****************************************** Menu *************************************/

			btn_Invite = (Button) menu.findViewById(R.id.btn_Invites);
			btn_Calendar = (Button) menu.findViewById(R.id.btn_Calendar);
			btn_Upcoming = (Button) menu.findViewById(R.id.btn_Upcoming);
			btn_Group = (Button) menu.findViewById(R.id.btn_Groups);
			btn_Logout = (LinearLayout) menu.findViewById(R.id.btn_Logout);
			bt_logout = (Button) menu.findViewById(R.id.bt_logout);
			btn_Upcoming.setBackgroundResource(R.drawable.bg_btn_menu_anim);
			btn_Messages = (Button) menu.findViewById(R.id.btn_Messages);
			btn_UpdateProfile = (Button) menu.findViewById(R.id.btn_UpdateProfile);
			TextView txt_VersionName = (TextView) menu.findViewById(R.id.txt_VersionName);
			// The build number is zero-padded to two digits, so "7" is shown as "(07)".
			txt_VersionName.setText("Version " + Utils.getVersionName(this) + "(" + String.format("%02d", Integer.parseInt(Const.CurrentBuildNumber)) + ")");
			TextView txt_UserName = (TextView) menu.findViewById(R.id.txt_UserName);
			txt_UserName.setText(Pref.getValue(UpComing.this, Const.FIRSTNAME, "").toUpperCase());

			// Utils.screen_al is shared across screens and created lazily; logout sets it to null,
			// so the next screen must create it again.
			if (Utils.screen_al == null)
				Utils.screen_al = new ArrayList<>();

			Utils.screen_al.add(UpComing.this);

			btn_Calendar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(UpComing.this, Calendar.class));
					finish();
				}
			});
			btn_Invite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(UpComing.this, Invites.class));
					finish();
				}
			});
			btn_Upcoming.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reuses the header's left-button listener, so tapping the current screen in
					// the menu only slides back to the content.
					header.btnLeft.performClick();
				}
			});
			btn_Group.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(UpComing.this, Group.class));
					finish();

				}
			});
			btn_Messages.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(UpComing.this, Messages.class));
					finish();
				}
			});
			btn_UpdateProfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(UpComing.this, UpdateProfile.class));
					finish();
				}
			});
			btn_Logout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.closeAllScreens();
					// Cleared after closing all screens so the onDestroy calls that follow skip
					// removal and nothing keeps the old activities.
					Utils.screen_al = null;
					Pref.setValue(UpComing.this, Const.ISLOGIN, "0");
					startActivity(new Intent(UpComing.this, Login.class));
					finish();
				}
			});
			bt_logout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.closeAllScreens();
					Utils.screen_al = null;
					Pref.setValue(UpComing.this, Const.ISLOGIN, "0");
					startActivity(new Intent(UpComing.this, Login.class));
					finish();
				}
			});
			/***************************************** Header **************************************/
			header = (Header) app.findViewById(R.id.upcomin_header);

			header.pageTitle.setText("Upcoming");
			header.img_Left.setVisibility(View.VISIBLE);
			header.img_Right.setVisibility(View.VISIBLE);
			header.img_Left.setBackgroundResource(R.drawable.more);
			header.img_Right.setBackgroundResource(R.drawable.rotate);
			header.btnRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					// The refresh is sent the current time in whole seconds since the epoch.
					if(WebInterface.isOnline(UpComing.this))
					new Next64AcceptedEventsApi(UpComing.this, handler, String.valueOf(System.currentTimeMillis()/1000),true).execute();
					else
						Utils.showAlert(UpComing.this, "Sorry! No Network available");
				}
			});

			header.btnLeft.setOnClickListener(new Utils.ClickListenerForScrolling(scrollView, menu));

			/****************************** Main ***********************************/

			final View[] children = new View[] { menu, app };

			// Index 1 of children is app, so the screen opens on the content with the menu hidden.
			int scrollToViewIdx = 1;
			scrollView.initViews(children, scrollToViewIdx, new Utils.SizeCallbackForMenu(header.btnLeft));

			txtMessage = (TextView) app.findViewById(R.id.txtMessage);
			upcomingEventList = (ListView) app.findViewById(R.id.upcomingList);
			upcomingEventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// Position arg2 indexes objList, the same list the adapter was built from.
					// Request code 1 is the one onActivityResult checks before rebinding.
					startActivityForResult(
							new Intent(UpComing.this, EventDetails.class).putExtra("EVENTID",
									String.valueOf(objList.get(arg2).eventid)).putExtra(
									"USERID", String.valueOf(objList.get(arg2).user.usetId)), 1);
				}
			});
			// Starts with only the message showing; bindUpcomingList then switches to the list if
			// events exist.
			txtMessage.setVisibility(View.VISIBLE);
			upcomingEventList.setVisibility(View.GONE);
			bindUpcomingList();
		} catch (Exception e) {
			Log.error(getClass() + " :: onCreate() ", e);
			e.printStackTrace();
		}

	}

	/**
	 * Reloads events and shows either the list or the message, depending on whether any were
	 * found. The adapter is set even when the list is empty.
	 */
	public void bindUpcomingList() {
		objList = new EventBll(this).UpComingList();
		if (objList.size() > 0) {
			txtMessage.setVisibility(View.GONE);
			upcomingEventList.setVisibility(View.VISIBLE);
		}
		else {
			txtMessage.setVisibility(View.VISIBLE);
			upcomingEventList.setVisibility(View.GONE);
		}
		upcomingEventList.setAdapter(new UpcomingAdapter(this, objList));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rebinds only for this screen's details request when it ends with RESULT_OK; cancels
		// leave the list as it is.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			bindUpcomingList();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume()
	{
		// The pending-event count stored in preferences controls the menu badge. A value of "0"
		// hides the badge container, and any other string shows it with that text.
		if (Pref.getValue(UpComing.this, Const.NO_OF_PENDING_EVENT, "0").equals("0"))
		{
			menu.findViewById(R.id.bageContainer).setVisibility(View.GONE);
		}
		else
		{   
			menu.findViewById(R.id.bageContainer).setVisibility(View.VISIBLE);
		}
		((TextView) menu.findViewById(R.id.bageValue)).setText(Pref.getValue(UpComing.this, Const.NO_OF_PENDING_EVENT, "0"));
		super.onResume();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Skipped after logout has already set the registry to null.
		if (Utils.screen_al != null)
			Utils.screen_al.remove(this);
	}
	// Dismisses the alert after a delay that grows with the message length
	private class WaitProc extends Thread {
		private Dialog	alertDialog	= null;
		private int			length			= 0;
		/**
		 * Copies msg.arg1 from the handler; only the value 4 makes the dismissal rebind the list.
		 */
		private int			what				= 0;
		public WaitProc(int length, Dialog alert, int what)
		{
			this.length = length;
			alertDialog = alert;
			this.what = what;
		}

		/**
		 * Created while the object is built on the main thread, so handleMessage runs there, where
		 * dismissing the dialog and touching views is allowed.
		 */
		private Handler	waitHandler	= new Handler() {
			public void handleMessage(android.os.Message msg) {
				try {
					alertDialog.dismiss();
					// Cleared so the dialog is dropped once it has been dismissed.
					alertDialog = null;
					if (what == 4)
					{
						bindUpcomingList();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.error(getClass() + ":::WaitProc " + "handler():: ", e);
				}
			};
		};

		@Override
		public void run() {

			try {
				int seconds = 0;
				// Messages of 50 characters or fewer wait 10 s. Longer ones add 2 s per started
				// block of 10 extra characters. For example, 51 characters gives 10 + (0 + 1) * 2
				// = 12 s, and 75 characters gives 10 + (2 + 1) * 2 = 16 s.
				if (length <= 50)
					seconds = 10;
				else
					seconds = 10 + ((((length - 50) / 10) + 1) * 2);
				Thread.sleep(seconds * 1000);
				// Returns to the main thread to dismiss the popup, since this thread must not
				// touch UI.
				waitHandler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				// An interrupt from the cancel listener ends up here, so no message is sent and
				// the cancelled dialog is not dismissed a second time.
				Log.error(this.getClass() + "", e);
			}
		}
	}
	public Handler	handler	= new Handler() {
												public void handleMessage(android.os.Message msg) {

													// Reacts only when arg1 is 4 and arg2 is 0; any
													// other message is ignored.
													if (msg.arg1 == 4 && msg.arg2 == 0)
													{
														if (msg.obj != null && !msg.obj.equals(""))
														{
															// The text before the first comma is the popup
															// title, and everything after it, including later
															// commas, is the body; for example, "Done,Saved, 3
															// events" gives title "Done" and body "Saved, 3
															// events".
															alert = Utils.showPopUpAlertDialog(UpComing.this, ((String) msg.obj).split(",")[0],
																((String) msg.obj).split(",", 2)[1]);
															alert.show();
															// The delay is based on the body's length, not the
															// whole message, and the popup is shared so either
															// the timer or a cancel can close it.
															waitProc = new WaitProc(((String) msg.obj).split(",", 2)[1].length(), alert, msg.arg1);
															waitProc.start();
															alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

																@Override
																public void onCancel(DialogInterface dialog) {
																	// When the user cancels, the timer thread is stopped
																	// so waitHandler never fires, and the list is refreshed
																	// here instead.
																	alert.dismiss();
																	waitProc.interrupt();
																	waitProc = null;
																	alert = null;
																	bindUpcomingList();
																}
															});
														}
														else
														{
															// With no message text, the list is refreshed at
															// once without showing a popup.
															bindUpcomingList();
														}
													}
												};
											};
}
