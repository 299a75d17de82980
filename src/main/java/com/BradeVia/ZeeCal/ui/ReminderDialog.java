/*
 * Shows a full-screen reminder for the stored event named by the EVENT_ID intent extra, with its
 * name and start time, and plays a bundled sound when the ringer is in normal mode. While
 * Const.isNext64 is false and the device is online, it starts Next64AcceptedEventsApi, whose reply
 * reaches handler. A reply with arg1 4 and arg2 0 shows a popup built from a "title,body" string.
 * A WaitProc thread then sleeps for a time based on the body length and dismisses that popup
 * through its own Handler. Every button closes the activity, and Back is swallowed.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.Next64AcceptedEventsApi;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.io.IOException;
import java.util.Date;

public class ReminderDialog extends Activity implements android.view.View.OnClickListener {

	public static String TAG = "ReminderDialog";
	private TextView txtMessage;
	private Button btnShow, btnUpComingEvent, btnClose;
	private EventBean objBean;
	private Dialog alert = null;
	private ReminderDialog.WaitProc waitProc = null;
	private AssetFileDescriptor afd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.reminder_dialog);
			// Full screen with a transparent window background, so only the reminder layout covers
			// the screen beneath.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			
			
			// The request passes the current time in Unix seconds, and its answer arrives in
			// handler below.
			if (!Const.isNext64) {
				if (WebInterface.isOnline(this)) {
					(new Next64AcceptedEventsApi(this, handler,
							String.valueOf(System.currentTimeMillis() / 1000),
							false)).execute();
				} else
					Utils.showAlert(this, "Sorry! No Network available");
			}
			
			txtMessage = (TextView)findViewById(R.id.txtReminder);
			btnShow = (Button)findViewById(R.id.btnShow);
			btnUpComingEvent = (Button)findViewById(R.id.btnUpComingEvent);
			btnClose = (Button)findViewById(R.id.btnClose);
			
			btnUpComingEvent.setOnClickListener(this);
			btnShow.setOnClickListener(this);
			btnClose.setOnClickListener(this);
			
			AudioManager audiomanage = (AudioManager) getSystemService(AUDIO_SERVICE);
			int mode = audiomanage.getRingerMode();
			
			// Vibrate and silent modes play nothing; only normal mode plays reminder.wav.
			switch (mode) {
		    case AudioManager.RINGER_MODE_VIBRATE:
		        break;
		    case AudioManager.RINGER_MODE_SILENT:
		        break;
		    case AudioManager.RINGER_MODE_NORMAL:
		    {
		    	try {
		    		afd = getAssets().openFd("reminder.wav");
		    		MediaPlayer player = new MediaPlayer();
		    		player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
		    				afd.getLength());
		    		// setDataSource has already taken the descriptor's offset and length, so the
		    		// asset descriptor can be closed before playback.
		    		afd.close();
		    		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    			@Override
		    			public void onCompletion(MediaPlayer mp) {
		    				// The player is not kept in a field, so this completion callback is
		    				// the only place it is released.
		    				mp.release();
		    			}
		    		});
		    		player.prepare();
		    		player.start();
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	}
		        break;
		        }
		        }
		    
			// EVENT_ID must parse as an int and match a stored event. Otherwise the exception
			// lands in the catch below, the message stays empty and Show only closes.
			objBean = new EventBll(this).List(
					Integer.parseInt(getIntent().getStringExtra("EVENT_ID")), "0").get(0);
			// event_st_time is in seconds, so it is scaled to milliseconds for Date; for example,
			// an event named "Standup" at 9:30 shows "Standup" and then " at 09:30 AM" on a new
			// line.
			txtMessage.setText(objBean.eventname 
					+ "\n at "+ Utils.convertDateToString(new Date(Long.valueOf(objBean.event_st_time)*1000), "hh:mm a"));
		}catch(Exception ex){
			ex.printStackTrace();
			Log.error(this.getClass() + ":: OnCreate()::", ex);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back means the reminder can only be left through one of its buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnShow:
			// objBean stays null when loading the event failed in onCreate, and then Show only
			// closes the dialog.
			if (objBean != null)
				startActivityForResult(new Intent(ReminderDialog.this, EventDetails.class).putExtra("EVENTID", String.valueOf(objBean.eventid)).putExtra("USERID", String.valueOf(objBean.user.usetId)), 1);
			break;
		case R.id.btnUpComingEvent:
			startActivity(new Intent(ReminderDialog.this, UpComing.class));
		default:
			break;
		}
		// This runs after every click, so the dialog closes right after launching any target
		// screen.
		finish();
	}
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only arg1 4 with arg2 0 is acted on; every other message is ignored.
			switch (msg.arg1) {
			case 4: {
				switch (msg.arg2) {
				case 0: {
					Const.isNext64 = false;
					if (msg.obj != null && !msg.obj.equals("")) {
						// The title is the text before the first comma and the body is everything
						// after it (limit 2), so the body may hold commas: "Hi,See a, b" gives
						// "Hi" and "See a, b". msg.obj must contain at least one comma.
						alert = Utils.showPopUpAlertDialog(ReminderDialog.this,((String) msg.obj).split(",")[0], ((String) msg.obj).split(",", 2)[1]);
						alert.show();
						waitProc = new ReminderDialog.WaitProc(((String) msg.obj).split(",", 2)[1].length(), alert,
								4);
						waitProc.start();
						// Interrupting the thread makes its sleep throw InterruptedException, so
						// the timed dismiss never runs once the popup is cancelled.
						alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								alert.dismiss();
								waitProc.interrupt();
								waitProc = null;
								alert = null;
							}
						});
	
					}
				}
					break;
				}
				break;
			}
			}
		}
	};
	
	/**
	 * Sleeps off the UI thread, then dismisses the popup through waitHandler.
	 */
	private class WaitProc extends Thread {
		private Dialog alertDialog = null;
		private int length = 0;

		public WaitProc(int length, Dialog alert, int what) {
			this.length = length;
			alertDialog = alert;
			this.what = what;
		}

		@Override
		public void run() {
			try {
				// Longer messages stay visible longer before the alert is dismissed
				int second = 0;
				// Up to 50 characters gives 10 s, and each started block of 10 beyond that adds 2
				// s: length 51 gives 10 + (0 + 1) * 2 = 12 s, and length 75 gives 10 + (2 + 1) * 2
				// = 16 s.
				if (length <= 50)
					second = (10);
				else
					second = (10 + ((((length - 50) / 10) + 1) * 2));
				Thread.sleep(second*1000);
				// Only a message is posted from this background thread; the dismiss itself happens
				// in waitHandler.
				waitHandler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				Log.error(this.getClass() +"", e);
			}
		}

		private int what;
		/**
		 * Built during the WaitProc constructor, which runs inside handler on the main thread, so
		 * this Handler dismisses the popup on the UI thread.
		 */
		private Handler waitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					alertDialog.dismiss();
					alertDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
					Log.error(this.getClass() + ":::WaitProc handler():: ",e);
				}
			}
		};
	}
}
