/*
 * Builds an invitee list for an event in the static objList, which callers read after this screen
 * returns. Members come from manual entry, an address-book picker (request 1) and two group
 * pickers (requests 2 and 3). Each source skips mobile numbers already in the list and the user's
 * own number (Pref USERNAME), and marks each member it appends as selected in _slectList under its
 * objList index. GeneratUI redraws the rows from objList and _slectList, and tapping a row toggles
 * its key. Done either trims objList to the selected entries and returns RESULT_OK, or first posts
 * queued new members through AddMemberApi and finishes from handler or WaitProc.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.AddMemberApi;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bean.UserBean;
import com.BradeVia.ZeeCal.bll.MemberBll;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One row per objList entry is shown, except the user's own number; selection lives only in
 * _slectList until Done rebuilds objList from it.
 */
public class Event_Add_Invitees extends Activity implements View.OnClickListener{
	
	
	public static String TAG							=  	"Event_Add_Invitees";
	private InputMethodManager inputMethodManager 		= 	null;
	private EditText inviteFirstname;
	private EditText invitePhone;
	private Button btnAddressBook;
	private Button btnZeeGrop;
    private LinearLayout memberList;
	/**
	 * Static, so it is shared with the calling screen and outlives this instance; after Done it
	 * holds only the selected members, or is null when none were selected.
	 */
	public static ArrayList<MemberBean> objList;
	/**
	 * Holds the entries objList had on entry; Cancel rebuilds objList from it, so additions and
	 * deselections made here are dropped.
	 */
	private ArrayList<MemberBean> objListTmp;
	private RelativeLayout btn_minuse;  		//--Btn-Inside-Btn-Minus---Invite-->
	private ImageView img_Delete;				//--Btn-Inside-Btn-Minus---Invite-->
    private boolean listOpenedOnCreate;
	/**
	 * Members entered by hand or picked from the address book that Done posts to groupId; nothing
	 * is queued while skipAddToGroup is true.
	 */
	private ArrayList<MemberBean> objListNewMember;
    /**
     * Set by request 2 when the picked group has at least one member or GROUPID is negative; it
     * then blocks queuing and the AddMemberApi post.
     */
    private boolean skipAddToGroup;
	
    static int StartX= 0;  
	static int StartY= 0;
	static int EndX = 0;
	static int EndY = 0;
	/**
	 * Value of FROM_EVENT_GROUP: "0" and "1" show Add Invitees, "2" Share With, "3" the update
	 * title; only "1" opens the group list at start and enables posting.
	 */
	private String tag = "0";

    private Dialog alert = null;
    private WaitProc waitProc = null;
    /**
     * Assigned only by a successful request 2 with a non-negative GROUPID, and used as the target
     * of AddMemberApi.
     */
    private int groupId;
    /**
     * Keys are objList indices of selected rows and the value is only a marker; the keys stay
     * valid because this screen only appends to objList until it finishes.
     */
    private HashMap<Integer, String> _slectList = new HashMap<Integer, String>();
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_add_invitees);
		
		inviteFirstname = (EditText) findViewById(R.id.inviteFirstname);
		invitePhone = (EditText) findViewById(R.id.invitePhone);
		
		Button btnAddImd = (Button)findViewById(R.id.addImmed);
        btnAddImd.setOnClickListener(this);
        
        // Shared registry of open screens, created on first use; this instance leaves it in
        // onDestroy.
        if(Utils.screen_al == null)
			Utils.screen_al = new ArrayList<Activity>();
		
		Utils.screen_al.add(this);
		
		// Taken before any member is added here, so Cancel can return to exactly this state.
		objListTmp = new ArrayList<MemberBean>();
		if(objList != null)
			objListTmp.addAll(objList);

        listOpenedOnCreate = false;
		
		inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMethodManager.showSoftInput(inviteFirstname,InputMethodManager.SHOW_IMPLICIT);
        inputMethodManager.showSoftInput(invitePhone,InputMethodManager.SHOW_IMPLICIT);
		try{
			tag = getIntent().getStringExtra("FROM_EVENT_GROUP");
			if(tag == null)
				tag = "0";
			// With "1" the group list opens at once under request 2, and listOpenedOnCreate makes
			// its result finish this screen unless it returns ISMORE "1".
			if(tag.equals("1")){
				startActivityForResult(new Intent(this, Event_Invitees_List.class), 2);
                listOpenedOnCreate=true;
			}
		}catch(Exception e)
		{
           listOpenedOnCreate=false;
		}

		Header header = (Header) findViewById(R.id.header);
		header.txt_Left.setVisibility(View.VISIBLE);
		header.txt_Right.setVisibility(View.VISIBLE);

		
		if(tag.equals("1") || tag.equals("0")){
			header.pageTitle.setText("Add Invitees");
		}else if(tag.equals("2")){
			header.pageTitle.setText("Share With");
		}else if(tag.equals("3")){
			header.pageTitle.setText("Upadate Invitees");
		}
		
		header.txt_Left.setText("Cancel");
		header.txt_Right.setText("Done");
		header.btnLeft.setBackgroundResource(R.drawable.btn_dark_gray_anim);
		
		header.btnLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        
		        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
		        
		        // A fresh list is built from the snapshot, so the caller sees the members that
		        // were present on entry.
		        objList = null;
		        objList = new ArrayList<MemberBean>();
		        objList.addAll(objListTmp);
		        setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		header.btnRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        
		        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
                // Posting happens only for tag "1", when no non-empty group was picked and at
                // least one new member is queued; offline, an alert is shown and the screen stays
                // open.
                if(tag.equals("1") && !skipAddToGroup && objListNewMember != null && objListNewMember.size() > 0){
                    if(WebInterface.isOnline(Event_Add_Invitees.this))
                    {
                        new AddMemberApi(Event_Add_Invitees.this,handler,String.valueOf(groupId),objListNewMember).execute();
                    }else {
                        Utils.showAlert(Event_Add_Invitees.this, "Sorry! No Network available");
                    }
                }else {
                    // Selected entries are collected in the map's iteration order, which HashMap
                    // does not define, so the returned order can differ from the on-screen order.
                    ArrayList<MemberBean> newObjList = new ArrayList<MemberBean>();

                    for (Iterator iterator = _slectList.keySet().iterator(); iterator.hasNext(); ) {
                        int index = (Integer) iterator.next();
                        newObjList.add(objList.get(index));
                    }

                    _slectList.clear();
                    // With nothing selected objList is left null rather than empty.
                    objList = null;
                    if (newObjList.size() > 0) {
                        objList = new ArrayList<MemberBean>();
                        objList.addAll(newObjList);
                    }
                    setResult(RESULT_OK);
                    finish();
                }

			}
		});
		btnAddressBook=(Button)findViewById(R.id.btnAddressbook);
		btnZeeGrop=(Button)findViewById(R.id.btnZeeGrop);
		
		btnAddressBook.setOnClickListener(this);
		btnZeeGrop.setOnClickListener(this);
		
		memberList = (LinearLayout)findViewById(R.id.memberList);
		memberList.setVisibility(View.GONE);

        // Every incoming member except the user's own number starts selected; the own number gets
        // no key and so is dropped when Done filters the list.
        if(objList != null && objList.size()>0)
        {
            for(int i=0;i<objList.size();i++)
            {
                if(!Pref.getValue(this, Const.USERNAME, "").equals(objList.get(i).m_mobile)) {
                    _slectList.put(i, "yes");
                }
            }
        }

		GeneratUI();
	}
	
	public void onClick(View v) {
		inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
		switch (v.getId()) {
		case R.id.addImmed:
					invitePhone.setError(null);
					// Both fields must be non-blank after trimming; otherwise the tap only hides
					// the keyboard.
					if (inviteFirstname.getText()!=null && invitePhone.getText().toString()!=null
							&& !inviteFirstname.getText().toString().trim().equalsIgnoreCase("")
							&& !invitePhone.getText().toString().trim().equalsIgnoreCase("")) {
						// Only the length of the trimmed text is tested, so any 10 characters pass
						// this check.
						if (invitePhone.getText().toString().trim().length() != 10) {
							invitePhone.setError("Enter a valid 10 digit mobile number.");
						}else{
							
							if(objList == null)
								objList = new ArrayList<MemberBean>();

                            if(objListNewMember == null)
                                objListNewMember = new ArrayList<MemberBean>();
							
							invitePhone.setError(null);
							
							MemberBean data = new MemberBean();
							data.memberID = 0;
							
							
							data.user=new UserBean();
							data.m_firstName=inviteFirstname.getText().toString().trim();
							data.m_mobile = invitePhone.getText().toString().trim();
							
							boolean isExist = false;
							// Duplicates are found by comparing trimmed mobile numbers, regardless
							// of name.
							for(MemberBean singlemember : objList){
								if(singlemember.m_mobile.trim().equals(data.m_mobile.trim())){
									isExist = true;
									break;
								}
							}
							
							// The fields are cleared for any new number, but the user's own number
							// is then neither listed nor queued, and no error is shown.
							if(isExist == false){
								inviteFirstname.setText("");
								invitePhone.setText("");

                                if(!Pref.getValue(this, Const.USERNAME, "").equals(data.m_mobile)) {
                                    if (!skipAddToGroup)
                                        objListNewMember.add(data);

                                    // The key is written before the append so it equals the new
                                    // index: with 3 members, key 3 is set and the member lands at
                                    // index 3.
                                    _slectList.put(objList.size(), "yes");
                                    objList.add(data);
                                }
							}else{
								invitePhone.setError("This Phone Number is alredy exists.");
							}
							
							GeneratUI();
						}
					}
			break;
		case R.id.btnAddressbook:
			Info.isFristTime = true;
			// The result arrives in onActivityResult under request code 1.
			startActivityForResult(new Intent(this, Info.class), 1);
			break;
		case R.id.btnZeeGrop:
			// Opens the group picker under request code 3; FROM_EVENT "1" is passed to it.
			Intent groupIntent = new Intent(this, com.BradeVia.ZeeCal.ui.Group.class);
			groupIntent.putExtra("FROM_EVENT", "1");
			startActivityForResult(groupIntent, 3);
			break;
		}
	}
	/**
	 * Rebuilds every row from objList and _slectList; the selection state is read from the map,
	 * not from the old views.
	 */
	private void GeneratUI(){
		try{
			int count= 0;
			// Old rows are removed first so repeated calls do not stack duplicates.
			memberList.removeAllViews();
			System.out.println("=========== test1 =========");
			if(objList != null){
				if(objList.size() > 0)
				{
					memberList.setVisibility(View.VISIBLE);
					for(final MemberBean data : objList){
						LayoutInflater inflater = LayoutInflater.from(this);
						View childview=inflater.inflate(R.layout.group_row, null, true);
						//----Btn-Group-Minuse-Invite-Friends-Start---------->
		     			btn_minuse = (RelativeLayout)childview.findViewById(R.id.RL_Minus);
		     			btn_minuse.setVisibility(View.GONE);

                        ImageView imageDetails = (ImageView)childview.findViewById(R.id.img_Arrow);
                        imageDetails.setVisibility(View.GONE);
		     			//----Btn-Group-Minuse-Invite-Friends-Stop-----------------> 
						
						if (Pref.getValue(this, Const.USERNAME, "").equals(data.m_mobile)) {
							childview.findViewById(R.id.g_ViewLine).setVisibility(View.GONE);
							count++;
						}else{
							System.out.println("=========== test=========");
							//------------Btn-Inside-Btn-Minus---Invite-Friends--Start--------------------------------->
							img_Delete =(ImageView)childview.findViewById(R.id.img_delete);
							//------------Btn-Inside-Btn-Minus---Invite-Friends--Stop---------------------------------->
							((TextView)childview.findViewById(R.id.txt_GroupName)).setText(data.m_firstName +" "+data.m_lastName);
							((TextView)childview.findViewById(R.id.txt_MemberTotal)).setText(data.m_mobile+"");
							
							childview.findViewById(R.id.ll_Group_Row).setFocusableInTouchMode(false);
							childview.findViewById(R.id.ll_Group_Row).setClickable(false);
							
							childview.findViewById(R.id.ll_Group_Row).setBackgroundColor(Color.parseColor("#00000000"));
							
							// Hides the divider when this member is last in objList; if the own
							// number is last, the row before it keeps its divider.
							if(count == objList.size()-1)
								childview.findViewById(R.id.g_ViewLine).setVisibility(View.GONE);
							
							Button btnDelete = (Button)childview.findViewById(R.id.btn_Delete);						
							btnDelete.setVisibility(View.GONE);
							// The row tag carries the objList index that the toggle listener reads
							// back as the _slectList key.
							childview.findViewById(R.id.ll_Group_Row).setTag(count);

                            Integer ind = count;

                            // btn_minuse's tag mirrors the selection ("1" selected, "0" not) and
                            // the toggle listener flips it.
                            if(_slectList.get(ind) != null){
                                img_Delete.setBackgroundResource(R.drawable.btn_selected);
                                btn_minuse.setTag("1");
                                childview.findViewById(R.id.ll_Group_Row).setBackgroundResource(R.drawable.bg_white_row);
                            }else{
                                img_Delete.setBackgroundResource(R.drawable.btn_not_selected);
                                btn_minuse.setTag("0");
                                childview.findViewById(R.id.ll_Group_Row).setBackgroundColor(Color.WHITE);
                            }

							btn_minuse.setVisibility(View.VISIBLE);
							//--Btn-Inside-Btn-Minus---Invite-Friends--Start------------------------------------->
							btn_minuse.setOnClickListener(new View.OnClickListener() {
								
								public void onClick(View v) {
                                    // getParent().getParent() climbs from RL_Minus to the
                                    // group_row view to reach ll_Group_Row; child 0 of RL_Minus
                                    // gets the selection image.
                                    if(v.getTag().equals("0")){
                                        v.setTag("1");
                                        ((ViewGroup)v.getParent().getParent()).findViewById(R.id.ll_Group_Row)
                                                .setBackgroundResource(R.drawable.bg_white_row);
                                        ((ViewGroup)v).getChildAt(0).setBackgroundResource(R.drawable.btn_selected);

                                        Integer ind = (Integer)((ViewGroup)v.getParent().getParent()).findViewById(R.id.ll_Group_Row)
                                                .getTag();
                                        _slectList.put(ind, "yes");

                                    }else{
                                        v.setTag("0");
                                        ((ViewGroup)v.getParent().getParent()).findViewById(R.id.ll_Group_Row)
                                                .setBackgroundColor(Color.WHITE);
                                        ((ViewGroup)v).getChildAt(0).setBackgroundResource(R.drawable.btn_not_selected);

                                        Integer ind = (Integer)((ViewGroup)v.getParent().getParent()).findViewById(R.id.ll_Group_Row)
                                                .getTag();
                                        _slectList.remove(ind);
                                    }
								}
							});
							
							childview.findViewById(R.id.ll_Group_Row).setOnClickListener(new View.OnClickListener() {
								
								public void onClick(View v) {
									// A tap on the row body is forwarded to RL_Minus so both
									// targets toggle the same state.
									v.findViewById(R.id.RL_Minus).performClick();								
								}
							});
							//--Btn-Inside-Btn-Minus---Invite-Friends--Stop-------------------------------------->
							memberList.addView(childview);
							count++;
						}
					}
				}
				else
					memberList.setVisibility(View.GONE);
			}else
				memberList.setVisibility(View.GONE);
		}catch(Exception e){
			e.printStackTrace();
			Log.error(""+getClass(), e);
		}
	}
	
	/**
	 * Merges picked members into objList by request code: 1 address book, 2 group list opened at
	 * start, 3 group picker.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Created here so every branch can append, even when the caller supplied no list.
		if(objList == null)
			objList = new ArrayList<MemberBean>();
		if( requestCode == 1 ) {
			if(resultCode == RESULT_OK)
			{
				boolean isExists = false;
				for(MemberBean sm : objList)
				{
					// The stored number is trimmed but the MOBILE extra is compared as received.
					if(sm.m_mobile.trim().equals(data.getStringExtra("MOBILE")))
					{
						isExists = true;
						break;
					}
				}
				
				if(!isExists)
				{
					MemberBean mb = new MemberBean();
					mb.memberID = 0;
					UserBean ol = new UserBean();
					// USERID defaults to "0"; a non-numeric stored value makes parseInt throw
					// NumberFormatException.
					ol.usetId = Integer.parseInt(Pref.getValue(this, Const.USERID, "0"));
					mb.user = ol;
					mb.m_firstName = data.getStringExtra("FIRST_NAME");
					mb.m_lastName = data.getStringExtra("LAST_NAME");
					mb.m_mobile = data.getStringExtra("MOBILE");
					mb.m_email = data.getStringExtra("EMAIL");
					mb.m_zip = data.getStringExtra("ZIPCODE");

                    // As on the manual path, the user's own number is never queued.
                    if(!skipAddToGroup && !Pref.getValue(this, Const.USERNAME, "").equals(mb.m_mobile)) {

                        if (objListNewMember == null)
                            objListNewMember = new ArrayList<MemberBean>();

                        objListNewMember.add(mb);
                    }

                    if(!Pref.getValue(this, Const.USERNAME, "").equals(mb.m_mobile)) {

                        _slectList.put(objList.size(), "yes");
                        objList.add(mb);
                    }
					
					GeneratUI();
				}				
			}
		}else if( requestCode == 2) {
			if(resultCode == RESULT_OK)
			{ 
				// A negative GROUPID adds nothing, sets skipAddToGroup and clears listOpenedOnCreate.
				if(Integer.parseInt(data.getStringExtra("GROUPID")) >= 0)
				{
					String[] slectedMember=null;
					// An empty MEMBERID leaves slectedMember null and merges the whole group;
					// "4,7" merges only members whose memberID is 4 or 7.
					if(data.getStringExtra("MEMBERID").length() > 0)
						slectedMember=data.getStringExtra("MEMBERID").split(",");

                    // skipAddToGroup ends up true only if the group has at least one member.
                    skipAddToGroup = false;
                    // Stored so that Done can post queued members to this group.
                    groupId = Integer.parseInt(data.getStringExtra("GROUPID"));

                    ArrayList<MemberBean> list=new MemberBll(this).SelectMember(groupId);
                    for(MemberBean mb : list)
                    {
                        skipAddToGroup = true;

                        boolean isExists = false;
                        for(MemberBean sm : objList)
                        {
                            if(sm.m_mobile.trim().equals(mb.m_mobile.trim()))
                            {
                                isExists = true;
                                break;
                            }
                        }
                        if(!isExists)
                        {
                            if(slectedMember != null)
                            {
                                for(int i=0; i<slectedMember.length; i++)
                                {
                                    // Each id is parsed with parseInt, so a non-numeric entry
                                    // throws NumberFormatException.
                                    if(mb.memberID == Integer.parseInt(slectedMember[i]))
                                    {
                                        if(!Pref.getValue(this, Const.USERNAME, "").equals(mb.m_mobile)) {
                                            _slectList.put(objList.size(), "yes");
                                            objList.add(mb);
                                        }
                                        break;
                                    }
                                }
                            }else{
                                if(!Pref.getValue(this, Const.USERNAME, "").equals(mb.m_mobile)) {
                                    _slectList.put(objList.size(), "yes");
                                    objList.add(mb);
                                }
                            }
                        }
                    }

                    // When the list was opened from onCreate, this screen returns straight away
                    // unless ISMORE is "1"; a missing ISMORE throws inside the try, is caught, and
                    // leads to finishing.
                    if(listOpenedOnCreate)
                    {
                        listOpenedOnCreate = false;
                        boolean isAddAgain = false;
                        try{
                            if(data.getStringExtra("ISMORE").equals("1"))
                            {
                                isAddAgain = true;
                            }
                        }catch(Exception e){isAddAgain = false;}

                        if(!isAddAgain)
                        {
                            // This return hands back objList as merged, without the _slectList
                            // filtering that Done applies.
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            GeneratUI();
                        }
                    }else{
                        GeneratUI();
                    }
				}else{
                    skipAddToGroup=true;
                    listOpenedOnCreate=false;
                }
			}else if(resultCode == RESULT_CANCELED)
			{
				// Cancelling the list that onCreate opened cancels this screen as well; otherwise
				// a cancel changes nothing.
				if(listOpenedOnCreate)
                {
                    setResult(RESULT_CANCELED);
                    finish();
                }
			}
		}
		else if( requestCode == 3 ) {
			if(resultCode == RESULT_OK)
			{
				// A negative GROUPID is ignored here with no state change, unlike request 2.
				if(Integer.parseInt(data.getStringExtra("GROUPID")) >= 0)
				{
					String[] slectedMember=null;
					if(data.getStringExtra("MEMBERID").length() > 0)
						slectedMember=data.getStringExtra("MEMBERID").split(",");
					
					// Same merge as request 2, but it leaves skipAddToGroup and groupId unchanged.
					ArrayList<MemberBean> list=new MemberBll(this).SelectMember(Integer.parseInt(data.getStringExtra("GROUPID")));
					for(MemberBean mb : list)
					{
						boolean isExists = false;
						for(MemberBean sm : objList)
						{
							if(sm.m_mobile.trim().equals(mb.m_mobile.trim()))
							{
								isExists = true;
								break;
							}
						}
						if(!isExists)
						{
							if(slectedMember != null)
							{
								for(int i=0; i<slectedMember.length; i++)
								{
									if(mb.memberID == Integer.parseInt(slectedMember[i]))
									{
                                        if(!Pref.getValue(this, Const.USERNAME, "").equals(mb.m_mobile)) {
                                            _slectList.put(objList.size(), "yes");
                                            objList.add(mb);
                                        }
										break;
									}
								}
							}else{
                                if(!Pref.getValue(this, Const.USERNAME, "").equals(mb.m_mobile)) {
                                    _slectList.put(objList.size(), "yes");
                                    objList.add(mb);
                                }
							}
						}							
					}

                    // The return handling matches request 2: finish unless ISMORE is "1",
                    // otherwise redraw.
                    if(listOpenedOnCreate)
                    {
                        listOpenedOnCreate = false;
                        boolean isAddAgain = false;
                        try{
                            if(data.getStringExtra("ISMORE").equals("1"))
                            {
                                isAddAgain = true;
                            }
                        }catch(Exception e){isAddAgain = false;}

                        if(!isAddAgain)
                        {
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            GeneratUI();
                        }
                    }else{
                        GeneratUI();
                    }
				}
			}else if(resultCode == RESULT_CANCELED)
			{
				if(listOpenedOnCreate)
                {
                    setResult(RESULT_CANCELED);
                    finish();
                }
			}
		}
	}
	
	/**
	 * Receives AddMemberApi results on the UI thread; only what 5 with arg2 0 is acted on, other
	 * messages leave the screen open.
	 */
	public Handler handler=new Handler(){
		public void handleMessage(Message res)
		{
			switch (res.what) {
			case 5:
				if (res.arg2 == 0) {
					// A null or empty obj counts as success: the list is trimmed to the selected
					// entries and the screen returns RESULT_OK.
					if (res.obj==null ||
							res.obj.equals("")) {
                        ArrayList<MemberBean> newObjList = new ArrayList<MemberBean>();

                        for (Iterator iterator = _slectList.keySet().iterator(); iterator.hasNext(); ) {
                            int index = (Integer) iterator.next();
                            newObjList.add(objList.get(index));
                        }

                        _slectList.clear();
                        objList = null;
                        if (newObjList.size() > 0) {
                            objList = new ArrayList<MemberBean>();
                            objList.addAll(newObjList);
                        }
						setResult(RESULT_OK);
						finish();
					}else {
						// obj must hold "title,message" with at least one comma; the limit of 2
						// keeps later commas in the message, so "Note,Try again, later" gives
						// "Note" and "Try again, later".
						alert = Utils.showPopUpAlertDialog(Event_Add_Invitees.this, res.obj.toString().split(",")[0], res.obj.toString().split(",", 2)[1]);
					    alert.show();
					    // The auto-close delay comes from the message length; WaitProc must be
					    // built here on the UI thread so waitHandler runs there.
					    waitProc = new WaitProc(res.obj.toString().split(",", 2)[1].length(), alert, 5);
					    waitProc.start();
					    // Cancelling the dialog ends the wait early and takes the same
					    // trim-and-finish path as a timeout.
					    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					    	public void onCancel(DialogInterface dialog) {
					    		alert.dismiss();
					    		// Interrupting the sleeping thread keeps waitHandler from finishing
					    		// the activity a second time.
					    		waitProc.interrupt();
					    		waitProc = null;
					    		alert = null;

                                ArrayList<MemberBean> newObjList = new ArrayList<MemberBean>();

                                for (Iterator iterator = _slectList.keySet().iterator(); iterator.hasNext(); ) {
                                    int index = (Integer) iterator.next();
                                    newObjList.add(objList.get(index));
                                }

                                _slectList.clear();
                                objList = null;
                                if (newObjList.size() > 0) {
                                    objList = new ArrayList<MemberBean>();
                                    objList.addAll(newObjList);
                                }
					    		setResult(RESULT_OK);
					    		finish();
					    	}
					    });
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sleeps for a delay based on message length, then signals waitHandler to close the dialog and
	 * finish the screen.
	 */
	private class WaitProc extends Thread {
	private Dialog alertDialog = null;
	private int what;
	private int length = 0;
    /**
     * waitHandler is created while this object is constructed, so it binds to the constructing
     * thread's looper. Build WaitProc on the UI thread so the dismiss and finish() in waitHandler run
     * there, not on this worker thread.
     */
    public WaitProc(int length, Dialog d, int what) {
		this.length = length;
		this.alertDialog = d;
		this.what = what;
		
	}	
	public void run() {
		try {
			int wait = 0;
			// Up to 50 characters wait 10 seconds; beyond that, 2 seconds per started block of 10:
			// length 51 gives (1/10+1)*2+10 = 12, length 75 gives (25/10+1)*2+10 = 16.
			if (length <= 50) 
				wait = 10;
			else 
				wait = ((length - 50)/10 + 1)*2 + 10;
				
			// The delay is held in seconds and converted to milliseconds for sleep.
			Thread.sleep(wait *1000);
			waitHandler.sendEmptyMessage(0);
		} catch (InterruptedException e) {
			// When interrupted by the cancel listener no message is sent, so only that listener
			// finishes the screen.
			Log.error(""+getClass(), e);
		}    		
	}    	

	/**
	 * Dismisses the alert once the wait time has passed
	 */
	private Handler waitHandler = new Handler() {
		// Runs on the looper of the thread that built WaitProc; it dismisses the dialog and, for
		// what 5, applies the same selection filter as Done before returning RESULT_OK.
		public void handleMessage(Message msg) {
			try {
				alertDialog.dismiss();
				alertDialog = null;
				if (what == 5) {
					ArrayList<MemberBean> newObjList = new ArrayList<MemberBean>();

                    for (Iterator iterator = _slectList.keySet().iterator(); iterator.hasNext(); ) {
                        int index = (Integer) iterator.next();
                        newObjList.add(objList.get(index));
                    }

                    _slectList.clear();
                    objList = null;
                    if (newObjList.size() > 0) {
                        objList = new ArrayList<MemberBean>();
                        objList.addAll(newObjList);
                    }
					setResult(RESULT_OK);
					finish();
				}
			} catch(Exception e) {
				e.printStackTrace();
				Log.error(String.valueOf(getClass())+":::WaitProc handler():: ", e);
			}
		}
	};
}	 

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Utils.screen_al != null)
			Utils.screen_al.remove(this);
	}
}
