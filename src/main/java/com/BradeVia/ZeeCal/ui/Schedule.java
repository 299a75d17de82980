/*
 * Lets the user edit a start and an end date-time that arrive as extras, and returns both as the
 * activity result. Each incoming string is split into a date part and a time part and kept in its
 * label's tag as the date, a "#####" marker, then " hh:mm AM". The tags, not the label text, hold
 * the values that are read back. Tapping a label loads its tag into the shared str fields and
 * moves the four wheels to it. Each finished scroll reports to OnScrollingDone, which rewrites the
 * tag of the label tapped last and checks the order of start and end.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.adapter.AbstractWheelTextAdapter;
import com.BradeVia.ZeeCal.adapter.ArrayWheelAdapter;
import com.BradeVia.ZeeCal.interfaces.scrollingDone;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.widget.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements scrollingDone so that each wheel, registered with a tag from 1 to 4, reports its
 * final position to OnScrollingDone.
 */
public class Schedule extends Activity implements scrollingDone{

	private LinearLayout txt_SDate,txt_EDate;
	private TextView txt_StartDate,txt_EndDate,txt_Error;
	/**
	 * Working copy of the value being edited, shared by the click handlers and OnScrollingDone;
	 * strDate has the form yyyy-dd-MM,EEE and the others hold wheel text.
	 */
	private String strDate,strHour,strMinute,strAMPM;
	private boolean editingStart = true;
	private WheelView day,hours,mins,ampm;
	private Calendar calendar;
	private String []hoursArray,minsArray,ampmArray;
	private DayArrayAdapter dayAdapter;
	private ArrayWheelAdapter<String> hourAdapter,minAdapter,ampmAdapter;
	private String startDate[],endDate[],strTime[],minuteAndAmPm[];
	/**
	 * True only when the last finished scroll came from the day wheel; it decides whether a start
	 * change also moves the end.
	 */
	private boolean dayWheelScrolled = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);

		Header header = (Header)findViewById(R.id.header);
		header.txt_Left.setVisibility(View.VISIBLE);
		header.txt_Right.setVisibility(View.VISIBLE);
		header.pageTitle.setText("Schedule");
		header.txt_Left.setText("Cancel");
		header.txt_Right.setText("Done");
		txt_SDate = (LinearLayout)findViewById(R.id.txt_SDate);
		txt_EDate = (LinearLayout)findViewById(R.id.txt_EDate);
		txt_StartDate = (TextView)findViewById(R.id.txt_Sch_StartDate);
		txt_EndDate = (TextView)findViewById(R.id.txt_Sch_EndDate);
		txt_Error = (TextView)findViewById(R.id.txt_error);

		calendar = Calendar.getInstance(Locale.US);

		hours = (WheelView)findViewById(R.id.hour);
		mins = (WheelView)findViewById(R.id.mins);
		ampm = (WheelView)findViewById(R.id.ampm);
		day = (WheelView)findViewById(R.id.day);

		// Both extras must use the pattern yyyy-dd-MM,EEE hh:mm a, so splitting on spaces gives
		// three parts: date, hh:mm and AM/PM; a missing extra or fewer parts throws here.
		startDate = getIntent().getStringExtra("START_DATE").split(" ");
		endDate = getIntent().getStringExtra("END_DATE").split(" ");

		strDate = startDate[0];
		// The tag takes the form "yyyy-dd-MM,EEE##### 09:15 AM"; every later read splits it on
		// "#####".
		txt_StartDate.setTag(strDate+"#####"+" "+startDate[1]+" "+startDate[2]);
		txt_StartDate.setText(Utils.convertDateStringToString(getIntent().getStringExtra("START_DATE"), "yyyy-dd-MM,EEE hh:mm a", "MMM dd hh:mma"));
		Log.print("startDate ::: "+strDate);
		Log.print("endDate ::: "+endDate);
		txt_EndDate.setTag(endDate[0]+"#####"+" "+endDate[1]+" "+endDate[2]);
		txt_EndDate.setText(Utils.convertDateStringToString(getIntent().getStringExtra("END_DATE"), "yyyy-dd-MM,EEE hh:mm a", "MMM dd hh:mma"));


		// Splitting the time part on ":" gives [" 09", "15 AM"]; the leading space is why the hour
		// is trimmed before each lookup.
		strTime = txt_StartDate.getTag().toString().split("#####")[1].split(":");
		strHour =strTime[0];
		minuteAndAmPm = strTime[1].split(" ");
		strMinute = minuteAndAmPm[0];
		strAMPM = minuteAndAmPm[1];

		header.btnLeft.setBackgroundResource(R.drawable.btn_dark_gray_anim);
		header.btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		header.btnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-empty error text, set by OnScrollingDone when the start is after the end,
				// makes Done do nothing.
				if(txt_Error.getText().toString() == null || txt_Error.getText().toString().equals("")){
					
						Intent objIntent = new Intent();
						// Joining the two tag parts with no separator works because the time part
						// already starts with a space, which gives back the input form "date hh:mm
						// AM".
						objIntent.putExtra("START_DATE", txt_StartDate.getTag().toString().split("#####")[0]+txt_StartDate.getTag().toString().split("#####")[1]);
						objIntent.putExtra("END_DATE", txt_EndDate.getTag().toString().split("#####")[0]+txt_EndDate.getTag().toString().split("#####")[1]);
						setResult(Activity.RESULT_OK,objIntent);
						finish();
					
				}
				
			}
		});

		txt_SDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				strDate =txt_StartDate.getTag().toString().split("#####")[0];
				strTime = txt_StartDate.getTag().toString().split("#####")[1].split(":");
				strHour =strTime[0];
				minuteAndAmPm = strTime[1].split(" ");
				strMinute = minuteAndAmPm[0];
				strAMPM = minuteAndAmPm[1];
				editingStart = true;


				String []date =  txt_StartDate.getTag().toString().split("#####")[0].substring(0, txt_StartDate.getTag().toString().split("#####")[0].indexOf(",")).split("-");



				// The date before the comma is year-day-month, so date[0] is the year, date[2] the
				// month and date[1] the day; Calendar months count from zero, hence the -1. The
				// time of day stays as the shared calendar had it.
				calendar.set(Integer.parseInt(date[0]),Integer.parseInt(date[2])-1,Integer.parseInt(date[1]));
				// This is the number of whole days from today, in any year, and wheel item 182 is today.
				// Example: a date three days ahead gives num 3 and item 185.
				int num=Math.round((calendar.getTimeInMillis()-Calendar.getInstance().getTimeInMillis())/86400000f);

				hours.setCurrentItem(Utils.indexOfStringArray(hoursArray, strHour.trim()));
				mins.setCurrentItem(Utils.indexOfStringArray(minsArray, strMinute.trim()));
				ampm.setCurrentItem(Utils.indexOfStringArray(ampmArray, strAMPM.trim()));
				day.setCurrentItem(num+182);
			}
		});

		txt_EDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				strDate = txt_EndDate.getTag().toString().split("#####")[0];
				strTime = txt_EndDate.getTag().toString().split("#####")[1].split(":");
				strHour = strTime[0];
				minuteAndAmPm = strTime[1].split(" ");
				strMinute = minuteAndAmPm[0];
				strAMPM = minuteAndAmPm[1];
				// False sends later wheel changes to the end label instead of the start.
				editingStart = false;

				hours.setCurrentItem(Utils.indexOfStringArray(hoursArray, txt_EndDate.getTag().toString().split("#####")[1].split(":")[0].trim()));
				mins.setCurrentItem(Utils.indexOfStringArray(minsArray, txt_EndDate.getTag().toString().split("#####")[1].split(":")[1].split(" ")[0].trim()));
				ampm.setCurrentItem(Utils.indexOfStringArray(ampmArray, txt_EndDate.getTag().toString().split("#####")[1].split(":")[1].split(" ")[1].trim()));

				String []date =  txt_EndDate.getTag().toString().split("#####")[0].substring(0, txt_EndDate.getTag().toString().split("#####")[0].indexOf(",")).split("-");


				calendar.set(Integer.parseInt(date[0]),Integer.parseInt(date[2])-1,Integer.parseInt(date[1]));

				// Same offset rule as for the start label: days from now, rounded, with item 182
				// as today.
				int num=Math.round((calendar.getTimeInMillis()-Calendar.getInstance().getTimeInMillis())/86400000f);
				day.setCurrentItem(num+182);

				
			}
		});

		// The wheel arrays are built here, after the click listeners, which read them only on a
		// tap after onCreate returns.
		hoursArray = new String[]{"01","02","03","04","05","06","07","08","09","10","11","12"};
		// Tag 1 identifies this wheel in OnScrollingDone; 2, 3 and 4 mark minutes, AM/PM and day.
		hours.setListner(1,Schedule.this);
		hourAdapter = new ArrayWheelAdapter<String>(this, hoursArray);
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hourAdapter);
		hours.setCyclic(true);

		// Only quarter hours are offered, so after a scroll the stored minute is one of these
		// four.
		minsArray = new String[]{"00","15","30","45"};
		mins.setListner(2,this);
		minAdapter = new ArrayWheelAdapter<String>(this, minsArray);
		minAdapter.setItemResource(R.layout.wheel_text_item);
		minAdapter.setItemTextResource(R.id.text);
		mins.setViewAdapter(minAdapter);
		mins.setCyclic(true);

		ampmArray = new String[]{"AM","PM"};
		ampm.setListner(3,this);
		ampmAdapter = new ArrayWheelAdapter<String>(this, ampmArray);
		ampmAdapter.setItemResource(R.layout.wheel_text_item);
		ampmAdapter.setItemTextResource(R.id.text);
		ampm.setViewAdapter(ampmAdapter);


		// Same start-date offset as in the start click handler, used to place the day wheel when
		// the screen opens.
		String []date =   txt_StartDate.getTag().toString().split("#####")[0].substring(0, txt_StartDate.getTag().toString().split("#####")[0].indexOf(",")).split("-");
		calendar.set(Integer.parseInt(date[0]),Integer.parseInt(date[2])-1,Integer.parseInt(date[1]));
		int num =  Math.round((calendar.getTimeInMillis()-Calendar.getInstance().getTimeInMillis())/86400000f);

		hours.setCurrentItem(Utils.indexOfStringArray(hoursArray, strHour.trim()));
		mins.setCurrentItem(Utils.indexOfStringArray(minsArray, strMinute.trim()));
		ampm.setCurrentItem(Utils.indexOfStringArray(ampmArray, strAMPM.trim()));

		day.setListner(4,this);
		// The adapter gets its own Calendar for the current moment, so its item 182 stays today
		// while the shared calendar is reset by each tap.
		dayAdapter = new DayArrayAdapter(this, Calendar.getInstance());
		day.setViewAdapter(dayAdapter);
		day.setCyclic(true);
		day.setCurrentItem(num+182);



	}


	/**
	 * A day wheel centred on today, in which the item index minus 182 is the day offset: index 0
	 * is 182 days back and index 365 is 183 days ahead.
	 */
	private class DayArrayAdapter extends AbstractWheelTextAdapter {

		private final int daysCount;
		java.util.Calendar calendar;

		protected DayArrayAdapter(Context context, java.util.Calendar calendar) {
			super(context,R.layout.schedule_day,0);
			daysCount = 365;
			this.calendar = calendar;
			setItemTextResource(R.id.time2_monthday);
		}


		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// item 182 is today; other items are offsets in days from it
			int day = index - 182;
			// Cloning keeps the base calendar fixed at today; adding to it directly would shift
			// every later item.
			Calendar newCalendar = (Calendar) calendar.clone();
			// add moves across the year boundary when the offset passes it.
			newCalendar.add(Calendar.DAY_OF_YEAR, day);

			View view = super.getItem(index, cachedView, parent);
			TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
			// Today shows an empty weekday and "Today" in opaque blue; other rows show a short
			// weekday such as "Tue" and a day label such as "5 Mar ".
			if (day == 0) {
				weekday.setText("");
			} else {
				DateFormat format = new SimpleDateFormat("EEE");
				weekday.setText(format.format(newCalendar.getTime()));
			}

			TextView monthday = (TextView) view.findViewById(R.id.time2_monthday);
			if (day == 0) {
				monthday.setText("Today");
				monthday.setTextColor(0xFF0000F0);
			} else {
				DateFormat format = new SimpleDateFormat("d MMM ");
				monthday.setText(format.format(newCalendar.getTime()));
				monthday.setTextColor(0xFF111111);
			}

			return view;


		}


		@Override
		public int getItemsCount() {
			return 366;
		}


		@Override
		protected CharSequence getItemText(int index) {
			int day = index - 182;
			Calendar newCalendar = (Calendar) calendar.clone();
			newCalendar.add(Calendar.DAY_OF_YEAR, day);

			// The text uses the same yyyy-dd-MM,EEE form as the date part of a tag, so
			// OnScrollingDone can store it directly in strDate.
			DateFormat format = new SimpleDateFormat("yyyy-dd-MM,EEE");
			return format.format(newCalendar.getTime());
		}
	}


	@Override
	public void OnScrollingDone(int tag, int position) {
		if(tag == 1){
			dayWheelScrolled= false;
			strHour = (String) hourAdapter.getItemText(position);
		}else if(tag == 2){
			dayWheelScrolled = false;
			strMinute = (String) minAdapter.getItemText(position);
		}else if(tag == 3){
			dayWheelScrolled = false;
			strAMPM = (String) ampmAdapter.getItemText(position);
		}else if(tag == 4){
			dayWheelScrolled = true;
			strDate = (String) dayAdapter.getItemText(position);
		}


		// editingStart records which field was tapped last, and the wheels edit only that field.
		if(editingStart ){
			// Hour and minute are parsed to int and passed through Utils.pad before they are
			// stored, keeping the tag in its " hh:mm AM" form.
			txt_StartDate.setTag(strDate+"#####"+" "+Utils.pad(Integer.parseInt(strHour.trim()))+":"+Utils.pad(Integer.parseInt(strMinute.trim()))+" "+strAMPM);  
			txt_StartDate.setText(Utils.convertDateStringToString(txt_StartDate.getTag().toString().split("#####")[0]+" "+txt_StartDate.getTag().toString().split("#####")[1], "yyyy-dd-MM,EEE hh:mm a", "MMM dd hh:mma"));

			// dayWheelScrolled is true only when the last scroll was on the day wheel. Changing only
			// the day leaves the end time where it was.
			if(!dayWheelScrolled){
			
			// changing the start time moves the end time to one hour after it
			Date date = Utils.convertStringToDate(txt_StartDate.getTag().toString().split("#####")[0]+" "+txt_StartDate.getTag().toString().split("#####")[1], "yyyy-dd-MM,EEE hh:mm a");
			// One hour is added in milliseconds, so a start of 11:30 PM gives an end of 12:30 AM
			// on the next day.
			long milliseconds = date.getTime()+( 60 * 60 * 1000);
			
			// The formatted end splits on spaces into date, hh:mm and AM/PM, which are put back
			// together in the tag layout.
			String[] newDate = Utils.millisToDate(milliseconds, "yyyy-dd-MM,EEE hh:mm a").split(" ");
			
			
			txt_EndDate.setTag(newDate[0]+"#####"+" "+newDate[1].split(":")[0]+":"+newDate[1].split(":")[1]+" "+newDate[2]);  
			// An empty separator is enough here because the time part of the tag begins with a
			// space.
			txt_EndDate.setText(Utils.convertDateStringToString(txt_EndDate.getTag().toString().split("#####")[0]+""+txt_EndDate.getTag().toString().split("#####")[1], "yyyy-dd-MM,EEE hh:mm a", "MMM dd hh:mma"));
			
			}
			
		}else{
			txt_EndDate.setTag(strDate+"#####"+" "+Utils.pad(Integer.parseInt(strHour.trim()))+":"+Utils.pad(Integer.parseInt(strMinute.trim()))+" "+strAMPM);  
			txt_EndDate.setText(Utils.convertDateStringToString(txt_EndDate.getTag().toString().split("#####")[0]+""+txt_EndDate.getTag().toString().split("#####")[1], "yyyy-dd-MM,EEE hh:mm a", "MMM dd hh:mma"));

		}
		// The tags hold the year, so an end in the next year comes after a start on 31 December.
		Date date = Utils.convertStringToDate(txt_StartDate.getTag().toString().replace("#####", ""), "yyyy-dd-MM,EEE hh:mm a");
		Date date1 = Utils.convertStringToDate(txt_EndDate.getTag().toString().replace("#####", ""), "yyyy-dd-MM,EEE hh:mm a");
		// The test is strictly greater, so an end equal to the start passes; the error text and
		// red start label stay until a later scroll puts the end after the start.
		if(date.getTime() > date1.getTime()){
			txt_Error.setText("Please ensure that end time occurs after start time.");
			txt_StartDate.setTextColor(Color.parseColor("#ff0000"));
		}else{
			txt_Error.setText("");
			txt_StartDate.setTextColor(Color.parseColor("#000000"));
		}


	}


}
