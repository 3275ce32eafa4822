/*
 * Hosts a ViewFragment, passing on the "curBookId" and "type" intent extras as its "bookid" and
 * "type" arguments. The fragment is added only on a fresh start. The activity also records itself,
 * and whether it is in the foreground, in static fields of ActivityManager.
 */
package com.gallanor.audiovideo;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.gallanor.teachingsofswamidayananda.R;
import com.gallanor.utils.ActivityManager;

public class LibraryAudioVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.libraryAudioVideoActivity=this;
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_library_audio_video);
		
		// A recreated activity gets its fragment back from the saved state.
		if(savedInstanceState!=null){
			return;
		}
		String curBookId=getIntent().getStringExtra("curBookId");
		String type=getIntent().getStringExtra("type");
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		ViewFragment f=new ViewFragment();
		Bundle bundle=new Bundle();
		bundle.putString("bookid", curBookId);
		bundle.putString("type", type);
		f.setArguments(bundle);
		// The container id belongs to the layout set above, so the content view must be in place
		// before this transaction commits.
		trans.add(R.id.audioVideoComboContainer1, f);
		trans.commit();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This flag is true only between onResume and onPause, that is, while this screen is in
		// the foreground.
		ActivityManager.isLibraryAudioVideoActivityOpen=true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		ActivityManager.isLibraryAudioVideoActivityOpen=false;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_library_audio_video, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
