/*
 * Creates the engine bridge and the account SDK's state first, then brackets each lifecycle
 * callback with runtime hooks named before or after plus the callback's name. A before hook runs
 * ahead of super and an after hook follows it; onCreate, onStart and onStop dispatch only after
 * hooks, and onDestroy none. Bridges thus see each event both before and after the framework
 * handles it.
 */
package klb.android.GameEngine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tallerex.dranobex.sdk.android.impl.util.BsmoHelpers;

import klb.android.GameEngine.billing.BillingManager;

/**
 * The game's activity. It creates the engine bridge, sets up billing and the account SDK, and
 * hands each lifecycle event to the extension bridges.
 */
public class GameEngineActivity extends Activity {
	private final KLBExtensionRuntime runtime = KLBExtensionRuntime.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// PFInterface and BsmoHelpers are set up before the first dispatch, so hooks already find
		// PFInterface.getActivity and the SDK's shared context pointing at this activity.
		new PFInterface(this);
		BsmoHelpers.setup(this);
		runtime.dispatch("afterInitialize");
		runtime.dispatch("afterOnCreate", this, savedInstanceState);
		BillingManager.onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		runtime.dispatch("afterOnStart", this);
	}

	@Override
	protected void onRestart() {
		runtime.dispatch("beforeOnRestart", this);
		super.onRestart();
		runtime.dispatch("afterOnRestart", this);
	}

	@Override
	protected void onResume() {
		runtime.dispatch("beforeOnResume", this);
		super.onResume();
		runtime.dispatch("afterOnResume", this);
	}

	@Override
	protected void onPause() {
		runtime.dispatch("beforeOnPause", this);
		super.onPause();
		runtime.dispatch("afterOnPause", this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		runtime.dispatch("afterOnStop", this);
	}

	@Override
	protected void onDestroy() {
		BillingManager.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When any bridge's hook returns true, the result counts as handled: super and the after
		// hook are skipped.
		if (runtime.dispatch("beforeOnActivityResult", this, requestCode, resultCode, data)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		runtime.dispatch("afterOnActivityResult", this, requestCode, resultCode, data);
	}
}
