/*
 * Lists every category as a tappable row, marks the one already chosen, and hands a tap on to
 * SubCategory for a choice within it. The rows are rebuilt in onResume, so the list is reloaded
 * each time the screen comes back to the front. The current selection arrives in the "CATEGORY"
 * extra. A finished SubCategory choice is passed straight back to this screen's caller through
 * onActivityResult, and then this screen closes. The screen registers in Utils.screen_al when
 * created and unregisters when destroyed.
 */
package com.BradeVia.ZeeCal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BradeVia.ZeeCal.R;
import com.BradeVia.ZeeCal.bean.ActivityBean;
import com.BradeVia.ZeeCal.bll.ActivityBll;
import com.BradeVia.ZeeCal.uc.Header;
import com.BradeVia.ZeeCal.utils.Utils;

import java.util.ArrayList;

/******************************************************
 * 
 * @category Activity
 * @description This screen is used show the category
 *
 ******************************************************/
public class Category extends Activity {

    public static String TAG = "Category";
    /**
     * Holder for the row being built; overwritten for every category.
     */
    private CategoryRow categoryRow;
    private LinearLayout list_Category;
    private ArrayList<ActivityBean> objList = null;
    private ActivityBll activityBll = null;
    private ActivityBean activityBean = null;
    /**
     * The parsed selection. It is recomputed for every row from the same intent extra, so every
     * row's click listener reads the same cat[1].
     */
    String[] cat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category);
        // Starts empty and is replaced by the fetched list in GeneratUI.
        objList = new ArrayList<ActivityBean>();
        if (Utils.screen_al == null) {
            Utils.screen_al = new ArrayList<Activity>();
        }
        Utils.screen_al.add(this);
        Header header = (Header) findViewById(R.id.category_header);
        header.btnRight.setVisibility(View.GONE);
        header.txt_Left.setVisibility(View.VISIBLE);
        header.txt_Left.setText("Back");
        header.pageTitle.setText("New Group");
        // Back finishes without setting a result, so the caller receives a cancelled result.
        header.btnLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

        // The container is only looked up here; onResume, which runs after onCreate, fills it.
        list_Category = (LinearLayout) findViewById(R.id.lL_Category);

    }

    /*********************************************************
     * 
     * @name GeneratUI
     * @return void
     * @description Builds one row per category and marks
     *              the currently selected one
     * 
     **********************************************************/

    private void GeneratUI() {

        try {
            // The list is cleared first because GeneratUI runs on every resume, and rows would
            // otherwise pile up.
            list_Category.removeAllViews();
            // One-based row number, used to detect the last row.
            int count = 1;

            // The categories are fetched again on each call, so changes made elsewhere show when
            // the screen resumes.
            objList = new ActivityBll(this).getAllActivity("null");

            if (objList != null && objList.size() > 0) {

                for (int i = 0; i < objList.size(); i++) {

                    activityBean = new ActivityBean();
                    activityBean = objList.get(i);

                    categoryRow = new CategoryRow();
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View viewMenuRow = inflater.inflate(R.layout.category_row,
                            null, true);
                    categoryRow.img_Catarrow = (ImageView) viewMenuRow
                            .findViewById(R.id.img_Catarrow);
                    categoryRow.txt_CatName = (TextView) viewMenuRow
                            .findViewById(R.id.txt_ActivityName);

                    categoryRow.RL_Category = (RelativeLayout) viewMenuRow
                            .findViewById(R.id.rL_Cat);
                    categoryRow.viewLine = viewMenuRow
                            .findViewById(R.id.cat_Line);

                    Log.d(TAG,
                            getIntent().getStringExtra("CATEGORY")
                                    + "Cat Name ");

                    // "CATEGORY" is either the placeholder "Category" or "category/subcategory"
                    if (!getIntent().getStringExtra("CATEGORY").equals(
                            "Category")) {
                        cat = getIntent().getStringExtra("CATEGORY").split("/");
                    } else {
                        cat = new String[2];
                        cat[0] = getIntent().getStringExtra("CATEGORY");
                        cat[1] = "";
                    }
                    // Only a row whose name matches cat[0] exactly gets the selected mark. With
                    // the placeholder value, a row is marked only if its name is literally
                    // "Category".
                    if (activityBean.name.equals(cat[0])) {
                        categoryRow.img_Catarrow.setBackgroundResource(R.drawable.selected);
                    } else {

                        categoryRow.img_Catarrow.setBackgroundResource(R.drawable.arrow);

                    }
                    categoryRow.txt_CatName.setText(activityBean.name);

                    // The divider under the last row is hidden; with 4 categories, count equals 4
                    // on the fourth row.
                    if (count == objList.size()) {
                        categoryRow.viewLine.setVisibility(View.GONE);
                    }

                    // The tag is "id,name", split at its first comma on click, so data[1] holds
                    // the whole name.
                    categoryRow.RL_Category.setTag(activityBean.activityID + ","
                            + activityBean.name);

                    categoryRow.RL_Category
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    String[] data = v.getTag().toString()
                                            .split(",", 2);

                                    Intent i = new Intent(Category.this,
                                            SubCategory.class);
                                    i.putExtra("CAT_ID", data[0]);
                                    i.putExtra("CAT_NAME", data[1]);
                                    // Passes on the subcategory part of the current selection,
                                    // which is "" when the placeholder was given.
                                    i.putExtra("CATEGORY", cat[1]);
                                    // Request code 1 is matched in onActivityResult, which
                                    // forwards the result.
                                    startActivityForResult(i, 1);

                                }

                            });
                    count++;
                    list_Category.addView(viewMenuRow);

                }
            }

        } catch (Exception ex) {
            // An exception stops the build, but rows already added remain visible.
            ex.printStackTrace();
            com.BradeVia.ZeeCal.utils.Log.error("" + getClass(), ex);
        }

    }

    private class CategoryRow {
        public TextView txt_CatName = null;
        public ImageView img_Catarrow = null;
        public RelativeLayout RL_Category = null;
        public View viewLine = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here rather than in onCreate also refreshes the list after returning from
        // SubCategory without a choice.
        GeneratUI();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Utils.screen_al != null)
            Utils.screen_al.remove(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SubCategory's "CATEGORY" result is copied into this screen's own result, so the choice
        // reaches whichever screen opened Category.
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {

            Intent i = new Intent();
            i.putExtra("CATEGORY", data.getStringExtra("CATEGORY"));
            setResult(RESULT_OK, i);

            finish();

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
