/*
 * Shows an event's invitee, acceptance, decline and undecided counts, taken from the first entry
 * EventBll returns for the event id. It reloads the counts on every resume, so they refresh after
 * coming back from a list. Each row with a count other than "0" opens ShareList with FLAG 1 to 4
 * and the event id. The first two rows also pass the total attending count.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.bean.EventBean;
import com.BradeVia.ZeeCal.bll.EventBll;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Utils;

import java.util.ArrayList;

public class AttendieeEvent extends Activity implements View.OnClickListener
{

    private Header header;
    private TextView txt_Totalinvitees, txt_Totalacceptance, txt_Totaldeclines, txt_Totalundecided;
	/**
	 * Replaced in onCreate by the EVENTID extra. onResume parses it with Integer.parseInt, so it
	 * must hold digits.
	 */
	private String eventId ="0";
	private LinearLayout ll_Invitees,ll_Acceptance,ll_Declines,ll_Undecided;
    /**
     * Filled in onResume; onClick reads entry 0 of it for the first two rows.
     */
    ArrayList<EventBean> objList    = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendiee_event);

        if(Utils.screen_al == null)// Inserting current screen in stack
        {
            Utils.screen_al   = new ArrayList<>();
        }
        // Added to the shared screen list, and removed again in onDestroy.
        Utils.screen_al.add(this);

        header = (Header) findViewById(R.id.event_infoheader);
        header.pageTitle.setVisibility(View.GONE);
        header.pageTitle1.setVisibility(View.VISIBLE);
        header.pageTitle1.setText("Who's Attending");
        header.txt_Left.setVisibility(View.VISIBLE);
        header.txt_Left.setText("Cancel");
        
        header.btnRight.setVisibility(View.GONE);
        header.btnLeft.setBackgroundResource(R.drawable.btn_dark_gray_anim);
		
        txt_Totalinvitees	= (TextView)findViewById(R.id.txt_Totalinvitees);
        txt_Totalacceptance	= (TextView)findViewById(R.id.txt_Acceptance);
        txt_Totaldeclines	= (TextView)findViewById(R.id.txt_Declines);
        txt_Totalundecided	= (TextView)findViewById(R.id.txt_Undecided);
        
        ll_Invitees		= (LinearLayout)findViewById(R.id.ll_Invitees);
        ll_Acceptance	= (LinearLayout)findViewById(R.id.ll_Acceptance);
        ll_Declines		= (LinearLayout)findViewById(R.id.ll_Declines);
        ll_Undecided	= (LinearLayout)findViewById(R.id.ll_Undecided);
        
		eventId =getIntent().getStringExtra("EVENTID");
		
		// The header's left button only closes this screen; it is not routed through this
		// Activity's onClick.
		header.btnLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each FLAG value picks the list ShareList shows: 1 invitees, 2 accepted, 3 declined, 4
		// undecided.
		case R.id.ll_Invitees:
			startActivity(new Intent(AttendieeEvent.this,ShareList.class)
					.putExtra("FLAG", "1")
					.putExtra("EVENTID", eventId)
                    .putExtra("TOTAL_ATTENDING", objList.get(0).total_attending));
			break;
		case R.id.ll_Acceptance:
			startActivity(new Intent(AttendieeEvent.this,ShareList.class)
					.putExtra("FLAG", "2")
					.putExtra("EVENTID", eventId)
                    .putExtra("TOTAL_ATTENDING", objList.get(0).total_attending));
			break;
		case R.id.ll_Declines:
			startActivity(new Intent(AttendieeEvent.this,ShareList.class)
					.putExtra("FLAG", "3")
					.putExtra("EVENTID", eventId));
			break;
		case R.id.ll_Undecided:
			startActivity(new Intent(AttendieeEvent.this,ShareList.class)
					.putExtra("FLAG", "4")
					.putExtra("EVENTID", eventId));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
	    
        if(objList == null)
        {
            objList = new ArrayList<EventBean>();
        }
        
        // Reloaded on every resume, so counts changed on another screen show here when the user
        // returns.
        objList = new EventBll(this).List(Integer.parseInt(eventId),"");
        
        // When the list is null or empty, the labels and listeners keep their previous state. On
        // the first resume no row listener is attached.
        if(objList != null && objList.size() > 0)
        {
            txt_Totalinvitees.setText(objList.get(0).total_invitees);
            txt_Totalacceptance.setText(objList.get(0).total_acceptance);
            txt_Totaldeclines.setText(objList.get(0).total_declines);
            txt_Totalundecided.setText(objList.get(0).total_undecided);
		
		// Rows with a zero count are not clickable and hide their arrow
		if(objList.get(0).total_invitees.equals("0"))
		{

			// Listeners are attached only when a count is not "0", and setOnClickListener also
			// turns clickable on. Turning clickable off stops a listener kept from an earlier
			// resume when the count later drops to 0.
			ll_Invitees.setClickable(false);
			ll_Invitees.setFocusable(false);
			
			// INVISIBLE keeps the arrow's space, so the row layout does not shift when it is
			// hidden.
			findViewById(R.id.img_Totalinvitees_arrow).setVisibility(View.INVISIBLE);
		}
		else
		{
			ll_Invitees.setOnClickListener(this);
			ll_Invitees.setClickable(true);
			ll_Invitees.setFocusable(true);
			
			findViewById(R.id.img_Totalinvitees_arrow).setVisibility(View.VISIBLE);
		}
		if(objList.get(0).total_acceptance.equals("0"))
		{
			ll_Acceptance.setClickable(false);
			ll_Acceptance.setFocusable(false);
			
			findViewById(R.id.img_Acceptance_arrow).setVisibility(View.INVISIBLE);
		}
		else
		{
			ll_Acceptance.setClickable(true);
			ll_Acceptance.setFocusable(true);
			ll_Acceptance.setOnClickListener(this);
			findViewById(R.id.img_Acceptance_arrow).setVisibility(View.VISIBLE);
		}
		if(objList.get(0).total_declines.equals("0"))
		{
			ll_Declines.setFocusable(false);
			ll_Declines.setClickable(false);
			
			findViewById(R.id.img_Declines_arrow).setVisibility(View.INVISIBLE);
		}
		else
		{
			ll_Declines.setOnClickListener(this);
			ll_Declines.setFocusable(true);
			ll_Declines.setClickable(true);
			
			findViewById(R.id.img_Declines_arrow).setVisibility(View.VISIBLE);
		}
		if(objList.get(0).total_undecided.equals("0"))
		{
			ll_Undecided.setFocusable(false);
			ll_Undecided.setClickable(false);
			
			findViewById(R.id.img_Undecided_arrow).setVisibility(View.INVISIBLE);
		}
		else
		{
			ll_Undecided.setFocusable(true);
			ll_Undecided.setClickable(true);
			ll_Undecided.setOnClickListener(this);
			
			findViewById(R.id.img_Undecided_arrow).setVisibility(View.VISIBLE);
		}
        }
		// super.onResume runs after the data is loaded, at the end of this method.
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Utils.screen_al != null)
			Utils.screen_al.remove(this);
	}
}
