/*
 * Bridges game-engine callbacks to the AppsFlyer SDK. afterOnCreate must run first: it stores the
 * activity, reads the dev key from the manifest meta-data, sets the enable flag that every other
 * entry point checks, and starts tracking. Install-referrer intents, named engine events and
 * completed purchases are then turned into AppsFlyer calls. Purchase details come from the SKU map
 * that onSuccessQueryInventory stores. Exceptions from the SDK calls inside the try blocks are
 * swallowed.
 */
package extension.klb.AppsFlyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.SingleInstallBroadcastReceiver;

import java.util.HashMap;
import java.util.Map;

public class PFInterface {
	private static Activity refActivity = null;
    private static boolean enable = false;
    private static final int PACKAGE_VER = 0;
    
    private static String devKey = null;
    
    static public void afterInitialize()
    {
    }
    static public void afterOnCreate(Activity activity, Bundle savedInstanceState)
    {
    	refActivity = activity;
        ApplicationInfo ai;
        try {
    		ai = refActivity.getPackageManager().getApplicationInfo(refActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // If the manifest has no meta-data bundle this throws before enable is set, so every
            // other entry point stays a no-op; a missing key only leaves devKey null.
            devKey = bundle.getString("appsFlyer_dev_key");
            enable = true;
            AppsFlyerLib.getInstance().startTracking(refActivity.getApplication(), devKey);
            AppsFlyerLib.getInstance().sendDeepLinkData(refActivity);
        } catch (Exception e) {
        }
    }

    private static SingleInstallBroadcastReceiver appsFlyerInstallReceiver = null;
	static public void onReceiveInstallReferrer(Context context, Intent intent) {
		if (!enable) {
			return;
		}
		// Each referrer intent gets a fresh receiver, and tracking is restarted with the stored
		// dev key after the intent is handed over.
		appsFlyerInstallReceiver = new SingleInstallBroadcastReceiver();
		try {
			appsFlyerInstallReceiver.onReceive(context, intent);
		    AppsFlyerLib.getInstance().startTracking(refActivity.getApplication(), devKey);
		} catch (Exception e) {

		}
	}

    static public void onExtensionEventRequest(String name, String eventName, String eventValue)
    {
    	if (!enable) {
			return;
		}
        if (!name.equals("appsFlyerOnExtensionEventRequest")) {
        	return;
        }
        try {
            if (eventName.equals("eng_start_appsFlyer")) {
            	return;
            }
            if (eventName.equals("set_customer_user_id")) {
            	String userID = eventValue;
            	Log.d("TEST_APPSFLYER", "userID = " + userID);
            	AppsFlyerLib.getInstance().setCustomerUserId(userID);
            	return;
            }
            // The install KPI is sent as a registration-completion event tagged
            // af_param_1=kpi_install; eventValue is ignored for it.
            if (eventName.equals("track_kpi_install")) {
            	Map<String, Object> eventValues = new HashMap<String, Object>();
            	eventValues.put("af_param_1", "kpi_install");
                AppsFlyerLib.getInstance().trackEvent(refActivity, "af_complete_registration", eventValues);
            	return;
            }

            Map<String, Object> eventValues = null;
            if (eventValue != null) {
                eventValues = new HashMap<String, Object>();
                // eventValue is "contentId[,param1]"
                String[] keys = { "af_content_id", "af_param_1"};
                String tokenString = ",";
                // Limit 2 keeps any further commas in the second token, so "123,red,big" gives
                // af_content_id=123 and af_param_1="red,big". There are at most two tokens, so
                // keys[index] stays within bounds. A null eventValue sends the event with no
                // parameters.
                String[] tokens = eventValue.split(tokenString, 2);
                int index = 0;
                for (String token : tokens) {
                    eventValues.put(keys[index], token);
                    index++;
                }
            }

            AppsFlyerLib.getInstance().trackEvent(refActivity, eventName, eventValues);
        } catch (Exception e) {

        }
    }
    
    private static HashMap<String, SkuDetails> m_inventory = null;

    static public void onSuccessQueryInventory(HashMap<String, SkuDetails> inventory)
    {
    	m_inventory = inventory;
    }

    static public void onPayment(Purchase purchase)
    {
    	if(!enable) return;
        klb.android.GameEngine.PFInterface.getKeyChain("LOVELIVE_ID", "user_id");
    	for (String productID : purchase.getSkus())
    	{
    		// Each product found in the stored inventory sends its own af_purchase event, and
    		// products not found are skipped.
    		SkuDetails details = m_inventory.get(productID);
    		if(details == null) continue;
	        String sku = details.getSku();
	        if (sku == null) continue;
	        try
	        {
	        	Map<String, Object> eventValues = new HashMap<String, Object>();
		        eventValues.put("af_content_type", "NORMAL");
		        eventValues.put("af_content_id", sku);
		        // Micros are divided by 1000000 and truncated, so 120000000 becomes 120 and
		        // 1990000 becomes 1. The currency is always sent as JPY.
		        eventValues.put("af_revenue", (int) (details.getPriceAmountMicros() / 1000000L));
		        eventValues.put("af_currency", "JPY");
	            AppsFlyerLib.getInstance().trackEvent(refActivity, "af_purchase", eventValues);
	        }
	        catch(Exception e)
	        {
	        }
    	}
    }
}
