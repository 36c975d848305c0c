/*
 * Robolectric tests for the platform game-accounts bridge, which signs the player in through a
 * Plus sign-in flow. Each test starts with Plus signed out and the bridge's three static flags
 * reset by reflection. It then starts the activity and keeps its shadow to see which activities
 * the bridge launched. Connecting with no account makes the bridge start a sign-in activity for
 * result with request code 9999. The test answers that request through the shadow, and the bridge
 * reports pfExtensionCallback 0 on success or 1 on failure through Engine.received.
 */
package extension.klb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

import java.util.Collections;

import extension.klb.LovelivePlatformGameAccountsIntegration.PFInterface;
import klb.android.GameEngine.Engine;
import klb.android.GameEngine.GameEngineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameAccountsBridgeTest {
	private ActivityController<GameEngineActivity> game;
	private ShadowActivity screen;

	@Before
	public void startWithNoAccount() throws Exception {
		// Null leaves no account signed in, so the silent connect during start finds nobody and
		// sends no callback.
		Plus.signIn(null);
		Engine.set(PFInterface.class, "isEnableGoogleLoginCallback", true);
		Engine.set(PFInterface.class, "isEnableGoogleLoginIntent", false);
		Engine.set(PFInterface.class, "mIntentInProgress", false);
		game = Engine.start();
		screen = Shadows.shadowOf(game.get());
	}

	/**
	 * Takes the activity the bridge started for result, checks that it is the sign-in request with
	 * code 9999, and delivers resultCode back to the activity.
	 */
	private void signInScreenAnswers(int resultCode) {
		ShadowActivity.IntentForResult signIn = screen.getNextStartedActivityForResult();
		assertEquals(9999, signIn.requestCode);
		assertEquals(ConnectionResult.ACTION_SIGN_IN, signIn.intent.getAction());
		screen.receiveResult(signIn.intent, resultCode, null);
	}

	@Test
	public void aSilentConnectWithNoAccountSendsNothing() {
		assertEquals(Collections.emptyList(), Engine.received);
		assertFalse(PFInterface.isConnectedPfGameService());
	}

	@Test
	public void signingInThroughTheSignInScreen() {
		PFInterface.connectPfGameService();
		// The account is set after the sign-in screen was launched, as if the player picked it
		// there, so the connect that follows RESULT_OK succeeds.
		Plus.signIn("player-1");
		signInScreenAnswers(Activity.RESULT_OK);
		assertEquals(Collections.singletonList("pfExtensionCallback 0"), Engine.received);
		assertEquals("player-1", PFInterface.getPlayerId());
		assertTrue(PFInterface.isConnectedPfGameService());
	}

	@Test
	public void aCancelledSignInFails() {
		PFInterface.connectPfGameService();
		signInScreenAnswers(Activity.RESULT_CANCELED);
		assertEquals(Collections.singletonList("pfExtensionCallback 1"), Engine.received);
	}

	@Test
	public void disconnectingSignsOutOnlyWhenConnected() {
		// With nothing connected, disconnect answers false; after a connect it answers true once,
		// then false again.
		assertFalse(PFInterface.disconnectPfGameService());
		Plus.signIn("player-2");
		PFInterface.connectPfGameService();
		assertTrue(PFInterface.disconnectPfGameService());
		assertFalse(PFInterface.isConnectedPfGameService());
		assertFalse(PFInterface.disconnectPfGameService());
	}

	@Test
	public void connectingWhileConnectedAnswersAtOnce() {
		Plus.signIn("player-3");
		// Stopping and starting the activity lets the bridge reconnect silently now that an
		// account exists, and that reconnect sends no callback.
		game.stop().start();
		assertTrue(PFInterface.isConnectedPfGameService());
		assertEquals(Collections.emptyList(), Engine.received);
		PFInterface.connectPfGameService();
		assertEquals(Collections.singletonList("pfExtensionCallback 0"), Engine.received);
		// No sign-in screen was launched, because the bridge was already connected.
		assertEquals(null, screen.getNextStartedActivityForResult());
	}

	@Test
	public void anotherRequestCodeIsNotConsumed() {
		// A request code other than 9999 is not consumed, while 9999 is consumed whatever its
		// result code.
		assertFalse(PFInterface.beforeOnActivityResult(game.get(), 1, Activity.RESULT_OK, new Intent()));
		assertTrue(PFInterface.beforeOnActivityResult(game.get(), 9999, Activity.RESULT_CANCELED, new Intent()));
	}
}
