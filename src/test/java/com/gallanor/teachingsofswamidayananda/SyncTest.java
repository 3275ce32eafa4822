/*
 * Runs the app's data sync with the server on, set in setUp. The startup sync writes categories,
 * items, media and related rows into the database, records the update dates, and downloads quote
 * images and covers into files. Error paths covered include full storage stopping quote downloads,
 * a non-200 category answer, re-sync from the menu, a server that is down, and updates that fail
 * to apply. Results are read back with AppDriver.one and through files on disk.
 */
package com.gallanor.teachingsofswamidayananda;

import static com.gallanor.teachingsofswamidayananda.AppDriver.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.gallanor.host.AppTestRunner;
import com.gallanor.utils.ModuleClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** J4 startup sync and J13 re-sync against the stand-in server, with their error paths. */
@RunWith(AppTestRunner.class)
public class SyncTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		AppDriver.server(true);
	}

	static String today() {
		// The current date in yyyy-MM-dd, the form that SettingMaster's update dates are compared
		// in.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	@Test
	public void startupSyncAppliesCategoriesItemsMediaAndQuotes() {
		MainActivity main = AppDriver.startToMain();
		assertEquals("New Releases", one("SELECT CategoryName FROM CategoryMaster WHERE CategoryID=?", "C0006"));
		assertEquals("Bhagavad Gita Studies", one("SELECT CategoryName FROM CategoryMaster WHERE CategoryID=?", "C0002"));
		assertEquals("The Value of Values (Revised Edition)", one("SELECT BookTitle FROM BookMaster WHERE BookID=?", "B0002"));
		assertEquals("B0009", one("SELECT BookID FROM MediaMaster WHERE MediaID=?", "M0008"));
		assertEquals("B0008", one("SELECT RBookID FROM RelatedBooksMaster WHERE BookID=? AND RBookID=?", "B0001", "B0008"));
		// After a successful sync, both the item and the category dates become today's date.
		assertEquals(today(), one("SELECT bookUpdateDate FROM SettingMaster"));
		assertEquals(today(), one("SELECT categoryUpdateDate FROM SettingMaster"));
		String shown = AppDriver.texts(main.getWindow().getDecorView());
		// The two category names must appear on consecutive lines in the screen's texts.
		assertTrue(shown, shown.contains("Bhagavad Gita Studies\n  New Releases"));
		File quotes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "quote_images");
		// Quote images and covers download in the background, so the test polls until each file is
		// non-empty.
		assertTrue(AppDriver.waitFor(() -> new File(quotes, "3.jpg").length() > 0, 30000));
		File cover = new File(ModuleClass.imageFolderPath + "/images/B0001.jpg");
		assertTrue(AppDriver.waitFor(() -> cover.length() > 0, 30000));
	}

	@Test
	public void quotesRefusedForFullStorageLeaveTheQuoteUpdateDue() throws Exception {
		Activity a = AppDriver.launch(null);
		// Zero free blocks are registered before permission is granted, so the quote download
		// finds the storage full.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		AppDriver.answerPermission(a, true);
		while (a != null && !(a instanceof MainActivity))
			a = AppDriver.follow(a, 60000);
		assertTrue(AppDriver.waitFor(() -> ShadowLog.getLogsForTag("Notification").stream()
				.anyMatch(l -> l.msg.startsWith("On post execute")), 30000));
		assertEquals("Please delete some item to Free space", ShadowToast.getTextOfLatestToast());
		// The stored quote date stays unchanged and the flag stays set, so the quote update
		// remains due.
		assertEquals("2020-01-01:3", one("SELECT quoteUpdateDate FROM SettingMaster"));
		assertTrue(ModuleClass.isQuoteUpdationRequired);
		// the same through the DownloadQuote service
		DownloadQuote service = Robolectric.buildService(DownloadQuote.class, new Intent().putExtra(DownloadQuote.SRC_PATH,
				"/production/quote_images/").putExtra(DownloadQuote.DEST_PATH, ModuleClass.downloadedQuoteFolderPath)).create().startCommand(0, 1).get();
		((Thread) ReflectionHelpers.getField(service, "downloadThread")).join(30000);
		assertEquals("2020-01-01:3", one("SELECT quoteUpdateDate FROM SettingMaster"));
		assertTrue(ModuleClass.isQuoteUpdationRequired);
	}

	@Test
	public void categoryAnswerOtherThan200SkipsCategoriesButStillSyncsItems() throws Exception {
		// an installed database whose stored category date the server refuses (status 400, top-level MSG)
		File db = new File(RuntimeEnvironment.getApplication().getFilesDir(), "databases/master_v2.db");
		db.getParentFile().mkdirs();
		try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open("db/master_v2.db")) {
			java.nio.file.Files.copy(in, db.toPath());
		}
		SQLiteDatabase installed = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// The server refuses this stored category date with status 400.
		installed.execSQL("UPDATE SettingMaster SET categoryUpdateDate='someday'");
		installed.close();
		AppDriver.startToMain();
		// Categories are skipped, with the new one absent and the date kept, while items still
		// sync and get today's date.
		assertEquals(null, one("SELECT CategoryName FROM CategoryMaster WHERE CategoryID=?", "C0006"));
		assertEquals("someday", one("SELECT categoryUpdateDate FROM SettingMaster"));
		assertEquals("B0008", one("SELECT BookID FROM BookMaster WHERE BookID=?", "B0008"));
		assertEquals(today(), one("SELECT bookUpdateDate FROM SettingMaster"));
	}

	@Test
	public void resyncFetchesItemsAgainAndRefreshesStore() {
		MainActivity main = AppDriver.startToMain();
		// The deleted row must come back from the re-sync, and the header count must return to 3.
		ModuleClass.getDatabase(main).execSQL("DELETE FROM BookMaster WHERE BookID='B0003'");
		AppDriver.menu(main, R.id.action_resync);
		assertTrue(AppDriver.waitFor(() -> !main.pDialog.isShowing(), 30000));
		assertEquals("Talks on Self-Knowledge", one("SELECT BookTitle FROM BookMaster WHERE BookID=?", "B0003"));
		String shown = AppDriver.texts(main.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Vedanta Texts : 3 - Title/s"));
	}

	@Test
	public void resyncWithServerDownSaysNoInternet() throws Exception {
		MainActivity main = AppDriver.startToMain();
		AppDriver.server(false);
		AppDriver.menu(main, R.id.action_resync);
		assertTrue(AppDriver.waitFor(() -> !main.pDialog.isShowing(), 30000));
		assertEquals("No internet !! Please check your data connection is on or off.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resyncWhoseUpdatesCannotBeAppliedStillClosesTheProgressDialog() {
		MainActivity main = AppDriver.startToMain();
		// Without this table the updates cannot be applied, yet the progress dialog must still
		// close.
		ModuleClass.getDatabase(main).execSQL("DROP TABLE RelatedBooksMaster");
		AppDriver.menu(main, R.id.action_resync);
		assertTrue(AppDriver.waitFor(() -> !main.pDialog.isShowing(), 30000));
	}
}
