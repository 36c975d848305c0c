/*
 * Robolectric tests for GameEngineActivity and its runtime. Starting the activity must reach every
 * bridge, and a link in the klab-lovelive-jp scheme must resolve to the activity and reach FOX.
 * KLBExtensionRuntime.dispatch must call hooks by name on the listed classes. The engine-side
 * PFInterface must serve alerts, localized strings and key-chain values. Quiet and Loud are handed
 * to the runtime by name to test how dispatch matches hooks.
 */
package klb.android.GameEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameEngineActivityTest {

	@Test
	public void startHandsTheLifecycleToTheBridges() {
		Engine.start();
		// Starting AppsFlyer tracking must be the first AppsFlyer line after start.
		assertEquals("startTracking APPSFLYER_DEV_KEY_PLACEHOLDER", Engine.log("AppsFlyer").get(0));
		assertTrue(Engine.log("FOX").contains("sendConversion klab-lovelive-jp://"));
		assertTrue(Engine.log("FOX").contains("sendStartSession klb.android.lovelive"));
		assertTrue(Engine.log("FirebaseAnalytics").contains("collection enabled"));
		assertTrue(Engine.log("Lobi").contains("setup"));
	}

	@Test
	public void aLinkInFoxsSchemeOpensTheGameAndReachesTheReengagement() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("klab-lovelive-jp://campaign?id=42")).addCategory(Intent.CATEGORY_BROWSABLE);
		// Checks the manifest filter: a browsable VIEW intent in this scheme must resolve to
		// GameEngineActivity.
		assertEquals(GameEngineActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		Engine.start(link);
		assertTrue(Engine.log("FOX").contains("sendReengagementConversion klab-lovelive-jp://campaign?id=42"));
	}

	/** Bridges whose hooks take no parameters, and those that are missing it. */
	public static class Quiet {
		/**
		 * Records the order in which the runtime calls hooks; the test resets it before
		 * dispatching.
		 */
		static String calls = "";

		public static void afterOnStop() {
			calls += "quiet ";
		}
	}

	public static class Loud {
		/**
		 * Declares fewer parameters than dispatch passes, and the test expects it still to be
		 * called with the leading arguments; its true answer for code 7 makes dispatch answer
		 * true.
		 */
		public static boolean beforeOnActivityResult(Object activity, int requestCode) {
			Quiet.calls += "loud" + requestCode + " ";
			return requestCode == 7;
		}

		public static void afterOnStop(Object activity) {
			// Throws so the test can check that dispatch goes on to the next class.
			throw new IllegalStateException("broken bridge");
		}
	}

	@Test
	public void runtimeTakesHooksWithAndWithoutParametersSkipsMissingOnesAndSurvivesThrows() {
		// The classes are given in this order, so Loud is tried before the missing class and
		// before Quiet.
		KLBExtensionRuntime runtime = new KLBExtensionRuntime(Loud.class.getName(), "no.such.Bridge", Quiet.class.getName());
		Quiet.calls = "";
		// Loud's hook throws and Quiet's takes no parameters; only quiet is recorded, which shows
		// dispatch survived the throw and still called the parameterless hook.
		runtime.dispatch("afterOnStop", new Object());
		assertTrue(runtime.dispatch("beforeOnActivityResult", new Object(), 7, 0, null));
		assertFalse(runtime.dispatch("beforeOnActivityResult", new Object(), 8, 0, null));
		// No listed class has onPayment, so dispatch answers false.
		assertFalse(runtime.dispatch("onPayment", "nobody has it"));
		// The record gives the order of calls: quiet from afterOnStop, then loud7 and loud8.
		assertEquals("quiet loud7 loud8 ", Quiet.calls);
	}

	@Test
	public void rClassReferenceAnswersNullForAMissingName() {
		Engine.start();
		assertEquals("Purchase", RClassReference.getString("ENG_AND_BILLING_ALERT_TITLE"));
		// A name with the string. prefix is not found, and an unknown name gives null rather than
		// throwing.
		assertNull(RClassReference.getString("string.ENG_AND_ALERT_MSG_ITEM_NOTFOUND"));
		assertNull(RClassReference.getString("no_such_string"));
	}

	@Test
	public void engineBridgeAlertLocalizedMessageAndKeyChain() {
		Engine.start();
		PFInterface.startAlertDialog("Title", "Message");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Message", org.robolectric.Shadows.shadowOf(dialog).getMessage());
		assertEquals("Purchase", PFInterface.getInstance().getLocalizedMessage("ENG_AND_BILLING_ALERT_TITLE", "fallback"));
		// A missing key falls back to the given default.
		assertEquals("fallback", PFInterface.getInstance().getLocalizedMessage("missing", "fallback"));
		assertNull(PFInterface.getKeyChain("LOVELIVE_ID", "user_id"));
		PFInterface.setKeyChain("LOVELIVE_ID", "user_id", "u42");
		assertEquals("u42", PFInterface.getKeyChain("LOVELIVE_ID", "user_id"));
		// Values are kept per service name, so the same key under OTHER is still unset.
		assertNull(PFInterface.getKeyChain("OTHER", "user_id"));
	}
}
