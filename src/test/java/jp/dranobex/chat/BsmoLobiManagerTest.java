/*
 * Robolectric tests for the chat manager, run against a local account service that
 * Engine.startWithService starts with one user on token-1. This setup adds a second user on
 * token-2 who has no thumbnail. The present helper may store an access token in the SDK's private
 * preferences. It then opens the chat, waits for the loading dialog to close and returns the Lobi
 * log. The expected logs show the order the manager works in: setup, signup, icon upload, name
 * update, then the group list. Each test stops the service afterwards, so the next test starts its
 * own.
 */
package jp.dranobex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.tallerex.dranobex.sdk.android.api.Dranobex;
import com.tallerex.dranobex.sdk.android.impl.util.BsmoHelpers;
import com.tallerex.dranobex.sdk.android.ui.BsmoLoginActivity;
import com.tallerex.dranobex.server.PersonApiServer;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import klb.android.GameEngine.Engine;
import klb.android.GameEngine.GameEngineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BsmoLobiManagerTest {
	/**
	 * The manager is a shared instance, so its state outlives each test.
	 */
	private final BsmoLobiManager chat = BsmoLobiManager.getSharedInstance();
	private PersonApiServer service;
	private GameEngineActivity game;

	@Before
	public void startSignedOut() throws Exception {
		service = Engine.startWithService();
		// A second user with a null thumbnail, used by the fallback-icon test.
		service.signIn("token-2", "u200", "Umi", null);
		game = (GameEngineActivity) com.tallerex.dranobex.sdk.android.impl.util.BsmoHelpers.getCurrentActivity();
	}

	@After
	public void stopService() {
		service.stop();
	}

	private List<String> present(String accessToken) throws InterruptedException {
		if (accessToken != null) {
			// commit writes synchronously, so the token is stored before presentLobiChat reads the
			// preferences.
			BsmoHelpers.getSharedPreferencesPrivate().edit().putString("access_token", accessToken).commit();
		}
		assertTrue(chat.presentLobiChat(game));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The chat work finishes on other threads, so until polls the looper for up to about five
		// seconds until the dialog is gone.
		Engine.until(() -> !loading.isShowing());
		return Engine.log("Lobi");
	}

	private String cachedIcon() {
		// Where the default icon is expected to be cached before it is uploaded.
		return new File(game.getCacheDir(), "icon.png").getAbsolutePath();
	}

	@Test
	public void chatIsEnabledAndItsPreferencesAreKept() {
		assertTrue(chat.isEnableLobi());
		assertTrue(chat.isEnableLobi(game));
		assertFalse(chat.isRegisteredLobiUse());
		chat.putLobiInfoToPreference("ex1", "iv1");
		assertTrue(chat.isRegisteredLobiUse());
		chat.removeLobiInfoFromPreference();
		assertFalse(chat.isRegisteredLobiUse());
	}

	@Test
	public void signedOutChatUsesTheDefaultNameAndIcon() throws Exception {
		// Signed out, the manager signs up as Player and uses the cached default icon; one of the
		// two setup lines is written during start.
		assertEquals(Arrays.asList("setup", "setup", "signup Player ok", "updateUserIcon " + cachedIcon() + " ok",
				"updateUserName Player ok", "presentGroupList for Player with icon " + cachedIcon()), present(null));
	}

	@Test
	public void signedInChatReloadsTheUserAndUsesTheirNicknameAndThumbnail() throws Exception {
		List<String> log = present("token-1");
		String thumbnail = game.getApplicationInfo().dataDir + "/bsmo/profile_thumbnail.png";
		assertEquals("presentGroupList for Honoka with icon " + thumbnail, log.get(log.size() - 1));
		// The downloaded thumbnail holds the single byte 7 that the service was given for token-1.
		assertEquals(7, new java.io.FileInputStream(thumbnail).read());
		// Reloading the user replaced the signed-out state with u100 from the service.
		assertEquals("u100", Dranobex.getSharedInstance().getCurrentUser().getUserId());
	}

	@Test
	public void theLoginScreensChatLinkSignsUpWithTheAccount() throws Exception {
		BsmoLoginActivity screen = Robolectric.buildActivity(BsmoLoginActivity.class,
				new Intent().putExtra("url", "file:///android_asset/bsmo_html/index.html")).setup().get();
		// The web view is taken as the second child of the login screen's root layout inside the
		// content view.
		android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) ((android.view.ViewGroup) screen
				.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		java.util.regex.Matcher page = java.util.regex.Pattern.compile("app://chat2[^\"]*")
				.matcher(new String(screen.getAssets().open("bsmo_html/index.html").readAllBytes()));
		assertTrue(page.find());
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.group());
		Engine.until(() -> Engine.log("Lobi").toString().contains("presentGroupList"));
		assertTrue(Engine.log("Lobi").contains("signup Player ok"));
		org.robolectric.shadows.ShadowLog.clear();
		// A link that carries an encrypted exId and IV makes the signup include the exId.
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://chat2?clientId=c1&encryptedExId=e1&encryptIv=i1");
		Engine.until(() -> Engine.log("Lobi").toString().contains("presentGroupList"));
		assertTrue(Engine.log("Lobi").contains("signup Player with exId ok"));
	}

	@Test
	public void aSignupFailureShowsTheErrorAndClosesTheDialog() throws Exception {
		// With an empty first argument and nulls the signup fails; the manager then closes the
		// loading dialog, shows an error alert and never opens the group list.
		assertTrue(chat.presentLobiChat("", null, null, game));
		Dialog loading = ShadowDialog.getLatestDialog();
		Engine.until(() -> !loading.isShowing());
		assertEquals("An error occurred. Please try again later.",
				Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertFalse(Engine.log("Lobi").toString().contains("presentGroupList"));
	}

	@Test
	public void anIconFailureStillGoesOnToTheNameAndTheGroupList() throws Exception {
		// A directory at the icon's path makes writing the cached icon fail, and the flow still
		// finishes, with a null icon.
		new File(cachedIcon()).mkdirs();
		List<String> log = present(null);
		assertEquals("presentGroupList for Player with icon null", log.get(log.size() - 1));
	}

	@Test
	public void aFailedThumbnailDownloadFallsBackToTheDefaultIcon() throws Exception {
		// token-2 has no thumbnail, so the download fails and the cached default icon is used with
		// that user's nickname.
		List<String> log = present("token-2");
		assertEquals("presentGroupList for Umi with icon " + cachedIcon(), log.get(log.size() - 1));
	}

	@Test
	public void aRefusedPersonRequestClosesTheDialogAndStops() throws Exception {
		// The service refuses an unknown token, so only one setup line is logged and the flow
		// stops before signup.
		assertEquals(Arrays.asList("setup"), present("stale-token"));
	}
}
