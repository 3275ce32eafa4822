/*
 * Robolectric tests of the launch screen, each driven through AppDriver after setUp clears what
 * earlier tests left. They cover an offline first start that falls back to the bundled database, a
 * start from a tapped push notification, a denied permission that is explained and asked again,
 * the skip button, a permission prompt closed with no answer, and a screen turned while the
 * catalogue syncs, which must still open MainActivity exactly once.
 */
package com.gallanor.teachingsofswamidayananda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.gallanor.host.AppTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/** J1 launch, J2 permission denied, J3 skip. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test so no database, preference or server setting carries over from
		// the previous test.
		AppDriver.reset();
	}

	@Test
	public void offlineLaunchCopiesDatabaseAndOpensMainWithBundledCatalogue() throws Exception {
		// With the server down the app has to start from the database it ships with.
		AppDriver.server(false);
		MainActivity main = AppDriver.startToMain();
		assertNotNull(main);
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "databases/master_v2.db").exists());
		String shown = AppDriver.texts(main.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Vedanta Texts : 3 - Title/s"));
		// The view text lists each group header with its children indented beneath it, so this
		// checks both the grouping and the order.
		assertTrue(shown, shown.contains("Books\n  Vedanta Texts\n  Gita Studies\n[closed group]\nAudio\n  Audio Talks\n"));
	}

	@Test
	public void firstLaunchFromATappedPushKeepsTheNotification() throws Exception {
		AppDriver.server(false);
		// These extras are what a tapped push hands the launch screen; the title must end up
		// stored as a notification row even though the server is down.
		AppDriver.launch(new Intent().putExtra("type", "1").putExtra("title", "Welcome").putExtra("message", "Thank you"));
		assertEquals("Welcome", AppDriver.one("SELECT NotificationTitle FROM NotificationMaster"));
	}

	@Test
	public void deniedPermissionExplainsAndAsksAgain() {
		Activity launch = AppDriver.launch(null);
		// Kept so the later identity check can tell that a second, separate request was made
		// rather than the first one being seen again.
		Object firstAsk = shadowOf(launch).getLastRequestedPermission();
		AppDriver.answerPermission(launch, false);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		// Object identity, not equality: only a new request object proves the dialog's button
		// asked again.
		assertNotSame(firstAsk, shadowOf(launch).getLastRequestedPermission());
		assertEquals(android.Manifest.permission.READ_PHONE_STATE,
				shadowOf(launch).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void skipButtonOpensMain() {
		Activity launch = AppDriver.launch(null);
		launch.findViewById(R.id.imgBtnSkip).performClick();
		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launch.isFinishing());
	}

	@Test
	public void interruptedPermissionRequestWithNoAnswerLeavesTheLaunchScreenUp() {
		Activity launch = AppDriver.launch(null);
		// The faked result below must carry the pending request's code, or the activity would not
		// match it to its request.
		int code = shadowOf(launch).getLastRequestedPermission().requestCode;
		// the prompt went away unanswered: Android hands back empty names and results
		ReflectionHelpers.callInstanceMethod(Activity.class, launch, "dispatchRequestPermissionsResult",
				ClassParameter.from(int.class, code), ClassParameter.from(Intent.class, null));
		AppDriver.idle();
		// An unanswered prompt is neither a grant nor a denial, so the launch screen has to stay
		// open.
		assertFalse(launch.isFinishing());
	}

	@Test
	public void launchScreenTurnedWhileTheCatalogueSyncsOpensMainOnce() throws Exception {
		AppDriver.server(true);
		AppDriver.device();
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
		ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
		AppDriver.answerPermission(c.get(), true);
		c.recreate(); // the phone is turned: a new launch screen syncs again, the old one's answers still come
		// Finishing marks the end of the launch flow; up to 60 seconds are allowed for the sync to
		// complete.
		assertTrue(AppDriver.waitFor(() -> c.get().isFinishing(), 60000));
		// The condition is never true, so this just lets 3 more seconds of background work run,
		// giving a late second start of MainActivity time to show up.
		AppDriver.waitFor(() -> false, 3000);
		int mains = 0;
		// Drains every activity start recorded on the application, since both the old and the new
		// launch screen may have started one.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName()))
				mains++;
		assertEquals(1, mains);
	}
}
