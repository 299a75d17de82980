/*
 * Lists the user's saved groups as tappable rows so one can be chosen as an event's invitee group,
 * and lets the user create a new group from a name and a category. onCreate wires the header
 * buttons and the category picker, then GeneratUI fills list_group from GroupBll and MemberBll.
 * Tapping a group with members goes through PopupDialog (request 2) and then Event_Select_Member
 * (request 1), and onActivityResult hands that result back and closes. Creating a group runs
 * AddGroupApi, whose reply reaches handler as message 4; it rebuilds the list and may show a timed
 * popup that WaitProc or a cancel closes. Utils.screen_al holds this activity from onCreate until
 * onDestroy.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.AddGroupApi;
import com.BradeVia.ZeeCal.bean.GroupBean;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bll.GroupBll;
import com.BradeVia.ZeeCal.bll.MemberBll;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Const;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;
import java.util.Iterator;

public class Event_Invitees_List extends Activity {

	public static String TAG="Event_Invitees_List";
	private TextView txt_CatName;
	private EditText txt_GroupName;
	private LinearLayout list_group = null;
	private InputMethodManager inputMethodManager;
	private ArrayList<GroupBean> objList = null;
	private ArrayList<MemberBean> m_objList = null;
	private Intent i;
	private Dialog alert = null;
	private WaitProc waitProc =null;
	private GroupRow groupRow;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_invitees_list);

		Header header = (Header) findViewById(R.id.ZeeGroup_header);
		header.pageTitle.setText("Invitee List");
		header.txt_Left.setVisibility(View.VISIBLE);
		header.txt_Left.setText("Cancel");
		header.txt_Right.setVisibility(View.VISIBLE);
		header.txt_Right.setText("Done");
		header.btnLeft.setBackgroundResource(R.drawable.btn_dark_gray_anim);
		// The shared screen list is created on first use; this activity is added here and removed
		// again in onDestroy.
		if(Utils.screen_al==null)
			Utils.screen_al=new ArrayList<>();
		Utils.screen_al.add(this);

		list_group = (LinearLayout) findViewById(R.id.txt_group);
		txt_GroupName = (EditText) findViewById(R.id.txt_groupName);
		txt_CatName = (TextView) findViewById(R.id.txt_CatName);

		inputMethodManager = (InputMethodManager) Event_Invitees_List.this.getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(txt_GroupName, InputMethodManager.SHOW_IMPLICIT);

		header.btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel returns no data, so the caller can only see that nothing was chosen.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		header.btnRight.setOnClickListener(new View.OnClickListener() {

			// Field of the listener, reassigned on every Done click; null means validation passed.
			String result=null;
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0); // hide the soft keyboard


				result=Validation();
				if(result==null){
					// The category text is split on "/" and its first two parts become the
					// category arguments, e.g. "Work/Team" gives "Work" and "Team".
					String[] data=txt_CatName.getText().toString().trim().split("/");
					if(WebInterface.isOnline(Event_Invitees_List.this)){
						// The API reports back through handler, so the result is processed in
						// handleMessage case 4 rather than here.
						new AddGroupApi(Event_Invitees_List.this,handler,txt_GroupName.getText().toString().trim(),data[0],data[1]).execute();
					}else{
						Utils.showAlert(Event_Invitees_List.this, "Sorry! No Network available");
					}

				}else{
					Utils.showAlertDialog(Event_Invitees_List.this, "Input Error",result,"Close").show();
				}

			}
		});

		txt_CatName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Request code 3; onActivityResult writes the returned CATEGORY back into
				// txt_CatName.
				i=new Intent(Event_Invitees_List.this, Category.class);
				i.putExtra("CATEGORY", txt_CatName.getText().toString().trim());
				startActivityForResult(i, 3);
			}
		});

		GeneratUI();
	}

	// Validation of group name and category
	private String Validation(){
		// Checks run in order and only the first failure is reported; a category still reading the
		// placeholder "Category" counts as unselected.
		String result=null;

		if(txt_GroupName.getText().toString()==null || txt_GroupName.getText().toString().equals("")){
			result="Please enter a valid Group Name.";
		}
		else if(txt_CatName.getText().toString()==null || txt_CatName.getText().toString().equals("") || 
				txt_CatName.getText().toString().equals("Category")){
			result="Select a Category.";
		}

		return result;
	}

	/**
	 * Generate group list 
	 */
	private void GeneratUI(){

		try {

			list_group.setVisibility(View.VISIBLE);
			// Clearing first matters because handler calls this again after a group is created,
			// and rows would otherwise be duplicated.
			list_group.removeAllViews();
			// One-based row counter compared with the list size to hide the divider under the last
			// row, e.g. with 3 groups only the third row's line is hidden.
			int count=1;

			objList = new ArrayList<GroupBean>();
			objList=new GroupBll(this).SelectAllGroup();// Select group query
			GroupBean obj;

			if(objList!=null && objList.size()>0){

				Iterator<GroupBean> si = objList.iterator();
				while(si.hasNext()){
					obj= si.next();
					m_objList = new ArrayList<MemberBean>();
					groupRow = new GroupRow();

					LayoutInflater inflater = LayoutInflater.from(this);  
					View viewrow = inflater.inflate(R.layout.group_row, null,true);

					groupRow.txt_GroupName = (TextView) viewrow.findViewById(R.id.txt_GroupName);
					groupRow.txt_MembetTotal = (TextView) viewrow.findViewById(R.id.txt_MemberTotal);
					groupRow.btn_minuse =  (RelativeLayout) viewrow.findViewById(R.id.RL_Minus);
					groupRow.img_Arrow = (ImageView) viewrow.findViewById(R.id.img_Arrow);
					groupRow.btn_Delete = (Button) viewrow.findViewById(R.id.btn_Delete);
					groupRow.ll_Group_Row = (LinearLayout) viewrow.findViewById(R.id.ll_Group_Row);
					groupRow.group_Member = (RelativeLayout) viewrow.findViewById(R.id.group_Member);
					groupRow.group_Selection = (RelativeLayout) viewrow.findViewById(R.id.group_Selection);
					groupRow.viewLine = viewrow.findViewById(R.id.g_ViewLine);

					// Members are loaded per group only to show and store their count.
					m_objList=new MemberBll(this).SelectMember(obj.groupID);

					groupRow.txt_GroupName.setText(obj.groupName);
					groupRow.img_Arrow.setBackgroundResource(R.drawable.arrow);
					groupRow.img_Arrow.setVisibility(View.VISIBLE);
					groupRow.txt_MembetTotal.setText(m_objList.size()+" members");

					groupRow.ll_Group_Row.setClickable(true);
					groupRow.ll_Group_Row.setFocusable(true);
					// The tag carries the group's data to the click listener, e.g. id 12, name
					// "Family" and 3 members give "12,Family,3".
					groupRow.ll_Group_Row.setTag(obj.groupID+","+obj.groupName+","+m_objList.size());

					groupRow.ll_Group_Row.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							String[]group = v.getTag().toString().split(",");
							// member count is the last field; the group name may itself contain commas
							String memberCount = group[group.length-1];

							// Set before the member check, so the chosen id is stored on every
							// path, including an empty group.
							Const.zeeGroupId = group[0];
							if(memberCount!=null && Integer.parseInt(memberCount)>0){

								// Reads the event type from EventDefination's static view;
								// semi-private events first show an explanatory popup, whose OK
								// result (request 2) then opens member selection.
								if(Utils.getCreateventType(EventDefination.txttypeName.getText().toString())
										.equalsIgnoreCase("semi-private")){
									Intent ObjAlertBox = new Intent(Event_Invitees_List.this,PopupDialog.class);
									ObjAlertBox.putExtra("OPEN_MODE", "2");
									ObjAlertBox.putExtra("GROUPID", group[0]);
									ObjAlertBox.putExtra("MESSAGE","When a group member shares the event, shared invitees will become members of this group, so you can also include them in future group events.");
									startActivityForResult(ObjAlertBox, 2);
								}
								else{
									Intent i = new Intent(Event_Invitees_List.this,Event_Select_Member.class);
									i.putExtra("GROUPID", group[0]);
									startActivityForResult(i, 1);
								}
							}
							else{
								// A group with no members skips member selection and returns at
								// once with an empty MEMBERID.
								setResult(RESULT_OK, new Intent().putExtra("GROUPID", group[0]).putExtra("MEMBERID", "").putExtra("ISMORE", "1"));
								finish();

							}
						}
					});

					if(count==objList.size())
						groupRow.viewLine.setVisibility(View.GONE);
					list_group.addView(viewrow);
					count++;
				}
			}
			else
				Toast.makeText(this, "Group not found.", Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			// Any failure while building is only logged, leaving whatever rows were already added.
			e.printStackTrace();
			Log.error(""+String.valueOf(getClass()), e);
		}
	}

	// Activity Result -  group Select member
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 1 comes from Event_Select_Member, started either directly or after the popup.
		if(requestCode==1){
			// ISMORE is "1" only when member selection succeeded.
			// Either way this screen passes the result back and closes.
			data.putExtra("ISMORE", (resultCode==RESULT_OK)?"1":"0");// set member more-ability string value
			setResult(resultCode,data);
			finish();
		}
		else if(requestCode == 2 && resultCode==RESULT_OK){
			// Open group member selection
			Intent i = new Intent(Event_Invitees_List.this,Event_Select_Member.class);
			// The group id comes back in the popup's result intent rather than from a field here.
			i.putExtra("GROUPID", data.getStringExtra("GROUPID"));
			startActivityForResult(i, 1);

		} else if(requestCode == 3 && resultCode==RESULT_OK){
			txt_CatName.setText(data.getStringExtra("CATEGORY"));
		}

		// The super call runs for every request code, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);


	}

	// waits a time based on the message length, then closes the popup alert
	private class WaitProc extends Thread {

		private Dialog alertDialog=null;
		private int length=0;
		private int what;
		private String groupId;

		/**
		 * Built on the UI thread inside handler, so waitHandler below is bound to the main looper
		 * and the dismissal runs there.
		 */
		public WaitProc(int l, Dialog alert, int what, String groupId){
			length=l;
			alertDialog=alert;
			this.what=what;
			this.groupId=groupId;

		}

		@Override
		public void run() {
			try {
				// Display time grows in integer steps with message length: up to 50 characters
				// gives 10 s; 60 gives ((10/10)+1)*2+10 = 14 s; 75 gives ((25/10)+1)*2+10 = 16 s.
				int second=0;

				if(length<=50){
					second=10;
				}
				else{
					second = (((length-50)/10)+1)*2;
					second += 10;
				}

				Thread.sleep(second * 1000);
				// The sleep happens off the UI thread; only the dismissal is posted back through
				// the handler.
				waitHandler.sendEmptyMessage(0);

			} catch (InterruptedException e) {
				Log.error(""+String.valueOf(getClass()), e);
			}
		}
		/**
		 * Runs after the wait and after a dismissal the cancel listener did not reach first.
		 */
		private Handler waitHandler = new Handler(){

			public void handleMessage(Message msg) {

				try {
					alertDialog.dismiss();
					alertDialog=null;
					// With what 4 the activity closes with the same result a reply without a
					// message would produce.
					if(what==4){
						setResult(RESULT_OK, new Intent().putExtra("GROUPID", groupId).putExtra("MEMBERID", "").putExtra("ISMORE", "1"));
						finish();
					}

				}
				catch(Exception e){
					e.printStackTrace();
					Log.error(String.valueOf(getClass())+":::WaitProc handler():: ", e);
				}
			};
		};
	}

	// handle message
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 4:

				// Only a reply whose arg2 is 0 is acted on; arg1 carries the new group's id.
				if(msg.arg2==0){
					GeneratUI();

					// The new id is kept in Const as well as returned, so it stays readable after
					// this activity finishes.
					Const.newGroupId=String.valueOf(msg.arg1);

					// With no message text the new group is returned immediately with no popup.
					if(msg.obj==null || msg.obj.equals("")){

						setResult(RESULT_OK, new Intent().putExtra("GROUPID", String.valueOf(msg.arg1)).putExtra("MEMBERID", "").putExtra("ISMORE", "1"));
						finish();
					}
					else{
						// obj holds "title,message", split at its first comma, and the message length sets how long the popup stays open. msg is recycled
						// once this method returns, so the cancel listener keeps its own copy of the id.
						final String groupId = String.valueOf(msg.arg1);
						// Splitting with a limit of 2 keeps any further commas inside the message
						// body.
						alert=Utils.showPopUpAlertDialog(Event_Invitees_List.this,((String)msg.obj).split(",")[0],((String)msg.obj).split(",", 2)[1]);

						alert.show();
						// Passing what 4 makes WaitProc finish the activity once the popup times
						// out.
						waitProc = new WaitProc(((String)msg.obj).split(",", 2)[1].length(), alert, 4,String.valueOf(msg.arg1));
						waitProc.start();

						alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								alert.dismiss();
								// Interrupting the sleeping thread makes it skip waitHandler, so the
								// activity finishes only once, from here.
								waitProc.interrupt();
								// Both references are cleared so a later reply starts with fresh
								// ones.
								waitProc=null;
								alert = null;


								setResult(RESULT_OK, new Intent().putExtra("GROUPID", groupId).putExtra("MEMBERID", "").putExtra("ISMORE", "1"));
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

	// Group Row
	private class GroupRow {

		/**
		 * Views of one inflated group_row, filled once per group in GeneratUI; only the name,
		 * count, arrow, row container and divider are set there.
		 */
		public TextView txt_GroupName = null;
		public TextView txt_MembetTotal = null;
		public Button btn_Delete = null;
		public ImageView img_Arrow = null;
		public LinearLayout ll_Group_Row = null;
		public RelativeLayout btn_minuse = null;
		public RelativeLayout group_Selection = null;
		public RelativeLayout group_Member = null;
		public View viewLine=null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry added in onCreate so the shared list stops holding this finished
		// activity.
		if (Utils.screen_al != null)
			Utils.screen_al.remove(this);
	}
}
