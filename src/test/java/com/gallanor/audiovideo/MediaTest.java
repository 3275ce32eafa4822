/*
 * Robolectric tests that drive the app's media screens end to end through AppDriver. Each test
 * starts from a reset driver with the server on. A test buys an item, opens it from My Library,
 * taps the rows' buttons and follows the activities they start. Downloads run asynchronously, so
 * results are checked with waitFor and a time limit. Player state is read through Robolectric
 * shadows of MediaPlayer and VideoView. Helpers at the end find rows, check their button
 * visibility, pick popup menu items and read which file the reader opened.
 */
package com.gallanor.audiovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.gallanor.details.ShowDetailsActivity;
import com.gallanor.host.AppTestRunner;
import com.gallanor.teachingsofswamidayananda.AppDriver;
import com.gallanor.teachingsofswamidayananda.MainActivity;
import com.gallanor.teachingsofswamidayananda.R;
import com.gallanor.utils.ModuleClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** J25 media list, J26 media download, J27 audio player, J28 video player, J29 combo PDF. */
@RunWith(AppTestRunner.class)
public class MediaTest {

	/**
	 * Set by openFromLibrary, or directly by tests that open other screens.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		// The server stays on unless a test turns it off, as the combo test does partway through.
		AppDriver.server(true);
	}

	@Test
	public void libraryViewListsTheAlbumsMedia() throws Exception {
		LibraryAudioVideoActivity list = openFromLibrary("sku_b0005");
		String shown = AppDriver.texts(list.getWindow().getDecorView());
		// AppDriver.texts flattens the views' text. The expected string fixes the row order and
		// row 0's title, description, author, duration and size.
		assertTrue(shown, shown.contains("Mundaka Upanishad - Class 1\n  First talk of the album.\n  Swami Dayananda Saraswati\n"
				+ "  Duration : 00:45:00\n  Size : 2.5 MB\n- row 1\n  Mundaka Upanishad - Class 2 (Remastered)"));
		// A row that is not yet downloaded shows the stream button and hides the options button.
		assertRow(list, 0, View.VISIBLE, View.GONE);
		// After recreate, the rebuilt activity's container holds exactly one child, so rebuilding
		// the screen does not add its content twice.
		LibraryAudioVideoActivity again = Robolectric.buildActivity(LibraryAudioVideoActivity.class, list.getIntent()).setup().recreate().get();
		assertEquals(1, ((ViewGroup) again.findViewById(R.id.audioVideoComboContainer1)).getChildCount());
	}

	@Test
	public void detailsViewButtonShowsTheComboItemsInTheDetailsScreen() throws Exception {
		main = AppDriver.startToMain();
		AppDriver.purchase("sku_b0007", 0);
		Activity details = Robolectric.buildActivity(ShowDetailsActivity.class,
				new Intent(main, ShowDetailsActivity.class).putExtra("position", "B0007")).setup().get();
		details.findViewById(R.id.downloadButton).performClick();
		AppDriver.idle();
		String shown = AppDriver.texts(details.findViewById(R.id.ListContainer));
		assertTrue(shown, shown.contains("Study Set - Book 1\n  First book of the set.\n  Swami Dayananda Saraswati\n"
				+ "  Pages : 64\n  Size : 1 MB\n- row 1\n  Study Set - Book 2"));
		// Combo rows in the details screen show neither the stream button nor the options button.
		assertRow(details, 0, View.GONE, View.GONE);
	}

	@Test
	public void audioDownloadsOverFtpThenPlaysRedownloadsAndDeletes() throws Exception {
		LibraryAudioVideoActivity list = openFromLibrary("sku_b0005");
		File mp3 = new File(ModuleClass.mediaFolderPath, "M0001.mp3");
		File served = new File("target/standin-data/production/medias/M0001.mp3");
		// The first tap on a row that is not downloaded starts the download. The options button
		// appearing marks that it has finished.
		row(list, 0).findViewById(R.id.imgBtnDownload).performClick();
		assertTrue(AppDriver.waitFor(() -> row(list, 0).findViewById(R.id.imgBtnOption).getVisibility() == View.VISIBLE, 30000));
		// Equal lengths show the whole served file arrived.
		assertEquals(served.length(), mp3.length());
		assertRow(list, 0, View.GONE, View.VISIBLE);
		assertEquals(View.GONE, list.findViewById(R.id.media_circular_progress_bar).getVisibility());

		// Once the file is downloaded, the same button opens the player on the local path instead.
		row(list, 0).findViewById(R.id.imgBtnDownload).performClick();
		AudioPlayerActivity player = (AudioPlayerActivity) AppDriver.follow(list, 5000);
		assertEquals(mp3.getPath(), player.getIntent().getStringExtra("audio path"));
		assertTrue(player.player.isPlaying());

		// Cutting the file to one byte lets the re-download be detected when its length returns to
		// the served size.
		Files.write(mp3.toPath(), new byte[] { 1 });
		option(list, R.id.menuItemReDownload);
		assertTrue(AppDriver.waitFor(() -> mp3.length() == served.length(), 30000));

		option(list, R.id.menuItemDelete);
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE, "Yes");
		assertFalse(mp3.exists());
		assertEquals("File deleted successfully...", ShadowToast.getTextOfLatestToast());
		// After deletion the row returns to its not-downloaded state.
		assertRow(list, 0, View.VISIBLE, View.GONE);
	}

	@Test
	public void audioStreamsWithControlsAndResumesFromTheLastPosition() throws Exception {
		// The expected URL keeps its double slash. The registered info gives the stream a 60 s
		// duration and no preparation delay, which is why the total shows 1:00.
		String url = "https://media.example/production/medias//M0002.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		LibraryAudioVideoActivity list = openFromLibrary("sku_b0005");
		AudioPlayerActivity a = stream(list);
		assertEquals(DataSource.toDataSource(url), shadowOf(a.player).getDataSource());
		assertTrue(AppDriver.waitFor(() -> a.player.isPlaying() && "1:00".contentEquals(a.tvTotal.getText()), 5000));
		assertEquals("Mundaka Upanishad - Class 2 (Remastered)", a.tvAudiotitle.getText().toString());
		a.btPlay.performClick();
		assertFalse(a.player.isPlaying());
		a.btPlay.performClick();
		assertTrue(a.player.isPlaying());
		// The assertions below require a net move of about 20 s. That is a third of the 60 s
		// track, hence the seek-bar check for 33.
		for (Button b : new Button[] { a.btForward, a.btForward, a.btForward, a.btRewind }) {
			b.performClick();
			AppDriver.idle();
		}
		assertTrue(AppDriver.waitFor(() -> a.sb.getProgress() >= 33, 2000));
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// Leaving the player stores the position. It should be 20 s plus only a little play time.
		int saved = ModuleClass.getMediaLastPlayPosition(a, "M0002");
		assertTrue("saved " + saved, saved >= 20000 && saved < 21000);

		AudioPlayerActivity again = stream(list);
		// With a saved position, the player waits for the user's choice before playing.
		assertFalse(again.player.isPlaying());
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE, "Play from Last Position");
		assertTrue(again.player.isPlaying());
		// Resuming starts 15 s before the saved position: about 20000 − 15000 = 5000 ms.
		assertTrue("at " + again.player.getCurrentPosition(), Math.abs(again.player.getCurrentPosition() - (saved - 15000)) < 500);
		again.btBack.performClick();

		AudioPlayerActivity third = stream(list);
		AppDriver.answer(DialogInterface.BUTTON_NEGATIVE, "Play from Beginning");
		assertTrue(third.player.isPlaying());
		// Choosing the beginning ignores the saved position.
		assertTrue(third.player.getCurrentPosition() < 500);
	}

	@Test
	public void audioStreamOffersTheResumeDialogOnceReadyAndIsReleasedOnBack() throws Exception {
		// A 1000 ms preparation delay keeps the stream unready for a moment after the screen
		// opens.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://media.example/production/medias//M0002.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 1000));
		LibraryAudioVideoActivity list = openFromLibrary("sku_b0005");
		// EMULATE reports calls made in the wrong state the way a real MediaPlayer would, so
		// playing or seeking before preparation ends would show up.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// The position is stored as the string "30000", so resuming should start at 30000 − 15000
		// = 15000 ms.
		ModuleClass.setMediaLastPlayPosition(list, "30000", "M0002");
		row(list, 1).findViewById(R.id.imgBtnLiveStream).performClick();
		ActivityController<AudioPlayerActivity> c = Robolectric.buildActivity(AudioPlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		AudioPlayerActivity a = c.get();
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE, "Play from Last Position");
		assertTrue(AppDriver.waitFor(() -> a.player.isPlaying(), 3000));
		assertTrue("at " + a.player.getCurrentPosition(), Math.abs(a.player.getCurrentPosition() - 15000) < 500);
		a.onBackPressed();
		// The full teardown runs after back, so the checks below see the state after onDestroy.
		c.pause().stop().destroy();
		// END is the state after release().
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.player).getState());
		// The update task is a private field, read by reflection, and must have no pending posts
		// once the screen is gone.
		assertFalse(a.seekHandler.hasCallbacks(ReflectionHelpers.getField(a, "mUpdateTimeTask")));
	}

	@Test
	public void audioThatFailsToLoadIsReportedAndClosesThePlayer() throws Exception {
		LibraryAudioVideoActivity list = openFromLibrary("sku_b0005");
		ShadowMediaPlayer.addException(DataSource.toDataSource("https://media.example/production/medias//M0002.mp3"), new IOException("unreachable"));
		row(list, 1).findViewById(R.id.imgBtnLiveStream).performClick();
		assertClosed(AppDriver.follow(list, 5000));

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://media.example/production/medias//M0001.mp3"), new ShadowMediaPlayer.MediaInfo(60000, -1));
		row(list, 0).findViewById(R.id.imgBtnLiveStream).performClick();
		AudioPlayerActivity a = (AudioPlayerActivity) AppDriver.follow(list, 5000);
		// The error is fired by hand while the player is still loading.
		shadowOf(a.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		assertFalse(a.dialog.isShowing());
		assertClosed(a);

		File mp3 = new File(ModuleClass.mediaFolderPath, "M0001.mp3");
		Files.write(mp3.toPath(), new byte[] { 1 });
		// The local file is addressed as a Uri with the list as context, matching how the app sets
		// a downloaded file's source.
		ShadowMediaPlayer.addException(DataSource.toDataSource(list, Uri.parse(mp3.getPath())), new IOException("unreadable"));
		row(list, 0).findViewById(R.id.imgBtnDownload).performClick();
		assertClosed(AppDriver.follow(list, 5000));
	}

	@Test
	public void videoStreamingDialogClosesOnALoadErrorAndWhenTheScreenStops() throws Exception {
		LibraryAudioVideoActivity list = openFromLibrary("sku_b0006");
		row(list, 0).findViewById(R.id.imgBtnLiveStream).performClick();
		VideoPlayerActivity v = (VideoPlayerActivity) AppDriver.follow(list, 5000);
		// The error listener is called directly, with a fresh MediaPlayer as its argument.
		shadowOf(v.aspectVideoView).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertFalse(v.dialog.isShowing());

		row(list, 0).findViewById(R.id.imgBtnLiveStream).performClick();
		ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		ProgressDialog first = c.get().dialog;
		// Stopping the screen must dismiss its dialog. Restarting and resuming shows one again.
		c.pause().stop();
		assertFalse(first.isShowing());
		c.restart().resume();
		assertTrue(c.get().dialog.isShowing());
	}

	@Test
	public void videoStreamsAndPlaysTheDownloadedFile() throws Exception {
		LibraryAudioVideoActivity list = openFromLibrary("sku_b0006");
		assertTrue(AppDriver.texts(list.getWindow().getDecorView()).contains("Duration : 00:40:00\n  Size : 10 MB"));
		row(list, 0).findViewById(R.id.imgBtnLiveStream).performClick();
		VideoPlayerActivity v = (VideoPlayerActivity) AppDriver.follow(list, 5000);
		// Unlike the audio stream URLs above, the video URL has one slash before the file name.
		assertEquals("https://media.example/production/medias/M0003.mp4", shadowOf(v.aspectVideoView).getVideoURIString());
		prepare(v);
		assertFalse(v.dialog.isShowing());
		assertEquals(ShadowVideoView.START, shadowOf(v.aspectVideoView).getCurrentVideoState());
		// Preparation starts playback and shows the controller.
		assertTrue(v.mediaController.isShowing());

		row(list, 0).findViewById(R.id.imgBtnDownload).performClick();
		File mp4 = new File(ModuleClass.mediaFolderPath, "M0003.mp4");
		assertTrue(AppDriver.waitFor(() -> row(list, 0).findViewById(R.id.imgBtnOption).getVisibility() == View.VISIBLE, 30000));
		row(list, 0).findViewById(R.id.imgBtnDownload).performClick();
		VideoPlayerActivity local = (VideoPlayerActivity) AppDriver.follow(list, 5000);
		// A downloaded video is set by file path, not by URI.
		assertEquals(mp4.getPath(), shadowOf(local.aspectVideoView).getVideoPath());
		prepare(local);
		assertEquals(ShadowVideoView.START, shadowOf(local.aspectVideoView).getCurrentVideoState());
	}

	@Test
	public void comboPdfOpensInReaderAndOffersTheServerCopyForTheBackupEmail() throws Exception {
		LibraryAudioVideoActivity list = openFromLibrary("sku_b0007");
		File pdf = new File(ModuleClass.mediaFolderPath, "M0005.pdf");
		row(list, 0).findViewById(R.id.imgBtnDownload).performClick();
		assertTrue(AppDriver.waitFor(() -> row(list, 0).findViewById(R.id.imgBtnOption).getVisibility() == View.VISIBLE, 30000));
		row(list, 0).findViewById(R.id.imgBtnDownload).performClick();
		Activity reader = AppDriver.follow(list, 5000);
		// The reader screen shows the title, the file name and its size in bytes.
		assertEquals("Study Set - Book 1 M0005.pdf " + pdf.length() + " bytes", AppDriver.texts(reader.getWindow().getDecorView()).trim());

		// Saving an address under ImpExpEmailID makes a downloaded combo row ask about the server
		// copy.
		ModuleClass.savePref(list, "reader@example.com", "ImpExpEmailID");
		row(list, 0).findViewById(R.id.imgBtnDownload).performClick();
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE, "Open eBook from Server");
		assertEquals("/M0005.pdf", readerFile(list));
		// The server copy replaced the local file.
		assertTrue(new String(Files.readAllBytes(pdf.toPath())).contains("Custom copy of M0005"));
		// The stored update date becomes the server copy's date.
		assertEquals("2026-10-01 10:00:00", ModuleClass.getMediaLastUpdateDate(list, "M0005"));

		option(list, R.id.menuItemDelete);
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE, "Yes");
		assertFalse(pdf.exists());
		// Deleting the file puts the catalogue's date back.
		assertEquals("2018-11-17 00:00:00", ModuleClass.getMediaLastUpdateDate(list, "M0005"));
	}

	@Test
	public void mediaIsNotFetchedOfflineOnAFullDeviceOrWhenTheServerLacksTheFile() throws Exception {
		LibraryAudioVideoActivity list = openFromLibrary("sku_b0005");
		File mp3 = new File(ModuleClass.mediaFolderPath, "M0002.mp3");
		// isInternetOn is a static field, so setting it switches the app's connectivity check
		// directly.
		ModuleClass.isInternetOn = false;
		row(list, 1).findViewById(R.id.imgBtnLiveStream).performClick();
		row(list, 1).findViewById(R.id.imgBtnDownload).performClick();
		AppDriver.idle();
		assertEquals("Check you internet connection and try again....", ShadowToast.getTextOfLatestToast());
		// Nothing was started within 500 ms, so follow returns null.
		assertNull(AppDriver.follow(list, 500));

		ModuleClass.isInternetOn = true;
		// 100 blocks with none free or available, so the download must refuse to start.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		row(list, 1).findViewById(R.id.imgBtnDownload).performClick();
		// the launch's quote download may report the full storage in the same moment: any toast, not the latest
		assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("Storage is full delete some item to doqnload"), 30000));
		assertFalse(mp3.exists());

		AppDriver.device();
		File served = new File("target/standin-data/production/medias/M0002.mp3"), away = new File(served.getPath() + ".away");
		// Renaming the served file away makes the server lack it. The finally block renames it
		// back so later tests find it.
		assertTrue(served.renameTo(away));
		try {
			row(list, 1).findViewById(R.id.imgBtnDownload).performClick();
			assertTrue(AppDriver.waitFor(() -> "File not found please try again later....".equals(ShadowToast.getTextOfLatestToast()), 30000));
		} finally {
			away.renameTo(served);
		}
		assertFalse(mp3.exists());
		// A failed fetch leaves the row in its not-downloaded state.
		assertRow(list, 1, View.VISIBLE, View.GONE);
	}

	@Test
	public void comboWithoutAServerCopyOrServerOpensTheLocalCopy() throws Exception {
		LibraryAudioVideoActivity list = openFromLibrary("sku_b0007");
		for (int i = 0; i < 2; i++) {
			// A final copy of i for the lambda below.
			int r = i;
			row(list, r).findViewById(R.id.imgBtnDownload).performClick();
			assertTrue(AppDriver.waitFor(() -> row(list, r).findViewById(R.id.imgBtnOption).getVisibility() == View.VISIBLE, 30000));
		}
		ModuleClass.savePref(list, "reader@example.com", "ImpExpEmailID");
		row(list, 1).findViewById(R.id.imgBtnDownload).performClick();
		// This row has no server copy, so it opens the local file without asking.
		assertEquals("/M0006.pdf", readerFile(list));

		row(list, 0).findViewById(R.id.imgBtnDownload).performClick();
		AppDriver.answer(DialogInterface.BUTTON_NEGATIVE, "Open new eBook");
		assertEquals("/M0005.pdf", readerFile(list));
		// Choosing the local copy leaves the downloaded file as it was.
		assertFalse(new String(Files.readAllBytes(new File(ModuleClass.mediaFolderPath, "M0005.pdf").toPath())).contains("Custom copy"));

		// With the server off, the question changes to a Yes choice that still opens the local
		// copy.
		AppDriver.server(false);
		row(list, 0).findViewById(R.id.imgBtnDownload).performClick();
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE, "Yes");
		assertEquals("/M0005.pdf", readerFile(list));
	}

	// ---- helpers ----

	/** Starts the app, buys the item through the app's billing listener, opens it from My Library. */
	private LibraryAudioVideoActivity openFromLibrary(String sku) throws Exception {
		main = AppDriver.startToMain();
		AppDriver.purchase(sku, 0);
		ListView lib = AppDriver.library(main);
		// Builds row 0 of the library from its adapter and taps its item button.
		lib.getAdapter().getView(0, null, lib).findViewById(R.id.imgBtnLibraryItem).performClick();
		return (LibraryAudioVideoActivity) AppDriver.follow(main, 5000);
	}

	/** Row i of the media list as shown on the screen. */
	private static View row(Activity a, int i) {
		ListView lv = a.findViewById(R.id.listMedia);
		// getChildAt counts from the first visible row, so the first visible position is
		// subtracted from the index.
		View shown = lv.getChildAt(i - lv.getFirstVisiblePosition());
		// When the row is not on screen, the adapter builds a fresh view for it. That view
		// reflects the current data but is not the one displayed.
		return shown != null ? shown : lv.getAdapter().getView(i, null, lv);
	}

	private static void assertRow(Activity a, int i, int stream, int options) {
		assertEquals("stream", stream, row(a, i).findViewById(R.id.imgBtnLiveStream).getVisibility());
		assertEquals("options", options, row(a, i).findViewById(R.id.imgBtnOption).getVisibility());
	}

	/** The player told the user it can't play the file and closed. */
	private static void assertClosed(Activity player) {
		assertTrue(player.isFinishing());
		assertEquals("File can not be played....", ShadowToast.getTextOfLatestToast());
	}

	/** Taps row 1's stream button and waits for the player to have the stream ready. */
	private static AudioPlayerActivity stream(Activity list) {
		row(list, 1).findViewById(R.id.imgBtnLiveStream).performClick();
		AudioPlayerActivity a = (AudioPlayerActivity) AppDriver.follow(list, 5000);
		// The load dialog closing marks the stream as ready.
		assertTrue(AppDriver.waitFor(() -> !a.dialog.isShowing(), 5000));
		return a;
	}

	/** The file the reader was started on (its path after the media folder). */
	private static String readerFile(Activity from) {
		Activity reader = AppDriver.follow(from, 30000);
		assertTrue(AppDriver.texts(reader.getWindow().getDecorView()).contains(" bytes"));
		// Keeps the part after the media folder, for example "/M0005.pdf".
		return reader.getIntent().getData().getPath().substring(ModuleClass.mediaFolderPath.length());
	}

	/** Taps the row's options button and picks the item from its popup menu. */
	private static void option(Activity a, int item) {
		row(a, 0).findViewById(R.id.imgBtnOption).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem m = popup.getMenu().findItem(item);
		// The popup is closed first. The item listener is then called directly with the chosen
		// item.
		popup.dismiss();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(m);
		AppDriver.idle();
	}

	/** The device's player has the video ready (Robolectric's VideoView never prepares by itself). */
	private static void prepare(VideoPlayerActivity v) throws Exception {
		android.media.MediaPlayer mp = new android.media.MediaPlayer();
		mp.setDataSource("https://media.example/v.mp4");
		mp.prepare();
		// Attaches the controller to the video view before onPrepared runs, so the controller can
		// show.
		v.mediaController.setMediaPlayer(v.aspectVideoView);
		shadowOf(v.aspectVideoView).getOnPreparedListener().onPrepared(mp);
		AppDriver.idle();
	}
}
