package com.BradeVia.ZeeCal.bean;

/**
 *  to get response from api service
 * 
 */

public class ApiResponse {
	
	// full response  from  APi service
	public String response;
	// response code 
	public int code;
}
