/*
 * Binds MessageBean rows with a date, text, a delete checkbox and a detail arrow, and shares
 * selection state with the Messages screen through its static fields. The constructor resets
 * Messages.check, keyed by message id, and Messages.count; each checkbox change updates both and
 * enables btn_DeleteAll only while the count is above zero. Tapping the arrow opens PopupDialog in
 * mode "3" with the message's date, type and text.
 */
package com.BradeVia.ZeeCal.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.bean.MessageBean;
import com.BradeVia.ZeeCal.ui.Messages;
import com.BradeVia.ZeeCal.ui.PopupDialog;
import com.BradeVia.ZeeCal.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class messagesAdapter extends BaseAdapter {
	ArrayList<MessageBean> objList;
	LayoutInflater inflater;
	Context context;
	MessageBean objBean;
	public messagesAdapter(Context context, ArrayList<MessageBean>  _objList){
		this.inflater = LayoutInflater.from(context);
		this.objList = _objList;
		// Every mesgId in the list is seeded with false, so check.get in getView always finds a
		// value to unbox; building a new adapter clears any earlier selection.
		Messages.check = new HashMap<Integer, Boolean>();
		Messages.count = 0;
		for (MessageBean objBeans : objList) {
			Messages.check.put(objBeans.mesgId, false);
		}
		this.context = context;
	}

	public int getCount() {
		return objList.size();
	}

	public Object getItem(int position) {
		return 0;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent){
		ViewHolder HolderView;
		if (convertView == null) {
			HolderView = new ViewHolder();
			convertView = inflater.inflate(R.layout.messages_row, null);
			HolderView.txtDateTime = (TextView) convertView.findViewById(R.id.txt_MessageDate);
			HolderView.txtMessage = (TextView) convertView.findViewById(R.id.txt_MessageName);
			HolderView.chk_msgDelete = (CheckBox) convertView.findViewById(R.id.chk_msgDelete);
			HolderView.img_Arrow = (ImageView) convertView.findViewById(R.id.img_MsgArrow);
			
			convertView.setTag(HolderView);
		}else HolderView = (ViewHolder) convertView.getTag();
		// dateTime is a string of seconds; times 1000 gives the milliseconds Date expects.
		HolderView.txtDateTime.setText(Utils.convertDateToString(new Date(Long.valueOf(objList.get(position).dateTime) * 1000), "MMM dd hh:mm a"));
		HolderView.txtMessage.setText(objList.get(position).message);
		// Drops any listener left by a recycled row before the box takes this message's state, then
		// sets one whose changes apply to this position's message.
		HolderView.chk_msgDelete.setOnCheckedChangeListener(null);
		// With no listener attached, restoring the saved state leaves Messages.count unchanged.
		HolderView.chk_msgDelete.setChecked(Messages.check.get(objList.get(position).mesgId));
		HolderView.chk_msgDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton v,boolean isChecked) {
				// Keyed by message id rather than position, so the checked state follows the
				// message.
				Messages.check.remove(objList.get(position).mesgId);
				Messages.check.put(objList.get(position).mesgId, isChecked);
				// count tracks checked boxes: checking two and then unchecking one leaves 1, so
				// the delete-all button stays enabled.
				if(isChecked) Messages.count++;
				else Messages.count--;
				if(Messages.count > 0) Messages.btn_DeleteAll.setEnabled(true);
				else Messages.btn_DeleteAll.setEnabled(false);
			}
		});
		// The view id carries the row position, so the click handler below can find its message
		// with v.getId().
		HolderView.img_Arrow.setId(position);
		HolderView.img_Arrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent ObjAlertBox = new Intent(context, PopupDialog.class);
				ObjAlertBox.putExtra("OPEN_MODE", "3");
				// TITLE is the formatted date, a slash, and the message type with raw action names
				// spelled out; title "event_message" ends as "/Event Message".
				ObjAlertBox.putExtra("TITLE",Utils.convertDateToString(new Date(Long.valueOf(objList.get(v.getId()).dateTime) * 1000), "MMM dd hh:mm a") + "/" + objList.get(v.getId()).title.replace("event_message", "Event Message").replace("group_message", "Group_Message"));
				ObjAlertBox.putExtra("MESSAGE", objList.get(v.getId()).message.toString());
				context.startActivity(ObjAlertBox);
				
			}
		});
		return convertView;
	}
	class ViewHolder{
		private TextView txtMessage;
		private TextView txtDateTime;
		private ImageView img_Arrow;
		private CheckBox chk_msgDelete;
	}
}
