/*
 * Shows the members of one group as selectable rows and returns the chosen member IDs to the
 * activity that started it. onCreate wires the header Cancel and Done buttons and the Select All
 * and Clear All buttons, then GeneratUI loads the members for the GROUPID intent extra and
 * inflates one row per member. Each row's RL_Minus view holds a "0" or "1" tag as its selection
 * state. Done reads these tags by child index against the static objList, so rows must stay in
 * objList order. selectedCount mirrors the selected rows and decides which of Select All and Clear
 * All is enabled.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bll.MemberBll;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Utils;

import java.util.ArrayList;

public class Event_Select_Member  extends Activity{
	private SelectMemberRow memberRow = null;
	private LinearLayout memberList = null;
	/**
	 * Replaced on every GeneratUI call; element i belongs to memberList child i, which Done relies
	 * on when mapping tags to memberID.
	 */
	public static ArrayList<MemberBean> objList = null;
	public static String TAG = "Event_Select_Member";
	private Button btnSelectAll = null , btnClearAll = null;
	/**
	 * Row toggles change this by one, while Select All and Clear All set it directly to the row
	 * count or zero.
	 */
	private int selectedCount = 0;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.event_select_member);
			Header header = (Header)findViewById(R.id.header);
			header.txt_Left.setVisibility(View.VISIBLE);
			header.txt_Right.setVisibility(View.VISIBLE);
			header.pageTitle.setText("Select Members");
			header.txt_Left.setText("Cancel");
			header.txt_Right.setText("Done");
			header.btnLeft.setBackgroundResource(R.drawable.btn_dark_gray_anim);
			// The shared screen list is created on first use so this activity can register itself;
			// onDestroy removes it again.
			if (Utils.screen_al == null)
			{
				Utils.screen_al = new ArrayList<>();				
			}
			Utils.screen_al.add(this);
			memberList = (LinearLayout)findViewById(R.id.memberList);
			header.btnLeft.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancel hands back the incoming GROUPID with an empty MEMBERID.
					setResult(RESULT_CANCELED,new  Intent().putExtra("GROUPID", getIntent().getStringExtra("GROUPID")).putExtra("MEMBERID", ""));
					finish();
				}
			});
			  
			header.btnRight.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String selectedIds = "";
					// A row's RL_Minus tag is "1" when the member is selected
					for (int i = 0; i < memberList.getChildCount(); i++) {						
						if (memberList.getChildAt(i).findViewById(R.id.RL_Minus).getTag().equals("1"))
						{
							// IDs are joined with a leading comma, e.g. selected members 4 and 9
							// give ",4,9", which the substring below trims to "4,9".
							selectedIds = selectedIds + "," + objList.get(i).memberID;
						}
					}
					if (selectedIds.length() > 0)
					{
						selectedIds = selectedIds.substring(1);
						setResult(RESULT_OK,new  Intent().putExtra("GROUPID", selectedIds.length() > 0 ? getIntent().getStringExtra("GROUPID") : "-1").putExtra("MEMBERID", selectedIds));
						finish();
					}else{						
						// With nothing selected, the activity stays open and only the alert is
						// shown.
						Utils.showAlertDialog(Event_Select_Member.this, "Alert", "Select atleast one member.", "OK").show();
					}					
				}
			} );
			
			btnSelectAll = (Button)findViewById(R.id.btnSelectAll);
			btnClearAll = (Button)findViewById(R.id.btnClearAll);
			
			// Clear All starts disabled because every row is built with tag "0".
			btnClearAll.setEnabled(false);
			btnClearAll.setClickable(false);
			
			btnSelectAll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btnClearAll.setEnabled(true);
					btnClearAll.setClickable(true);
					btnSelectAll.setEnabled(false);
					btnSelectAll.setClickable(false);
					for (int i = 0; i < memberList.getChildCount(); i++) {
						memberList.getChildAt(i).findViewById(R.id.ll_Group_Row).setBackgroundResource(R.drawable.bg_white_row);
						memberList.getChildAt(i).findViewById(R.id.RL_Minus).setTag("1");
						((RelativeLayout)memberList.getChildAt(i).findViewById(R.id.RL_Minus)).getChildAt(0).setBackgroundResource(R.drawable.btn_selected);
					} 
					// Every row is now tagged "1", so the count equals the number of rows.
					selectedCount = memberList.getChildCount();
				}
			});
			btnClearAll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btnClearAll.setEnabled(false);
					btnClearAll.setClickable(false);
					btnSelectAll.setEnabled(true);
					btnSelectAll.setClickable(true);
					for (int i = 0; i < memberList.getChildCount(); i++) {
						// The list container's background is reset on each pass of the loop, not
						// only once.
						memberList.setBackgroundResource(R.drawable.search_container);
						memberList.getChildAt(i).findViewById(R.id.ll_Group_Row).setBackgroundColor(Color.WHITE);
						memberList.getChildAt(i).findViewById(R.id.RL_Minus).setTag("0");					
						((RelativeLayout)memberList.getChildAt(i).findViewById(R.id.RL_Minus)).getChildAt(0).setBackgroundResource(R.drawable.btn_not_selected);
					}
					selectedCount = 0;
				}
			});
			GeneratUI();
		}
		
		private void GeneratUI()
		{
			try {
				// Old rows are cleared first so a repeated call does not duplicate them.
				memberList.removeAllViews();
				objList = new ArrayList<MemberBean>();
				// A missing or non-numeric GROUPID makes parseInt throw; the catch below logs it
				// and no rows are added.
				objList = new MemberBll(this).SelectMember(Integer.parseInt(getIntent().getStringExtra("GROUPID"))); 
				// A null or empty result hides the list instead of showing an empty container.
				if (objList != null && objList.size() > 0)
				{
					memberList.setVisibility(View.VISIBLE);
					int count = 0;
					for (MemberBean member : objList)
					{
						count++; 
						memberRow = new SelectMemberRow();
						// Rows are inflated without a parent and attached later by addView at the
						// end of the loop.
						View rowView = LayoutInflater.from(Event_Select_Member.this).inflate(R.layout.group_row, null,true);	  
						memberRow.txt_MemberName = (TextView)rowView.findViewById(R.id.txt_GroupName);
						memberRow.txt_PhNo = (TextView)rowView.findViewById(R.id.txt_MemberTotal);		 
						memberRow.btn_minuse = (RelativeLayout)rowView.findViewById(R.id.RL_Minus);
						memberRow.img_Delete = (ImageView)rowView.findViewById(R.id.img_delete);
						memberRow.img_Arrow = (ImageView)rowView.findViewById(R.id.img_Arrow);
						memberRow.btn_Delete = (Button)rowView.findViewById(R.id.btn_Delete);
						memberRow.viewLine = rowView.findViewById(R.id.g_ViewLine);
						memberRow.lL_Group = (LinearLayout) rowView.findViewById(R.id.ll_Group_Row);
						memberRow.img_Arrow.setVisibility(View.GONE);
						memberRow.txt_MemberName.setText(member.m_firstName+" "+member.m_lastName);
						memberRow.txt_PhNo.setText(member.m_mobile);	 
						
						rowView.findViewById(R.id.RL_Minus).setVisibility(View.GONE);
						memberRow.img_Arrow.setVisibility(View.GONE);
						memberRow.txt_MemberName.setText(member.m_firstName+" "+member.m_lastName);
						memberRow.txt_PhNo.setText(member.m_mobile+"");
						memberRow.lL_Group.setFocusableInTouchMode(false);
						memberRow.lL_Group.setClickable(false);
						memberRow.lL_Group.setBackgroundColor(Color.parseColor("#00000000"));
						// count is 1-based, so it equals the list size only for the last member,
						// whose divider line is hidden.
						if (count == objList.size()) {
							rowView.findViewById(R.id.g_ViewLine).setVisibility(View.GONE);	
						}
						rowView.findViewById(R.id.btn_Delete).setVisibility(View.GONE);
						
						memberRow.btn_minuse.setVisibility(View.VISIBLE);
						memberRow.img_Delete.setBackgroundResource(R.drawable.btn_not_selected);
						// Each row starts unselected, which matches selectedCount starting at
						// zero.
						memberRow.btn_minuse.setTag("0");
						memberRow.btn_minuse.setOnClickListener(new OnClickListener() { 
							
							@Override
							public void onClick(View v) {
								// The RL_Minus tag toggles between "0" and "1", and selectedCount is
								// kept equal to the number of rows tagged "1".
								if (v.getTag().equals("0"))
								{
									// The row root is the parent of RL_Minus's parent, and
									// ll_Group_Row is looked up from there to highlight the row.
									v.setTag("1");
									((ViewGroup)v.getParent().getParent()).findViewById(R.id.ll_Group_Row).setBackgroundResource(R.drawable.bg_white_row);
									((ViewGroup)v).getChildAt(0).setBackgroundResource(R.drawable.btn_selected);
									
									// Any selected row makes Clear All usable.
									btnClearAll.setClickable(true);
									btnClearAll.setEnabled(true);
									selectedCount = selectedCount + 1;
								}else {
									v.setTag("0");
									((ViewGroup)v.getParent().getParent()).findViewById(R.id.ll_Group_Row).setBackgroundColor(Color.WHITE);
									// Any unselected row makes Select All usable again.
									btnSelectAll.setClickable(true);
									btnSelectAll.setEnabled(true);
									((ViewGroup)v).getChildAt(0).setBackgroundResource(R.drawable.btn_not_selected);
									selectedCount = selectedCount - 1;
								}		
								Log.d(TAG, "Select Value:"+selectedCount);
								// After each toggle, the two bulk buttons are set from the count.
								// For example, with 3 rows and a count of 3, only Clear All stays
								// enabled; at 0, only Select All does.
								if (selectedCount  == memberList.getChildCount())
								{
									btnClearAll.setClickable(true);
									btnClearAll.setEnabled(true);
									btnSelectAll.setClickable(false);
									btnSelectAll.setEnabled(false);									
								}else if (selectedCount  == 0) {
									btnClearAll.setClickable(false);
									btnClearAll.setEnabled(false);
									btnSelectAll.setClickable(true);
									btnSelectAll.setEnabled(true);
									memberList.setBackgroundResource(R.drawable.search_container);
								}
							}
						});
						
						// Setting this listener makes the row clickable again after
						// setClickable(false), so a tap anywhere on the row reaches the toggle.
						memberRow.lL_Group.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The tap is forwarded to RL_Minus, so the selection logic and the
								// count update live in one listener.
								v.findViewById(R.id.RL_Minus).performClick();	
							}
						});
						memberList.addView(rowView);	
					}
				}else{
					memberList.setVisibility(View.GONE);
				}   
			} catch (Exception e) {
				e.printStackTrace();
				// The failure is logged and the activity stays open with whatever rows were added
				// before the error.
				com.BradeVia.ZeeCal.utils.Log.error("" + getClass(), e);
			}
		}

		@Override
		public void onBackPressed() {
			// The back key returns the same cancel result as the header Cancel button.
			setResult(RESULT_CANCELED,new  Intent().putExtra("GROUPID", getIntent().getStringExtra("GROUPID")).putExtra("MEMBERID", ""));
			finish();
		}
		/**
		 * Holds the views of the row being built; it is overwritten for each member and read only
		 * while that row is set up.
		 */
		private class SelectMemberRow { 
			public TextView txt_MemberName = null;  
			public TextView txt_PhNo = null;  
			public Button btn_Delete = null;
			public ImageView img_Delete = null;
			public ImageView img_Arrow = null;
			public LinearLayout lL_Group = null;
			public RelativeLayout btn_minuse = null;
			public View viewLine = null;
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// The shared list may never have been created, so it is checked before removing this
			// activity.
			if (Utils.screen_al != null)
				Utils.screen_al.remove(this);
		}
}
