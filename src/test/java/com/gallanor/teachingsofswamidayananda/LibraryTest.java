/*
 * Robolectric tests of the book library: downloading a purchased book, opening it in the reader,
 * taking the server's custom copy when a backup email is saved, re-downloading and deleting from
 * the details screen and from My Library, bookmarks, and two downloads running at once. Each test
 * starts the app with the server up and the chosen items paid, then reaches screens by tapping as
 * a person would, through the static helpers below. The tests share the served folder, the static
 * library folder and progress dialog in ModuleClass, and Robolectric's toast and dialog records,
 * so tests that change the served files put them back in a finally block.
 */
package com.gallanor.teachingsofswamidayananda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.artifex.mupdfdemo.BookMark;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.gallanor.details.ShowDetailsActivity;
import com.gallanor.host.AppTestRunner;
import com.gallanor.utils.ModuleClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J20 download, J21 read, J22 re-download / delete, J23 My Library, J24 bookmarks. */
@RunWith(AppTestRunner.class)
public class LibraryTest {

	/**
	 * Folder the test server serves from; tests compare downloaded copies against files here and
	 * move files out of it to make the server lack them.
	 */
	static final File SERVED = new File("target/standin-data");

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	// ---- helpers: the purchase set from test code, the screens reached as a person taps ----

	/** Server up, app started to MainActivity, the given items paid. */
	static MainActivity start(String... skus) throws Exception {
		// The server is started before the app so the launch sync can reach it; purchases are then
		// set directly rather than through a store screen.
		AppDriver.server(true);
		MainActivity main = AppDriver.startToMain();
		for (String sku : skus)
			AppDriver.purchase(sku, 0);
		return main;
	}

	/** Opens the details of the book from the e-Store's cover flow. */
	static ShowDetailsActivity details(MainActivity main, String bookId) {
		// The cover flow position is the book's index in ModuleClass.bookIdArray; an id missing
		// from it gives -1.
		return AppDriver.details(main, R.id.fancyCoverFlow, java.util.Arrays.asList(ModuleClass.bookIdArray).indexOf(bookId));
	}

	/** The book file on the device, as a finished download leaves it. */
	static File onDevice(String bookId, String servedPath) throws Exception {
		// Copying over any existing file makes the device look as if a download has already
		// finished, so the button shows Read without a network fetch.
		File f = new File(ModuleClass.libraryFolderPath, bookId + ".pdf");
		Files.copy(new File(SERVED, servedPath).toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	/**
	 * Clicks every item of the latest popup whose title matches exactly; if none match nothing is
	 * clicked, but the main looper is still idled.
	 */
	static void menu(String title) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu m = popup.getMenu();
		for (int i = 0; i < m.size(); i++)
			if (m.getItem(i).getTitle().toString().equals(title))
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(m.getItem(i));
		AppDriver.idle();
	}

	/**
	 * Polls up to 20 seconds for a showing AlertDialog whose text contains the message; after a
	 * timeout it still returns whatever the latest dialog is, so the caller's press or the cast
	 * fails instead of this wait.
	 */
	static AlertDialog dialogWith(String message) {
		AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message), 20000);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(AlertDialog dialog, int which) {
		// Idling after the click lets the handlers the button posts run before the test checks
		// their effects.
		dialog.getButton(which).performClick();
		AppDriver.idle();
	}

	/** The reader activities the screen started, in order (other started activities are dropped). */
	static List<Intent> readers(Activity from) {
		// getNextStartedActivity removes each intent it returns, so a second call sees only later
		// starts; tests gather the results into their own lists.
		List<Intent> out = new ArrayList<>();
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
			if (i.getComponent() != null && i.getComponent().getClassName().equals(MuPDFActivity.class.getName()))
				out.add(i);
		return out;
	}

	static String read(File f) throws Exception {
		// Reading both files as text lets assertEquals show which content differs when a download
		// brought the wrong copy.
		return new String(Files.readAllBytes(f.toPath()), "US-ASCII");
	}

	// ---- J20 download ----

	@Test
	public void downloadFetchesThePdfOverFtpWithProgressAndTurnsTheButtonToRead() throws Exception {
		ShowDetailsActivity d = details(start("sku_b0001"), "B0001");
		View button = d.findViewById(R.id.downloadButton), option = d.findViewById(R.id.imgBtnOption);
		assertEquals(R.drawable.button_download_custom_selector, AppDriver.image(button));
		button.performClick();
		// The progress dialog must be up straight after the click, before any bytes arrive.
		assertTrue(ModuleClass.pDialog.isShowing());
		// The option button appears only once the download has finished, so it marks the end of
		// the transfer.
		assertTrue(AppDriver.waitFor(() -> option.getVisibility() == View.VISIBLE, 30000));
		assertEquals(R.drawable.button_read_custom_selector, AppDriver.image(button));
		assertFalse(ModuleClass.pDialog.isShowing());
		View progress = d.findViewById(R.id.circular_progress_bar);
		assertEquals(View.GONE, progress.getVisibility());
		// The bar is hidden at the end but must have reached 100, read from its private field.
		assertEquals(100, (int) ReflectionHelpers.getField(progress, "progress"));
		File f = new File(ModuleClass.libraryFolderPath, "B0001.pdf");
		assertEquals(read(new File(SERVED, "production/pdfs/B0001.pdf")), read(f));
		// The stored update date comes from the server's record for the production copy.
		assertEquals("2018-11-17 00:00:00", ModuleClass.getBookLastUpdateDate(d, "B0001"));
	}

	@Test
	public void downloadReportsAFileTheServerLacksOrCannotSendAndAFullStorage() throws Exception {
		MainActivity main = start("sku_b0002");
		File served = new File(SERVED, "production/pdfs/B0002.pdf"), aside = new File(SERVED, "B0002.pdf.aside");
		ShowDetailsActivity d = details(main, "B0002");
		// With the file moved aside the server has nothing under that name, which gives the
		// not-found path.
		assertTrue(served.renameTo(aside));
		try {
			d.findViewById(R.id.downloadButton).performClick();
			assertTrue(AppDriver.waitFor(() -> "File not found please try again later....".equals(ShadowToast.getTextOfLatestToast()), 30000));
			// listed as one file (the folder's only one), but the server opens no data stream for a folder
			assertTrue(served.mkdir());
			Files.copy(aside.toPath(), new File(served, "B0002.pdf").toPath());
			d.findViewById(R.id.downloadButton).performClick();
			assertTrue(AppDriver.waitFor(() -> "Download failed please try again later....".equals(ShadowToast.getTextOfLatestToast()), 30000));
		} finally {
			new File(served, "B0002.pdf").delete();
			served.delete();
			aside.renameTo(served);
		}
		AppDriver.idle();
		// Both failures must leave no progress dialog, no progress bar, no shadow overlay and no
		// partial file, with the button back to Download.
		assertFalse(ModuleClass.pDialog.isShowing());
		assertEquals(View.GONE, d.findViewById(R.id.circular_progress_bar).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.shadowView).getVisibility());
		assertFalse(ModuleClass.isFileExist("B0002"));
		assertEquals(R.drawable.button_download_custom_selector, AppDriver.image(d.findViewById(R.id.downloadButton)));

		// Registers 2 << 20 = 2,097,152 blocks with 0 free and 0 available, so the storage check
		// sees a full device.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2 << 20, 0, 0);
		d.findViewById(R.id.downloadButton).performClick();
		// the launch's quote download may report the full storage in the same moment: any toast, not the latest
		assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("Storage is full delete some item to doqnload"), 30000));
		AppDriver.idle();
		assertFalse(ModuleClass.pDialog.isShowing());
		assertFalse(ModuleClass.isFileExist("B0002"));
	}

	// ---- J21 read ----

	@Test
	public void readOpensTheLocalCopyInTheReader() throws Exception {
		MainActivity main = start("sku_b0001");
		File f = onDevice("B0001", "production/pdfs/B0001.pdf");
		ShowDetailsActivity d = details(main, "B0001");
		// A file already in the library folder is enough for the details screen to show Read.
		assertEquals(R.drawable.button_read_custom_selector, AppDriver.image(d.findViewById(R.id.downloadButton)));
		d.findViewById(R.id.downloadButton).performClick();
		Activity reader = AppDriver.follow(d, 5000);
		assertTrue(reader instanceof MuPDFActivity);
		assertEquals(Intent.ACTION_VIEW, reader.getIntent().getAction());
		assertEquals(f.getPath(), reader.getIntent().getData().getPath());
		assertEquals("B0001", reader.getIntent().getStringExtra("bookId"));
		// The reader's screen shows the book title, the file name and the file's byte length,
		// which proves it opened this exact local file.
		assertEquals("Introduction to Vedanta B0001.pdf " + f.length() + " bytes",
				AppDriver.texts(reader.getWindow().getDecorView()).trim());
	}

	@Test
	public void readWithABackupEmailOffersTheServersCustomCopy() throws Exception {
		MainActivity main = start("sku_b0001");
		File f = onDevice("B0001", "production/pdfs/B0001.pdf");
		String local = read(f);
		// Saving a backup email makes Read ask the server first whether it holds a custom copy for
		// that address.
		ModuleClass.savePref(main, "reader@example.com", ModuleClass.PREF_IMP_EXP_EMAIL_ID);
		ShowDetailsActivity d = details(main, "B0001");
		View button = d.findViewById(R.id.downloadButton);
		String custom = "There is a custom version of this eBook";

		button.performClick();
		// The connecting dialog is up as soon as the button is clicked, before the server answers.
		assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Connecting Server...."));
		press(dialogWith(custom), DialogInterface.BUTTON_NEGATIVE); // Open new eBook
		List<Intent> opened = readers(d);
		assertEquals(1, opened.size());
		assertEquals(f.getPath(), opened.get(0).getData().getPath());
		// Choosing the local book must leave the file untouched.
		assertEquals(local, read(f));

		button.performClick();
		press(dialogWith(custom), DialogInterface.BUTTON_POSITIVE); // Open eBook from Server
		// addAll returns true only when it added something, so this keeps gathering reader starts
		// until a second one arrives.
		assertTrue(AppDriver.waitFor(() -> opened.addAll(readers(d)) && opened.size() > 1, 30000));
		// The condition is never true; the 500 ms pause lets any extra reader start be caught
		// before counting.
		AppDriver.waitFor(() -> false, 500);
		opened.addAll(readers(d));
		assertEquals(read(new File(SERVED, "userbooks/reader1/B0001.pdf")), read(f));
		assertEquals("2026-10-01 10:00:00", ModuleClass.getBookLastUpdateDate(d, "B0001"));
		// Exactly two readers: the local copy opened first, then the server's custom copy after it
		// replaced the file.
		assertEquals(2, opened.size());
		assertEquals("B0001", opened.get(1).getStringExtra("bookId"));
		assertEquals("Introduction to Vedanta", opened.get(1).getStringExtra("bookTitle"));
	}

	@Test
	public void readWithABackupEmailOpensTheLocalCopyWhenTheServerHasNoneOrFails() throws Exception {
		MainActivity main = start("sku_b0001");
		File f = onDevice("B0001", "production/pdfs/B0001.pdf");
		// With this address the server offers no custom copy, so Read opens the local file without
		// asking.
		ModuleClass.savePref(main, "other@example.com", ModuleClass.PREF_IMP_EXP_EMAIL_ID);
		ShowDetailsActivity d = details(main, "B0001");
		View button = d.findViewById(R.id.downloadButton);
		button.performClick();
		List<Intent> opened = new ArrayList<>();
		assertTrue(AppDriver.waitFor(() -> opened.addAll(readers(d)), 20000));
		assertEquals(f.getPath(), opened.get(0).getData().getPath());

		// With the server down the check fails; no reader may open until the error dialog is
		// acknowledged.
		AppDriver.server(false);
		try {
			button.performClick();
			AlertDialog offline = dialogWith("Error getting information from server");
			assertTrue(readers(d).isEmpty());
			press(offline, DialogInterface.BUTTON_POSITIVE);
			assertEquals(f.getPath(), readers(d).get(0).getData().getPath());
		} finally {
			// Brings the server back even if an assertion failed so the next test starts with it
			// up.
			AppDriver.server(true);
		}
	}

	// ---- J22 re-download / delete on the details screen ----

	@Test
	public void detailsOptionMenuRedownloadsAndDeletesTheBook() throws Exception {
		MainActivity main = start("sku_b0001");
		File f = onDevice("B0001", "userbooks/reader1/B0001.pdf");
		// A newer update date is set first so the re-download must visibly replace it with the
		// production copy's older date.
		ModuleClass.setBookUpdateDate(main, "2026-10-01 10:00:00", "B0001");
		ShowDetailsActivity d = details(main, "B0001");
		View button = d.findViewById(R.id.downloadButton), option = d.findViewById(R.id.imgBtnOption);

		option.performClick();
		menu("Re-download");
		assertTrue(AppDriver.waitFor(() -> f.exists() && option.getVisibility() == View.VISIBLE
				&& ModuleClass.getBookLastUpdateDate(d, "B0001").startsWith("2018"), 30000));
		assertEquals(read(new File(SERVED, "production/pdfs/B0001.pdf")), read(f));
		assertEquals(R.drawable.button_read_custom_selector, AppDriver.image(button));

		// The date is made newer again so the delete below can be seen resetting it.
		ModuleClass.setBookUpdateDate(main, "2026-10-01 10:00:00", "B0001");
		option.performClick();
		menu("Delete");
		AlertDialog confirm = dialogWith("The downloaded file will be cleared");
		// The negative button cancels, so the file has to survive.
		press(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(f.exists());
		option.performClick();
		menu("Delete");
		press(dialogWith("The downloaded file will be cleared"), DialogInterface.BUTTON_POSITIVE);
		assertFalse(f.exists());
		assertEquals("File deleted successfully...", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.button_download_custom_selector, AppDriver.image(button));
		assertEquals(View.GONE, option.getVisibility());
		// Deleting puts the stored date back to the production copy's date.
		assertEquals("2018-11-17 00:00:00", ModuleClass.getBookLastUpdateDate(d, "B0001"));
	}

	// ---- J23 My Library, J22 in its rows ----

	static View row(ListView list, String title) {
		// Each row view is built fresh from the adapter with no recycled view, and matched on text
		// that begins with the title and a newline; null means no row matched.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (AppDriver.texts(v).startsWith(title + "\n"))
				return v;
		}
		return null;
	}

	@Test
	public void myLibraryShowsTheEmptyTextWithNothingPurchased() throws Exception {
		MainActivity main = start();
		ListView list = AppDriver.library(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.textViewLibraryNoBooks).getVisibility());
		// With nothing purchased the list gets no adapter at all, only the empty-text view.
		assertNull(list.getAdapter());
	}

	@Test
	public void myLibraryListsPurchasedItemsAndDownloadsReadsAndDeletesThem() throws Exception {
		// One book and one audio item are paid; the audio row offers View instead of Download.
		MainActivity main = start("sku_b0001", "sku_b0005");
		ListView list = AppDriver.library(main);
		assertEquals(View.GONE, main.findViewById(R.id.textViewLibraryNoBooks).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		View audio = row(list, "Talks on the Mundaka Upanishad");
		assertEquals(R.drawable.button_view_custom_selector, AppDriver.image(audio.findViewById(R.id.imgBtnLibraryItem)));
		View book = row(list, "Introduction to Vedanta");
		assertEquals(R.drawable.button_download_custom_selector, AppDriver.image(book.findViewById(R.id.imgBtnLibraryItem)));

		book.findViewById(R.id.imgBtnLibraryItem).performClick();
		// The row is rebuilt on every poll so the check sees the adapter's current state after the
		// download.
		assertTrue(AppDriver.waitFor(() -> AppDriver.image(row(list, "Introduction to Vedanta").findViewById(R.id.imgBtnLibraryItem))
				== R.drawable.button_read_custom_selector, 30000));
		View read = row(list, "Introduction to Vedanta");
		assertEquals(read(new File(SERVED, "production/pdfs/B0001.pdf")), read(new File(ModuleClass.libraryFolderPath, "B0001.pdf")));
		assertEquals(View.VISIBLE, read.findViewById(R.id.imgBtnOption).getVisibility());
		read.findViewById(R.id.imgBtnLibraryItem).performClick();
		// A tap on Read starts the reader from MainActivity, carrying the book id.
		assertEquals("B0001", readers(main).get(0).getStringExtra("bookId"));

		read.findViewById(R.id.imgBtnOption).performClick();
		menu("Delete");
		press(dialogWith("The downloaded file will be cleared"), DialogInterface.BUTTON_POSITIVE);
		assertFalse(ModuleClass.isFileExist("B0001"));
		// After deleting, the same row must offer Download again.
		assertEquals(R.drawable.button_download_custom_selector, AppDriver.image(read.findViewById(R.id.imgBtnLibraryItem)));
		read.findViewById(R.id.imgBtnLibraryItem).performClick(); // Download again, not Read
		assertTrue(readers(main).isEmpty());
		assertTrue(AppDriver.waitFor(() -> AppDriver.image(row(list, "Introduction to Vedanta").findViewById(R.id.imgBtnLibraryItem))
				== R.drawable.button_read_custom_selector, 30000));
	}

	@Test
	public void myLibraryReadWithABackupEmailOpensTheServersCustomCopyOnce() throws Exception {
		MainActivity main = start("sku_b0001");
		File f = onDevice("B0001", "production/pdfs/B0001.pdf");
		ModuleClass.savePref(main, "reader@example.com", ModuleClass.PREF_IMP_EXP_EMAIL_ID);
		ListView list = AppDriver.library(main);
		row(list, "Introduction to Vedanta").findViewById(R.id.imgBtnLibraryItem).performClick();
		press(dialogWith("There is a custom version of this eBook"), DialogInterface.BUTTON_POSITIVE);
		List<Intent> opened = new ArrayList<>();
		assertTrue(AppDriver.waitFor(() -> opened.addAll(readers(main)), 30000));
		AppDriver.waitFor(() -> false, 500);
		opened.addAll(readers(main));
		// The custom copy must open just once, with no extra start of the local copy.
		assertEquals(1, opened.size());
		assertEquals(f.getPath(), opened.get(0).getData().getPath());
		assertEquals(read(new File(SERVED, "userbooks/reader1/B0001.pdf")), read(f));
		assertEquals("2026-10-01 10:00:00", ModuleClass.getBookLastUpdateDate(main, "B0001"));
	}

	@Test
	public void myLibraryEmptyAtFirstListsAnItemBoughtMeanwhileWhenTheScreenComesBack() throws Exception {
		MainActivity main = start();
		ListView list = AppDriver.library(main);
		AppDriver.purchase("sku_b0001", 0); // bought on the search screen, then Back to My Library
		// Pausing and resuming through the framework's own methods stands in for leaving and
		// returning to the screen; the resume must reload the purchases.
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
				ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
		AppDriver.idle();
		assertEquals(View.GONE, main.findViewById(R.id.textViewLibraryNoBooks).getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		// The list text starts with the row header and then the purchased title, so the new item
		// is in the first row.
		assertTrue(AppDriver.texts(list).startsWith("- row 0\n  Introduction to Vedanta\n"));
	}

	// ---- J24 bookmarks ----

	@Test
	public void readerBookmarksAreAddedListedAndDeleted() throws Exception {
		MainActivity main = start("sku_b0001");
		File f = onDevice("B0001", "production/pdfs/B0001.pdf");
		Intent open = new Intent(main, MuPDFActivity.class).setAction(Intent.ACTION_VIEW)
				.setData(android.net.Uri.parse(f.getPath())).putExtra("bookId", "B0001").putExtra("bookTitle", "Introduction to Vedanta");
		// The reader is built directly from an intent shaped like the one the details screen
		// sends, skipping the library screens.
		Activity reader = Robolectric.buildActivity(MuPDFActivity.class, open).setup().get();
		assertTrue(ModuleClass.addBookMark(reader, mark("B0001", 5, "Chapter 1")));
		assertTrue(ModuleClass.addBookMark(reader, mark("B0001", 9, "Chapter 2")));
		assertEquals("Bookmark successfully added", ShadowToast.getTextOfLatestToast());
		// A second mark on an existing page still returns true but only shows the
		// already-a-bookmark toast, storing nothing.
		assertTrue(ModuleClass.addBookMark(reader, mark("B0001", 5, "again")));
		assertEquals("This page is already a bookMark", ShadowToast.getTextOfLatestToast());
		assertTrue(ModuleClass.addBookMark(reader, mark("B0002", 5, "Other book")));
		// Marks are filtered by book id, so the other book's mark is not counted here.
		List<BookMark> marks = ModuleClass.getAllBookMark(reader, "B0001");
		assertEquals(2, marks.size());
		assertEquals(5, marks.get(0).getPageNo());
		assertEquals("Chapter 1", marks.get(0).getBookMarkDesc());
		// The count spans every book: two marks for B0001 plus one for B0002, the duplicate not
		// stored.
		assertEquals(3, ModuleClass.getBookMarkCount(reader));
		// A mark is identified by book id and page, so only page 5 of B0001 goes.
		ModuleClass.deleteBookMark(reader, "B0001", 5);
		marks = ModuleClass.getAllBookMark(reader, "B0001");
		assertEquals(1, marks.size());
		assertEquals(9, marks.get(0).getPageNo());
		assertEquals(1, ModuleClass.getAllBookMark(reader, "B0002").size());
		assertEquals(2, ModuleClass.getBookMarkCount(reader));
	}

	static BookMark mark(String bookId, int page, String desc) {
		// Builds the record the bookmark calls take; only book id, page and description are set.
		BookMark m = new BookMark();
		m.setBookId(bookId);
		m.setPageNo(page);
		m.setBookMarkDesc(desc);
		return m;
	}

	// ---- J20: two downloads at once ----

	@Test
	public void twoDownloadsAtOnceShowTheirProgressOnTheirOwnScreens() throws Exception {
		MainActivity main = start("sku_b0001", "sku_b0002");
		// Both screens are open before either button is clicked, so the two downloads overlap.
		ShowDetailsActivity[] both = { details(main, "B0001"), details(main, "B0002") };
		for (ShowDetailsActivity d : both)
			d.findViewById(R.id.downloadButton).performClick();
		for (ShowDetailsActivity d : both) {
			// Each screen must track its own download: its own button turns to Read and its own
			// bar reaches 100 and hides.
			assertTrue(AppDriver.waitFor(() -> AppDriver.image(d.findViewById(R.id.downloadButton)) == R.drawable.button_read_custom_selector, 30000));
			View progress = d.findViewById(R.id.circular_progress_bar);
			assertEquals(View.GONE, progress.getVisibility());
			assertEquals(100, (int) ReflectionHelpers.getField(progress, "progress"));
		}
	}
}
