package com.BradeVia.ZeeCal.interfaces;

import com.BradeVia.ZeeCal.uc.CalendarView;

/**
 * Told by a CalendarView when its selected date ("yyyy/MM/dd") changes.
 */
public interface CalendarDateChange {
	void OnDateChange(CalendarView source, String date);
}
