package com.BradeVia.ZeeCal.bean;

/**
 * 
 * MessageBean to store Message information 
 *
 */
public class MessageBean {
	
	// message reference id
	public String refId;
	
	// meesage id 
	public int mesgId;
	
	// message title
	public String title;
	
	// message text
	public String message;
	
	// message date time 
	public String dateTime;
}
