/*
 * Decides whether the device can actually reach the web. It first asks the system connectivity
 * service for an active, connected Wi-Fi or mobile network. Only then does it make an HTTP request
 * to a fixed public site, reporting true only when the response is 200.
 */
package com.gallanor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ConnectionDetector {
	
	private Context _context;
	
	public ConnectionDetector(Context context){
		_context = context;   
	}
	
	/**
	 * Does blocking network I/O on the calling thread, for up to the two timeouts;
	 * InternetConnectionTask calls it from doInBackground.
	 */
	public boolean isConnectingToInternet() {
		 ConnectivityManager connectivityManager 
	          = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 if(connectivityManager != null)
		 {
			 Log.v("Notification","Connectivity not null");
			 NetworkInfo activeInfo=connectivityManager.getActiveNetworkInfo();
			 if(activeInfo!=null && activeInfo.isConnected())
			 {
				 Log.v("Notification","activeinfo not null");
				 boolean iswifi = activeInfo.getType()==ConnectivityManager.TYPE_WIFI?true:false;
				 boolean isMobile = activeInfo.getType()==ConnectivityManager.TYPE_MOBILE?true:false;
				 // Other network types, such as Ethernet, fall through to false without a request.
				 if(iswifi || isMobile){
					 Log.v("Notification","is wifi or mobile is connected");
					 HttpURLConnection connection = null;
					 try{
						   URL url = new URL("http://www.google.com");
						   Log.v("Notification","Check to open google");
						   connection = (HttpURLConnection) url.openConnection();
						   // Each timeout is 1000 ms, so a slow but working link can be reported
						   // as offline.
						   connection.setConnectTimeout(1000);
						   connection.setReadTimeout(1000);
						   connection.connect();
						   // Any other status code leaves the try block and ends at return false.
						   if(connection.getResponseCode()==HttpURLConnection.HTTP_OK){
							   Log.v("Notification","Internet working Properly..................");
							   return true;
						   }
						  
						 }
						 catch(MalformedURLException e){
							 e.printStackTrace();
							 }
						 catch(IOException e){
						  // Exceptions are only printed, and the method then returns false.
						  e.printStackTrace();
						 } 
						 finally{
							 // Runs on every path, including the early return true, so the
							 // connection is always released.
							 if(connection != null)
								 connection.disconnect();
						 }
				 }
			 }
		 }
	return false;
	}
}
