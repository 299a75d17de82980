/*
 * Binds a list of EventBean objects to event_row_file rows that show start time, duration, name
 * and text. Row views are reused through a ViewHolder kept in each row's tag, and the time text
 * uses a font loaded from assets once per adapter.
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

public class EventAdapter extends BaseAdapter {
	private ArrayList<EventBean> objList;
	private LayoutInflater inflater;
	private Context context;
	private Typeface fontFace;
	public EventAdapter(Context context, ArrayList<EventBean>  _objList){
		this.inflater = LayoutInflater.from(context);
		this.objList = _objList;
		this.context = context;
		// Loaded once here, so every row shares the same Typeface.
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
		ViewHolder HolderView;
		// A new row is inflated and its views looked up once; a recycled row gets its holder back
		// from the tag.
		if (convertView == null) {
			HolderView = new ViewHolder();
			convertView = inflater.inflate(R.layout.event_row_file, null);
			HolderView.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			HolderView.txtHour = (TextView) convertView.findViewById(R.id.txtHour);
			HolderView.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			HolderView.txtDetail = (TextView) convertView.findViewById(R.id.txtDetail);
			convertView.setTag(HolderView);
		}else 	HolderView = (ViewHolder) convertView.getTag();
		HolderView.txtTime.setTypeface(fontFace);
		// event_st_time is a string of seconds since the epoch; times 1000 gives the milliseconds
		// Date expects, so "3600" becomes 3600000.
		HolderView.txtTime.setText(Utils.convertDateToString(new Date(Long.valueOf(objList.get(position).event_st_time) * 1000), "hh:mm a"));
		// Passes the end time first, then the start time, to Utils.timeDiffrent for the duration
		// text.
		HolderView.txtHour.setText(Utils.timeDiffrent(objList.get(position).event_end_time, objList.get(position).event_st_time));
		HolderView.txtTitle.setText(objList.get(position).eventname);
		HolderView.txtDetail.setText(objList.get(position).apptext);
		return convertView;
	}
	
	class ViewHolder{
		private TextView txtTime;
		private TextView txtHour;
		private TextView txtTitle;
		private TextView txtDetail;
	}
}
