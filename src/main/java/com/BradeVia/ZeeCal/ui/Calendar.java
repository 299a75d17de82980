/*
 * Shows the monthly calendar with a slide-out side menu, and lists the selected day's events in an
 * expandable panel under that day's week row. onCreate builds the menu page and the calendar page,
 * wires the menu buttons to other screens, and places both pages in a horizontal scroll container
 * with the calendar page shown first. Each date change from the calendar view reaches OnDateChange
 * and goes through bindEventList, which reloads that day's events, recolours the day cell and
 * opens or closes the week panels. Screens started for a result return through onActivityResult,
 * which reselects or rebinds the day so new or changed events appear. The activity joins the
 * shared Utils.screen_al list when created and leaves it when destroyed.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.BradeVia.ZeeCal.PendingEventService;
import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.interfaces.CalendarDateChange;
import com.BradeVia.ZeeCal.uc.CalendarView;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.uc.MyHorizontalScrollView;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Calendar extends Activity implements CalendarDateChange {

	public static String TAG = "Calendar";
	private View menu;
	private View app;
	/**
	 * Events of the most recently bound date. bindEventList fills it and GeneratUI reads it, so
	 * GeneratUI only shows correct rows after bindEventList has loaded the list.
	 */
	private ArrayList<EventBean> objList;
	private CalendarView calendarView = null;
	private MyHorizontalScrollView scrollView;
	private Header header;
	private Button btn_Calendar, btn_Invite, btn_Upcoming, btn_Group, bt_logout,
			btn_Messages, btn_UpdateProfile;
	private LinearLayout btn_Logout;
	private TextView txt_UserName;
	private Typeface fontFace;
	/**
	 * Holder for the row being built; GeneratUI overwrites it for every event, so after a build it
	 * refers only to the last row.
	 */
	private EventListRow eventListRow;

	/**
	 * Week row whose event panel is currently in use; on the next bind its view id is compared
	 * with the new week row's id to tell whether the selection moved to another week.
	 */
	LinearLayout weekContainer;
	/**
	 * The list and its scrolling panel inside weekContainer; both are looked up again whenever
	 * weekContainer changes.
	 */
	LinearLayout listEvent;
	ScrollView listEventScroll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			LayoutInflater inflater = LayoutInflater.from(this);

			// The horizontal scroll container is the content view, while the menu and calendar
			// pages are inflated without a parent and handed to it later by initViews.
			scrollView = (MyHorizontalScrollView) inflater.inflate(
					R.layout.horz_scroll_menu, null);
			setContentView(scrollView);
			menu = inflater.inflate(R.layout.menu, null);
			app = inflater.inflate(R.layout.calender, null);
			txt_UserName = (TextView) menu.findViewById(R.id.txt_UserName);
			btn_Invite = (Button) menu.findViewById(R.id.btn_Invites);
			btn_Calendar = (Button) menu.findViewById(R.id.btn_Calendar);
			btn_Upcoming = (Button) menu.findViewById(R.id.btn_Upcoming);
			btn_Group = (Button) menu.findViewById(R.id.btn_Groups);
			bt_logout = (Button) menu.findViewById(R.id.bt_logout);
			btn_Messages = (Button) menu.findViewById(R.id.btn_Messages);
			btn_UpdateProfile = (Button) menu
					.findViewById(R.id.btn_UpdateProfile);
			btn_Logout = (LinearLayout) menu.findViewById(R.id.btn_Logout);
			TextView txt_versionName = (TextView) menu
					.findViewById(R.id.txt_VersionName);
			// The build number is zero-padded to two digits, so "7" shows as "(07)"; a non-numeric
			// build number makes parseInt throw, which the catch below logs, and the rest of
			// onCreate is skipped.
			txt_versionName.setText("Version " + Utils.getVersionName(this)
					+ "(" + String.format("%02d", Integer.parseInt(Const.CurrentBuildNumber))
					+ ")");

			// The stored first name defaults to "", so a missing name gives an empty label rather
			// than an exception.
			txt_UserName.setText(Pref.getValue(this, Const.FIRSTNAME, "")
					.toUpperCase());

			// Loaded once here and applied to each event row's time text in GeneratUI.
			this.fontFace = Typeface.createFromAsset(getAssets(),
					"Basicdots.TTF");
			// Shared static list of open screens, created by whichever screen needs it first;
			// logout closes the screens through it, and onDestroy removes this activity again.
			if (Utils.screen_al == null) {
				Utils.screen_al = new ArrayList<Activity>();
			}
			Utils.screen_al.add(this);

			// Highlights the Calendar entry as the current screen in the menu.
			btn_Calendar.setBackgroundResource(R.drawable.bg_btn_menu_anim);
			startBGProcesses();

			btn_Calendar.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					// The Calendar entry starts no new screen; it reuses the header's left-button
					// listener set further down, which works the scrolling menu. header is
					// assigned later in onCreate, but this listener only runs after setup has
					// finished.
					header.btnLeft.performClick();

				}
			});

			btn_Invite.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {

					// Each menu entry starts its screen and finishes this one, so pressing back
					// there does not return to this calendar.
					startActivity(new Intent(Calendar.this, Invites.class));
					finish();

				}
			});

			btn_Upcoming.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					startActivity(new Intent(Calendar.this, UpComing.class));
					finish();
				}
			});

			btn_Group.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					startActivity(new Intent(Calendar.this, Group.class));
					finish();
				}
			});
			btn_Messages.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(Calendar.this, Messages.class));
					finish();
				}
			});
			btn_UpdateProfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					startActivity(new Intent(Calendar.this,
							UpdateProfile.class));

					finish();

				}
			});
			btn_Logout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					// Closes every registered screen, clears the login flag and opens Login.
					Utils.closeAllScreens();

					Pref.setValue(Calendar.this, Const.ISLOGIN, "0");
					startActivity(new Intent(Calendar.this, Login.class));

					finish();

				}
			});

			bt_logout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					Utils.closeAllScreens();
					// This logout also drops the shared list, so the next screen to start creates
					// a fresh one.
					Utils.screen_al = null;
					Pref.setValue(Calendar.this, Const.ISLOGIN, "0");
					startActivity(new Intent(Calendar.this, Login.class));

					finish();

				}
			});

			calendarView = (CalendarView) app.findViewById(R.id.calenderView);
			calendarView.init(this, this, true);
			// Routes date selections in the calendar to OnDateChange.
			calendarView.setDateChangeListener(this);
			// The header must be found before its buttons get listeners below and before the
			// Calendar menu entry can click btnLeft.
			header = (Header) app.findViewById(R.id.header);
			header.pageTitle.setText("Calendar");
			header.img_Left.setVisibility(View.VISIBLE);
			header.img_Right.setVisibility(View.VISIBLE);
			header.img_Left.setBackgroundResource(R.drawable.more);
			header.img_Right.setBackgroundResource(R.drawable.add);

			/*-- Add new event --*/
			header.btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Both today and the selected date go through the yyyy/MM/dd pattern, so the
					// comparison below ignores time of day: today itself is kept, and any earlier
					// day is replaced.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",
							Locale.US);
					String today = sdf.format(new Date());
					Log.d(getClass() + "currentDate", "--currentDate="
							+ calendarView.currentDate);
					Log.d(getClass() + "currentDate", "today=" + today);
					if (calendarView.currentDate == null) {
						Log.d(getClass() + "currentDate", "currentDate="
								+ calendarView.currentDate);
						calendarView.currentDate = today;
					}

					// Events cannot be created in the past; fall back to today
					if (Utils
							.convertStringToDate(calendarView.currentDate,
									"yyyy/MM/dd").getTime() < Utils
							.convertStringToDate(today, "yyyy/MM/dd").getTime()) {
						calendarView.currentDate = today;

					}

					// Request code 1 is matched in onActivityResult to select the new event's day.
					startActivityForResult(new Intent(Calendar.this,
							EventDefination.class).putExtra("DATE",
							calendarView.currentDate), 1);

				}

			});

			header.btnLeft.setOnClickListener(new Utils.ClickListenerForScrolling(scrollView,
					menu));

			// Binds the date the calendar view currently holds before the two pages are handed to
			// the scroll container.
			bindEventList(calendarView.currentDate);
			final View[] children = new View[] { menu, app };
			// Index 1 of children is the calendar page, so it is shown first and the menu stays
			// scrolled out of view.
			int scrollToViewIdx = 1;
			scrollView.initViews(children, scrollToViewIdx,
					new Utils.SizeCallbackForMenu(header.btnLeft));

		} catch (Exception ex) {
			// All setup runs inside one try, so any exception leaves the screen with only the
			// steps completed before it.
			com.BradeVia.ZeeCal.utils.Log.error(getClass() + " :: onCreate() ", ex);
			ex.printStackTrace();
		}

	}

	/* Starts the pending event service if it is not running yet */
	public void startBGProcesses() {

		// STARTED is a static flag, so a second Calendar instance does not start another service.
		if (!PendingEventService.STARTED) {
			new PendingEventService().start(this);
		}
	}

	public void bindEventList(String date) {

		// Events are reloaded from EventBll on every call; the new list replaces objList and
		// drives both the dot count and the panel rows.
		objList = new EventBll(this).List(0, date);
		System.out.println("Date::" + date);
		// currentView is the selected day cell. Its dots show the event count, and its colour is
		// chosen in this order: red if it has events, otherwise white if it is today, otherwise
		// black. Today with events is therefore red.
		if (calendarView.currentView != null) {
			calendarView.currentView.setCount(objList.size());
			if (objList.size() > 0) {
				calendarView.currentView.setTextColor(Color.RED);
			}

			else if (Utils.convertStringToDate(date, "yyyy/MM/dd").equals(
					Utils.millisToDate(System.currentTimeMillis(), "yyyy/MM/dd")))

			{

				calendarView.currentView.setTextColor(Color.WHITE);

			} else {

				calendarView.currentView.setTextColor(Color.BLACK);

			}

		}

		// getDate returns the day of the month, so a date ending in /15 selects the week row that
		// holds day 15.
		Date currentDate = Utils.convertStringToDate(date, "yyyy/MM/dd");

		// -1 is not a valid view id, so the first bind always counts as a week change. That first
		// collapse is still skipped because listEventScroll is null.
		int oldWeek = -1;
		View divider1 = null, divider2 = null;

		if (weekContainer != null) {
			oldWeek = weekContainer.getId();
			divider1 = weekContainer.findViewById(R.id.divider1);
			divider2 = weekContainer.findViewById(R.id.divider2);
		}

		// Collapse the previously opened week row when another week is selected
		weekContainer = calendarView.getWeekContainer(currentDate.getDate());
		if ((oldWeek != weekContainer.getId()) && (listEventScroll != null)) {

			Log.d(TAG, "listEventScroll.getVisibility()="
					+ listEventScroll.getVisibility());
			if (divider1 != null)
				divider1.setVisibility(View.GONE);
			if (divider2 != null)
				divider2.setVisibility(View.GONE);
			if (listEventScroll.getVisibility() == View.VISIBLE) {
				Log.d(TAG, "Closing row = " + oldWeek);
				((LinearLayout.LayoutParams) listEventScroll.getLayoutParams()).bottomMargin = 0;
				listEventScroll.startAnimation(new ExpandAnimation(
						listEventScroll, 500, View.GONE));
			}
		}

		// From here on, the panel, list and dividers refer to the newly selected week.
		listEvent = (LinearLayout) weekContainer
				.findViewById(R.id.listEvent1);
		listEventScroll = (ScrollView) weekContainer
				.findViewById(R.id.listEventScroll1);
		divider1 = weekContainer.findViewById(R.id.divider1);
		divider2 = weekContainer.findViewById(R.id.divider2);

		if (objList.size() > 0) {

			Log.d(TAG, "ObjList Size=" + objList.size());

			Log.d(TAG, "listEventScroll.getVisibility()=="
					+ listEventScroll.getVisibility());

			// Old rows are cleared first, so rebinding the same date or week does not duplicate
			// rows.
			listEvent.removeAllViews();
			GeneratUI(listEvent);

			// The panel only animates open when it is hidden; if it is already open, only its rows
			// change. The margin starts at -50 per event, for example -150 for 3 events.
			if (listEventScroll.getVisibility() != View.VISIBLE) {
				if (divider1 != null)
					divider1.setVisibility(View.VISIBLE);
				if (divider2 != null)
					divider2.setVisibility(View.VISIBLE);
				Log.d(TAG, "Opening row=" + weekContainer.getId());
				listEventScroll.setVisibility(View.VISIBLE);
				((LinearLayout.LayoutParams) listEventScroll.getLayoutParams()).bottomMargin = -50 * objList
						.size();
				listEventScroll.startAnimation(new ExpandAnimation(
						listEventScroll, 500, View.VISIBLE));

			}
		} else {
			Log.d(TAG, "listEventScroll.getVisibility()==="
					+ listEventScroll.getVisibility());
			// With no events, an open panel is collapsed and its rows removed, but it stays hidden
			// if it was already closed.
			if (listEventScroll.getVisibility() == View.VISIBLE) {
				if (divider1 != null)
					divider1.setVisibility(View.GONE);
				if (divider2 != null)
					divider2.setVisibility(View.GONE);
				Log.d(TAG, "Closing row=" + weekContainer.getId());
				((LinearLayout.LayoutParams) listEventScroll.getLayoutParams()).bottomMargin = 0;
				listEventScroll.startAnimation(new ExpandAnimation(
						listEventScroll, 500, View.GONE));
			}

			listEvent.removeAllViews();
		}
	}

	@Override
	public void OnDateChange(CalendarView source, String date) {

		// The add button is re-enabled on each date change.
		header.btnRight.setClickable(true);
		header.btnRight.setEnabled(true);

		bindEventList(date);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(requestCode=" + requestCode
				+ ",resultCode=" + resultCode + ",Intent=" + data);
		if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {

			// The new event's day is selected as a tap on it would be, so that its own cell gets the
			// dots; a day of another month shows them when that month is drawn.
			View day = calendarView.findViewWithTag(data.getStringExtra("Current_Date"));
			if (day != null)
				day.performClick();

		}

		// Request code 2 comes from EventDetails; the current date is rebound so edits or
		// deletions show.
		if ((requestCode == 2) && (resultCode == Activity.RESULT_OK)) {

			bindEventList(calendarView.currentDate);

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds one row per event in objList and appends them to the given list. The caller clears
	 * the list first.
	 */
	private void GeneratUI(LinearLayout Event_List) {

		try {
			if (objList != null && objList.size() > 0) {

				for (EventBean eventBean : objList) {

					eventListRow = new EventListRow();

					LayoutInflater inflater = LayoutInflater.from(this);
					View viewMenuRow = inflater.inflate(
							R.layout.event_row_file, null, true);

					eventListRow.txtTime = (TextView) viewMenuRow
							.findViewById(R.id.txtTime);
					eventListRow.txtHour = (TextView) viewMenuRow
							.findViewById(R.id.txtHour);
					eventListRow.txtTitle = (TextView) viewMenuRow
							.findViewById(R.id.txtTitle);
					eventListRow.txtLocation = (TextView) viewMenuRow
							.findViewById(R.id.txtLocation);

					eventListRow.lL_EventList = (LinearLayout) viewMenuRow
							.findViewById(R.id.lL_EventList);

					eventListRow.txtTime.setTypeface(fontFace);
					// Event start time is stored in seconds
					eventListRow.txtTime
							.setText(Utils.convertDateToString(
									new Date(Long.valueOf(
											eventBean.event_st_time)
											.longValue() * 1000), "hh:mm a"));
					// Duration text is computed from the end time and start time, passed in that
					// order.
					eventListRow.txtHour.setText(Utils.timeDiffrent(
							eventBean.event_end_time, eventBean.event_st_time));
					
						eventListRow.txtTitle.setText(eventBean.eventname);
					
					
					eventListRow.txtLocation.setText(eventBean.venue);

					// The tag is "eventid,userId" and is split at commas on click, so a tag of
					// "12,5" sends EVENTID "12" and USERID "5".
					eventListRow.lL_EventList.setTag(eventBean.eventid + ","
							+ eventBean.user.usetId);

					eventListRow.lL_EventList
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// Request code 2 makes onActivityResult rebind the day when
									// details close with RESULT_OK.
									startActivityForResult(new Intent(
											Calendar.this, EventDetails.class)
											.putExtra("EVENTID", v.getTag()
													.toString().split(",")[0])
											.putExtra("USERID", v.getTag()
													.toString().split(",")[1]), 2);

								}
							});
					Event_List.addView(viewMenuRow);

				}

			}

		} catch (Exception ex) {
			// An exception stops the loop, but rows already added stay in the list.
			ex.printStackTrace();
			com.BradeVia.ZeeCal.utils.Log.error("" + getClass(), ex);
		}
	}

	/**
	 * Holds the views of one inflated event row while it is filled.
	 */
	private class EventListRow {

		private TextView txtTime, txtHour, txtTitle, txtLocation;
		private LinearLayout lL_EventList;

	}

	@Override
	protected void onResume() {

		// The pending-event badge is hidden when the stored count is "0" and shown otherwise. The
		// same rule applies to both the menu and the header, and both show the same stored count.
		if (Pref.getValue(this, Const.NO_OF_PENDING_EVENT, "0").equals("0")) {
			menu.findViewById(R.id.bageContainer)
					.setVisibility(View.GONE);
		} else {
			menu.findViewById(R.id.bageContainer)
					.setVisibility(View.VISIBLE);
		}

		if (Pref.getValue(this, Const.NO_OF_PENDING_EVENT, "0").equals("0")) {
			header.findViewById(R.id.bageContainer)
					.setVisibility(View.GONE);
		} else {
			header.findViewById(R.id.bageContainer)
					.setVisibility(View.VISIBLE);

		}
		((TextView) header.findViewById(R.id.bageValue)).setText(Pref.getValue(
				this, Const.NO_OF_PENDING_EVENT, "0"));

		((TextView) menu.findViewById(R.id.bageValue)).setText(Pref.getValue(
				this, Const.NO_OF_PENDING_EVENT, "0"));
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so closing all screens no longer sees this destroyed activity.
		if (Utils.screen_al != null)
			Utils.screen_al.remove(this);
	}

}
