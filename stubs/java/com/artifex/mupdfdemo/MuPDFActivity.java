// Stand-in for com.artifex.mupdfdemo.MuPDFActivity (the MuPDF reader, not available here): opens on the
// app's ACTION_VIEW intent (data = the PDF's path, extras "bookId" and "bookTitle") and shows the title,
// the file name and its size instead of rendering the document.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.gallanor.utils.ActivityManager;

import java.io.File;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.muPDFActivity = this;
		Uri uri = getIntent().getData();
		File file = new File(uri == null ? "" : uri.getPath());
		TextView textView = new TextView(this);
		textView.setText(getIntent().getStringExtra("bookTitle") + "\n" + file.getName() + "\n"
				+ (file.isFile() ? file.length() + " bytes" : "file not found"));
		setContentView(textView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityManager.isMuPDFActivityOpen = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityManager.isMuPDFActivityOpen = false;
	}
}
