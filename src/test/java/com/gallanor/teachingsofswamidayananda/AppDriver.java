package com.gallanor.teachingsofswamidayananda;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.gallanor.details.ShowDetailsActivity;
import com.gallanor.utils.ModuleClass;

import standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric as a user and the launcher would: start, permission answers, activity hand-over. */
public class AppDriver {

	/** The device: it plays any media file (every data source a 1 s clip) and has 4 GB free on its storage. */
	public static void device() {
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2 << 20, 1 << 20, 1 << 20);
	}

	/** Starts (or stops) the stand-in for the publisher's servers; its files go to target/standin-data. */
	public static void server(boolean up) throws Exception {
		if (up)
			StandInServer.start(new File("target/standin-data"));
		else
			StandInServer.stop();
	}

	/** Starts LaunchActivity as the launcher does. */
	public static Activity launch(Intent extras) {
		device();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
		if (extras != null)
			intent.putExtras(extras);
		ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class, intent);
		return c.setup().get();
	}

	/** Answers the last permission prompt of the activity as a user tapping Allow (or Deny). */
	public static void answerPermission(Activity activity, boolean allow) {
		String[] perms = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		int code = shadowOf(activity).getLastRequestedPermission().requestCode;
		Application app = RuntimeEnvironment.getApplication();
		if (allow)
			shadowOf(app).grantPermissions(perms);
		else
			shadowOf(app).denyPermissions(perms);
		Intent result = new Intent();
		result.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", perms);
		result.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
				new int[] { allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
				ClassParameter.from(int.class, code), ClassParameter.from(Intent.class, result));
		idle();
	}

	/** Lets the main looper run until the condition holds (background threads are real), at most timeoutMs. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		idle();
		return condition.getAsBoolean();
	}

	/** Runs what the main looper has due, the device's clock moving on 50 ms as real time does. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
	}

	/** Starts the activity that the given one started last, as Android would, and returns it (null if none). */
	public static Activity follow(Activity from, long timeoutMs) {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			next[0] = shadowOf(from).getNextStartedActivity();
			if (next[0] != null && next[0].getComponent() == null) {
				if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction()))
					System.out.println("[intent for another app: " + next[0] + "]");
				next[0] = null;
			}
			return next[0] != null;
		}, timeoutMs);
		if (next[0] == null)
			return null;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
			Activity a = Robolectric.buildActivity(cls, next[0]).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Launch with the phone-state permission allowed, then follow to MainActivity. */
	public static MainActivity startToMain() {
		Activity launch = launch(null);
		if (shadowOf(launch).getLastRequestedPermission() != null)
			answerPermission(launch, true);
		Activity a = launch;
		while (a != null && !(a instanceof MainActivity))
			a = follow(a, 60000);
		return (MainActivity) a;
	}

	/** The texts the view tree shows, one per line (adapter rows and drawer groups/children included). */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb, "");
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb, String indent) {
		if (v.getVisibility() == View.GONE)
			return;
		if (v instanceof ExpandableListView) {
			ExpandableListAdapter ad = ((ExpandableListView) v).getExpandableListAdapter();
			for (int g = 0; ad != null && g < ad.getGroupCount(); g++) {
				boolean open = ((ExpandableListView) v).isGroupExpanded(g);
				sb.append(indent).append(open ? "[open group]\n" : "[closed group]\n");
				collect(ad.getGroupView(g, open, null, (ViewGroup) v), sb, indent);
				for (int ch = 0; ch < ad.getChildrenCount(g); ch++)
					collect(ad.getChildView(g, ch, ch == ad.getChildrenCount(g) - 1, null, (ViewGroup) v), sb, indent + "  ");
			}
			return;
		}
		if (v instanceof AdapterView) {
			Adapter ad = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; ad != null && i < ad.getCount(); i++) {
				sb.append(indent).append("- row ").append(i).append('\n');
				collect(ad.getView(i, null, (ViewGroup) v), sb, indent + "  ");
			}
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0)
				sb.append(indent).append(t.toString().trim().replace('\n', ' ')).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb, indent);
	}

	/** Saves the activity's window as a PNG (needs @GraphicsMode(NATIVE)). */
	public static File screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		root.draw(canvas);
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && d.getWindow() != null) { // a dialog is a window of its own, on top
			View dv = d.getWindow().getDecorView();
			canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getAbsoluteFile();
	}

	/** The resource the ImageView's (or ImageButton's) picture was made from. */
	public static int image(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** The first view of the given type in the tree (itself included), or null. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v))
			return (T) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = first(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** A finger on the view's middle, down at now + at ms and up 50 ms later. */
	public static void touch(View v, long at) {
		long t = SystemClock.uptimeMillis() + at;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}

	/** Waits for a dialog showing the button with that label, then taps it. */
	public static void answer(int which, String label) {
		assertTrue(label, waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which) != null
				&& label.contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).getText()), 30000));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/** The toolbar's menu item with that id. */
	public static MenuItem menuItem(Activity main, int id) {
		idle();
		return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id);
	}

	/** Selects the toolbar's menu item with that id, as the toolbar hands a tap on it to the activity. */
	public static void menu(Activity main, int id) {
		main.onOptionsItemSelected(menuItem(main, id));
		idle();
	}

	/** Taps MainActivity's tab i (0 e-Store, 1 My Library). */
	public static void tab(Activity main, int i) {
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(i).performClick();
		idle();
	}

	/** Opens the My Library tab and returns its list. */
	public static ListView library(Activity main) {
		tab(main, 1);
		return main.findViewById(R.id.listViewLibrary);
	}

	/** Clicks row i of the store's grid or cover-flow (list id) and returns the details screen it starts. */
	public static ShowDetailsActivity details(Activity main, int listId, int i) {
		AdapterView<?> list = main.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		return (ShowDetailsActivity) follow(main, 5000);
	}

	/** The first column of the first row the query answers in the app's database (null if none). */
	public static String one(String sql, String... args) {
		try (Cursor c = ModuleClass.getDatabase(RuntimeEnvironment.getApplication()).rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** The app's state lives in statics: clear what one run leaves behind for the next. */
	public static void reset() throws Exception {
		// background tasks an earlier run left (a quote download, say) would write into this run's database
		java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0, 30000);
		java.lang.reflect.Field db = ModuleClass.class.getDeclaredField("ebookDatabase");
		db.setAccessible(true);
		db.set(null, null);
		ModuleClass.DB_PATH = null;
		ModuleClass.purchaseFinishedHandler = null; // no waiting screen left from an earlier run
		ModuleClass.mSkuDetailsMap.clear();
		MainActivity.isShowList = true;
	}

	/**
	 * Test code only: Play's purchase result for the product (billing response OK), handed to the app's own
	 * purchase-result code, ModuleClass's PurchasesUpdatedListener, as the billing library would hand it.
	 * purchaseState as Play's JSON has it: 0 purchased, 4 pending.
	 */
	public static void purchase(String sku, int purchaseState) throws Exception {
		purchase(BillingClient.BillingResponseCode.OK, sku, purchaseState);
	}

	/** The same with the given billing response code (e.g. USER_CANCELED). */
	public static void purchase(int responseCode, String sku, int purchaseState) throws Exception {
		PurchasesUpdatedListener listener = null;
		for (int i = 1; listener == null; i++) {
			Class<?> c = Class.forName(ModuleClass.class.getName() + "$" + i);
			if (PurchasesUpdatedListener.class.isAssignableFrom(c)) {
				Constructor<?> k = c.getDeclaredConstructors()[0];
				k.setAccessible(true);
				listener = (PurchasesUpdatedListener) k.newInstance();
			}
		}
		listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(responseCode).build(),
				Collections.singletonList(new Purchase("{\"orderId\":\"GPA.0\",\"packageName\":\"com.gallanor.teachingsofswamidayananda\","
						+ "\"productId\":\"" + sku + "\",\"purchaseTime\":1,\"purchaseState\":" + purchaseState
						+ ",\"purchaseToken\":\"tok\",\"acknowledged\":false}", "sig")));
		idle();
	}
}
