/*
 * Shows the alert layout as a full-screen window with no title and a transparent background. It
 * closes only through its OK button, which finishes the activity.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.bean.EventBean;

public class AlertDialogBox extends Activity{

	private TextView txtTitle;
	private TextView txtMessage;
	private Button btnOk;
	private String message;
	private EventBean objBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert);
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A transparent window background, so only the layout's box is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		txtMessage	= (TextView)findViewById(R.id.txtMessage);
		btnOk		= (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
				
	}
	
	/**
	 * Consuming the back key leaves the OK button as the only way to close this screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)	//Prevent Back button
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
	
}
