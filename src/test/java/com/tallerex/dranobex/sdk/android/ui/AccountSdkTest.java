/*
 * Robolectric tests of the account SDK around a running GameEngineActivity and the PersonApiServer
 * that Engine.startWithService returns; the server is stopped after each test. callback drives the
 * OAuth callback screen and waits with Engine.until, because the person API answer arrives on a
 * background thread and is posted back. The tests cover the dashboard and login links, the back
 * button, sign-in with known and unknown tokens, the extension wrappers, the status bar and the
 * downloader's network error.
 */
package com.tallerex.dranobex.sdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.tallerex.dranobex.sdk.android.api.BsmoOnRequestResultListener;
import com.tallerex.dranobex.sdk.android.api.BsmoRequestDownloader;
import com.tallerex.dranobex.sdk.android.api.Dranobex;
import com.tallerex.dranobex.sdk.android.impl.common.BsmoInternalConstant;
import com.tallerex.dranobex.server.PersonApiServer;

import java.util.HashMap;

import klb.android.GameEngine.Engine;
import klb.android.GameEngine.GameEngineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountSdkTest {
	private PersonApiServer service;
	private GameEngineActivity game;

	@Before
	public void startSignedOut() throws Exception {
		service = Engine.startWithService();
		// The game is taken as the SDK's current activity, which GameEngineActivity's onCreate set
		// through BsmoHelpers.setup.
		game = (GameEngineActivity) com.tallerex.dranobex.sdk.android.impl.util.BsmoHelpers.getCurrentActivity();
	}

	@After
	public void stopService() {
		service.stop();
	}

	private Intent started() {
		// Each call consumes the next activity intent the game started, so intents are read in the
		// order they were started.
		return Shadows.shadowOf(game).getNextStartedActivity();
	}

	private ActivityController<BsmoOAuthCallbackActivity> callback(String uri) throws InterruptedException {
		ActivityController<BsmoOAuthCallbackActivity> screen = Robolectric.buildActivity(BsmoOAuthCallbackActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
		// Finishing (signed in) or a dialog (error) ends the wait.
		Engine.until(() -> screen.get().isFinishing() || ShadowDialog.getLatestDialog() != null);
		return screen;
	}

	@Test
	public void dashboardOpensTheLoginPageSignedOutAndTheTopPageSignedIn() throws Exception {
		BsmoDashboard.go(game);
		Intent login = started();
		// Signed out, the dashboard opens the login page with cantClose set, so back can't dismiss
		// it.
		assertEquals(BsmoInternalConstant.URL_LOGIN, login.getStringExtra("url"));
		assertTrue(login.getBooleanExtra("cantClose", false));
		// Signing in with token-1 makes the next dashboard call open the bundled index page
		// instead.
		callback("bsmocallback://?access_token=token-1");
		BsmoDashboard.go(game);
		assertEquals("file:///android_asset/bsmo_html/index.html", started().getStringExtra("url"));
	}

	@Test
	public void dashboardActionsModalAndOpenUrl() {
		BsmoDashboard.go(game, BsmoDashboard.ACTION_MYAPPS);
		assertEquals("https://www.dranobex.jp/m/apps/my_apps.htm", started().getStringExtra("url"));
		BsmoDashboard.go(game, BsmoDashboard.ACTION_MYPAGE);
		assertEquals("https://www.dranobex.jp/m/dashboard/?to=mypage", started().getStringExtra("url"));
		BsmoDashboard.go(game, BsmoDashboard.ACTION_APP_TOP);
		assertEquals("https://www.dranobex.jp/m/apps/detail.htm?key=BSMO_APP_ID_PLACEHOLDER", started().getStringExtra("url"));
		BsmoDashboard.go(game, BsmoDashboard.ACTION_GAME, true);
		// With true, the dashboard starts the screen for a result, under the request code asserted
		// below.
		ShadowActivity.IntentForResult modal = Shadows.shadowOf(game).getNextStartedActivityForResult();
		assertEquals(9999, modal.requestCode);
		assertEquals("https://www.dranobex.jp/m/dashboard/?to=apps", modal.intent.getStringExtra("url"));
		BsmoDashboard.openUrl(game, "https://example.org/");
		assertEquals("https://example.org/", Shadows.shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra("url"));
	}

	@Test
	public void actionUrlsForUnknownNullAndChat() {
		// An unknown or a null action falls back to the same top page.
		assertEquals("https://www.dranobex.jp/m/", BsmoDashboard.action2Url("unknown"));
		assertEquals("https://www.dranobex.jp/m/", BsmoDashboard.action2Url(null));
		assertEquals("https://www.dranobex.jp/m/dashboard/?to=chat_db", BsmoDashboard.action2Url(BsmoDashboard.ACTION_CHAT));
	}

	private BsmoLoginActivity loginScreen(boolean cantClose) {
		return Robolectric.buildActivity(BsmoLoginActivity.class, new Intent(game, BsmoLoginActivity.class)
				.putExtra("url", BsmoInternalConstant.URL_LOGIN).putExtra("cantClose", cantClose)).setup().get();
	}

	private void follow(BsmoLoginActivity screen, String url) {
		assertTrue(Shadows.shadowOf(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, url));
	}

	@Test
	public void loginScreenLinks() {
		BsmoLoginActivity screen = loginScreen(true);
		// Building the login screen registers it as BsmoLoginActivity.sharedInstance.
		assertEquals(screen, BsmoLoginActivity.sharedInstance);
		assertEquals(BsmoInternalConstant.URL_LOGIN, Shadows.shadowOf(screen.webView).getLastLoadedUrl());
		follow(screen, "app://yes");
		Uri oauth = Shadows.shadowOf(screen).getNextStartedActivity().getData();
		assertEquals("BSMO_CONSUMER_KEY_PLACEHOLDER", oauth.getQueryParameter("consumer_key"));
		assertEquals("bsmocallback://", oauth.getQueryParameter("callback"));
		assertTrue(screen.isFinishing());

		screen = loginScreen(true);
		follow(screen, "app://logined?access_token=token-1");
		Intent callback = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(BsmoOAuthCallbackActivity.class.getName(), callback.getComponent().getClassName());
		assertEquals("app://logined?access_token=token-1", callback.getDataString());
		assertTrue(screen.isFinishing());

		screen = loginScreen(true);
		follow(screen, "app://no");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backClosesTheScreenOnlyWithoutCantClose() {
		BsmoLoginActivity screen = loginScreen(true);
		// With cantClose set, back is ignored; without it, back finishes the screen.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		screen = loginScreen(false);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void callbackWithAKnownTokenSignsTheUserIn() throws Exception {
		// token-1 is known to the server, so the screen finishes and both the user and the token
		// are stored.
		assertTrue(callback("app://logined?access_token=token-1").get().isFinishing());
		assertEquals("Honoka", Dranobex.getSharedInstance().getCurrentUser().getNickname());
		assertEquals("token-1", Dranobex.getSharedInstance().getAccessToken());
	}

	@Test
	public void callbackWithAnUnknownTokenShowsTheError() throws Exception {
		// An unknown token leaves the screen open with the bsmo_error alert and stores nothing,
		// since a token is saved only after a 200.
		assertFalse(callback("bsmocallback://?access_token=stolen").get().isFinishing());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("An error occurred. Please try again later.", Shadows.shadowOf(alert).getMessage());
		assertFalse(Dranobex.getSharedInstance().isAuthorized());
	}

	@Test
	public void callbackWithDoneGoesOnInTheLoginScreen() throws Exception {
		// A done parameter moves the login on to that page in the login screen; under another
		// scheme nothing is started.
		BsmoOAuthCallbackActivity screen = callback("bsmocallback://?done=https://www.dranobex.jp/m/login/twitter").get();
		Intent login = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(BsmoLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("https://www.dranobex.jp/m/login/twitter", login.getStringExtra("url"));
		screen = callback("otherscheme://?done=x").get();
		assertTrue(Shadows.shadowOf(screen).getNextStartedActivity() == null);
	}

	@Test
	public void dranobexWrappersBeforeAndAfterSignIn() throws Exception {
		assertFalse(extension.klb.dranobex.PFInterface.dranobexIsAuthorized());
		assertNull(extension.klb.dranobex.PFInterface.dranobexGetAccessToken());
		assertNull(extension.klb.dranobex.PFInterface.dranobexGetUserId());
		// dranobexAuthorize opens the login page, as the next started intent shows.
		assertTrue(extension.klb.dranobex.PFInterface.dranobexAuthorize());
		assertEquals(BsmoInternalConstant.URL_LOGIN, started().getStringExtra("url"));
		callback("bsmocallback://?access_token=token-1");
		assertTrue(extension.klb.dranobex.PFInterface.dranobexIsAuthorized());
		assertEquals("token-1", extension.klb.dranobex.PFInterface.dranobexGetAccessToken());
		assertEquals("u100", extension.klb.dranobex.PFInterface.dranobexGetUserId());
		// Removing the user clears both the stored token and the user in memory.
		assertTrue(extension.klb.dranobex.PFInterface.dranobexRemoveUser());
		assertFalse(extension.klb.dranobex.PFInterface.dranobexIsAuthorized());
		assertNull(extension.klb.dranobex.PFInterface.dranobexGetUserId());
	}

	@Test
	public void statusbarFromCodeAndFromALayout() {
		// Both constructors, from code and from an attribute set, build the bar with one child
		// view.
		assertEquals(1, new BsmoStatusbar(game).getChildCount());
		assertEquals(1, new BsmoStatusbar(game, Robolectric.buildAttributeSet().build()).getChildCount());
	}

	@Test
	public void theDownloaderReportsAnErrorWhenNothingAnswers() throws Exception {
		// With the server stopped the connection fails, so onError gets ERROR_NETWORK.
		service.stop();
		// The one-element array lets the listener hand a value to the test thread: 0 means no
		// answer yet, and onResponse stores a negative status, which fails the assertion.
		final int[] error = { 0 };
		new BsmoRequestDownloader().startRequestResponseItem("rest/wapi/person/@me/@self/", new HashMap<String, String>(), "entry",
				new BsmoOnRequestResultListener<HashMap<String, String>>() {
					public void onResponse(int statusCode, HashMap<String, String> result) {
						error[0] = -statusCode;
					}

					public void onError(int errorId, int statusCode) {
						error[0] = errorId;
					}
				});
		Engine.until(() -> error[0] != 0);
		assertEquals(BsmoRequestDownloader.ERROR_NETWORK, error[0]);
	}
}
