/*
 * Exercises the store part of the main screen and the details screen. It covers drawer category
 * picks, the sort menu, the switch between cover-flow and grid, ShowDetailsActivity fields and
 * related items, the full-screen cover viewer, and the buy flow as far as the billing result. The
 * helpers share a pattern: open finds a BookMaster row's drawer group and category with pick, then
 * opens the item through the cover-flow. col reads purchase columns back with AppDriver.one.
 * buyNow seeds ModuleClass.mSkuDetailsMap so the details screen registers
 * ModuleClass.purchaseFinishedHandler, which AppDriver.purchase then answers. Most tests keep the
 * server off, so the seeded database is shown unchanged.
 */
package com.gallanor.teachingsofswamidayananda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.gallanor.details.ShowDetailsActivity;
import com.gallanor.fancycoverflow.FancyCoverFlow;
import com.gallanor.host.AppTestRunner;
import com.gallanor.utils.ModuleClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J5 category drawer, J6 sort, J7 grid / cover-flow, J17 details, J18 cover viewer, J19 buy up to the purchase gate. */
@RunWith(AppTestRunner.class)
public class StoreTest {

	@Before
	public void setUp() throws Exception {
		// The server is not set here, because the purchase tests need it on and the others switch
		// it off.
		AppDriver.reset();
	}

	// ---- J5 ----

	@Test
	public void drawerPickShowsCategoryInStoreWithOneGroupOpen() throws Exception {
		AppDriver.server(false);
		MainActivity main = AppDriver.startToMain();
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		ExpandableListView list = main.findViewById(R.id.left_drawer);
		// The drawer opens without animation, so its rows can be clicked at once.
		drawer.openDrawer(GravityCompat.START, false);
		// Picking a group header expands that group only, as the next two assertions show for
		// groups 1 and 0.
		pick(main, 1, -1);
		assertTrue(list.isGroupExpanded(1));
		assertFalse(list.isGroupExpanded(0));
		pick(main, 1, 0);
		// The header reads the category name, a colon and the item count followed by "Title/s".
		assertEquals("Audio Talks : 1 - Title/s", header(main));
		assertEquals(Arrays.asList("Title : Talks on the Mundaka Upanishad"), titles(main));
	}

	@Test
	public void pickFromLibraryTabShowsPickedCategoryAndKeepsItAcrossTabs() throws Exception {
		AppDriver.server(false);
		MainActivity main = AppDriver.startToMain();
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		AppDriver.tab(main, 1);
		pick(main, 2, -1);
		pick(main, 2, 0);
		AppDriver.idle();
		// Picking a category from the Library tab switches back to tab 0.
		assertEquals(0, tabs.getCurrentTab());
		assertEquals("Video Lectures : 1 - Title/s", header(main));
		AppDriver.tab(main, 1);
		AppDriver.tab(main, 0);
		// The picked category survives switching tabs away and back.
		assertEquals("Video Lectures : 1 - Title/s", header(main));
		assertEquals(Arrays.asList("Title : Lectures on Tattva Bodha"), titles(main));
	}

	// ---- J6 ----

	@Test
	public void sortMenuReordersStoreAndKeepsCategory() throws Exception {
		AppDriver.server(false);
		MainActivity main = AppDriver.startToMain();
		// Raises B0001's price to 500, so price order differs from title order. "Introduction to
		// Vedanta" sorts first by title but last by price, after the item priced 250.
		db(main).execSQL("UPDATE BookMaster SET Price = ? WHERE BookID = ?", new Object[] { 500, "B0001" });
		AppDriver.menu(main, R.id.menuSortPrice);
		assertEquals(Arrays.asList("Title : Talks on Self-Knowledge", "Title : The Value of Values",
				"Title : Introduction to Vedanta"), titles(main));
		AppDriver.menu(main, R.id.menuSortTitle);
		assertEquals(Arrays.asList("Title : Introduction to Vedanta", "Title : Talks on Self-Knowledge",
				"Title : The Value of Values"), titles(main));
		AppDriver.menu(main, R.id.menuSortPrice);
		// the grid's positions follow the sorted order
		ShowDetailsActivity details = AppDriver.details(main, R.id.fancyCoverFlow, 2);
		assertEquals("Introduction to Vedanta", text(details, R.id.bookTitle));
		pick(main, 3, -1);
		pick(main, 3, 0);
		// Sorting after a category pick keeps that category and its count of 1.
		AppDriver.menu(main, R.id.menuSortTitle);
		assertEquals("Study Sets : 1 - Title/s", header(main));
	}

	// ---- J7 ----

	@Test
	public void toggleSwitchesBetweenCoverFlowAndGrid() throws Exception {
		AppDriver.server(false);
		MainActivity main = AppDriver.startToMain();
		View grid = main.findViewById(R.id.gridViewBook), flow = main.findViewById(R.id.fancyCoverFlow),
				quote = main.findViewById(R.id.imageViewMainScreen), toggle = main.findViewById(R.id.imageButtonOptionSelect);
		assertEquals(View.VISIBLE, flow.getVisibility());
		assertEquals(View.VISIBLE, quote.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(3, ((FancyCoverFlow) flow).getAdapter().getCount());
		assertTrue(((FancyCoverFlow) flow).getAdapter() instanceof FancyCoverFlowSampleAdapter);
		toggle.performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, flow.getVisibility());
		assertEquals(View.GONE, quote.getVisibility());
		// The drawer background resource changes with the view mode: grid in grid mode, list in
		// cover-flow mode.
		assertEquals(R.drawable.bg_main_screen_grid, shadowOf(MainActivity.drawerLayout.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.show_list_bg, AppDriver.image(toggle));
		// Grid cells join lines that each end in a newline. Books show the page count and then
		// "Free" or "Price : n (INR)"; the audio item shows a class count instead of pages.
		assertEquals("Title : Introduction to Vedanta\nPages : 120\nFree\n", cell(main, 0));
		assertEquals("Title : The Value of Values\nPages : 96\nPrice : 250 (INR)\n", cell(main, 2));
		pick(main, 1, -1);
		pick(main, 1, 0);
		assertEquals("Title : Talks on the Mundaka Upanishad\n2 Classes\nPrice : 150 (INR)\n", cell(main, 0));
		toggle.performClick();
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.VISIBLE, flow.getVisibility());
		assertEquals(R.drawable.bg_main_screen_list, shadowOf(MainActivity.drawerLayout.getBackground()).getCreatedFromResId());
	}

	// ---- J17 ----

	@Test
	public void detailsFromGridCoverFlowAndRelatedItem() throws Exception {
		AppDriver.server(false);
		MainActivity main = AppDriver.startToMain();
		ShowDetailsActivity book = AppDriver.details(main, R.id.fancyCoverFlow, 0);
		assertEquals("Introduction to Vedanta", text(book, R.id.bookTitle));
		assertEquals("000-0-00-000001-0", text(book, R.id.bookISBN));
		assertEquals("Swami Dayananda Saraswati", text(book, R.id.bookAuthor));
		assertEquals("120", text(book, R.id.bookPages));
		assertEquals("English", text(book, R.id.bookLanguage));
		assertEquals("Free", text(book, R.id.bookPrice));
		assertEquals("A placeholder text for an introductory book on Vedanta.", text(book, R.id.bookDescription));
		ViewPager pager = book.findViewById(R.id.pager);
		// A book has two cover pages, front and back; the audio album below has one.
		assertEquals(2, pager.getAdapter().getCount());
		// The free book still shows the buy button while it is unpurchased.
		assertEquals(R.drawable.button_buy_custom_selector, AppDriver.image(book.findViewById(R.id.downloadButton)));

		pick(main, 1, -1);
		pick(main, 1, 0);
		main.findViewById(R.id.imageButtonOptionSelect).performClick();
		ShowDetailsActivity audio = AppDriver.details(main, R.id.gridViewBook, 0);
		// The labels follow the item's kind: for audio and video the ISBN slot holds place and
		// year.
		assertEquals("Audio Album Details", text(audio, R.id.textDetailsHeader));
		assertEquals("Place/Year:", text(audio, R.id.ISBNLabel));
		assertEquals("Chennai / 2001", text(audio, R.id.bookISBN));
		assertEquals("2 Classes", text(audio, R.id.bookPages));
		assertEquals("150 (INR)", text(audio, R.id.bookPrice));
		assertEquals(1, ((ViewPager) audio.findViewById(R.id.pager)).getAdapter().getCount());
		// A related item replaces the content inside the same activity, so the same reference now
		// shows the video item.
		audio.findViewById(R.id.imageViewRelated1).performClick();
		assertEquals("Lectures on Tattva Bodha", text(audio, R.id.bookTitle));
		assertEquals("Video Details", text(audio, R.id.textDetailsHeader));
		assertEquals("Rishikesh / 2005", text(audio, R.id.bookISBN));
	}

	@Test
	public void relatedItemOfAnotherKindShowsItsOwnLabelsRelatedItemsAndCover() throws Exception {
		AppDriver.server(false);
		MainActivity main = AppDriver.startToMain();
		ShowDetailsActivity d = open(main, "B0005");
		d.findViewById(R.id.imageViewRelated2).performClick(); // the combo set
		assertEquals("Vedanta Study Set", text(d, R.id.bookTitle));
		assertEquals("Book Details", text(d, R.id.textDetailsHeader));
		assertEquals("ISBN :", text(d, R.id.ISBNLabel));
		// A study set hides the page count, which comes back for the book picked next.
		assertEquals(View.GONE, d.findViewById(R.id.bookPages).getVisibility());
		d.findViewById(R.id.imageViewRelated1).performClick(); // a book
		assertEquals("Introduction to Vedanta", text(d, R.id.bookTitle));
		assertEquals("Pages :", text(d, R.id.pagesLabel));
		assertEquals(View.VISIBLE, d.findViewById(R.id.bookPages).getVisibility());

		d = open(main, "B0003"); // one related item
		// An item with a single related entry hides the second related slot.
		assertEquals(View.GONE, d.findViewById(R.id.imageViewRelated2).getVisibility());
		d.findViewById(R.id.imageViewRelated1).performClick(); // B0001: two related items, two covers
		assertEquals(View.VISIBLE, d.findViewById(R.id.imageViewRelated2).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.imageViewRelated3).getVisibility());
		((ViewPager) d.findViewById(R.id.pager)).setCurrentItem(1, false); // swipe to the back cover
		d.findViewById(R.id.imageViewRelated1).performClick(); // B0002
		AppDriver.touch(d.findViewById(R.id.pager), 0);
		Intent cover = shadowOf(d).getNextStartedActivity();
		assertEquals(0, cover.getIntExtra(QuoteActivity.IMG_POSITION, -1));
	}

	// ---- J18 ----

	@Test
	public void tappingCoverOpensItFullScreenAndCloseReturns() throws Exception {
		AppDriver.server(false);
		MainActivity main = AppDriver.startToMain();
		ShowDetailsActivity d = open(main, "B0001");
		ViewPager pager = d.findViewById(R.id.pager);
		// The viewer must open on the cover the pager was showing, which is index 1 here.
		pager.setCurrentItem(1, false);
		AppDriver.touch(pager, 0);
		Activity q = AppDriver.follow(d, 5000);
		assertTrue(q instanceof QuoteActivity);
		// Covers are passed as a string array, while the quote viewer gets a single string.
		String[] covers = q.getIntent().getStringArrayExtra(QuoteActivity.IMG_SRC);
		assertEquals(2, covers.length);
		assertTrue(covers[0], covers[0].endsWith("/imgBook/images/B0001.jpg"));
		assertTrue(covers[1], covers[1].endsWith("/imgBook/images/B0001_back.jpg"));
		ViewPager shown = q.findViewById(R.id.view_pager);
		assertEquals(2, shown.getAdapter().getCount());
		assertEquals(1, shown.getCurrentItem());
		q.findViewById(R.id.imageButtonClose).performClick();
		assertTrue(q.isFinishing());
	}

	// ---- J19 ----

	@Test
	public void buyAsksFirstAndStaysUnpaidWithoutBilling() throws Exception {
		AppDriver.server(false);
		MainActivity main = AppDriver.startToMain();
		ShowDetailsActivity d = open(main, "B0002");
		View buy = d.findViewById(R.id.downloadButton);
		buy.performClick();
		// The first Buy on B0002 shows a message first; "Buy Later" dismisses it and changes
		// nothing.
		AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(note.isShowing());
		assertEquals("This item is an e-book in PDF form.", shadowOf(note).getMessage().toString());
		assertEquals("Buy Later", note.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		note.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle();
		assertFalse(note.isShowing());
		buy.performClick();
		note = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Buy Now", note.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// "Buy Now" without working billing leaves the row unpaid and the buy button in place.
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals("N", col("IsPurchased", "B0002"));
		assertEquals("NOT_PURCHASED", col("PurchaseStatus", "B0002"));
		assertEquals(R.drawable.button_buy_custom_selector, AppDriver.image(buy));

		d = open(main, "B0003"); // no popup message: straight to the purchase
		Object last = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.downloadButton).performClick();
		// B0003 has no message, so no new dialog appears: the latest dialog is still the same
		// object.
		assertTrue(last == ShadowDialog.getLatestDialog());
		assertEquals("N", col("IsPurchased", "B0003"));
	}

	@Test
	public void purchaseFromBillingUnlocksItemOnWaitingScreen() throws Exception {
		AppDriver.server(true);
		MainActivity main = AppDriver.startToMain();
		ShowDetailsActivity d = open(main, "B0002");
		buyNow(d, "sku_b0002");
		// With 0 the item turns purchased and the button becomes download; B0005 gets the view
		// button instead.
		AppDriver.purchase("sku_b0002", 0);
		assertEquals("Y", col("IsPurchased", "B0002"));
		assertEquals("PURCHASED", col("PurchaseStatus", "B0002"));
		assertEquals(R.drawable.button_download_custom_selector, AppDriver.image(d.findViewById(R.id.downloadButton)));

		d = open(main, "B0005");
		buyNow(d, "sku_b0005");
		AppDriver.purchase("sku_b0005", 0);
		assertEquals("Y", col("IsPurchased", "B0005"));
		assertEquals(R.drawable.button_view_custom_selector, AppDriver.image(d.findViewById(R.id.downloadButton)));
	}

	@Test
	public void pendingOrFailedPurchaseLeavesItemUnpaid() throws Exception {
		AppDriver.server(true);
		MainActivity main = AppDriver.startToMain();
		ShowDetailsActivity d = open(main, "B0003");
		buyNow(d, "sku_b0003");
		// A USER_CANCELED response leaves the row NOT_PURCHASED.
		AppDriver.purchase(BillingClient.BillingResponseCode.USER_CANCELED, "sku_b0003", 0);
		assertEquals("N", col("IsPurchased", "B0003"));
		assertEquals("NOT_PURCHASED", col("PurchaseStatus", "B0003"));

		// With 4 the row stays unpaid but is marked PENDING, and a progress dialog opens.
		AppDriver.purchase("sku_b0003", 4);
		assertEquals("N", col("IsPurchased", "B0003"));
		assertEquals("PENDING", col("PurchaseStatus", "B0003"));
		AlertDialog pending = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(pending.isShowing());
		assertTrue(shadowOf(pending).getMessage().toString().startsWith("Your purchase is in progress"));
		pending.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle();
		// The handler is cleared, so the null check below proves that buying again does not
		// register a new purchase wait.
		ModuleClass.purchaseFinishedHandler = null;
		d.findViewById(R.id.downloadButton).performClick(); // buying again only shows the pending dialog
		AppDriver.idle();
		assertTrue(ShadowDialog.getLatestDialog() != pending && ShadowDialog.getLatestDialog().isShowing());
		assertNull(ModuleClass.purchaseFinishedHandler);
		assertEquals(R.drawable.button_buy_custom_selector, AppDriver.image(d.findViewById(R.id.downloadButton)));
	}

	// ---- helpers ----

	/** Taps drawer group g (child -1) or its child c, as a person taps the row. */
	static void pick(MainActivity main, int g, int c) {
		ExpandableListView list = main.findViewById(R.id.left_drawer);
		// Maps the group or child to its flat row among the visible rows, so the result depends on
		// which groups are expanded. With group 0 collapsed and group 1 expanded, child 0 of group
		// 1 is flat row 2.
		int flat = list.getFlatListPosition(c < 0 ? ExpandableListView.getPackedPositionForGroup(g)
				: ExpandableListView.getPackedPositionForChild(g, c));
		// The click carries the row view and its id, so ExpandableListView routes it to its group
		// or child click handling, as a tap does.
		list.performItemClick(list.getAdapter().getView(flat, null, list), flat, list.getAdapter().getItemId(flat));
		AppDriver.idle();
	}

	static String header(MainActivity main) {
		return ((TextView) main.findViewById(R.id.textViewCategory)).getText().toString();
	}

	static List<String> titles(MainActivity main) {
		GridView grid = main.findViewById(R.id.gridViewBook);
		List<String> t = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			t.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textViewBookTitle)).getText().toString());
		return t;
	}

	static String cell(MainActivity main, int i) {
		GridView grid = main.findViewById(R.id.gridViewBook);
		// AppDriver.texts gathers the cell's texts into lines, the form the grid assertions
		// compare against.
		return AppDriver.texts(grid.getAdapter().getView(i, null, grid));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks the item's category in the drawer and clicks its cover in the cover-flow. */
	static ShowDetailsActivity open(MainActivity main, String bookId) {
		Cursor c = db(main).rawQuery("SELECT Type, CategoryID FROM BookMaster WHERE BookID = ?", new String[] { bookId });
		c.moveToFirst();
		// The item's Type letter is looked up in "BAVC", and its position there is taken as the
		// drawer group index.
		int g = "BAVC".indexOf(c.getString(0));
		String cat = c.getString(1);
		c.close();
		ExpandableListView list = main.findViewById(R.id.left_drawer);
		DrawerExpandableListAdapter ad = (DrawerExpandableListAdapter) list.getExpandableListAdapter();
		// The group is picked only when collapsed, because tapping an expanded group header would
		// close it again.
		if (!list.isGroupExpanded(g))
			pick(main, g, -1);
		// The child whose category id matches the row's CategoryID is the one tapped.
		for (int ch = 0; ch < ad.getChildrenCount(g); ch++)
			if (ad.childItemList.get(g).get(ch).getCategoryChildId().equals(cat))
				pick(main, g, ch);
		// The cover-flow position is the id's index in ModuleClass.bookIdArray, which follows the
		// category picked above.
		return AppDriver.details(main, R.id.fancyCoverFlow, Arrays.asList(ModuleClass.bookIdArray).indexOf(bookId));
	}

	static android.database.sqlite.SQLiteDatabase db(Activity a) {
		return ModuleClass.getDatabase(a);
	}

	static String col(String column, String bookId) {
		// The column name is pasted into the SQL; only the fixed names used in these tests reach
		// it.
		return AppDriver.one("SELECT " + column + " FROM BookMaster WHERE BookID = ?", bookId);
	}

	/**
	 * Taps Buy (and Buy Now if asked) with the product's details as Play would have listed them (test only), so the
	 * screen registers as the one waiting for the purchase; the real billing library then fails to launch (unavailable).
	 */
	static void buyNow(ShowDetailsActivity d, String sku) throws Exception {
		// The JSON gives the SKU as an in-app product with a price, so the details screen finds
		// the product in the map when it looks it up.
		ModuleClass.mSkuDetailsMap.put(sku, new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"1\","
				+ "\"price_amount_micros\":1000000,\"price_currency_code\":\"INR\",\"title\":\"t\",\"description\":\"d\"}"));
		d.findViewById(R.id.downloadButton).performClick();
		AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
		// Only items with a message show the dialog. An older, already closed dialog may be the
		// latest one, hence the check on isShowing and the "Buy Now" label.
		if (note != null && note.isShowing() && "Buy Now".contentEquals(note.getButton(DialogInterface.BUTTON_POSITIVE).getText()))
			note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		// A non-null handler means the details screen registered itself as waiting for the
		// purchase result.
		assertNotNull(ModuleClass.purchaseFinishedHandler);
	}
}
