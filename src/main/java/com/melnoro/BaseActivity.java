/*
 * Minimal Activity base whose onCreate only passes the saved state on to the platform.
 */
package com.melnoro;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

	private static final String TAG = "SinaWeiboShareActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


}
