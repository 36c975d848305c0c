/*
 * Shared test harness. Robolectric shadows replace the native callbacks of three bridges and
 * record each call as a line in the static received list. Helpers start GameEngineActivity, run
 * the main looper, poll for work from other threads, read ShadowLog by tag and set private static
 * fields by reflection. start clears received and the log first, so tests compare only what
 * happened after their own start. startWithService builds on start.
 */
package klb.android.GameEngine;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import klb.android.GameEngine.billing.BillingManager;

/** The engine's side in tests: its native calls are recorded, and the game's activity is started. */
public class Engine {
	/**
	 * Lines added by the shadows below in call order, and cleared by start.
	 */
	public static final List<String> received = new ArrayList<String>();

	@Implements(PFInterface.class)
	public static class Bridge {
		@Implementation
		protected static void clientControlEvent(int code, int value, String arg1, String arg2) {
			// Recorded as code,value,arg1,arg2, so a null argument appears as the text null.
			received.add(code + "," + value + "," + arg1 + "," + arg2);
		}
	}

	@Implements(extension.klb.Firebase.PFInterface.class)
	public static class Firebase {
		@Implementation
		protected static void onAdMobCallback(int kind, int cmd, String args) {
			// args is dropped and only kind and cmd are kept, for example onAdMobCallback 1,0.
			received.add("onAdMobCallback " + kind + "," + cmd);
		}
	}

	@Implements(extension.klb.LovelivePlatformGameAccountsIntegration.PFInterface.class)
	public static class Accounts {
		@Implementation
		protected static void pfExtensionCallback(int cmd, String data) {
			// data is dropped and only cmd is recorded.
			received.add("pfExtensionCallback " + cmd);
		}
	}

	/** Clears what earlier starts left, then starts GameEngineActivity and runs the main looper. */
	public static ActivityController<GameEngineActivity> start() {
		return start(null);
	}

	/** The same, with the intent that opens the activity (null: a launcher start). */
	public static ActivityController<GameEngineActivity> start(android.content.Intent intent) {
		// Runs before the clears and the build, so anything it logs or records is cleared as well.
		BillingManager.onDestroy();
		received.clear();
		ShadowLog.clear();
		// setup runs create, start, postCreate, resume and visible, and idle then runs the work
		// those steps posted to the main looper.
		ActivityController<GameEngineActivity> controller = Robolectric.buildActivity(GameEngineActivity.class, intent).setup();
		idle();
		return controller;
	}

	/**
	 * Starts the account service's stand-in, with Honoka signed in as token-1, points the SDK at
	 * it, then starts GameEngineActivity signed out of the SDK.
	 */
	public static com.tallerex.dranobex.server.PersonApiServer startWithService() throws Exception {
		com.tallerex.dranobex.server.PersonApiServer service = new com.tallerex.dranobex.server.PersonApiServer();
		service.signIn("token-1", "u100", "Honoka", new byte[] { 7 });
		// Set before start, so the SDK is already pointed at this service when the activity
		// starts.
		System.setProperty("dranobex.base_url", service.getBaseUrl());
		start();
		// Removes stored user info, so the activity is signed out even though the service has a
		// signed-in user.
		com.tallerex.dranobex.sdk.android.api.Dranobex.getSharedInstance().removeUserInfo();
		return service;
	}

	public static void idle() {
		// Runs only tasks already due on the main looper and does not wait for other threads;
		// until is used for that.
		shadowOf(getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for answers that come from other threads. */
	public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds. It returns without failing if the
		// condition never holds, so the caller's next assertion is what fails.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	/** The messages logged under a tag since the start. */
	public static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Only the message text is kept; the level and any throwable are dropped.
			messages.add(item.msg);
		}
		return messages;
	}

	/** Sets a bridge's static field, as a fresh process would have it. */
	public static void set(Class<?> type, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on the class itself, not inherited ones. A
		// null target works because the field is static, and a static final field would make set
		// throw.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
