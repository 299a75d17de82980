/*
 * Shows the members of one group as rows built from MemberBll data inside a LinearLayout, in one
 * of two modes chosen by the FROM_EVENT extra. In selection mode each row toggles a tag between
 * "0" and "1", and Done returns the selected member ids, joined by commas, with RESULT_OK. In the
 * other mode Edit shows minus buttons, Delete removes rows on screen and queues their ids, and
 * Done sends the queued ids to DeleteMemberApi. New contacts return through onActivityResult and
 * go to AddMemberApi. Server replies reach handler, which shows a popup that a WaitProc timer
 * closes and, for codes 5 and 7, rebuilds the rows with GeneratUI.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.api.AddMemberApi;
import com.BradeVia.ZeeCal.api.DeleteMemberApi;
import com.BradeVia.ZeeCal.api.SendMessageApi;
import com.BradeVia.ZeeCal.bean.GroupBean;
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

public class Member extends Activity implements OnClickListener {

	/**
	 * Holder for the row being inflated; it is replaced on each loop pass, so after GeneratUI it
	 * refers only to the last row.
	 */
	private MemberRow memberRow;
	/**
	 * Tag for the selection-count debug log in the selection-mode row listener.
	 */
	public static String TAG = "Member";

	/**
	 * Rows are added in list order, so child i of list_member matches objList entry i until a row
	 * is deleted; delete buttons keep their original list index in their tag for that reason.
	 */
	private ArrayList<MemberBean> objList = null;
	private LinearLayout list_member;
	/**
	 * Read by GeneratUI so that a rebuild during edit mode shows the minus buttons again.
	 */
	public boolean isEditMode;
	/**
	 * Parsed from the GROUP_ID extra; a missing or non-numeric value throws inside onCreate's try,
	 * so every later setup step, including GeneratUI, is skipped.
	 */
	public int groupId;
	/**
	 * Comma-terminated ids of deleted rows that no server reply has confirmed yet.
	 */
	private String deletedMemberIds = "";

	/**
	 * Add-member popup; isDetailOpen records whether it is shown, so Edit can hide it first.
	 */
	private LinearLayout objPopupMenu;
	private boolean fromEvent;
	private RelativeLayout btn_MemberAdd;
	private ImageView btnSendMessage;
	private Button btn_Details;
	private Button btn_SelectAddBook;
	private Button btn_Cancel;
	private TextView txt_addMember;
	private TextView txt_memberInvite;
	private Button btnSelectAll;
	private Button btnClearAll;
	/**
	 * Number of rows tagged "1" in selection mode; it decides which of Select All and Clear All is
	 * enabled.
	 */
	private int selectedCount = 0;

	private Header header = null;
	private boolean isDetailOpen = false;
	/**
	 * The popup currently shown for a server reply, with waitProc as its auto-dismiss timer; the
	 * cancel listeners clear both.
	 */
	private Dialog alert = null;
	private WaitProc waitProc = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fromEvent = false;
		isDetailOpen = false;

		// Shared list of open screens; this activity adds itself here and removes itself in
		// onDestroy.
		if (Utils.screen_al == null) {
			Utils.screen_al = new ArrayList<Activity>();
		}
		Utils.screen_al.add(this);

		try {
			// Without the extra, getStringExtra returns null and equals throws; the empty catch
			// leaves fromEvent false, so normal mode is the default.
			if (getIntent().getStringExtra("FROM_EVENT").equals("1")) {
				fromEvent = true;
			}
		} catch (Exception e) {

		}

		try {
			setContentView(R.layout.members);
			isEditMode = false;
			header = (Header) findViewById(R.id.member_header);
			header.pageTitle.setText(getIntent().getStringExtra("GROUP_NAME"));
			header.txt_Left.setVisibility(View.VISIBLE);
			header.txt_Right.setVisibility(View.VISIBLE);
			btn_MemberAdd = (RelativeLayout) findViewById(R.id.btn_MemberAdd);
			list_member = (LinearLayout) findViewById(R.id.list_member);
			objPopupMenu = (LinearLayout) findViewById(R.id.popup_menu);
			txt_addMember = (TextView) findViewById(R.id.txt_addMember);
			btn_Details = (Button) findViewById(R.id.btn_mDetails);
			btnSendMessage = (ImageView) findViewById(R.id.btnSendMessage);
			btn_SelectAddBook = (Button) findViewById(R.id.btn_mselectAddBook);
			btn_Cancel = (Button) findViewById(R.id.btn_mCancel);
			txt_memberInvite = (TextView) findViewById(R.id.txt_memberInvite);
			
			// In selection mode the header buttons act as Cancel and Done, and a hint about
			// inviting members is shown.
			if (fromEvent) {
				header.txt_Left.setText("Cancel");
				header.txt_Right.setText("Done");
				header.btnLeft.setBackgroundResource(R.drawable.btn_dark_gray_anim);
				txt_memberInvite.setVisibility(View.VISIBLE);
			} else {
				header.txt_Left.setText("Zee Groups");
				header.txt_Right.setText("Edit");
				txt_memberInvite.setVisibility(View.GONE);
			}
			
			btn_Cancel.setOnClickListener(this);

			// Add, Send Message and the popup buttons are wired only outside selection mode;
			// selection mode instead gets Select All and Clear All.
			if (!fromEvent) {
				btn_MemberAdd.setOnClickListener(this);
				btn_Details.setOnClickListener(this);
				btn_SelectAddBook.setOnClickListener(this);
				btnSendMessage.setOnClickListener(this);
			} else {
				findViewById(R.id.btnPlush).setVisibility(View.GONE);
				btnSendMessage.setVisibility(View.GONE);
				btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
				btnClearAll = (Button) findViewById(R.id.btnClearAll);
				// Nothing is selected at first, so Clear All starts disabled.
				btnClearAll.setEnabled(false);
				btnClearAll.setClickable(false);
				
				btnSelectAll.setVisibility(View.VISIBLE);
				btnSelectAll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						btnClearAll.setEnabled(true);
						btnClearAll.setClickable(true);
						btnSelectAll.setEnabled(false);
						btnSelectAll.setClickable(false);
						// Every row becomes selected, so the count equals the child count and the
						// per-row listener sees the all-selected state on the next toggle.
						selectedCount = list_member.getChildCount();
						for (int i = 0; i < list_member.getChildCount(); i++) {
							list_member.getChildAt(i).findViewById(R.id.ll_Group_Row).setBackgroundResource(R.drawable.bg_white_row);
							list_member.getChildAt(i).findViewById(R.id.RL_Minus).setTag("1");
							((RelativeLayout) list_member.getChildAt(i).findViewById(R.id.RL_Minus)).getChildAt(0).setBackgroundResource(R.drawable.btn_selected);
						}
					}
				});
				
				btnClearAll.setVisibility(View.VISIBLE);
				btnClearAll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						btnClearAll.setEnabled(false);
						btnClearAll.setClickable(false);
						btnSelectAll.setEnabled(true);
						btnSelectAll.setClickable(true);
						selectedCount = 0;
						for (int i = 0; i < list_member.getChildCount(); i++) {
							// Restores the list container background that selection-mode rows may
							// have changed.
							list_member.setBackgroundResource(R.drawable.search_container);
							list_member.getChildAt(i).findViewById(R.id.ll_Group_Row).setBackgroundColor(Color.WHITE);
							list_member.getChildAt(i).findViewById(R.id.RL_Minus).setTag("0");
							((RelativeLayout) list_member.getChildAt(i).findViewById(R.id.RL_Minus)).getChildAt(0).setBackgroundResource(R.drawable.btn_not_selected);
						}
					}
				});
			}

			groupId = Integer.parseInt(getIntent().getStringExtra("GROUP_ID"));

			header.btnLeft.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Left header button leaves without returning data in both modes.
					setResult(RESULT_CANCELED);
					finish();
				}
			});

			header.btnRight.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selection mode builds the result from the row tags, for example rows 0 and 2
					// with member ids 3 and 7 give ",3,7", which substring(1) turns into "3,7".
					if (fromEvent) {
						String selectedIds = "";
						for (int i = 0; i < list_member.getChildCount(); i++) {
							RelativeLayout real_Selected = ((RelativeLayout) list_member.getChildAt(i).findViewById(R.id.RL_Minus));
							if (real_Selected.getTag().equals("1")) {
								selectedIds = selectedIds + "," + objList.get(i).memberID;
							}
						}
						if (selectedIds.length() > 0) {
							selectedIds = selectedIds.substring(1);
							Intent returnIntent = new Intent();
							returnIntent.putExtra("GROUPID", selectedIds.length() > 0 ? String.valueOf(groupId) : "-1");
							returnIntent.putExtra("MEMBERID", selectedIds);
							setResult(RESULT_OK, returnIntent);
							finish();
						} else {
							// An empty selection keeps the screen open and shows an alert.
							Utils.showAlertDialog(Member.this, "Alert","Select atleast one invitees.", "OK").show();
						}
					} else {
						// Any open add popup is closed before edit mode changes.
						if (isDetailOpen) {
							objPopupMenu.startAnimation(AnimationUtils.loadAnimation(Member.this, R.anim.popup_hide));
							objPopupMenu.setVisibility(View.GONE);
						}

						// The label text is the only record of the toggle state: "Edit" means edit
						// mode is off now and this tap turns it on.
						if (header.txt_Right.getText().toString().equals("Edit")) {
							isEditMode = true;
							header.txt_Right.setText("Done");
							// Each row's minus button is reset to "0", shown and given the minus
							// icon on a red oval.
							for (int i = 0; i < list_member.getChildCount(); i++) {
								list_member.getChildAt(i).findViewById(R.id.RL_Minus).setTag("0");
								if (list_member.getChildAt(i).findViewById(R.id.RL_Minus).getTag().equals("0")) {
									list_member.getChildAt(i).findViewById(R.id.RL_Minus).setVisibility(View.VISIBLE);
									list_member.getChildAt(i).findViewById(R.id.RL_Minus).setBackgroundResource(R.drawable.red_ovel_container);
									((RelativeLayout) list_member.getChildAt(i).findViewById(R.id.RL_Minus)).getChildAt(0).setBackgroundResource(R.drawable.minus_horizontal);
								}
							}
						} else {
							// Leaving edit mode collapses every row, hides its delete button and
							// then sends any ids queued by Delete taps.
							isEditMode = false;
							header.txt_Right.setText("Edit");
							for (int i = 0; i < list_member.getChildCount(); i++) {
								list_member.getChildAt(i).findViewById(R.id.RL_Minus).setTag("0");
								list_member.getChildAt(i).findViewById(R.id.btn_Delete).setVisibility(View.GONE);
								list_member.getChildAt(i).findViewById(R.id.RL_Minus).setVisibility(View.GONE);
							}

							// Send the collected member ids (trailing comma removed) for deletion
							if (deletedMemberIds.length() > 0) {
								// Drops the trailing comma, for example "4,9," becomes "4,9",
								// before the ids go to the server. deletedMemberIds keeps it, so ids
								// deleted later are still appended after a separator.
								String ids = deletedMemberIds.substring(0,(deletedMemberIds.length() - 1)).trim();
								// deletedMemberIds is cleared only when handler code 7 arrives
								// with arg2 0, so ids stay queued if there is no network or the
								// reply fails.
								if (WebInterface.isOnline(Member.this)) {
									new DeleteMemberApi(Member.this, handler,
											String.valueOf(groupId), ids)
											.execute();
								} else {
									Utils.showAlert(Member.this,
											"Sorry! No Network available");
								}
							}
						}
					}
				}
			});

			// Rows are built only after every listener and the mode are set, because GeneratUI
			// reads fromEvent, isEditMode and the Select All and Clear All buttons.
			GeneratUI();
		} catch (Exception e) {
			Log.error(getClass() + " :: onCreate() ", e);
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_MemberAdd:
			// The add popup opens only when edit mode is off, while the label still reads "Edit".
			if (header.txt_Right.getText().toString().equals("Edit")) {
				isDetailOpen = true;
				objPopupMenu.setVisibility(View.VISIBLE);
				objPopupMenu.startAnimation(AnimationUtils.loadAnimation(
						Member.this, R.anim.popup_show));
			}
			break;
		case R.id.btnSendMessage:
			// Request code 2 routes the result to SendMessageApi in onActivityResult.
			Intent messageIntent = new Intent(this, SendMessage.class);
			messageIntent.putExtra("GROUPID", String.valueOf(groupId));
			messageIntent.putExtra("MODE", "3");
			startActivityForResult(messageIntent, 2);
			break;
		case R.id.btn_mDetails:
			isDetailOpen = false;
			objPopupMenu.startAnimation(AnimationUtils.loadAnimation(
					Member.this, R.anim.popup_hide));
			objPopupMenu.setVisibility(View.GONE);
			// Both ways to add a member use request code 1, so onActivityResult treats their
			// results the same way.
			startActivityForResult(new Intent(Member.this, MemberDefination.class), 1);
			break;
		case R.id.btn_mselectAddBook:
			isDetailOpen = false;
			objPopupMenu.startAnimation(AnimationUtils.loadAnimation(
					Member.this, R.anim.popup_hide));
			objPopupMenu.setVisibility(View.GONE);
			// Static flag on Info, set just before that screen starts.
			Info.isFristTime = true;
			Intent i = new Intent(this, Info.class);
			startActivityForResult(i, 1);
			break;
		case R.id.btn_mCancel:
			isDetailOpen = false;
			objPopupMenu.startAnimation(AnimationUtils.loadAnimation(
					Member.this, R.anim.popup_hide));
			objPopupMenu.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Rebuilds every row from MemberBll each time, so rows removed on screen but not yet confirmed
	 * come back on a rebuild.
	 */
	private void GeneratUI() {
		try {

			// One-based position of the row being built; count - 1 is the objList index, and count
			// equal to the list size marks the last row.
			int count = 1;
			// Old rows go first so that rebuilding never duplicates them.
			list_member.removeAllViews();

			objList = new MemberBll(Member.this).SelectMember(groupId);
			View inflateView;
			if (objList != null && objList.size() > 0) {
				txt_addMember.setVisibility(View.GONE);
				list_member.setVisibility(View.VISIBLE);

				for (MemberBean memberBean : objList) {

					memberRow = new MemberRow();
					inflateView = LayoutInflater.from(this).inflate(
							R.layout.group_row, null, true);
					memberRow.txt_MemberName = (TextView) inflateView
							.findViewById(R.id.txt_GroupName);
					memberRow.txt_PhNo = (TextView) inflateView
							.findViewById(R.id.txt_MemberTotal);
					memberRow.btn_minuse = (RelativeLayout) inflateView
							.findViewById(R.id.RL_Minus);
					memberRow.img_Delete = (ImageView) inflateView
							.findViewById(R.id.img_delete);
					memberRow.img_Arrow = (ImageView) inflateView
							.findViewById(R.id.img_Arrow);
					memberRow.btn_Delete = (Button) inflateView
							.findViewById(R.id.btn_Delete);
					memberRow.viewLine = inflateView
							.findViewById(R.id.g_ViewLine);
					memberRow.lL_Group = (LinearLayout) inflateView.findViewById(R.id.ll_Group_Row);

					memberRow.img_Arrow.setVisibility(View.GONE);
					memberRow.txt_MemberName.setText(new StringBuilder(
							String.valueOf(memberBean.m_firstName)).append(" ")
							.append(memberBean.m_lastName).toString());
					memberRow.txt_PhNo.setText(memberBean.m_mobile);
					
					// Selection mode: every row starts unselected with tag "0" and a not-selected
					// icon.
					if (fromEvent) {
						memberRow.btn_minuse.setVisibility(View.VISIBLE);
						memberRow.img_Delete.setBackgroundResource(R.drawable.btn_not_selected);
						memberRow.btn_minuse.setTag("0");
						memberRow.btn_minuse.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Toggles this row and adjusts selectedCount by one, so with 3
								// rows and 2 selected, one more tap makes it 3, which equals the
								// child count.
								if (v.getTag().equals("0")) {
									v.setTag("1");
									((ViewGroup) v.getParent().getParent()).findViewById(R.id.ll_Group_Row).setBackgroundResource(R.drawable.bg_white_row);
									((ViewGroup) v).getChildAt(0).setBackgroundResource(R.drawable.btn_selected);
									btnClearAll.setClickable(true);
									btnClearAll.setEnabled(true);
									selectedCount = selectedCount + 1;
								} else {
									v.setTag("0");
									((ViewGroup) v.getParent().getParent()).findViewById(R.id.ll_Group_Row).setBackgroundColor(Color.WHITE);
									btnSelectAll.setClickable(true);
									btnSelectAll.setEnabled(true);
									((ViewGroup) v).getChildAt(0).setBackgroundResource(R.drawable.btn_not_selected);
									selectedCount = selectedCount - 1;
								}
								android.util.Log.d(TAG, "Select Value:"+selectedCount);
								// At all-selected only Clear All is enabled; at zero only Select
								// All is enabled; between the two, both stay enabled.
								if (selectedCount == list_member.getChildCount()) {
									btnClearAll.setClickable(true);
									btnClearAll.setEnabled(true);
									btnSelectAll.setClickable(false);
									btnSelectAll.setEnabled(false);
								} else if (selectedCount == 0) {
									btnClearAll.setClickable(false);
									btnClearAll.setEnabled(false);
									btnSelectAll.setClickable(true);
									btnSelectAll.setEnabled(true);
									list_member.setBackgroundResource(R.drawable.search_container);
								}
							}
						});
						
						LinearLayout group_row = (LinearLayout) inflateView.findViewById(R.id.ll_Group_Row);
						group_row.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// A tap anywhere on the row is forwarded to its minus button, so
								// both share one toggle.
								v.findViewById(R.id.RL_Minus).performClick();
							}
						});
					} else {
						// Outside selection mode the minus button appears only during edit mode;
						// the tag is reset to "0" either way.
						if (isEditMode) {
							memberRow.btn_minuse.setVisibility(View.VISIBLE);
							memberRow.img_Delete.setBackgroundResource(R.drawable.minus_horizontal);
							memberRow.btn_minuse.setTag("0");
						} else {
							memberRow.btn_minuse.setVisibility(View.GONE);
							memberRow.btn_minuse.setTag("0");
						}
						memberRow.btn_minuse
								.setOnClickListener(new View.OnClickListener() {

									public void onClick(View v) {

										// Collapses every other row first, so at most one delete
										// button is visible at a time.
										for (int i = 0; i < list_member
												.getChildCount(); i++) {
											if (list_member
													.getChildAt(i)
													.findViewById(
															R.id.RL_Minus) != v) {

												list_member
														.getChildAt(i)
														.findViewById(
																R.id.RL_Minus)
														.setTag("0");
												((RelativeLayout) list_member
														.getChildAt(i)
														.findViewById(
																R.id.RL_Minus))
														.getChildAt(0)
														.setBackgroundResource(
																R.drawable.minus_horizontal);
												list_member
														.getChildAt(i)
														.findViewById(
																R.id.btn_Delete)
														.setVisibility(
																View.GONE);
											}
										}

										// Tag "0" means collapsed: the tap reveals this row's
										// delete button and turns the icon vertical; a second tap
										// collapses it again.
										if (v.getTag().equals("0")) {
											((View) v
													.getParent().getParent())
													.findViewById(R.id.btn_Delete)
													.setVisibility(View.VISIBLE);
											v.setTag("1");
											((RelativeLayout) v).getChildAt(0)
													.setBackgroundResource(
															R.drawable.minus_vertical);
										} else {
											((View) v
													.getParent().getParent())
													.findViewById(R.id.btn_Delete)
													.setVisibility(View.GONE);
											v.setTag("0");
											((RelativeLayout) v).getChildAt(0)
													.setBackgroundResource(
															R.drawable.minus_horizontal);
										}
									}
								});
						// Stores the objList index, which stays correct after earlier rows are
						// removed from the layout.
						memberRow.btn_Delete.setTag(count - 1);
						memberRow.btn_Delete
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// Queues the id with a trailing comma, for example ids 4
										// then 9 give "4,9,", and removes the row from the screen
										// only; the server is called later on Done.
										deletedMemberIds = deletedMemberIds
												+ objList.get(
														(Integer) v.getTag()).memberID
												+ ",";
										list_member.removeView((View) v.getParent().getParent().getParent());

										// The new last row hides its divider line; with no rows
										// left, the empty-list hint is shown instead.
										if (list_member.getChildCount() > 0) {
											list_member.getChildAt(list_member.getChildCount() - 1).findViewById(R.id.g_ViewLine).setVisibility(View.GONE);
										} else {
											list_member.setVisibility(View.GONE);
											txt_addMember.setVisibility(View.VISIBLE);
										}
									}
								});
					}

					// The divider under the final row is hidden.
					if (count == objList.size())
						memberRow.viewLine.setVisibility(View.GONE);
					list_member.addView(inflateView);
					count++;
				}
				return;
			}
			// Reached when MemberBll returns null or an empty list, or during a rebuild after
			// that.
			txt_addMember.setVisibility(View.VISIBLE);
			list_member.setVisibility(View.GONE);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			Log.error("" + getClass(), e);
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 1 comes back from MemberDefination or Info with contact fields, and request 2
		// comes back from SendMessage.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// A contact whose mobile number, trimmed, already matches a listed member is ignored,
			// so nothing is sent for it.
			boolean isExists = false;
			if (objList == null)
				objList = new ArrayList<MemberBean>();

			for (int iCount = 0; iCount < objList.size(); iCount++) {
				MemberBean mBean = objList.get(iCount);
				if (mBean.m_mobile.trim().equals(data.getStringExtra("MOBILE"))) {
					isExists = true;
					break;
				}
			}

			if (!isExists) {
				MemberBean memberBean = new MemberBean();
				memberBean.group = new GroupBean();
				memberBean.user = new UserBean();
				memberBean.group.groupID = groupId;
				// Provisional id, one past the current count, before the member is sent to the
				// server.
				memberBean.memberID = (objList.size() + 1);
				// Falls back to "1" when no user id is stored; a non-numeric stored value throws
				// here.
				memberBean.user.usetId = Integer.parseInt(Pref.getValue(this,
						Const.USERID, "1"));

				memberBean.m_firstName = data.getStringExtra("FIRST_NAME");
				memberBean.m_lastName = data.getStringExtra("LAST_NAME");
				memberBean.m_mobile = data.getStringExtra("MOBILE");
				memberBean.m_email = data.getStringExtra("EMAIL");
				memberBean.m_zip = data.getStringExtra("ZIPCODE");
				// The new member is not added to objList here; the list changes only when a
				// handler reply triggers GeneratUI.
				if (WebInterface.isOnline(this)) {
					new AddMemberApi(Member.this, handler, String
							.valueOf(groupId), memberBean).execute();
				} else {
					Utils.showAlert(Member.this, "Sorry! No Network available");
				}
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			if (WebInterface.isOnline(this)) {
				// Sends the REQUEST extra built by SendMessage; its reply comes back through
				// handler.
				new SendMessageApi(1, this, handler, data.getStringExtra("REQUEST"), true).execute();
			} else {
				Utils.showAlert(Member.this, "Sorry! No Network available");
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created while the activity is built on the main thread, so every reply is handled on the UI
	 * thread and may touch views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Only arg2 equal to 0 is acted on; any other value drops the message and nothing
				// is shown.
				if (msg.arg2 == 0) {
					if (msg.arg2 == 0) {
						if (msg.obj != null && !msg.obj.equals("")) {
							// msg.obj must hold "title,message" with at least one comma, or index
							// 1 throws. Later commas stay in the message.
							alert = Utils.showPopUpAlertDialog(Member.this, ((String) msg.obj).split(",")[0], ((String) msg.obj).split(",", 2)[1]);
							alert.show();
							// The timer length comes from the message part only, not the title.
							waitProc = new WaitProc(((String) msg.obj).split(",", 2)[1].length(), alert, 1);
							waitProc.start();

							// Cancelling closes the popup at once, and case 1 does not rebuild the
							// list after that.
							alert.setOnCancelListener(new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									alert.dismiss();
									// Interrupting ends the sleep with InterruptedException, so
									// waitHandler never gets its message and the dialog is not
									// dismissed a second time.
									waitProc.interrupt();
									waitProc = null;
									alert = null;
								}
							});
						}
					}
				}
				break;
			case 5:
				// Refreshes the rows after the popup closes, on timeout or cancel, or at once when
				// there is no message text.
				if (msg.arg2 == 0) {
					if (msg.obj != null && !msg.obj.equals("")) {
						alert = Utils.showPopUpAlertDialog(Member.this, ((String) msg.obj).split(",")[0], ((String) msg.obj).split(",", 2)[1]);
						alert.show();
						waitProc = new WaitProc(((String) msg.obj).split(",", 2)[1].length(), alert, 5);
						waitProc.start();

						alert.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								alert.dismiss();
								waitProc.interrupt();
								waitProc = null;
								alert = null;
								GeneratUI();
							}
						});
					} else {
						GeneratUI();
					}
				}
				break;
			case 7:
				if (msg.arg2 == 0) {
					// Removes the queued members from local storage, stripping the trailing comma
					// as in the send step, before the rebuild reads them again.
					new MemberBll(Member.this).Delete(deletedMemberIds.substring(0,(deletedMemberIds.length() - 1)),String.valueOf(groupId));
					// Cleared so later deletions start a new batch.
					deletedMemberIds = "";

					if (msg.obj != null
							&& !msg.obj.equals("")) {
						alert = Utils.showPopUpAlertDialog(Member.this,
								((String) msg.obj).split(",")[0],
								((String) msg.obj).split(",", 2)[1]);
						alert.show();
						waitProc = new WaitProc(((String) msg.obj).split(",", 2)[1]
								.length(), alert, 7);
						waitProc.start();

						alert.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								alert.dismiss();
								waitProc.interrupt();
								waitProc = null;
								alert = null;
								GeneratUI();
							}
						});
					} else {
						GeneratUI();
					}
				}
				break;
			}
		};
	};

	// Dismisses the popup after a delay that grows with the message length
	private class WaitProc extends Thread {
		/**
		 * Popup to close, length of its message text, and the handler code whose refresh it must
		 * repeat.
		 */
		private Dialog alertDialog = null;
		private int length = 0;
		private int what = 0;

		public WaitProc(int length, Dialog dialog, int what) {
			this.length = length;
			this.alertDialog = dialog;
			this.what = what;
		}

		/**
		 * Sleeps on the worker thread, then posts to waitHandler so the dismiss happens on the UI
		 * thread.
		 */
		public void run() {
			try {
				int second = 0;

				// Short messages wait 10 seconds; longer ones add 2 seconds per started block of
				// 10 characters over 50, for example length 51 waits 12 seconds and length 75
				// waits (2 + 1) * 2 + 10 = 16 seconds.
				if (length <= 50) {
					second = 10;
				} else {
					second = ((((length - 50) / 10) + 1) * 2) + 10;
				}

				Thread.sleep(second * 1000);
				waitHandler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				Log.error("" + getClass(), e);
			}
		}

		/**
		 * Built when the WaitProc is constructed inside handler on the main thread, so its
		 * messages run on the UI thread even though run() sleeps on the worker thread.
		 */
		private Handler waitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					alertDialog.dismiss();
					alertDialog = null;

					// For codes 5 and 7 the rows are rebuilt after the timed dismiss, as the
					// cancel path does.
					if (what == 5 || what == 7) {
						GeneratUI();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.error(getClass() + ":::WaitProc handler():: ", e);
				}
			};
		};
	}

	/**
	 * Holds references to one inflated row's views only while GeneratUI sets them up.
	 */
	private class MemberRow {
		public TextView txt_MemberName = null;
		public TextView txt_PhNo = null;
		public Button btn_Delete = null;
		public ImageView img_Delete = null;
		public ImageView img_Arrow = null;
		public LinearLayout lL_Group = null;
		public RelativeLayout btn_minuse = null;
		public View viewLine = null;

		private MemberRow() {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from the shared list it joined in onCreate.
		if (Utils.screen_al != null)
			Utils.screen_al.remove(this);
	}
}
