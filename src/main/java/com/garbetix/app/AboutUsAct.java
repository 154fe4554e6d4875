/*
 * Shows the about screen, whose title joins the about_garbetix string with the installed
 * versionName. Only the back button is handled, and it closes the screen.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * About page: the app's name and installed version, and the company.
 */
public class AboutUsAct extends BaseActivity {

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, AboutUsAct.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about_us);
		// Stays empty if the lookup throws, so the title is then the name followed by a trailing
		// space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
		}
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.about_garbetix) + " " + version);
	}

	@Override
	public void onClick(View v) {
		// Any other id falls through the switch and does nothing.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
