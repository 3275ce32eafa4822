package com.gallanor.teachingsofswamidayananda;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J1 launch, J2 permission denied, J3 skip. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void offlineLaunchCopiesDatabaseAndOpensMainWithBundledCatalogue() throws Exception {
		AppDriver.server(false);
		MainActivity main = AppDriver.startToMain();
		assertNotNull(main);
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "databases/master_v2.db").exists());
		String shown = AppDriver.texts(main.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Vedanta Texts : 3 - Title/s"));
		assertTrue(shown, shown.contains("Books\n  Vedanta Texts\n  Gita Studies\n[closed group]\nAudio\n  Audio Talks\n"));
	}

	@Test
	public void firstLaunchFromATappedPushKeepsTheNotification() throws Exception {
		AppDriver.server(false);
		AppDriver.launch(new Intent().putExtra("type", "1").putExtra("title", "Welcome").putExtra("message", "Thank you"));
		assertEquals("Welcome", AppDriver.one("SELECT NotificationTitle FROM NotificationMaster"));
	}

	@Test
	public void deniedPermissionExplainsAndAsksAgain() {
		Activity launch = AppDriver.launch(null);
		Object firstAsk = shadowOf(launch).getLastRequestedPermission();
		AppDriver.answerPermission(launch, false);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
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
}
