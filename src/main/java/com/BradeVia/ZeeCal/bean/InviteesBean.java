package com.BradeVia.ZeeCal.bean;

/**
 * 
 * InviteesBean class to store invitees contact details
 * 
 */

public class InviteesBean {
	
	// user mobile 
	public String mobile;
	
	// user name
	public String name;
}
