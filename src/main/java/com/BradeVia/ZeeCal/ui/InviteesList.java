/*
 * Shows and edits the invitee list held in the static objList as swipeable rows. People come from
 * three sources: the typed name and phone fields, a contact picked in Info (request 1), or members
 * of a group picked in Group (request 2). Each addition rebuilds every row through GeneratUI.
 * onCreate snapshots objList so Cancel can restore it, while Done keeps the edits, and both finish
 * with a result code for the caller. The activity adds itself to Utils.screen_al on create and
 * removes itself on destroy.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bean.UserBean;
import com.BradeVia.ZeeCal.bll.MemberBll;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Pref;
import com.BradeVia.ZeeCal.utils.Utils;

import java.util.ArrayList;

public class InviteesList extends Activity implements OnClickListener {
    public static String TAG = "InviteesList";
    
    private TextView txtBlack, txtRed;
    private LinearLayout memberList;
    /**
     * Static, so the list outlives this activity and is what a later instance starts from; every
     * add and remove in this screen edits it directly.
     */
    public static ArrayList<MemberBean> objList;
    private EditText inviteFirstname, inviteLastname, invitePhone;
    private Button btnAddressBook, btnZeeGrop;
    
    /**
     * Copy of objList taken in onCreate, used only by Cancel to undo this screen's edits.
     */
    private ArrayList<MemberBean> objListTmp;
    
    /**
     * Touch coordinates are static and shared by all rows: ACTION_DOWN stores the start, and
     * ACTION_UP reads it to measure the swipe.
     */
    static int StartX=0;
    static int StartY=0;
    static int EndX=0;
    static int EndY=0;
    
    /**
     * Reset to false in onCreate; in onActivityResult it selects between finishing after a group
     * pick and staying on this screen.
     */
    private boolean IsAnyOne;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.invites_list);
    	
    	inviteFirstname = (EditText) findViewById(R.id.inviteFirstname);
        inviteLastname = (EditText) findViewById(R.id.inviteLastname);
        invitePhone = (EditText) findViewById(R.id.invitePhone);
        Button addImmed = (Button) findViewById(R.id.addImmed);
        addImmed.setOnClickListener(this);
        
        // The list is created lazily so the first screen to open can register itself.
        if (Utils.screen_al == null) {
            Utils.screen_al = new ArrayList<>();
        }
        
        Utils.screen_al.add(this);
        
        objListTmp = new ArrayList<MemberBean>();
        
        // With objList null the snapshot stays empty, so Cancel leaves an empty list rather than
        // null.
        if(objList != null)
        	objListTmp.addAll(objList);
        
        IsAnyOne = false;
        
        Header header = (Header) findViewById(R.id.header);
        header.txt_Left.setVisibility(View.VISIBLE);
        header.txt_Right.setVisibility(View.VISIBLE);
        header.pageTitle.setText("Invitee List");
        header.txt_Left.setText("Cancel");
        header.txt_Right.setText("Done");
        header.btnLeft.setBackgroundResource(R.drawable.btn_dark_gray_anim);
        header.btnLeft.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// A new list is built from the snapshot instead of reusing objListTmp, so later
            	// edits never change the snapshot itself.
            	objList = null;
            	objList = new ArrayList<MemberBean>();
            	objList.addAll(objListTmp);
            	InviteesList.this.setResult(Activity.RESULT_CANCELED);
				InviteesList.this.finish();
            }
        });
        header.btnRight.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	InviteesList.this.setResult(RESULT_OK);
            	InviteesList.this.finish();
            }
        });
        
        btnAddressBook = (Button) findViewById(R.id.btnAddressbook);
        btnZeeGrop = (Button) findViewById(R.id.btnZeeGrop);
        btnAddressBook.setOnClickListener(this);
        btnZeeGrop.setOnClickListener(this);
        
        memberList = (LinearLayout) findViewById(R.id.memberList);
        
        txtBlack = (TextView) findViewById(R.id.txtBlack);
        txtRed = (TextView) findViewById(R.id.txtRed);
        
        // Starts in the empty state; GeneratUI switches to the list view when objList has entries.
        memberList.setVisibility(View.GONE);
        txtBlack.setVisibility(View.GONE);
        txtRed.setVisibility(View.VISIBLE);
        
        GeneratUI();
    }
    
    public void onClick(View v) {
    	
    	switch (v.getId()) {
		case R.id.btnAddressbook:
			// Request codes 1 and 2 tell the results apart in onActivityResult.
			Info.isFristTime = true;
			Intent i = new Intent(InviteesList.this, Info.class);
			startActivityForResult(i, 1);
			break;

		case R.id.btnZeeGrop:
			i = new Intent(InviteesList.this, Group.class);
			i.putExtra("FROM_EVENT", "1");
			startActivityForResult(i, 2);
			break;
			
		case R.id.addImmed:
			invitePhone.setError(null);
			// All three fields must be non-blank after trimming; otherwise nothing is added and no
			// error is shown.
			if (inviteFirstname.getText() != null && inviteLastname.getText() != null && invitePhone.getText().toString() != null
					&& !inviteFirstname.getText().toString().trim().equalsIgnoreCase("") && !inviteLastname.getText().toString().trim().equalsIgnoreCase("")
					&& !invitePhone.getText().toString().trim().equalsIgnoreCase("")) {
				// Trimmed length must be exactly 10, so "555 123 4567" (12 characters) is rejected
				// with an error on the phone field.
				if (invitePhone.getText().toString().trim().length() == 10) {
					if (objList == null) {
						objList = new ArrayList<MemberBean>();
					}

					invitePhone.setError(null);

					// Typed invitees get memberID 0 and an empty UserBean, since they come from no
					// stored group.
					MemberBean tmp = new MemberBean();

					tmp.memberID = 0;
					tmp.user     = new UserBean();
					tmp.m_firstName = inviteFirstname.getText().toString().trim();
					tmp.m_lastName = inviteLastname.getText().toString().trim();
					tmp.m_mobile    = invitePhone.getText().toString().trim();

					objList.add(tmp);
					GeneratUI();
				} else {
					invitePhone.setError("Enter a valid 10 digit mobile number.");
				}
			}
			
			break;
					
		default:
			break;
		}
    }
    
    private void GeneratUI() {
        try {
            // Rebuilds from scratch, so each row's position in memberList always matches the
            // member's index in objList; the delete handler relies on this.
            memberList.removeAllViews();
            if (objList != null && objList.size() > 0) {
                memberList.setVisibility(View.VISIBLE);
                txtBlack.setVisibility(View.VISIBLE);
                txtRed.setVisibility(View.GONE);
                int cntr = 1;
                for (MemberBean fr : objList) {
                    LayoutInflater mInflater = LayoutInflater.from(this);
                    View viewLayout = mInflater.inflate(R.layout.group_row, null, true);                    
                    
                    viewLayout.findViewById(R.id.RL_Minus).setVisibility(View.GONE);
                    
                    viewLayout.findViewById(R.id.img_Arrow).setVisibility(View.GONE);
                    
                    ((TextView)viewLayout.findViewById(R.id.txt_GroupName)).setText(fr.m_firstName+" "+fr.m_lastName);
                    ((TextView)viewLayout.findViewById(R.id.txt_MemberTotal)).setText(fr.m_mobile + "");
                    viewLayout.findViewById(R.id.ll_Group_Row).setFocusableInTouchMode(false);
                    viewLayout.findViewById(R.id.ll_Group_Row).setClickable(false);
                    viewLayout.findViewById(R.id.ll_Group_Row).setBackgroundColor(Color.parseColor("#00000000"));
                    
                    // cntr starts at 1, so it equals size only on the last row, whose separator
                    // line is hidden.
                    if (cntr == objList.size()) {
                    	viewLayout.findViewById(R.id.g_ViewLine).setVisibility(View.GONE);
                    }
                    final Button btnRemove = (Button) viewLayout.findViewById(R.id.btn_Delete);
                    // The delete button starts hidden and is revealed by the swipe handled below.
                    btnRemove.setVisibility(View.GONE);
                    btnRemove.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							// The button's third parent is the inflated row, and its child index
							// in memberList is used as the index into objList. Example: deleting
							// the second row removes objList.get(1).
							objList.remove(objList.get(memberList.indexOfChild((View) view.getParent().getParent().getParent())));
							if (objList.size() <= 0) {
								memberList.setVisibility(View.GONE);
								txtBlack.setVisibility(View.GONE);
								txtRed.setVisibility(View.VISIBLE);
							}
							// The row view is removed only after the list entry, because its index
							// is read first.
							memberList.removeView((View) view.getParent().getParent().getParent());							
							if (memberList.getChildCount() > 0) {
								// After a removal, the new last row may still show its separator,
								// so it is hidden again.
								memberList.getChildAt(memberList.getChildCount() - 1).findViewById(R.id.g_ViewLine).setVisibility(View.GONE);
							}
						}
					});
                    viewLayout.setFocusableInTouchMode(true);
                    // Making the row clickable lets its own touch handling take ACTION_DOWN, so
                    // ACTION_UP still reaches the listener even though it returns false.
                    viewLayout.setClickable(true);
                    // a leftward swipe shows the delete button, a rightward one hides it
                    viewLayout.setOnTouchListener(new OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								
								EndX=(int) event.getX();
							    EndY=(int) event.getY();
							    // Positive MoveX means a leftward drag. Example: down at x=200 and
							    // up at x=150 gives 50, which is over 5 with little vertical
							    // drift, so the button shows.
							    int MoveX=StartX-EndX;
							    int MoveY=Math.abs(StartY-EndY);

							    Log.d(TAG,"========================="+MoveX+"=================");
							    if (MoveX > 5 && MoveY <= 100) {
							    	v.findViewById(R.id.btn_Delete).setVisibility(View.VISIBLE);
								}else if(MoveX < 0 && MoveY <= 100) {
									v.findViewById(R.id.btn_Delete).setVisibility(View.GONE);
								}
							}else if (event.getAction() == MotionEvent.ACTION_DOWN) {
								StartX=(int) event.getX();
							    StartY=(int) event.getY();
							}
							
							return false;
						}
					});
                    
                    memberList.addView(viewLayout);
                    cntr++;
                }
            } else {
                memberList.setVisibility(View.GONE);
                txtBlack.setVisibility(View.GONE);
                txtRed.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.BradeVia.ZeeCal.utils.Log.error("" + getClass(), e);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Created here so the duplicate checks below can loop even when the list was never set.
        if (objList == null)
            objList = new ArrayList<MemberBean>();
        if (requestCode == 1 && resultCode == RESULT_OK) {
            boolean isExists = false;
            // A contact is skipped when a listed trimmed mobile equals the returned MOBILE extra,
            // so picking the same contact twice adds it once.
            for(MemberBean listed:objList){
                if(listed.m_mobile.trim().equals(data.getStringExtra("MOBILE"))){
                    isExists = true;
                    break;
                }
            }
            if(!isExists){
                MemberBean tmp = new MemberBean();
                tmp.memberID = 0;
                tmp.user = new UserBean();
                // The owner id comes from stored preferences, with "0" when none is saved.
                tmp.user.usetId = Integer.parseInt(Pref.getValue(this, Const.USERID, "0"));
                tmp.m_firstName = data.getStringExtra("FIRST_NAME");
                tmp.m_lastName = data.getStringExtra("LAST_NAME");
                tmp.m_mobile = data.getStringExtra("MOBILE");
                tmp.m_email = data.getStringExtra("EMAIL");
                tmp.m_zip = data.getStringExtra("ZIPCODE");
                objList.add(tmp);
                GeneratUI();
            }
        }else if(requestCode == 2 && resultCode == RESULT_OK) {
        	String selectedIds[] = null;
            // MEMBERID is a comma-separated id list such as "3,7". When it is empty, selectedIds stays
            // null and every group member is added.
            if(data.getStringExtra("MEMBERID").length()>0){//if group contains atleast one member
                selectedIds = data.getStringExtra("MEMBERID").split(",");//list of member id where access would be given
            }
            // Group members are loaded from the database by the returned GROUPID.
            MemberBll mBll = new MemberBll(this);
            for(MemberBean member:mBll.SelectMember(Integer.parseInt(data.getStringExtra("GROUPID")))){//search all members from group
                boolean isExists = false;
                // Dedupe is by trimmed mobile, so a member already typed in or picked from
                // contacts is not added again.
                for(MemberBean listed:objList){//check member already added or not
                    if(listed.m_mobile.trim().equals(member.m_mobile.trim())){
                        isExists = true;
                        break;
                    }
                }
                if(!isExists){
                    if(selectedIds != null){//check member is among the group included in access or not.
                        // Example: with MEMBERID "3,7" and group members 3, 5 and 7, only 3 and 7
                        // are added, if not already listed.
                        for(int x = 0; x < selectedIds.length; x++){
                            if(member.memberID == Integer.parseInt(selectedIds[x])){
                                objList.add(member);
                                break;
                            }
                        }
                    }else{
                        objList.add(member);
                    }
                }
            }
            if(IsAnyOne){
            	IsAnyOne = false;
            	boolean ismore = false;
            	// A missing ISMORE extra throws on equals and is swallowed, which leaves ismore
            	// false.
            	try{
            		if(data.getStringExtra("ISMORE").equals("1"))
            			ismore = true;
            	}catch (Exception e) {
				}
            	// Any ISMORE value other than "1" closes this screen with RESULT_OK; "1" keeps it
            	// open and shows the new rows.
            	if(!ismore){            		
            		InviteesList.this.setResult(RESULT_OK);
            		InviteesList.this.finish();
	        	}else
            		GeneratUI();
            }else
            	GeneratUI();
        }else if (requestCode == 2 && resultCode == RESULT_CANCELED) {
        	
        	// A cancelled group pick closes this screen only in the IsAnyOne mode; otherwise the
        	// list stays as it was.
        	if(IsAnyOne){
    			InviteesList.this.finish();
            }
        	
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the activity added to Utils.screen_al in onCreate.
        if (Utils.screen_al != null)
            Utils.screen_al.remove(this);
    }
}
