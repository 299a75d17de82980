/*
 * Builds alert dialogs in two ways: the constructor sets a plain title and message on itself,
 * while the static showPopUpAlert makes a new AlertDialog with centred TextViews for title and
 * message. It stores that dialog in the shared Const.alertDialog and returns it without showing
 * it.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.BradeVia.ZeeCal.utils.Const;

public class showPopUpAlertDialog extends AlertDialog {

	public showPopUpAlertDialog(Context ctx,String title,String msg) {
		super(ctx);
		// The title and message go on this instance itself.
		setTitle(title);
		setMessage(msg);
	}

	
	public static AlertDialog showPopUpAlert(Context context, String title, String message, String ButtonText) {
		
		// Cleared first, so an exception while building the views leaves the shared field null
		// rather than holding an older dialog.
		Const.alertDialog = null;
		
		TextView messageView = new TextView(context);
		messageView.setText(message);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextSize(19.0f);
		
		TextView titleView = new TextView(context);
		// The title is padded with one space on each side.
		titleView.setText(" " + title + " ");
		titleView.setGravity(Gravity.CENTER);
		
		titleView.setTextSize(20.0f);
		
		Const.alertDialog = new AlertDialog.Builder(context).create();
		Const.alertDialog.setCustomTitle(titleView);
			
		Const.alertDialog.setView(messageView);
		
		return Const.alertDialog;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Prints each focus change to standard output.
		System.out.println("Focuse;;;;;;;;;;;;;"+hasFocus);
	}

	
	
	
}
