/*
 * Looks strings up by resource name through PFInterface's activity, so a PFInterface must exist
 * first; the other getters pass fixed names to getString.
 */
package klb.android.GameEngine;

import android.content.Context;

/**
 * Reads the app's string resources by name.
 */
public class RClassReference {

	/** The app's string of that name, or null where the app has none. */
	public static String getString(String name) {
		Context context = PFInterface.getActivity();
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		// getIdentifier gives 0 for an unknown name, which becomes null here.
		return id == 0 ? null : context.getString(id);
	}

	public static String getBacktraceTokenString() {
		return getString("backtrace_token");
	}

	public static String getBacktraceURLString() {
		return getString("backtrace_url");
	}

	public static String getAdUnitID() {
		return getString("admob_rewarded_ad_unit_id");
	}
}
