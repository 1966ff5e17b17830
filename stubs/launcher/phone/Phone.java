package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.business.service.BasicSocket;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the phone: runs the app under Robolectric as Android would, from the launcher
 * activity, keeps its back stack, and lets a user (the launcher) or a test drive it one step at a
 * time. After each step it waits for the app's background work and describes the screen.
 */
public class Phone {

	/** One screen on the back stack, with the request code it was started for, if any. */
	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}

		Activity activity() {
			return controller.get();
		}
	}

	private final List<Screen> stack = new ArrayList<Screen>();
	/** Requests for a result that left the app (camera, gallery): the latest waits for a photo. */
	private final List<IntentForResult> pending = new ArrayList<IntentForResult>();
	private final List<String> leftApp = new ArrayList<String>();
	private final ThreadPoolExecutor background = new ThreadPoolExecutor(4, 16, 10, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	private int toasts;
	private int shots;
	private File shotDir;

	public Phone() {
		ShadowPausedAsyncTask.overrideExecutor(background);
		// The app's process starts afresh on a new phone: close the live connection an earlier run left.
		if (BasicSocket.socket != null) {
			BasicSocket.socket.off();
			BasicSocket.socket.io().reconnection(false);
			BasicSocket.socket.disconnect();
			BasicSocket.socket = null;
		}
		try {
			java.lang.reflect.Field single = BasicSocket.class.getDeclaredField("basicExample");
			single.setAccessible(true);
			single.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes a PNG of the screen after each step into this folder (none when null). */
	public void setShotDir(File dir) {
		shotDir = dir;
		if (dir != null) {
			dir.mkdirs();
		}
	}

	/** Starts the app as the home screen does: the launcher intent to StartMiActivity. */
	public String start() {
		Application app = RuntimeEnvironment.getApplication();
		// The app targets an SDK before run-time permissions: installing it grants what it asks for.
		try {
			String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
					android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (asked != null) {
				shadowOf(app).grantPermissions(asked);
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// The phone has an SD card with 1 GB free.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (launch == null) {
			launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(app, "com.solvetra.o2o.business.StartMiActivity");
		}
		launch(launch, -1);
		return settle();
	}

	public Activity activity() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	/** Runs one step written as a line of words, then waits and describes the screen. */
	public String step(String line) throws Exception {
		String[] w = line.trim().split("\\s+", 3);
		String cmd = w[0];
		String a = w.length > 1 ? w[1] : "";
		String b = w.length > 2 ? w[2] : "";
		if (cmd.equals("tap") && b.length() > 0) {
			String[] xy = b.trim().split("\\s+");
			touch(view(a), Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		} else if (cmd.equals("tap")) {
			tap(a);
		} else if (cmd.equals("type")) {
			type(a, b);
		} else if (cmd.equals("enter")) {
			key(view(a), KeyEvent.KEYCODE_ENTER);
		} else if (cmd.equals("row")) {
			row(a, Integer.parseInt(b.trim()), false);
		} else if (cmd.equals("longrow")) {
			row(a, Integer.parseInt(b.trim()), true);
		} else if (cmd.equals("long")) {
			view(a).performLongClick();
		} else if (cmd.equals("rowtap")) {
			String[] r = b.trim().split("\\s+");
			rowTap(a, Integer.parseInt(r[0]), r[1]);
		} else if (cmd.equals("rowtype")) {
			String[] r = b.trim().split("\\s+", 3);
			rowType(a, Integer.parseInt(r[0]), r[1], r.length > 2 ? r[2] : "");
		} else if (cmd.equals("swipe")) {
			swipe(a, Integer.parseInt(b.trim()));
		} else if (cmd.equals("scroll")) {
			drag(a, 0.9f, 0.1f);
		} else if (cmd.equals("pull")) {
			drag(a, 0.1f, 0.7f);
		} else if (cmd.equals("open")) {
			open(a, b);
		} else if (cmd.equals("back")) {
			back();
		} else if (cmd.equals("photo")) {
			photo(new File(a));
		} else if (cmd.equals("position")) {
			String[] p = b.trim().split("\\s+", 2);
			position(Double.parseDouble(a), Double.parseDouble(p[0]), p.length > 1 ? p[1] : "");
		} else if (cmd.equals("push")) {
			push((a + " " + b).trim());
		} else if (cmd.equals("wait")) {
			waitSeconds(Integer.parseInt(a));
		} else if (!cmd.equals("show")) {
			throw new IllegalArgumentException("unknown step: " + line);
		}
		return settle();
	}

	/** Runs the steps one after another and describes the screen after the last. */
	public String steps(String... lines) throws Exception {
		String screen = screen();
		for (String line : lines) {
			screen = step(line);
		}
		return screen;
	}

	/** Settles until the screen shows the text, for about ten seconds at most. */
	public String until(String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			String screen = settle();
			if (screen.contains(text)) {
				return screen;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("never shown: " + text + "\n" + screen());
	}

	// ---- the steps

	public void tap(String id) {
		View v = view(id);
		if (!v.isShown() || !v.isEnabled()) {
			throw new IllegalArgumentException(id + " is " + (v.isShown() ? "disabled" : "not shown"));
		}
		if (!v.performClick() && v instanceof CompoundButton) {
			((CompoundButton) v).toggle();
		} else if (!v.hasOnClickListeners()) { // a view that reads the finger itself (a switch)
			touch(v, 0.5f, 0.5f);
		}
	}

	/** A finger put down and lifted at x, y: fractions of the view's width and height. */
	public void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * x, v.getHeight() * y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() * x, v.getHeight() * y, 0));
	}

	public void type(String id, String text) {
		View v = view(id);
		v.requestFocus();
		((TextView) v).setText(text);
	}

	public void row(String id, int position, boolean longPress) {
		AdapterView<?> list = (AdapterView<?>) view(id);
		if (list instanceof Spinner && !longPress) {
			list.setSelection(position);
			return;
		}
		View row = rowView(list, position);
		long itemId = list.getAdapter().getItemId(position);
		if (!longPress) {
			list.performItemClick(row, position, itemId);
		} else if (list.getOnItemLongClickListener() != null) {
			list.getOnItemLongClickListener().onItemLongClick(list, row, position, itemId);
		} else {
			row.performLongClick();
		}
	}

	/** Taps the view ID2 inside the row; when ID2 is no id name, the view there showing that text (a calendar day). */
	public void rowTap(String listId, int position, String id) {
		View row = rowView((AdapterView<?>) view(listId), position);
		View v = null;
		try {
			v = row.findViewById(idOf(id));
		} catch (IllegalArgumentException e) {
			// no id by that name
		}
		if (v == null) {
			v = withText(row, id);
		}
		if (v == null) {
			throw new IllegalArgumentException("no " + id + " in row " + position + " of " + listId);
		}
		v.performClick();
	}

	/** Types the text into the view ID2 inside row N of list ID. */
	public void rowType(String listId, int position, String id, String text) {
		View v = rowView((AdapterView<?>) view(listId), position).findViewById(idOf(id));
		if (v == null) {
			throw new IllegalArgumentException("no " + id + " in row " + position + " of " + listId);
		}
		v.requestFocus();
		((TextView) v).setText(text);
	}

	/** Drags the row from its right side leftwards, as a finger opens a swipe row. */
	public void swipe(String listId, int position) {
		AdapterView<?> list = (AdapterView<?>) view(listId);
		View row = rowView(list, position);
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() * 0.9f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x - list.getWidth() * 0.07f * i, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP,
				x - list.getWidth() * 0.7f, y, 0));
	}

	/**
	 * Drags a finger over the view from one height to another (fractions of its height) and lets
	 * go: upwards scrolls a list to later rows, downwards pulls a list's frame to refresh.
	 */
	public void drag(String id, float from, float to) {
		View v = view(id);
		float x = v.getWidth() / 2f, y0 = v.getHeight() * from, y1 = v.getHeight() * to;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y1, 0));
	}

	/** Starts a screen of the app by an explicit intent from its own context; ".ui.X" is under the app's package. */
	public void open(String className) {
		open(className, "");
	}

	/** As open(className), with int extras written KEY=N, separated by spaces. */
	public void open(String className, String extras) {
		Activity top = activity();
		Intent intent = new Intent().setClassName(top, className.startsWith(".") ? top.getPackageName() + className : className);
		for (String extra : extras.trim().split("\\s+")) {
			if (extra.indexOf('=') > 0) {
				intent.putExtra(extra.substring(0, extra.indexOf('=')), Integer.parseInt(extra.substring(extra.indexOf('=') + 1)));
			}
		}
		top.startActivity(intent);
	}

	private void key(View v, int code) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	public void back() {
		Dialog dialog = dialog();
		if (dialog != null) {
			dialog.onBackPressed();
		} else {
			Activity top = activity();
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
	}

	/** Answers the latest camera or gallery request with this image file. */
	public void photo(File image) throws Exception {
		if (pending.isEmpty()) {
			throw new IllegalStateException("no camera or gallery request is waiting");
		}
		IntentForResult request = pending.remove(pending.size() - 1);
		Intent result = new Intent();
		// The camera, or a crop asked to write a file, leaves the picture where the request said.
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null && output.getPath() != null) {
			copy(image, new File(output.getPath()));
		}
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
			Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
			result.putExtra("data", bitmap);
		} else {
			result.setData(Uri.fromFile(image.getAbsoluteFile()));
		}
		Screen top = stack.get(stack.size() - 1);
		shadowOf(top.activity()).receiveResult(request.intent, Activity.RESULT_OK, result);
		// The screen the camera covered comes back after its result, as the Android the app targets does it.
		top.controller.restart().resume();
	}

	/**
	 * Sets where the phone is, as its GPS and network would report it, and the address there:
	 * province, city, district, street and number, separated by spaces.
	 */
	public void position(double latitude, double longitude, String address) {
		String[] parts = (address + " - - - - -").trim().split("\\s+");
		Address found = new Address(Locale.CHINA);
		found.setAdminArea(parts[0]);
		found.setLocality(parts[1]);
		found.setSubLocality(parts[2]);
		found.setThoroughfare(parts[3]);
		found.setSubThoroughfare(parts[4]);
		found.setAddressLine(0, address);
		found.setLatitude(latitude);
		found.setLongitude(longitude);
		shadowOf(new Geocoder(RuntimeEnvironment.getApplication())).setFromLocation(
				address.length() == 0 ? new ArrayList<Address>() : java.util.Collections.singletonList(found));
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			Location location = new Location(provider);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setAccuracy(30);
			location.setTime(System.currentTimeMillis());
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			if (address.length() > 0) { // the address there comes with the fix (each Geocoder object answers alone here)
				location.setExtras(new android.os.Bundle());
				location.getExtras().putParcelable("address", found);
			}
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).simulateLocation(location);
		}
	}

	/** Delivers a push message to the app's push receiver, as the push service would. */
	public void push(String content) {
		MiPushMessage message = new MiPushMessage();
		message.setContent(content);
		message.setNotified(true);
		MiPushClient.deliverMessage(RuntimeEnvironment.getApplication(), message);
	}

	/** Lets the given seconds pass on the phone's clock, running what falls due. */
	public void waitSeconds(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			Thread.sleep(20);
		}
	}

	// ---- waiting and the back stack

	/**
	 * Waits until the app is quiet: no AsyncTask running, the main looper idle, no screen to
	 * start or close; then describes the screen.
	 */
	public String settle() {
		int quiet = 0;
		for (int round = 0; round < 600 && quiet < 4; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = background.getActiveCount() > 0 || !background.getQueue().isEmpty();
			boolean moved = moveScreens();
			quiet = busy || moved ? 0 : quiet + 1;
			try {
				Thread.sleep(busy ? 20 : 40);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return screen();
	}

	private boolean moveScreens() {
		boolean moved = false;
		Application app = RuntimeEnvironment.getApplication();
		IntentForResult started;
		while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
			shadowOf(app).getNextStartedActivity();
			Intent intent = started.intent;
			if (ours(intent)) {
				launch(intent, started.requestCode);
			} else {
				leftApp.add(describe(intent));
				if (started.requestCode >= 0) {
					if (pending.isEmpty()) {
						// the camera or gallery covers the screen until it answers
						stack.get(stack.size() - 1).controller.pause().stop();
					}
					pending.add(started);
				}
			}
			moved = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			if (s.activity().isFinishing() || s.activity().isDestroyed()) {
				boolean top = i == stack.size() - 1;
				if (top) {
					s.controller.pause();
				}
				s.controller.stop().destroy();
				stack.remove(i);
				if (top && !stack.isEmpty()) {
					Screen under = stack.get(stack.size() - 1);
					if (s.requestCode >= 0) {
						shadowOf(under.activity()).receiveResult(s.activity().getIntent(),
								shadowOf(s.activity()).getResultCode(), shadowOf(s.activity()).getResultIntent());
					}
					under.controller.start().resume();
				}
				moved = true;
			}
		}
		return moved;
	}

	private boolean ours(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		if (intent.getComponent() != null) {
			return intent.getComponent().getPackageName().equals(app.getPackageName());
		}
		return intent.resolveActivity(app.getPackageManager()) != null
				&& intent.resolveActivity(app.getPackageManager()).getPackageName().equals(app.getPackageName());
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent, int requestCode) {
		Application app = RuntimeEnvironment.getApplication();
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: intent.resolveActivity(app.getPackageManager()).getClassName();
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			for (Screen s : stack) {
				s.activity().finish();
			}
		}
		Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top != null && !top.activity().isFinishing()) {
			top.controller.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.add(new Screen(controller, requestCode));
		controller.setup();
		if (top != null && !top.activity().isFinishing()) {
			top.controller.stop();
		}
	}

	// ---- finding views

	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The id of this id name, the app's first, else Android's. */
	public static int idOf(String name) {
		Context ctx = RuntimeEnvironment.getApplication();
		int id = ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
		if (id == 0) {
			id = ctx.getResources().getIdentifier(name, "id", "android");
		}
		if (id == 0) {
			throw new IllegalArgumentException("no id named " + name);
		}
		return id;
	}

	/** The view with this id name: in the open dialog first, else on the screen. */
	public View view(String name) {
		int id = idOf(name);
		Dialog dialog = dialog();
		View v = dialog != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
		if (v == null && activity() != null) {
			v = shown(activity().getWindow().getDecorView(), id);
		}
		if (v == null && activity() != null) {
			v = activity().getWindow().getDecorView().findViewById(id);
		}
		if (v == null) {
			throw new IllegalArgumentException("no view " + name + " on " + (activity() == null ? "no screen"
					: activity().getClass().getSimpleName()));
		}
		return v;
	}

	/** The view with this id that shows on the screen (not on a page beside it), if any. */
	private static View shown(View v, int id) {
		if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first view under v that is a TextView showing this text, if any. */
	public static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private View rowView(AdapterView<?> list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	// ---- describing the screen

	/** The screen as text: the activity, an open dialog, visible texts by id, the toasts since the last screen, intents out. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity top = activity();
		sb.append("screen: ").append(top == null ? "(none: the app has closed)" : top.getClass().getSimpleName()).append('\n');
		if (top != null) {
			describe(top.getWindow().getDecorView(), sb, "  ");
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			sb.append("dialog: ").append(dialog.getClass().getSimpleName()).append('\n');
			describe(dialog.getWindow().getDecorView(), sb, "  ");
		}
		// every toast since the last screen, not only the latest: one can hide another
		List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shownToasts.size(); toasts++) {
			ShadowToast toast = Shadow.extract(shownToasts.get(toasts));
			sb.append("toast: ").append((String) ReflectionHelpers.getField(toast, "text")).append('\n');
		}
		for (String out : leftApp) {
			sb.append("left the app: ").append(out).append('\n');
		}
		leftApp.clear();
		if (!pending.isEmpty()) {
			sb.append("waiting for a photo: ").append(pending.get(pending.size() - 1).intent.getAction()).append('\n');
		}
		if (shotDir != null && top != null) {
			File png = new File(shotDir, String.format("screen-%02d.png", ++shots));
			snapshot(png);
			sb.append("png: ").append(png.getPath()).append('\n');
		}
		return sb.toString();
	}

	private void describe(View v, StringBuilder sb, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = v.getId() > 0 ? entryName(v.getId()) : null;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString();
			if (text.length() == 0 && t.getHint() != null) {
				text = "(" + t.getHint() + ")";
			}
			if (name != null || text.length() > 0) {
				sb.append(indent).append(name == null ? "-" : name).append(": ").append(text.replace('\n', ' '));
				if (v instanceof CompoundButton) {
					sb.append(((CompoundButton) v).isChecked() ? " [on]" : " [off]");
				}
				if (!v.isEnabled()) {
					sb.append(" [disabled]");
				}
				sb.append('\n');
			}
		} else if (name != null && v instanceof ImageView) {
			sb.append(indent).append(name).append(": [image]\n");
		} else if (name != null && v instanceof AdapterView) {
			sb.append(indent).append(name).append(": ").append(((AdapterView<?>) v).getCount()).append(" rows\n");
		} else if (name != null && v instanceof android.webkit.WebView) {
			sb.append(indent).append(name).append(": [page ").append(((android.webkit.WebView) v).getUrl()).append("]\n");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			String inner = v instanceof AdapterView ? indent + "  " : indent;
			for (int i = 0; i < g.getChildCount(); i++) {
				describe(g.getChildAt(i), sb, inner);
			}
		}
	}

	private String entryName(int id) {
		try {
			return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String describe(Intent intent) {
		StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			sb.append(' ').append(intent.getData());
		}
		if (intent.getExtras() != null) {
			sb.append(' ').append(intent.getExtras().keySet());
		}
		return sb.toString();
	}

	/** Draws the screen, and an open dialog over it, into a PNG file. */
	public void snapshot(File png) {
		View root = activity().getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		Dialog dialog = dialog();
		if (dialog != null) {
			View d = dialog.getWindow().getDecorView();
			canvas.drawColor(0x66000000);
			canvas.save();
			canvas.translate(Math.max(0, (w - d.getWidth()) / 2f), Math.max(0, (h - d.getHeight()) / 2f));
			d.draw(canvas);
			canvas.restore();
		}
		try {
			OutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void copy(File from, File to) throws Exception {
		to.getParentFile().mkdirs();
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
	}
}
