/*
 * Runs ConnectionDetector's reachability check in an AsyncTask. The detector is built in
 * onPreExecute, and doInBackground returns its result off the UI thread; the string params are
 * ignored.
 */
package com.gallanor.utils;

import android.content.Context;
import android.os.AsyncTask;

public class InternetConnectionTask extends AsyncTask<String, Integer, Boolean>{
	Context mContext;
	ConnectionDetector connectionDetector;
	
	public InternetConnectionTask(Context context){
		mContext=context;
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		connectionDetector= new ConnectionDetector(mContext);
	}
	@Override
	protected Boolean doInBackground(String... params) {
		if(connectionDetector.isConnectingToInternet()){
			return true;
		}else
			return false;
	}

}
