/*
 * Builds a new group from a typed name, a category chosen on the Category screen and members
 * gathered from the Info or MemberDefination screens, then sends it to the server in two steps.
 * The right header button validates the form and starts AddGroupApi. The handler reacts to message
 * 4 by starting AddMemberApi with the group id from arg1 and the member list, and to message 5 by
 * closing the screen. When either message carries text, a pop-up shows it first, and either the
 * WaitProc timer or cancelling the pop-up moves on to the next step. objList is shared by
 * onActivityResult, GeneratUI, the delete buttons and both API calls, and the rows in list_Member
 * stay in the same order as objList.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.AddGroupApi;
import com.BradeVia.ZeeCal.api.AddMemberApi;
import com.BradeVia.ZeeCal.bean.ActivityBean;
import com.BradeVia.ZeeCal.bean.MemberBean;
import com.BradeVia.ZeeCal.bll.ActivityBll;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Log;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.utils.WebInterface;

import java.util.ArrayList;

public class GroupDefination extends Activity implements View.OnClickListener {
	public static String TAG = "GroupDefination";

	private ImageView btn_AddMember;
	private Intent i;
	private EditText txt_GroupName;
	private LinearLayout list_Member, gd_Main;
	private LinearLayout objPopupMenu;
	private TextView txt_AddMemb;
	private Button btn_Cancel, btn_Details, btn_SelectAddBook;
	private ArrayList<MemberBean> objList;
	private MemberBean memberBean;
	/**
	 * These start and end coordinates are static, so every row's touch listener and every instance
	 * of this screen share them. ACTION_DOWN stores the start point and ACTION_UP compares the end
	 * point against it.
	 */
	static private int StartX = 0, StartY = 0, EndX = 0, EndY = 0;
	private MemberRow memberRow;
	private Dialog alert;

	private TextView txt_CatName;
	private LinearLayout txt_Category;
	private ArrayList<ActivityBean> objArray = new ArrayList<ActivityBean>();

	private String memberId = "";

	private WaitProc waitProc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.groupdefination);

		objList = new ArrayList<MemberBean>();

		// Utils.screen_al is created on first use and tracks the open screens; onDestroy removes
		// this one again.
		if (Utils.screen_al == null) {
			Utils.screen_al = new ArrayList<Activity>();
		}
		Utils.screen_al.add(this);

		Header header = (Header) findViewById(R.id.newGroup_header);

		header.txt_Left.setVisibility(View.VISIBLE);
		header.txt_Right.setVisibility(View.VISIBLE);

		header.pageTitle.setText("New Group");

		header.txt_Left.setText("Cancel");
		header.txt_Right.setText("Done");

		header.btnLeft.setBackgroundResource(R.drawable.btn_dark_gray_anim);

		objPopupMenu = (LinearLayout) findViewById(R.id.popup_menu);
		txt_GroupName = (EditText) findViewById(R.id.txt_groupName);

		txt_CatName = (TextView) findViewById(R.id.txt_CatName);

		txt_AddMemb = (TextView) findViewById(R.id.txt_AddMemb);
		txt_Category = (LinearLayout) findViewById(R.id.txt_Category);
		btn_AddMember = (ImageView) findViewById(R.id.btn_AddMember);
		btn_Details = (Button) findViewById(R.id.btn_Details);
		btn_SelectAddBook = (Button) findViewById(R.id.btn_selectAddBook);
		btn_Cancel = (Button) findViewById(R.id.btn_Cancel);
		list_Member = (LinearLayout) findViewById(R.id.ll_MemberList);
		gd_Main = (LinearLayout) findViewById(R.id.GD_Main);

		txt_Category.setOnClickListener(this);
		txt_CatName.setOnClickListener(this);
		btn_AddMember.setOnClickListener(this);
		btn_Details.setOnClickListener(this);
		btn_SelectAddBook.setOnClickListener(this);
		btn_Cancel.setOnClickListener(this);
		gd_Main.setOnClickListener(this);

		// The literal string "null" is passed as the filter. The category label can be tapped only
		// if at least one activity comes back.
		objArray = new ActivityBll(GroupDefination.this).getAllActivity("null");

		if (objArray != null && objArray.size() > 0) {
			txt_CatName.setClickable(true);
			txt_CatName.setEnabled(true);
		} else {
			txt_CatName.setClickable(false);
			txt_CatName.setEnabled(false);
		}

		// Validation treats the placeholder text "Category" the same as no selection.
		txt_CatName.setText("Category");

		header.btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		header.btnRight.setOnClickListener(new View.OnClickListener() {
			String result;

			public void onClick(View v) {
				result = Validation();
				if (result == null) {
					// The category text is split at "/" into two parts for the request. For
					// example, "Sports/Tennis" gives data[0] "Sports" and data[1] "Tennis".
					String[] data = txt_CatName.getText().toString().trim()
							.split("/");
					if (WebInterface.isOnline(GroupDefination.this)) {
						new AddGroupApi(GroupDefination.this, handler,
								txt_GroupName.getText().toString().trim(),
								data[0], data[1]).execute();
					} else
						Utils.showAlert(GroupDefination.this,
								"Sorry! No Network available");
				} else {
					Utils.showAlertDialog(GroupDefination.this,
							"Input Error", result, "Close").show();
				}
			}
		});
	}

	public void onClick(View v) {

		switch (v.getId()) {
		// Request code 3 is matched in onActivityResult, which copies the returned CATEGORY into
		// this label. The current label is passed along as well.
		case R.id.txt_CatName:
			i = new Intent(GroupDefination.this, Category.class);
			i.putExtra("CATEGORY", txt_CatName.getText().toString().trim());
			startActivityForResult(i, 3);
			break;
		case R.id.GD_Main:
			// Hides child 0 of child 1 of each row's ll_Group_Row. This index path depends on the
			// structure of the group_row layout.
			for (int i = 0; i < list_Member.getChildCount(); i++) {
				((RelativeLayout) ((LinearLayout) list_Member
						.getChildAt(i).findViewById(R.id.ll_Group_Row))
						.getChildAt(1)).getChildAt(0)
						.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_AddMember:
			objPopupMenu.setVisibility(View.VISIBLE);
			objPopupMenu.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.popup_show));
			break;

		case R.id.btn_Details:
			objPopupMenu.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.popup_hide));
			objPopupMenu.setVisibility(View.GONE);
			// Request code 2 is handled exactly like request 1, the result from Info.
			startActivityForResult(
					new Intent(GroupDefination.this, MemberDefination.class), 2);
			break;

		case R.id.btn_selectAddBook:
			objPopupMenu.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.popup_hide));
			objPopupMenu.setVisibility(View.GONE);
			// Setting this static flag before launch makes Info open AddressBook as soon as it is
			// created.
			com.BradeVia.ZeeCal.ui.Info.isFristTime = true;
			i = new Intent(GroupDefination.this, Info.class);
			startActivityForResult(i, 1);
			break;

		case R.id.btn_Cancel:
			objPopupMenu.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.popup_hide));
			objPopupMenu.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the first failing message, or null when all checks pass. The checks run in order:
	 * name, then members, then category. For example, an empty name with no members reports only
	 * the name message.
	 */
	private String Validation() {
		String result = null;

		if (txt_GroupName.getText().toString() == null
				|| txt_GroupName.getText().toString().trim().equals(""))
			result = "Please enter a valid Group Name.";
		else if (objList == null || objList.size() <= 0)
			result = "Add at least one member to this group.";
		else if ((txt_CatName.getText().toString() == null)
				|| txt_CatName.getText().toString().equals("")
				|| (txt_CatName.getText().toString().equals("Category")))
			result = "Select a Category.";

		return result;
	}

	/**
	 * Clears list_Member and rebuilds one row per entry in objList, in list order. Any exception
	 * is logged, and the rows built up to that point are kept.
	 */
	private void GeneratUI() {
		int viewLine = 1;
		try {
			list_Member.removeAllViews();
			if (objList != null && objList.size() > 0) {
				txt_AddMemb.setVisibility(View.GONE);
				list_Member.setVisibility(View.VISIBLE);

				for (int i = 0; i < objList.size(); i++) {
					memberBean = new MemberBean();
					memberBean = objList.get(i);
					memberRow = new MemberRow();

					View inflateView = LayoutInflater.from(this).inflate(
							R.layout.group_row, null, true);

					inflateView.findViewById(R.id.ll_Group_Row)
							.setFocusableInTouchMode(false);
					inflateView.findViewById(R.id.ll_Group_Row)
							.setClickable(false);

					memberRow.txt_MemberName = (TextView) inflateView
							.findViewById(R.id.txt_GroupName);
					memberRow.txt_PhNo = (TextView) inflateView
							.findViewById(R.id.txt_MemberTotal);
					memberRow.img_Arrow = (ImageView) inflateView
							.findViewById(R.id.img_Arrow);
					memberRow.btn_Delete = (Button) inflateView
							.findViewById(R.id.btn_Delete);
					memberRow.lL_Group = (LinearLayout) inflateView
							.findViewById(R.id.ll_Group_Row);
					memberRow.viewLine = inflateView
							.findViewById(R.id.g_ViewLine);

					memberRow.img_Arrow.setVisibility(View.GONE);

					memberRow.txt_MemberName.setText(""
							+ memberBean.m_firstName + " "
							+ memberBean.m_lastName);
					memberRow.txt_PhNo.setText(""
							+ memberBean.m_mobile);

					// The delete handler below finds its row by position in list_Member, not by
					// this tag.
					memberRow.btn_Delete.setTag(i);
					memberRow.btn_Delete.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The row is the button's great-grandparent. Its index in list_Member
							// removes the matching entry from objList, which works only because
							// both lists share the same order.
							objList.remove(objList.get(list_Member
									.indexOfChild((View) v.getParent()
											.getParent().getParent())));

							if (objList.size() <= 0)
								list_Member.setVisibility(View.GONE);

							list_Member.removeView((View) v.getParent()
									.getParent().getParent());

							// After a removal, the separator on the new last row is hidden. When
							// no rows are left, the "add member" hint is shown again.
							if (list_Member.getChildCount() > 0)
								list_Member.getChildAt(
										list_Member.getChildCount() - 1)
										.findViewById(R.id.g_ViewLine)
										.setVisibility(View.GONE);
							else {
								list_Member.setVisibility(View.GONE);
								txt_AddMemb.setVisibility(View.VISIBLE);
							}

						}
					});

					// viewLine counts rows from 1, so only the last row loses its separator. For
					// example, with 3 members, viewLine equals 3 on the third row (i = 2).
					if (viewLine == objList.size())
						memberRow.viewLine.setVisibility(View.GONE);
					viewLine++;

					inflateView.setFocusableInTouchMode(true);
					inflateView.setClickable(true);

					// Horizontal swipe shows (left) or hides (right) the delete button
					inflateView.setOnTouchListener(new View.OnTouchListener() {
						// diffX is positive when the finger moves left, and up to 100 px of
						// vertical drift is allowed. For example, a touch that goes down at x=200
						// and up at x=120 gives diffX 80, which shows Delete. Returning false
						// leaves the event unconsumed.
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								EndX = (int) event.getX();
								EndY = (int) event.getY();

								int diffX = StartX - EndX;
								int diffY = Math.abs(StartY - EndY);

								if (diffX > 50 && diffY <= 100)
									v.findViewById(R.id.btn_Delete)
											.setVisibility(View.VISIBLE);
								else if (diffX < -50 && diffY <= 100)
									v.findViewById(R.id.btn_Delete)
											.setVisibility(View.GONE);
							} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
								StartX = (int) event.getX();
								StartY = (int) event.getY();
							}

							return false;
						}
					});

					list_Member.addView(inflateView);
				}
			} else {
				txt_AddMemb.setVisibility(View.VISIBLE);
				list_Member.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(""+String.valueOf(this.getClass()), e);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results from Info (request 1) and MemberDefination (request 2) both add a member. A
		// member whose mobile number is already listed is ignored.
		if ((requestCode == 1 && resultCode == RESULT_OK)
				|| (requestCode == 2 && resultCode == RESULT_OK)) {
			boolean isExists = false;
			// Only the stored number is trimmed before the comparison, so a stored "555 " matches
			// an incoming "555".
			for (int index = 0; index < objList.size(); index++) {
				MemberBean mBean = objList.get(index);
				if (mBean.m_mobile.trim().equals(
						data.getStringExtra("MOBILE"))) {
					isExists = true;
					break;
				}
			}
			if (!isExists) {
				memberBean = new MemberBean();

				memberBean.m_firstName = data.getStringExtra("FIRST_NAME");
				memberBean.m_lastName = data.getStringExtra("LAST_NAME");
				memberBean.m_mobile = data.getStringExtra("MOBILE");
				memberBean.m_email = data.getStringExtra("EMAIL");
				memberBean.m_zip = data.getStringExtra("ZIPCODE");

				objList.add(memberBean);

				GeneratUI();
			}

		} else if ((requestCode == 3) && (resultCode == RESULT_OK)) {
			// Request 3 comes from Category and sets the label that Validation and the Done button
			// read.
			txt_CatName.setText(data.getStringExtra("CATEGORY"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the thread that created it. The msg.obj text has the form "title,message".
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4 && msg.arg2 == 0) {
				if (msg.obj != null && !msg.obj.equals("")) {
					// msg is recycled once this method returns, so the cancel listener keeps its own copy of the id.
					final String groupId = String.valueOf(msg.arg1);
					// The text is split at the first comma only. For example, "Note,Hi, all" gives
					// the title "Note" and the message "Hi, all".
					alert = Utils.showPopUpAlertDialog(GroupDefination.this,
							((String) msg.obj).split(",")[0],
							((String) msg.obj).split(",", 2)[1]);

					// The timer's length grows with the message length. Cancelling interrupts the
					// sleeping WaitProc, which then skips its own message, so AddMemberApi is
					// started from the cancel path instead.
					waitProc = new WaitProc(((String) msg.obj).split(",", 2)[1].length(),
							alert, 4, String.valueOf(msg.arg1));
					alert.show();
					waitProc.start();

					alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							alert.dismiss();

							waitProc.interrupt();
							waitProc = null;
							alert = null;

							if (WebInterface.isOnline(GroupDefination.this)) {
								new AddMemberApi(GroupDefination.this, handler,
										groupId, objList)
										.execute();
							} else
								Utils.showAlert(GroupDefination.this,
										"Sorry! No Network available");
						}
					});
				} else {
					// With no text to show, members are added right away using the group id in
					// arg1.
					if (WebInterface.isOnline(GroupDefination.this)) {
						new AddMemberApi(GroupDefination.this, handler,
								String.valueOf(msg.arg1), objList).execute();
					} else
						Utils.showAlert(GroupDefination.this,
								"Sorry! No Network available");
				}
			} else if (msg.what == 5 && msg.arg2 == 0) {
				// Message 5 ends the flow: any text is shown first, and the screen closes after
				// either the timer or a cancel.
				if (msg.obj != null && !msg.obj.equals("")) {
					alert = Utils.showPopUpAlertDialog(GroupDefination.this,
							((String) msg.obj).split(",")[0],
							((String) msg.obj).split(",", 2)[1]);

					waitProc = new WaitProc(((String) msg.obj).split(",", 2)[1].length(),
							alert, 5, "0");
					alert.show();
					waitProc.start();

					alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							alert.dismiss();

							waitProc.interrupt();
							waitProc = null;
							alert = null;
							
							finish();
						}
					});
				} else {
					finish();
				}
			}
		}
	};

	/**
	 * Holds the views of one row while GeneratUI fills it. A new instance is made for each row.
	 */
	private class MemberRow {
		public TextView txt_MemberName = null, txt_PhNo = null;
		public Button btn_Delete = null;
		public ImageView img_Arrow = null;
		public LinearLayout lL_Group = null;
		public View viewLine = null;
	}

	/**
	 * Sleeps on a background thread, then posts to waitHandler. waitHandler is created with the
	 * instance, so it runs on the thread that called new WaitProc, here the thread running
	 * handler.
	 */
	private class WaitProc extends Thread {
		private Dialog alertDialog = null;
		private int length = 0;
		private int what = 0;
		private String groupId = "";

		public WaitProc(int length, Dialog alert, int what, String groupId) {
			this.length = length;
			this.alertDialog = alert;
			this.what = what;
			this.groupId = groupId;
		}

		@Override
		public void run() {
			try {
				// Longer messages stay on screen longer
				int wait = 10;
				if (length <= 50)
					wait = 10;
				else {
					// Each started block of 10 characters past 50 adds 2 seconds. For example,
					// length 75 gives 10 + (25/10 + 1)·2 = 16 seconds, length 51 gives 12, and
					// length 50 or less gives 10.
					wait = 10 + (((length - 50) / 10 + 1) * 2);
				}
				sleep(wait * 1000);

				waitHandler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				Log.error(""+String.valueOf(this.getClass()), e);
			}
		}

		private Handler waitHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					// Once the pop-up is dismissed, the flow continues the same way as the cancel
					// path: add members for message 4, or close for message 5.
					alertDialog.dismiss();
					alertDialog = null;

					if (what == 4) {
						if (WebInterface.isOnline(GroupDefination.this)) {
							new AddMemberApi(GroupDefination.this, handler,
									groupId, objList).execute();
						} else
							Utils.showAlert(GroupDefination.this,
									"Sorry! No Network available");
					} else if (what == 5) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.error(""+String.valueOf(this.getClass())+":::WaitProc handler():: ", e);
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Removes this screen from the list it was added to in onCreate.
		super.onDestroy();
		if (Utils.screen_al != null)
			Utils.screen_al.remove(this);
	}
}
