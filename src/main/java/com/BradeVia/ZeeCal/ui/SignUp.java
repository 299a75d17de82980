/*
 * Registers a new account. On Sign Up, the form is copied into a UserBean and checked. If the
 * checks pass and the device is online, the bean goes to SignUpApi, whose reply reaches handler. A
 * successful reply may show a popup that a WaitProc timer closes. Once the popup is closed, or at
 * once when the reply text is empty, the ActivationCode screen opens. The Login button switches to
 * the Login screen.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.SignUpApi;
import com.BradeVia.ZeeCal.bean.UserBean;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

public class SignUp extends Activity implements View.OnClickListener
{
	private Button btn_SignUp;
	private Button btn_Login;
	private EditText txt_PhNo;
	private EditText txt_FName;
	private EditText txt_LName;
	private EditText txt_Email;
	private EditText txt_Pass;
	private EditText txt_ConPass;
	private EditText txt_ZipCode;
	private UserBean user;
	
	private WaitProc waitProc = null;
	private Dialog alert = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		txt_PhNo = (EditText) findViewById(R.id.txt_PhNumber);
		txt_FName = (EditText) findViewById(R.id.txt_FName);
		txt_LName = (EditText) findViewById(R.id.txt_LName);
		txt_Email = (EditText) findViewById(R.id.txt_Email);
		txt_Pass = (EditText) findViewById(R.id.txt_Pass); 
		txt_ConPass = (EditText) findViewById(R.id.txt_ConPass);
		txt_ZipCode = (EditText)findViewById(R.id.txt_ZipCode);
		btn_SignUp = (Button) findViewById(R.id.btn_Signup_SignUP);
		btn_Login = (Button) findViewById(R.id.btn_Signup_Login);
		
		btn_SignUp.setOnClickListener(this);
		btn_Login.setOnClickListener(this);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_Signup_SignUP:
			// fillBean must run first, because Validation reads the email and password from the
			// new bean rather than from the fields.
			fillBean();
			String msgError = Validation();
			// A null result means every check passed. Otherwise the message names the first check
			// that failed.
			if (msgError == null)
			{
				if (WebInterface.isOnline(this)){
					new SignUpApi(1, SignUp.this, handler, user).execute();
				}else
					Utils.showAlert(SignUp.this, "Sorry! No Network available");	
			}else{
    			Utils.showAlertDialog(SignUp.this, "Input Error", msgError, "OK").show();
    		}
			break;
		case R.id.btn_Signup_Login:
			startActivity(new Intent(SignUp.this, Login.class));
			// finish removes this screen, so going back from Login does not return here.
			finish();
			break;
		}
	}
	
	/**
	 * Checks the fields in a fixed order and returns only the first failing message. The phone and
	 * zip checks compare the trimmed length, exactly 10 and 5 characters, and do not check for
	 * digits. Names are not trimmed, so two spaces pass the check.
	 */
	private String Validation()
	{
		String message = null;
		
		if (txt_PhNo.getText().toString().trim().equals(""))
			message = "Enter a valid 10 digit mobile number.";
		else if (txt_PhNo.getText().toString().trim().length() != 10)
			message = "Enter a valid 10 digit mobile number.";
		else if (txt_FName.getText().toString().length() < 2 || txt_LName.getText().toString().length() < 2 )
			message = "First and Last Name should be at least 2 characters";
		else if (!Utils.checkEmail(user.email) || user.email == null || txt_Email.getText().toString().trim().equals(""))
			message = "Enter a valid email Id";
		else if (user.password == null || user.password.equals(""))
			message = "Enter a valid password";
		else if(user.password.trim().length() < 6)
			message = "Password should be at least 6 characters";
		else if(txt_ConPass.getText().toString().trim().equals(""))
			message = "Password should be at least 6 characters";
		else if(!user.password.trim().equals(txt_ConPass.getText().toString().trim()))
			message = "Ensure password matches with confirm password";
		else if(txt_ZipCode.getText().toString().trim().equals("") ||
				txt_ZipCode.getText().toString().trim().length() != 5)
			message = "Please enter a valid 5 digit zip code";
		return message;
	}
	public void fillBean()
	{
		// A new bean on every tap, so values from an earlier attempt never carry over.
		user = new UserBean();
		user.firstName = txt_FName.getText().toString();
		user.lastName = txt_LName.getText().toString();
		user.mobile = txt_PhNo.getText().toString();
		// Only the email is trimmed here, and the other values are stored exactly as typed.
		user.email = txt_Email.getText().toString().trim();
		user.password =txt_Pass.getText().toString(); 
		user.zip = txt_ZipCode.getText().toString();
	}
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Only request 1 with status 200 is handled, and any other reply leaves the user on
			// this screen.
			if (msg.what == 1 && msg.arg2 == 200)
			{
				if (msg.obj != null && !msg.obj.equals(""))
				{
					// The first part before a comma is the popup title, and everything after it,
					// including later commas, is the message.
					SignUp.this.alert = Utils.showPopUpAlertDialog(SignUp.this, ((String)msg.obj).split(",")[0], ((String)msg.obj).split(",", 2)[1]);
					SignUp.this.alert.show();
					waitProc = new WaitProc(((String)msg.obj).split(",", 2)[1].length(), SignUp.this.alert, 1);
					waitProc.start();
					SignUp.this.alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							
							SignUp.this.alert.dismiss();
							// Interrupting the timer stops its own navigation, so ActivationCode
							// opens only once, from here.
							waitProc.interrupt();
							waitProc = null;
							SignUp.this.alert = null;
							
							startActivity(new Intent(SignUp.this, ActivationCode.class));
							finish();
						}
					});
				}else{
					startActivity(new Intent(SignUp.this, ActivationCode.class));
					finish();
				}
			}
		}
	};
	
	private class WaitProc extends Thread
	{
		private Dialog alertDialog = null;
		private int length = 0;
		private int what;

		/**
		 * length is the message's character count and drives the delay in run. what 1 makes the
		 * timer open ActivationCode after it closes the popup.
		 */
		public WaitProc(int length,Dialog alert, int what)
		{
			this.length = length;
			this.alertDialog = alert;
			this.what = what;
		}

		/**
		 * Created while WaitProc is constructed on the UI thread, so its dismiss and navigation
		 * run there and not on the timer thread.
		 */
		private Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					alertDialog.dismiss();
					alertDialog = null;
					
					if (what == 1)
					{
						startActivity(new Intent(SignUp.this, ActivationCode.class));
						finish();
					}
				}
				catch (Exception e){
					e.printStackTrace();
					Log.error(getClass() + ":::WaitProc handler():: ", e);
				}
			}
		};

		@Override
		public void run()
		{
			try
			{
				// Longer messages keep the dialog open longer
				int second = 5;
				// Lengths up to 50, including 0, give 10 seconds. Each started block of 10
				// characters past 50 adds 2 seconds, so a length of 61 gives 10 + (1 + 1) * 2 = 14
				// seconds.
				if (length <= 50)
					second = 10;
				else {
					second = 10 + (((length-50)/10 + 1) *2);
				}
				Thread.sleep(second*1000);
				handler.sendEmptyMessage(0);
			}
			catch (InterruptedException e) {
				Log.error("" + getClass(), e);
			}
		}
	}
}
