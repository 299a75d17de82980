/*
 * Collects a new member's first and last name, phone, email and zip code, and returns them to the
 * calling activity as result extras when Done passes validation. Cancel returns RESULT_CANCELED
 * with no data. The activity adds itself to the shared Utils.screen_al list on creation and
 * removes itself on destroy.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Utils;

import java.util.ArrayList;

/** Handle Add New Member Functionality */
public class MemberDefination extends Activity {

	/** TAG name of this activity */
	public static String TAG = "MemberDefination";
	private EditText txt_FName = null, txt_LName = null, txt_PHNO = null,txt_EMail=null, txt_ZipCode=null;
	private InputMethodManager inputMethodManager=null;

	/** Calls on Activity Creates at First Time */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_defination);
		
		Header header=(Header) findViewById(R.id.newMember_header);
		header.txt_Left.setVisibility(View.VISIBLE);
		header.txt_Right.setVisibility(View.VISIBLE);
		
		header.pageTitle.setText("New Member");
		header.txt_Left.setText("Cancel");
		header.txt_Right.setText("Done");
		
		header.btnLeft.setBackgroundResource(R.drawable.btn_dark_gray_anim);
		
		// The shared list is created here when it is absent, since Login resets it to null in its
		// onCreate.
		if (Utils.screen_al == null)
			Utils.screen_al = new ArrayList<Activity>();
		Utils.screen_al.add(this);
		
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(inputMethodManager!=null)
			inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);

		txt_FName = (EditText) findViewById(R.id.txt_FirstName);
		txt_LName = (EditText) findViewById(R.id.txt_LastName);
		txt_PHNO = (EditText) findViewById(R.id.txt_PhNo);
		txt_EMail = (EditText) findViewById(R.id.txt_E_Mail);
		txt_ZipCode = (EditText) findViewById(R.id.txt_mZipCode);
		
		header.btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				setResult(RESULT_CANCELED);
				finish();
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
			}
		});
		
		header.btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String result = Validation();
				if (result == null)
				{
				
					Intent data = new Intent(); 
					data.putExtra("FIRST_NAME", txt_FName.getText().toString().trim());
					// An empty last name is sent as a single space, not as an empty string.
					data.putExtra("LAST_NAME", (txt_LName.getText().toString().trim().equals(""))?" ":txt_LName.getText().toString().trim());
					data.putExtra("MOBILE", txt_PHNO.getText().toString().trim());
					// Email is sent trimmed, as Validation() checks it.
					data.putExtra("EMAIL", txt_EMail.getText().toString().trim());
					// Emptiness is checked on the untrimmed text, so a zip made only of spaces is
					// sent as an empty string. Otherwise the trimmed zip is cut to its first 5
					// characters, so 98765-4321 becomes 98765, and an empty field sends the fixed
					// value 12345.
					if(txt_ZipCode.getText().toString() != null && !txt_ZipCode.getText().toString().equals("") )
						data.putExtra("ZIPCODE", (txt_ZipCode.getText().toString().trim().length()>5)?txt_ZipCode.getText().toString().trim().substring(0, 5):txt_ZipCode.getText().toString().trim());
					else
						data.putExtra("ZIPCODE", "12345");
					
					setResult(RESULT_OK, data);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					finish();
				
				}
				else
					Utils.showAlertDialog(MemberDefination.this, "Input Error", result, "Close").show();
				
			}
		});

	}

	/** Used to validate Entered data from user */
	private String Validation() {

		String result=null;
		
		// Returns null when valid, otherwise the message for the first rule that fails: the first
		// name must be non-blank, the phone must be non-blank and exactly 10 characters after
		// trimming, and the email must be empty or accepted by Utils.checkEmail.
		if (txt_FName.getText().toString().trim().equals(""))
			result="Please enter a valid first name.";
		else if (txt_PHNO.getText().toString().trim().equals(""))
			result="Please enter a valid phone number.";
		else if (txt_PHNO.getText().toString().trim().length()!=10)
			result="Please enter a valid 10 digit phone number.";
		else if (!Utils.checkEmail(txt_EMail.getText().toString().trim()) && !txt_EMail.getText().toString().trim().equals(""))
			result="Please enter a valid email Id.";
		
		return result;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from the shared list, so the list does not keep destroyed
		// activities.
		if (Utils.screen_al != null)
			Utils.screen_al.remove(this);
	}
}
