/*
 * Binds EventBean invites to invites_row_file rows with the event name, a two-line start date and
 * time, and the venue, reusing row views through a ViewHolder kept in the tag.
 */
package com.BradeVia.ZeeCal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class InvitesAdapter extends BaseAdapter {
	private ArrayList<EventBean> objList;
	private LayoutInflater inflater;
	public InvitesAdapter(Context context, ArrayList<EventBean>  _objList){
		this.inflater = LayoutInflater.from(context);
		this.objList = _objList;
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

	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder HolderView;
		if (convertView == null) {
			HolderView = new ViewHolder();
			convertView = inflater.inflate(R.layout.invites_row_file, null);
			HolderView.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			HolderView.txtDateTime = (TextView) convertView.findViewById(R.id.txtDateTime);
			HolderView.txtLocation = (TextView) convertView.findViewById(R.id.txtLocation);
			convertView.setTag(HolderView);
		}else 	HolderView = (ViewHolder) convertView.getTag();
		HolderView.txtTitle.setText(objList.get(position).eventname);
		// Both strings come from the same start time in seconds, scaled to milliseconds; the first
		// gives month, day and weekday, the second the 12-hour time with AM/PM.
		String dateText = Utils.convertDateToString(new Date(Long.valueOf(objList.get(position).event_st_time) * 1000), "MMM dd, EEEE");
		String timeText = Utils.convertDateToString(new Date(Long.valueOf(objList.get(position).event_st_time) * 1000), "hh:mm a");
		// Joined so that the time sits on a second line after " at ".
		HolderView.txtDateTime.setText(dateText + "\n at " + timeText);
		HolderView.txtLocation.setText(objList.get(position).venue);
		return convertView;
	}
	class ViewHolder{
		private TextView txtTitle;
		private TextView txtDateTime;
		private TextView txtLocation;
	}
}
