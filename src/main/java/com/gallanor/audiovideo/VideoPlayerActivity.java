/*
 * Plays one video in an AspectRatioVideoView with a MediaController, from a stream URL or a local
 * file as the "Type" extra chooses. onCreate sets up the window and layout. onStart runs each time
 * the screen becomes visible: it shows a progress dialog, measures the display, loads the source
 * and waits for onPrepared to size the view, dismiss the dialog and start playback.
 * getScreenHeightWidth fills dispWidth and dispHeight, which onStart, onPrepared and
 * onConfigurationChanged all read.
 */
package com.gallanor.audiovideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.gallanor.teachingsofswamidayananda.R;
import com.gallanor.utils.ActivityManager;
import com.gallanor.utils.AspectRatioVideoView;

public class VideoPlayerActivity extends Activity{
	AspectRatioVideoView aspectVideoView;
	ProgressDialog dialog;
	MediaController mediaController;
	/**
	 * videoWidth and videoHeight stay 0 until onPrepared records them. dispWidth and dispHeight
	 * are filled by getScreenHeightWidth.
	 */
	int dispHeight,videoHeight,videoWidth;
	int dispWidth;
	@Override
	protected void onStart() {
		super.onStart();
		String path=getIntent().getStringExtra("video path");
		// Indeterminate and not cancellable; it stays up until onPrepared, onError or onStop dismisses it.
		dialog = ProgressDialog.show(VideoPlayerActivity.this, null, "Streaming.....",true,false);
		Log.v("video path",path);
		// The lookup works here because onCreate has already set the content view before onStart
		// runs.
		aspectVideoView = findViewById(R.id.aspectVideoView);
		// Both branches measure the screen, but only landscape resizes the view's layout params to
		// the full display size. Portrait keeps the sizes from the layout.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d("Notification", "Orientation Portrait");
			getScreenHeightWidth(VideoPlayerActivity.this);
		} else {
			Log.d("Notification", "Orientation Landscape");
			getScreenHeightWidth(VideoPlayerActivity.this);
			//for landscape mode get new height and width
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) aspectVideoView.getLayoutParams();
			layoutParams.height = dispHeight;
			layoutParams.width = dispWidth;
			aspectVideoView.setLayoutParams(layoutParams);
		}
		// The "Type" extra must be present. "stream" parses the path as a URI, and any other value
		// treats it as a file path.
		if(getIntent().getStringExtra("Type").equals("stream")){
			Uri uri=Uri.parse(path);
			aspectVideoView.setVideoURI(uri);
		}else{
			aspectVideoView.setVideoPath(path);
		}
		// A new controller is built and anchored to the view on every onStart.
		mediaController = new MediaController(this);
		mediaController.setAnchorView(aspectVideoView);
		aspectVideoView.setMediaController(mediaController);
		
		aspectVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// get video height and width
				videoHeight=mp.getVideoHeight();
				videoWidth=mp.getVideoWidth();
				Log.v("Notification", "Video height :"+mp.getVideoHeight()+" width : "+mp.getVideoWidth());

				//set video hieght and width
				aspectVideoView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight(), dispHeight, dispWidth);
				dialog.dismiss();
				// Playback starts only after the dialog is gone, and the controller then stays
				// visible for 10000 ms.
				aspectVideoView.start();
				mediaController.show(10000);
			}
		});
		// Returning false lets the view show its own "can't play" message.
		aspectVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				dialog.dismiss();
				return false;
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStart shows the dialog again and reloads the video.
		dialog.dismiss();
	}

	/**
	 * function to get height and width  of display screen and store them in dispHeight and dispWidth variables
	 * @param activity
	 */
	public void getScreenHeightWidth(Activity activity){
		// getRealSize exists from API 17, so on API 11 to 16 the call throws NoSuchMethodError and
		// the catch falls back to getHeight and getWidth. Below API 11, DisplayMetrics supplies
		// the pixel size.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			Point point=new Point();
			try{
			//use getRealSize() for API level 17 and higher
			activity.getWindowManager().getDefaultDisplay().getRealSize(point);
			//assign calculated width and height to variables
			this.dispWidth=point.x;
			this.dispHeight=point.y;
			}catch(NoSuchMethodError e){
			//use deprecated method for lower API levels
			this.dispHeight=activity.getWindowManager().getDefaultDisplay().getHeight();
			this.dispWidth=activity.getWindowManager().getDefaultDisplay().getWidth();
			}
		}else{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			this.dispWidth= displaymetrics.widthPixels;
			this.dispHeight = displaymetrics.heightPixels;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ActivityManager.videoPlayerActivity=this;
		// This must come before setContentView, which is the case here.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_player);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_video_player, menu);
		return true;
	}


	@Override
	protected void onResume() {
		super.onResume();
		ActivityManager.isVideoPlayerActivityOpen=true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		ActivityManager.isVideoPlayerActivityOpen=false;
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
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Both branches do the same work, and any other orientation value leaves the view
		// unchanged. Before onPrepared, videoWidth and videoHeight are still 0 when passed on.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getScreenHeightWidth(VideoPlayerActivity.this);
			Log.d("Notification", "Orientation Landscape: height :"+dispHeight+" width:"+dispWidth);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) aspectVideoView.getLayoutParams();
			layoutParams.height = dispHeight;
			layoutParams.width = dispWidth;
			aspectVideoView.setLayoutParams(layoutParams);
			aspectVideoView.setVideoSize(videoWidth, videoHeight, dispHeight, dispWidth);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getScreenHeightWidth(VideoPlayerActivity.this);
			Log.d("Notification", "Orientation Portrait");
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) aspectVideoView.getLayoutParams();
			layoutParams.height = dispHeight;
			layoutParams.width = dispWidth;
			aspectVideoView.setLayoutParams(layoutParams);
			aspectVideoView.setVideoSize(videoWidth, videoHeight, dispHeight, dispWidth);
		}
		// This method runs only when the activity handles the change itself instead of being
		// recreated.
		super.onConfigurationChanged(newConfig);
	}

}
