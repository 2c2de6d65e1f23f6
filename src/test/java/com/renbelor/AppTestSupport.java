/*
 * Base class for the app's Robolectric tests. Before each test it starts a WeiboServer from a seed
 * file and sets the renbelor.server system property to its address. After each test it waits for
 * the app's background workers and then stops the server. The static helpers drive screens as a
 * user would (typing, clicking, pulling a list, logging in), waiting by running the main looper
 * until a condition holds. call, as and post go straight through HttpManager's data center, using
 * the token kept in UserChangeListener, for tests that need data without the screens.
 */
package com.renbelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renbelor.datacenter.HttpManager;
import com.renbelor.datacenter.HttpManager.HttpMethod;
import com.renbelor.datacenter.IDataCenter;
import com.renbelor.login.LoginActivity;
import com.renbelor.tools.MD5Generator;
import com.renbelor.tools.UserChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import weiboapi.WeiboServer;

/**
 * Starts the server stand-in for each test, points the app at it and drives screens as a user.
 */
public abstract class AppTestSupport {
	/**
	 * These accounts exist in the seed data; the tests expect CREATOR to log in as the owner and
	 * MEMBER as a plain member.
	 */
	public static final String CREATOR = "service@weibo.example";
	public static final String CREATOR_PW = "service123";
	public static final String MEMBER = "member@weibo.example";
	public static final String MEMBER_PW = "member123";

	protected WeiboServer server;

	@Before
	public void startServer() throws Exception {
		// Reports external storage as mounted to the app under test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startServer("seed.json");
	}

	/** Starts the stand-in anew with another seed file of src/test/resources/seed. */
	protected void startServer(String seed) throws Exception {
		// A server already running from this test is stopped first, so only one is ever active.
		if (server != null) {
			server.stop();
		}
		// Port 0 is passed, so the real address is read back from getBase on the next line.
		server = new WeiboServer(0, new File("src/test/resources/seed/" + seed));
		System.setProperty("renbelor.server", server.getBase());
		// Clears the stored token, so nothing from an earlier server or test carries over into the
		// next request.
		UserChangeListener.getUser().setToken("");
	}

	@After
	public void stopServer() {
		// The server is stopped only after no app-started thread is left in its Looper, with the
		// same ten-second limit as any waitFor.
		waitFor(() -> !workerLeft());
		server.stop();
	}

	/** Whether a thread that the app started still waits in its Looper after its request. */
	private static boolean workerLeft() {
		// A thread counts when its stack has Looper.loop and, further along the array, a
		// com.renbelor. frame. Stack arrays list the innermost call first, so this means app code
		// is the caller that entered the loop.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			boolean looping = false;
			for (StackTraceElement frame : stack) {
				looping |= frame.getClassName().equals("android.os.Looper") && frame.getMethodName().equals("loop");
				if (looping && frame.getClassName().startsWith("com.renbelor.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier condition) {
		// Ten-second limit; when it passes, the test fails with "timed out".
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			// Each round runs the main looper's due tasks, then sleeps 20 ms so that background
			// threads can post their results.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last idle runs work that was posted just as the condition turned true. With a
		// condition already true, this is the only idle, which tests use to flush the main looper
		// once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Holds the main thread back for a second while a load's worker answers and fails if the
	 * list's data changes behind the list meanwhile: its next layout would throw.
	 */
	public static void assertListKeptInStep(ListView list) throws InterruptedException {
		// Compares the ListView's own count with its adapter's every 10 ms for one second, without
		// idling the main looper, so any change seen can only come from another thread.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			assertEquals("the list's data changed off the main thread", list.getCount(), list.getAdapter().getCount());
			Thread.sleep(10);
		}
	}

	/** Waits for the activity to start another one and gives its intent. */
	public static Intent nextStarted(Activity activity) {
		// The array lets the lambda keep the intent it popped. Each call removes that intent from
		// the activity's queue.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Logs in through the login screen and gives the intent of the screen it opens. */
	public static Intent login(String email, String password) {
		// Gives the started intent without opening that screen; open does that part.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_user, email);
		type(login, R.id.et_login_password, password);
		login.findViewById(R.id.btn_login).performClick();
		return nextStarted(login);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Names one data-center request as a lambda that receives the event to report to and the
	 * current token.
	 */
	public interface Call {
		void send(IDataCenter.IDataCenterEvent event, String token) throws Exception;
	}

	/** Makes one call through the app's data center as the logged-in user and gives its result. */
	public static Object call(Call call) throws Exception {
		// answer[0] is read as soon as send returns, with no waiting, so the reply must have
		// arrived by then. A failure callback throws AssertionError at once.
		final String[] answer = new String[1];
		call.send(new IDataCenter.IDataCenterEvent() {
			@Override
			public void onDataRequestSucc(String content) {
				answer[0] = content;
			}

			@Override
			public void onDataRequestFail(int errcode, String errMsg) {
				throw new AssertionError("request failed: " + errcode);
			}
		}, UserChangeListener.getUser().getAccessToken());
		// A reply without a "result" key fails, with the whole reply as the message.
		if (!new JSONObject(answer[0]).has("result")) throw new AssertionError(answer[0]);
		return new JSONObject(answer[0]).get("result");
	}

	/** Acts as that account in later calls, without the screens. */
	public static void as(String email, String password) throws Exception {
		// The token is cleared first, so the login request goes out without the previous account's
		// token.
		UserChangeListener.getUser().setToken("");
		// The password is sent as its lowercase MD5 hex, and the access_token from the result
		// becomes the token for later calls.
		JSONObject token = (JSONObject) call((e, t) -> HttpManager.getDataCenter().login(e, HttpMethod.POST, email,
				MD5Generator.getMD5(password), "YOUR_APP_KEY"));
		UserChangeListener.getUser().setToken(token.getString("access_token"));
	}

	/** Posts a weibo as the logged-in user and gives its id. */
	public static int post(String text) throws Exception {
		// The weibo_id of the reply's result object is the new post's id.
		return ((JSONObject) call((e, t) -> HttpManager.getDataCenter().sendWeibo(e, HttpMethod.PICPOST, t, text, null)))
				.getInt("weibo_id");
	}

	/** Pulls the list down far enough to refresh, as a finger would. */
	public static void pull(View container) {
		long now = SystemClock.uptimeMillis();
		// All moves are at x 100 and 10 ms apart, going from y 10 to 130 in total.
		int[] ys = { 10, 30, 50, 110, 130 };
		container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			container.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		// ACTION_UP at the last position ends the gesture 100 ms after it began.
		container.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 130, 0));
	}

	/** Every text the view tree shows, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// Views that are invisible or gone are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty TextView adds its hint in brackets, so empty fields still appear in
			// assertion messages. EditText counts too, since it is a TextView.
			out.add(tv.getText().length() > 0 ? tv.getText().toString() : "[" + tv.getHint() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
