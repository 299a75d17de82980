/*
 * Receives push callbacks from the GCM library and turns each message into stored data, a status
 * notification and a popup. onRegistered saves the registration token in Pref, and onRegistered,
 * onError and onRecoverableError each broadcast REGISTRATION_FINISH_ACTION, so listeners hear back
 * on success or failure. onMessage parses the payload, updates the local message or event tables,
 * then passes the alert text and a record id to generateNotification joined by "###".
 * generateNotification reads the static action that its caller sets first, and uses oldMessage to
 * drop repeats.
 */
package com.BradeVia.ZeeCal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.BradeVia.ZeeCal.bean.MessageBean;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.bll.UserBll;
import com.BradeVia.ZeeCal.gcm.CommonUtilities;
import com.BradeVia.ZeeCal.ui.Invites;
import com.BradeVia.ZeeCal.ui.Login;
import com.BradeVia.ZeeCal.ui.Messages;
import com.BradeVia.ZeeCal.ui.PopupDialog;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Pref;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	public static String TAG = "GCMIntentService";
	/**
	 * Text of the last notification shown, kept across calls; a later message with equal text is
	 * not shown again.
	 */
	private static String oldMessage;
	static int cur_count, update_count;
	/**
	 * Action of the message being handled; onMessage and onDeletedMessages set it before
	 * generateNotification reads it to pick the repeat rule and the target screen.
	 */
	public static String action = "";

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The token is saved before the broadcast, so a receiver of REGISTRATION_FINISH_ACTION can
		// already read it from Pref.
		Pref.setValue(context, Const.GCMTOKEN, registrationId);
		sendBroadcast(new Intent(CommonUtilities.REGISTRATION_FINISH_ACTION));

		Log.d(TAG, "=======================================");
		Log.d(TAG, "Device registered");
		Log.d(TAG, "=======================================");
		com.BradeVia.ZeeCal.utils.Log.debug(TAG, "Device registered");
		CommonUtilities.displayMessage(context, "From GCM: device successfully registered!");

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(TAG, "=======================================");
		Log.d(TAG, "Device unregistered");
		Log.d(TAG, "=======================================");
		CommonUtilities.displayMessage(context, "From GCM: device successfully unregistered!");
		// This check only picks which log line is written; nothing else here depends on the server
		// registration state.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			Log.d(TAG, "=======================================");
			Log.d(TAG, "device successfully unregistered!");
			Log.d(TAG, "=======================================");
		} else {
			com.BradeVia.ZeeCal.utils.Log.debug(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		try {
			Log.d(TAG, "==============BUNDLE================================");
			Log.d(TAG, "Bundle:::" + intent.getExtras());
			Log.d(TAG, "====================================================");
			// The alert and badge live inside a JSON string in the "aps" extra, while action, gid
			// and eid are plain extras; a parse failure, a missing key or a missing action falls
			// to the catch below, so no notification is shown.
			JSONObject jsonDoc = new JSONObject(intent.getExtras().getString("aps"));
			String message = jsonDoc.getString("alert");
			action = intent.getExtras().getString("action");
			String id;
			// Group actions carry their id in gid and all others in eid; that id becomes the
			// notification id and the popup's EventID.
			if (action.equalsIgnoreCase("group_message") || action.equalsIgnoreCase("add_group_member")) {
				id = intent.getExtras().getString("gid");
			} else {
				id = intent.getExtras().getString("eid");
			}
			// Only message actions are kept in the message table; title holds the raw action name,
			// and dateTime is in seconds, which messagesAdapter multiplies back by 1000.
			if (action.equalsIgnoreCase("event_message") || action.equalsIgnoreCase("group_message")) {
				MessageBean objBean = new MessageBean();
				objBean.title = intent.getExtras().getString("action");
				objBean.message = jsonDoc.getString("alert");
				objBean.refId = id;
				objBean.dateTime = String.valueOf(System.currentTimeMillis() / 1000);
				new UserBll(context).insert(objBean);// insert in message table
			} else if (action.equalsIgnoreCase("delete_event")) {
				// delete_event removes the local event by its numeric eid before the user is
				// notified.
				new EventBll(context).Delete(Integer.parseInt(intent.getExtras().getString("eid")));
			}
			
			// Every message that gets this far overwrites the pending-event count with the
			// payload's badge value.
			Pref.setValue(context, Const.NO_OF_PENDING_EVENT, jsonDoc.getString("badge"));
			CommonUtilities.displayMessage(context, message);
			// Unescapes &lt; and &gt; and appends the id: alert "a &lt;b&gt;" with id "12" gives
			// "a <b>###12", which generateNotification splits back into text "a <b>" and id 12.
			message = jsonDoc.getString("alert").replaceAll("&lt;", "<").replaceAll("&gt;", ">") + "###" + id;
			generateNotification(context, message);
		} catch (Exception e) {
			e.printStackTrace();
			com.BradeVia.ZeeCal.utils.Log.error(this.getClass() + "::onMessage( )::", e);
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		String message = "From GCM: server deleted " + total + " pending messages!";
		CommonUtilities.displayMessage(context, message);
		// notifies user; no push action or id comes with it, so it takes none and id 0
		action = "";
		generateNotification(context, message + "###0");
	}

	@Override
	public void onError(Context context, String errorId) {
		// Sends the same finish broadcast as onRegistered, so listeners learn that registration
		// ended even when it failed.
		sendBroadcast(new Intent(CommonUtilities.REGISTRATION_FINISH_ACTION));
		CommonUtilities.displayMessage(context, "From GCM: error (" + errorId + ")");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		sendBroadcast(new Intent(CommonUtilities.REGISTRATION_FINISH_ACTION));
		CommonUtilities.displayMessage(context, "From GCM: error (" + errorId + ")");
		// The base class result decides whether the library retries.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message) {
		// message must have the form text###id with a numeric id; parts[1] becomes the
		// notification id, so a new notification with the same id replaces the older one.
		String[] parts = message.split("###");
		String text = parts[0];
		// add_group_member messages skip the repeat check and leave oldMessage unchanged; any
		// other action is dropped when its text equals the last text shown.
		if (!action.equalsIgnoreCase("add_group_member")) {
			if (oldMessage != null) {
				if (oldMessage.equals(text)) {
					return;
				}
			}
			oldMessage = text;
		}

		int icon = R.drawable.ic_stat_gcm;
		long when = System.currentTimeMillis();
		Const.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, text, when);
		String title = context.getString(R.string.app_name);
		notification.defaults = Notification.DEFAULT_SOUND;
		Intent notificationIntent = null;
		// A logged-in user is sent to Messages for message actions and to Invites otherwise, and
		// the "GCM" pref is set to "1"; a logged-out user is sent to Login.
		if (Pref.getValue(context, Const.ISLOGIN, "0").equals("1")) {
			if (action.equalsIgnoreCase("event_message") || action.equalsIgnoreCase("group_message")) {
				notificationIntent = new Intent(context, Messages.class);
			} else {
				notificationIntent = new Intent(context, Invites.class);
			}
			Pref.setValue(context, "GCM", "1");
		} else
			notificationIntent = new Intent(context, Login.class);
		// SINGLE_TOP with CLEAR_TOP reuses a running copy of the target screen and closes the
		// screens above it, instead of stacking a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context, title, text, pendingIntent);

		// AUTO_CANCEL removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Const.notificationManager.notify(Integer.parseInt(parts[1]), notification);

		// PopupDialog opens right away in mode "1" with the text and id; NEW_TASK is required
		// because this starts an activity from a service context, not an activity.
		Intent ObjAlertBox = new Intent(context, PopupDialog.class);
		ObjAlertBox.putExtra("OPEN_MODE", "1");
		ObjAlertBox.putExtra("MESSAGE", text);
		ObjAlertBox.putExtra("EventID", parts[1]);
		ObjAlertBox.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ObjAlertBox.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(ObjAlertBox);
	}

}
