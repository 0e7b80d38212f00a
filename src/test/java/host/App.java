package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.dorrefen.lordsandknights.activities.StartScreenActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import standin.GameServer;

/**
 * The app on its host: starts the stand-in game server and the launcher activity, and then is
 * used as a person uses it: tap a view, type into a field, press back, read the screen. Between
 * steps it runs the main looper and waits for the network, starts the activities the app starts
 * and returns their results when they finish. A view is named by "#id", by its text (where "*" stands for any text),
 * or by "@drawable" for the image it shows.
 */
public class App {
	/**
	 * The Wi-Fi address start() gives the device unless it is told otherwise.
	 */
	public static final String MAC = "00:11:22:33:44:55";

	public final GameServer server;
	/**
	 * The activities the app started, with the launcher first and the top last. Every entry is set
	 * up and not yet destroyed.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Maps each activity that asked for a result to the intent it started. The entry is dropped
	 * once the result is delivered.
	 */
	private final Map<Activity, Intent> requests = new HashMap<>();
	/** The services the app started; the app's own ones run, the host's (such as push) are not here. */
	public final List<Intent> startedServices = new ArrayList<>();
	/**
	 * Controllers of the services built from startedServices, kept so that stopServices can
	 * destroy them.
	 */
	private final List<org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new ArrayList<>();

	private App(GameServer server) {
		this.server = server;
	}

	/** Starts the stand-in and the app on a device whose Wi-Fi has the given address (or none). */
	public static App start(String mac, GameServer server) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The Wi-Fi info is set before the launcher starts, so the app reads this address from its
		// first look.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		App app = new App(server);
		app.launch(new Intent(context, StartScreenActivity.class));
		// Settles so the start screen's first requests have been answered before a test looks at
		// it.
		app.settle();
		return app;
	}

	public static App start() throws Exception {
		return start(MAC, GameServer.start(GameServer.appPort()));
	}

	/** A returning player: the device holds the login of an existing account. */
	public static App startAs(String login, String password) throws Exception {
		return startAs(login, password, GameServer.start(GameServer.appPort()));
	}

	public static App startAs(String login, String password, GameServer server) throws Exception {
		// commit writes synchronously, so the app finds the login at its first read.
		RuntimeEnvironment.getApplication().getSharedPreferences("LoginAndPassword", 0).edit()
				.putString("login", login).putString("password", password).commit();
		return start(MAC, server);
	}

	/** The example account of the stand-in's world, connected: the game frame with its castle tab. */
	public static App play() throws Exception {
		return play(GameServer.start(GameServer.appPort()));
	}

	public static App play(GameServer server) throws Exception {
		return startAs("player@example.com", hash("secret"), server)
				.tap("#background");
	}

	public void stop() {
		server.stop();
	}

	/** A password as the app keeps it: its SHA-256 hash. */
	public static String hash(String password) {
		// Uses the app's own helper, so the value cannot differ from the one the app stores.
		return new com.dorrefen.lordsandknights.MessageDigestHelper().getHashValueForPasswordWithAlgorithm(password, "SHA-256");
	}

	/** How much of a resource (by its id: 1 wood, 3 ore) the current castle holds, as the app knows it. */
	public static int resource(int id) {
		return com.dorrefen.lordsandknights.global.GlobalHelper.currentHabitat.getHabitatResourceDictionary().get(id).getAmount();
	}

	/**
	 * True when at least cost of the resource is gone since it held before, read at start. The
	 * start castle makes one of each a second meanwhile, and each reading may be a tick behind.
	 */
	public static boolean spent(int id, int before, long start, int cost) {
		// For example, a cost of 60 with 3 s gone since start allows a drop of 60 − 3 − 2 = 55.
		// Milliseconds are cut down to whole seconds.
		return before - resource(id) >= cost - (System.currentTimeMillis() - start) / 1000 - 2;
	}

	/** Another player of the stand-in's world, connected from another device. */
	public static class Other {
		private final String cookie;

		public Other(String login, String password) throws Exception {
			java.net.HttpURLConnection http = request("LoginAction/connect", null, "login", login, "password", password, "worldId", "1");
			// Keeps only the name=value of the first cookie, dropping its attributes. A reply
			// without Set-Cookie makes this throw.
			cookie = http.getHeaderField("Set-Cookie").split(";")[0];
		}

		public String post(String action, String... keysAndValues) throws Exception {
			return postAs(cookie, action, keysAndValues);
		}
	}

	/** Stops the app's running services of that class, as a device without them would have none. */
	public App stopServices(Class<? extends android.app.Service> type) {
		// Only services that manageActivities built are reached. A started service without a
		// component never is.
		for (org.robolectric.android.controller.ServiceController<? extends android.app.Service> service : services) {
			if (type.isInstance(service.get())) {
				service.destroy();
			}
		}
		return settle();
	}

	/** Sends an action to the stand-in's world server as another client would; returns its answer. */
	public static String post(String action, String... keysAndValues) throws Exception {
		return postAs(null, action, keysAndValues);
	}

	/** The same, with a session cookie (such as one the app holds). */
	public static String postAs(String cookie, String action, String... keysAndValues) throws Exception {
		return new String(request(action, cookie, keysAndValues).getInputStream().readAllBytes(), "UTF-8");
	}

	private static java.net.HttpURLConnection request(String action, String cookie, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Arguments come in key, value pairs, and an odd count throws on the last key. Only values
		// are URL-encoded: "note", "a b" gives note=a+b.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(java.net.URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		// Always the local host at the app's port, the port on which the servers of App.start
		// listen.
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + GameServer.appPort()
				+ "/DORREFEN/WebObjects/BKWorldServer.woa/wa/" + action).openConnection();
		if (cookie != null) {
			http.setRequestProperty("Cookie", cookie);
		}
		// With output on, HttpURLConnection sends a POST. Nothing is read here, so the request
		// completes at the caller's first read of the reply or a header.
		http.setDoOutput(true);
		http.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return http;
	}

	public Activity top() {
		// Throws when no activity was ever launched.
		return stack.get(stack.size() - 1).get();
	}

	/** The activity that shows the screen: the game frame's current tab activity, or the top one. */
	public Activity screenActivity() {
		Activity top = top();
		if (top instanceof android.app.ActivityGroup) {
			// The group has no current activity before its first tab starts, so the group itself
			// shows then.
			Activity child = ((android.app.ActivityGroup) top).getCurrentActivity();
			return child == null ? top : child;
		}
		return top;
	}

	// ------------------------------------------------------------------------------------------
	// Running

	private void launch(Intent intent) {
		// An intent that no activity of the manifest takes is dropped.
		Class<? extends Activity> cls = activityClass(intent);
		if (cls == null) {
			return;
		}
		if (!stack.isEmpty()) {
			// A start of the top's own class that carries data goes to the top's onNewIntent
			// instead of a second copy.
			if (top().getClass() == cls && intent.getData() != null) {
				stack.get(stack.size() - 1).newIntent(intent);
				return;
			}
			// The covered activity is paused and stopped, as Android does when another comes on
			// top.
			stack.get(stack.size() - 1).pause().stop();
		}
		// setup runs create, start and resume, and makes the activity visible.
		stack.add(Robolectric.buildActivity(cls, intent).setup());
	}

	/** The activity that the manifest declares for the intent, as Android resolves it; null when none does. */
	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		try {
			// No match, a match without an activity, and a class not on the class path all give
			// null.
			return info == null || info.activityInfo == null ? null : (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** Starts what the app asked to start and closes what it finished; true when anything changed. */
	private boolean manageActivities() {
		boolean changed = false;
		Application application = RuntimeEnvironment.getApplication();
		ShadowActivity.IntentForResult started;
		// Each pass reads the starts of the current top, so an activity started here that at once
		// starts another is followed too.
		while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			Activity requester = top();
			launch(started.intent);
			// requestCode -1 is a plain start. A start that pushed no new activity (dropped, or
			// sent to onNewIntent) has no one to answer.
			if (started.requestCode >= 0 && top() != requester) {
				requests.put(requester, started.intent);
			}
			changed = true;
		}
		// the same starts, as the plain list holds them
		while (shadowOf(application).getNextStartedActivity() != null) {
		}
		Intent service;
		// Every started service is recorded. Only those with an explicit component are built,
		// created and given one start command.
		while ((service = shadowOf(application).getNextStartedService()) != null) {
			startedServices.add(service);
			if (service.getComponent() != null) {
				try {
					services.add(Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service)
							.create().startCommand(0, 1));
				} catch (ClassNotFoundException e) {
					// Unlike an unknown activity, an unknown service class fails the test.
					throw new IllegalStateException(e);
				}
			}
		}
		// a tab activity that finishes finishes its frame, as Activity.finishFromChild does
		if (screenActivity() != top() && screenActivity().isFinishing() && !top().isFinishing()) {
			top().finishFromChild(screenActivity());
		}
		// The bottom activity is never removed, even while finishing, so top() always has one.
		while (stack.size() > 1 && top().isFinishing()) {
			ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
			ShadowActivity finished = shadowOf(done.get());
			// The finished activity goes through pause, stop and destroy before its requester
			// hears back.
			done.pause().stop().destroy();
			Activity back = top();
			Intent request = requests.remove(back);
			if (request != null) {
				// The result arrives before the requester restarts and resumes, in the order
				// Android uses.
				shadowOf(back).receiveResult(request, finished.getResultCode(), finished.getResultIntent());
			}
			stack.get(stack.size() - 1).restart().resume();
			changed = true;
		}
		return changed;
	}

	/** Runs the app until it has nothing left to do for a moment: no message, request or start. */
	public App settle() {
		// quiet is counted in looks, not in time, so that a pause of the whole JVM does not end it
		int quiet = 0;
		// 20 s of wall time at most. settle returns then even if the app is still busy, and does
		// not fail.
		long deadline = System.currentTimeMillis() + 20000;
		// 20 quiet looks in a row of about 20 ms each, so at least some 400 ms of quiet.
		while (System.currentTimeMillis() < deadline && quiet < 20) {
			shadowOf(Looper.getMainLooper()).idle();
			// A change, server work, an app thread at work or a pending message sets the count
			// back to 0.
			quiet = manageActivities() || server.busy() || appWorking() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
			sleep(20);
		}
		return this;
	}

	/** True while a thread other than this one runs the app's code (a request, a parse). */
	private static boolean appWorking() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// Waiting threads count as idle even when parked in app code. RUNNABLE and BLOCKED
			// threads count as work.
			if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() == Thread.State.WAITING
					|| thread.getKey().getState() == Thread.State.TIMED_WAITING) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.dorrefen.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Lets the app's own clock and timers run for the given time. */
	public App pass(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// The looper's clock moves 50 ms for each 50 ms of wall time, so about millis of
			// looper time passes in all.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			manageActivities();
			sleep(50);
		}
		return settle();
	}

	/** Pauses the app and resumes it, as turning the display off and on does. */
	public App pauseAndResume() {
		// Only the top is paused and resumed, and it is not stopped.
		stack.get(stack.size() - 1).pause().resume();
		return settle();
	}

	public App waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		// Unlike settle, running past the 20 s fails the test and shows the screen's text.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("the app did not get there; it shows:\n" + screen());
			}
			shadowOf(Looper.getMainLooper()).idle();
			manageActivities();
			sleep(50);
		}
		return settle();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so that the thread's owner still sees it.
			Thread.currentThread().interrupt();
		}
	}

	// ------------------------------------------------------------------------------------------
	// Using

	/** The dialog on top of the screen, if one shows. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Dismissed dialogs stay in the list, so the newest one still showing counts.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		Dialog dialog = dialog();
		if (dialog != null) {
			// The dialog comes first, so its views win over same-named ones behind it.
			roots.add(dialog.getWindow().getDecorView());
		}
		roots.add(top().getWindow().getDecorView());
		return roots;
	}

	/** The shown view with that "#id" or text, looked up in the dialog first, then on the screen. */
	@SuppressWarnings("unchecked")
	public <T extends View> T view(String name) {
		for (View root : roots()) {
			View found = find(root, name);
			if (found != null) {
				return (T) found;
			}
		}
		throw new AssertionError("no " + name + " on the screen; it shows:\n" + screen());
	}

	public boolean shows(String name) {
		for (View root : roots()) {
			if (find(root, name) != null) {
				return true;
			}
		}
		return false;
	}

	private View find(View view, String name) {
		// isShown is false for a hidden view or one under a hidden parent, so whole hidden
		// subtrees are skipped.
		if (!view.isShown()) {
			return null;
		}
		if (matches(view, name)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean matches(View view, String name) {
		if (name.startsWith("@")) {
			android.graphics.drawable.Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
			// Only an ImageView's own drawable counts, compared by the resource it was made from.
			// A background does not count.
			return image != null && shadowOf(image).getCreatedFromResId() == view.getResources().getIdentifier(name.substring(1), "drawable", view.getContext().getPackageName());
		}
		if (name.startsWith("#")) {
			// getIdentifier gives 0 for an unknown name and views without an id have -1, so this
			// check keeps such views from matching each other.
			return view.getId() > 0 && view.getId() == view.getResources().getIdentifier(name.substring(1), "id", view.getContext().getPackageName());
		}
		// A field's typed text is no label, so fields never match by text.
		if (!(view instanceof TextView) || view instanceof EditText) {
			return false;
		}
		String text = ((TextView) view).getText().toString().trim();
		// The name is quoted for the regex and each "*" becomes .*, so "Spearman*" turns into
		// \QSpearman\E.*\Q\E. The whole trimmed text must match.
		return name.contains("*") ? text.matches(("\\Q" + name + "\\E").replace("*", "\\E.*\\Q")) : text.equals(name);
	}

	/** Taps the view: its touch listener gets the touch, or it (or the row it sits in) is clicked. */
	public App tap(String name) {
		return tap(view(name));
	}

	/** Taps the view named so in the row of the text: the innermost group that holds both. */
	public App tapIn(String row, String name) {
		return tap(in(row, name));
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T in(String row, String name) {
		View group = view(row);
		View found = null;
		// The search widens one parent at a time from the row's view, so the nearest match in the
		// same row wins over others on the screen.
		while (found == null && group.getParent() instanceof ViewGroup) {
			group = (View) group.getParent();
			found = find(group, name);
		}
		if (found == null) {
			throw new AssertionError("no " + name + " by " + row + "; the screen shows:\n" + screen());
		}
		return (T) found;
	}

	/** Drags the slider in the row of the text to the given step: touch, move, let go. */
	public App slide(String row, int progress) {
		View group = view(row);
		List<android.widget.SeekBar> bars = new ArrayList<>();
		while (bars.isEmpty() && group.getParent() instanceof ViewGroup) {
			group = (View) group.getParent();
			collect(group, android.widget.SeekBar.class, bars);
		}
		// The first slider in the nearest group that holds one. Throws when there is none.
		android.widget.SeekBar bar = bars.get(0);
		// SeekBar has no getter for its listener, so it is read from the field.
		android.widget.SeekBar.OnSeekBarChangeListener listener = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
		// The listener hears tracking start and stop around the change, as with a finger.
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
		return settle();
	}

	/** Presses the enter key in the field, as the keyboard's enter or done key does. */
	public App enter(String name) {
		// A label names its field: the first shown field under the label's parent.
		View field = view(name) instanceof EditText ? view(name) : null;
		if (field == null) {
			List<EditText> fields = new ArrayList<>();
			collectFields((View) view(name).getParent(), fields);
			field = fields.get(0);
		}
		field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
		return settle();
	}

	private App tap(View view) {
		// a row of a list, such as a context menu's item, is clicked through its list
		for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return settle();
			}
		}
		// Climbs to the nearest view that takes touches or clicks. At the root it stops with
		// whatever it has reached.
		while (!hasTouchListener(view) && !view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		if (hasTouchListener(view)) {
			long now = SystemClock.uptimeMillis();
			// Down and up at (1, 1) of the view, at the same moment.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		} else {
			view.performClick();
		}
		return settle();
	}

	/** Taps the view at (x, y) of its own pixels, with a touch down and up. */
	public App tapAt(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		return settle();
	}

	/** Drags a finger across the view from one point to another, in ten moves. */
	public App drag(View view, float fromX, float fromY, float toX, float toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Move i of 10 lies i tenths of the way along. From (0, 0) to (100, 50), the third
			// move is at (30, 15).
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
		return settle();
	}

	/** Draws the view as a frame on the screen does; returns what it drew (Robolectric's record). */
	public String draw(View view) {
		android.graphics.Canvas canvas = new android.graphics.Canvas();
		view.draw(canvas);
		// Settles so that work the drawing posted has run before the record is read.
		settle();
		return org.robolectric.shadows.ShadowCanvas.visualize(canvas);
	}

	private static boolean hasTouchListener(View view) {
		// A View keeps its listeners in a holder created only when the first listener is set, so
		// the holder may be null.
		Object info = ReflectionHelpers.getField(view, "mListenerInfo");
		return info != null && ReflectionHelpers.getField(info, "mOnTouchListener") != null;
	}

	public App longTap(String name) {
		view(name).performLongClick();
		return settle();
	}

	/** Types into the field with that "#id", or into the field in the row of that label. */
	public App type(String name, String text) {
		List<EditText> fields = new ArrayList<>();
		// A "#id" is searched from the view itself and a label from its parent. The first field
		// found gets the text, with no key events.
		collectFields(name.startsWith("#") ? view(name) : (View) view(name).getParent(), fields);
		fields.get(0).setText(text);
		return settle();
	}

	private static void collectFields(View view, List<EditText> fields) {
		collect(view, EditText.class, fields);
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (!view.isShown()) {
			return;
		}
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/** Presses the dialog's button: AlertDialog.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
	public App press(int button) {
		((AlertDialog) dialog()).getButton(button).performClick();
		return settle();
	}

	public App back() {
		Dialog dialog = dialog();
		if (dialog != null) {
			// A shown dialog gets the back press first, as it has the focus.
			dialog.onBackPressed();
		} else {
			screenActivity().onBackPressed();
		}
		return settle();
	}

	/** The texts the screen shows, a line each: the dialog on top, then the activity. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		for (View root : roots()) {
			dump(root, out);
			out.append("----\n");
		}
		return out.toString();
	}

	private static void dump(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Only ids of the app (package 0x7f) or the framework (0x01) are named. Others, such
			// as generated ones, have no entry name.
			String id = (view.getId() >>> 24) == 0x7f || (view.getId() >>> 24) == 0x01 ? idName(view) : "";
			out.append(view instanceof EditText ? "[" : "").append(((TextView) view).getText()).append(view instanceof EditText ? "]" : "")
					.append(id.isEmpty() ? "" : "  #" + id).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				dump(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static String idName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public String text(String name) {
		// The named view must be a TextView, or this throws.
		return ((TextView) view(name)).getText().toString();
	}
}
