/*
 * Holds process-wide static state about the app's screens and shows in-app banners with the
 * Crouton library. A caller passes its host activity to showCustomCrouton, which builds a default
 * style with a five-second duration and hands everything to showCrouton. Tapping a banner starts
 * the notification list screen from that same activity.
 */
package com.gallanor.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.artifex.mupdfdemo.BookMarkActivity;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.gallanor.audiovideo.AudioPlayerActivity;
import com.gallanor.audiovideo.LibraryAudioVideoActivity;
import com.gallanor.audiovideo.VideoPlayerActivity;
import com.gallanor.details.ShowDetailsActivity;
import com.gallanor.pushnotification.NotificationListActivity;
import com.gallanor.search.SearchableActivity;
import com.gallanor.teachingsofswamidayananda.InfoActivity;
import com.gallanor.teachingsofswamidayananda.MainActivity;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class ActivityManager {

	/**
	 * One public static flag per screen, all false when the class loads; this class only declares
	 * them, so their values are whatever callers last assigned.
	 */
	public static boolean isMainActivityOpen = false;
	public static boolean isShowDetailsActivityOpen = false;
	public static boolean isInfoActivityOpen = false;
	public static boolean isBookMarkActivityOpen = false;
	public static boolean isAudioPlayerActivityOpen = false;
	public static boolean isVideoPlayerActivityOpen = false;
	public static boolean isLibraryAudioVideoActivityOpen = false;
	public static boolean isMuPDFActivityOpen = false;
	public static boolean isNotificationListActivityOpen = false;
	public static boolean isSearchActivityOpen = false;

	/**
	 * Static references to screen instances, null until a caller assigns them; nothing in this
	 * class sets or clears them.
	 */
	public static MainActivity mainActivity;
	public static ShowDetailsActivity detailActivity;
	public static InfoActivity infoActivity;
	public static BookMarkActivity bookMarkActivity;
	public static AudioPlayerActivity audioPlayerActivity;
	public static VideoPlayerActivity videoPlayerActivity;
	public static LibraryAudioVideoActivity libraryAudioVideoActivity;
	public static MuPDFActivity muPDFActivity;
	public static NotificationListActivity notificationListActivity;
	public static SearchableActivity searchActivity;

	public static void showCustomCrouton(final Activity activity, String title) {

		Style myStyle = new Style.Builder().build();
		// Crouton durations are in milliseconds, so the banner stays visible for five seconds
		// unless tapped.
		Configuration myConfiguration = new Configuration.Builder()
				.setDuration(5000).build();

		ActivityManager.showCrouton(activity, title, myStyle, myConfiguration);

	}

	public static void showCrouton(final Activity activity, String title,
			Style myStyle, Configuration myConfiguration) {
		// The click listener captures activity, which is why that parameter is final, and uses it
		// as the context that launches the notification list. The configuration is attached before
		// show() so the custom duration applies to this banner.
		Crouton.makeText(activity, title, myStyle)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								NotificationListActivity.class);
						activity.startActivity(intent);
					}
				}).setConfiguration(myConfiguration).show();
	}

}
