/*
 * Drives the main screen through Robolectric: the quote image opening QuoteActivity, double-tap
 * zoom in the viewer, the stored cycle of shown quote indexes, the backup-email dialogs, the about
 * and info overlays, the feedback mail intent, the exit prompt, connectivity broadcasts and
 * InfoActivity. Each test gets to the main screen with AppDriver.startToMain after setUp has reset
 * the app and switched the server off. Dialogs are answered by button and label through
 * AppDriver.answer, and menu items are fired through the toolbar menu by selectMenu. Preferences
 * and flags are read back through ModuleClass, and started activities through Robolectric's shadow
 * queue.
 */
package com.gallanor.teachingsofswamidayananda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.faradaj.blurbehind.BlurBehind;
import com.gallanor.host.AppTestRunner;
import com.gallanor.utils.ActivityManager;
import com.gallanor.utils.ExtendedViewPager;
import com.gallanor.utils.ImageManager;
import com.gallanor.utils.ModuleClass;
import com.gallanor.utils.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

import standin.StandInServer;

/** J8 quote viewer, J11 backup email, J12 about/info, J14 feedback, J15 exit, J16 network change, J32 InfoActivity. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		// AppDriver.reset runs first and AppDriver.server(false) second. The one test that needs
		// the server calls AppDriver.server(true) itself, after the main screen is already up.
		AppDriver.reset();
		AppDriver.server(false);
	}

	// ---- J8 quote image and viewer

	@Test
	public void quoteImageTouchOpensZoomableViewerOverBlurAndCloseReturns() {
		MainActivity main = AppDriver.startToMain();
		ImageView quote = main.findViewById(R.id.imageViewMainScreen);
		assertNotNull(quote.getDrawable());
		// peekNextStartedActivity leaves the intent in the queue, so AppDriver.follow can still
		// launch the viewer from it afterwards.
		AppDriver.touch(quote, 0);
		Intent sent = shadowOf(main).peekNextStartedActivity();
		assertEquals(QuoteActivity.class.getName(), sent.getComponent().getClassName());
		assertTrue(sent.getBooleanExtra(QuoteActivity.IS_QUOTEIMAGE, false));
		// The path must lie under ModuleClass.displayQuoteFolderPath, the same folder that
		// quotes() lists.
		assertTrue(sent.getStringExtra(QuoteActivity.IMG_SRC).startsWith(ModuleClass.displayQuoteFolderPath));

		Activity viewer = AppDriver.follow(main, 1000);
		// The viewer's window background must be a bitmap, which is what a blurred capture of the
		// main screen gives, rather than a colour drawable.
		assertTrue(viewer.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
		ExtendedViewPager pager = viewer.findViewById(R.id.view_pager);
		// A single quote gives the pager exactly one page; the cover viewer in StoreTest gets two.
		assertEquals(1, pager.getAdapter().getCount());
		TouchImageView image = (TouchImageView) pager.getChildAt(0);
		assertNotNull(image.getDrawable());
		viewer.findViewById(R.id.imageButtonClose).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void doubleTapZoomsTheQuoteSoItPansInsteadOfTurningThePageAndAgainFitsIt() {
		AppDriver.startToMain();
		// The viewer is built directly with a full setup, so it is laid out. canScrollHorizontally
		// only means something once the image has a width, and the next assertions check that
		// width first.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteActivity.class)
				.putExtra(QuoteActivity.IS_QUOTEIMAGE, true).putExtra(QuoteActivity.IMG_SRC, quotes().get(0).get("imgPath"));
		Activity viewer = org.robolectric.Robolectric.buildActivity(QuoteActivity.class, intent).setup().get();
		AppDriver.idle();
		TouchImageView image = (TouchImageView) ((ViewGroup) viewer.findViewById(R.id.view_pager)).getChildAt(0);
		assertTrue(image.getWidth() > 0);
		// When the image is fitted it cannot pan either way, so a horizontal swipe goes to the
		// ExtendedViewPager and turns the page.
		assertFalse(image.canScrollHorizontally(-1) || image.canScrollHorizontally(1));
		doubleTap(image);
		// Once zoomed the image can pan both ways, and the swipe moves the image instead of the
		// page.
		assertTrue(image.canScrollHorizontally(-1) && image.canScrollHorizontally(1));
		doubleTap(image);
		assertFalse(image.canScrollHorizontally(-1) || image.canScrollHorizontally(1));
	}

	@Test
	public void quotePicksAnUnusedIndexUntilAllWereShownThenStartsANewCycle() {
		MainActivity main = AppDriver.startToMain();
		ArrayList<HashMap<String, String>> quotes = quotes();
		int n = quotes.size();
		assertTrue(n >= 2);
		// Marks indexes 0 to n-2 as used and leaves only n-1 free. For example, with n = 4 the
		// stored value is "0,1,2".
		StringBuilder used = new StringBuilder("0");
		for (int i = 1; i < n - 1; i++)
			used.append(',').append(i);
		ModuleClass.setQuoteRandomNumber(main, used.toString());
		// Picking a sort rebuilds the screen and picks a quote again. With one index left the pick
		// is forced to n-1 and appended, so n = 4 gives "0,1,2,3".
		selectMenu(main, R.id.menuSortTitle);
		assertEquals(used + "," + (n - 1), ModuleClass.getQuoteRandomNumber(main));
		AppDriver.touch(main.findViewById(R.id.imageViewMainScreen), 0);
		assertEquals(quotes.get(n - 1).get("imgPath"),
				shadowOf(main).getNextStartedActivity().getStringExtra(QuoteActivity.IMG_SRC));

		// All n indexes are now used, so the next pick starts a new cycle. The stored value
		// becomes a single index below n, with no commas.
		selectMenu(main, R.id.menuSortPrice);
		String next = ModuleClass.getQuoteRandomNumber(main);
		assertTrue(next, next.matches("\\d+") && Integer.parseInt(next) < n);
	}

	// ---- J11 backup account email

	@Test
	public void notNowStoresTheRefusalAndTheSettingsMenuThenOffersUpdate() {
		MainActivity main = AppDriver.startToMain();
		// On first start the backup prompt is already showing and Create is offered; Update
		// replaces it only after the prompt is answered.
		assertTrue(AppDriver.menuItem(main, R.id.menuCreateBackupAccount).isVisible());
		// "Not now" stores "YES" under ImpExpCancelled. A second dialog, closed with "Ok", follows
		// before the menu changes.
		AppDriver.answer(DialogInterface.BUTTON_NEGATIVE, "Not now");
		assertEquals("YES", ModuleClass.getPref(main, "ImpExpCancelled"));
		AppDriver.answer(DialogInterface.BUTTON_NEGATIVE, "Ok");
		assertFalse(AppDriver.menuItem(main, R.id.menuCreateBackupAccount).isVisible());
		assertTrue(AppDriver.menuItem(main, R.id.menuUpdateBackupAccount).isVisible());
	}

	@Test
	public void validEmailIsRegisteredOnTheServerStoredAndOfferedForUpdate() throws Exception {
		MainActivity main = AppDriver.startToMain();
		// The server is switched on only after startup, so startup itself ran with it off.
		AppDriver.server(true);
		// The list size is counted first, so the new email is read at that index without assuming
		// the list starts empty.
		int before = StandInServer.registeredEmails.size();
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE, "Yes");
		typeAndPress("reader@example.com", "Create/Connect Backup Account");
		// Registration finishes off the main thread, so the test polls the stored preference until
		// it holds the email, up to the 20000 limit.
		assertTrue(AppDriver.waitFor(() -> "reader@example.com".equals(ModuleClass.getPref(main, "ImpExpEmailID")), 20000));
		assertEquals("reader@example.com", StandInServer.registeredEmails.get(before));
		assertEquals("Email updated successfully...", ShadowToast.getTextOfLatestToast());
		assertTrue(AppDriver.menuItem(main, R.id.menuUpdateBackupAccount).isVisible());

		selectMenu(main, R.id.menuUpdateBackupAccount);
		// The update dialog's field comes prefilled with the stored email.
		assertEquals("reader@example.com", AppDriver.first(window(), EditText.class).getText().toString());
		typeAndPress("new.reader@example.org", "Update Backup Account Email");
		assertTrue(AppDriver.waitFor(() -> "new.reader@example.org".equals(ModuleClass.getPref(main, "ImpExpEmailID")), 20000));
	}

	@Test
	public void invalidEmailIsRefusedAndAnUnreachableServerStoresNothing() {
		MainActivity main = AppDriver.startToMain();
		AppDriver.answer(DialogInterface.BUTTON_NEGATIVE, "Not now");
		AppDriver.answer(DialogInterface.BUTTON_NEGATIVE, "Ok");
		int before = StandInServer.registeredEmails.size();
		// Each entry, from the empty one to the one with a space, gets the same refusal toast. The
		// dialog is reopened from the menu for every entry.
		for (String bad : new String[] { "", "reader", "reader@example", "reader@example.c", "read er@example.com" }) {
			selectMenu(main, R.id.menuUpdateBackupAccount);
			typeAndPress(bad, "Update Backup Account Email");
			assertEquals(bad, "Invalid email entered... Please try again from Settings Menu", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(ModuleClass.checkIfKeyPrefExist(main, "ImpExpEmailID"));

		// A well-formed email with the server off: the progress dialog closes, yet no preference
		// is written and the registered list does not grow.
		selectMenu(main, R.id.menuUpdateBackupAccount);
		typeAndPress("reader@example.com", "Update Backup Account Email");
		assertTrue(AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000));
		assertFalse(ModuleClass.checkIfKeyPrefExist(main, "ImpExpEmailID"));
		assertEquals(before, StandInServer.registeredEmails.size());
	}

	// ---- J12 about and info overlays

	@Test
	public void firstRunShowsAboutPageAndInfoOverlayClosingIsRememberedInfoMenuShowsAboutAgain() {
		MainActivity main = AppDriver.startToMain();
		View about = main.findViewById(R.id.aboutContainer), info = main.findViewById(R.id.aboutInfoContainer);
		WebView web = main.findViewById(R.id.webViewAbout);
		assertEquals(View.VISIBLE, about.getVisibility());
		// The about page is requested with a Cache-Control no-cache header, so a cached copy is
		// not reused.
		assertEquals("https://vendor.example/sub/index.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("no-cache", shadowOf(web).getLastAdditionalHttpHeaders().get("Cache-Control"));
		assertEquals(View.GONE, info.getVisibility());
		// After AppRun.loadPages and an idle pass, the loading view is hidden and, on this first
		// run only, the info overlay appears.
		AppRun.loadPages(main.getWindow().getDecorView());
		AppDriver.idle();
		assertEquals(View.GONE, main.findViewById(R.id.viewLoading).getVisibility());
		assertEquals(View.VISIBLE, info.getVisibility());
		main.findViewById(R.id.btnOkGotIt).performClick();
		assertEquals(View.GONE, info.getVisibility());
		main.findViewById(R.id.imgBtnCloseAbout).performClick();
		assertEquals(View.GONE, about.getVisibility());
		// Closing the about page stores "NO" under DisplayIntroPref. That is what the fresh
		// activity below reads to keep the page hidden.
		assertEquals("NO", ModuleClass.getPref(main, "DisplayIntroPref"));

		// The info menu item shows the about page again, but the info overlay stays gone on this
		// second showing.
		selectMenu(main, R.id.action_info);
		assertEquals(View.VISIBLE, about.getVisibility());
		AppRun.loadPages(main.getWindow().getDecorView());
		AppDriver.idle();
		assertEquals(View.GONE, info.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.viewLoading).getVisibility());

		MainActivity again = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.aboutContainer).getVisibility());
	}

	// ---- J14 feedback, J15 exit

	@Test
	public void sendFeedbackSendsAnEmailIntentToTheHelpDesk() {
		MainActivity main = AppDriver.startToMain();
		selectMenu(main, R.id.menuSendFeedback);
		// getNextStartedActivity removes the intent from the queue, unlike the peek used for the
		// viewer.
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// With bare "mailto:" data, ACTION_SENDTO is answered only by email apps; the recipient
		// travels in EXTRA_EMAIL instead.
		assertEquals("mailto:", mail.getDataString());
		assertEquals("helpdesk@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Feedback for Teachings of Swami Dayananda App (Android)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void backAsksToExitNoStaysYesFinishes() {
		MainActivity main = AppDriver.startToMain();
		// The two startup backup dialogs are dismissed first, so the exit prompt is the dialog
		// that AppDriver.answer finds next.
		AppDriver.answer(DialogInterface.BUTTON_NEGATIVE, "Not now");
		AppDriver.answer(DialogInterface.BUTTON_NEGATIVE, "Ok");
		main.onBackPressed();
		AppDriver.answer(DialogInterface.BUTTON_NEGATIVE, "No");
		assertFalse(main.isFinishing());
		main.onBackPressed();
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE, "Yes");
		assertTrue(main.isFinishing());
	}

	// ---- J16 network change

	@Test
	public void connectivityBroadcastsKeepTheOnlineStateInStep() {
		MainActivity main = AppDriver.startToMain();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network at all must read as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.idle();
		assertFalse(ModuleClass.isInternetOn);
		// An available mobile network that is still CONNECTING counts as online. The wifi
		// broadcast, sent by its action string, reaches the same receiver.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
		main.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
		AppDriver.idle();
		assertTrue(ModuleClass.isInternetOn);
		// A wifi network that is available but DISCONNECTED counts as offline.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		main.sendBroadcast(new Intent("android.net.wifi.WIFI_STATE_CHANGED"));
		AppDriver.idle();
		assertFalse(ModuleClass.isInternetOn);
	}

	// ---- J32 InfoActivity

	@Test
	public void infoActivityShowsTheCompositionsOverTheBlurWithTappableLinks() {
		MainActivity main = AppDriver.startToMain();
		// BlurBehind.execute captures the main screen and then runs the start. InfoActivity can
		// then use that capture as its window background.
		BlurBehind.getInstance().execute(main, () -> main.startActivity(new Intent(main, InfoActivity.class)));
		Activity info = AppDriver.follow(main, 1000);
		assertTrue(ActivityManager.isInfoActivityOpen);
		assertTrue(info.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
		TextView text = info.findViewById(R.id.textViewDetailsInfo);
		assertTrue(text.getText().toString().contains("COMPOSITIONS OF SWAMI DAYANANDA SARASWATI"));
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
		// The text holds exactly two URLSpans. Tapping the second must start ACTION_VIEW on the
		// compositions page, which Robolectric records instead of opening.
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
		assertEquals(2, links.length);
		links[1].onClick(text);
		Intent view = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://publisher.example/compositions-of-swami-dayananda.htm", view.getDataString());
	}

	// ---- results of started activities

	@Test
	public void activityResultsReachTheMainScreenOnEitherTab() {
		MainActivity main = AppDriver.startToMain();
		// Request codes 1 and 2 are delivered with OK and CANCELED, null and empty data, on tab 0
		// and tab 1. The only check is that none of these throws or finishes the activity.
		shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, null);
		AppDriver.tab(main, 1);
		shadowOf(main).callOnActivityResult(2, Activity.RESULT_CANCELED, new Intent());
		assertFalse(main.isFinishing());
	}

	// ---- helpers

	private static ArrayList<HashMap<String, String>> quotes() {
		// getImageList returns an untyped list, hence the unchecked cast into maps with keys such
		// as imgPath.
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> list = new ImageManager(ModuleClass.displayQuoteFolderPath).getImageList();
		return list;
	}

	private static void doubleTap(View v) {
		// The touches at 0 and 120 fall inside one double-tap window. The 400 sleep passes
		// Android's 300 ms double-tap timeout, so the next call's first touch starts a new gesture
		// instead of pairing with these.
		AppDriver.touch(v, 0);
		AppDriver.touch(v, 120);
		AppDriver.idle();
		SystemClock.sleep(400);
		AppDriver.idle();
	}

	/** Selects the menu item (searched in the Settings submenu too) as a tap on it does. */
	private static void selectMenu(MainActivity main, int id) {
		assertTrue(AppDriver.menuItem(main, id).isVisible());
		((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
		AppDriver.idle();
	}

	private static View window() {
		// Dialog fields live in the newest dialog's decor view, so text is typed there.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static void typeAndPress(String text, String label) {
		// Only the first EditText is used; each backup dialog is read as having a single email
		// field.
		EditText field = AppDriver.first(window(), EditText.class);
		field.setText(text);
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE, label);
	}
}
