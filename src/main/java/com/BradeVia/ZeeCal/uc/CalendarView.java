/*
 * Builds and redraws a month grid of day cells, with previous/next arrows that change the shown
 * month and a tap handler that marks one day as selected. init restores or stores the shown month
 * and year in preferences and inflates the month layout. It then calls CalenderUI to fill the
 * weekly rows and, when online, starts a request for the month's time range, passing it handler. A
 * message with arg1 17 and arg2 0 rebuilds the grid, either at once or after a popup closes;
 * WaitProc closes that popup after a delay scaled to its text length. The fields mm, yy,
 * currentDate and currentView are shared by all these paths.
 */
package com.BradeVia.ZeeCal.uc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.GetaAcceptedEventsInTimeRangeApi;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.interfaces.CalendarDateChange;
import com.BradeVia.ZeeCal.ui.DayView;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarView extends LinearLayout {

	/**
	 * Called with the selected date string when a tap or a month rebuild changes the selection.
	 */
	private CalendarDateChange dateChangeListner = null;
	public boolean isFirstTime;

	public Context context;
	/**
	 * CalenderUI sets this to day 1 of the shown month; getWeekContainer reads its weekday to map
	 * a day to a row.
	 */
	Calendar firstDayOfMonth;
	public DayView currentView;
	private LinearLayout monthView;
	private TextView monthHeader;
	private LinearLayout weekDay;
	/**
	 * Weekly row layouts keyed by row index from 0; each CalenderUI call clears and refills it.
	 */
	private SparseArray<LinearLayout> weekDays = new SparseArray<LinearLayout>(9);
	private GetaAcceptedEventsInTimeRangeApi acceptAPI;

	public String date;
	public String currentDate;

	/**
	 * curDD and curMM are today's day and 1-based month; dd and dayOfWeek are CalenderUI loop
	 * cursors, with dayOfWeek running from 1 (Sunday) to 7.
	 */
	int curDD, curMM, dayOfWeek, dd, lastDay;
	/**
	 * mm is the shown month (1 to 12) and yy its year; curYY is today's year.
	 */
	private int curYY, mm, yy;
	private int firstMonth;
	private int firstYear;
	/**
	 * Cell ids are in Calendar.DAY_OF_WEEK order, so index dayOfWeek - 1 picks the cell for that
	 * weekday.
	 */
	private int[] weekList = { R.id.sun, R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat };

	public static String TAG = "CalendarView";

	private Dialog alert = null;
	private WaitProc waitProc = null;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CalendarView(Context context) {
		super(context);
	}

	/**
	 * Runs a full setup as a first load.
	 */
	public void init(Context con, Activity appCon, boolean isCalender) {
		init(con, appCon, true, isCalender);

	}

	/**
	 * con must be an Activity, because the offline branch casts it to show an alert.
	 */
	public void init(final Context con, final Activity appCon, boolean isFirstLoad, boolean isCalender) {

		Log.d(TAG, "init");

		firstDayOfMonth = Calendar.getInstance();

		try {
			this.context = con;
			this.isFirstTime = isCalender;

			Calendar calendar = Calendar.getInstance();
			curDD = calendar.get(Calendar.DAY_OF_MONTH);
			curMM = calendar.get(Calendar.MONTH) + 1;
			curYY = calendar.get(Calendar.YEAR);
			firstMonth = curMM;
			firstYear = curYY;

			// Outside calendar mode, the month last stored in preferences is restored, falling
			// back to today's month; calendar mode writes today's month into preferences instead.
			if (!isCalender) {
				mm = Integer.parseInt(Pref.getValue(context, Const.DEFAULT_MONTH, String.valueOf(firstMonth)));
				yy = Integer.parseInt(Pref.getValue(context, Const.DEFAULT_YEAR, String.valueOf(firstYear)));
			} else {
				mm = curMM;
				yy = curYY;
				Pref.setValue(context, Const.DEFAULT_MONTH, String.valueOf(mm));
				Pref.setValue(context, Const.DEFAULT_YEAR, String.valueOf(yy));
			}

			// Clears old content before the fresh month layout is inflated; CalenderUI adds
			// monthView back to this view.
			removeAllViews();
			monthView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.monthview, null, true);
			monthHeader = (TextView) monthView.findViewById(R.id.monthHeader);
			TextView monthHeader_Year = (TextView) monthView.findViewById(R.id.monthHeader_Year);
			ImageView previous = (ImageView) monthView.findViewById(R.id.Cal_previous);
			ImageView next = (ImageView) monthView.findViewById(R.id.Cal_next);

			
			monthHeader.setText(getMonthName(mm));
			monthHeader_Year.setText(" "+yy);

			Typeface font = Typeface.createFromAsset(context.getAssets(), "GOTHIC.TTF");
			monthHeader.setTypeface(font, Typeface.BOLD);
			monthHeader_Year.setTypeface(font, Typeface.BOLD);

			previous.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Steps back from the month stored in preferences, not from mm, so January
					// wraps to December of the year before. The result is stored, and init then
					// runs with isCalender false so it reads that stored value.
					if (Pref.getValue(context, Const.DEFAULT_MONTH, String.valueOf(firstMonth)).equals("1")) {
						mm = 12;
						yy = Integer.parseInt(Pref.getValue(context, Const.DEFAULT_YEAR, String.valueOf(firstYear))) - 1;
					} else {
						mm = Integer.parseInt(Pref.getValue(context, Const.DEFAULT_MONTH, String.valueOf(firstMonth))) - 1;
						yy = Integer.parseInt(Pref.getValue(context, Const.DEFAULT_YEAR, String.valueOf(firstYear)));
					}
					Pref.setValue(context, Const.DEFAULT_YEAR, String.valueOf(yy));
					Pref.setValue(context, Const.DEFAULT_MONTH, String.valueOf(mm));

					// Cancels any pending request for the old month so its reply cannot redraw the
					// new one.
					if (acceptAPI != null) {
						acceptAPI.cancel(true);
					}
					init(con, appCon, true, false);
				}
			});

			next.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Steps forward from the stored month; December wraps to January of the next
					// year.
					if (Pref.getValue(context, Const.DEFAULT_MONTH, String.valueOf(firstMonth)).equals("12")) {
						mm = 1;
						yy = Integer.parseInt(Pref.getValue(context, Const.DEFAULT_YEAR, String.valueOf(firstYear))) + 1;
					} else {
						mm = Integer.parseInt(Pref.getValue(context, Const.DEFAULT_MONTH, String.valueOf(firstMonth))) + 1;
						yy = Integer.parseInt(Pref.getValue(context, Const.DEFAULT_YEAR, String.valueOf(firstYear)));
					}
					Pref.setValue(context, Const.DEFAULT_YEAR, String.valueOf(yy));
					Pref.setValue(context, Const.DEFAULT_MONTH, String.valueOf(mm));

					if (acceptAPI != null) {
						acceptAPI.cancel(true);
					}
					Log.d(TAG, "acceptAPI.cancel true");
					init(con, appCon, true, false);
					
				}
			});
			
			
			CalenderUI();
			
			if (WebInterface.isOnline(context)) {
				
				// The range runs from day 1 to the month's last day, each converted to epoch
				// seconds and cast to int. For February 2024 the two ends are parsed from
				// 2024/02/01 and 2024/02/29.
				acceptAPI = new GetaAcceptedEventsInTimeRangeApi(appCon, handler, (int) (Utils.convertStringToDate(
						prepareDate(1, mm, yy), "yyyy/MM/dd").getTime() / 1000), (int) (Utils.convertStringToDate(
						prepareDate(getLastDate(mm, yy), mm, yy), "yyyy/MM/dd").getTime() / 1000), false);
				acceptAPI.execute();
				
			} else {
				Utils.showAlert((Activity) context, "Sorry! No Network available");
			}

			Log.d(TAG, "init done");

		} catch (Exception ex) {
			com.BradeVia.ZeeCal.utils.Log.error(this.getClass() + " :: init() ", ex);
			ex.printStackTrace();
		}
	}



	/**
	 * Returns the number of days in a 1-based month. February has 29 days whenever year is
	 * divisible by 4, e.g. 2024 gives 29 and 2023 gives 28.
	 */
	public static int getLastDate(int month, int year) {

		int tot_Day = 0;

		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
			tot_Day = 31;
		} else if (month == 4 || month == 6 || month == 9 || month == 11) {
			tot_Day = 30;
		} else {

			if (year % 4 == 0) {
				tot_Day = 29;
			} else {
				tot_Day = 28;
			}
		}

		return tot_Day;
	}

	/*
	 * Method Name: getMonthName Purpose: to get month name of current month
	 * Parameters: month Returns: String
	 */

	public String getMonthName(int month) {

		return context.getString(Const.months[month - 1]);
	}

	/**
	 * Wraps 12 to 1; on that wrap it also increments the field yy, whatever month was passed.
	 */
	public int getNextMonth(int month) {

		int next = 0;

		if (month == 12) {
			next = 1;
			yy++;
		} else {
			next = month + 1;
		}
		return next;
	}

	/*
	 * Method Name: getPreviousMonth Purpose: to get previous month of current
	 * month Parameters: month Returns: int
	 */

	public int getPreviousMonth(int month) {
		int pre = 0;

		if (month == 1) {
			pre = 12;
			yy--;
		} else {
			pre = month - 1;
		}
		return pre;
	}

	/*
	 * Method Name: prepareDate Purpose: to build a yyyy/MM/dd date string
	 * Parameters: day, month, year Returns: String
	 */

	public String prepareDate(int day, int month, int year) {

		String dateToReturn = year + "/";

		if (month < 10) {
			dateToReturn += "0" + month;
		} else {
			dateToReturn += month;
		}

		if (day < 10) {
			dateToReturn += "/0" + day;
		} else {
			dateToReturn += "/" + day;
		}

		return dateToReturn;
	}

	/**
	 * True only when the first three arguments equal the last three, pair by pair.
	 */
	public boolean isToday(int changeDate, int changeMon, int changeYr, int reqDay, int req_Mon, int req_Yr) {
		boolean isToday = false;
		if (changeDate == reqDay) {
			if (changeMon == req_Mon) {
				if (changeYr == req_Yr) {
					isToday = true;
				}
			}
		}
		return isToday;
	}

	/**
	 * Keeps the first three children of monthView and removes the rest; week rows begin at index
	 * 3, which the tap handler also expects.
	 */
	public void removeViewFromMonthView() {

		int lastIndex = monthView.getChildCount() - 1;
		Log.d(TAG, "======COUNT===== " + lastIndex);

		for (int i = lastIndex; i > 2; i--) {

			Log.d(TAG, "======INDEX===== " + i);
			monthView.removeViewAt(i);

		}
	}

	public void CalenderUI() {

		try {
			// Old rows are dropped first so a rebuild does not stack rows from the previous month.
			weekDays.clear();
			removeAllViews();

			removeViewFromMonthView();

			// Calendar months are 0-based, hence mm - 1; dayOfWeek starts at the weekday of day 1.
			firstDayOfMonth.set(yy, mm - 1, 1);
			dayOfWeek = firstDayOfMonth.get(Calendar.DAY_OF_WEEK);
			lastDay = getLastDate(mm, yy);

			int linearCounter = 0;

			
			weekDay = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.weekday, null, true);
			Typeface font1 = Typeface.createFromAsset(context.getAssets(), "regular.otf");

			 Log.d(TAG, "Month:::" + mm);

			for (dd = 1; dd <= lastDay; dd++) {

				try {

					date = prepareDate(dd, mm, yy);
					DayView txt = (DayView) weekDay.findViewById(weekList[dayOfWeek - 1]);
					// A row is added to monthView only when its first day lands in it, so a row
					// with no days is never attached.
					if (weekDays.get(linearCounter) == null) {
						monthView.addView(weekDay);
						weekDays.put(linearCounter, weekDay);
					}

					txt.setTypeface(font1, Typeface.BOLD);
					txt.setText(String.valueOf(dd));
					txt.setTag(date);
					txt.setOnClickListener(onDayClick);

					// Today's cell is yellow with a shadow; if nothing is selected yet, it also
					// becomes the selection.
					if (isToday(curDD, curMM, curYY, dd, mm, yy)) {

						if (currentDate == null || currentDate.equals("")) {
							currentDate = date;
							currentView = txt;
						}


						// Highlight Current date
						
						txt.setTextColor(Color.YELLOW);
						txt.setTypeface(font1, Typeface.BOLD);
						
						txt.setShadowLayer(2, 1.25f, 1, Color.BLACK);
						

					} else {
						txt.setTextColor(Color.BLACK);
					}

					// On day 1, an existing selection moves to the first of the shown month and
					// the listener is told.
					if (dd == 1 && currentDate != null && !currentDate.equals("")) {
						currentDate = date;
						currentView = txt;

						if (dateChangeListner != null) {
							dateChangeListner.OnDateChange(CalendarView.this, currentDate);
						}
					}

					// Display day text in red when it has events, otherwise white if selected
					
					int size = new EventBll(context).List(0, date).size();
					if (size > 0) {
						// Define text color of event present date
						txt.setTextColor(Color.RED);
						txt.setTypeface(font1, Typeface.BOLD);
						txt.setCount(size);
					} else if (date.equals(currentDate)) {
						txt.setTextColor(Color.WHITE);
					}

					dayOfWeek++;

				} catch (Exception e) {
					e.printStackTrace();
				}

				// After Saturday the cursor reaches 8, so the next row index starts with a fresh
				// row and Sunday again. For a month starting on Friday (6), days 1 and 2 fill row
				// 0 and day 3 starts row 1.
				if (dayOfWeek == 8) {
					linearCounter++;
					weekDay = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.weekday, null, true);
					dayOfWeek = 1;
				}
			}

			// monthView is attached only after every row has been filled.
			this.addView(monthView);

		} catch (Exception ex) {
			com.BradeVia.ZeeCal.utils.Log.error(this.getClass() + " :: CalenderUI() ", ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Gives empty-text cells a transparent background; each row must hold a child with id weekdays
	 * whose children are TextViews.
	 */
	public void cleanUnusedDays(ArrayList<LinearLayout> weekDays) {
		for (LinearLayout week : weekDays) {

			LinearLayout aWeek = (LinearLayout) week.findViewById(R.id.weekdays);
			for (int ii = 0; ii < aWeek.getChildCount(); ii++) {
				TextView v = (TextView) aWeek.getChildAt(ii);

				if (v.getText().toString().equalsIgnoreCase("")) {
					v.setBackgroundResource(android.R.color.transparent);
				}

			}
		}
	}

	/**
	 * Adds the view hidden to the row that holds dayOfTheMonth; the caller must make it visible.
	 */
	public void pushEventListView(int dayOfTheMonth, View eventListView) {
		LinearLayout weekContainer = getWeekContainer(dayOfTheMonth);
		eventListView.setVisibility(View.GONE);

		weekContainer.addView(eventListView);
		weekContainer.requestLayout();
	}

	public void pushEventListView1(int dayOfTheMonth, View eventListView) {
		LinearLayout weekContainer = getWeekContainer(dayOfTheMonth);
		eventListView.setVisibility(View.GONE);

		weekContainer.addView(eventListView);
		weekContainer.requestLayout();
	}

	public LinearLayout getWeekContainer(int dayOfTheMonth) {

		int firstWeekDay = firstDayOfMonth.get(Calendar.DAY_OF_WEEK);
		// Counts the blank cells before day 1. If the month starts on Wednesday (4), day 10 gives
		// (9 + 3) / 7 = 1, the second row.
		int weekRow = (dayOfTheMonth - 1 + (firstWeekDay - 1)) / 7;

		// valueAt works by position here because CalenderUI stores the row keys as 0, 1, 2 in
		// order. The row's id is then set to its index.
		LinearLayout weekContainer = weekDays.valueAt(weekRow);
		weekContainer.setId(weekRow);

		return weekContainer;
	}

	public void setDateChangeListener(CalendarDateChange onDateChangeListener) {
		dateChangeListner = onDateChangeListener;
	}

	/**
	 * Runs on the thread that built the view. For arg1 17 and arg2 0, a non-empty obj shows a
	 * popup that WaitProc later closes; an empty or null obj rebuilds the grid at once.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.arg1 == 17) {
				if (msg.arg2 == 0) {
					// obj must be a String with a comma: the text before the first comma is the
					// title, and the rest, commas included, is the body.
					if (msg.obj != null && !msg.obj.equals("")) {
						alert = Utils.showPopUpAlertDialog(context, ((String) msg.obj).split(",")[0],
								((String) msg.obj).split(",", 2)[1]);
						alert.show();

						waitProc = new WaitProc(((String) msg.obj).split(",", 2)[1].length(), alert, 17);
						waitProc.start();

						alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								alert.dismiss();
								waitProc.interrupt();
								waitProc = null;
								alert = null;

								// Rebuild: currentDate is cleared only when it is today, so
								// CalenderUI picks today again; afterwards mm is advanced through
								// getNextMonth, which also moves yy on a December wrap.
								removeAllViews();
								if (currentDate != null && !currentDate.equals("")
										&& currentDate.equalsIgnoreCase(Utils.convertDateToString(new Date(), "yyyy/MM/dd"))) {
									currentDate = null;
								}
								CalenderUI();

								mm = getNextMonth(mm);

							}
						});

					} else {

						removeAllViews();
						if (currentDate != null && !currentDate.equals("")
								&& currentDate.equalsIgnoreCase(Utils.convertDateToString(new Date(), "yyyy/MM/dd"))) {
							currentDate = null;
						}
						CalenderUI();

						mm = getNextMonth(mm);
					}
				}
			}
		}
	};

	/**
	 * Resets every cell in the week rows from index 3: cells that are not red turn black, and
	 * today's cell turns yellow. The tapped cell is then selected, shown white unless red, and its
	 * yyyy/MM/dd tag is sent to the listener.
	 */
	OnClickListener onDayClick = new OnClickListener() {
		@Override
		public void onClick(View v) {

			for (int index = 3; index < monthView.getChildCount(); index++) {
				weekDay = (LinearLayout) monthView.getChildAt(index);
				for (int i = 0; i < weekList.length; i++) {
					TextView txt = (TextView) weekDay.findViewById(weekList[i]);
					txt.setSelected(false);

					if (txt.getTag() != null && !txt.getTag().toString().equals("")) {

						if (txt.getCurrentTextColor() != Color.RED) {
							txt.setTextColor(Color.BLACK);
						}

						String[] str = txt.getTag().toString().split("/");
						if (isToday(Calendar.getInstance().get(Calendar.DATE), Calendar.getInstance().get(Calendar.MONTH) + 1,
								Calendar.getInstance().get(Calendar.YEAR), Integer.parseInt(str[2]), Integer.parseInt(str[1]),
								Integer.parseInt(str[0]))) {
							if (txt.getCurrentTextColor() != Color.RED) {
								txt.setTextColor(Color.YELLOW);
							}
						}
					}
				}
			}
			v.setSelected(true);
			currentDate = (String) v.getTag();
			currentView = (DayView) v;
			
			if (currentView.getCurrentTextColor() != Color.RED) {
				currentView.setTextColor(Color.WHITE);
			}

			if (dateChangeListner != null) {
				dateChangeListner.OnDateChange(CalendarView.this, currentDate);
			}
		}
	};

	/**
	 * Sleeps on its own thread, then posts to waitHandler, which closes the dialog and, when what
	 * is 17, rebuilds the grid as handler does.
	 */
	private class WaitProc extends Thread {

		private Dialog alertDialog = null;
		private int length = 0;
		private int what;

		public WaitProc(int len, Dialog a, int what) {
			length = len;
			alertDialog = a;
			this.what = what;
		}

		/**
		 * Created while handleMessage runs on the UI thread, so this callback runs there and not
		 * on the sleeping thread.
		 */
		private Handler waitHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				try {
					alertDialog.dismiss();
					alertDialog = null;

					if (what == 17) {
						
						removeAllViews();
						if (currentDate != null && !currentDate.equals("")
								&& currentDate.equalsIgnoreCase(Utils.convertDateToString(new Date(), "yyyy/MM/dd"))) {
							currentDate = null;
						}
						CalenderUI();

						mm = getNextMonth(mm);

					}

				} catch (Exception ex) {
					ex.printStackTrace();
					com.BradeVia.ZeeCal.utils.Log.error(this.getClass() + ":::WaitProc handler():: ", ex);
				}

			}

		};

		@Override
		public void run() {
			try {
				// Keep the alert open longer for longer messages
				int value;
				// Delay in seconds: 10 for up to 50 characters, plus 2 for each started block of
				// 10 beyond that. For 75 characters, (25 / 10) + 1 = 3, so the delay is 10 + 6 =
				// 16 seconds.
				if (length <= 50) {
					value = 10;
				} else {
					int temp = (length - 50) / 10;
					temp++;
					value = 10 + (temp * 2);
				}
				Thread.sleep(value * 1000);
				waitHandler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				com.BradeVia.ZeeCal.utils.Log.error("" + this.getClass(), e);
			}

		}
	}
}
