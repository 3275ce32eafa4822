/*
 * Robolectric tests of the search flow, from the toolbar's search view to the rows of
 * SearchableActivity and what each row's button does. Each test starts the app at MainActivity
 * through AppDriver, then calls search(), which follows the ACTION_SEARCH intent to
 * SearchableActivity and waits until the results are ready. row() builds a row from the list
 * adapter so its texts, its button picture and its option-menu button can be checked. Tests change
 * the database, the server and ModuleClass.isInternetOn, which is static and outlives a test;
 * setUp and tearDown put these back.
 */
package com.gallanor.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.gallanor.audiovideo.LibraryAudioVideoActivity;
import com.gallanor.host.AppTestRunner;
import com.gallanor.teachingsofswamidayananda.AppDriver;
import com.gallanor.teachingsofswamidayananda.MainActivity;
import com.gallanor.teachingsofswamidayananda.R;
import com.gallanor.utils.ModuleClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;

/** J9 search: toolbar search view, SearchableActivity rows and their actions. */
@RunWith(AppTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() throws Exception {
		// reset waits for leftover AsyncTask work and clears the cached database and other
		// statics, so it must run before any launch.
		AppDriver.reset();
		// The server is off by default; only the download test turns it on.
		AppDriver.server(false);
	}

	@After
	public void tearDown() throws Exception {
		// Stopping the server here too means a test that started it and then failed does not leave
		// it running for the next one.
		AppDriver.server(false);
		ModuleClass.isInternetOn = false; // a static the next test's launch would otherwise inherit
	}

	@Test
	public void toolbarSearchListsMatchingPublishedTitlesWithBuyButtons() {
		SearchableActivity s = search(AppDriver.startToMain(), "vedanta");
		assertEquals(2, s.getListAdapter().getCount());
		View free = row(s, 0), combo = row(s, 1);
		assertEquals("Introduction to Vedanta", text(free, R.id.textBookNameSearchItem));
		assertEquals("Swami Dayananda Saraswati", text(free, R.id.textBookAutherSearchItem));
		assertEquals("Free", text(free, R.id.textBookPriceSearchItem));
		assertEquals("Vedanta Study Set", text(combo, R.id.textBookNameSearchItem));
		assertEquals("350 (INR)", text(combo, R.id.textBookPriceSearchItem));
		// A priced combo that is not yet bought shows Buy, and its option-menu button stays
		// hidden.
		assertEquals(R.drawable.button_buy_custom_selector, button(combo));
		assertEquals(View.GONE, combo.findViewById(R.id.imgBtnOption).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.textViewSearchWarning).getVisibility());
	}

	@Test
	public void noMatchOrOnlyUnpublishedMatchShowsWarning() {
		MainActivity main = AppDriver.startToMain();
		SearchableActivity s = search(main, "zzz");
		// A search with no match leaves the adapter null rather than setting an empty one, which
		// is why search() accepts either a non-null adapter or the visible warning.
		assertNull(s.getListAdapter());
		assertEquals(View.VISIBLE, s.findViewById(R.id.textViewSearchWarning).getVisibility());
		assertEquals("No matching titles found", text(s.getWindow().getDecorView(), R.id.textViewSearchWarning));

		// Once B0007 is unpublished, "Study Set" finds only unpublished rows, and the screen
		// treats that the same as no match at all.
		ModuleClass.getDatabase(main).execSQL("update BookMaster set IsPublished = 'N' where BookID = 'B0007'");
		s = search(main, "Study Set");
		assertNull(s.getListAdapter());
		assertEquals(View.VISIBLE, s.findViewById(R.id.textViewSearchWarning).getVisibility());
	}

	/** Buy on a row stops at billing (unavailable); a purchase handed to the billing listener turns it into View. */
	@Test
	public void purchaseFromSearchRowTurnsBuyIntoViewForMedia() throws Exception {
		MainActivity main = AppDriver.startToMain();
		SearchableActivity s = search(main, "study set");
		online(true);
		row(s, 0).findViewById(R.id.imgBtnSearchItem).performClick();
		AppDriver.idle();
		// The Buy click records the product id; here book B0007 gives sku_b0007.
		assertEquals("sku_b0007", ModuleClass.SKU_UNLOCK_Book);
		assertEquals("N", purchased("B0007"));

		// test code only: what Play billing hands the app's listener once the item is bought
		ModuleClass.setupInAppPurchase(s, null);
		// AppDriver.purchase finds ModuleClass's PurchasesUpdatedListener by reflection and calls
		// it with response OK and purchaseState 0, which means purchased.
		AppDriver.purchase("sku_b0007", 0);
		// The purchase is handled off the main thread, so this polls the looper for up to 5 s
		// until a freshly built row shows View.
		AppDriver.waitFor(() -> button(row(s, 0)) == R.drawable.button_view_custom_selector, 5000);
		assertEquals("Y", purchased("B0007"));
		assertEquals(R.drawable.button_view_custom_selector, button(row(s, 0)));
		row(s, 0).findViewById(R.id.imgBtnSearchItem).performClick();
		Intent media = shadowOf(s).getNextStartedActivity();
		assertEquals(LibraryAudioVideoActivity.class.getName(), media.getComponent().getClassName());
		assertEquals("B0007", media.getStringExtra("curBookId"));
		// A bought combo of type "C" opens the audio-video library, not the PDF reader.
		assertEquals("C", media.getStringExtra("type"));
	}

	/** A paid book: Download over FTP from the row, the row turns to Read, Read opens the reader, Delete turns it back. */
	@Test
	public void paidBookRowDownloadsThenReadsAndDeletes() throws Exception {
		MainActivity main = AppDriver.startToMain();
		// Marking B0003 as bought with no PDF in the library folder makes its row offer Download.
		ModuleClass.getDatabase(main).execSQL("update BookMaster set IsPurchased = 'Y' where BookID = 'B0003'");
		AppDriver.server(true);
		SearchableActivity s = search(main, "self-knowledge");
		assertEquals(R.drawable.button_download_custom_selector, button(row(s, 0)));
		// While offline, the click only shows the toast and starts no download.
		online(false);
		row(s, 0).findViewById(R.id.imgBtnSearchItem).performClick();
		assertEquals("Check you internet connection and try again....", ShadowToast.getTextOfLatestToast());

		online(true);
		row(s, 0).findViewById(R.id.imgBtnSearchItem).performClick();
		File pdf = new File(ModuleClass.libraryFolderPath, "B0003.pdf");
		// The FTP download runs on a real background thread; waitFor idles the looper every 50 ms
		// for up to 30 s.
		assertTrue(AppDriver.waitFor(() -> button(row(s, 0)) == R.drawable.button_read_custom_selector, 30000));
		assertTrue(pdf.length() > 0);
		View read = row(s, 0);
		// The option-menu button appears only once the book is on the device.
		assertEquals(View.VISIBLE, read.findViewById(R.id.imgBtnOption).getVisibility());
		read.findViewById(R.id.imgBtnSearchItem).performClick();
		Intent reader = shadowOf(s).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), reader.getComponent().getClassName());
		// The reader gets the file path as the intent's data and the title as an extra.
		assertEquals(pdf.getPath(), reader.getData().toString());
		assertEquals("Talks on Self-Knowledge", reader.getStringExtra("bookTitle"));

		read.findViewById(R.id.imgBtnOption).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's click listener is called directly with the Delete item, then the
		// confirmation dialog's positive button is pressed.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menuItemDelete));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertFalse(pdf.exists());
		// This checks the same view the test got before the delete, so the delete handler must
		// redraw the row it was shown on.
		assertEquals(R.drawable.button_download_custom_selector, button(read));
		assertEquals(View.GONE, read.findViewById(R.id.imgBtnOption).getVisibility());
	}

	/** A book deleted from its row's menu is downloaded again, not read; a paid media row offers its menu on any reused row. */
	@Test
	public void deletedBookRowDownloadsAgainAndPaidMediaRowShowsItsMenu() throws Exception {
		MainActivity main = AppDriver.startToMain();
		ModuleClass.getDatabase(main).execSQL("update BookMaster set IsPurchased = 'Y' where BookID in ('B0001', 'B0007')");
		File pdf = new File(ModuleClass.libraryFolderPath, "B0001.pdf");
		// A few bytes with a PDF header are enough for the row to count the book as downloaded and
		// show Read.
		Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
		SearchableActivity s = search(main, "vedanta");
		View book = row(s, 0);
		assertEquals(R.drawable.button_read_custom_selector, button(book));
		book.findViewById(R.id.imgBtnOption).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menuItemDelete));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertFalse(pdf.exists());
		online(false);
		while (shadowOf(s).getNextStartedActivity() != null); // the screen's own permission request
		book.findViewById(R.id.imgBtnSearchItem).performClick();
		// The queue was drained above, so null here shows the click on a row still showing Read
		// started no reader.
		assertNull(shadowOf(s).getNextStartedActivity());
		assertEquals("Check you internet connection and try again....", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.button_download_custom_selector, button(row(s, 0)));

		ListView list = s.getListView();
		View media = list.getAdapter().getView(1, book, list); // the book row, its menu button hidden, reused
		assertEquals(R.drawable.button_view_custom_selector, button(media));
		// The adapter must set the option button's visibility both ways; otherwise a reused book
		// row would keep it GONE.
		assertEquals(View.VISIBLE, media.findViewById(R.id.imgBtnOption).getVisibility());
	}

	/** Opens the toolbar's search action, types the query and submits it, then follows it as Android delivers it. */
	static SearchableActivity search(MainActivity main, String query) {
		// menuItem idles first so the toolbar's menu is inflated before the item is looked up.
		MenuItem item = AppDriver.menuItem(main, R.id.action_search);
		item.expandActionView();
		((SearchView) item.getActionView()).setQuery(query, true);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, intent.getAction());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(query, intent.getStringExtra(SearchManager.QUERY));
		// MainActivity is singleTop and on top: the intent goes to its onNewIntent
		ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, intent));
		// MainActivity then starts SearchableActivity with the query under QUERY_STRING; follow
		// builds that activity and sets it up.
		Activity next = AppDriver.follow(main, 5000);
		assertEquals(query, next.getIntent().getStringExtra(SearchableActivity.QUERY_STRING));
		SearchableActivity s = (SearchableActivity) next;
		// The query's results arrive asynchronously; either a list or the warning ends the wait,
		// and after 10 s the test fails.
		assertTrue(AppDriver.waitFor(() -> s.getListAdapter() != null
				|| s.findViewById(R.id.textViewSearchWarning).getVisibility() == View.VISIBLE, 10000));
		return s;
	}

	/** The network comes up (or goes down): the system's connectivity broadcast to the app's receiver. */
	private static void online(boolean up) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Connected Wi-Fi when up, and no active network when down.
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		// The broadcast makes the app's receiver update ModuleClass.isInternetOn, which the
		// assertion below confirms.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.idle();
		assertEquals(up, ModuleClass.isInternetOn);
	}

	private static View row(SearchableActivity s, int i) {
		ListView list = s.getListView();
		// With a null convertView each call inflates a new row, so a view reflects the state at
		// the time it was built; later state needs a new row() call.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int button(View row) {
		// The button's drawable is compared by the resource it was made from, such as
		// button_buy_custom_selector.
		return AppDriver.image(row.findViewById(R.id.imgBtnSearchItem));
	}

	private static String purchased(String bookId) {
		// Returns the IsPurchased text, 'Y' or 'N' in these tests, or null when no book has that
		// id.
		return AppDriver.one("select IsPurchased from BookMaster where BookID = ?", bookId);
	}
}
