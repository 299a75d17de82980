/*
 * Lists the activities of one category and returns the one the user taps. onCreate only sets up
 * the header and finds the container. Every onResume rebuilds the rows through GeneratUI from
 * ActivityBll, using the CAT_NAME extra, and marks the row whose name equals the CATEGORY extra.
 * Tapping a row sets RESULT_OK with a CATEGORY extra of the form "category/activity" and closes
 * the screen.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.bean.ActivityBean;
import com.BradeVia.ZeeCal.bll.ActivityBll;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Log;

import java.util.ArrayList;

public class SubCategory extends Activity
{
	private LinearLayout list_Category;
	private SubCategoryRow subCategoryRow;
	private ArrayList<ActivityBean> objList = null;
	private ActivityBll activityBll = null;
	private ActivityBean activityBean = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		Header layout_Header = (Header) findViewById(R.id.category_header);
		layout_Header.btnRight.setVisibility(View.GONE);
		layout_Header.txt_Left.setVisibility(View.VISIBLE);
		// The same CAT_NAME extra is used later as the lookup key and as the first part of the
		// result.
		layout_Header.pageTitle.setText(getIntent().getStringExtra("CAT_NAME"));
		layout_Header.txt_Left.setText("Back");
		layout_Header.btnLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		list_Category = (LinearLayout) findViewById(R.id.lL_Category);
	}
	/**
	 * Clears and refills the container on each call, so resuming after a pause does not duplicate
	 * rows. An empty or null result shows a toast and leaves the list empty.
	 */
	private void GeneratUI()
	{
		objList = new ArrayList<ActivityBean>();
		// One-based counter, so the row where i equals the list size is the last one and loses its
		// divider.
		int i =1;
		try
		{
			list_Category.removeAllViews();
			objList = new ActivityBll(SubCategory.this).getAllActivity(getIntent().getStringExtra("CAT_NAME"));
			if (objList != null && objList.size() > 0)
			{
				for (int k = 0; k < objList.size(); k++)
				{
					activityBean = objList.get(k);
					subCategoryRow = new SubCategoryRow();
					
					View v = LayoutInflater.from(SubCategory.this).inflate(R.layout.category_row, null, true);
					subCategoryRow.txt_CatName = (TextView)v.findViewById(R.id.txt_ActivityName);
					subCategoryRow.RL_Category = (RelativeLayout)v.findViewById(R.id.rL_Cat);
					subCategoryRow.viewLine = v.findViewById(R.id.cat_Line);
					subCategoryRow.img_Catarrow = (ImageView) v.findViewById(R.id.img_Catarrow);
					
					// The arrow appears only on the row whose name exactly equals a non-empty
					// CATEGORY extra. Every other row has its arrow hidden.
					if (getIntent().getStringExtra("CATEGORY") != null && !getIntent().getStringExtra("CATEGORY").equals("") && activityBean.name.equals((getIntent().getStringExtra("CATEGORY"))))
					{
						subCategoryRow.img_Catarrow.setVisibility(View.VISIBLE);
						subCategoryRow.img_Catarrow.setBackgroundResource(R.drawable.selected);
					}
					else
					{
						subCategoryRow.img_Catarrow.setVisibility(View.GONE);
					}
					subCategoryRow.txt_CatName.setText(activityBean.name);
					if (i == objList.size())
						subCategoryRow.viewLine.setVisibility(View.GONE);
					i++;
					// The tag carries the value returned to the caller. For a CAT_NAME of "Sports"
					// and an activity of "Tennis", it is "Sports/Tennis".
					subCategoryRow.RL_Category.setTag(getIntent().getStringExtra("CAT_NAME")+"/"+activityBean.name);
					subCategoryRow.RL_Category.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent i = new Intent();
							// The value is read back from the tapped view's tag and trimmed before
							// it is returned.
							i.putExtra("CATEGORY", v.getTag().toString().trim());
							setResult(RESULT_OK, i);
							finish();
						}
					});
					list_Category.addView(v);
				}
			}
			else
				Toast.makeText(SubCategory.this, "Category not found.", Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.error(""+ getClass(), e);
		}
	}
	/**
	 * Holds the views of a single inflated row while it is being filled. A new instance is made
	 * for each row.
	 */
	private class SubCategoryRow
	{
		public TextView txt_CatName		= null;
		public RelativeLayout RL_Category = null;
		private ImageView img_Catarrow	= null;
		public View	viewLine 			= null;
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebuilt here rather than in onCreate, so the list is reloaded each time the screen comes
		// back to the foreground.
		GeneratUI();
	}
}
