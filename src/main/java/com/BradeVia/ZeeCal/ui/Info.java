/*
 * Shows one contact picked from AddressBook and returns it to the caller. When isFristTime is set
 * before launch, AddressBook opens at once, and a failed first pick closes Info with
 * RESULT_CANCELED. A picked contact's name, company, mobile, email, zip and photo are shown.
 * Tapping the mobile row returns them as FIRST_NAME, LAST_NAME, MOBILE, EMAIL and ZIPCODE extras
 * with RESULT_OK. The left header button opens AddressBook again to choose another contact.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Utils;

import java.util.ArrayList;

public class Info extends Activity { 
	public static String TAG = "Info";
	
	private ImageView img_ContactPic;
	private TextView txt_PhNo, txt_Company,txt_Name,txt_Email;
	private String[] name;
	private LinearLayout ll_PhNo, ll_Mobile,ll_Email;
	String zipCode = "";
	/**
	 * Set by the caller before this screen starts and cleared by the first result from
	 * AddressBook.
	 */
	public static boolean isFristTime = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		
		Header header = (Header)findViewById(R.id.info_header);
		
		header.txt_Left.setVisibility(View.VISIBLE);
		header.txt_Right.setVisibility(View.VISIBLE);
		
		header.pageTitle.setText("Info");
		
		header.txt_Left.setText("All Contact");
		header.txt_Right.setText("Cancel");
		
		if(Utils.screen_al == null){
			Utils.screen_al = new ArrayList<Activity>();
		}
		Utils.screen_al.add(Info.this);
		
		img_ContactPic = (ImageView)findViewById(R.id.img_ContactPic);
		txt_Company = (TextView)findViewById(R.id.Company_Name);
		txt_Name = (TextView)findViewById(R.id.Contact_Name);
		txt_PhNo = (TextView)findViewById(R.id.txt_Contact_PhNo);
		txt_Email = (TextView)findViewById(R.id.txt_Contact_Email);
		
		ll_PhNo = (LinearLayout)findViewById(R.id.ll_Contact); 
		ll_Email = (LinearLayout)findViewById(R.id.ll_Email); 
		ll_Mobile = (LinearLayout)findViewById(R.id.ll_Contact_Mobile); 
		
		header.btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		header.btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Info.this, AddressBook.class), 1);
			}
		});
		
		if(isFristTime){
			startActivityForResult(new Intent(Info.this, AddressBook.class), 1);
		}
		
		ll_Mobile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				
				// The name is split on spaces, so "Ann Lee Smith" gives first "Ann" and last
				// "Lee". A single word leaves the last name as one space.
				name = txt_Name.getText().toString().trim().split(" ");
				
				i.putExtra("FIRST_NAME", name.length>0 ? name[0] : "");
				i.putExtra("LAST_NAME", name.length>1 ? name[1] : " ");
				i.putExtra("MOBILE", txt_PhNo.getText().toString());
				i.putExtra("EMAIL", txt_Email.getText().toString());
				i.putExtra("ZIPCODE", zipCode);
				
				setResult(RESULT_OK, i);
				finish();
			}
		});
		
		ll_PhNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				Log.d(TAG,"===================== ok ====================");
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if((requestCode == 1) && (resultCode == RESULT_OK)){ 
			try{
				txt_Name.setText(data.getStringExtra("DISPLAY_NAME"));
				txt_Company.setText(data.getStringExtra("COMPANY"));
				txt_PhNo.setText(data.getStringExtra("MOBILE"));
				
				if(data.getStringExtra("EMAIL")!= null && !data.getStringExtra("EMAIL").equals("")){
					ll_Email.setVisibility(View.VISIBLE);
					txt_Email.setText(data.getStringExtra("EMAIL"));
				}else{
					ll_Email.setVisibility(View.GONE);
					txt_Email.setText("");
				}
				
				zipCode = data.getStringExtra("ZIPCODE");
				
				// The ID extra is parsed as a long to build the contact URI for its photo, with
				// the man drawable as the fallback. A failure here is caught after the text fields
				// are already filled.
				Long id = Long.parseLong(data.getStringExtra("ID"));	
				
				Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, id);	
				
				img_ContactPic.setImageBitmap(Contacts.People.loadContactPhoto(this, uri, R.drawable.man, null));
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			// A failed first pick closes Info, while later failed picks keep the contact already
			// shown.
			if(isFristTime){
				isFristTime = false;
				setResult(RESULT_CANCELED);
				finish();
			}
		}
		isFristTime = false;
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from the shared list it joined in onCreate.
		if (Utils.screen_al != null)
			Utils.screen_al.remove(this);
	}
}
