/*
 * Full-screen transparent popup for push events and notes, whose layout is chosen by the OPEN_MODE
 * extra: "1" takes its title from GCMIntentService.action, "2" is a note whose OK or Cancel
 * returns a result carrying GROUPID, and "3" shows a caller-supplied title with only OK. Clicks
 * either navigate at once to Messages, Invites or Login, chosen by the ISLOGIN pref and isMessage,
 * or start an API call whose handler shows a "title,message" alert. WaitProc dismisses that alert
 * after a delay based on message length and then performs the same navigation.
 * GCMIntentService.action is reset to null after clicks and handler messages.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.BradeVia.ZeeCal.GCMIntentService;
import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.GetLatestGroupMembersApi;
import com.BradeVia.ZeeCal.api.Next64AcceptedEventsApi;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

public class PopupDialog extends Activity implements View.OnClickListener 
{
	private TextView txtMessage,txtTitle;
	private Button btnShow,btnClose;
	private String message,openMode;
	public static String TAG = PopupDialog.class.getSimpleName();
	private EventBean objBean;
	/**
	 * isMessage makes navigation pick Messages over Invites; isAddedGroupMember turns the Show
	 * button into a trigger for refreshing group members.
	 */
	private boolean isMessage=false,isAddedGroupMember=false;
	
	/**
	 * While alert is non-null, handler defers finish to the alert's cancel listener or to
	 * WaitProc.
	 */
	private Dialog alert = null;
	private WaitProc waitProc = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		message = getIntent().getStringExtra("MESSAGE");
		
		txtMessage=(TextView)findViewById(R.id.txtPopUP);
		txtTitle=(TextView)findViewById(R.id.txtTitle);
		btnShow=(Button)findViewById(R.id.btnShow);
		btnClose=(Button)findViewById(R.id.btnClose);
		
		btnShow.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		
		btnClose.setClickable(true);
		btnClose.setEnabled(true);
		
		try 
		{
			// OPEN_MODE must be present: a null here is caught below, but onClick calls equals on
			// openMode without a check.
			openMode = getIntent().getStringExtra("OPEN_MODE");
			
			// Mode 1 needs GCMIntentService.action set; an action matching none of the cases keeps
			// the layout's default title.
			if(openMode.equals("1"))
			{
				if (GCMIntentService.action.equalsIgnoreCase("add_event"))
				{
					txtTitle.setText("New Z Event");
				} 
				else if (GCMIntentService.action.equalsIgnoreCase("delete_event"))
				{
					txtTitle.setText("Z Event Canceled");
					// A canceled event has nothing to show, so only Close remains.
					btnShow.setVisibility(View.GONE);
				}
				else if (GCMIntentService.action.equalsIgnoreCase("update_event"))
				{
					txtTitle.setText("Z Event Updated");
				}
				else if (GCMIntentService.action.equalsIgnoreCase("group_message"))
				{
					txtTitle.setText("Z Group Message");
				}
				else if (GCMIntentService.action.equalsIgnoreCase("event_message"))
				{
					txtTitle.setText("Z Event Message");
				}
				else if (GCMIntentService.action.equalsIgnoreCase("add_group_member"))
				{
					// Member-added popups have a single OK button; its click refreshes members
					// instead of navigating.
					isAddedGroupMember = true;
					txtTitle.setText("Z New Group Member");
					btnShow.setText("OK");
					btnClose.setVisibility(View.GONE);
				}
				
				// These three message kinds set isMessage, so Show and the alert timeout lead to
				// Messages rather than Invites.
				if(GCMIntentService.action.equalsIgnoreCase("group_message") || GCMIntentService.action.equalsIgnoreCase("event_message") || GCMIntentService.action.equalsIgnoreCase("add_group_member"))
				{
					txtMessage.setText(message.toString());
					isMessage=true;
				}
				else
				{
					isMessage=false;
					txtMessage.setText(message);
				}
			}
			else if(openMode.equals("2"))
			{
				txtTitle.setText("Note");
				txtMessage.setText(message.trim());
				btnShow.setText("OK");
				btnClose.setText("Cancel");
			}
			else if(openMode.endsWith("3"))
			{
				txtTitle.setText(getIntent().getStringExtra("TITLE"));
				txtMessage.setText(message.trim());
				btnShow.setText("OK");
				btnClose.setVisibility(View.GONE);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			Log.error(getClass() + ":::" + "onCreate()::: ",e);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes Back so the popup can close only through its buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
	        return true;
	    }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) 
	{
		if(openMode.equals("1"))
		{
			if(Const.notificationManager!=null)
			{
				// Runs for both buttons in mode 1; EventID must hold an integer string because it
				// is parsed as the notification id.
				Const.notificationManager.cancel(Integer.parseInt(getIntent().getStringExtra("EventID")));
			}
			
			if(isAddedGroupMember)
			{
				if (WebInterface.isOnline(this))
				{
					// The result arrives on handler, which shows the returned alert or finishes.
					new GetLatestGroupMembersApi(1,this,handler,getIntent().getStringExtra("EventID"),true).execute();
				}
				else 
				{
					Utils.showAlert(this, "Sorry! No Network available");
				}
			}
		}
		
		switch (v.getId()) 
		{
			case R.id.btnShow:
				
				if(openMode.equals("1"))
				{
					// The member-added case does not finish here; handler closes the activity once
					// the API call reports back.
					if(!isAddedGroupMember)
					{
						Intent i;
						if (Pref.getValue(PopupDialog.this, Const.ISLOGIN, "0").equals("1"))
						{
							if (isMessage)
								i = new Intent(PopupDialog.this, Messages.class);
							else
								i = new Intent(PopupDialog.this, Invites.class);
						} 
						else
						{
							i = new Intent(PopupDialog.this, Login.class);
						}
						startActivity(i);
						finish();
					}
				}
				else if(openMode.equals("2"))
				{
					// MEMBERID is always sent empty; the caller gets back the GROUPID it passed
					// in.
					setResult(RESULT_OK,new Intent().putExtra("GROUPID", getIntent().getStringExtra("GROUPID")).putExtra("MEMBERID", ""));
					finish();
				}
				else if(openMode.equals("3"))
				{
					finish();
				}
				// Cleared so a later read of action does not see this notification again.
				GCMIntentService.action=null;
			break;

			case R.id.btnClose:
				try 
				{
					if(openMode.equals("1"))
					{
						// action may already be null after an earlier click or handler pass; then
						// Close just finishes.
						if (GCMIntentService.action != null)
						{
							if (GCMIntentService.action.equalsIgnoreCase("delete_event"))
							{
								// Disabled so a second tap cannot start another request while this
								// one runs.
								btnClose.setClickable(false);
								btnClose.setEnabled(false);
								if (WebInterface.isOnline(this)) 
								{
									// Passes the current time in seconds since the epoch as the
									// starting point.
									new Next64AcceptedEventsApi(this, handler, String.valueOf(System.currentTimeMillis() / 1000), true).execute();
								} else 
								{
									Utils.showAlert(this, "Sorry! No Network available");
									finish();
								}
							} 
							else
							{
								finish();
							}
						} 
						else 
						{
							finish();
						}
					}
					else if(openMode.equals("2"))
					{
						setResult(RESULT_CANCELED,new Intent().putExtra("GROUPID", getIntent().getStringExtra("GROUPID")).putExtra("MEMBERID", ""));
						finish();
					}
					
				} 
				catch (Exception e)
				{
					e.printStackTrace();
					Log.error(getClass() + ":: " + "btnClose Click Event()::", e);
				}

				GCMIntentService.action = null;
				break;
		}
	}

	public Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			
			// obj is "title,message". Index 0 becomes the title and index 1 the message, so
			// "Saved,Done" shows title "Saved" with text "Done". Later commas stay in the text.
			if(msg.arg1==3 || msg.arg1==4)
			{
				if (msg.arg2 == 0) 
				{
					if (msg.obj != null && !msg.obj.equals(""))
					{
						alert = Utils.showPopUpAlertDialog(PopupDialog.this,((String) msg.obj).split(",")[0], ((String) msg.obj).split(",", 2)[1]);
						alert.show();

						// The delay comes from the length of the message part only; obj must
						// contain a comma, or split(",", 2)[1] throws.
						waitProc = new WaitProc(((String) msg.obj).split(",", 2)[1].length(),alert, msg.arg1);
						waitProc.start();
						// A user cancel stops the timer before it fires, clears both fields and
						// navigates as the timer would have.
						alert.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								alert.dismiss();
								waitProc.interrupt();
								waitProc = null;
								alert = null;
								
								Intent i;
								if (Pref.getValue(PopupDialog.this, Const.ISLOGIN, "0").equals("1"))
								{
									if (isMessage)
										i = new Intent(PopupDialog.this, Messages.class);
									else
										i = new Intent(PopupDialog.this, Invites.class);
								} 
								else 
								{
									i = new Intent(PopupDialog.this, Login.class);
								}
								startActivity(i);
								finish();
							}
						});
					} 
					else
					{
						Intent i;
						if (Pref.getValue(PopupDialog.this, Const.ISLOGIN, "0").equals("1"))
						{
							if (isMessage)
								i = new Intent(PopupDialog.this, Messages.class);
							else
								i = new Intent(PopupDialog.this, Invites.class);
						} 
						else 
						{
							i = new Intent(PopupDialog.this, Login.class);
						}
						startActivity(i);
					
					}
				}
				
				// For arg1 3 or 4, the activity finishes here unless it shows the alert; then
				// navigation and finish happen on cancel or when the timer fires.
				GCMIntentService.action = null;
				if (alert == null)
					finish();
			}
			
			// Mode 1 results only close the popup, with or without an alert, and never navigate.
			if(msg.arg1 == 1)
			{
				if (msg.obj != null && !msg.obj.equals("")) 
				{
					alert = Utils.showPopUpAlertDialog(PopupDialog.this,((String) msg.obj).split(",")[0], ((String) msg.obj).split(",", 2)[1]);
					alert.show();

					waitProc = new WaitProc(((String) msg.obj).split(",", 2)[1].length(),alert, 1);
					waitProc.start();
					alert.setOnCancelListener(new DialogInterface.OnCancelListener() 
					{
						@Override
						public void onCancel(DialogInterface dialog) 
						{
							alert.dismiss();
							waitProc.interrupt();
							waitProc = null;
							alert = null;
							
							finish();
						}
					});
				}
				else
				{
					finish();
				}
			}
			
			// Reset for every arg1 value, including ones neither branch handles.
			GCMIntentService.action=null;
		};
	};
	
	/* Dismisses the alert after a delay that grows with the message length */
	private class WaitProc extends Thread
	{
		private int length=0;
		private Dialog alertDialog=null;
		private int what;
		
		public WaitProc(int length,Dialog alert,int what)
		{
			this.length=length;
			alertDialog=alert;
			this.what=what;
		}

		@Override
		public void run() 
		{
			try 
			{
				// Worked delays: up to 50 characters gives 10 s; 51 gives 10 + (0 + 1) * 2 = 12 s;
				// 75 gives 10 + (2 + 1) * 2 = 16 s.
				int second = 0;
				if (length <= 50) 
				{
					second = 10;
				} 
				else 
				{
					second = 10 + (((length - 50) / 10) + 1) * 2;
				}

				// An interrupt from the cancel listener lands in the catch below, so no message is
				// sent and the alert is not dismissed a second time.
				Thread.sleep(second * 1000);
				waitHandler.sendEmptyMessage(0);
			} 
			catch (InterruptedException e)
			{
				Log.error("" + getClass(), e);
			}
		}

		/**
		 * Built in the field initializer, so it binds to the thread that constructs WaitProc,
		 * which is the main thread inside handleMessage; that lets its callback touch the dialog
		 * and start activities.
		 */
		private Handler waitHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg)
			{
				try 
				{
					alertDialog.dismiss();
					alertDialog = null;
					
					// what carries the arg1 that created the alert: 1 only finishes, while 3 and 4
					// navigate first, matching the alert's cancel listener.
					if(what==1)
					{
						finish();
					}
					
					if(what==3 || what==4)
					{
						Intent i;
						if (Pref.getValue(PopupDialog.this, Const.ISLOGIN, "0").equals("1")) 
						{
							if (isMessage)
								i = new Intent(PopupDialog.this, Messages.class);
							else
								i = new Intent(PopupDialog.this, Invites.class);
						} 
						else 
						{
							i = new Intent(PopupDialog.this, Login.class);
						}
						startActivity(i);
						finish();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.error(getClass() + ":::WaitProc handler():: ", e);
				}
			}
		};
	}

}
