/*
 * Shows the invitees of one event as a sortable list, filtered by the FLAG extra, and lets the
 * user refresh the event from the server. onCreate wires the header and sort buttons and then
 * calls UIData, which loads the filtered MemberBean list through EventBll and hands it to
 * bindShareList to inflate one row per member. Both sort buttons reorder the shared objList in
 * place and rebind it. The refresh button starts GetEventDetailsWithIdsApi, whose reply reaches
 * handler. handler may show a popup that a WaitProc timer closes, and the list is reloaded once
 * that popup goes away.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.GetEventDetailsWithIdsApi;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ShareList extends Activity
{
	private Header header;
	private LinearLayout ll_sharelist;
	private ShareRow shareRow;
	private ImageView btn_leftSorting , btn_rightSorting;
	private ArrayList<MemberBean> objList;
	/**
	 * Replaced in onCreate by the EVENTID extra, which is used both for the local invitee query
	 * and for the refresh call.
	 */
	private String eventId = "0";
	public static String TAG ="ShareList";
	/**
	 * Picks the invitee filter in UIData: 1 shows all invitees, 2 "y", 3 "n", and any other value
	 * "p".
	 */
	private int flag;
	private GetEventDetailsWithIdsApi eventDetailAPI;
	private Integer total_attending = 0;

	/**
	 * Shared between the popup, its cancel listener and the WaitProc that closes it, so a new
	 * popup overwrites the reference to the previous one.
	 */
	private Dialog alertDialog = null;
	private WaitProc waitProc = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharelist);
		ll_sharelist = (LinearLayout) findViewById(R.id.list_ShareMember);
		// FLAG arrives as a string extra and is parsed here, outside the try block below.
		flag = Integer.parseInt(getIntent().getStringExtra("FLAG"));
		
		header = (Header) findViewById(R.id.sharelist_header);
		header.txt_Left.setVisibility(View.VISIBLE);
		header.txt_Left.setText("Cancel");
		header.img_Right.setVisibility(View.VISIBLE);
		header.img_Right.setBackgroundResource(R.drawable.rotate);
		header.btnLeft.setBackgroundResource(R.drawable.btn_dark_gray_anim);
		header.pageTitle.setVisibility(View.GONE);
		header.pageTitle1.setVisibility(View.VISIBLE);
		btn_leftSorting = (ImageView)findViewById(R.id.btn_left);
		btn_rightSorting = (ImageView)findViewById(R.id.btn_right);
		eventId = getIntent().getStringExtra("EVENTID");
		btn_leftSorting.setImageResource(R.drawable.btn_up);
		btn_rightSorting.setImageResource(R.drawable.btn_up);
		
		try
		{
			// Only the two attending views show the total-attendees popup. The TOTAL_ATTENDING
			// parse sits inside the try, so a bad value is logged and no popup appears.
			if (flag == 1 || flag == 2)
			{
				total_attending = Integer.parseInt(getIntent().getStringExtra("TOTAL_ATTENDING"));
				if (total_attending > 0){
					alertDialog = Utils.showPopUpAlertDialog(ShareList.this, "Total Attendees, including Guests", ""+ total_attending);
					// A length of -1 selects the 5-second branch in WaitProc.run, and what 1 means
					// the timer only dismisses the popup without reloading the list.
					waitProc = new WaitProc(-1, alertDialog, 1);
					alertDialog.show();
					waitProc.start();
					alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							
							alertDialog.dismiss();
							// Interrupting the sleeping timer sends run into its
							// InterruptedException catch, so it never posts a second dismiss for a
							// popup that is already closed.
							waitProc.interrupt();
							waitProc = null;
						}
					});
										
				}
			}
		}
		catch (Exception e){e.printStackTrace();
		com.BradeVia.ZeeCal.utils.Log.error(this.getClass()+"::: OnCreate():::", e);}
		
		header.btnLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		header.btnRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (WebInterface.isOnline(ShareList.this))
				{
					// Request code 5 is the what value that handler accepts. The user id falls
					// back to "0" when none is stored.
					eventDetailAPI= new GetEventDetailsWithIdsApi(5, ShareList.this, handler, eventId, Pref.getValue(ShareList.this, Const.USERID, "0"));
					eventDetailAPI.execute();
				}
				else
					Utils.showAlert(ShareList.this, "Sorry! No Network available");
			}
		});
		btn_leftSorting.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// The tag holds the direction for this tap: "0" sorts ascending and any other
				// value sorts descending.
				final boolean isAscending = v.getTag().toString().equals("0");

				Comparator<MemberBean> sort = new Comparator<MemberBean>() {

					@Override
					public int compare(MemberBean object1, MemberBean object2) 
					{
						// Null first names compare as empty strings, so they sort first in
						// ascending order. Names are uppercased first, so "bob" and "Alice" become
						// "BOB" and "ALICE", and Alice comes first when ascending.
						return (isAscending)? (object1.m_firstName == null? "" :object1.m_firstName.toUpperCase()).compareTo(object2.m_firstName == null? "" : object2.m_firstName.toUpperCase()) : (object2.m_firstName == null? "" : object2.m_firstName.toUpperCase()).compareTo(object1.m_firstName == null? "" : object1.m_firstName.toUpperCase());
					}

				};
				if (objList != null && objList.size() > 0)
				{
					Collections.sort(objList, sort);
					bindShareList();
				}
				// The tag and icon flip after each tap. A descending sort (tag "1") leaves
				// btn_down and tag "0", and an ascending sort leaves btn_up and tag "1", so the
				// next tap reverses the order.
				if (v.getTag().toString().equals("1"))
				{
					btn_leftSorting.setImageResource(R.drawable.btn_down);
					v.setTag("0");
				}
				else
				{
					btn_leftSorting.setImageResource(R.drawable.btn_up);
					v.setTag("1");
				}
			}
		});
		btn_rightSorting.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Same toggle as the name button, applied to the accepted status. Ascending order
				// puts "N" before "P" before "Y", with null statuses first.
				final boolean isAscending = v.getTag().toString().equals("0");

				Comparator<MemberBean> sort = new Comparator<MemberBean>() {

					@Override
					public int compare(MemberBean object1, MemberBean object2) 
					{
						return (isAscending)? (object1.accepted == null? "" :object1.accepted.toUpperCase()).compareTo(object2.accepted == null? "" : object2.accepted.toUpperCase()) : (object2.accepted == null? "" : object2.accepted.toUpperCase()).compareTo(object1.accepted == null? "" : object1.accepted.toUpperCase());
					}

				};
				if (objList != null && objList.size() > 0)
				{
					Collections.sort(objList, sort);
					bindShareList();
				}
				if (v.getTag().toString().equals("1"))
				{
					btn_rightSorting.setImageResource(R.drawable.btn_down);
					v.setTag("0");
				}
				else
				{
					btn_rightSorting.setImageResource(R.drawable.btn_up);
					v.setTag("1");
				}
			}
		});
		UIData();
	}
	/**
	 * Rebuilds objList from the local store for the current flag, sets the page title to match,
	 * and redraws the rows. It is also called after a refresh completes.
	 */
	public void UIData()
	{
		// Each branch below replaces this empty list with the query result.
		objList = new ArrayList<MemberBean>();
		
		if(flag==1)
		{
			objList = new EventBll(ShareList.this).InviteesAllList(null,eventId);
			header.pageTitle1.setText("Who\u00eds Attending");
		}
		else if (flag ==2)
		{
			objList = new EventBll(ShareList.this).InviteesAllList("y",eventId);
			header.pageTitle1.setText("Who\u00eds Attending");
		}
		else if (flag == 3)
		{
			objList =  new EventBll(ShareList.this).InviteesAllList("n",eventId);
			header.pageTitle1.setText("Who\u00eds Declines");
		}
		else
		{
			objList = new EventBll(ShareList.this).InviteesAllList("p",eventId);
			header.pageTitle1.setText("Who\u00eds Undecided");
		}
		bindShareList();
	}
	/**
	 * Clears the container and inflates one row per member in objList order, so calling it after a
	 * sort shows the new order.
	 */
	public void bindShareList()
	{
		// One-based row counter, so the row where i equals the list size is the last one and loses
		// its divider.
		int i=1;
		try
		{
			ll_sharelist.removeAllViews();
			if (objList != null && objList.size() > 0)
			{
				for ( MemberBean bean : objList)
				{
					shareRow = new ShareRow();
					View v = LayoutInflater.from(ShareList.this).inflate(R.layout.sharelist_row_file, null, true);
					shareRow.txt_Name = (TextView) v.findViewById(R.id.txt_NameList);
					shareRow.txt_PhNo = (TextView) v.findViewById(R.id.txt_PhoneNumberList);
					shareRow.viewLine = v.findViewById(R.id.viewLine);
					shareRow.txt_Mark = (ImageView) v.findViewById(R.id.txt_Mark);
					shareRow.txt_NoofAttandee = (TextView) v.findViewById(R.id.txt_NoofAttandee);
					
					android.util.Log.d(TAG, ""+ bean.m_firstName + bean.m_lastName);
					
					shareRow.txt_Name.setText(bean.m_firstName + " " + (bean.m_lastName == null? "" :bean.m_lastName));
					// A null mobile number is formatted as an empty string so the row shows no
					// number.
					String phone = PhoneNumberUtils.formatNumber((bean.m_mobile == null? "" : bean.m_mobile));
					shareRow.txt_PhNo.setText(PhoneNumberUtils.formatNumber(phone));
					
					// "y" shows the check mark plus a guest count, "n" shows an X and "p" shows a
					// question mark. Matching ignores case.
					if (bean.accepted.equalsIgnoreCase("y"))
					{
						shareRow.txt_Mark.setVisibility(View.VISIBLE);
						// The count is shown only when it is above 1. For example, total_guests
						// "3" shows "(3)", while "1" leaves the text unchanged.
						if (bean.total_guests !=null && Integer.parseInt(bean.total_guests) > 1){
							shareRow.txt_NoofAttandee.setText("("+ bean.total_guests +")");
						}
					}
					else if (bean.accepted.equalsIgnoreCase("n"))
					{
						shareRow.txt_Mark.setVisibility(View.GONE);
						shareRow.txt_NoofAttandee.setTextColor(Color.BLACK);
						shareRow.txt_NoofAttandee.setText("X");
					}
					else if (bean.accepted.equalsIgnoreCase("p"))
					{
						shareRow.txt_Mark.setVisibility(View.GONE);
						shareRow.txt_NoofAttandee.setTextColor(Color.BLACK);
						shareRow.txt_NoofAttandee.setText("?");
					}
						if (i == objList.size())
							shareRow.viewLine.setVisibility(View.GONE);
					ll_sharelist.addView(v);
					i++;
				}
			}
		}catch (Exception e){e.printStackTrace();com.BradeVia.ZeeCal.utils.Log.error(""+ getClass(), e);}
	}
	/**
	 * Holds the views of a single inflated row while it is being filled. A new instance is made
	 * for each row.
	 */
	private class ShareRow
	{
		public TextView txt_Name			= null;
		public TextView txt_PhNo			= null;
		public TextView txt_NoofAttandee	= null;
		public ImageView txt_Mark			= null;
		public View	viewLine 				= null;
	}
	/**
	 * Result of the refresh call: what 5 with arg2 0. obj is "title,message" and must contain a
	 * comma. The list is reloaded from the refreshed event, after the popup closes or at once when obj
	 * is empty.
	 */
	public Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 5  && msg.arg2 == 0)
			{
				if (msg.obj != null && !msg.obj.equals(""))
				{
					// The limit of 2 keeps every comma after the first inside the message.
					// "Saved,Event updated, 3 new" gives the title "Saved" and the message "Event
					// updated, 3 new".
					alertDialog = Utils.showPopUpAlertDialog(ShareList.this, ((String)msg.obj).split(",")[0], ((String)msg.obj).split(",", 2)[1]);
					alertDialog.show();
					// The message length sets how long the popup stays open, and what 5 makes the
					// timer reload the list when it fires.
					waitProc = new WaitProc(((String)msg.obj).split(",", 2)[1].length(), alertDialog, 5);
					waitProc.start();
					alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							
							alertDialog.dismiss();
							waitProc.interrupt();
							waitProc = null;
							alertDialog = null;
							
							// The interrupt stops the timer's own reload, so cancelling reloads
							// the list here instead.
							UIData();
						}
					});
				}else
					UIData();
			}
		}
	};
	/**
	 * Closes a popup after a delay. waitHandler is created while the object is constructed, so it
	 * posts to that thread's looper (the UI thread here), and the dismiss runs there, not on this
	 * thread.
	 */
	private class WaitProc extends Thread
	{
		private Dialog alertDialog = null;
		/**
		 * Character count of the popup message, or -1 for the fixed-length attendees popup.
		 */
		private int length = 0;
		/**
		 * Copied from the caller. It decides whether closing the popup also reloads the list.
		 */
		private int what;

		public WaitProc(int length,Dialog alertDialog, int what)
		{
			this.length = length;
			this.alertDialog = alertDialog;
			this.what = what;
		}

		private Handler waitHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					// Runs on the UI thread through waitHandler. The dismiss is inside the try, so
					// any exception is logged rather than thrown.
					alertDialog.dismiss();
					alertDialog = null;
					
					// Only the refresh popup (what 5) reloads the list when the timer fires.
					if (what == 5)
					{
						UIData();
					}
				}
				catch (Exception e){
					e.printStackTrace();
					Log.error(getClass() + ":::WaitProc handler():: ", e);
				}
			}
		};
		@Override
		public void run()
		{
			try
			{
				// Longer messages keep the dialog open longer
				int second = 5;
				// Negative lengths, as passed for the attendees popup, keep the 5-second default.
				if (length < 0)
					second = 5;
				else if (length <= 50)
					second = 10;
				else {
					// Each started block of 10 characters past 50 adds 2 seconds. A length of 51
					// gives 10 + (0 + 1) * 2 = 12 seconds, and 75 gives 10 + (2 + 1) * 2 = 16
					// seconds.
					second = 10 + (((length-50)/10 + 1) *2);
				}
				Thread.sleep(second*1000);
				waitHandler.sendEmptyMessage(0);
			}
			catch (InterruptedException e) {
				Log.error("" + getClass(), e);
			}
		}
	}
}
