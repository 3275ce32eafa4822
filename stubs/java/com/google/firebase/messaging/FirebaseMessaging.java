// Stand-in for com.google.firebase.messaging.FirebaseMessaging: FCM's servers can't be reached here, so
// getToken() returns a completed task with a random token, made once per install: kept in the app's own
// preferences as the real library keeps its token. getInstance() takes no Context; the real library gets
// the app's Context at app start (FirebaseInitProvider), which Robolectric does not start, so the stand-in
// asks Android's ActivityThread for the running application.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public synchronized Task<String> getToken() {
		SharedPreferences prefs = ActivityThread.currentApplication()
				.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
		if (!prefs.contains("token")) {
			prefs.edit().putString("token", UUID.randomUUID().toString()).commit();
		}
		return Tasks.forResult(prefs.getString("token", null));
	}
}
