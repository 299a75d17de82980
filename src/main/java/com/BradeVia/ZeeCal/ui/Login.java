/*
 * Signs a user in by phone number and password, then runs a chain of requests before opening the
 * next screen. A login click validates the fields and shows a blocking progress dialog. When no
 * GCM token is stored, it waits for GCM registration to finish before sending the login request.
 * Replies return to one shared handler, which checks for a network, starts the next request when
 * arg2 is 0, or dismisses the dialog otherwise. The final step marks the user logged in, starts
 * the pending-event service and opens Invites or Calendar, first showing any server message in a
 * popup that a timer thread closes.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.BradeVia.ZeeCal.PendingEventService;
import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.ForgotPasswordApi;
import com.BradeVia.ZeeCal.api.GetCategoryApi;
import com.BradeVia.ZeeCal.api.GetGroupDetailsApi;
import com.BradeVia.ZeeCal.api.GetPendingEvents;
import com.BradeVia.ZeeCal.api.LoginApi;
import com.BradeVia.ZeeCal.api.Next64AcceptedEventsApi;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.gcm.CommonUtilities;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;
import com.bugsense.trace.BugSenseHandler;

public class Login extends Activity implements View.OnClickListener {

	/** TAG name of this activity */
	public static String TAG = "Login";
	
	private Button btnLogin = null, btnForgot = null, btnSignUp = null;
	private ProgressDialog mProgressDialog = null;
	private EditText txt_Password = null;
	private EditText txt_PhNumber = null;
	/**
	 * Server text saved from the login reply and read in the final step; an empty value means the
	 * next screen opens without a popup.
	 */
	private String message = "";
	/**
	 * The popup and its timer thread are shared by the handler and the cancel listeners, which set
	 * both to null once the popup closes.
	 */
	private Dialog alertDialog = null;
	private WaitProc waitProc = null;
	private InputMethodManager objInputMethodManager = null;
	
	/** Handler handle message */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			
			// The login reply is matched on what, while later steps of the chain are matched on
			// arg1. In these branches arg2 of 0 means the step succeeded, and any other value only
			// dismisses the progress dialog, with no alert.
			if(msg.what ==1)
			{
				if(msg.arg2==0)
				{
					// The login reply text is kept until the chain ends. When non-empty it must hold
					// "title,body", because both split parts are read.
					message=String.valueOf(msg.obj);
					// Each step passes this same handler to its request, so the chain keeps
					// re-entering handleMessage until the arg1 5 branch ends it.
					if (WebInterface.isOnline(Login.this))
						new GetCategoryApi(Login.this, handler, false).execute();
					else
					{
						if(mProgressDialog!=null && mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						Utils.showAlert(Login.this, "Sorry! No Network available");
					}
				}
				else
				{
					if(mProgressDialog!=null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				}
			}
			else if(msg.arg1==2)
			{
				if(msg.arg2==0)
				{
					if (WebInterface.isOnline(Login.this))
						new GetGroupDetailsApi(Login.this, handler, false).execute();
					else
					{
						if(mProgressDialog!=null && mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						Utils.showAlert(Login.this, "Sorry! No Network available");
					}
				}
				else
				{
					if(mProgressDialog!=null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				}
					
			}
			else if(msg.arg1==3)
			{
				// Local events are cleared on a background task, and the download below is started
				// without waiting for the delete to finish.
				class EventBllDeleteTask extends AsyncTask<Void, Void, Void> {

					@Override
					protected void onPreExecute() {
						
					}

					@Override
					protected Void doInBackground(Void... params) {
						new EventBll(Login.this).DeleteAll();
						return null;
					}
				}
				new EventBllDeleteTask().execute();
				if(msg.arg2==0)
				{
					// The start value is built by formatting now with the pattern yyyy-dd-MM,
					// appending 0:0 AM and parsing it back with the matching hh:mm a pattern;
					// dividing getTime() by 1000 turns milliseconds into epoch seconds, which are
					// sent as a string.
					if (WebInterface.isOnline(Login.this))
						new Next64AcceptedEventsApi(Login.this, handler, String.valueOf(Utils.convertStringToDate(Utils.millisToDate(System.currentTimeMillis(), "yyyy-dd-MM ")+ 0+":"+ 0 +" "+"AM", "yyyy-dd-MM hh:mm a").getTime()/1000), false).execute();
					else
					{
						if(mProgressDialog!=null && mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						Utils.showAlert(Login.this, "Sorry! No Network available");
					}
				}
				else
				{
					if(mProgressDialog!=null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				}
			}
			else if(msg.arg1==4)
			{
				if(msg.arg2==0)
				{
					if (WebInterface.isOnline(Login.this))
						new GetPendingEvents(Login.this, handler, false).execute();
					else
					{
						if(mProgressDialog!=null && mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						Utils.showAlert(Login.this, "Sorry! No Network available");
					}
				}
				else
				{
					if(mProgressDialog!=null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				}
			}
			
			else if(msg.arg1==5)
			{
				if(msg.arg2==0)
				{
					if(mProgressDialog!=null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					
					// Stores the logged-in flag under Const.LOGIN and starts background work
					// before this screen is left.
					Pref.setValue(Login.this, Const.LOGIN, "1");
					startBGProcesses();
					// With no server message the next screen opens at once: Invites with IS_LOGIN
					// set to 1 when Invites.objList holds any entries, otherwise Calendar.
					if(message == null || message.equals(""))
					{
						if(Invites.objList!=null && Invites.objList.size()>0)
							startActivity(new Intent(Login.this, Invites.class).putExtra("IS_LOGIN", "1"));
						else
							startActivity(new Intent(Login.this, Calendar.class));
						finish();
					}
					else
					{
						// The title is the text before the first comma and the body is everything
						// after it, commas included; for "Notice,Hi, there" the title is Notice
						// and the body is "Hi, there". The body length sets how long WaitProc
						// waits before it closes the popup and navigates (what 1).
						alertDialog = Utils.showPopUpAlertDialog(Login.this, message.split(",")[0], message.split(",", 2)[1]);
						waitProc = new WaitProc(message.split(",", 2)[1].length(), alertDialog,1);
						alertDialog.show();
						waitProc.start();
						
						// Cancelling the popup navigates at once. Interrupting the timer makes its
						// sleep throw, so it never sends its close message.
						alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								alertDialog.dismiss();
								waitProc.interrupt();
								waitProc=null;
								alertDialog=null;
								if(Invites.objList!=null && Invites.objList.size()>0)
									startActivity(new Intent(Login.this, Invites.class).putExtra("IS_LOGIN", "1"));
								else
									startActivity(new Intent(Login.this, Calendar.class));
								finish();
							}
						});
					}
					
				}
				else
				{
					if(mProgressDialog!=null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				}
			}
			
			// Checked on its own, apart from the chain above. For the forgot-password reply,
			// non-empty text is shown like the login message, but its timer only closes the popup
			// (what 7). Empty or null text shows a fixed success alert, and any arg2 other than 0
			// is ignored.
			if(msg.what ==7)
			{
				if(msg.arg2==0)
				{
					if(msg.obj != null && !msg.obj.equals(""))
					{
						alertDialog = Utils.showPopUpAlertDialog(Login.this, ((String)msg.obj).split(",")[0], ((String)msg.obj).split(",", 2)[1]);
						waitProc = new WaitProc(((String)msg.obj).split(",", 2)[1].length(), alertDialog, 7);
						alertDialog.show();
						waitProc.start();
						
						alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								alertDialog.dismiss();
								waitProc.interrupt();
								waitProc=null;
								alertDialog=null;
							}
							
						});						
					}
					else
						Utils.showAlertDialog(Login.this, "Reset Password Successful", "Please check your email for password reset instructions", "OK").show();
				}
			}
			
		}
	};

	/** Calls on Activity Creates at First Time */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		BugSenseHandler.setup(this, "YOUR_BUGSENSE_API_KEY");
	    
		Utils.systemUpgrade(this);
		
		// Clears the shared list that screens such as MemberDefination add themselves to.
		Utils.screen_al = null;
		
		//Get object InputMethodManager
		objInputMethodManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		txt_Password = (EditText) findViewById(R.id.txt_Password);

		txt_PhNumber = (EditText) findViewById(R.id.txt_ph_Number);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnForgot = (Button) findViewById(R.id.btn_forget);
		btnSignUp = (Button) findViewById(R.id.btn_SignUp);

		btnSignUp.setOnClickListener(this);
		btnForgot.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		((Button)findViewById(R.id.btn_Activate)).setOnClickListener(this);
		mProgressDialog = null;
		// Login stays disabled until the password field reports a text change.
		btnLogin.setEnabled(false);
		
		Log.debug("APPLICATION VERSION NAME :: ", Utils.getVersionName(this));

		// When the ISLOGIN preference is 1, the saved number and password are filled in and a
		// login click is triggered, so the login chain starts from onCreate.
		String isLogin = Pref.getValue(this, Const.ISLOGIN, "0");
		if (isLogin != null && isLogin.equals("1")) {

			txt_PhNumber.setText(Pref.getValue(this, Const.USERNAME, ""));
			// This text is set before the watcher below is added, so it does not enable the
			// button.
			txt_Password.setText(Pref.getValue(this, Const.PASSWORD, ""));
			btnLogin.setEnabled(false);
			btnLogin.performClick();
		}
		else
			txt_PhNumber.setText(Pref.getValue(this, Const.USERNAME, ""));

		txt_Password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit enables the button, including one that empties the field; Validation
				// still rejects blank input on click.
				if(txt_Password.getText().toString().trim()!=null && txt_Password.getText().toString().trim()!=null )
					btnLogin.setEnabled(true);

			}
		});
		
		txt_Password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the keyboard whenever the password field gains or loses focus.
				objInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}

	@Override
	protected void onDestroy() {

		// Make sure our broadcast receivers are unregistered
		try{
			// The receiver may never have been registered, for example when a GCM token already
			// existed, so the exception from unregistering is swallowed.
			unregisterReceiver(OnGCMRegistrationFinish);
		}catch(Exception e){}
		
		super.onDestroy();
	}

	/** Calls when user click on Button */
	public void onClick(View v) {

		objInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.btn_login:
			String result = Validation();
			if (result == null) {

				// The dialog cannot be cancelled, so it stays until a handler branch or a failed
				// network check dismisses it.
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage("Please wait...");
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();

				// An empty stored token triggers GCM registration first; a null value falls
				// through to an immediate login.
				String gcmToken = Pref.getValue(this, Const.GCMTOKEN, "");
				if (gcmToken != null && gcmToken.equals(""))
				{
					
					// Registered before the registration service starts, so the finish broadcast
					// cannot arrive before the receiver exists.
					registerReceiver(OnGCMRegistrationFinish, new IntentFilter(CommonUtilities.REGISTRATION_FINISH_ACTION));

					// Register with GCM; login continues once registration finishes.
					Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
					registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
					registrationIntent.putExtra("sender", CommonUtilities.SENDER_ID);
					startService(registrationIntent);
					
				}
				else
				{
					if (WebInterface.isOnline(this))
						new LoginApi(1, this, txt_PhNumber.getText().toString(),
								txt_Password.getText().toString(), handler, false)
								.execute();
					else
					{
						if (mProgressDialog != null && mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						
						Utils.showAlert(this, "Sorry! No Network available");
					}
				}
			} 
			else
				Utils.showAlertDialog(this, "Input Error", result, "Close").show();
			break;

		case R.id.btn_forget:
			// Forgot password accepts any non-blank number of at most 10 characters after
			// trimming, while login requires exactly 10. The untrimmed text is sent, and no
			// progress dialog is shown for this request.
			if (txt_PhNumber.getText().toString().trim()!=null && !txt_PhNumber.getText().toString().trim().equals("")&& txt_PhNumber.getText().toString().trim().length()<=10)
			{
				if (WebInterface.isOnline(Login.this))
					new ForgotPasswordApi(Login.this, handler, txt_PhNumber.getText().toString()).execute();
				else
					Utils.showAlert(Login.this, "Sorry! No Network available");
			}
			else
			{
				Utils.showAlertDialog(this, "Input Error", "Please enter a valid 10 digit phone number.", "Close").show();
			}
			break;

		case R.id.btn_SignUp:
			startActivity(new Intent(this, SignUp.class));
			finish();
			break;
			
		case R.id.btn_Activate:
			startActivity(new Intent(this, ActivationCode.class).putExtra("is_login", "1"));
			finish();
			break;

		}
	}

	/**
	 * Returns null for valid input, otherwise the first error message. The phone number must be
	 * exactly 10 characters after trimming, and then the password must be non-blank.
	 */
	private String Validation() {
		
		String result=null;

		if (txt_PhNumber.getText().toString().trim() == null || txt_PhNumber.getText().toString().trim().equals("")|| txt_PhNumber.getText().toString().trim().length()!=10)
			result = "Please enter a valid 10 digit phone number.";
		else if (txt_Password.getText().toString().trim() == null|| txt_Password.getText().toString().trim().equals(""))
			result = "Please enter a valid password.";
		
		return result;

	}

	/**
	 * The static PendingEventService.STARTED flag keeps a second login from starting the service
	 * again.
	 */
	public void startBGProcesses()
	{
		if (!PendingEventService.STARTED)
			new PendingEventService().start(this);
	}
	
	/**
	 * Runs when GCM registration finishes. It unregisters itself first, so one registration leads
	 * to one login request, then sends the login using the current field values.
	 */
	private BroadcastReceiver OnGCMRegistrationFinish=new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			try{
				unregisterReceiver(OnGCMRegistrationFinish);
			}catch(Exception e){}
			
			if(WebInterface.isOnline(Login.this))
				new LoginApi(1, Login.this, txt_PhNumber.getText().toString(), txt_Password.getText().toString(), handler, false).execute();
			else
			{
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				
				Utils.showAlert(Login.this, "Sorry! No Network available");
			}
		}
	};
	
	
	/**
	 * Timer thread that closes a popup after a delay scaled to its text length. Its inner handler
	 * is created when WaitProc is constructed, on the thread running the outer handler, so the
	 * close and navigation run there and not on this thread.
	 */
	private class WaitProc extends Thread {

		private Dialog alertDialog=null;
		private int length=0, what=0;
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				try{
	
					alertDialog.dismiss();
					alertDialog=null;
					// what 1 is the login flow and also navigates; what 7 only closes the popup.
					if(what == 1 )
					{
						if(Invites.objList!=null && Invites.objList.size()>0)
							startActivity(new Intent(Login.this, Invites.class).putExtra("IS_LOGIN", "1"));
						else
							startActivity(new Intent(Login.this, Calendar.class));
						finish();
					}					
				}catch(Exception e){
				
					e.printStackTrace();
					
					Log.error(String.valueOf(getClass()) + ":::WaitProc handler():: ", e);
				}
			}
		};

		public WaitProc(int length, Dialog alertDialog,int _what) {

			this.length = length;
			this.alertDialog = alertDialog;
			this.what = _what;
		}

		public void run() {

			try {
				
				int second=0;
				// Texts of up to 50 characters stay for 10 seconds. Longer ones get
				// 10+2*(((length-50)/10)+1) seconds with integer division, so a length of 75 gives
				// (75-50)/10 = 2, then 10+2*3 = 16 seconds.
				if(this.length<=50)
					second = 10;
				else
				{
					second = (this.length-50)/10;
					second = 10+2*(second+1);
				}
				
				Thread.sleep(second * 1000);
				handler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				
				Log.error("" + String.valueOf(getClass()), e);
			}
		}
	}
}
