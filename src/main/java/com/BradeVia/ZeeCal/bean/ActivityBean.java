package com.BradeVia.ZeeCal.bean;

/**
 * ActivityBll fills only parentID and name; GroupBll fills activityID and parentID.
 */
public class ActivityBean {
	//refer to activity table bean class
	public String parentID;
	public String activityID;
	public String name;
}
