/*
 * The constructor stores itself as the single instance, so the newest PFInterface wins, and the
 * static helpers all reach the activity through it; they need a PFInterface to have been built
 * first. Key-value storage lives in the activity's private preferences file named
 * GameEngineActivity.
 */
package klb.android.GameEngine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The engine bridge: the Java side that the game engine and the extension bridges call. One
 * instance exists per GameEngineActivity.
 */
public class PFInterface {
	private static PFInterface instance = null;
	private final Activity activity;

	public PFInterface(Activity activity) {
		this.activity = activity;
		instance = this;
	}

	public static PFInterface getInstance() {
		return instance;
	}

	public static Activity getActivity() {
		return instance.activity;
	}

	/** The call into the engine: code, a number and two strings. */
	public static native void clientControlEvent(int code, int value, String arg1, String arg2);

	/** An alert with one OK button, shown on the activity's UI thread. */
	public static void startAlertDialog(final String title, final String message) {
		final Activity activity = getActivity();
		// runOnUiThread runs the dialog code at once when already on the UI thread, otherwise it
		// posts it.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	/** The app's string of that name in the current locale, else the fallback. */
	public String getLocalizedMessage(String key, String fallback) {
		String message = RClassReference.getString(key);
		return message != null ? message : fallback;
	}

	private static SharedPreferences keyChain() {
		return getActivity().getSharedPreferences("GameEngineActivity", Context.MODE_PRIVATE);
	}

	/** The value stored for that key of that service, or null. */
	public static String getKeyChain(String service, String key) {
		// Keys are stored as "[service]key", so service auth with key id becomes "[auth]id"; a
		// missing key gives null.
		return keyChain().getString("[" + service + "]" + key, null);
	}

	public static void setKeyChain(String service, String key, String value) {
		keyChain().edit().putString("[" + service + "]" + key, value).commit();
	}

	public String getBacktracePath() {
		File dir = new File(activity.getFilesDir(), "backtrace");
		// Creates the directory when it is missing; the path is returned in both cases.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
