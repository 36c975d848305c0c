/*
 * Bridges a Google Play services sign-in client (Plus API with the login scope) to native code
 * through pfExtensionCallback. The host activity must call afterOnCreate first, which stores the
 * activity and builds the client, and then call afterOnStart and beforeOnActivityResult from its
 * own lifecycle methods. All state is static, and the single instance me only serves as the
 * callback object, so the connection callbacks and the static entry points share the same flags.
 * connectPfGameService starts an explicit login. A failed connection then opens the resolution UI,
 * its result returns through beforeOnActivityResult, and a successful connection reports
 * CMD_CONNECTED to native code.
 */
package extension.klb.LovelivePlatformGameAccountsIntegration;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

public class PFInterface implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{
    
    /**
     * Command codes passed as the first argument of pfExtensionCallback.
     */
    static final int CMD_CONNECTED         = 0;
    static final int CMD_CONNECT_FAILED    = 1;
    /* Request code used to invoke sign in user interactions. */
    private static final int RC_SIGN_IN = 9999;
    /* A flag indicating that a PendingIntent is in progress and prevents us from starting further intents. */
    private static boolean mIntentInProgress;
    static Activity             mActivity;
	/**
	 * Set by connectPfGameService. While true, a failed connection opens the resolution UI, and
	 * onConnected reports CMD_CONNECTED and then clears it.
	 */
	private static	boolean		isEnableGoogleLoginIntent = false;
	/**
	 * Starts true and is only ever set false, by connectPfGameService. While true, afterOnStart
	 * connects silently and failures are not reported. Afterwards afterOnStart skips connect, and
	 * a failure outside an active login reports CMD_CONNECT_FAILED.
	 */
	private static	boolean		isEnableGoogleLoginCallback = true;
    
    /**
     * The only instance, registered as the listener on every client that buildGoogleApiClient
     * creates.
     */
    static PFInterface me = new PFInterface();
    
    private static GoogleApiClient  mGoogleApiClient;
    private static ConnectionResult mConnectionResult;
    
    private static Person currentUser;
    
    public PFInterface(){
    }
    
    public static void afterOnCreate(final Activity activity, final Bundle savedInstanceState) {
        // The activity must be stored first because buildGoogleApiClient reads mActivity.
        mActivity = activity;
        mGoogleApiClient = buildGoogleApiClient();
    }
    
    public static void afterOnStart() {
    	if( isEnableGoogleLoginCallback ){
    		mGoogleApiClient.connect();
    	}
    }
    
    public static boolean beforeOnActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        boolean isConsumed = false;
        // Returns true only for RC_SIGN_IN, marking the result as handled here.
        if (requestCode == RC_SIGN_IN) {
            mIntentInProgress = false;
            // A cancelled or failed resolution clears the login flag before reconnecting, so the
            // next failure is not resolved again. If connectPfGameService ran earlier, that
            // failure reports CMD_CONNECT_FAILED instead.
            if (resultCode != Activity.RESULT_OK) {
                isEnableGoogleLoginIntent = false;
                mGoogleApiClient.connect();
            }
            else{
                // After RESULT_OK a reconnect starts unless one is already in progress.
                if (!mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
            }
            isConsumed = true;
        }
        return isConsumed;
    }
    
    private static GoogleApiClient buildGoogleApiClient() {
        return new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(me)
                .addOnConnectionFailedListener(me)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }
    
    private void resolveSignInError() {
        // Without a resolution, nothing is launched or reported.
        if (mConnectionResult.hasResolution()) {
            try {
                // Set before launching so that failures arriving while the UI is open are ignored
                // by onConnectionFailed. It is cleared again in beforeOnActivityResult, or right
                // away if sending fails.
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(mActivity, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default state.
                mIntentInProgress = false;
            }
        }
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        
        if (!mIntentInProgress) {
            // Store the ConnectionResult so that we can use it later.
            mConnectionResult = result;
            
            if( isEnableGoogleLoginIntent ){
                resolveSignInError();
            }else{
            	// Error
            	if(!isEnableGoogleLoginCallback){
            		pfExtensionCallback(CMD_CONNECT_FAILED, "");
            	}
            }
        }
    }
    
    @Override
    public void onConnected(Bundle connectionHint) {
        // The person is fetched on every connection, silent ones included, so getPlayerId also
        // works after the connect in afterOnStart.
        currentUser = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        
        if(isEnableGoogleLoginIntent){
            pfExtensionCallback(CMD_CONNECTED, "");
            
            isEnableGoogleLoginIntent = false;
        }
    }
    
    @Override
    public void onConnectionSuspended(int cause) {
    }

	public static void connectPfGameService(){
		isEnableGoogleLoginIntent = true;
		isEnableGoogleLoginCallback = false;
		// While still connecting nothing is done here, because the login flag set above makes
		// onConnected report the result.
		if(mGoogleApiClient.isConnecting() || mGoogleApiClient.isConnected()){
            if( mGoogleApiClient.isConnected() ){
                pfExtensionCallback(CMD_CONNECTED, "");
            }
        }
        else{
            mGoogleApiClient.connect();
        }
	}

	public static String getPlayerId(){
		// currentUser is only set in onConnected, so this needs a prior successful connection.
		return currentUser.getId();
	}

	public static boolean isConnectedPfGameService(){
		return mGoogleApiClient.isConnected();
	}
	
	public static boolean disconnectPfGameService(){
		boolean canDisconnect = false;
		
		// Returns false and does nothing when not connected. After revoking, a new client replaces
		// the old one, and the next connect call runs on that new client.
		if(mGoogleApiClient.isConnected()){
			canDisconnect = true;
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
        	mGoogleApiClient = buildGoogleApiClient();
		}
		
		return canDisconnect;
	}

    public static native void pfExtensionCallback(int cmd,String strData);
}
