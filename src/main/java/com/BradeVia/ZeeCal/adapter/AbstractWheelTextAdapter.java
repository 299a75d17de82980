package com.BradeVia.ZeeCal.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose items are inflated from a layout resource, with the item text put into one
 * TextView of that layout. Subclasses give the count and the text of each item.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	/** Layout of one item. */
	protected int itemResourceId;
	/** TextView of the item layout that gets the text; 0 when the layout root is that TextView. */
	protected int itemTextResourceId;
	private List<DataSetObserver> datasetObservers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * Text shown for the item at index.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;
		if (convertView == null)
			convertView = inflater.inflate(itemResourceId, parent, false);
		TextView textView = getTextView(convertView);
		if (textView != null)
			textView.setText(getItemText(index));
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(itemResourceId, parent, false);
		TextView textView = getTextView(convertView);
		if (textView != null)
			textView.setText("");
		return convertView;
	}

	private TextView getTextView(View view) {
		if (itemTextResourceId == 0)
			return view instanceof TextView ? (TextView) view : null;
		return (TextView) view.findViewById(itemTextResourceId);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		datasetObservers.remove(observer);
	}
}
