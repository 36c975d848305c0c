/*
 * Robolectric tests for the tracking bridges, checked by reading what the AppsFlyer and FOX
 * shadows log under those tags. Events reach AppsFlyer either through KLBExtensionRuntime, which
 * hands each event request to the bridges, or by calling the bridge directly. The install referrer
 * arrives as a broadcast after start. The last test covers FOX payments: onPayment needs an
 * inventory from onSuccessQueryInventory before it can price a purchase.
 */
package extension.klb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.Purchase;

import java.util.Arrays;
import java.util.List;

import klb.android.GameEngine.Engine;
import klb.android.GameEngine.GameEngineActivity;
import klb.android.GameEngine.KLBExtensionRuntime;
import klb.android.GameEngine.billing.util.Inventory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrackingBridgesTest {

	@Test
	public void startAndResumeReachAppsFlyerAndFox() {
		ActivityController<GameEngineActivity> game = Engine.start();
		assertTrue(Engine.log("AppsFlyer").contains("startTracking APPSFLYER_DEV_KEY_PLACEHOLDER"));
		assertTrue(Engine.log("FOX").contains("sendConversion klab-lovelive-jp://"));
		game.pause();
		// Clearing the log after pause leaves only what resume sends: a session start and a
		// reengagement conversion with null, since the launcher intent carries no link.
		org.robolectric.shadows.ShadowLog.clear();
		game.resume();
		assertEquals(Arrays.asList("sendStartSession klb.android.lovelive",
				"sendReengagementConversion null"), Engine.log("FOX"));
	}

	@Test
	public void appsFlyerEventsFromTheEngine() {
		Engine.start();
		KLBExtensionRuntime runtime = KLBExtensionRuntime.getInstance();
		// set_customer_user_id sets the id and sends no event. A track_kpi_ event becomes
		// af_complete_registration, with the rest of its name as af_param_1. Any other event
		// splits its value at the first comma, so item42,gold,x gives af_content_id item42 and
		// af_param_1 gold,x. A null value sends the event with null values.
		runtime.onExtensionEventRequest("appsFlyerOnExtensionEventRequest", "set_customer_user_id", "u42");
		runtime.onExtensionEventRequest("appsFlyerOnExtensionEventRequest", "track_kpi_install", null);
		runtime.onExtensionEventRequest("appsFlyerOnExtensionEventRequest", "shop_open", "item42,gold,x");
		runtime.onExtensionEventRequest("appsFlyerOnExtensionEventRequest", "tutorial_done", null);
		// An event addressed to the Firebase bridge must add no AppsFlyer line, which is why only
		// the last four lines are compared.
		runtime.onExtensionEventRequest("FirebaseOnExtensionEventRequest", "ignored", "a,1");
		List<String> log = Engine.log("AppsFlyer");
		assertEquals(Arrays.asList("setCustomerUserId u42",
				"trackEvent af_complete_registration {af_param_1=kpi_install}",
				"trackEvent shop_open {af_content_id=item42, af_param_1=gold,x}",
				"trackEvent tutorial_done null"), log.subList(log.size() - 4, log.size()));
	}

	@Test
	public void theInstallReferrerReachesFoxAndAppsFlyer() {
		GameEngineActivity game = Engine.start().get();
		// The referrer comes by broadcast, and running the looper lets the receiver pass it to
		// both FOX and AppsFlyer.
		game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=shop"));
		Engine.idle();
		assertTrue(Engine.log("FOX").contains("installReferrer utm_source=shop"));
		assertTrue(Engine.log("AppsFlyer").contains("installReferrer utm_source=shop"));
	}

	@Test
	public void appsFlyerDoesNothingBeforeAfterOnCreateOrWithoutMetaData() throws Exception {
		Activity game = Engine.start().get();
		// With enable off, the first event is dropped. The package meta-data is then removed and
		// afterOnCreate runs again, and the test expects the bridge to stay off, so the second
		// event is dropped too.
		Engine.set(extension.klb.AppsFlyer.PFInterface.class, "enable", false);
		extension.klb.AppsFlyer.PFInterface.onExtensionEventRequest("appsFlyerOnExtensionEventRequest", "before", null);
		Shadows.shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = null;
		extension.klb.AppsFlyer.PFInterface.afterOnCreate(game, null);
		extension.klb.AppsFlyer.PFInterface.onExtensionEventRequest("appsFlyerOnExtensionEventRequest", "without", null);
		String log = Engine.log("AppsFlyer").toString();
		assertTrue(log, !log.contains("before") && !log.contains("without"));
	}

	@Test
	public void foxPaymentBeforeTheInventoryThrowsWhileItsSendingIsGuarded() throws Exception {
		Engine.start();
		klb.android.GameEngine.billing.util.Purchase purchase = new klb.android.GameEngine.billing.util.Purchase(
				new Purchase("{\"productId\":\"gem_10\",\"packageName\":\"p\"}", ""));
		// With no inventory the purchase cannot be priced, and onPayment throws
		// NullPointerException.
		Engine.set(extension.klb.FOX.PFInterface.class, "m_inventory", null);
		try {
			extension.klb.FOX.PFInterface.onPayment(purchase);
			fail("no inventory yet");
		} catch (NullPointerException expected) {
		}
		Inventory inventory = new Inventory();
		inventory.addSkuDetails(new klb.android.GameEngine.billing.util.SkuDetails(
				new com.android.billingclient.api.SkuDetails("{\"productId\":\"gem_10\",\"price_amount_micros\":99500000}")));
		extension.klb.FOX.PFInterface.onSuccessQueryInventory(inventory);
		// With ltv cleared, the sending step logs LTV not initialized instead of throwing.
		Engine.set(extension.klb.FOX.PFInterface.class, "ltv", null);
		extension.klb.FOX.PFInterface.onPayment(purchase);
		assertTrue(Engine.log("FOX PFInterface").contains("user:nullprice:99"));
		assertTrue(Engine.log("FOX PFInterface").contains("LTV not initialized"));
	}
}
