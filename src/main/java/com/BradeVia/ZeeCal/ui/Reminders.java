/*
 * Lets the user build up to three reminder offsets before an event with three wheels (days 0–100,
 * hours 0–23, minutes 0/15/30/45) and returns them to the caller. Wheel selections arrive through
 * OnScrollingDone into strDay, strHours and strMins. Add turns them into a ReminderBean appended
 * to the static objList, and GeneratUI rebuilds the rows from that list. Because objList is static
 * it outlives each launch; a copy taken in onCreate is put back on Cancel. Done converts each bean
 * to seconds and returns comma-joined lists and a total as result extras.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.adapter.ArrayWheelAdapter;
import com.BradeVia.ZeeCal.bean.ReminderBean;
import com.BradeVia.ZeeCal.interfaces.scrollingDone;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.widget.WheelView;

import java.util.ArrayList;
import java.util.Date;

public class Reminders extends Activity implements scrollingDone{
	
	/**
	 * Static working list shared across launches; a list that is already non-empty when the screen
	 * opens is shown unchanged.
	 */
	public static ArrayList<ReminderBean> objList;
	private  LinearLayout reminderList;
	public static String TAG = "Reminders";
	private static int StartX = 0;
	private static int StartY = 0;
	private static int EndX = 0;
	private static int EndY = 0;
	
	private ArrayWheelAdapter<String> dayAdapter;
	private ArrayWheelAdapter<String> hoursAdapter;
	private ArrayWheelAdapter<String> minsAdapter;
	private String strDay, strHours, strMins;
	private Button btnAddReminder;
	private String [] dayArray, hoursArray, minsArray;
	private ReminderBean objBean;
	private long startTimeSecond;
	
	/**
	 * Snapshot of objList at creation, restored by Cancel.
	 */
	private ArrayList<ReminderBean> objListTmp; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminders);
        
        objListTmp = new ArrayList<ReminderBean>();
        
        // These defaults match the wheels' starting positions set below: day 0, hour 0, minutes
        // index 1.
        strDay ="0 Day";
        strHours = "0 Hour";
        strMins = "15 Mins";
        
        if(Utils.screen_al == null)
  	    	Utils.screen_al = new ArrayList<Activity>();
        
        // The activity is registered in the shared screen list and unregistered in onDestroy.
        Utils.screen_al.add(this);
        
        
        if(objList != null)
        	objListTmp.addAll(objList);
        
        // Seconds from now until the event start; no reminder may reach further back
        startTimeSecond = (Utils.convertStringToDate(getIntent().getStringExtra("START_DATE"), "yyyy-dd-MM,EEE hh:mm a").getTime()
				- Utils.convertStringToDate(Utils.convertDateToString(new Date(), "yyyy-dd-MM,EEE hh:mm a"), "yyyy-dd-MM,EEE hh:mm a").getTime())/1000;
		
        Header header = (Header) findViewById(R.id.header);
        header.txt_Left.setVisibility(View.VISIBLE);
        header.txt_Right.setVisibility(View.VISIBLE);
        header.pageTitle.setText("Reminders");
        header.txt_Left.setText("Cancel");
        header.txt_Right.setText("Done");
        header.btnLeft.setBackgroundResource(R.drawable.btn_dark_gray_anim);
        
        reminderList = (LinearLayout)findViewById(R.id.ll_Reminders);
        btnAddReminder = (Button)findViewById(R.id.btn_AddReminder);
        
         // An empty or missing list is seeded with one default 15-minute reminder.
         if(objList == null || objList.size() <= 0) {
        objList = new ArrayList<ReminderBean>();
				objBean = new ReminderBean();
			objBean.day = strDay;
			objBean.hours = strHours;
			objBean.minute = strMins;
			
			objList.add(objBean);
			GeneratUI();
        }
        
        header.btnLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// A fresh list is filled from the snapshot, so adds and removals made during this
				// visit are discarded.
				objList = new ArrayList<ReminderBean>();
				objList.addAll(objListTmp);
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
        
        header.btnRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String listReminder = "";
				double totalSeconds = 0;
				String listReminderTitle = "";
				if(objList != null){
					for(ReminderBean objBeans : objList){
						double reminderSeconds = 0; 
						// Each field contributes the number before its first space, so every field
						// must contain a space; "1 Day", "2 Hours", "15 Mins" gives 86400 + 7200 +
						// 900 = 94500.
						reminderSeconds += Integer.parseInt(objBeans.minute.substring(0, objBeans.minute.indexOf(" ")).trim()) * 60;
						reminderSeconds += Integer.parseInt(objBeans.hours.substring(0, objBeans.hours.indexOf(" ")).trim()) * 3600;
						reminderSeconds += Integer.parseInt(objBeans.day.substring(0, objBeans.day.indexOf(" ")).trim()) * 86400;
						
						// Each value is prefixed with a comma and the first one is cut off below:
						// reminders of 900 and 94500 give "900,94500" with a total of 95400.
						listReminder = listReminder + "," + String.valueOf((int)reminderSeconds);
						totalSeconds += reminderSeconds;
						listReminderTitle = listReminderTitle  + "," + Utils.getReminderTextToDisplay(reminderSeconds);
					}
					if(listReminder.length() > 0)
						listReminder = listReminder.substring(1);
					// With an empty list the title falls back to "15 Mins" while REMINDER_LIST
					// stays "".
					if(listReminderTitle.length() > 0)
						listReminderTitle = listReminderTitle.substring(1);
					else
						listReminderTitle = "15 Mins";
				}
				
				Intent intent = new Intent();
				intent.putExtra("REMINDER_TOTAL", objList == null ? "0" : String.valueOf(objList.size()));
				intent.putExtra("REMINDER_LIST", listReminder);
				// totalSeconds is a double, so this extra reads like "95400.0".
				intent.putExtra("REMINDER_SECOND", String.valueOf(totalSeconds));
				intent.putExtra("REMINDER_TITLE_LIST",listReminderTitle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
        
        btnAddReminder.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(objList == null){
					objList= new ArrayList<ReminderBean>(); 
				}
				
				// A reminder is added only when Utils.indexOfStringArray gives a nonzero position
				// for at least one of the three current selections.
				if(Utils.indexOfStringArray(dayArray, strDay) != 0 ||
						Utils.indexOfStringArray(hoursArray, strHours) != 0 ||
						Utils.indexOfStringArray(minsArray, strMins) != 0){
					double offsetSeconds = 0;
					offsetSeconds += Integer.parseInt(strMins.substring(0, strMins.indexOf(" ")).trim()) * 60;
					offsetSeconds += Integer.parseInt(strHours.substring(0, strHours.indexOf(" ")).trim()) * 3600;
					offsetSeconds += Integer.parseInt(strDay.substring(0, strDay.indexOf(" ")).trim()) * 86400;

					// An offset that reaches past the time left before the event is dropped
					// without notice: with the event 1800 s away, "1 Hour" (3600) adds nothing.
					if (startTimeSecond < offsetSeconds)
						return;
					else {
						objBean = new ReminderBean();
						objBean.day = strDay;
						objBean.hours = strHours;
						objBean.minute = strMins;
						
						objList.add(objBean);
						GeneratUI();
					}
				}
			}
		});
        
        WheelView _day = (WheelView) findViewById(R.id.txt_day);
        // Tags 1, 2 and 3 pick the field that OnScrollingDone updates.
        _day.setListner(1, this);
        dayArray = new String[]{"0 Day", "1 Day", "2 Days","3 Days","4 Days","5 Days","6 Days","7 Days","8 Days","9 Days","10 Days",
        		"11 Days", "12 Days", "13 Days","14 Days","15 Days","16 Days","17 Days","18 Days","19 Days","20 Days","21 Days","22 Days",
        		"23 Days", "24 Days", "25 Days","26 Days","27 Days","28 Days","29 Days","30 Days","31 Days","32 Days","33 Days","34 Days",
        		"35 Days", "36 Days", "37 Days","38 Days","39 Days","40 Days","41 Days","42 Days","43 Days","44 Days","45 Days","46 Days",
        		"47 Days", "48 Days", "49 Days","50 Days","51 Days","52 Days","53 Days","54 Days","55 Days","56 Days","57 Days","58 Days",
        		"59 Days", "60 Days", "61 Days","62 Days","63 Days","64 Days","65 Days","66 Days","67 Days","68 Days","69 Days","70 Days",
        		"71 Days", "72 Days", "73 Days","74 Days","75 Days","76 Days","77 Days","78 Days","79 Days","80 Days","81 Days","82 Days",
        		"83 Days", "84 Days", "85 Days","86 Days","87 Days","88 Days","89 Days","90 Days","91 Days","92 Days","93 Days","94 Days",
        		"95 Days", "96 Days", "97 Days","98 Days","99 Days","100 Days"};
        dayAdapter = new ArrayWheelAdapter<String>(this, dayArray);
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        dayAdapter.setItemTextResource(R.id.text);
        _day.setViewAdapter(dayAdapter);
        
        WheelView _hours = (WheelView) findViewById(R.id.txt_hour);
        _hours.setListner(2, this);
        hoursArray = new String[]{"0 Hour", "1 Hour", "2 Hours","3 Hours","4 Hours","5 Hours","6 Hours","7 Hours","8 Hours","9 Hours",
        		"10 Hours","11 Hours", "12 Hours", "13 Hours","14 Hours","15 Hours","16 Hours","17 Hours","18 Hours","19 Hours","20 Hours",
        		"21 Hours","22 Hours", "23 Hours"};
        hoursAdapter = new ArrayWheelAdapter<String>(this, hoursArray);
        hoursAdapter.setItemResource(R.layout.wheel_text_item);
        hoursAdapter.setItemTextResource(R.id.text);
        _hours.setViewAdapter(hoursAdapter);
        
        WheelView _mins = (WheelView) findViewById(R.id.txt_mins);
        _mins.setListner(3, this);
        // Entries after the first carry a trailing space; parsing reads only up to the first
        // space, so the numbers are unaffected.
        minsArray =  new String[]{"0 Mins", "15 Mins ", "30 Mins ","45 Mins "};
        minsAdapter = new ArrayWheelAdapter<String>(this, minsArray);
        minsAdapter.setItemResource(R.layout.wheel_text_item);
        minsAdapter.setItemTextResource(R.id.text);
        _mins.setViewAdapter(minsAdapter);
        
        	_day.setCurrentItem(0);
        	_hours.setCurrentItem(0);
        	// Minutes start at index 1 ("15 Mins ") to match the strMins default.
        	_mins.setCurrentItem(1);
			GeneratUI();
		
    }

	/**
	 * The wheel tag decides which selection string takes the adapter text at index; other tags
	 * change nothing.
	 */
	public void OnScrollingDone(int tag, int index) {
		if(tag == 1)
			strDay = (String) dayAdapter.getItemText(index);
		else if(tag == 2)
			strHours = (String) hoursAdapter.getItemText(index);
		else if(tag == 3)
			strMins = (String) minsAdapter.getItemText(index);
	}

	private ReminderRow reminderRow = null;
	
	private class ReminderRow{
		public TextView txtReminder = null;
		public Button btnRemove;
		public View viewLine;
		public RelativeLayout RL_Cross;
	}
	
	/**
	 * Rebuilds every row from objList after clearing the container, so rows and list entries share
	 * the same order.
	 */
	private void GeneratUI() {
		try {
			reminderList.removeAllViews();
			if (objList == null || objList.size() <= 0) {
				btnAddReminder.setText("Add A Reminder");
			} else {
				btnAddReminder.setText("Add Another Reminder");
				reminderList.setVisibility(View.VISIBLE);
				// Add is hidden once three reminders exist; the remove handler shows it again
				// below three.
				if(objList.size() >= 3)
					btnAddReminder.setVisibility(View.GONE);
				int count = 1;
				for (ReminderBean objBeans : objList) {

					String Reminder = "";
					reminderRow = new ReminderRow();

					LayoutInflater inflater = LayoutInflater.from(this);
					View view = inflater.inflate(R.layout.reminder_row, null,
							true);
					reminderRow.txtReminder = (TextView) view.findViewById(R.id.txtReminder);
					reminderRow.btnRemove = (Button)view.findViewById(R.id.btnRemove);
					reminderRow.viewLine = view.findViewById(R.id.reminder_ViewLine);
					reminderRow.RL_Cross = (RelativeLayout)view.findViewById(R.id.RL_Cross);
					
					reminderRow.btnRemove.setVisibility(View.GONE);
					
					// A part whose text starts with "0" is left out, so "0 Day", "2 Hours", "15
					// Mins " shows "2 Hours  15 Mins "; "10 Days" starts with "1" and is kept.
					if(objBeans.day.indexOf("0")!=0)
						Reminder = Reminder + objBeans.day + "  ";
					if(objBeans.hours.indexOf("0")!=0)
						Reminder = Reminder + objBeans.hours + "  ";
					if(objBeans.minute.indexOf("0")!=0)
						Reminder = Reminder + objBeans.minute;
					reminderRow.txtReminder.setText(Reminder);
					
					reminderRow.viewLine.setVisibility(View.VISIBLE);
				    // The divider is hidden on the last row only.
				    if(count == objList.size())
				    	reminderRow.viewLine.setVisibility(View.GONE);
				    
				    reminderRow.RL_Cross.setVisibility(View.VISIBLE);
				    reminderRow.RL_Cross.setId(count-1);
				    reminderRow.RL_Cross.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							// The bean is found by the row's position among reminderList's
							// children, with the row being RL_Cross's grandparent; this holds
							// because rows were added in list order and the row is removed
							// together with its bean.
							objList.remove(objList.get(reminderList.indexOfChild((View) view.getParent().getParent())));
							if(objList.size() < 3)
								btnAddReminder.setVisibility(View.VISIBLE);
							reminderList.removeView((View) view.getParent().getParent());
							// After a removal, the new last row loses its divider; with no rows
							// left, the list is hidden and the button text resets.
							if(reminderList.getChildCount() > 0){
								reminderList.getChildAt(reminderList.getChildCount()-1).
								findViewById(R.id.reminder_ViewLine).setVisibility(View.GONE);
								btnAddReminder.setText("Add Another Reminder");
							}else{
								reminderList.setVisibility(View.GONE);
								btnAddReminder.setText("Add A Reminder");
							}
						}
					});
				    
					reminderList.addView(view);
					count = count + 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(this.getClass() +"", e);
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from the shared list it joined in onCreate.
        if (Utils.screen_al != null)
            Utils.screen_al.remove(this);
    }
}
