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

	
	/**
	 * Builds the dialog but does not show it, so callers must call show(). The result also
	 * replaces whatever Const.alertDialog held.
	 */
	public static AlertDialog showPopUpAlert(Context context, String title, String message, String ButtonText) {
		
		Const.alertDialog = null;
		
		TextView remMsg = new TextView(context);
		remMsg.setText(message);
		remMsg.setGravity(Gravity.CENTER);
		remMsg.setTextSize(19.0f);
		
		TextView remtitle = new TextView(context);
		// The title text is padded with a space on each side.
		remtitle.setText(" " + title + " ");
		remtitle.setGravity(Gravity.CENTER);
		
		remtitle.setTextSize(20.0f);
		
		Const.alertDialog = new AlertDialog.Builder(context).create();
		Const.alertDialog.setCustomTitle(remtitle);
			
		Const.alertDialog.setView(remMsg);
		
		return Const.alertDialog;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		System.out.println("Focuse;;;;;;;;;;;;;"+hasFocus);
	}

	
	
	
}
