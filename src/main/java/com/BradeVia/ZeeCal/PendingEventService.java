/*
 * Fires event reminders from a repeating alarm. start() schedules a 30-second RTC_WAKEUP broadcast
 * back to this receiver and keeps the AlarmManager, Intent and PendingIntent in static Const
 * fields, so stop() on any instance can cancel it. Each onReceive looks up the events in the last
 * minute and opens one ReminderDialog per event.
 */
package com.BradeVia.ZeeCal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.ui.ReminderDialog;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class PendingEventService extends BroadcastReceiver {
	public static boolean STARTED = false;
	public static String TAG = "PendingEventService";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Formatting and reparsing with "dd/MM/yyyy hh:mm a" drops seconds and milliseconds,
			// and hh with a keeps the 12-hour hour exact; at 10:05:42 this gives toTime 10:05:00
			// and fromTime 10:04:00, a one-minute window passed to AlarmList.
			long toTime = Utils.convertStringToDate(Utils.convertDateToString(new Date(System.currentTimeMillis()), "dd/MM/yyyy hh:mm a"), "dd/MM/yyyy hh:mm a").getTime();
			long fromTime = Utils.convertStringToDate(Utils.convertDateToString(new Date(System.currentTimeMillis() - 1000*60), "dd/MM/yyyy hh:mm a"), "dd/MM/yyyy hh:mm a").getTime();
			ArrayList<EventBean> objList = new EventBll(context).AlarmList(fromTime,toTime);
			if(objList != null && objList.size() > 0){
				for (EventBean bean : objList) {
					// NEW_TASK is required to start an activity from a receiver's context; each
					// matching event gets its own dialog, keyed by EVENT_ID.
					Intent ObjAlertBox = new Intent(context, ReminderDialog.class);
					ObjAlertBox.putExtra("EVENT_ID", String.valueOf(bean.eventid));
					ObjAlertBox.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ObjAlertBox.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					context.startActivity(ObjAlertBox);
				}
			}
		} catch (Exception e) {
			Log.error(this.getClass() + " :: onReceive() :: ", e);
			e.printStackTrace();
		}
	}

	public void start(Context context) {
		try {
			// Cancels the alarm from an earlier start() before scheduling again, so only one
			// repeating alarm is active.
			if (STARTED && Const.amReminder != null) {
				stop();
			}
			STARTED = true;
			Const.amReminder = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Const.intentReminder = new Intent(context, PendingEventService.class);
			Const.piReminder = PendingIntent.getBroadcast(context, 0, Const.intentReminder, 0);
			// The first broadcast is due at once, then one every 30000 ms.
			Const.amReminder.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 30000L, Const.piReminder);
		} catch (Exception e) {
			Log.error(this.getClass() + " :: start() :: ", e);
			e.printStackTrace();
		}	
	}

	/**
	 * Precondition: start() has run, since Const.amReminder is used directly.
	 */
	public void stop(){
		Log.debug("" + this.getClass(), "Reminder Service is Stoped");
		STARTED = false;
		Const.amReminder.cancel(Const.piReminder);
		Const.amReminder = null;
		Const.intentReminder = null;
		Const.piReminder = null;
	}

}
