/*
 * Builds a stack of twelve month grids, from the current month up to the month before it in the
 * following year, and does all of its work in init, which both constructors call. For each day it
 * asks the Event table through DBHelper how many events fall on that date, and picks the cell's
 * colours from Pref settings. Tapping a day cell copies that cell's date string into currentDate,
 * so a caller can read the selected date after a tap. The helpers getLastDate, prepareDate and
 * isToday supply init with month length, the query date string and today's highlight.
 */
package com.BradeVia.ZeeCal.uc;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.DBHelper;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;

import java.util.Calendar;

public class MonthView extends LinearLayout{
	public static String TAG = "MonthView";
	public Context context;
	TextView monthHeader, monthHeaderYear;
	/**
	 * date holds the date being processed while the grids are built; currentDate stays null until
	 * a day cell is tapped and then holds that cell's "yyyy/MM/dd" string.
	 */
	public String date,currentDate;
	/**
	 * Recomputed for every month from the DEFAULT_REPEAT preference; its value is not read
	 * anywhere in this class.
	 */
	int Month_ID;
	
	public MonthView(Context c) {
		super(c);
		init(c);
	}
	
	public MonthView(Context c, AttributeSet attrs) {
		super(c, attrs);
		init(c);
	}

	public void init(Context c) {
		Calendar cl = Calendar.getInstance();
		Cursor cur = null;
		DBHelper dbh = null;
		// The c_ variables hold today's date; s_mm is the first month to draw in year yy, and
		// e_mm/e_yy mark the first month that is not drawn.
		int c_dd, c_mm, c_yy, dd, mm, s_mm, yy, e_mm, e_yy;
		boolean today = false;
		try {
			context = c;
			Calendar now = Calendar.getInstance();
			c_dd = now.get(Calendar.DATE);
			c_mm = now.get(Calendar.MONTH) + 1;
			c_yy = now.get(Calendar.YEAR);
			s_mm = c_mm;
			yy = c_yy;
			e_mm = s_mm;
			// Stopping before the current month of next year gives twelve months: with today in
			// March 2024 the loops draw March to December 2024, then January and February 2025.
			e_yy = yy + 1;

			for (; yy <= e_yy; yy++) {
				// When today is in January, the second year's loop ends at once because mm starts
				// at 1 and equals e_mm, so all twelve months come from the current year.
				for (mm = s_mm; mm <= 12 && !(yy == e_yy && mm == e_mm); mm++) {
					LinearLayout monthView = (LinearLayout) LayoutInflater.from(c).inflate(R.layout.monthview, null, true);

					monthHeader = (TextView) monthView.findViewById(R.id.monthHeader);
					monthHeaderYear = (TextView) monthView.findViewById(R.id.monthHeader_Year);

					ImageView previous = (ImageView) monthView.findViewById(R.id.Cal_previous);
					ImageView next = (ImageView) monthView.findViewById(R.id.Cal_next);

					monthHeader.setText(getMonthName(mm));
					monthHeaderYear.setText(" " + yy);
					// Looks up the index of the DEFAULT_REPEAT preference (default "0") in
					// Const.MonthNameVals.
					Month_ID = Utils.indexOfIntArray(Const.MonthNameVals, Pref.getValue(context, Const.DEFAULT_REPEAT, "0"));

					// Calendar Body
					previous.setVisibility(VISIBLE);
					next.setVisibility(VISIBLE);
					
					// Calendar months are zero-based, hence mm - 1; setting day 1 makes
					// DAY_OF_WEEK give the column of the month's first day, e.g. 3 (Tuesday)
					// leaves the Sunday and Monday cells of the first row empty.
					cl.set(yy, mm - 1, 1);

					int dayOfWeek = cl.get(Calendar.DAY_OF_WEEK);

					// lDate bounds the day loop, so each month fills exactly its own number of
					// cells.
					int lDate = getLastDate(mm, yy);

					// Each weekday row has seven cells; a row is filled left to right as dayOfWeek
					// advances.
					LinearLayout lv = (LinearLayout) LayoutInflater.from(c).inflate(R.layout.weekday, null, true);
					TextView sun = (TextView) lv.findViewById(R.id.sun);
					TextView mon = (TextView) lv.findViewById(R.id.mon);
					TextView tue = (TextView) lv.findViewById(R.id.tue);
					TextView wed = (TextView) lv.findViewById(R.id.wed);
					TextView thu = (TextView) lv.findViewById(R.id.thu);
					TextView fri = (TextView) lv.findViewById(R.id.fri);
					TextView sat = (TextView) lv.findViewById(R.id.sat);

					for (dd = 1; dd <= lDate; dd++) {
						try {
							date = prepareDate(dd, mm, yy);
							// A DBHelper and cursor are opened for every single day and closed in
							// the finally block before the next day.
							dbh = new DBHelper(context);
							// The match is on the exact string, so prepareDate's zero-padded
							// "yyyy/MM/dd" form must be the same format the Event table stores.
							String query = "select count(EventID) from Event where Date='" + date + "'";
							cur = dbh.query(query);
							// A count query returns a single row, so one moveToNext positions the
							// cursor on the result.
							cur.moveToNext();
							int count = cur.getInt(0);

							today = isToday(c_dd, c_mm, c_yy, dd, mm, yy);

							// dayOfWeek is the weekday column in Calendar numbering, 1 = Sunday
							// through 7 = Saturday; a day with events takes the event colours even
							// when it is also today, because count is checked first.
							if (dayOfWeek == 1) {

								sun.setText(String.valueOf(dd));
								sun.setTag(date);

								// The listener reads the date from the cell's tag rather than from
								// the date field, because that field is overwritten on every later
								// day and would otherwise hold the month's last date.
								sun.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										currentDate = (String) v.getTag();

									}
								});
								if (count > 0) {
									sun.setBackgroundColor(Color.parseColor(Pref.getValue(context, Const.EVENT_BACKGROUND_COLOR, "#5A5A5A")));
									sun.setTextColor(Color.parseColor(Pref.getValue(context, Const.EVENT_TEXT_COLOR, "#FFFFFF")));

								} else if (today) {
									sun.setBackgroundColor(Color.parseColor(Pref.getValue(context, Const.CURRENT_DAY_BACKGROUND_COLOR, "#000000")));
									sun.setTextColor(Color.parseColor(Pref.getValue(context, Const.CURRENT_DAY_TEXT_COLOR, "#FFFFFF")));
								}
							} else if (dayOfWeek == 2) {
								mon.setText(String.valueOf(dd));
								mon.setTag(date);
								mon.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										currentDate = (String) v.getTag();
									}
								});
								if (count > 0) {
									mon.setBackgroundColor(Color.parseColor(Pref.getValue(context, Const.EVENT_BACKGROUND_COLOR, "#5A5A5A")));
									mon.setTextColor(Color.parseColor(Pref.getValue(context, Const.EVENT_TEXT_COLOR, "#FFFFFF")));

								} else if (today) {
									mon.setBackgroundColor(Color.parseColor(Pref.getValue(context, Const.CURRENT_DAY_BACKGROUND_COLOR, "#000000")));
									mon.setTextColor(Color.parseColor(Pref.getValue(context, Const.CURRENT_DAY_TEXT_COLOR, "#FFFFFF")));
								}
							} else if (dayOfWeek == 3) {
								tue.setText(String.valueOf(dd));
								tue.setTag(date);
								tue.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										currentDate = (String) v.getTag();
									}
								});
								if (count > 0) {
									tue.setBackgroundColor(Color.parseColor(Pref.getValue(context, Const.EVENT_BACKGROUND_COLOR, "#5A5A5A")));
									tue.setTextColor(Color.parseColor(Pref.getValue(context, Const.EVENT_TEXT_COLOR, "#FFFFFF")));

								} else if (today) {
									tue.setBackgroundColor(Color.parseColor(Pref.getValue(context, Const.CURRENT_DAY_BACKGROUND_COLOR, "#000000")));
									tue.setTextColor(Color.parseColor(Pref.getValue(context, Const.CURRENT_DAY_TEXT_COLOR, "#FFFFFF")));
								}
							} else if (dayOfWeek == 4) {
								wed.setText(String.valueOf(dd));
								wed.setTag(date);
								wed.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										currentDate = (String) v.getTag();
									}
								});
								if (count > 0) {
									wed.setBackgroundColor(Color.parseColor(Pref.getValue(context, Const.EVENT_BACKGROUND_COLOR, "#5A5A5A")));
									wed.setTextColor(Color.parseColor(Pref.getValue(context, Const.EVENT_TEXT_COLOR, "#FFFFFF")));

								} else if (today) {
									wed.setBackgroundColor(Color.parseColor(Pref.getValue(context, Const.CURRENT_DAY_BACKGROUND_COLOR, "#000000")));
									wed.setTextColor(Color.parseColor(Pref.getValue(context, Const.CURRENT_DAY_TEXT_COLOR, "#FFFFFF")));
								}
							} else if (dayOfWeek == 5) {
								thu.setText(String.valueOf(dd));
								thu.setTag(date);
								thu.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										currentDate = (String) v.getTag();
									}
								});
								if (count > 0) {
									thu.setBackgroundColor(Color.parseColor(Pref.getValue(context, Const.EVENT_BACKGROUND_COLOR, "#5A5A5A")));
									thu.setTextColor(Color.parseColor(Pref.getValue(context, Const.EVENT_TEXT_COLOR, "#FFFFFF")));

								} else if (today) {
									thu.setBackgroundColor(Color.parseColor(Pref.getValue(context, Const.CURRENT_DAY_BACKGROUND_COLOR, "#000000")));
									thu.setTextColor(Color.parseColor(Pref.getValue(context, Const.CURRENT_DAY_TEXT_COLOR, "#FFFFFF")));
								}
							} else if (dayOfWeek == 6) {
								fri.setText(String.valueOf(dd));
								fri.setTag(date);
								fri.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										currentDate = (String) v.getTag();
									}
								});
								if (count > 0) {
									fri.setBackgroundColor(Color.parseColor(Pref.getValue(context, Const.EVENT_BACKGROUND_COLOR, "#5A5A5A")));
									fri.setTextColor(Color.parseColor(Pref.getValue(context, Const.EVENT_TEXT_COLOR, "#FFFFFF")));

								} else if (today) {
									fri.setBackgroundColor(Color.parseColor(Pref.getValue(context, Const.CURRENT_DAY_BACKGROUND_COLOR, "#000000")));
									fri.setTextColor(Color.parseColor(Pref.getValue(context, Const.CURRENT_DAY_TEXT_COLOR, "#FFFFFF")));
								}
							} else if (dayOfWeek == 7) {
								sat.setText(String.valueOf(dd));
								sat.setTag(date);
								sat.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										currentDate = (String) v.getTag();
									}
								});
								if (count > 0) {
									sat.setBackgroundColor(Color.parseColor(Pref.getValue(context, Const.EVENT_BACKGROUND_COLOR, "#5A5A5A")));
									sat.setTextColor(Color.parseColor(Pref.getValue(context, Const.EVENT_TEXT_COLOR, "#FFFFFF")));

								} else if (today) {
									sat.setBackgroundColor(Color.parseColor(Pref.getValue(context, Const.CURRENT_DAY_BACKGROUND_COLOR, "#000000")));
									sat.setTextColor(Color.parseColor(Pref.getValue(context, Const.CURRENT_DAY_TEXT_COLOR, "#FFFFFF")));
								}
							}

							// Moves to the next column; the check after the finally block wraps it
							// to Sunday after Saturday.
							dayOfWeek++;
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							cur.close();
							dbh.close();
						}
						// Clearing the references keeps the next day from reusing a closed cursor
						// or helper.
						cur = null;
						dbh = null;
						// Once Saturday is filled, dayOfWeek reaches 8: the finished row goes into the
						// month and a fresh weekday row starts at Sunday.
						if (dayOfWeek == 8) {
							monthView.addView(lv);
							lv = (LinearLayout) LayoutInflater.from(c).inflate(R.layout.weekday, null, true);

							sun = (TextView) lv.findViewById(R.id.sun);
							mon = (TextView) lv.findViewById(R.id.mon);
							tue = (TextView) lv.findViewById(R.id.tue);
							wed = (TextView) lv.findViewById(R.id.wed);
							thu = (TextView) lv.findViewById(R.id.thu);
							fri = (TextView) lv.findViewById(R.id.fri);
							sat = (TextView) lv.findViewById(R.id.sat);
							dayOfWeek = 1;
						}
					}

					if (dayOfWeek < 8) {
						// Adds the row in progress once the last day of the month has been placed.
						monthView.addView(lv);
					}

					// Months are appended in loop order, so they appear top to bottom from the
					// current month onward.
					addView(monthView);
				}
				// following years start from January
				s_mm = 1;
			}
		} catch (Exception e) {
			// An exception here stops the build; months already added stay in the layout.
			Log.error(getClass() + " :: init() ", e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns the number of days for a 1-based month; February gets 29 when the year divides by 4,
	 * so 2024 gives 29 and 2023 gives 28.
	 */
	public static int getLastDate(int month, int year) {
		int lDate;

		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
			lDate = 31;
		} else if (month == 4 || month == 6 || month == 9 || month == 11) {
			lDate = 30;
		} else if (year % 4 == 0) {
			lDate = 29;
		} else {
			lDate = 28;
		}

		return lDate;
	}

	/**
	 * month is 1-based and Const.months is indexed from 0, so month 1 reads element 0; the entries
	 * are resolved as string resource ids through context.
	 */
	public String getMonthName(int month) {
		return context.getString(Const.months[month - 1]);
	}

	/**
	 * Zero-pads month and day so the result matches the stored date form, e.g. (5, 3, 2024) gives
	 * "2024/03/05" and (15, 11, 2024) gives "2024/11/15".
	 */
	public String prepareDate(int day, int mon, int year) {
		String date = String.valueOf(year) + "/";

		if (mon < 10)
			date = date + "0" + mon;
		else
			date = date + mon;

		if (day < 10)
			date = date + "/0" + day;
		else
			date = date + "/" + day;

		return date;
	}

	/**
	 * Day, month and year must all match for a cell to count as today; month here is 1-based like
	 * c_mm in init.
	 */
	public boolean isToday(int cur_dd, int cur_mm, int cur_yy, int day, int mon, int year) {
		if (cur_dd == day && cur_mm == mon && cur_yy == year)
			return true;
		else
			return false;
	}
}
