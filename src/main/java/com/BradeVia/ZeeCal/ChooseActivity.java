/*
 * Startup activity: it shows its layout, runs Utils.systemUpgrade, then starts Login; it does not
 * finish, so it stays beneath Login on the back stack.
 */
package com.BradeVia.ZeeCal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.BradeVia.ZeeCal.ui.Login;
import com.BradeVia.ZeeCal.utils.Utils;

public class ChooseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_activity);
		Utils.systemUpgrade(this);
		startActivity(new Intent(ChooseActivity.this, Login.class));
	}

}
