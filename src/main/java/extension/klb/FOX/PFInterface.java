/*
 * Static hooks that a game activity calls around its lifecycle to report to an ad-tracking SDK.
 * afterOnCreate sends a conversion for the app's URL scheme. afterOnResume starts an analytics
 * session and reports re-engagement from the launch intent. onPayment sends a purchase LTV event,
 * priced from the inventory stored by onSuccessQueryInventory. getAdManager lazily creates the
 * shared AdManager and rebuilds the LtvManager on each call, so onPayment only reports after a
 * hook that reaches it has run.
 */
package extension.klb.FOX;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.LtvManager;

import klb.android.GameEngine.billing.util.Inventory;
import klb.android.GameEngine.billing.util.Purchase;
import klb.android.GameEngine.billing.util.SkuDetails;

public class PFInterface {

	/* FOXを使うかどうか */
	private final static boolean USE_FOX = true;

	/* LoveLiveのURLスキーム */
    private final static String urlScheme = "klab-lovelive-jp://";

    /***    FOX用オブジェクト  ***/
    private static AdManager fox;
    /**
     * Assigned only in getAdManager; onPayment checks it for null before reporting.
     */
    private static LtvManager ltv;
    /**
     * Set by onSuccessQueryInventory; onPayment uses it to look up the purchased SKU's price.
     */
    private static Inventory m_inventory;                       //インベントリ

    /****    AppAdForceのLtvID   ****/
    private static int foxLtvPointPurchase = 734;               //課金

    /**
     * Exceptions are logged and swallowed, so a tracking failure does not break the host
     * activity's onCreate.
     */
    public static void afterOnCreate(Activity activity, Bundle savedInstanceState) {
        try {
            /*  コンバージョン送信 */
            getAdManager(activity).sendConversion(urlScheme);
        } catch (Exception ex) {
            Log.e("FOX PFInterface", "catch exception in afterOnCreate" + ex.getMessage());
        }
    }

	public static void beforeOnRestart(){
	 }
	public static void afterOnRestart(){}
	public static void afterOnStart() {
	 }
	public static void afterOnStop() {}
	public static void beforeOnPause() {}
	public static void afterOnPause() {}

	public static void beforeOnResume(){
	 }

	public static void afterOnResume(Activity activity) {
		try {
            /*  Appアクティベート送信   */
            AnalyticsManager.sendStartSession(activity);
		} catch (Exception ex) {
			Log.e("FOX PFInterface", "catch exception in afterOnResume" + ex.getMessage());
		}
     // Runs in its own try, so a failed session call does not stop the re-engagement report.
     try {
         Intent intent = activity.getIntent();
         if (null != intent ) {
             /*  再エンゲージメントコンバージョン送信  */
             getAdManager(activity).sendReengagementConversion(intent);
         }
     } catch (Exception ex) {
        Log.e("FOX PFInterface", "catch exception in afterOnResume" + ex.getMessage());
     }
	 }

	public static void beforeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
	public static void afterOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data){}


    /*  AppAFのLTV(課金報告)　*/
    public static void onPayment(Purchase purchase) {

        /**   クライアントからキーチェーンのuser_idを取得   **/
		String userID = klb.android.GameEngine.PFInterface.getKeyChain("LOVELIVE_ID", "user_id");

        /** SKUの情報よりSkuDetailsオブジェクトの取得    **/
		SkuDetails skuDetail = m_inventory.getSkuDetails(purchase.getSku());

        /** float型からの切捨て **/
		int price = (int)Float.parseFloat(skuDetail.getPriceAmount());

		/***		デバック用 	***/
		Log.d("FOX PFInterface", "SKU:"+purchase.getSku() + "Package:" + purchase.getPackageName());
		// The price string is parsed as a float and truncated toward zero by the int cast: "120.9"
		// gives 120.
		Log.d("FOX PFInterface", "user:" + userID + "price:" + price);

		try {
            // ltv stays null until afterOnCreate, or afterOnResume with a non-null intent, has
            // called getAdManager; until then the report is skipped and logged.
            if (ltv != null) {
                ltv.addParam("_sku", purchase.getSku());
                ltv.addParam("PackageName", purchase.getPackageName());
                ltv.addParam("_price", price);


                /**     LTV報告    **/
                ltv.sendLtvConversion(foxLtvPointPurchase, userID);
                Log.d("FOX PFInterface", "sendPurchaseLTV");
            } else {
                Log.d("FOX PFInterface", "LTV not initialized");
            }
        } catch (Exception ex) {
            Log.e("FOX PFInterface", "catch exception in onPayment" + ex.getMessage() );
		}
	}

    /*　InventoryをOnSuccessで受け取る   */
    public static void onSuccessQueryInventory(Inventory inventory) {
		// Keeps only the latest inventory; each new query result replaces it.
		m_inventory = inventory;
	}

    /**
     * AdManager is built once, after the library's updateFrom2_10_4g step. The LtvManager is
     * replaced with a new one wrapping the same AdManager on every call.
     */
    private static AdManager getAdManager( Activity activity ) {
		if( fox == null ) {
			AdManager.updateFrom2_10_4g();
            fox = new AdManager(activity);
		}
        ltv = new LtvManager(fox);
        return fox;
	}


}
