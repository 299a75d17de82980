/*
 * Data holder for a pending event: its times, venue, sender name and mobile, reminders, two-way
 * settings and invitees.
 */
package com.BradeVia.ZeeCal.bean;

import java.util.ArrayList;

public class PendingEventBean {
	
	public String event_st_time;
	public String event_end_time;
	public String eventname;
	public int eventid;
	public String venue;
    public String app_text;
    public String from_mobile;
    public int noofrems;
    /**
     * Unlike EventBean, reminders here is one string with a separate count, and two_way_event is a
     * String, so converting between the two needs parsing.
     */
    public String reminders;
    public String from_name;
    public String two_way_event;
    public String twowayevent_tagname;
    public boolean twowayevent_twowayeventResponse;
    public String twowayevent_participantname;
    public ArrayList<InviteesBean> inviteesList;
}
