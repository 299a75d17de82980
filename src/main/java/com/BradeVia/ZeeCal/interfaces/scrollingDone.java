package com.BradeVia.ZeeCal.interfaces;

/**
 * Told by a WheelView, under its tag, which item it came to rest on.
 */
public interface scrollingDone {
	void OnScrollingDone(int tag, int position);
}
