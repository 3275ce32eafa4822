// Stand-in for com.google.firebase.messaging.FirebaseMessaging: FCM's servers can't be reached here, so
// getToken() returns a completed task with a random token. getInstance() takes no Context, so the token
// is made once per process (not kept across runs).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
	private static final String TOKEN = UUID.randomUUID().toString();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public Task<String> getToken() {
		return Tasks.forResult(TOKEN);
	}
}
