/*
 * Data holder for an upcoming item's title, details, location and times, with a header flag and
 * title.
 */
package com.BradeVia.ZeeCal.bean;

public class UpcomingBean {
	public String hours;
	public String reminder_Time;
	public String location;
	public String details;
	public String title;
	
	public boolean isHeader;
	public String header_Title;
	public String time;
}
