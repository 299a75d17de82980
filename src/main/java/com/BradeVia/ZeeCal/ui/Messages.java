/*
 * Shows the stored message list inside a horizontal scroll view that holds a side menu and the
 * messages page. onCreate inflates both views, wires each menu button to its screen (most also
 * finish this one), registers the activity in Utils.screen_al, then calls bindMessageList to load
 * messages through UserBll into a messagesAdapter. Deleting goes through a popup panel: Delete All
 * shows it, Cancel hides it, and Delete removes every id marked true in the static check map
 * before reloading the list. onResume refreshes the pending-event badge from Pref.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.adapter.messagesAdapter;
import com.BradeVia.ZeeCal.bean.MessageBean;
import com.BradeVia.ZeeCal.bll.UserBll;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.uc.MyHorizontalScrollView;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class Messages extends Activity 
{
	public static String TAG = Messages.class.getSimpleName();
	/**
	 * Keys are message ids passed to UserBll.DeleteMessage and a true value marks one as selected.
	 * This class never fills it, yet btnDeleteClick iterates over it directly, so it must be
	 * non-null before Delete is tapped.
	 */
	public static HashMap<Integer, Boolean> check=null;
	private Header header;
	private ListView messagesList;
	private ArrayList<MessageBean> objList=null;
	private Button btn_Invite,btn_Calendar,btn_Upcoming,btn_Group,btn_Messages,btn_UpdateProfile;
	private MyHorizontalScrollView scrollView;
	private LinearLayout btn_Logout;
	private View menu,app;
	public static int count=0;
	private Button bt_logout;
	/**
	 * Public and static; this class only ever hides it, when a loaded list comes back empty.
	 */
	public static Button btn_DeleteAll=null;
	
	 private LinearLayout popupView;
	 private Button btnDelete,btnCancel;
	 
	 @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			LayoutInflater inflater = LayoutInflater.from(this);
		    // The scroll view is the content root; menu and app are inflated on their own and only
		    // attached to it by initViews further down.
		    scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.horz_scroll_menu, null);
		    setContentView(scrollView);
		    menu = inflater.inflate(R.layout.menu, null);
		    app = inflater.inflate(R.layout.messages, null);
		    
		    btn_Invite=((Button)menu.findViewById(R.id.btn_Invites));
		    btn_Calendar=((Button)menu.findViewById(R.id.btn_Calendar));
		    btn_Upcoming=((Button)menu.findViewById(R.id.btn_Upcoming));
		    btn_Group=((Button)menu.findViewById(R.id.btn_Groups));
		    btn_Logout=((LinearLayout)menu.findViewById(R.id.btn_Logout));
		    bt_logout=((Button)menu.findViewById(R.id.bt_logout));
		    btn_Messages=((Button)menu.findViewById(R.id.btn_Messages));
		    btn_UpdateProfile=((Button)menu.findViewById(R.id.btn_UpdateProfile));
		    btn_DeleteAll=((Button)app.findViewById(R.id.btnDeleteAll));
		    
		    // Marks Messages as the current entry in the side menu.
		    btn_Messages.setBackgroundResource(R.drawable.bg_btn_menu_anim);
		    ((TextView)menu.findViewById(R.id.txt_VersionName)).setText("Version "+Utils.getVersionName(this)+"("+String.format("%02d", Integer.parseInt(Const.CurrentBuildNumber))+")");
		    
		    // Confirmation panel for deleting; shown by Delete All and hidden again by either
		    // Delete or Cancel.
		    popupView=(LinearLayout)app.findViewById(R.id.popup_menu);
		    btnDelete=(Button)app.findViewById(R.id.btnDelete);
		    btnCancel=(Button)app.findViewById(R.id.btnCancel);
		    
		    btnDelete.setOnClickListener(btnDeleteClick);
		    btnCancel.setOnClickListener(btnCancelClick);
		    
		    ((TextView)menu.findViewById(R.id.txt_UserName)).setText(Pref.getValue(this, Const.FIRSTNAME, "").toUpperCase());
		    
		    if(Utils.screen_al==null)
			{
				Utils.screen_al=new ArrayList<>();
			}
			// Registering here lets Utils.closeAllScreens finish this activity on logout;
			// onDestroy removes the entry again.
			Utils.screen_al.add(this);
		    
		    btn_Calendar.setOnClickListener(new View.OnClickListener() 
		    {
				
				@Override
				public void onClick(View v) 
				{
					startActivity(new Intent(Messages.this, Calendar.class));
					finish();
				}
			});
		    
		    btn_Invite.setOnClickListener(new View.OnClickListener() 
		    {
				
				@Override
				public void onClick(View v) 
				{
					startActivity(new Intent(Messages.this, Invites.class));
					finish();
				}
			});
		    
		    btn_Upcoming.setOnClickListener(new View.OnClickListener() 
		    {
				
				@Override
				public void onClick(View v) 
				{
					startActivity(new Intent(Messages.this, UpComing.class));
					finish();
				}
			});
		    
		    btn_Group.setOnClickListener(new View.OnClickListener() 
		    {
				
				@Override
				public void onClick(View v) 
				{
					startActivity(new Intent(Messages.this, Group.class));
					finish();
				}
			});
		    
		    btn_Messages.setOnClickListener(new View.OnClickListener() 
		    {
				
				@Override
				public void onClick(View v) 
				{
					// Does not start a new screen; it reuses the header's menu toggle to slide the
					// menu away. header is assigned further down, but this runs only on a click,
					// after onCreate has finished.
					header.btnLeft.performClick();
				}
			});
		    
		    btn_UpdateProfile.setOnClickListener(new View.OnClickListener() 
		    {
				
				@Override
				public void onClick(View v) 
				{
					startActivity(new Intent(Messages.this, UpdateProfile.class));
					finish();
				}
			});
		    
		    btn_Logout.setOnClickListener(new View.OnClickListener() 
		    {
				
				@Override
				public void onClick(View v) 
				{
					// Full logout finishes every registered screen first, then clears the login
					// flag and opens Login.
					Utils.closeAllScreens();
					Pref.setValue(Messages.this, Const.ISLOGIN, "0");
					startActivity(new Intent(Messages.this, Login.class));
					finish();
				}
			}); 
		    
		    bt_logout.setOnClickListener(new View.OnClickListener() 
		    {
		    	
		    	@Override
		    	public void onClick(View v) 
		    	{
		    		// Unlike btn_Logout, this path does not call closeAllScreens, so other
		    		// registered screens stay open.
		    		Pref.setValue(Messages.this, Const.ISLOGIN, "0");
					startActivity(new Intent(Messages.this, Login.class));
					finish();
		    	}
		    });
		    
		    btn_DeleteAll.setOnClickListener(new View.OnClickListener() 
		    {
				
				@Override
				public void onClick(View v) 
				{
					popupView.setVisibility(View.VISIBLE);
					popupView.startAnimation(AnimationUtils.loadAnimation(Messages.this, R.anim.popup_show));
				}
			});
		    
		    header = (Header)app.findViewById(R.id.messages_header);
		    header.pageTitle.setText("Messages");
		    header.img_Left.setVisibility(View.VISIBLE);
		    header.img_Right.setVisibility(View.VISIBLE);
		    header.txt_Right.setVisibility(View.VISIBLE);
		    header.img_Left.setBackgroundResource(R.drawable.more);
		    header.txt_Right.setText("Done");
			
			header.btnRight.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					startActivity(new Intent(Messages.this, Calendar.class));
					finish();
				}
			});
			
			// The left header button slides between the menu and the messages page.
			header.btnLeft.setOnClickListener(new Utils.ClickListenerForScrolling(scrollView,menu));
			/*Menu first, then the app view; scroll to the app view (index 1) by default*/
			View[] children = {menu, app};
			int scrollToViewIdx = 1;
			scrollView.initViews(children, scrollToViewIdx, new Utils.SizeCallbackForMenu(header.btnLeft));
		    
			messagesList=(ListView)app.findViewById(R.id.messagesList);
			
			// Needs messagesList and btn_DeleteAll assigned first, since it writes to both.
			bindMessageList();
		}
		catch(Exception e)
		{
			// Any failure above is only logged, so the screen can be left partly wired.
			Log.error(getClass() + " :: " + "onCreate() ", e);
			e.printStackTrace();
		}
	}
	
	public void bindMessageList()
	{
		new UserBll(this).Delete();
		
		objList=new ArrayList<MessageBean>();
		
		objList=new UserBll(Messages.this).MessageList();
		
		// Once hidden, btn_DeleteAll is never shown again by this class, even if messages appear
		// later.
		if(objList.size()<=0)
		{
			btn_DeleteAll.setVisibility(View.GONE);
		}
		
		// A fresh adapter is built for every load instead of updating the old one.
		messagesList.setAdapter(new messagesAdapter(Messages.this, objList));
		
	}
	
	View.OnClickListener btnDeleteClick=new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			popupView.startAnimation(AnimationUtils.loadAnimation(Messages.this, R.anim.popup_hide));
			
			// Visibility is set to GONE straight after starting the hide animation, not when it
			// ends.
			popupView.setVisibility(View.GONE);
			
			// Entries set to false are skipped; a new UserBll is created for every id that is
			// deleted.
			for (int i : check.keySet()) 
			{
				 if(check.get(i)==true)
				  {
					  new UserBll(Messages.this).DeleteMessage(i);
				  }
			}
			
			if(objList==null)
			{
				objList=new ArrayList<MessageBean>();
			}
			
			// Reloads from storage so the list shows only what remains after the deletions.
			objList=new UserBll(Messages.this).MessageList();
			
			if(objList.size()<=0)
			{
				btn_DeleteAll.setVisibility(View.GONE);
			}
			
			messagesList.setAdapter(new messagesAdapter(Messages.this, objList));
		}
	};
	
	View.OnClickListener btnCancelClick=new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			popupView.startAnimation(AnimationUtils.loadAnimation(Messages.this, R.anim.popup_hide));
			popupView.setVisibility(View.GONE);
		}
	};
	
	
	@Override
	protected void onResume() 
	{
		// The badge hides only for the exact string "0"; any other stored value, including a
		// non-numeric one, is shown as the badge text.
		if(Pref.getValue(Messages.this, Const.NO_OF_PENDING_EVENT, "0").equals("0"))
    	{
    		menu.findViewById(R.id.bageContainer).setVisibility(View.GONE);
    	}
    	else
    	{
    		menu.findViewById(R.id.bageContainer).setVisibility(View.VISIBLE);
    	}
    	((TextView)menu.findViewById(R.id.bageValue)).setText(Pref.getValue(Messages.this, Const.NO_OF_PENDING_EVENT, "0"));
    	super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregisters so closeAllScreens no longer reaches this destroyed activity.
		if (Utils.screen_al != null)
			Utils.screen_al.remove(this);
	}
}
