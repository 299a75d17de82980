/*
 * Lists the groups stored on the device as rows built from the group_row layout, each showing the
 * group's name and its member count from MemberBll. The FROM_EVENT extra picks one of two modes.
 * In picker mode, tapping a group that has members opens Member for a result, which this screen
 * passes back to its caller. In normal mode the screen sits beside a sliding side menu, and an
 * Edit toggle shows per-row delete controls. A delete goes through DeleteGroupApi, and its reply
 * arrives in handler, which removes the group locally and shows a popup that WaitProc dismisses
 * later.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.DeleteGroupApi;
import com.BradeVia.ZeeCal.bean.GroupBean;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bll.GroupBll;
import com.BradeVia.ZeeCal.bll.MemberBll;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.uc.MyHorizontalScrollView;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;

public class Group extends Activity
{
	public static String TAG = "Group";
	private View app;
	private ImageView btn_AddGroup;
	private GroupRow groupRow;
	private LinearLayout list_group;
	/**
	 * Filled by each GeneratUI pass; its size also tells that pass which row is last.
	 */
	private ArrayList<GroupBean> objList = null;
	/**
	 * Reassigned for every group while rows are built, so it only holds the members of the row
	 * currently being built.
	 */
	private ArrayList<MemberBean> m_objList = null;
	private Button btn_Invite;
	private Button btn_Calendar;
	private Button btn_Upcoming;
	private Button btn_Group;
	private Button btn_Messages;
	private Button btn_UpdateProfile;
	private LinearLayout btn_Logout;
	
	private View menu;
	private Header header;
	private Button bt_logout;
	
	/**
	 * Timer thread for the popup shown after a delete; the popup's cancel listener interrupts it.
	 */
	private WaitProc waitProc = null;
	/**
	 * Set once in onCreate; it decides the layout there, whether onResume rebuilds the list, and
	 * which click handlers GeneratUI attaches.
	 */
	private boolean fromEvent;
	/**
	 * Row view captured when a Delete button is tapped; handler removes it once the server
	 * confirms the delete.
	 */
	private View rowToRemove;
	private Dialog alert = null;
	private MyHorizontalScrollView scrollView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		fromEvent = false;
		// Utils.screen_al is a shared list of open screens; adding this one lets a logout close it
		// through Utils.closeAllScreens, and onDestroy takes it out again.
		if(Utils.screen_al==null)
			Utils.screen_al = new ArrayList();
		Utils.screen_al.add(this);
		
		try
		{
			// getStringExtra returns null when the extra is absent, so equals throws; the catch
			// turns that case into normal mode.
			if (getIntent().getStringExtra("FROM_EVENT").equals("1"))
				fromEvent = true;
		}
		catch (Exception e)
		{
			fromEvent = false;
		}
		
		if (fromEvent)
		{
			// Picker mode uses the group layout on its own, with no side menu, and the header's
			// left control acts as Cancel.
			setContentView(R.layout.group);
			
			Header header = (Header)findViewById(R.id.ZeeGroup_header);
			header.pageTitle.setText("Zee Groups");
			header.txt_Left.setVisibility(View.VISIBLE);
			header.txt_Left.setText("Cancel");
			header.btnRight.setVisibility(View.GONE);
			
			btn_AddGroup = (ImageView) findViewById(R.id.btn_AddGroup);
			list_group = (LinearLayout) findViewById(R.id.txt_group);
			btn_AddGroup.setVisibility(View.GONE);			
			
			header.btnLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});
			
			// The list is built only here in picker mode, because onResume rebuilds it only in
			// normal mode.
			GeneratUI();
		}
		else
		{
			try
			{					
				LayoutInflater inflater = LayoutInflater.from(this);
				// In normal mode the horizontal scroll view holds the menu and the group screen
				// side by side, and the header button slides between them.
				scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.horz_scroll_menu, null);
				setContentView(scrollView);
		
				menu = inflater.inflate(R.layout.menu, null);
				app = inflater.inflate(R.layout.group, null);				
				
				btn_Invite = (Button) menu.findViewById(R.id.btn_Invites);
				btn_Calendar = (Button) menu.findViewById(R.id.btn_Calendar);
				btn_Upcoming = (Button) menu.findViewById(R.id.btn_Upcoming);
				btn_Group = (Button) menu.findViewById(R.id.btn_Groups);
				btn_Logout = (LinearLayout) menu.findViewById(R.id.btn_Logout);		
				bt_logout = (Button)menu.findViewById(R.id.bt_logout);
				
				
				btn_Group.setBackgroundResource(R.drawable.bg_btn_menu_anim);				
				
				btn_Messages = (Button) menu.findViewById(R.id.btn_Messages);				
				btn_UpdateProfile = (Button) menu.findViewById(R.id.btn_UpdateProfile);				
				
				TextView txt_VersionName = (TextView)menu.findViewById(R.id.txt_VersionName);
				// %02d pads the build number to two digits, so "7" shows as "(07)". A value that
				// does not parse as an int throws, and the catch below then skips the rest of this
				// setup.
				txt_VersionName.setText("Version "+Utils.getVersionName(Group.this) + "(" + String.format("%02d", Integer.parseInt(Const.CurrentBuildNumber)) + ")");
				
				TextView txt_UserName = (TextView)menu.findViewById(R.id.txt_UserName);
				txt_UserName.setText(Pref.getValue(Group.this, Const.FIRSTNAME, "").toUpperCase());
				
				btn_Calendar.setOnClickListener(new View.OnClickListener() 
				{						
					@Override
					public void onClick(View v) 
					{
						startActivity(new Intent(Group.this, Calendar.class));
						finish();
					}
				});				
				
				btn_Invite.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						startActivity(new Intent(Group.this, Invites.class));
						finish();
					}
				});
				
				btn_Upcoming.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						startActivity(new Intent(Group.this, UpComing.class));
						finish();
					}
				});
				
				btn_Group.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Already on the groups screen, so this taps the header's left button to
						// slide the menu away. The header field is assigned further down, before
						// any click can arrive.
						header.btnLeft.performClick();
					}
				});

				btn_Messages.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						startActivity(new Intent(Group.this, Messages.class));
						finish();
					}
				});
								
				btn_UpdateProfile.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						startActivity(new Intent(Group.this, UpdateProfile.class));
					    finish();
					}
				});
				
				btn_Logout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						// Closes every registered screen, clears the login flag so Login is shown
						// next, and opens Login.
						Utils.closeAllScreens();
						Utils.screen_al = null;
						Pref.setValue(Group.this, Const.ISLOGIN, "0");
						startActivity(new Intent(Group.this, Login.class));
						finish();
					}
				});	
				
				bt_logout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						Utils.closeAllScreens();
						Pref.setValue(Group.this, Const.ISLOGIN, "0");
						startActivity(new Intent(Group.this, Login.class));
						finish();
					}
				});
				
				btn_AddGroup = (ImageView) app.findViewById(R.id.btn_AddGroup);
				list_group = (LinearLayout) app.findViewById(R.id.txt_group);
								
				// Unlike picker mode, which uses a local variable, this assigns the header field,
				// so the Groups menu button can reach it.
				header = (Header)app.findViewById(R.id.ZeeGroup_header);
				header.pageTitle.setText("Zee Groups");
				header.img_Left.setVisibility(View.VISIBLE);
	    		header.txt_Right.setVisibility(View.VISIBLE);
	    		header.img_Left.setBackgroundResource(R.drawable.more);
	    		header.txt_Right.setText("Edit");
				
				// Toggles between edit mode (delete controls shown) and normal mode
				header.btnRight.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						// The right header label is the only record of the mode: "Edit" means
						// normal mode and "Done" means edit mode.
						if (header.txt_Right.getText().toString().equals("Edit"))
						{
							header.txt_Right.setText("Done");
							
							// Entering edit mode makes row taps inert, resets each minus control
							// to collapsed ("0"), shows it, and hides the arrow.
							for (int i=0; i<list_group.getChildCount(); i++)
							{
								list_group.getChildAt(i).findViewById(R.id.ll_Group_Row).setClickable(false);
								list_group.getChildAt(i).findViewById(R.id.ll_Group_Row).setFocusable(false);
								list_group.getChildAt(i).findViewById(R.id.RL_Minus).setTag("0");
								list_group.getChildAt(i).findViewById(R.id.RL_Minus).setVisibility(View.VISIBLE);
								list_group.getChildAt(i).findViewById(R.id.img_Arrow).setVisibility(View.GONE);
								
								if (list_group.getChildAt(i).findViewById(R.id.RL_Minus).getTag().equals("0"))
								{
									list_group.getChildAt(i).findViewById(R.id.RL_Minus).setVisibility(View.VISIBLE);
									list_group.getChildAt(i).findViewById(R.id.RL_Minus).setBackgroundResource(R.drawable.red_ovel_container);
									((RelativeLayout)list_group.getChildAt(i).findViewById(R.id.RL_Minus)).getChildAt(0).setBackgroundResource(R.drawable.minus_horizontal);
								}
							}
						}
						else
						{
							// Leaving edit mode restores row taps, hides every minus control and
							// Delete button, and brings back the arrow only for rows with members.
							header.txt_Right.setText("Edit");
							for (int i=0; i<list_group.getChildCount(); i++)
							{
								list_group.getChildAt(i).findViewById(R.id.ll_Group_Row).setClickable(true);
								list_group.getChildAt(i).findViewById(R.id.ll_Group_Row).setFocusable(true);
								list_group.getChildAt(i).findViewById(R.id.RL_Minus).setTag("0");
								list_group.getChildAt(i).findViewById(R.id.img_Arrow).setBackgroundResource(R.drawable.arrow);
								
								list_group.getChildAt(i).findViewById(R.id.btn_Delete).setVisibility(View.GONE);
								// This relies on GeneratUI writing exactly "0 members" for an
								// empty group; if that text changes, empty rows will show an
								// arrow.
								list_group.getChildAt(i).findViewById(R.id.img_Arrow).setVisibility(((TextView) list_group.getChildAt(i).findViewById(R.id.txt_MemberTotal)).getText().toString().equals("0 members") ? View.GONE : View.VISIBLE);
								list_group.getChildAt(i).findViewById(R.id.RL_Minus).setVisibility(View.GONE);
							}
						}
					}
				});
					
				btn_AddGroup.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// The current screen is not finished, so onResume rebuilds the list when
						// the user returns and a new group shows up.
						startActivity(new Intent(Group.this, GroupDefination.class));
					}
				});
				
				// The left header button slides the menu in and out of view.
				header.btnLeft.setOnClickListener(new Utils.ClickListenerForScrolling(scrollView,menu));
				View[] children = new View[] { menu, app };
				// Scroll to app (view[1]) when layout finished.
				int scrollToViewIdx = 1;
				scrollView.initViews(children, scrollToViewIdx, new Utils.SizeCallbackForMenu(header.btnLeft));
			}
			catch (Exception e)
			{
				com.BradeVia.ZeeCal.utils.Log.error(getClass()+" :: "+"onCreate()"+" ",e);
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Updates the pending-event badge from the NO_OF_PENDING_EVENT preference, hiding it when the
	 * count is "0", then rebuilds the list. This is skipped in picker mode, where menu is never
	 * inflated and so stays null.
	 */
	protected void onResume()
	{
		if (!fromEvent)
		{
			if (Pref.getValue(Group.this, Const.NO_OF_PENDING_EVENT, "0").equals("0"))
			{
				menu.findViewById(R.id.bageContainer).setVisibility(View.GONE);
			}
			else
			{
				menu.findViewById(R.id.bageContainer).setVisibility(View.VISIBLE);
			}
			((TextView)menu.findViewById(R.id.bageValue)).setText(Pref.getValue(Group.this, Const.NO_OF_PENDING_EVENT, "0"));			
			
			GeneratUI();
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (Utils.screen_al != null)
			Utils.screen_al.remove(this);
	}
	
	/**
	 * Clears list_group and adds one row per group returned by GroupBll.SelectAllGroup, looking up
	 * each group's members through MemberBll. If no groups come back, it shows a toast and leaves
	 * the list empty. An exception is logged, and any rows already added stay in place.
	 */
	private void GeneratUI()
	{
		try			
		{		
			list_group.setVisibility(View.VISIBLE);
			list_group.removeAllViews();
			
			// One-based row position. With 3 groups, rows 1 and 2 keep their divider and row 3,
			// where count equals the size, hides it.
			int count = 1;
			objList = new ArrayList<GroupBean>();
			objList = new GroupBll(Group.this).SelectAllGroup();
			if(objList!=null && objList.size()>0)
			{
				for(GroupBean groupBean : objList)
				{
					m_objList = new ArrayList<MemberBean>();
					
					groupRow = new GroupRow();
					// With a null root, the third argument has no effect and the row's own root
					// view is returned; it is attached to list_group at the end of the loop.
					View inflate=LayoutInflater.from(Group.this).inflate(R.layout.group_row, null,true);
					
					groupRow.txt_GroupName = (TextView) inflate.findViewById(R.id.txt_GroupName);
					groupRow.txt_MembetTotal = (TextView) inflate.findViewById(R.id.txt_MemberTotal);
					groupRow.btn_minuse = (RelativeLayout) inflate.findViewById(R.id.RL_Minus);
					groupRow.img_Arrow = (ImageView) inflate.findViewById(R.id.img_Arrow);
					groupRow.btn_Delete = (Button) inflate.findViewById(R.id.btn_Delete);
					groupRow.ll_Group_Row=(LinearLayout) inflate.findViewById(R.id.ll_Group_Row);
					groupRow.group_Member = (RelativeLayout) inflate.findViewById(R.id.group_Member);
					groupRow.group_Selection = (RelativeLayout) inflate.findViewById(R.id.group_Selection);
					groupRow.viewLine = inflate.findViewById(R.id.g_ViewLine);
										
					m_objList = new MemberBll(Group.this).SelectMember(groupBean.groupID);
					groupRow.txt_GroupName.setText(groupBean.groupName);
					
					// The arrow and the count label both depend on whether the group has any
					// members.
					if (m_objList != null && m_objList.size() > 0)
					{
						groupRow.img_Arrow.setVisibility(View.VISIBLE);
						groupRow.txt_MembetTotal.setText(String.valueOf(m_objList.size()) + " members");
					}
					else
					{
						groupRow.img_Arrow.setVisibility(View.GONE);
						groupRow.txt_MembetTotal.setText("0 members");
					}
					
					// In picker mode only groups with members get click handlers, so tapping an
					// empty group does nothing.
					if (fromEvent)
					{
						if (m_objList != null && m_objList.size() > 0)
						{
							groupRow.img_Arrow.setPadding(10, 10, 10, 10);
							groupRow.img_Arrow.setVisibility(View.VISIBLE);
							// The tag "id,name" is how the click handler learns which group was
							// tapped.
							groupRow.group_Selection.setTag(String.valueOf(groupBean.groupID) + "," + groupBean.groupName);
							groupRow.group_Selection.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) 
								{
									// The tag is "id,name". group[1] keeps the whole name, commas
									// included.
									String[] group = v.getTag().toString().split(",", 2);
									Intent intent = new Intent(Group.this, Member.class);
									intent.putExtra("GROUP_NAME", group[1]);
									intent.putExtra("GROUP_ID", group[0]);
									intent.putExtra("FROM_EVENT", "1");
									// Request code 1 brings Member's result back to
									// onActivityResult, which forwards it to this screen's caller.
									startActivityForResult(intent, 1);
								}
							});
							
							// The member area behaves the same as the selection area, so a tap on
							// either part of the row picks the group.
							groupRow.group_Member.setClickable(true);
							groupRow.group_Member.setFocusable(true);
							groupRow.group_Member.setTag(String.valueOf(groupBean.groupID) + "," + groupBean.groupName);
							groupRow.group_Member.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) 
								{
									String[] group = v.getTag().toString().split(",", 2);
									Intent intent = new Intent(Group.this, Member.class);
									intent.putExtra("GROUP_NAME", group[1]);
									intent.putExtra("GROUP_ID", group[0]);
									intent.putExtra("FROM_EVENT", "1");
									startActivityForResult(intent, 1);
								}
							});
						}
					}
					else
					{
						if (m_objList != null && m_objList.size() > 0)
						{
							groupRow.img_Arrow.setBackgroundResource(R.drawable.arrow);
						}
						
						// Tag "0" means this row's Delete button is hidden, and "1" means it is
						// shown.
						groupRow.btn_minuse.setTag("0");
						
						// Only one row may show its delete button at a time
						groupRow.btn_minuse.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) 
							{
								// First collapses every other row, which keeps at most one Delete
								// button visible.
								for (int i=0; i<list_group.getChildCount(); i++)
								{									
									if (list_group.getChildAt(i).findViewById(R.id.RL_Minus) != view)
									{
										list_group.getChildAt(i).findViewById(R.id.RL_Minus).setTag("0");
										((RelativeLayout)list_group.getChildAt(i).findViewById(R.id.RL_Minus)).getChildAt(0).setBackgroundResource(R.drawable.minus_horizontal);
										list_group.getChildAt(i).findViewById(R.id.btn_Delete).setVisibility(View.GONE);
									}
								}
								
								// Two parents up from the minus control is the ancestor that holds
								// this row's Delete button in the group_row layout; this toggles
								// that button and the minus icon.
								if (view.getTag().equals("0"))
								{
									((View) view.getParent().getParent()).findViewById(R.id.btn_Delete).setVisibility(View.VISIBLE);
									view.setTag("1");
									((RelativeLayout)view).getChildAt(0).setBackgroundResource(R.drawable.minus_vertical);
								}
								else
								{
									((View) view.getParent().getParent()).findViewById(R.id.btn_Delete).setVisibility(View.GONE);
									view.setTag("0");
									((RelativeLayout)view).getChildAt(0).setBackgroundResource(R.drawable.minus_horizontal);
								}
							}
						});
						
						// The group id is kept as an Integer, and its toString form is the id sent
						// to DeleteGroupApi.
						groupRow.btn_Delete.setTag(Integer.valueOf(groupBean.groupID));
						
						groupRow.btn_Delete.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) 
							{
								// Three parents up from the Delete button is expected to be the
								// row's root, the view added to list_group, because only a direct
								// child can be removed by list_group.removeView.
								rowToRemove=(View)view.getParent().getParent().getParent();
								
								if (WebInterface.isOnline(Group.this))
								{
									// The result comes back through handler as a message with what
									// 6.
									new DeleteGroupApi(Group.this, handler, view.getTag().toString()).execute();
								}
								else
								{
									Utils.showAlert(Group.this, "Sorry! No Network available");
								}
							}
						});
						
						// In normal mode a row tap opens Member without FROM_EVENT, and not for a
						// result.
						groupRow.ll_Group_Row.setTag(String.valueOf(groupBean.groupID) + "," + groupBean.groupName);
						groupRow.ll_Group_Row.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v) 
							{
								String[] group = v.getTag().toString().split(",", 2);
								Intent intent = new Intent(Group.this, Member.class);
								intent.putExtra("GROUP_NAME", group[1]);
								intent.putExtra("GROUP_ID", group[0]);
								startActivity(intent);
							}
						});						
					}					
					
					// Hides the divider under the last row only.
					if (count == objList.size())
					{
						groupRow.viewLine.setVisibility(View.GONE);
					}
				
					list_group.addView(inflate);
					count++;
				}
			}
			else
			{
				Toast.makeText(Group.this, "Group not found.", Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.error(""+getClass(), e);
		}
	}
	
	/**
	 * Holds the views of one row while it is built. A new instance is made for every group, and
	 * the groupRow field is overwritten each time, so it does not track rows after the loop.
	 */
	private class GroupRow
	{
		public TextView txt_GroupName;
		public TextView txt_MembetTotal;
		public Button btn_Delete;
		public ImageView img_Arrow;
		public LinearLayout ll_Group_Row;
		public RelativeLayout btn_minuse;
		public RelativeLayout group_Selection;
		public RelativeLayout group_Member;
		public View viewLine;
		
		public GroupRow() 
		{
			txt_GroupName = null;
			txt_MembetTotal = null;
			btn_Delete = null;
			img_Arrow=null;
			ll_Group_Row=null;
			btn_minuse = null;
			group_Selection = null;
			group_Member = null;
			viewLine = null;
		}
	}
	
	/**
	 * Created on the thread that builds the activity, so its messages run on the UI thread. Only
	 * what 6 with arg2 0 is handled, read as a successful delete of group arg1; every other
	 * message is ignored.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 6)
			{
				if (msg.arg2 == 0)
				{
					// Removes the group and its members from local storage by the id the API
					// returned.
					new GroupBll(Group.this).Delete(String.valueOf(msg.arg1));
					new MemberBll(Group.this).DeleteMember(String.valueOf(msg.arg1));
					
					// rowToRemove holds only the row from the most recent Delete tap.
					if(rowToRemove!=null)
					{
						list_group.removeView(rowToRemove);
					}
					
					// After the removal, the new last row has its divider hidden, or the list is
					// hidden when no rows are left.
					if (list_group.getChildCount() > 0)
						list_group.getChildAt(list_group.getChildCount()-1).findViewById(R.id.g_ViewLine).setVisibility(View.GONE);
					else
						list_group.setVisibility(View.GONE);
					
					// msg.obj holds "title,message" for the popup
					if (msg.obj != null && !msg.obj.equals(""))
					{
						// msg.obj must contain at least one comma. The text before the first comma
						// is the title and the rest, later commas included, is the message.
						alert = Utils.showPopUpAlertDialog(Group.this, ((String)msg.obj).split(",")[0],((String)msg.obj).split(",", 2)[1]);
						alert.show();
						// The popup's message length sets how long WaitProc waits before
						// dismissing it.
						waitProc = new WaitProc(((String)msg.obj).split(",", 2)[1].length(), alert, 6);
						waitProc.start();
						// If the user cancels first, interrupting the timer makes its sleep throw,
						// so it never sends the late dismiss.
						alert.setOnCancelListener(new DialogInterface.OnCancelListener() 
						{
							
							@Override
							public void onCancel(DialogInterface dialog) 
							{
								alert.dismiss();
								waitProc.interrupt();
								waitProc = null;
								alert = null;
							}
						});						
					}					
				}
			}
		}
	};	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        // A picker result from Member with RESULT_OK is forwarded to the caller with ISMORE "1",
        // and this screen closes. A result that is not OK leaves the screen open.
        if (requestCode == 1 && resultCode == RESULT_OK)
		{
        	data.putExtra("ISMORE", resultCode == RESULT_OK ? "1" : "0");
			setResult(RESULT_OK,data);
			finish();
		}
        else if (requestCode == 2)
        {
        	// For request code 2, any result code is passed through, with ISMORE "1" for RESULT_OK
        	// and "0" otherwise.
        	data.putExtra("ISMORE", resultCode == RESULT_OK ? "1" : "0");
			setResult(resultCode,data);
			finish();
        }
        	
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Dismisses the given dialog after a delay that grows with the message length
	private class WaitProc extends Thread 
	{
		/**
		 * Dialog to close and the length of its message; what is stored but not read in this
		 * class.
		 */
		private Dialog alertDialog = null;
		private int length = 0;
		private int what;
		
		public WaitProc(int _length, Dialog _alertDialog, int _what) 
		{
			length = _length;
			alertDialog = _alertDialog;
			what = _what;
		}
		
		@Override
		public void run() {
			int second;
			try 
			{
				// Messages of up to 50 characters wait 10 seconds. Longer ones add 2 seconds per
				// started block of 10 characters past 50: 51 characters give 12 s, 60 give 14 s,
				// and 75 give (25/10+1)*2+10 = 16 s.
				if (length <= 50)
					second = 10;
				else
				{
					second = ((length-50)/10+1) * 2;
					second += 10;
				}
				
				sleep(second * 1000);
				// The dismiss is handed to waitHandler rather than done here on the worker thread.
				waitHandler.sendEmptyMessage(0);
			} 
			catch (InterruptedException e) 
			{
				Log.error(""+getClass(), e);
			}
		}
		
		
		/**
		 * This field initializer runs inside the constructor, so waitHandler binds to the Looper of
		 * the thread that creates WaitProc. Here that is the main thread, from Group.handler, so
		 * dismiss() runs on the UI thread and not on this worker thread.
		 */
		private Handler waitHandler = new Handler() {
			@Override
	    	public void handleMessage(Message msg) {
				
				try 
				{
					// Any exception from dismiss is logged, not thrown.
					alertDialog.dismiss();
					alertDialog = null;
				} 
				catch (Exception e) {
					e.printStackTrace();
					Log.error(""+getClass()+":::WaitProc handler():: ", e);
				}
			}
		};
		
	}	
}
