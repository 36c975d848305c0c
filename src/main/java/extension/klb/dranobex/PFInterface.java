/*
 * Exposes the Dranobex SDK's shared instance through static calls that never throw. Each one
 * catches any Exception and returns false or null when anything fails.
 */
package extension.klb.dranobex;

import android.app.Activity;
import android.util.Log;

import com.tallerex.dranobex.sdk.android.api.Dranobex;

public class PFInterface {
	/**
	 * Returns false if getting the instance or the query throws.
	 */
	public static boolean dranobexIsAuthorized() {
		boolean isAuth = false;
		try {
			Dranobex bush = Dranobex.getSharedInstance();
			isAuth = bush.isAuthorized();
			Log.d("Dranobex", "authorized:" + isAuth); //debug
		} catch (Exception e) {
		}
		
		return isAuth;
	}
	
	/**
	 * True means the authorization call returned without throwing, not that the user is now
	 * authorized. The activity comes from the engine's PFInterface.
	 */
	public static boolean dranobexAuthorize() {
		boolean ret = false;
		try{
			Dranobex bush = Dranobex.getSharedInstance();
			Activity activity = klb.android.GameEngine.PFInterface.getActivity();
			bush.authorization(activity);
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
	
	public static boolean dranobexRemoveUser() {
		boolean ret = false;
		try{
			Dranobex bush = Dranobex.getSharedInstance();
			bush.removeUserInfo();
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
	
	public static String dranobexGetAccessToken() {
		String token = null;
		try {
			Dranobex bush = Dranobex.getSharedInstance();
			token = bush.getAccessToken();
		} catch (Exception e) {
		}
		return token;
	}
	
	public static String dranobexGetUserId() {
		String userId = null;
		try {
			Dranobex bush = Dranobex.getSharedInstance();
			// If getCurrentUser yields null, the resulting NullPointerException is caught and null
			// is returned.
			userId = bush.getCurrentUser().getUserId();
			if( userId != null ) {
				Log.d("Dranobex", "userId:" + userId); //debug
			} else {
				userId = null;
			}
		} catch (Exception e) {
		}
		
		return userId;
	}
}
