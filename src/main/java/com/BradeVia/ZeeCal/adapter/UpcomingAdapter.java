/*
 * Shows an upcoming-events list in which header beans, marked by isHeader and carrying
 * headerTitle, sit among event beans. Every getView call inflates a fresh view and ignores
 * convertView; the layout it picks depends on whether the row is a header or an event. Event rows
 * fill the same fields as EventAdapter.
 */
package com.BradeVia.ZeeCal.adapter;

import android.content.Context;
import android.graphics.Typeface;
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

public class UpcomingAdapter extends BaseAdapter{

	ArrayList<EventBean> objList;
	LayoutInflater inflater;
	private Typeface fontFace;
	Context context;
	EventBean upcomingBean;
	public UpcomingAdapter(Context context, ArrayList<EventBean>  _objList){
		this.inflater = LayoutInflater.from(context);
		this.objList = _objList;
		this.context = context;
		fontFace = Typeface.createFromAsset(this.context.getAssets(), "Basicdots.TTF");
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
		View view;
		// Header rows show only headerTitle in upcoming_list_header; every other bean is drawn as
		// an event row.
		if (objList.get(position).isHeader) {
			view = inflater.inflate(R.layout.upcoming_list_header, null);
			// Clearing the listeners and long-click leaves header rows with no click or long-press
			// handling of their own.
			view.setOnClickListener(null);
			view.setOnLongClickListener(null);
			view.setLongClickable(false);
			final TextView txtHeaderDate =  (TextView) view.findViewById(R.id.txt_HeaderDate);
			txtHeaderDate.setText(objList.get(position).headerTitle);
		} else {
			ViewHolder HolderView = new ViewHolder();
			view = inflater.inflate(R.layout.event_row_file, null);
			HolderView.txtTime = (TextView) view.findViewById(R.id.txtTime);
			HolderView.txtHour = (TextView) view.findViewById(R.id.txtHour);
			HolderView.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			// txtDetail is bound to the txtLocation view of event_row_file, but it shows apptext.
			HolderView.txtDetail = (TextView) view.findViewById(R.id.txtLocation);
			HolderView.txtTime.setTypeface(fontFace);
			// The start time in seconds is multiplied by 1000 for Date and shown as 12-hour time
			// in the Basicdots font.
			HolderView.txtTime.setText(Utils.convertDateToString(new Date(Long.valueOf(objList.get(position).event_st_time) * 1000), "hh:mm a"));
			HolderView.txtHour.setText(Utils.timeDiffrent(objList.get(position).event_end_time, objList.get(position).event_st_time));
			HolderView.txtTitle.setText(objList.get(position).eventname);
			HolderView.txtDetail.setText(objList.get(position).apptext);
		}
		return view;
	}

	class ViewHolder{	//Used for holding Event UI
		private TextView txtTime;
		private TextView txtHour;
		private TextView txtTitle;
		private TextView txtDetail;
	}
}
