/*
 * Wraps the Play Billing client as one process-wide instance that the game drives through
 * requestGetProducts, requestBuy and requestConsume, reporting results back as numeric events
 * through PFInterface.clientControlEvent. onCreate must run first: it builds the client and starts
 * the connection, and onDestroy ends the connection and clears both static references. Product
 * queries fill skusDetailList, which requestBuy needs before it can launch a purchase flow.
 * Purchases are passed on as a signature plus Base64-wrapped JSON. requestConsume unwraps that
 * same JSON and stores the Purchase by token, so onConsumeResponse can hand it to SDKWrapper and
 * KLBExtensionRuntime.
 */
package klb.android.GameEngine.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.HashMap;
import java.util.List;

import klb.android.GameEngine.KLBExtensionRuntime;
import klb.android.GameEngine.PFInterface;
import klb.android.GameEngine.RClassReference;
import klb.android.GameEngine.billing.util.Base64;
import klb.android.GameEngine.sdkwrapper.SDKWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener, ConsumeResponseListener,SkuDetailsResponseListener
{
	/**
	 * Both are static so the static onDestroy can close the client; getInstance returns null
	 * before onCreate and after onDestroy.
	 */
	private static BillingManager	  billingManager		= null;
	private static BillingClient	  billingClient			= null;
	private Activity				  activity				= null;
	final private int				  RETRY_DELAY_MS	    = 1000;

	/**
	 * Keyed by SKU id and filled by onSkuDetailsResponse; a later query overwrites an entry with
	 * the same id.
	 */
	private HashMap<String, SkuDetails>  	  skusDetailList		= new HashMap<String, SkuDetails>();
	/**
	 * Keyed by purchase token; requestConsume writes it and onConsumeResponse reads it.
	 */
	private HashMap<String, Purchase>  		  purchaseList			= new HashMap<String, Purchase>();

	public final String BILLING_ALERT_TITLE				= RClassReference.getString("ENG_AND_BILLING_ALERT_TITLE");
	public final String BILLING_ALERT_MSG_DISABLED		= RClassReference.getString("ENG_AND_BILLING_ALERT_MSG_DISABLED");
	public final String BILLING_ALERT_MSG_ITEM_NOTFOUND	= RClassReference.getString("string.ENG_AND_ALERT_MSG_ITEM_NOTFOUND");

	private BillingManager(Activity activity)
	{
		super();
		this.activity = activity;
		
		// Pending purchases are enabled here, which is why handlePurchase also forwards purchases
		// in the PENDING state.
		billingClient = BillingClient.newBuilder(this.activity).setListener(this).enablePendingPurchases().build();
		// The connection result arrives later in onBillingSetupFinished, so the client may not be
		// ready yet when the first request comes in.
		if( billingClient.isReady() == false )
		{
			billingClient.startConnection(this);
		}
	}
	
	public static BillingManager getInstance()
	{
		return billingManager;
	}
	
	public static void onCreate( Activity activity )
	{
		// A second call keeps the first activity and client.
		if( billingManager == null )
		{
			billingManager = new BillingManager(activity);
		}
	}

	public static void onDestroy()
	{
		if( billingManager != null )
		{
			if( billingClient.isReady() == true )
			{
				billingClient.endConnection();
			}
			billingClient = null;
			billingManager = null;
		}
	}
	
	/**
	 * code is the response code for the whole batch. A non-OK code sends event 5, or 9 for a user
	 * cancel, with the product id. OK sends event 3 only for PENDING or PURCHASED purchases; other
	 * states send nothing. A JSON error is swallowed, so no event is sent.
	 */
	private void handlePurchase(Purchase purchase,int code) {
		try
		{
			String orderItem = purchase.getOriginalJson();
			JSONObject jo = new JSONObject(orderItem);
			
			String id = jo.optString("productId");

			if( code !=  BillingClient.BillingResponseCode.OK)
			{
				int messageid = 5;

				if( code == BillingClient.BillingResponseCode.USER_CANCELED )
				{
					messageid = 9;
				}

				PFInterface.getInstance().clientControlEvent(messageid, 0, id, "");
				return;
			}
			
			JSONObject paymentInfo = new JSONObject();
			paymentInfo.put("signature", purchase.getSignature() );
			paymentInfo.put("data", Base64.encode(orderItem.getBytes()));
			String paymentInfoStr = paymentInfo.toString();
			
			int state = purchase.getPurchaseState();
			if( state == Purchase.PurchaseState.PENDING || state == Purchase.PurchaseState.PURCHASED )
			{
				PFInterface.getInstance().clientControlEvent(3, 0, id, paymentInfoStr);
			}

		}
		catch(Exception e)
		{

		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
	{				
		int responseCode = billingResult.getResponseCode();

		// Without a purchase list there is no product id, so the failure event carries empty
		// strings.
		if( purchases == null )
		{
			int messageid = 5;
			if( responseCode== BillingClient.BillingResponseCode.USER_CANCELED )
			{
				messageid = 9;
			}

			PFInterface.getInstance().clientControlEvent( messageid, 0, "", "");
			return;
		}

		for (Purchase purchase : purchases) {
			handlePurchase(purchase, responseCode);
		}
	}
	
	@Override
	public void onBillingSetupFinished(BillingResult billingResult)
	{
		int responseCode = billingResult.getResponseCode();
		
		if( responseCode != BillingClient.BillingResponseCode.OK )
		{
			PFInterface.getInstance().clientControlEvent(5, 0, "", "");
		}
	}

	@Override
	public void onBillingServiceDisconnected()
	{
		// Reconnection is retried once per disconnect after RETRY_DELAY_MS on the main thread,
		// with the singleton registered again as listener.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
			public void run(){
				  billingClient.startConnection(BillingManager.getInstance());
		  }}, RETRY_DELAY_MS);
	}
	
	@Override
	public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
	{
		int responseCode = billingResult.getResponseCode();
		
		if( responseCode != BillingClient.BillingResponseCode.OK || skuDetailsList == null )
		{
			PFInterface.getInstance().clientControlEvent(10, 0, "", "");
			return;
		}

		JSONArray ja = new JSONArray();
		for (SkuDetails skuDetails : skuDetailsList)
		{
			JSONObject pdu = new JSONObject();
		    try
		    {
                pdu.put("id",skuDetails.getSku());
                pdu.put("price",skuDetails.getPrice());
                pdu.put("description",skuDetails.getDescription());

				String title = skuDetails.getTitle();	//괄호로 묶인 부분(앱이름) 지우기
				// Every parenthesised span is dropped, e.g. "Gem Pack (My Game)" becomes "Gem Pack
				// " and then "Gem Pack" after trim.
				title = title.replaceAll("\\([^)]*\\)","");
                pdu.put("title", title.trim());

				ja.put(pdu);
			}
			catch (JSONException e)
		    {
			    Log.e("TEST_BM", e.toString());
			}

		    // The details are cached even if building the JSON failed, so such a SKU can still be
		    // bought though it is missing from the event-1 list.
		    skusDetailList.put(skuDetails.getSku(), skuDetails);
		}
		
		String productDetailUpdate = ja.toString();


		// Both receivers get the whole cache, including SKUs from earlier queries.
		SDKWrapper.onSuccessQueryInventory( this.skusDetailList );

		KLBExtensionRuntime.getInstance().onSuccessQueryInventory( this.skusDetailList );

		try
		{
			// Event 1 carries a JSON array of objects with id, price, description and title.
			PFInterface.getInstance().clientControlEvent(1, 0, productDetailUpdate, "");
		}catch (Exception e)
		{

		}
	}
	
	@Override
	public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
	{
		int responseCode = billingResult.getResponseCode();
		
		if( responseCode == BillingClient.BillingResponseCode.OK )
		{
			// Only purchases registered through requestConsume are forwarded; a failed consume
			// sends no event at all.
			Purchase purchase = purchaseList.get(purchaseToken);
			if(purchase != null)
			{

				SDKWrapper.onPayment(purchase);

				KLBExtensionRuntime.getInstance().onPayment( purchase );
			}
		}
	}
	
	public void requestGetProducts(List<String> skuList)
	{
		if( billingClient == null || billingClient.isReady() == false)
		{
			PFInterface.getInstance().clientControlEvent(5, 0, "", "");
			return;
		}

		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
		// Results arrive later in onSkuDetailsResponse, while the synchronous queryPurchases below
		// may report owned purchases as event 3 before the product list event.
		billingClient.querySkuDetailsAsync(params, this);	

		Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
		if (purchasesResult == null)
		{
			return;
		}

		List<Purchase> purchases = purchasesResult.getPurchasesList();
		if(purchases != null && purchases.size() != 0)
		{
			int responseCode = purchasesResult.getResponseCode();
			for (Purchase purchase : purchases)
			{
				handlePurchase(purchase, responseCode);
			}
		}
	}

	public void requestBuy(final String sku)
	{
		if(billingClient == null || billingClient.isReady() == false)
		{
			PFInterface.getInstance().clientControlEvent(5, 0, "", "");
			return;
		}
		
		// requestGetProducts must already have returned this SKU; otherwise the buy fails with
		// event 5.
		SkuDetails skuDetails = skusDetailList.get(sku);
		if(skuDetails == null)
		{
			PFInterface.getInstance().clientControlEvent(5, 0, "", "");
			return;
		}
		
		final BillingFlowParams bfp = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
		// The flow is launched on the main thread. Event 2 is sent right after launching, not on
		// completion; the outcome comes through onPurchasesUpdated.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				billingClient.launchBillingFlow(activity, bfp);
				PFInterface.getInstance().clientControlEvent(2, 0, sku, "");
			}
		});
		
	}
	
	public void requestConsume(String paymentInfo)
	{
		if(billingClient == null || billingClient.isReady() == false)
		{
			PFInterface.getInstance().clientControlEvent(5, 0, "", "");
			return;
		}
		
		try
		{
			// paymentInfo must have the shape handlePurchase builds: "signature" plus "data"
			// holding the Base64 of the original purchase JSON. Parse errors are only logged.
			JSONObject jo = new JSONObject(paymentInfo);
			String originalJson = new String(Base64.decode(jo.getString("data")));

			JSONObject orderItem = new JSONObject(originalJson);
			String purchaseToken = orderItem.optString("purchaseToken");
			String signature = jo.getString("signature");

			// The Purchase is rebuilt from the same JSON and signature so onConsumeResponse can
			// hand a full object to its receivers.
			Purchase purchase = new Purchase(originalJson, signature);
			purchaseList.put(purchaseToken, purchase);
			
			ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(); 
			
			billingClient.consumeAsync(params, this);
		} catch (Exception e)
		{
			Log.e("TEST_BM", e.toString());
		}
	}

	public void showAlert()
	{
		// Each localized lookup gets its resource key together with the string read from
		// RClassReference when this object was built.
		PFInterface.startAlertDialog(
			PFInterface.getInstance().getLocalizedMessage( "ENG_AND_BILLING_ALERT_TITLE", BILLING_ALERT_TITLE), 
			PFInterface.getInstance().getLocalizedMessage( "ENG_AND_BILLING_ALERT_MSG_DISABLED", BILLING_ALERT_MSG_DISABLED));
	}

}
