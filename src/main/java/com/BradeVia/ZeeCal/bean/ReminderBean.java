/*
 * Holds a reminder's day, hour, minute and second parts, each as a string.
 */
package com.BradeVia.ZeeCal.bean;

public class ReminderBean {
	public String hours;
	public String second;
	public String day;
	public String minute;
}
