/*
 * Lets the user pick one of three sharing types on a wheel and returns the choice to the calling
 * activity. The incoming "TYPE_NAME" extra fills the label and sets the wheel's starting item.
 * Each finished scroll rewrites the label through OnScrollingDone. Done returns the label text as
 * "TYPENAME" with RESULT_OK, and Cancel returns RESULT_CANCELED with no data.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.adapter.ArrayWheelAdapter;
import com.BradeVia.ZeeCal.interfaces.scrollingDone;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Utils;
import com.BradeVia.ZeeCal.widget.WheelView;

public class Types extends Activity implements scrollingDone
{
	private TextView		txt_Addtype;
	private ArrayWheelAdapter<String>	typeAdapter;
	private String[]						typeArray;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type);
		Header header = (Header) findViewById(R.id.header);
		header.txt_Left.setVisibility(View.VISIBLE);
		header.txt_Right.setVisibility(View.VISIBLE);
		header.pageTitle.setText("Type");
		header.txt_Left.setText("Cancel");
		header.txt_Right.setText("Done");
		header.btnLeft.setBackgroundResource(R.drawable.btn_dark_gray_anim);
		txt_Addtype = (TextView) findViewById(R.id.txt_AddType);
		// The label, not the wheel, holds the chosen value, so Done returns whatever it shows even
		// if the wheel was never moved.
		txt_Addtype.setText(getIntent().getStringExtra("TYPE_NAME"));
		
		header.btnLeft.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		header.btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Intent data = new Intent();
				data.putExtra("TYPENAME", txt_Addtype.getText().toString());
				setResult(RESULT_OK,data);
				finish();
			}
		});
		WheelView type = (WheelView) findViewById(R.id.txt_TypeList);
		// Tag 0 is the value OnScrollingDone checks before it copies a wheel item into the label.
		type.setListner(0, this);
		typeArray = new String[3];
		typeArray[0] = "You and Group members";
		typeArray[1] = "Only you";
		typeArray[2] = "Anyone";
		
		typeAdapter = new ArrayWheelAdapter<String>(this, typeArray);
		typeAdapter.setItemResource(R.layout.wheel_text_item);
		typeAdapter.setItemTextResource(R.id.text);	

		type.setViewAdapter(typeAdapter);
		// The trimmed label text is looked up in typeArray so the wheel opens on the type passed
		// in; for example, "Only you" selects index 1.
		type.setCurrentItem(Utils.indexOfStringArray(typeArray,txt_Addtype.getText().toString().trim()));
		
	}
	
	@Override
	public void OnScrollingDone(int tag, int value)
	{
		if(tag == 0)
		{
			txt_Addtype.setText(typeAdapter.getItemText(value).toString());
		}

	}

}
