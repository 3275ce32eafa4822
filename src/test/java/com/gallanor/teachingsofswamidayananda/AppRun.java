package com.gallanor.teachingsofswamidayananda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.gallanor.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The README's run command: starts the stand-in server (unless -Doffline=true), starts the app as the launcher
 * does, answers the phone-state permission prompt (-Dpermission=allow|deny-once|none), follows each activity it
 * starts, then does a person's steps (-Dsteps="step;step;..."), printing what each screen shows, and saves the
 * last screen as PNG. Steps:
 *   tap:TEXT        click the view showing TEXT (a dialog's or popup menu's first), or the list row holding it
 *   tap:#id         click the view with that id; tap:#id[N] clicks row N of that list
 *   menu:TITLE      select the options menu item with that title (submenus searched too; a search item opens)
 *   type:TEXT       type TEXT into the search view (or the first text field) and submit it
 *   drawer          open the navigation drawer (the swipe from the left edge)
 *   back            press Back
 *   touch:#id       touch the view with that id (finger down, then up), for views that act on touches
 *   network:on|off  the device's connection comes up / goes down (its connectivity broadcast is sent)
 *   start:CLASS     start the app's activity CLASS (e.g. InfoActivity) from the screen on top
 *   push:K=V&K=V    tap a push notification: starts LaunchActivity with these data extras (type, title, message, ...)
 *   wait:MS         let the app work for MS milliseconds
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

	@Test
	public void run() throws Exception {
		boolean offline = Boolean.getBoolean("offline");
		AppDriver.server(!offline);
		System.out.println(offline ? "[stand-in server not started: offline run]" : "[stand-in server started]");
		AppDriver.device();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName("com.gallanor.teachingsofswamidayananda", LaunchActivity.class.getName());
		stack.push(Robolectric.buildActivity(LaunchActivity.class, intent).setup());
		show();
		String permission = System.getProperty("permission", "allow");
		answerPrompt(permission.equals("allow"));
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.trim().isEmpty())
				continue;
			System.out.println(">>> " + step.trim());
			step(step.trim());
			settle(Long.getLong("settle", 2000));
			show();
			answerPrompt(true);
		}
		System.out.println("screenshot: " + AppDriver.screenshot(top(), "last"));
	}

	private Object answered;

	/** Answers a new permission prompt of the top activity (unless -Dpermission=none), then lets the app work. */
	private void answerPrompt(boolean allow) {
		Object request = shadowOf(top()).getLastRequestedPermission();
		if (System.getProperty("permission", "allow").equals("none") || request == null || request == answered)
			return;
		answered = request;
		System.out.println("[permission prompt: READ_PHONE_STATE] -> " + (allow ? "Allow" : "Deny"));
		AppDriver.answerPermission(top(), allow);
		settle(allow ? 120000 : 1000);
		show();
	}

	private Activity top() {
		return stack.peek().get();
	}

	/** Lets the app work: follows started activities and returns to the previous one when the top finishes. */
	private void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		boolean launching = top() instanceof LaunchActivity;
		while (System.currentTimeMillis() < end) {
			AppDriver.idle();
			loadPages(top().getWindow().getDecorView());
			Intent next = shadowOf(top()).getNextStartedActivity();
			if (next != null && next.getComponent() == null) {
				if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()))
					System.out.println("[intent for another app: " + next + "]");
			} else if (next != null) {
				start(next);
				if (launching)
					return;
			} else if (top().isFinishing() && stack.size() > 1) {
				stack.pop().pause().stop().destroy();
				stack.peek().restart().resume();
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Intent next) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			ActivityController<? extends Activity> prev = stack.peek();
			// singleTop (manifest or flag) with the same activity on top: Android hands the intent to onNewIntent
			if (cls == prev.get().getClass() && ((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
					|| prev.get().getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode
							== android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP)) {
				prev.newIntent(next);
				return;
			}
			boolean finishing = prev.get().isFinishing();
			prev.pause().stop();
			if (finishing) {
				stack.pop().destroy();
			}
			stack.push(Robolectric.buildActivity(cls, next).setup());
		} catch (ClassNotFoundException | android.content.pm.PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private void step(String step) {
		Activity a = top();
		if (step.equals("back")) {
			a.onBackPressed();
		} else if (step.equals("drawer")) {
			((androidx.drawerlayout.widget.DrawerLayout) AppDriver.first(a.getWindow().getDecorView(),
					androidx.drawerlayout.widget.DrawerLayout.class)).openDrawer(android.view.Gravity.START, false);
		} else if (step.startsWith("touch:")) {
			View v = a.findViewById(a.getResources().getIdentifier(step.substring(7), "id", a.getPackageName()));
			long t = android.os.SystemClock.uptimeMillis();
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		} else if (step.startsWith("network:")) {
			shadowOf((android.net.ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
					.setActiveNetworkInfo(step.endsWith("on") ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
							android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
			a.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		} else if (step.startsWith("start:")) {
			a.startActivity(new Intent().setClassName(a, a.getPackageName() + "." + step.substring(6)));
		} else if (step.startsWith("wait:")) {
			settle(Long.parseLong(step.substring(5)));
		} else if (step.startsWith("menu:")) {
			MenuItem item = find(menuOf(a), step.substring(5));
			if (item == null)
				throw new AssertionError("no menu item " + step);
			a.onOptionsItemSelected(item);
			item.expandActionView(); // a tapped collapsible action view (search) opens, as MenuBuilder does
		} else if (step.startsWith("type:")) {
			View field = AppDriver.first(a.getWindow().getDecorView(), SearchView.class);
			if (field != null) {
				((SearchView) field).setQuery(step.substring(5), true);
			} else {
				EditText edit = (EditText) AppDriver.first(window(a), EditText.class);
				edit.setText(step.substring(5));
				edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
			}
		} else if (step.startsWith("tap:")) {
			tap(a, step.substring(4));
		} else if (step.startsWith("push:")) {
			Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(a, LaunchActivity.class.getName());
			for (String kv : step.substring(5).split("&"))
				intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			start(intent);
			settle(120000);
		} else {
			throw new AssertionError("unknown step " + step);
		}
	}

	private void tap(Activity a, String what) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		if (popup != null && shadowOf(popup).isShowing()) {
			MenuItem item = find(popup.getMenu(), what);
			if (item != null) {
				popup.dismiss();
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
				return;
			}
		}
		View root = window(a);
		View v;
		int row = -1;
		if (what.startsWith("#")) {
			String name = what.substring(1);
			if (name.contains("[")) {
				row = Integer.parseInt(name.substring(name.indexOf('[') + 1, name.indexOf(']')));
				name = name.substring(0, name.indexOf('['));
			}
			v = root.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
			if (v != null && !v.isShown())
				v = null; // a person can't tap what the screen doesn't show
		} else {
			v = withText(root, what);
			if (v == null && tapLink(root, what))
				return;
		}
		if (v == null) {
			dbg(root, "");
			throw new AssertionError("nothing to tap: " + what);
		}
		if (row >= 0) {
			AdapterView<?> list = (AdapterView<?>) v;
			View child = list.getAdapter().getView(row, null, list);
			list.performItemClick(child, row, list.getAdapter().getItemId(row));
			return;
		}
		for (View p = v; ; p = (View) p.getParent()) {
			ViewParent parent = p.getParent();
			if (p.isClickable() || p.hasOnClickListeners()) {
				p.performClick();
				return;
			}
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int pos = list.getPositionForView(p);
				list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (!(parent instanceof View)) {
				v.performClick();
				return;
			}
		}
	}

	/** The window a person sees on top: the showing dialog's, else the activity's. */
	private static View window(Activity a) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && d.getWindow() != null)
			return d.getWindow().getDecorView();
		return a.getWindow().getDecorView();
	}

	private static Menu menuOf(Activity a) {
		View toolbar = AppDriver.first(a.getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class);
		if (toolbar != null && ((androidx.appcompat.widget.Toolbar) toolbar).getMenu().size() > 0)
			return ((androidx.appcompat.widget.Toolbar) toolbar).getMenu();
		return shadowOf(a).getOptionsMenu();
	}

	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; menu != null && i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && item.getTitle() != null && item.getTitle().toString().equalsIgnoreCase(title))
				return item;
			MenuItem sub = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
			if (sub != null)
				return sub;
		}
		return null;
	}

	static void dbg(View v, String ind) {
		System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dbg(((ViewGroup) v).getChildAt(i), ind + " ");
	}

	private static View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text)
				|| v.getContentDescription() != null && v.getContentDescription().toString().equalsIgnoreCase(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the link (a clickable span of a shown text) reading text, if there is one. */
	private static boolean tapLink(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof TextView && ((TextView) v).getText() instanceof android.text.Spanned) {
			android.text.Spanned s = (android.text.Spanned) ((TextView) v).getText();
			for (android.text.style.ClickableSpan span : s.getSpans(0, s.length(), android.text.style.ClickableSpan.class))
				if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().trim().equalsIgnoreCase(text)) {
					span.onClick(v);
					return true;
				}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (tapLink(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	/** Per WebView: the URL it loaded, the text of that page and the headers asked for. */
	private static final java.util.Map<android.webkit.WebView, Object[]> PAGES = new java.util.WeakHashMap<>();

	/** The device's WebView: fetches each page a WebView was asked to load, then tells its client the page finished. */
	static void loadPages(View v) {
		if (v instanceof android.webkit.WebView) {
			android.webkit.WebView web = (android.webkit.WebView) v;
			String url = shadowOf(web).getLastLoadedUrl();
			Object[] last = PAGES.get(web);
			// a load is new when its URL or its headers (a new map on each loadUrl(url, headers)) differ
			if (url != null && (last == null || !url.equals(last[0]) || shadowOf(web).getLastAdditionalHttpHeaders() != last[2])) {
				String text;
				try {
					java.net.URLConnection c = new java.net.URL(url).openConnection();
					if (shadowOf(web).getLastAdditionalHttpHeaders() != null)
						shadowOf(web).getLastAdditionalHttpHeaders().forEach(c::setRequestProperty);
					text = new String(c.getInputStream().readAllBytes(), "UTF-8").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
				} catch (Exception e) {
					text = "(page not loaded: " + e + ")";
				}
				PAGES.put(web, new Object[] { url, text, shadowOf(web).getLastAdditionalHttpHeaders() });
				if (shadowOf(web).getWebViewClient() != null)
					shadowOf(web).getWebViewClient().onPageFinished(web, url);
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			loadPages(((ViewGroup) v).getChildAt(i));
	}

	private void show() {
		AppDriver.idle();
		loadPages(top().getWindow().getDecorView());
		AppDriver.idle();
		Activity a = top();
		System.out.println("==== " + a.getClass().getSimpleName() + " (title: " + a.getTitle() + ")" + (a.isFinishing() ? " [finished]" : ""));
		System.out.print(AppDriver.texts(a.getWindow().getDecorView()));
		Dialog d = ShadowDialog.getLatestDialog();
		PAGES.forEach((web, page) -> {
			if (web.isShown() && web.getRootView() == a.getWindow().getDecorView())
				System.out.println("[web page " + page[0] + "] " + page[1]);
		});
		if (d != null && d.isShowing() && d.getWindow() != null)
			System.out.print("[dialog]\n" + AppDriver.texts(d.getWindow().getDecorView()));
		if (ShadowToast.getLatestToast() != null)
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		if (popup != null && shadowOf(popup).isShowing())
			for (int i = 0; i < popup.getMenu().size(); i++)
				System.out.println("[popup] " + popup.getMenu().getItem(i).getTitle());
	}
}
