package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Utils;

import java.util.ArrayList;

public class EventInfo extends Activity implements OnClickListener {
	private Header header;
	private TextView txt_Totalinvitees, txt_Totalacceptance, txt_Totaldeclines, txt_Totalundecided;
	private LinearLayout ll_Invitees, ll_Acceptance, ll_Declines, ll_Undecided;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_info);
		// The shared screen list may not exist yet if this is the first screen to register, so it
		// is created here before adding this activity.
		if (Utils.screen_al == null) {
			Utils.screen_al = new ArrayList<Activity>();
		}
		Utils.screen_al.add(EventInfo.this);
		header = (Header) findViewById(R.id.event_infoheader);
		header.pageTitle.setText("Share Details");
		header.txt_Left.setVisibility(View.VISIBLE);
		header.txt_Left.setText("Cancel");
		header.btnRight.setVisibility(View.GONE);
		header.btnLeft.setBackgroundResource(R.drawable.btn_dark_gray_anim);
		txt_Totalinvitees = (TextView) findViewById(R.id.txt_Totalinvitees);
		txt_Totalacceptance = (TextView) findViewById(R.id.txt_Acceptance);
		txt_Totaldeclines = (TextView) findViewById(R.id.txt_Declines);
		txt_Totalundecided = (TextView) findViewById(R.id.txt_Undecided);
		ll_Invitees = (LinearLayout) findViewById(R.id.ll_Invitees);
		ll_Acceptance = (LinearLayout) findViewById(R.id.ll_Acceptance);
		ll_Declines = (LinearLayout) findViewById(R.id.ll_Declines);
		ll_Undecided = (LinearLayout) findViewById(R.id.ll_Undecided);
		ll_Invitees.setOnClickListener(this);
		ll_Acceptance.setOnClickListener(this);
		ll_Declines.setOnClickListener(this);
		ll_Undecided.setOnClickListener(this);
		// Cancel closes this screen and returns no result.
		header.btnLeft.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Only the four summary rows are handled. Any other view id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_Invitees:
			// FLAG is put as a String ("1" to "4"), so the receiving screen has to read it with
			// getStringExtra. Reading it as an int would get the default value.
			startActivity(new Intent(EventInfo.this, ShareList.class).putExtra("FLAG", "1"));
			break;

		case R.id.ll_Acceptance:
			startActivity(new Intent(EventInfo.this, ShareList.class).putExtra("FLAG", "2"));
			break;

		case R.id.ll_Declines:
			startActivity(new Intent(EventInfo.this, ShareList.class).putExtra("FLAG", "3"));
			break;

		case R.id.ll_Undecided:
			startActivity(new Intent(EventInfo.this, ShareList.class).putExtra("FLAG", "4"));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Utils.screen_al != null)
			Utils.screen_al.remove(this);
	}
}
