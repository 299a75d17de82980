/*
 * Data holder for one group row, linking its id and name to a user and an activity.
 */
package com.BradeVia.ZeeCal.bean;

public class GroupBean {
	public int groupID;
	public ActivityBean act;
	public UserBean user;
	public String groupName;
}
