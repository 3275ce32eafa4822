/*
 * Robolectric tests of push notifications: the registration token reaching the app server, a push
 * that opens the app being stored and counted, the notification list's rows, dialogs and deletion,
 * and how payload types map to stored kinds. Each test chooses a server mode with
 * AppDriver.server, then drives activities or feeds payloads through the push helper. The helpers
 * push, next, dialogShowing and click idle or sleep so that stored times differ and queued work
 * has run before the tests assert. State shared between steps lives in
 * StandInServer.registrations, in app storage read through ModuleClass, and in static fields that
 * one test clears by hand.
 */
package com.gallanor.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanor.details.ShowDetailsActivity;
import com.gallanor.host.AppTestRunner;
import com.gallanor.teachingsofswamidayananda.AppDriver;
import com.gallanor.teachingsofswamidayananda.LaunchActivity;
import com.gallanor.teachingsofswamidayananda.MainActivity;
import com.gallanor.teachingsofswamidayananda.R;
import com.gallanor.utils.BadgeDrawable;
import com.gallanor.utils.ModuleClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** J30 push token shared with the app server, J31 opened from a push notification, J10 the notification list. */
@RunWith(AppTestRunner.class)
public class NotificationTest {

	/**
	 * Application context used for shared preferences, the package name and ModuleClass calls that
	 * need no activity.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void tokenIsStoredAndSharedWithTheAppServer() throws Exception {
		AppDriver.server(true);
		Activity launch = AppDriver.launch(null);
		AppDriver.answerPermission(launch, true);
		// The token is read from the preferences file named by ModuleClass.REGISTER_FCM_KEY; the
		// empty default makes the next assertion fail when nothing was stored.
		String token = app.getSharedPreferences(ModuleClass.REGISTER_FCM_KEY, Context.MODE_PRIVATE).getString("regId", "");
		assertTrue(token.length() > 0);
		// A one-element array lets the lambda below store the match, since a lambda can only
		// capture effectively final locals.
		Map<String, String>[] sent = new Map[1];
		// Sending happens apart from the launch, so this polls for up to 30000 ms until a
		// registration with this exact token is recorded.
		assertTrue(AppDriver.waitFor(() -> (sent[0] = registration(token)) != null, 30000));
		assertEquals("3.5.6 (1084)", sent[0].get("appVersion"));
		assertEquals("android", sent[0].get("platform"));
		assertEquals(app.getPackageName(), sent[0].get("packageName"));
		// The first argument prints the actual device string if the check fails.
		assertTrue(sent[0].get("device"), sent[0].get("device").contains("Android SDK Ver : "));
	}

	@Test
	public void serverRefusingTheRegistrationIsReportedAsPostFailure() throws Exception {
		AppDriver.server(true);
		// The size is taken first so the test can show that a refused registration adds no entry.
		int before = StandInServer.registrations.size();
		String answer = new ShareExternalServer().shareRegIdWithAppServer(app, "", "dev", "1", "android", "d", "p");
		assertEquals("Post Failure. Status: 400", answer);
		assertEquals(before, StandInServer.registrations.size());
	}

	@Test
	public void openingFromAPushStoresItCountsItAndCheckNowOpensTheList() throws Exception {
		AppDriver.server(false);
		// The app has been used once: its launch screen closed, saving the last open time.
		AppDriver.device();
		// An explicit MAIN intent for LaunchActivity; setup runs it through create, start and
		// resume.
		ActivityController<LaunchActivity> first = Robolectric.buildActivity(LaunchActivity.class,
				new Intent(Intent.ACTION_MAIN).setClassName(app, LaunchActivity.class.getName())).setup();
		AppDriver.answerPermission(first.get(), true);
		assertNotNull(AppDriver.follow(first.get(), 60000));
		first.pause().stop().destroy();
		// 1100 ms makes the push stored below at least one second later than the saved open time,
		// so it counts as new.
		Thread.sleep(1100);
		// The process was ended; the user taps the push notification (FCM's data payload as extras).
		AppDriver.reset();
		// These static fields outlive the activities, so they are cleared here to match a fresh
		// process.
		ModuleClass.internalFilesPathPrefix = null;
		com.gallanor.utils.ActivityManager.isMainActivityOpen = false;
		// Type "4" in the payload is expected to be stored as Config.NEW_BOOK.
		Intent data = payload("type", "4", "title", "New book", "message", "Now in the store", "book_id", "B0001",
				"book_title", "Introduction to Vedanta", "book_image_url", "images/B0001.jpg");
		Activity launch = AppDriver.launch(data);
		List<NotificationDataModel> stored = ModuleClass.getAllNotification(launch);
		assertEquals(1, stored.size());
		NotificationDataModel n = stored.get(0);
		assertEquals(Config.NEW_BOOK, n.getType());
		// Joining five fields with "|" lets one assertion compare all of them and show every value
		// on failure.
		assertEquals("New book|Now in the store|B0001|Introduction to Vedanta|images/B0001.jpg", n.getNotificationTitle()
				+ "|" + n.getMessage() + "|" + n.getBookId() + "|" + n.getBookTitle() + "|" + n.getImgUrl());

		MainActivity main = (MainActivity) AppDriver.follow(launch, 60000);
		// The badge's count field is read by reflection and holds the string "1".
		assertEquals("1", ReflectionHelpers.getField(badge(main), "count"));
		AlertDialog countDialog = dialogShowing("You got 1 new notification(s)");
		// Confirming the count dialog starts NotificationListActivity from the main screen.
		countDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(NotificationListActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void listShowsFourKindsNewestFirstWithTheirDialogsAndDeletesCheckedRows() throws Exception {
		AppDriver.server(false);
		MainActivity main = AppDriver.startToMain();
		// Payload types 1 to 4 are pushed in order, each at least a second apart, so newest first
		// puts type 4 at row 0 and type 1 at row 3.
		push("type", "1", "title", "Welcome", "message", "Thank you");
		push("type", "2", "title", "Photo", "message", "Satsang photos", "image_url", "images/B0002.jpg");
		push("type", "3", "title", "Web", "message", "Visit the site", "web_link", "https://vendor.example/sub/index.html");
		push("type", "4", "title", "New", "message", "A new book", "book_id", "B0001", "book_title", "Introduction to Vedanta",
				"book_image_url", "images/B0001.jpg");
		AppDriver.menu(main, R.id.action_notification);
		Activity list = AppDriver.follow(main, 5000);
		ListView rows = list.findViewById(R.id.listNotification);
		assertEquals("- row 0\n  Introduction to Vedanta\n  NEW\n- row 1\n  Visit the site\n  Click this Link : https://vendor.example/sub/index.html\n"
				+ "- row 2\n  Satsang photos\n- row 3\n  Welcome\n  Thank you\n", AppDriver.texts(rows));

		// Row 1 is the web-link push; its click opens a dialog whose tvWebLink holds the link.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		AlertDialog web = dialogShowing("Visit the site");
		assertEquals("https://vendor.example/sub/index.html", ((TextView) web.findViewById(R.id.tvWebLink)).getText().toString());
		web.dismiss();
		// Row 0 is the new book; confirming its dialog starts ShowDetailsActivity with the book id
		// in the "position" extra.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		dialogShowing("A new book").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent details = next(list);
		assertEquals(ShowDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("B0001", details.getStringExtra("position"));

		// The DELETE action-bar item is what makes btnDelete visible.
		click(list, "DELETE");
		View delete = list.findViewById(R.id.btnDelete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// With nothing checked, deleting only shows a toast and removes nothing.
		delete.performClick();
		assertEquals("Please select atleast one item to delete", ShadowToast.getTextOfLatestToast());
		// Each kind of row has its own check box id: cbText for row 3 (Welcome), cbWeb for row 1
		// (the link), cbNew for the book.
		rows.getChildAt(3).findViewById(R.id.cbText).performClick();
		rows.getChildAt(1).findViewById(R.id.cbWeb).performClick();
		delete.performClick();
		AppDriver.idle();
		assertEquals("- row 0\n  Introduction to Vedanta\n  NEW\n- row 1\n  Satsang photos\n", AppDriver.texts(rows));
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.cbNew).getVisibility());
		// Storage agrees with the screen: two of the four rows remain.
		assertEquals(2, ModuleClass.getAllNotification(list).size());
	}

	@Test
	public void pushesArrivingWhileTheListIsOpenShowAndReusedRowsShowTheirOwnCheck() throws Exception {
		AppDriver.server(false);
		AppDriver.startToMain();
		// Every public static boolean of ActivityManager is set to false by reflection.
		for (java.lang.reflect.Field f : com.gallanor.utils.ActivityManager.class.getFields())
			if (f.getType() == boolean.class)
				f.setBoolean(null, false); // the list, opened next, is the one screen in front
		Activity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.listNotification);
		push("type", "1", "title", "One", "message", "First");
		// The open list reacts to a push at once, hiding the empty message.
		assertEquals(View.GONE, list.findViewById(R.id.noNotification).getVisibility());
		push("type", "1", "title", "Two", "message", "Second");
		AppDriver.idle();
		assertEquals("- row 0\n  Two\n  Second\n- row 1\n  One\n  First\n", AppDriver.texts(rows));
		// Newest first puts "One" at row 1, so its dialog shows "First".
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		dialogShowing("First").dismiss();

		// A new list instance reloads the stored rows, with no boxes checked.
		list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
		rows = list.findViewById(R.id.listNotification);
		click(list, "DELETE");
		rows.getChildAt(0).findViewById(R.id.cbText).performClick();
		// row 0 scrolls away and ListView binds its view again for row 1
		View reused = rows.getAdapter().getView(1, rows.getChildAt(0), rows);
		assertFalse(((CheckBox) reused.findViewById(R.id.cbText)).isChecked());
	}

	@Test
	public void unknownNewBookAndEmptyListTellTheUser() throws Exception {
		AppDriver.server(false);
		MainActivity main = AppDriver.startToMain();
		Activity empty = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.noNotification).getVisibility());
		// The decor view's texts are also the failure message, so a stray DELETE can be seen.
		assertTrue(AppDriver.texts(empty.getWindow().getDecorView()), !AppDriver.texts(empty.getWindow().getDecorView()).contains("DELETE"));
		// Book id B9999 with no book_image_url; clicking that row gives the not-found dialog
		// rather than the details screen.
		push("type", "4", "title", "New", "message", "Coming soon", "book_id", "B9999", "book_title", "Unknown");
		Activity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.listNotification);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertNotNull(dialogShowing("New Book/Audio/Video is not found please use re-sync feature and check the new books/audios/videos"));
	}

	@Test
	public void payloadTypesMapToStoredKindsAndOnlyNewerRowsAreCounted() throws Exception {
		AppDriver.server(false);
		AppDriver.startToMain();
		// Taken before the pushes and followed by a sleep, so every stored row is newer than this
		// time.
		String before = LaunchActivity.getCurrentTimeStamp();
		Thread.sleep(1100);
		// Extra keys are sent with each type to show which fields each stored kind keeps.
		push("type", "2", "title", "t", "message", "m", "image_url", "i.jpg", "web_link", "w", "book_id", "B1");
		push("type", "3", "title", "t", "message", "m", "image_url", "i.jpg", "web_link", "w", "book_id", "B1");
		push("type", "4", "title", "t", "message", "m", "image_url", "i.jpg", "book_image_url", "b.jpg", "book_id", "B1",
				"book_title", "bt");
		// A push with no type and one with a non-numeric type are not stored, which the count of 3
		// below proves.
		push("title", "no type", "message", "m");
		push("type", "two", "title", "bad type", "message", "m");
		List<String> kinds = new ArrayList<>();
		for (NotificationDataModel n : ModuleClass.getAllNotification(app))
			kinds.add(n.getType() + ":" + n.getImgUrl() + ":" + n.getWebLink() + ":" + n.getBookId() + ":" + n.getBookTitle());
		assertEquals(3, kinds.size());
		// Payload 2 is stored as kind 1 with only the image, 3 as kind 2 with only the web link,
		// and 4 as kind 3 with book_image_url as the image plus id and title; containsAll leaves
		// the row order unchecked.
		assertTrue(kinds.toString(), kinds.containsAll(List.of("1:i.jpg:null:null:null", "2:null:w:null:null", "3:b.jpg:null:B1:bt")));
		// Only rows newer than the given time are counted; a far-future time and null both give 0.
		assertEquals(3, ModuleClass.getNotificationCount(app, before));
		assertEquals(0, ModuleClass.getNotificationCount(app, "2999-01-01 00:00:00"));
		assertEquals(0, ModuleClass.getNotificationCount(app, null));
	}

	// ---- helpers ----

	private static Map<String, String> registration(String token) {
		// The list's own monitor is held while iterating, guarding against writers that lock the
		// same list.
		synchronized (StandInServer.registrations) {
			for (Map<String, String> r : StandInServer.registrations)
				if (token.equals(r.get("regId")))
					return r;
		}
		// Null makes the waitFor predicate false, so polling goes on.
		return null;
	}

	/**
	 * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static Intent payload(String... kv) {
		Intent data = new Intent();
		for (int i = 0; i < kv.length; i += 2)
			data.putExtra(kv[i], kv[i + 1]);
		return data;
	}

	/** A push received: its data payload goes to the app's intake, one second apart so the rows' times differ. */
	private void push(String... kv) throws InterruptedException {
		// A repeated key keeps its last value.
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		ModuleClass.processNotification(m, app);
		// 1100 ms apart gives each stored row a time at least a second after the previous one.
		Thread.sleep(1100);
	}

	/** The next activity the given one started (intents for other apps, such as the permission prompt, skipped). */
	private static Intent next(Activity a) {
		Intent i;
		// Idling first lets pending work record its started activities.
		AppDriver.idle();
		// Intents with no component are drained; the first explicit one is returned, or null when
		// none is left.
		while ((i = shadowOf(a).getNextStartedActivity()) != null && i.getComponent() == null)
			;
		return i;
	}

	private static BadgeDrawable badge(MainActivity main) {
		MenuItem bell = AppDriver.menuItem(main, R.id.action_notification);
		// The bell icon is a LayerDrawable whose ic_badge layer is the BadgeDrawable.
		return (BadgeDrawable) ((LayerDrawable) bell.getIcon()).findDrawableByLayerId(R.id.ic_badge);
	}

	private static AlertDialog dialogShowing(String text) {
		AppDriver.idle();
		// The first shown dialog that is still showing and whose text contains the given substring
		// is returned; the cast expects it to be an AlertDialog.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains(text))
				return (AlertDialog) d;
		throw new AssertionError("no dialog showing " + text);
	}

	/** Clicks the view showing the text, as a person taps it (here the action bar's item). */
	private static void click(Activity a, String text) {
		List<View> found = new ArrayList<>();
		// findViewsWithText needs an ArrayList; found is one, so the double cast only changes the
		// static type.
		a.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
		assertTrue("nothing shows " + text, found.size() > 0);
		// Only the first matching view is clicked, then the looper is idled so its effects have
		// run.
		found.get(0).performClick();
		AppDriver.idle();
	}
}
