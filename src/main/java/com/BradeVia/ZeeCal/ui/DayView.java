package com.BradeVia.ZeeCal.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;

/*
 * This class draws a View for the Calendar day number along with an indicator of count (# of events).
 * The indicator is a row of dots drawn below the day number, one dot per event.
 * To remove the indicator from showing, just call setCount(0).
 */


public class DayView extends TextView{
	public static int START_FROM_TOP_LEFT = 1;
	public static int START_FROM_TOP_RIGHT = 2;
	public static int START_FROM_BOTTOM_LEFT = 3;
	public static int START_FROM_BOTTOM_RIGHT = 4;
	public static int START_FROM_BOTTOM_CENTER = 5;
	public static int START_FROM_RIGHT_CENTER = 6;
	public static int START_FROM_LEFT_CENTER = 7;
	public static int START_FROM_TOP_CENTER = 8;
	
	Context context;
	int count;
	int maxCount = 10;
	Drawable dotDrawable = null;
	
	Drawable background = null;
	int dotH, dotW;
	public DayView(Context context) {
		super(context);
		init(context);
	}

	public DayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context); 
	}

	private void init(Context context){
		this.context = context;
		dotDrawable = context.getResources().getDrawable(R.drawable.drop_small);
		dotDrawable.setAlpha(255);
		dotH = dotDrawable.getIntrinsicHeight();
		dotW = dotDrawable.getIntrinsicWidth();
		dotDrawable.setAlpha(255);
		
	}
	private void snoopBackground(){
		background = this.getBackground();
		background.setAlpha(255);
	}

	/**
	 * Redraws immediately. A zero or negative count draws no dots.
	 */
	public void setCount(int c){
		this.count = c;
		invalidate();
	}
	public int getCount(){
		return this.count;
	}
	public int incrementCount(){
		this.count++;
		invalidate();
		return this.count;
	}

	public int decrementCount(){
		this.count--;
		invalidate();
		return this.count;
	}

	@Override
	public void onDraw(Canvas canvas){
		int width = this.getWidth();
		int height = this.getHeight();
		int top=0, left=0;
		// Gaps are two thirds of the dot size with integer division, so a 9 px dot gets 6 px gaps.
		int xSpacing = dotW*2/3;
		int ySpacing = dotH*2/3;
		int rows = width/(dotW+xSpacing);
		int cols = height/(dotH+ySpacing);
		
		// The background is drawn here and swapped for a transparent colour while dots and text
		// are drawn. It is restored at the end of onDraw. A new drawable, as setBackgroundColor
		// would turn a colour background itself transparent.
		background = this.getBackground();
		background.draw(canvas);
		
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dotDrawable.setBounds(0, 0, dotW, dotH);

		int remainingEvents = count;
		int i = 0;
		canvas.save();

		// Shift an even number of dots so the row stays centered
		if(((remainingEvents & 1) == 0)) {
			left = (dotW + xSpacing) / 2;
			canvas.translate(left, 0);
		}
		
		// Dots alternate right and left of the center along the bottom edge
		while(remainingEvents-- > 0){

		 canvas.save();
		 int lr = i % 2;
		 int step = i/2;
		 
		 if(lr == 1){
		left = (width-dotW)/2 - ((step + lr) * (dotW + xSpacing));
		// Dots sit one gap above the bottom edge.
		top = height-ySpacing-dotH;
		canvas.translate(left, top);
		dotDrawable.draw(canvas);
		 }
		 else{
		left = (width+dotW)/2 + (step * (xSpacing)) + ((step - 1) * dotW);
		top = height-ySpacing-dotH;
		canvas.translate(left, top);
		dotDrawable.draw(canvas);
		}
		 canvas.restore();
		 i++;

		}

		canvas.restore();
		super.onDraw(canvas);
		this.setBackgroundDrawable(background);
	}

}
