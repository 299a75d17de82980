/*
 * Collects a short text in a full-screen, transparent, dialog-like window and returns it to the
 * caller through setResult, shaped by the MODE extra. Modes 1 and 3 show the message panel and
 * return a JSON request with an event or group id. Mode 2 shows the share panel and builds a share
 * request from the static invitee list in Event_Add_Invitees. Mode 4 returns the event id and a
 * cancel reason as plain extras. Each button sets a result and finishes, and Back is swallowed, so
 * these buttons are the only way out.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bean.GroupBean;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bll.MemberBll;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;

public class SendMessage extends Activity implements View.OnClickListener{
	private Button btnSend, btnCancel,btnShare;
	private String message;
	private EditText txtMessage;
	private TextView txttitle;
	private LinearLayout ll_share,ll_Message;
	/**
	 * Event or group id read from the intent in onCreate; it stays null for a MODE outside 1 to 4.
	 */
	private String id ;
	private EventBean objBean;
	private String strRequest = null;
	/**
	 * Guards the length warning so that further typing while it is open does not stack more
	 * dialogs; it is reset when the warning's OK is pressed.
	 */
	private boolean isPopupShow=false;
	int mode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_message);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		txttitle=(TextView)findViewById(R.id.txt_title);
		txtMessage		= (EditText)findViewById(R.id.txt_Message);
		btnSend			= (Button)findViewById(R.id.btnSend);
		btnCancel		= (Button)findViewById(R.id.btnCancel);
		btnShare		= (Button)findViewById(R.id.btnShare);
		ll_share		= (LinearLayout)findViewById(R.id.ll_share);
		ll_Message		= (LinearLayout)findViewById(R.id.ll_Message);
		btnSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		
		
		isPopupShow=false;
		
		// MODE arrives as a string extra; a missing or non-numeric value makes parseInt throw, so
		// the screen fails to open.
		mode=Integer.parseInt(getIntent().getStringExtra("MODE"));
		
		if(mode==1){
			ll_share.setVisibility(View.GONE);
			ll_Message.setVisibility(View.VISIBLE);
			id=getIntent().getStringExtra("EVENTID");
			txttitle.setText("Event Message (Upto 128 chars)");
		}
		else if(mode==2){
			ll_share.setVisibility(View.VISIBLE);
			ll_Message.setVisibility(View.GONE);
			id=getIntent().getStringExtra("EVENTID");
			txttitle.setText("Event Message (Upto 128 chars)");
		}
		else if(mode==3){
			ll_share.setVisibility(View.GONE);
			ll_Message.setVisibility(View.VISIBLE);
			id=getIntent().getStringExtra("GROUPID");
			txttitle.setText("Group Message (Upto 128 chars)");
		}
		else if(mode==4){
			ll_share.setVisibility(View.VISIBLE);
			ll_Message.setVisibility(View.GONE);
			id=getIntent().getStringExtra("EVENTID");
			btnShare.setText("OK");
			txttitle.setText("Cancel  Reason (upto 128 chars)");
		}
		
		txtMessage.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				// The text is cut only on OK. Setting the 128-character text fires this callback
				// again, but the length is then not over 128, so no second dialog opens.
				if(txtMessage.getText().toString().length()>128){
					if(!isPopupShow){
						final AlertDialog alertDialog = new AlertDialog.Builder(SendMessage.this).create();
						alertDialog.setTitle("");
						alertDialog.setMessage("Please enter maximam 128 character.");
						// Only OK closes the warning, so the text is always cut and the flag reset.
						alertDialog.setCancelable(false);
						alertDialog.setButton("OK", new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,int which)
							{
								isPopupShow=false;
								txtMessage.setText(txtMessage.getText().toString().substring(0, 128));
								txtMessage.setSelection(128);
							}
						});
						alertDialog.show();
						isPopupShow=true;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
	  	 });
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes Back, so a result is only ever set by pressing a button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnSend:
			
				// The JSON is assembled by hand. Backslashes are doubled before quotes are
				// escaped, so the backslashes added for quotes are not doubled again: typed a"b
				// becomes a\"b, and a\b becomes a\\b. Mode 1 sends the id as event_id and any
				// other mode as group_id. The deviceid field joins the device id and the stored
				// push token with ##.
				strRequest = "{"
					+"\"userid\":\""+Pref.getValue(this, Const.USERID, "0")+"\","
					+"\""+(mode==1 ? "event_id" : "group_id")+"\":\""+id+"\","
					+"\"message\":\""
					+ txtMessage.getText().toString().trim().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")+"\","
					+"\"deviceid\":\"" + Utils.getDeviceID(this)+"##" + Pref.getValue(this, Const.GCMTOKEN, "")+ "\","
					+"\"deviceIdType\":\"Android Sandbox\""
					+"}";
				setResult(Activity.RESULT_OK,new Intent().putExtra("REQUEST", strRequest));
				break;
			case R.id.btnCancel:
				setResult(Activity.RESULT_CANCELED);
				break;
			case R.id.btnShare:
				if(mode==4){
					// An empty trimmed reason is sent as a single space. Escaping runs backslash,
					// newline, then quote, which gives the same output as the order used for
					// sending.
					setResult(Activity.RESULT_OK, new Intent().putExtra("EVENTID", id).putExtra("RESONE", txtMessage.getText().toString().trim()!=null && !txtMessage.getText().toString().trim().equals("") ? 
							txtMessage.getText().toString().trim().replace("\\", "\\\\").replace("\n", "\\n").replace("\"", "\\\"") : " "));
				}
				else{
					String eventusers="";
					String adhoceventusers="";
					// Invitees with memberID 0 go to adhoceventusers with their own contact
					// fields, -1 is skipped, and any other id goes to eventusers as a group/member
					// pair. Each entry starts with a comma that is dropped later, so ",{A},{B}"
					// becomes "{A},{B}".
					for(MemberBean memberBean:Event_Add_Invitees.objList){
						if(memberBean.memberID==0){
							adhoceventusers+=","+"{"
									+"\"firstname\":\""+memberBean.m_firstName.replace("\\", "\\\\").replace("\"", "\\\"")+"\","
									+"\"lastname\":\""+memberBean.m_lastName.replace("\\", "\\\\").replace("\"", "\\\"")+"\","
									+"\"mobile\":\""+memberBean.m_mobile+"\","
									+"\"emailId\":\""+(memberBean.m_email==null ? "" : memberBean.m_email)+"\","
									+"\"zipcode\":\""+(memberBean.m_zip==null ? "12345" : memberBean.m_zip)+"\""																							
									+"}";
						}
						else if(memberBean.memberID!=-1){
							// A member without a group gets a new GroupBean so that groupID can be
							// read below; a groupID of 0 makes MemberBll look the group up by
							// member id.
							if(memberBean.group==null)
								memberBean.group=new GroupBean();
							eventusers+=","+"{"
									+"\"groupid\":"+(memberBean.group.groupID == 0 ? new MemberBll(this).getGrouId(memberBean.memberID) : memberBean.group.groupID) +","
									+"\"memberid\":"+memberBean.memberID
									+"}";
						}
					}
					
    				strRequest = "{"
    						+"\"userid\":\""+Pref.getValue(this, Const.USERID, "0")+"\","
    						+"\"event_id\":\""+id+"\","
    						+"\"deviceid\":\"" + Utils.getDeviceID(this)+"##" + Pref.getValue(this, Const.GCMTOKEN, "")+ "\","
    						+"\"deviceIdType\":\"Android Sandbox\","
    						+"\"introduction\":\""+txtMessage.getText().toString().trim().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")+"\","
    						+"\"eventusers\":["+(eventusers.length()>0 ? eventusers.substring(1) : "")+"],"
							+"\"adhoceventusers\":["+(adhoceventusers.length()>0 ? adhoceventusers.substring(1) : "")+"]"
    						+"}";
    				setResult(Activity.RESULT_OK,new Intent().putExtra("REQUEST", strRequest));
				}
				break;
		}
		// Reached for all three buttons, so the result set above is delivered as soon as the
		// screen closes.
		finish();
	}

	/**
	 * Shows msg.obj as a toast and closes the screen when a what-1 message carries 200 in arg2;
	 * other messages are ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.arg2 == 200) {
					Toast.makeText(SendMessage.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					finish();
				} 
				break;
			}
		}
	};
}
