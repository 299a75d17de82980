package com.BradeVia.ZeeCal.adapter;

import android.content.Context;

/**
 * Wheel adapter over a fixed array; each item shows its element's text.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T items[];

	public ArrayWheelAdapter(Context context, T items[]) {
		super(context, 0, 0);
		this.items = items;
	}

	/**
	 * Public because the screens read the picked value back through it.
	 */
	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= items.length)
			return null;
		T item = items[index];
		if (item instanceof CharSequence)
			return (CharSequence) item;
		return item.toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
