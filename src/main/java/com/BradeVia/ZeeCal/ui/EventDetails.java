/*
 * Shows one calendar event, lets the user share, update, message, delete or get directions to it,
 * and keeps the screen in step with server replies. Each network call is built with a numeric code
 * and the shared Handler, then its reply comes back to `handler`, which branches on `msg.what`: 1
 * is delete, 4 is send message, 5 is details and 6 is address lookup. A details reply leads to
 * `GeneratUI`, which reads the event from local storage through `EventBll` and fills the views.
 * Replies that carry a "title,message" text open a popup that a `WaitProc` thread closes after a
 * delay, then runs that action's follow-up. Deleting goes popup, then the `SendMessage` screen for
 * a reason, then `onActivityResult`, then `DeleteEventApi`, then the handler.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.DeleteEventApi;
import com.BradeVia.ZeeCal.api.FindAddressLocationCall;
import com.BradeVia.ZeeCal.api.GetEventDetailsWithIdsApi;
import com.BradeVia.ZeeCal.api.SendMessageApi;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bean.ReminderBean;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.geo.Address;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EventDetails extends Activity {
	private static String TAG = "EventDetails";
	private Header header;
	private TextView txtEventFrom, txtTitle, txtLocation, txtDateTime,
			txtDiffrent, txtReminders, txtDetails;
	/**
	 * Set true near the end of onCreate and cleared by the first successful details reply; while
	 * it is true, onResume skips GeneratUI. If the device is offline at creation no reply arrives,
	 * so it stays true and onResume never builds the screen.
	 */
	private boolean isFirstTime = false;
	private GetEventDetailsWithIdsApi eventDetailAPI;
	private EventBll objBLL;
	/**
	 * Both start from the intent extras; GeneratUI later overwrites them with the ids stored on
	 * the local event row.
	 */
	private String EventID, userID;
	private LinearLayout popupView;
	private Button btnDelete, btnCancel;
	private Dialog alert = null;
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * currentLAT/LONG are null until the network listener gets a fix; locationLAT/LONG are filled
	 * from the address lookup reply (what 6).
	 */
	private String currentLAT, currentLONG, locationLAT, locationLONG;

	/**
	 * Holds the running auto-dismiss timer so a cancel listener can interrupt it before its
	 * delayed message fires.
	 */
	private WaitProc waitProc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event);
		header = (Header) findViewById(R.id.event_detailheader);
		header.txt_Left.setVisibility(View.VISIBLE);
		header.txt_Right.setVisibility(View.GONE);
		header.img_Right.setVisibility(View.VISIBLE);
		header.pageTitle.setText("Event Details");
		header.txt_Left.setText("Cancel");
		header.img_Right.setBackgroundResource(R.drawable.rotate);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		popupView = (LinearLayout) findViewById(R.id.popup_menu);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		btnDelete.setOnClickListener(btnDeleteClick);
		btnCancel.setOnClickListener(btnCancelClick);

		txtEventFrom = (TextView) findViewById(R.id.txtEventFrom);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtDateTime = (TextView) findViewById(R.id.txtDateTime);
		txtDiffrent = (TextView) findViewById(R.id.txtDiffrent);
		txtReminders = (TextView) findViewById(R.id.txtReminders);
		txtDetails = (TextView) findViewById(R.id.txtDetails);

		// get eventid from previous event and pass to the api
		EventID = getIntent().getStringExtra("EVENTID");
		userID = getIntent().getStringExtra("USERID");

		// A shared list of open activities; this screen adds itself here and removes itself in
		// onDestroy.
		if (Utils.screen_al == null) {
			Utils.screen_al = new ArrayList<Activity>();
		}
		Utils.screen_al.add(this);

		this.header.btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller sees no change.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// The refresh button repeats the same details request under what code 5, so its reply
		// takes the same path as the first load.
		this.header.btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (WebInterface.isOnline(EventDetails.this)) {
					eventDetailAPI = new GetEventDetailsWithIdsApi(5,
							EventDetails.this, handler, EventID, userID);
					eventDetailAPI.execute();
				} else {
					Utils.showAlert(EventDetails.this,
							"Sorry! No Network available");
				}
			}
		});

		txtDetails.setMovementMethod(new ScrollingMovementMethod());

		findViewById(R.id.btn_ShareEvent)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(EventDetails.this, Share.class).putExtra("EVENTID", EventID));
					}
				});

		findViewById(R.id.btn_AttendieeEvent)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(EventDetails.this,
								AttendieeEvent.class).putExtra("EVENTID",
								EventID));
					}
				});

		findViewById(R.id.btn_Direction)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// get the current location from the
						// network location provider; a second tap renews the same listener
						if (locationListener == null)
							locationListener = new NetworkLocationListener();
						// Zero time and zero distance ask for every update. The listener removes
						// itself after the first non-null fix, or onDestroy removes it.
						locationManager.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER, 0, 0,
								locationListener);
						// send the call to the server to convert
						// the location address name into lat and long
						new FindAddressLocationCall(6, EventDetails.this,
								handler, txtLocation.getText().toString()
										.trim()).execute();
					}
				});

		findViewById(R.id.btn_Update)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(EventDetails.this,
								UpdateEvent.class).putExtra("EVENTID", EventID));
					}
				});

		// Only shows the confirm popup; the delete itself starts from btnDeleteClick and
		// onActivityResult.
		findViewById(R.id.btn_DeleteEvent)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupView.setVisibility(View.VISIBLE);
						popupView.startAnimation(AnimationUtils.loadAnimation(
								EventDetails.this, R.anim.popup_show));
					}
				});

		findViewById(R.id.btn_SendMessage)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent messageIntent = new Intent(EventDetails.this,
								SendMessage.class);
						messageIntent.putExtra("EVENTID", EventID);
						messageIntent.putExtra("MODE", "1");
						// Request code 1 tells onActivityResult to send the composed message with
						// SendMessageApi.
						EventDetails.this.startActivityForResult(messageIntent,
								1);
					}
				});

		// Set before the fetch, because onResume runs right after onCreate and must not build the
		// screen from local data yet.
		isFirstTime = true;
		if (WebInterface.isOnline(this)) {
			eventDetailAPI = new GetEventDetailsWithIdsApi(5, this, handler,
					EventID, userID);
			eventDetailAPI.execute();
		} else {
			Utils.showAlert(this, "Sorry! No Network available");
		}
	}

	/**
	 * Hides the popup and opens SendMessage in mode "4" to collect a delete reason; the answer
	 * returns under request code 2.
	 */
	OnClickListener btnDeleteClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			popupView.startAnimation(AnimationUtils.loadAnimation(
					EventDetails.this, R.anim.popup_hide));
			popupView.setVisibility(View.GONE);
			Intent messageIntent = new Intent(EventDetails.this,
					SendMessage.class);
			messageIntent.putExtra("EVENTID", EventID);
			messageIntent.putExtra("MODE", "4");
			EventDetails.this.startActivityForResult(messageIntent, 2);
		}
	};

	OnClickListener btnCancelClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			popupView.startAnimation(AnimationUtils.loadAnimation(
					EventDetails.this, R.anim.popup_hide));
			popupView.setVisibility(View.GONE);
		}
	};
	/**
	 * arg2 holds the reply status: 200 counts as success for delete and address lookup, 0 for send
	 * message and details.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// response of the delete api
				// set activity result to update
				// event id ,is resone and remove that from local db
				if (msg.arg2 == 200) {
					// The local row is removed only after the server answered 200, so a failed
					// delete leaves the stored event in place.
					new EventBll(EventDetails.this).Delete(Integer
							.parseInt(EventID));
					if (msg.obj != null && !((String) msg.obj).equals(""))
					{
						// msg.obj is read as "title,message", split at its first comma, and the
						// timer length comes from the message.
						alert = Utils.showPopUpAlertDialog(EventDetails.this,
								((String) msg.obj).split(",")[0],
								((String) msg.obj).split(",", 2)[1]);
						alert.show();
						// The delay is based on the length of the text after the first comma; code
						// 1 makes the timer set RESULT_OK and finish, the same as the cancel path.
						waitProc = new WaitProc(((String) msg.obj).split(",", 2)[1]
								.length(), alert, 1);
						waitProc.start();
						alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
							// Interrupting stops the pending timed dismiss, so the dialog is not
							// dismissed twice and finish() is not called twice. RESULT_OK is
							// the same result the timed path sets.
							public void onCancel(DialogInterface dialog)
							 {
									alert.dismiss();
									waitProc.interrupt();
									waitProc=null;
									alert=null;
								setResult(RESULT_OK);
								finish();
							 }
							});
					}
					else
					{
						setResult(RESULT_OK);
						finish();
					}
				}

			} else if (msg.what == 2) {
				// What code 2 closes the screen on status 200 without setting a result.
				if (msg.arg2 == 200) {
					finish();
				}
			} else if (msg.arg1 == 3) {
				// refresh Ui to show latest change result
				if (msg.arg2 == 0) {
					GeneratUI();
				}
			} else if (msg.what == 4) {
				// response of send meesge
				if (msg.arg2 == 0)
				{
					if (msg.obj != null
							&& !((String) msg.obj).equals(""))
					{
						alert = Utils.showPopUpAlertDialog(EventDetails.this,
								((String) msg.obj).split(",")[0],
								((String) msg.obj).split(",", 2)[1]);
						alert.show();
						waitProc = new WaitProc(((String) msg.obj).split(",", 2)[1]
								.length(), alert, 4);
						waitProc.start();
						alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog)
							 {
									alert.dismiss();
									waitProc.interrupt();
									waitProc=null;
									alert=null;
								
							 }
							});
					}
				}
			} else if (msg.what == 5) {
				// response of the details
				if (msg.arg2 == 0)
				{
					
					// Cleared on any successful details reply, so from now on each onResume
					// rebuilds the screen from local data.
					isFirstTime = false;
					if (msg.obj != null
							&& !((String) msg.obj).equals(""))
					{
						alert = Utils.showPopUpAlertDialog(EventDetails.this,
								((String) msg.obj).split(",")[0],
								((String) msg.obj).split(",", 2)[1]);
						alert.show();
						// With code 5 the timed dismiss also calls GeneratUI, so the screen is
						// built whether the popup times out or is cancelled.
						waitProc = new WaitProc(((String) msg.obj).split(",", 2)[1]
								.length(), alert, 5);
						waitProc.start();
						alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog)
							 {
									alert.dismiss();
									waitProc.interrupt();
									waitProc=null;
									alert=null;
									GeneratUI();
							 }
							});
					}
					else
					{
						GeneratUI();
					}
					
				}
			} else if (msg.what == 6) {
				// response of the find address by name action
				// replace the name with lat and long to redirect to google map
				if (msg.arg2 == 200) {
					// status- 200
					if (msg.obj != null) {
						// The Address holds microdegrees; dividing by 1E6 gives degrees, for
						// example 40712776 becomes 40.712776.
						locationLAT = String.valueOf(((Address) msg.obj)
								.getLatitudeE6() / 1E6);
						locationLONG = String.valueOf(((Address) msg.obj)
								.getLongitudeE6() / 1E6);
						Log.d(TAG, "LAT : " + locationLAT);
						Log.d(TAG, "LONG : " + locationLONG);
						// The current position comes from the network listener, which runs
						// alongside the address lookup, so it is only present if a fix arrived
						// first; without it saddr is left out and maps starts from where the
						// device is.
						String route = "http://maps.google.com/maps?"
								+ (currentLAT != null ? "saddr=" + currentLAT + "," + currentLONG + "&" : "")
								+ "daddr=" + locationLAT + "," + locationLONG;
						Toast toast = Toast.makeText(getApplicationContext(),
								"You are now leaving ZeeCal", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(route));
						// Names the maps app's activity directly instead of letting the system
						// pick a handler for the link.
						intent.setClassName("com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity");
						startActivity(intent);
					} else {
						Toast toast = Toast.makeText(getApplicationContext(),
								"Address not found!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Address not found!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	};

	/**
	 * Acts only on RESULT_OK: request 1 sends the message carried in the REQUEST extra, and
	 * request 2 deletes using the EVENTID and RESONE extras that SendMessage returns.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (WebInterface.isOnline(EventDetails.this)) {
				new SendMessageApi(4, EventDetails.this, handler, data
						.getStringExtra("REQUEST"), true).execute();
			} else {
				Utils.showAlert(EventDetails.this,
						"Sorry! No Network available");
			}
		}
		// for delete with resone
		else if (requestCode == 2 && resultCode == RESULT_OK) {
			if (WebInterface.isOnline(EventDetails.this)) {// delete from the
															// web server
															// /local db
				new DeleteEventApi(1, EventDetails.this, handler, data
						.getStringExtra("EVENTID"),
						data.getStringExtra("RESONE")).execute();
			} else {
				Utils.showAlert(EventDetails.this,
						"Sorry! No Network available");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads the event by id and uses only the first row; if the list is null or empty, every view
	 * and button keeps its current state.
	 */
	private void GeneratUI() {
		objBLL = new EventBll(EventDetails.this);
		ArrayList<EventBean> objList = objBLL.List(Integer.parseInt(EventID),
				"");
		if (objList != null && objList.size() > 0) {
			EventBean objBean = objList.get(0);
			userID = String.valueOf(objBean.user.usetId);
			txtEventFrom.setText(objBean.FromUserName);
			txtTitle.setText(objBean.eventname);
			txtLocation.setText(objBean.venue);
			// Start and end times are stored in Unix seconds and multiplied by 1000 for Date,
			// which takes milliseconds.
			txtDateTime
					.setText(Utils.convertDateToString(
							new Date(Long.valueOf(objBean.event_st_time) * 1000),
							"EEE MMM dd hh:mma")
							+ " to "
							+ Utils.convertDateToString(new Date(Long
									.valueOf(objBean.event_end_time) * 1000),
									"hh:mma"));
			txtDiffrent.setText("("
					+ Utils.timeDiffrent(objBean.event_end_time,
							objBean.event_st_time) + ")");

			ArrayList<ReminderBean> reminderList = objBLL
					.ReminderList(Integer.parseInt(EventID));
			Log.d(TAG, "Event Id " + EventID);
			double second = 0;
			String list = "";
			// Each reminder field is "<number> <unit>". Only the number before the first space is
			// used, so every field must contain a space. The sum is in seconds.
			// Example: "15 Mins", "1 Hours", "0 Days" gives 900 + 3600 + 0 = 4500.
			for (ReminderBean rBean : reminderList) {
				double reminderSeconds = 0;
				reminderSeconds += Integer.parseInt(rBean.minute.substring(0,
						rBean.minute.indexOf(" ")).trim()) * 60;
				reminderSeconds += Integer.parseInt(rBean.hours.substring(0,
						rBean.hours.indexOf(" ")).trim()) * 60 * 60;
				reminderSeconds += Integer.parseInt(rBean.day.substring(0,
						rBean.day.indexOf(" ")).trim()) * 60 * 60 * 24;
				second += reminderSeconds;
				list = list + "," + Utils.getReminderTextToDisplay(reminderSeconds);
			}
			// Drops the leading comma that the loop adds before each entry; with no reminders, "15
			// Mins" is shown.
			if (list.length() > 0)
				list = list.substring(1);
			else
				list = "15 Mins";

			txtReminders.setText(list);
			txtDetails.setText(objBean.apptext);
			// Replaces the id with the stored event's id, which the buttons and later reloads use.
			this.EventID = String.valueOf(objBean.eventid);

			Log.d(TAG, "objBean.event_st_time" + objBean.event_st_time);
			Log.d(TAG, "current millis"
					+ Calendar.getInstance().getTimeInMillis());
			// Both values are in milliseconds; sharing is only offered while the start time is now
			// or still ahead.
			long event_start_time = (Long.valueOf(objBean.event_st_time) * 1000);
			long current_time = (Calendar.getInstance().getTimeInMillis());
			// For the owner ("y"), update, message and attendee list are enabled. For others
			// ("n"), update and attendee list are off, message is on, and share is off for "Only
			// you can invite" events; otherwise share depends on the start time. Any other value
			// leaves the buttons as they were.
			if (objBean.event_owner.equalsIgnoreCase("y")) {
				findViewById(R.id.btn_Update).setClickable(true);
				findViewById(R.id.btn_Update).setEnabled(true);
				findViewById(R.id.btn_SendMessage)
						.setClickable(true);
				findViewById(R.id.btn_SendMessage)
						.setEnabled(true);
				findViewById(R.id.btn_AttendieeEvent)
						.setEnabled(true);
				findViewById(R.id.btn_AttendieeEvent)
						.setClickable(true);
				if (event_start_time >= current_time) {
					findViewById(R.id.btn_ShareEvent)
							.setEnabled(true);
					findViewById(R.id.btn_ShareEvent)
							.setClickable(true);
				} else {
					findViewById(R.id.btn_ShareEvent)
							.setEnabled(false);
					findViewById(R.id.btn_ShareEvent)
							.setClickable(false);
				}
			} else if (objBean.event_owner.equalsIgnoreCase("n")) {
				if (Utils.getEventDescFromEventType(
						objBean.event_type).equalsIgnoreCase(
						"Only you can invite")) {
					findViewById(R.id.btn_ShareEvent)
							.setEnabled(false);
					findViewById(R.id.btn_ShareEvent)
							.setClickable(false);

				} else if (event_start_time >= current_time) {
					findViewById(R.id.btn_ShareEvent)
							.setEnabled(true);
					findViewById(R.id.btn_ShareEvent)
							.setClickable(true);
				} else {
					findViewById(R.id.btn_ShareEvent)
							.setEnabled(false);
					findViewById(R.id.btn_ShareEvent)
							.setClickable(false);
				}

				findViewById(R.id.btn_AttendieeEvent)
						.setEnabled(false);
				findViewById(R.id.btn_AttendieeEvent)
						.setClickable(false);
				findViewById(R.id.btn_Update).setClickable(false);
				findViewById(R.id.btn_Update).setEnabled(false);
				findViewById(R.id.btn_SendMessage)
						.setClickable(true);
				findViewById(R.id.btn_SendMessage)
						.setEnabled(true);
			}
			// In debug builds only, the title turns bold for events whose type reads "Anyone can
			// share".
			if (Const.DEBUG) {
				Typeface tf = header.pageTitle.getTypeface();
				if (Utils.getEventDescFromEventType(
						objBean.event_type).equalsIgnoreCase(
						"Anyone can share")) {
					header.pageTitle.setTypeface(tf, Typeface.BOLD);
				}
			}
			Log.d(TAG, "event Owner::" + objBean.event_owner);
		}
	}

	@Override
	protected void onResume() {
		// Rebuilds on every return to the screen, such as after UpdateEvent or Share closes, but
		// not before the first details reply.
		if (!isFirstTime) {
			GeneratUI();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener exists only if Directions was tapped; removing it here stops updates that
		// never produced a fix.
		if (locationListener != null)
			locationManager.removeUpdates(locationListener);
		if (Utils.screen_al != null)
			Utils.screen_al.remove(this);
	}

	/**
	 * Stores the first non-null network fix as strings for the directions link, then unsubscribes
	 * itself.
	 */
	private class NetworkLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				currentLAT = String.valueOf(location.getLatitude());
				currentLONG = String.valueOf(location.getLongitude());
				Log.d(TAG, "====Location :: " + location);
				Log.d(TAG, "====LAT :: " + currentLAT);
				Log.d(TAG, "====LONG :: " + currentLONG);
				locationManager.removeUpdates(locationListener);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	// Dismisses the alert after a delay that grows with the message length
	private class WaitProc extends Thread {
		private Dialog alertDialog = null;
		private int length = 0;
		private int what = 0;

		public WaitProc(int length, Dialog alert, int what) {
			this.length = length;
			this.alertDialog = alert;
			this.what = what;
		}

		@Override
		public void run() {
			try {
				int second = 0;
				if (length <= 50) {
					second = 10;
				} else {
					// Up to 50 characters waits 10 s; beyond that, 2 s are added for each started
					// block of 10 characters. For example, 51 gives (0+1)*2+10 = 12 s and 75 gives
					// (2+1)*2+10 = 16 s.
					second = (((length - 50) / 10 + 1) * 2) + 10;
				}
				Thread.sleep(second * 1000);
				// waitHandler was created when WaitProc was built inside the activity's handler on
				// the main thread, so the dismiss and any finish run on the UI thread, not this
				// one.
				waitHandler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				com.BradeVia.ZeeCal.utils.Log.error(getClass() + "", e);
			}
		}

		private Handler waitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					alertDialog.dismiss();
					alertDialog = null;
					// Code 1 ends the screen with RESULT_OK, code 5 builds the screen, and code 4
					// only closes the popup.
					if (what == 1) {
						setResult(RESULT_OK);
						finish();
					} else if (what == 5) {
						GeneratUI();
					}
				} catch (Exception e) {
					e.printStackTrace();
					com.BradeVia.ZeeCal.utils.Log.error(
							getClass() + ":::WaitProc handler():: ", e);
				}
			}
		};
	}

}
