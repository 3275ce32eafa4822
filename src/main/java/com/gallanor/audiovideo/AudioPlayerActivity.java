package com.gallanor.audiovideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallanor.teachingsofswamidayananda.R;
import com.gallanor.utils.ActivityManager;
import com.gallanor.utils.ModuleClass;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Plays one audio item, streamed or from a local file. The last position is stored per MediaID
 * through ModuleClass, so one item can be resumed later.
 */
public class AudioPlayerActivity extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,MediaPlayer.OnCompletionListener {

	SeekBar sb;
	Handler seekHandler = new Handler();
	Button btForward,btRewind,btPlay,btBack;
	TextView tvCurrent,tvTotal,tvAudiotitle;
	MediaPlayer player;
	ProgressDialog dialog;
	AlertDialog resumeDialog;

	boolean isAudioComplete=false;
	ImageView ivAudio;
	private String mediaID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.audioPlayerActivity=this;
		// requestWindowFeature must come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_audio_player);
		
		sb=findViewById(R.id.sbAudio);
		sb.setOnSeekBarChangeListener(this);

		tvCurrent=findViewById(R.id.tvCurrent);
		tvTotal=findViewById(R.id.tvTotal);
		tvAudiotitle=findViewById(R.id.tvAudioTitle);

		btPlay=findViewById(R.id.btPausePlay);
		btPlay.setOnClickListener(this);

		btForward=findViewById(R.id.btForward);
		btForward.setOnClickListener(this);

		btRewind=findViewById(R.id.btRewind);
		btRewind.setOnClickListener(this);

		btBack=findViewById(R.id.btBack);
		btBack.setOnClickListener(this);

		ivAudio=findViewById(R.id.ivAudio);
		
		String path=getIntent().getStringExtra("audio path");
		final String type=getIntent().getStringExtra("Type");
		String imgPath=getIntent().getStringExtra("image path");
		String audioTitle=getIntent().getStringExtra("audio title");
		mediaID=getIntent().getStringExtra("MediaID");
		
		tvAudiotitle.setText(audioTitle);
		// imgPath is a plain file path, so it gets the file scheme before Picasso loads it.
		Picasso.with(this).load("file://"+imgPath).into(ivAudio);
		
		Log.v("type?:-",type);
		// The value "stream" means prepare asynchronously from a URL. Any other value is treated
		// as a local path and prepared synchronously through MediaPlayer.create.
		if(type.equals("stream")){
			try{
				player= new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnCompletionListener(this);
				// A stream that fails to load never reaches onPrepared, so the dialog is closed here.
				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						dialog.dismiss();
						Toast.makeText(AudioPlayerActivity.this, "File can not be played....", Toast.LENGTH_SHORT).show();
						finish();
						return true;
					}
				});
				Log.v("stream path",path);
				player.setDataSource(path);
				// prepareAsync returns at once. Duration, start and progress updates must wait for
				// onPrepared.
				player.prepareAsync();
				player.setWakeMode(AudioPlayerActivity.this, PowerManager.PARTIAL_WAKE_LOCK);
				// This dialog is indeterminate and cannot be cancelled, so it stays up until
				// onPrepared or onError dismisses it.
				dialog = ProgressDialog.show(AudioPlayerActivity.this, null, "Streaming.....",true,false);
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer arg0) {
						dialog.dismiss();
						// start right away only when there is no saved position to resume from;
						// otherwise the resume dialog is offered now that seekTo and start are allowed
						if(ModuleClass.getMediaLastPlayPosition(AudioPlayerActivity.this,mediaID)==0){
							player.start();
						}else{
							resumeDialog.show();
						}
						// The seek bar works in percent (0 to 100). progressToTimer and
						// getProgressPercentage convert between percent and milliseconds.
						sb.setMax(100);
						Log.v("Notification","Total Duration : "+player.getDuration()+"");
						tvTotal.setText(getTimeString(player.getDuration()));
						updateProgressBar();
					player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {          
						@Override
						public void onBufferingUpdate(MediaPlayer mp, int percent) {                     
						// Values up to 100 are applied, so a fully buffered stream fills the bar.
						if(percent <= sb.getMax()){
							Log.v("Notification","Secondary progress : "+percent);
							sb.setSecondaryProgress(percent);
						}
						}
						});
					}

				});
				btPlay.setBackgroundResource(R.drawable.bt_media_pause);
			}catch (Exception e) {
				Toast.makeText(AudioPlayerActivity.this, "File can not be played....", Toast.LENGTH_SHORT).show();
				finish();
			}
		}else{
			player=MediaPlayer.create(AudioPlayerActivity.this, Uri.parse(new File(path).toString()));
			// create returns null when the file is missing or cannot be read
			if(player==null){
				Toast.makeText(AudioPlayerActivity.this, "File can not be played....", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			player.setOnCompletionListener(this);
			sb.setMax(100);
			Log.v("Notification","Total Duration : "+player.getDuration()+"");
			tvTotal.setText(getTimeString(player.getDuration()));
			btPlay.setBackgroundResource(R.drawable.bt_media_pause);
			if(ModuleClass.getMediaLastPlayPosition(AudioPlayerActivity.this,mediaID)==0){
				player.start();
			}	
	updateProgressBar();

		}
	
// When a saved position exists, neither branch above starts playback, and this dialog decides
// where play begins. A stream offers it from onPrepared, as seekTo and start fail while it prepares.
if(ModuleClass.getMediaLastPlayPosition(AudioPlayerActivity.this,mediaID)>0){
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	        	// resume slightly before the saved position
	        	player.seekTo(ModuleClass.getMediaLastPlayPosition(AudioPlayerActivity.this,mediaID)-15000);
	        	player.start();
	        	break;

	        case DialogInterface.BUTTON_NEGATIVE:
	        	dialog.dismiss();
	        	player.seekTo(0);
	        	player.start();
	        	break;
	        }
	    }
	};

	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(getResources().getString(com.imagezoom.R.string.app_name));
	builder.setIcon(R.mipmap.ic_launcher);
	// The dialog cannot be cancelled, so one of the two buttons must be pressed before anything
	// plays.
	builder.setCancelable(false);
	resumeDialog = builder.setMessage("Do you want to continue playing from where you left last time or start from the beginning?").setPositiveButton("Play from Last Position", dialogClickListener).setNegativeButton("Play from Beginning", dialogClickListener).create();
	if(!type.equals("stream")){
		resumeDialog.show();
	}
}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	
		// The position is read before stop() and stored as a string keyed by mediaID.
		ModuleClass.setMediaLastPlayPosition(AudioPlayerActivity.this,player.getCurrentPosition()+"", mediaID);
		player.stop();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityManager.isAudioPlayerActivityOpen=true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		ActivityManager.isAudioPlayerActivityOpen=false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The update task reposts itself and would keep the player and this screen alive.
		seekHandler.removeCallbacks(mUpdateTimeTask);
		if(player!=null){
			player.release();
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_audio_player, menu);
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


	/**
	 * This starts the 100 ms polling loop. The runnable reposts itself until removeCallbacks runs,
	 * which happens on completion, when a seek drag starts and at destroy.
	 */
	public void updateProgressBar() {
		seekHandler.postDelayed(mUpdateTimeTask, 100);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btBack:
			ModuleClass.setMediaLastPlayPosition(AudioPlayerActivity.this,player.getCurrentPosition()+"", mediaID);
			player.stop();
			finish();
			break;

		case R.id.btForward:
			// Clearing the flag sends the next play/pause tap through the isPlaying toggle, so the
			// progress loop that onCompletion removed starts again here.
			if(isAudioComplete){isAudioComplete=false;updateProgressBar();}
			// Each tap jumps 10000 ms (10 s).
			player.seekTo(player.getCurrentPosition()+10000);
			Log.v("AudioPlayerActivity","forward clicked") ;
			break;

		case R.id.btPausePlay:
			// onCompletion removed the update task, so restarting also restarts the progress loop.
			if(isAudioComplete){
				isAudioComplete=false;
				player.start();
				btPlay.setBackgroundResource(R.drawable.bt_media_pause);
				updateProgressBar();
			}else {
				if(player.isPlaying()){
					player.pause();	
					btPlay.setBackgroundResource(R.drawable.bt_media_play);
				}else{
					player.start();
					btPlay.setBackgroundResource(R.drawable.bt_media_pause);
				}	
			}
			
			break;

		case R.id.btRewind:
			if(isAudioComplete){isAudioComplete=false;updateProgressBar();}
			player.seekTo(player.getCurrentPosition()-10000);
			Log.v("AudioPlayerActivity","rewind clicked") ;
			break;

		default:
			break;

		}
	}


	/**
	 * This reposts itself every 100 ms for as long as it is not removed.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long totalDuration = player.getDuration();
			long currentDuration = player.getCurrentPosition();
			tvTotal.setText(""+milliSecondsToTimer(totalDuration));
			tvCurrent.setText("" + milliSecondsToTimer(currentDuration));
			int progress = (int)(getProgressPercentage(currentDuration, totalDuration));
			sb.setProgress(progress);
			// Running this thread after 100 milliseconds
			seekHandler.postDelayed(this, 100);
		}
	};


	/**
	 * The format is always HH:MM:SS. Example: 3723000 ms gives "01:02:03".
	 */
	private String getTimeString(long millis) {
		StringBuffer buf = new StringBuffer();

		int hours = (int) (millis / (1000 * 60 * 60));
		int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
		int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

		buf
		.append(String.format("%02d", hours))
		.append(":")
		.append(String.format("%02d", minutes))
		.append(":")
		.append(String.format("%02d", seconds));

		return buf.toString();
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Updates pause during a drag so the loop does not overwrite the thumb the user is moving.
		seekHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		seekHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration =player.getDuration();
		int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);
		// forward or backward to certain seconds
		player.seekTo(currentPosition);
		// update timer progress again
		updateProgressBar();
	}
	/**
	 * Converts percent to milliseconds, truncated to whole seconds. Example: 50 of 125500 ms
	 * becomes 125 s, then 62.5, then 62, so the result is 62000.
	 */
	public  int progressToTimer(int progress, int totalDuration) {
		int currentDuration=0;
		int tempDuration = totalDuration/1000;
		currentDuration = (int) ((((double)progress) / 100) *(tempDuration ));
		currentDuration=currentDuration*1000;
		// return current duration in milliseconds
		return currentDuration;
	}

	/**
	 * Hours and minutes are not padded; only seconds are. Example: 65000 gives "1:05", and 3723000
	 * gives "1:2:03".
	 */
	public String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";
		// Convert total duration into time
		int hours = (int)( milliseconds / (1000*60*60));
		int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		// Add hours if there
		if(hours > 0){
			finalTimerString = hours + ":";
		}
		// Prepending 0 to seconds if it is one digit
		if(seconds < 10){ 
			secondsString = "0" + seconds;
		}else{
			secondsString = "" + seconds;
		}
		finalTimerString = finalTimerString + minutes + ":" + secondsString;
		// return timer string
		return finalTimerString;
	}


	/**
	 * Both values are truncated to whole seconds first. Example: 30500 of 120000 becomes 30/120,
	 * so the result is 25. A total under one second with current 0 gives NaN, which intValue turns
	 * into 0.
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = (double) 0;
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);
		// calculating percentage
		percentage =(((double)currentSeconds)/totalSeconds)*100;
		// return percentage
		return percentage.intValue();
	}


	@Override
	public void onCompletion(MediaPlayer player) {
		// This flag makes the play button restart from the end instead of toggling pause.
		isAudioComplete=true;
		btPlay.setBackgroundResource(R.drawable.bt_media_play);
		seekHandler.removeCallbacks(mUpdateTimeTask);

	}
}
