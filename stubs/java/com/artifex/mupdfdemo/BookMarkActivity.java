// Stand-in for com.artifex.mupdfdemo.BookMarkActivity (the MuPDF reader, not available here). The app
// only refers to it through ActivityManager, so this is a plain Activity that registers itself there.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;

import com.gallanor.utils.ActivityManager;

public class BookMarkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.bookMarkActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityManager.isBookMarkActivityOpen = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityManager.isBookMarkActivityOpen = false;
	}
}
