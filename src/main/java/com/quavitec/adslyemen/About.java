package com.quavitec.adslyemen;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened from every screen's menu_about item; tells what the app is.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
