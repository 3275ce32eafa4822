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
 *   menu:TITLE      select the options menu item with that title (submenus searched too)
 *   type:TEXT       type TEXT into the search view (or the first text field) and submit it
 *   drawer          open the navigation drawer (the swipe from the left edge)
 *   back            press Back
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
		if (!permission.equals("none") && shadowOf(top()).getLastRequestedPermission() != null) {
			boolean allow = permission.equals("allow");
			System.out.println("[permission prompt: READ_PHONE_STATE] -> " + (allow ? "Allow" : "Deny"));
			AppDriver.answerPermission(top(), allow);
			settle(allow ? 120000 : 1000);
			show();
		}
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.trim().isEmpty())
				continue;
			System.out.println(">>> " + step.trim());
			step(step.trim());
			settle(Long.getLong("settle", 2000));
			show();
		}
		System.out.println("screenshot: " + AppDriver.screenshot(top(), "last"));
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
			Intent next = shadowOf(top()).getNextStartedActivity();
			if (next != null && next.getComponent() == null) {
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
			boolean finishing = prev.get().isFinishing();
			prev.pause().stop();
			if (finishing) {
				stack.pop().destroy();
			}
			stack.push(Robolectric.buildActivity(cls, next).setup());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private void step(String step) {
		Activity a = top();
		if (step.equals("back")) {
			a.onBackPressed();
		} else if (step.equals("drawer")) {
			((androidx.drawerlayout.widget.DrawerLayout) first(a.getWindow().getDecorView(),
					androidx.drawerlayout.widget.DrawerLayout.class)).openDrawer(android.view.Gravity.START, false);
		} else if (step.startsWith("wait:")) {
			settle(Long.parseLong(step.substring(5)));
		} else if (step.startsWith("menu:")) {
			MenuItem item = find(menuOf(a), step.substring(5));
			if (item == null)
				throw new AssertionError("no menu item " + step);
			a.onOptionsItemSelected(item);
		} else if (step.startsWith("type:")) {
			View field = first(a.getWindow().getDecorView(), SearchView.class);
			if (field != null) {
				((SearchView) field).setQuery(step.substring(5), true);
			} else {
				EditText edit = (EditText) first(window(a), EditText.class);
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
		} else {
			v = withText(root, what);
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
		View toolbar = first(a.getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class);
		if (toolbar != null && ((androidx.appcompat.widget.Toolbar) toolbar).getMenu().size() > 0)
			return ((androidx.appcompat.widget.Toolbar) toolbar).getMenu();
		return shadowOf(a).getOptionsMenu();
	}

	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; menu != null && i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle() != null && item.getTitle().toString().equalsIgnoreCase(title))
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

	private static View first(View v, Class<?> type) {
		if (type.isInstance(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = first(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private void show() {
		AppDriver.idle();
		Activity a = top();
		System.out.println("==== " + a.getClass().getSimpleName() + " (title: " + a.getTitle() + ")");
		System.out.print(AppDriver.texts(a.getWindow().getDecorView()));
		Dialog d = ShadowDialog.getLatestDialog();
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
