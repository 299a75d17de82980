package com.BradeVia.ZeeCal.bean;

/**
 * 
 * UserBean to store user information
 * 
 */
public class UserBean {
	
	// user unique id
	public int usetId;
	
	// user first name
	public String firstName;
	
	// user last name
	public String lastName;
	
	// user email address
	public String email;
	
	// user zipcode
	public String zip;
	
	// user mobile number
	public String mobile;
	
	// user password
	public String password;
	
	// device activation code
	public int activationCode;
}
