/*
 * Shows the signed-in user's profile as an editable form beside a slide-out navigation menu, and
 * sends the edited profile back to the server. onCreate inflates the menu and the form into one
 * MyHorizontalScrollView, wires each menu entry to open another screen and finish this one, and
 * requests the current profile with request code 1 when online. The Update button validates the
 * form, builds a JSON string and sends it with request code 2. Both results arrive on the shared
 * handler, which branches on msg.what. A WaitProc thread later closes any pop-up that the profile
 * reply shows.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.GetProfileApi;
import com.BradeVia.ZeeCal.api.UpdateProfileApi;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bean.UserBean;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.uc.MyHorizontalScrollView;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

public class UpdateProfile extends Activity{

	private TextView txt_UserName;
	/**
	 * Holds the JSON body most recently built by the Update button, rebuilt on each valid tap.
	 */
	String strRequest = "";
	private TextView txt_PhNo;
	private EditText txt_FName;
	private EditText txt_LName;
	private EditText txt_Email;
	private EditText txt_Pass;
	private EditText txt_ZipCode;

	private View menu;
	private View app;
	private Button btn_Invite;
	private Button btn_Calendar;
	private Button btn_Group;
	private Button btn_Upcoming;
	private Button btn_Messages;
	private Button btn_UpdateProfile;
	private LinearLayout btn_Logout;
	private Header header;
	private Button btn_Update;

	private Typeface fontFace;

	private UserBean user;
	private Dialog alert=null;
	private WaitProc waitProc=null;
	private Button bt_logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			LayoutInflater inflater=LayoutInflater.from(this);
			// The scroll view is the content root; menu and form are attached to it only later, by
			// initViews at the end of onCreate.
			scrollView=(MyHorizontalScrollView) inflater.inflate(R.layout.horz_scroll_menu, null);
			setContentView(scrollView);

			menu=inflater.inflate(R.layout.menu, null);
			app=inflater.inflate(R.layout.update_profile, null);

			txt_UserName = (TextView)menu.findViewById(R.id.txt_UserName);

			btn_Invite = (Button) menu.findViewById(R.id.btn_Invites);
			btn_Calendar = (Button) menu.findViewById(R.id.btn_Calendar);
			btn_Upcoming = (Button) menu.findViewById(R.id.btn_Upcoming);
			btn_Group = (Button) menu.findViewById(R.id.btn_Groups);
			bt_logout = (Button) menu.findViewById(R.id.bt_logout);
			btn_Messages = (Button) menu.findViewById(R.id.btn_Messages);
			btn_UpdateProfile = (Button) menu.findViewById(R.id.btn_UpdateProfile);
			btn_Logout = (LinearLayout) menu.findViewById(R.id.btn_Logout);
			
			final TextView txtVersionName = ((TextView)menu.findViewById(R.id.txt_VersionName));
			// Zero-pads the build number to two digits, e.g. "7" gives "Version x.y(07)"; a
			// non-numeric build number throws, and the outer catch then skips every later setup
			// step.
			txtVersionName.setText("Version " + Utils.getVersionName(UpdateProfile.this) + "("  + String.format("%02d", Integer.parseInt(Const.CurrentBuildNumber)) + ")");
			

			txt_UserName.setText(Pref.getValue(UpdateProfile.this, Const.FIRSTNAME,"").toUpperCase());

			fontFace = Typeface.createFromAsset(getAssets(),"Basicdots.TTF");

			// Highlights the menu entry for this screen.
			btn_UpdateProfile.setBackgroundResource(R.drawable.bg_btn_menu_anim);

			//***** Button Click ************

			btn_Calendar.setOnClickListener(new OnClickListener() {

				public void onClick(View v)
				{
					startActivity(new Intent(UpdateProfile.this, Calendar.class));
					UpdateProfile.this.finish();
				}
			});
			btn_Invite.setOnClickListener(new OnClickListener() {

				public void onClick(View v)
				{
					startActivity(new Intent(UpdateProfile.this, Invites.class));
					UpdateProfile.this.finish();
				}
			});
			btn_Upcoming.setOnClickListener(new OnClickListener() {

				public void onClick(View v)
				{
					startActivity(new Intent(UpdateProfile.this, UpComing.class));
					UpdateProfile.this.finish();
				}
			});
			btn_Group.setOnClickListener(new OnClickListener() {

				public void onClick(View v)
				{
					startActivity(new Intent(UpdateProfile.this, Group.class));
					UpdateProfile.this.finish();
				}
			});
			btn_Messages.setOnClickListener(new OnClickListener() {

				public void onClick(View v)
				{
					startActivity(new Intent(UpdateProfile.this, Messages.class));
					UpdateProfile.this.finish();
				}
			});
			btn_UpdateProfile.setOnClickListener(new OnClickListener() {

				public void onClick(View v)
				{
					// Tapping this screen's own entry toggles the menu by reusing the header's
					// left-button listener, which is set further down in onCreate.
					header.btnLeft.performClick();
				}
			});
			// Unlike bt_logout below, this logout also clears Utils.screen_al before storing
			// ISLOGIN as "0" and opening Login.
			btn_Logout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Utils.closeAllScreens();
					Utils.screen_al = null;
					Pref.setValue(UpdateProfile.this, Const.ISLOGIN, "0");
					startActivity(new Intent(UpdateProfile.this, Login.class));
					finish();
					
				}
			});
			
			bt_logout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Utils.closeAllScreens();
					Pref.setValue(UpdateProfile.this, Const.ISLOGIN, "0");
					startActivity(new Intent(UpdateProfile.this, Login.class));
					finish();
				}
			});
			
			header=(Header) app.findViewById(R.id.update_profileheader);
			header.pageTitle.setText("Update Profile");

			header.img_Left.setVisibility(View.VISIBLE);
			header.txt_Right.setVisibility(View.VISIBLE);
			header.img_Left.setBackgroundResource(R.drawable.more);
			header.txt_Right.setText("Done");

			txt_PhNo=(TextView) app.findViewById(R.id.txt_PhNumber);
			txt_FName = (EditText) app.findViewById(R.id.txt_FName);
			txt_LName = (EditText) app.findViewById(R.id.txt_LName);
			txt_Email = (EditText) app.findViewById(R.id.txt_Email);
			txt_Pass = (EditText) app.findViewById(R.id.txt_Pass);
			txt_ZipCode = (EditText) app.findViewById(R.id.txt_ZipCode);

			txt_PhNo.setText(Pref.getValue(UpdateProfile.this, Const.USERNAME,""));

			btn_Update = (Button) app.findViewById(R.id.btn_Update);
			// Code 1 tags the fetch so the handler's msg.what == 1 branch fills the form from its
			// reply.
			if(WebInterface.isOnline(UpdateProfile.this))
			{
				new GetProfileApi(1,this,handler,true).execute();
			}
			else
			{
				Utils.showAlert(UpdateProfile.this, "Sorry! No Network available");
			}
			btn_Update.setOnClickListener(new OnClickListener() {

				public void onClick(View v)
				{
					String result=Validation();

					if(result==null)
					{
						// Backslashes are escaped before quotes so the backslash added for a quote
						// is not doubled, e.g. a"b becomes a\"b. Every field is trimmed, and the
						// device ID and GCM token are joined with "##".
						strRequest = "{\"userid\":\"" + Pref.getValue(UpdateProfile.this, Const.USERID,"0") +  "\",\"password\":\"" + txt_Pass.getText().toString().trim().replace("\\", "\\\\").replace("\"", "\\\"") +  "\",\"email\":\"" + txt_Email.getText().toString().trim().replace("\\", "\\\\").replace("\"", "\\\"") +  "\",\"Firstname\":\"" + txt_FName.getText().toString().trim().replace("\\", "\\\\").replace("\"", "\\\"") +
								"\",\"Lastname\":\"" + txt_LName.getText().toString().trim().replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"zipcode\":\"" + txt_ZipCode.getText().toString().trim().replace("\\", "\\\\").replace("\"", "\\\"") +  
								"\",\"deviceid\":\"" + Utils.getDeviceID(UpdateProfile.this) +  "##" + Pref.getValue(UpdateProfile.this, Const.GCMTOKEN,"") + "\",\"deviceIdType\":\"Android Sandbox\"}";
						if(WebInterface.isOnline(UpdateProfile.this))
						{
							// Code 2 routes the reply to the handler's success alert.
							new UpdateProfileApi(2,UpdateProfile.this,handler,strRequest,true).execute();
						}
						else
						{
							Utils.showAlert(UpdateProfile.this, "Sorry! No Network available");
						}
					}
					else
					{
						// Shows only the first failed rule's message.
						Utils.showAlertDialog(UpdateProfile.this, "Update Profile", result,"OK").show();
					}
				}
			});
			// "Done" goes to Calendar without saving the form.
			header.btnRight.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(UpdateProfile.this, Calendar.class));
					finish();
				}
			});

			header.btnLeft.setOnClickListener(new Utils.ClickListenerForScrolling(scrollView,menu));

			View[] children = new View[] { menu, app };

			// Scroll to app (view[1]) when layout finished.
			int scrollToViewIdx = 1;
			scrollView.initViews(children, scrollToViewIdx, new Utils.SizeCallbackForMenu(header.btnLeft));
		}
		catch(Exception e)
		{
			Log.error(getClass()+" :: onCreate() ",e);
			e.printStackTrace();
		}
	}
	/**
	 * Declared here but assigned at the start of onCreate and used there by the menu toggle
	 * listener.
	 */
	private MyHorizontalScrollView scrollView;

	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so the pending-event badge matches the stored count; an absent
		// count defaults to "0", which hides the badge container.
		if(Pref.getValue(UpdateProfile.this, Const.NO_OF_PENDING_EVENT, "0").equals("0")) {
			menu.findViewById(R.id.bageContainer).setVisibility(View.GONE);
		} else {
			menu.findViewById(R.id.bageContainer).setVisibility(View.VISIBLE);
		}
		
		((TextView)menu.findViewById(R.id.bageValue)).setText(Pref.getValue(UpdateProfile.this, Const.NO_OF_PENDING_EVENT, "0"));
	}
	
	
	/**
	 * Returns null when all checks pass, otherwise the message of the first failing rule in order.
	 * For example, phone "12345" fails the 10-character check before the names are looked at.
	 * Names are not trimmed, so " a" passes the 2-character rule. The phone number and zip code
	 * are checked only for length, not for digits.
	 */
	private String Validation()
	{
		String result=null;

		if(txt_PhNo.getText().toString().trim().equals(""))
			result="Enter a valid 10 digit mobile number.";
		else if(txt_PhNo.getText().toString().trim().length()!=10)
			result="Enter a valid 10 digit mobile number.";
		else if(txt_FName.getText().toString().length()<2 || txt_LName.getText().toString().length()<2)
			result="First Name and Last Name should be at least 2 character.";
		else if(!Utils.checkEmail(txt_Email.getText().toString().trim()) || txt_Email.getText().toString().trim()==null || txt_Email.getText().toString().trim().equals(""))
			result="Enter a valid email Id.";
		else if(txt_Pass.getText().toString().trim()==null || txt_Pass.getText().toString().trim().equals(""))
			result="Enter a valid password.";
		else if(txt_Pass.getText().toString().trim().length()<6)
			result="Password should be at least 6 characters.";
		else if(txt_ZipCode.getText().toString().trim().equals("") || txt_ZipCode.getText().toString().trim().length()!=5)
			result="Please enter a valid 5 digit zip code.";

		return result;
	}



	/**
	 * Dispatches on msg.what (1 profile fetch, 2 update) and acts only when arg2 is 200; any other
	 * status is ignored without a message.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1)
			{
				if(msg.arg2==200)
				{
			   		
					
					// The AlertDialogBox screen is started on every successful fetch, before the
					// fields are filled.
					Intent ObjAlertBox=new Intent(UpdateProfile.this, AlertDialogBox.class);
					ObjAlertBox.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ObjAlertBox.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(ObjAlertBox);
					
					// obj[0] is the MemberBean, obj[1] the pop-up text.
					Object[] obj=(Object[]) msg.obj;
					MemberBean memberBean=(MemberBean) obj[0];
					if(memberBean!=null)
					{

						txt_FName.setText(memberBean.m_firstName!=null?memberBean.m_firstName:"");
						txt_LName.setText(memberBean.m_lastName!=null?memberBean.m_lastName:"");
					    txt_PhNo.setText(memberBean.m_mobile!=null?memberBean.m_mobile:"");
					    txt_Email.setText(memberBean.m_email!=null?memberBean.m_email:"");
					    // The password is always cleared, so the user must retype one of at least
					    // 6 characters before Validation lets an update through.
					    txt_Pass.setText("");
					    txt_ZipCode.setText(memberBean.m_zip!=null?memberBean.m_zip:"");
					}
					// obj[1] must contain a comma. The part before it is the pop-up title and the
					// part after it, later commas included, is the message.
					if(obj[1]!=null && !obj[1].equals(""))
					{
						// split(",", 2) keeps later commas in the message, e.g. "Notice,Hi, there"
						// gives title "Notice" and message "Hi, there".
						alert =Utils.showPopUpAlertDialog(UpdateProfile.this, ((String)obj[1]).split(",")[0] , ((String)obj[1]).split(",", 2)[1]);
						alert.show();

						// The message length sets how long the pop-up stays open.
						waitProc=new WaitProc(((String)obj[1]).split(",", 2)[1].length(),alert,1);
						waitProc.start();

						// Cancelling the dialog interrupts the sleeping thread, which ends run()
						// in the catch block so no second dismiss is sent.
						alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								alert.dismiss();
								waitProc.interrupt();
								waitProc=null;
								alert=null;
							}
						});
					}
				}
			}
			if(msg.what==2)
			{
				if(msg.arg2==200)
				{
					// Shown only on status 200; a failed update gives no feedback.
					Utils.showAlertDialog(UpdateProfile.this, "Updated Profile"," Successfully!","OK").show();
				}
			}
		}
	};

	
	// Dismisses the pop-up after a delay that grows with the message length.
	private class WaitProc extends Thread
	{
		private Dialog alertDialog=null;
		private int length=0;
		private int what;
		public WaitProc(int length,Dialog alert,int what)
		{
			this.length=length;
			this.alertDialog=alert;
			this.what = what;
		}
		public void run()
		{
			try {

				// Delay is 10 s up to 50 characters, then 2 s more per started block of 10. For
				// example, 51 gives (0+1)*2+10 = 12 s, and 75 gives (25/10+1)*2+10 = 16 s using
				// integer division.
				int second=10;
				if(length <= 50)
				{
					second=10;
				}
				else
				{
					second=(((length - 50) / 10) + 1 )*2 + 10;
				}

				Thread.sleep(second*1000);
				// The dismiss goes through waitHandler so it runs on the thread that built this
				// WaitProc, the activity handler's thread, not on this sleeping thread.
				waitHandler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				Log.error(getClass()+"",e);
			}
		}
		/**
		 * Created when WaitProc is constructed, which binds it to the constructing thread's
		 * looper.
		 */
		private Handler waitHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				try
				{
					
					alertDialog.dismiss();
					alertDialog=null;
					
				}
				catch (Exception e) {
					e.printStackTrace();
					Log.error(getClass()+":::WaitProc handler():: ",e);
				}
			};
		};
	}
}
