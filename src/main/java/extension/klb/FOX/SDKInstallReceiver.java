/*
 * Broadcast receiver that forwards each intent to the ad SDK's InstallReceiver, then to
 * KLBExtensionRuntime's install-referrer handler, logging and swallowing any exception.
 */
package extension.klb.FOX;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.appAdForce.android.InstallReceiver;

public class SDKInstallReceiver extends BroadcastReceiver {

	private InstallReceiver mFOX_InstallReceiver = null;
	public SDKInstallReceiver(){
		// Each instance of this receiver creates its own delegate InstallReceiver at construction.
		mFOX_InstallReceiver		= new InstallReceiver();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("SDKInstallReceiver", "onReceive");
		try {
			// Both calls share one try block, so if this one throws, the runtime's handler is
			// skipped.
			mFOX_InstallReceiver.onReceive(context, intent);
			klb.android.GameEngine.KLBExtensionRuntime.getInstance().onReceiveInstallReferrer(context, intent);
		} catch ( Exception ex ) {
			Log.e( "SDKInstallReceiver",
					"catch exception in onReceive" + ex.getMessage() );
		}
	}
}
