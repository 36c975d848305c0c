/*
 * Drives BillingManager against the billing stub under Robolectric and checks the comma-separated
 * events it adds to Engine.received, plus the lines logged under AppsFlyer and FOX. Each test
 * starts from an emptied store that lists gem_10 and gem_50, a started Engine and the
 * BillingManager singleton. The stub answers by posting to the main looper, so each request is
 * followed by Engine.idle before its events are read. The stub's flows end cancelled, so a paid
 * purchase needs BillingClient.payNextFlow first.
 */
package klb.android.GameEngine.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;
import java.util.Collections;

import klb.android.GameEngine.Engine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
	private BillingManager billing;

	@Before
	public void startWithTwoListedProducts() throws Exception {
		BillingClient.resetStore();
		// The product list is expected to give this title without its trailing " (Shop)".
		BillingClient.listProduct("gem_10", "10 Gems (Shop)", "¥120", 120000000L);
		// 480990000 micros is 480.99, yet the consume test expects revenue and price 480, so the
		// fraction is not reported.
		BillingClient.listProduct("gem_50", "50 Gems", "¥480", 480990000L);
		Engine.start();
		billing = BillingManager.getInstance();
	}

	private void loadProducts() {
		// gem_unlisted is not in the store, so the list holds two products, not three.
		billing.requestGetProducts(Arrays.asList("gem_10", "gem_50", "gem_unlisted"));
		Engine.idle();
	}

	private String buy(String sku) {
		Engine.received.clear();
		billing.requestBuy(sku);
		Engine.idle();
		return String.join(" | ", Engine.received);
	}

	@Test
	public void productListHoldsTheListedIdsWithPlainTitles() throws Exception {
		loadProducts();
		String event = Engine.received.get(0);
		assertTrue(event.startsWith("1,0,"));
		// Cuts the four-character prefix 1,0, and the event's last character, leaving the JSON
		// array.
		JSONArray products = new JSONArray(event.substring(4, event.length() - 1));
		assertEquals(2, products.length());
		assertEquals("gem_10", products.getJSONObject(0).getString("id"));
		assertEquals("10 Gems", products.getJSONObject(0).getString("title"));
		assertEquals("¥480", products.getJSONObject(1).getString("price"));
	}

	@Test
	public void buyingUnpaidPaidAndUnloaded() {
		loadProducts();
		// An unpaid flow gives the request event 2,0,gem_10, and then 9,0,, because the stub
		// answers USER_CANCELED with no purchases.
		assertEquals("2,0,gem_10, | 9,0,,", buy("gem_10"));
		BillingClient.payNextFlow();
		String paid = buy("gem_50");
		assertTrue(paid, paid.startsWith("2,0,gem_50, | 3,0,gem_50,{"));
		assertEquals("5,0,,", buy("gem_unloaded"));
	}

	private String payFor(String sku) {
		loadProducts();
		BillingClient.payNextFlow();
		String paid = buy(sku);
		// Skips the marker 3,0, together with the sku and its comma, which is 5 + length
		// characters: for gem_50 that is 5 + 6 = 11, so the result starts at the purchase JSON's
		// opening brace.
		return paid.substring(paid.indexOf("3,0," + sku + ",") + 5 + sku.length());
	}

	@Test
	public void consumeHandsThePurchaseToTheBridgesAndEmptiesTheOwnedList() throws Exception {
		klb.android.GameEngine.PFInterface.setKeyChain("LOVELIVE_ID", "user_id", "u7");
		String paymentInfo = payFor("gem_50");
		JSONObject order = new JSONObject(new String(klb.android.GameEngine.billing.util.Base64.decode(new JSONObject(paymentInfo).getString("data"))));
		assertEquals("gem_50", order.getString("productId"));
		billing.requestConsume(paymentInfo);
		Engine.idle();
		// The AppsFlyer stub prints the values through a TreeMap, so they appear here in key
		// order.
		assertTrue(Engine.log("AppsFlyer").toString().contains("trackEvent af_purchase {af_content_id=gem_50, af_content_type=NORMAL, af_currency=JPY, af_revenue=480}"));
		assertTrue(Engine.log("FOX").contains("sendLtvConversion 734 u7 {PackageName=klb.android.lovelive, _price=480, _sku=gem_50}"));
		Engine.received.clear();
		loadProducts();
		// Once the purchase is consumed nothing is owned, so only the product list event arrives;
		// in the next test an owned purchase adds a 3,0, event first.
		assertEquals(1, Engine.received.size());
	}

	@Test
	public void anOwnedPurchaseIsReportedWithTheProductList() {
		payFor("gem_10");
		Engine.received.clear();
		loadProducts();
		assertTrue(Engine.received.get(0).startsWith("3,0,gem_10,{"));
		assertTrue(Engine.received.get(1).startsWith("1,0,"));
	}

	@Test
	public void showAlertShowsTheTwoStrings() {
		billing.showAlert();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("In-app purchases are not available on this device.", Shadows.shadowOf(dialog).getMessage());
		assertEquals("Purchase", Shadows.shadowOf(dialog).getTitle());
	}

	@Test
	public void aClientThatIsNotReadyOrFailedSetupGivesFive() {
		billing.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(3).build());
		BillingManager.onDestroy();
		billing.requestGetProducts(Collections.singletonList("gem_10"));
		billing.requestBuy("gem_10");
		billing.requestConsume("{}");
		assertEquals(Collections.nCopies(4, "5,0,,"), Engine.received);
	}

	@Test
	public void userCancelGivesNineAndOtherErrorsFiveWithAndWithoutPurchases() throws Exception {
		Purchase purchase = new Purchase("{\"productId\":\"gem_10\",\"purchaseToken\":\"t\"}", "");
		billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
		billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(6).build(), null);
		billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), Collections.singletonList(purchase));
		billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(6).build(), Collections.singletonList(purchase));
		// Code 6 stands for an error other than a user cancel; when a purchase is passed, each
		// event also carries its sku.
		assertEquals(Arrays.asList("9,0,,", "5,0,,", "9,0,gem_10,", "5,0,gem_10,"), Engine.received);
	}

	@Test
	public void consumingATokenThatRequestConsumeDidNotRegisterCallsNoOnPayment() {
		payFor("gem_10");
		// requestConsume never registered this token, so no af_purchase may be logged even though
		// the result is OK.
		billing.onConsumeResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), "unregistered");
		assertTrue(Engine.log("AppsFlyer").toString(), !Engine.log("AppsFlyer").toString().contains("af_purchase"));
	}
}
