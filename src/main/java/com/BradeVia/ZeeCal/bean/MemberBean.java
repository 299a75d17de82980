package com.BradeVia.ZeeCal.bean;

/**
 * memberBean class to store member details
 *
 */
public class MemberBean {
	
	// member id
	public int memberID;
	
	// user name
	public String m_firstName="";
	
	// user last name
	public String m_lastName = "";
	
	// user mobile
	public String m_mobile = "";
	
	// user email
	public String m_email = "";
	
	// user zip
	public String m_zip = "";
	
	// user accepted 
	public String accepted = "";
	
	// user total gurst
	public String total_guests = "1";
	
	// user info
	public UserBean user;
	
	// user group 
	public GroupBean group;
}
