/*
 * Plain data holder for one calendar event, with no behaviour. It carries the event's identity,
 * times, venue, owner, two-way settings, invitee members, reply totals and reminders, along with a
 * header flag and title.
 */
package com.BradeVia.ZeeCal.bean;

import java.util.ArrayList;

public class EventBean {
	
	public String def_event_gid;
	public String eventname;
	public int eventid;
	public String venue;
	public String event_st_time;
	public String event_end_time;
	public String event_type;
	public String event_owner;
	public String apptext;
	public String allow_attendee_messaging;
	public String event_shareable;
	public String no_of_reminders;
	public boolean two_way_event;
	public String twowayevent_tagname;
	public String twowayevent_participantname;
	public boolean twowayevent_twowayeventResponse;
	public String get_noofguests;
	public UserBean user;
	public ArrayList<MemberBean> users;
	
	/**
	 * These totals are kept as strings, so callers must parse them before doing any arithmetic.
	 */
	public String total_invitees;
	public String total_acceptance;
	public String total_declines;
	public String total_attending;
	public String total_undecided;
	
	public ArrayList<ReminderBean> reminders;
	
	public boolean IsAccepted;
	public String Date;
	public String FromUserName;
	public String FireTime;
	public boolean recurring;
	
	public boolean isHeader;
	public String headerTitle;
}
