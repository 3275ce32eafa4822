package com.gallanor.teachingsofswamidayananda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.gallanor.host.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's run command: starts the app as the launcher does, taps Allow on the permission prompt,
 * follows each activity it starts to MainActivity, prints what each screen shows and saves the last one as PNG.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void run() throws Exception {
		boolean offline = Boolean.getBoolean("offline");
		AppDriver.server(!offline);
		System.out.println(offline ? "[stand-in server not started: offline run]" : "[stand-in server started]");
		Activity a = AppDriver.launch(null);
		show(a);
		if (shadowOf(a).getLastRequestedPermission() != null) {
			System.out.println("[permission prompt: " + shadowOf(a).getLastRequestedPermission().requestedPermissions[0] + "] -> Allow");
			AppDriver.answerPermission(a, true);
		}
		while (a != null && !(a instanceof MainActivity)) {
			a = AppDriver.follow(a, 120000);
			if (a != null)
				show(a);
		}
		if (a != null)
			System.out.println("screenshot: " + AppDriver.screenshot(a, "main"));
	}

	static void show(Activity a) {
		AppDriver.idle();
		System.out.println("==== " + a.getClass().getSimpleName() + " (title: " + a.getTitle() + ")");
		System.out.print(AppDriver.texts(a.getWindow().getDecorView()));
	}
}
