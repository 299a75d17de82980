/*
 * Provides a title bar that inflates the header layout into itself when constructed. Its title
 * texts, left and right buttons, icons and labels are public fields for screens to fill in. Titles
 * and labels use the GOTHIC.TTF font, with the labels in bold.
 */
package com.BradeVia.ZeeCal.uc;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;

public class Header extends RelativeLayout {
	public TextView pageTitle , pageTitle1;
	public RelativeLayout btnLeft;
	public RelativeLayout btnRight;
	public ImageView img_Left;
	public ImageView img_Right;
	public TextView txt_Left;
	public TextView txt_Right;
	private Context context;
	
	/**
	 * Runs init at once, so every field is set once XML inflation creates the view.
	 */
	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/*
	 * Initialize the header Reference
	 */
	private void init() {
		// The layout is attached to this view, so calling findViewById on this finds the same
		// children as calling it on view.
		View view = LayoutInflater.from(context).inflate(R.layout.header, this, true);
		pageTitle = (TextView) view.findViewById(R.id.pageTitle);
		pageTitle1 = (TextView) view.findViewById(R.id.pageTitle1);
		btnLeft = (RelativeLayout) view.findViewById(R.id.btn_Left);
		btnRight = (RelativeLayout) view.findViewById(R.id.btn_Right);
		img_Left = (ImageView) findViewById(R.id.img_Left);
		img_Right = (ImageView) findViewById(R.id.img_Right);
		txt_Left = (TextView) findViewById(R.id.txt_Left);
		txt_Right = (TextView) findViewById(R.id.txt_Right);
		
		// Loaded from app assets on each construction; createFromAsset throws if the file is
		// absent.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "GOTHIC.TTF");
		pageTitle.setTypeface(font);
		txt_Left.setTypeface(font,Typeface.BOLD);
		txt_Right.setTypeface(font,Typeface.BOLD);
	}
}
