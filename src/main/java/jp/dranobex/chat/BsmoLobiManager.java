/*
 * Opens a Lobi group chat from the game, reaching the Lobi SDK only through reflection so that the
 * code still loads when those classes are absent. getSharedInstance resolves the classes, methods
 * and the SUCCESS field once. presentLobiChat then shows a spinner and chains asynchronous steps:
 * optionally refresh the Dranobex user, sign up with a name plus the encrypted id and IV kept in
 * shared preferences, upload an avatar, set the nickname, and present the group list. Each SDK
 * callback is a dynamic Proxy of the callback interface whose handler starts the next step, and
 * the final step and the failure paths close the shared loading dialog.
 */
package jp.dranobex.chat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tallerex.dranobex.sdk.android.api.BsmoOnRequestResultListener;
import com.tallerex.dranobex.sdk.android.api.BsmoRequestDownloader;
import com.tallerex.dranobex.sdk.android.api.BsmoUser;
import com.tallerex.dranobex.sdk.android.api.Dranobex;
import com.tallerex.dranobex.sdk.android.impl.util.BsmoHelpers;
import com.tallerex.dranobex.sdk.android.impl.util.BsmoLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import klb.android.lovelive.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class BsmoLobiManager {

    /**
     * Resolved once in getSharedInstance. On a missing class, the fields set before the failing
     * lookup keep their values and the rest stay null.
     */
    private static Class<?> classLobiCore;
    private static Class<?> classLobiCoreAPI;
    private static Class<?> classLobiCoreAPICallback;
    private static Class<?> classLobiChat;
    private static Class<?> classLobiChatGroupListType;

    private static Method methodSetupWithContext;
    private static Method methodSetupWithContextAndClientId;
    private static Method methodSignupWithBaseName;
    private static Method methodUpdateUserIcon;
    private static Method methodUpdateUserName;
    private static Method methodPresentGroupList;

    /**
     * Static int constant of the callback interface, compared with the code passed to each
     * onResult.
     */
    private static Field fieldSuccess;

    /**
     * Lazily created singleton. mDialog belongs to it, so all callbacks of one chat flow close the
     * same dialog.
     */
    private static BsmoLobiManager mThis = null;

    /**
     * Set by createLoadingDialog and cleared by dismissLoadingDialog.
     */
    private ProgressDialog mDialog = null;

    public static BsmoLobiManager getSharedInstance() {
        // isAlloc is true only for the call that created the instance, so the reflective lookups
        // run once.
        boolean isAlloc = false;
        if (mThis == null) {
            synchronized (BsmoLobiManager.class) {
                if (mThis == null) {
                    mThis = new BsmoLobiManager();
                    isAlloc = true;
                }
            }
        }

        // The lookups stop at the first missing class, method or field. The exception is printed
        // and the instance is still returned, and isEnableLobi tests classLobiChat to tell whether
        // the lookups got that far.
        if (isAlloc) {
            try {
                classLobiCore = Class.forName("com.kayac.lobi.sdk.LobiCore");
                classLobiCoreAPI = Class.forName("com.kayac.lobi.sdk.LobiCoreAPI");
                classLobiCoreAPICallback = Class.forName("com.kayac.lobi.sdk.LobiCoreAPI$APICallback");
                classLobiChat = Class.forName("com.kayac.lobi.sdk.chat.LobiChat");
                classLobiChatGroupListType = Class.forName("com.kayac.lobi.sdk.chat.LobiChat$GroupListType");

                // setup is overloaded: one handle takes only a Context, the other also takes the
                // client id and is used before signup.
                methodSetupWithContext = classLobiCore.getMethod("setup", Context.class);
                methodSetupWithContextAndClientId = classLobiCore.getMethod("setup", Context.class, String.class);
                methodSignupWithBaseName = classLobiCoreAPI.getMethod("signupWithBaseName", String.class, String.class,
                        String.class, classLobiCoreAPICallback);
                methodUpdateUserIcon = classLobiCoreAPI.getMethod("updateUserIcon", File.class, classLobiCoreAPICallback);
                methodUpdateUserName = classLobiCoreAPI.getMethod("updateUserName", String.class, classLobiCoreAPICallback);
                methodPresentGroupList = classLobiChat.getMethod("presentGroupList");

                fieldSuccess = classLobiCoreAPICallback.getField("SUCCESS");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return mThis;
    }

    public void initLobi(Context context) {
        try {
            BsmoLogUtil.d("BsmoLobiManager.initLobi");
            // Static method, so the target is null. Any failure is logged and swallowed.
            methodSetupWithContext.invoke(null, context);
        } catch (IllegalArgumentException e) {
            BsmoLogUtil.e("BsmoLobiManager.initLobi caused exception", e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            BsmoLogUtil.e("BsmoLobiManager.initLobi caused exception", e);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            BsmoLogUtil.e("BsmoLobiManager.initLobi caused exception", e);
            e.printStackTrace();
        }
    }

    /**
     * Lobi が使えるかどうかを返します
     * 
     * @return lobiの利用可否。Lobiが有効かどうか（LobiChatクラスが存在するか、Lobiクライアントキーが存在するか）
     * 
     * true : Lobi利用可能
     * false: Lobi利用不可
     * 
     */
    public boolean isEnableLobi() {
        // Needs both a loaded LobiChat class and a non-empty client id. The id is resolved through
        // Dranobex getResourceId, unlike the Context overload below, which reads R.string
        // directly.
        String clientId = getLobiClientId();

        return classLobiChat != null && clientId.length() > 0;
    }

    public boolean isEnableLobi(Context context) {
        String clientId = context.getString(R.string.lobi_client_id);

        return classLobiChat != null && clientId.length() > 0;
    }

    /**
     * サインアップ済みかどうかを返します<br>
     * 
     * @return サインアップ済みかどうか
     * 
     * true : サインアップ済み
     * false : サインアップ未済
     * 
     */
    public boolean isRegisteredLobiUse() {
        // True when a non-empty encrypted id was saved by putLobiInfoToPreference. The IV is not
        // checked.
        String exId = getEncryptedExIdFromPreference();
        return exId != null && exId.length() > 0;
    }

    public boolean presentLobiChat(Context context) {
        // The saved id and IV are null if nothing was stored, and they are passed on as they are.
        String clientId = getLobiClientId();
        String exId = getEncryptedExIdFromPreference();
        String exIvIn = getEncryptIvFromPreference();
        return presentLobiChat(clientId, exId, exIvIn, context);
    }

    /**
     * Lobiチャットを表示する
     */
    public boolean presentLobiChat(String clientId, String encryptedExId, String encryptVector, Context context) {
        // ローディングダイアログ表示↓
        createLoadingDialog();

        SharedPreferences pref = BsmoHelpers.getSharedPreferencesPrivate();
        // Null when no token is stored, which selects the immediate signup branch below.
        String accessToken = pref.getString("access_token", null);

        // アクセストークンがある場合は先にUserデータを再取得する
        boolean isRequesting = false;
        // Without a token, signup starts at once. With a token, the Dranobex user is fetched first,
        // so signup uses the current nickname.
        if (accessToken == null) {

            // let's signup lobi
            isRequesting = signupToLobi(clientId, encryptedExId, encryptVector, context);

        } else {

            // Sends the stored token and the consumer key resource as parameters and requests the
            // current user's profile.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("accessToken", accessToken);
            Dranobex dranobex = Dranobex.getSharedInstance();
            String key = BsmoHelpers.getCurrentActivity().getString(dranobex.getResourceId(R.string.bsmo_consumer_key, "string", "bsmo_consumer_key"));
            param.put("consumerKey", key);
            BsmoRequestDownloader loader = new BsmoRequestDownloader();
            loader.startRequestResponseItem("rest/wapi/person/@me/@self/", param, "entry",
                    new BsmoOnRequestResultListener<HashMap<String, String>>() {
                        @Override
                        public void onError(int errorId, int statusCode) {
                            BsmoLogUtil.d("DranobexSDK", "oauthCallback onError " + errorId + "," + statusCode);
                            // On a request error the flow ends here with only the dialog closed,
                            // and no signup happens.
                            dismissLoadingDialog();
                            // error
                        }

                        @Override
                        public void onResponse(int statusCode, HashMap<String, String> result) {
                            // Only status 200 proceeds. The response map replaces the SDK's
                            // current user, so signupToLobi reads the fresh nickname.
                            if (statusCode == 200) {
                                // 正常に取得
                                Dranobex bush = Dranobex.getSharedInstance();
                                BsmoUser user = new BsmoUser(result);
                                bush.setCurrentUser(user);

                                // let's signup lobi
                                signupToLobi(clientId, encryptedExId, encryptVector, context);
                            } else {
                                BsmoLogUtil.d("DranobexSDK", "statusCode=" + statusCode);
                                dismissLoadingDialog();
                                // regist error
                            }
                        }
                    });
            isRequesting = true;
        }

        // Reports that a request was started, not that it succeeded. Because signupToLobi always
        // returns true, this method always returns true.
        return isRequesting;
    }

    /**
     * Starts the Lobi signup and returns without waiting, and the proxy handler continues with
     * applyAvatar on success. It returns true even when a reflective call throws, after logging
     * the error and closing the dialog.
     */
    private boolean signupToLobi(String clientId, String encryptedExId, String encryptVector, Context context) {
        // 暗号化ID・IVの値はログに出さない
        BsmoLogUtil.d("BsmoLobiManager", "signupToLobi with clientId : " + clientId + "\nencryptedExId : "
                + (encryptedExId != null ? "***" : "null") + "\nencryptIv : "
                + (encryptVector != null ? "***" : "null"));

        try {
            // デフォルトのラベルをセットしておく
            String baseName = getLobiDefaultName();

            // Dranobex に認証されていたらそのユーザーの作品毎の nick name にする
            Dranobex dranobex = Dranobex.getSharedInstance();
            // Unauthorized users keep the default name from resources.
            if (dranobex.isAuthorized()) {

                // ユーザーからレスポンス取得
                BsmoUser user = dranobex.getCurrentUser();

                baseName = user.getNickname();
            }

            // サインアップ処理のレスポンスを受け取るハンドラ
            InvocationHandler userRegisterResultHandler = new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Only onResult is handled. Any other method called on the proxy just closes
                    // the dialog.
                    if ("onResult".equals(method.getName())) {
                        int code = (Integer) args[0];
                        JSONObject response = (JSONObject) args[1];
                        // Success needs both the SDK SUCCESS code and a response whose success
                        // field is the string 1. A missing field counts as 0, so a SUCCESS code
                        // with an empty response object still takes the error branch.
                        if (fieldSuccess.getInt(null) == code && TextUtils.equals("1", response.optString("success", "0"))) {
                            BsmoLogUtil.d("BsmoLobiManager", " -> succeeded! code(" + code + ")");
                            // The return value is ignored, and the avatar step carries the flow
                            // onward.
                            applyAvatar();
                        } else {
                            BsmoLogUtil.e(
                                    "BsmoLobiManager",
                                    " -> failed... code(" + code + ") "
                                            + (response != null ? parseError(response) : "no response"));

                            // エラーダイアログ表示
                            String message = BsmoHelpers.getSharedContext().getString(
                                    Dranobex.getSharedInstance()
                                            .getResourceId(R.string.bsmo_error, "string", "bsmo_error")
                            );
                            // Shows the bsmo_error text and closes the spinner, and the flow stops
                            // here.
                            BsmoHelpers.alert(null, message);
                            dismissLoadingDialog();

                        }
                    } else {
                        dismissLoadingDialog();
                    }
                    return null;
                }
            };

            // 実際のLobi登録処理↓
            ClassLoader classLoader = classLobiCoreAPICallback.getClassLoader();
            Class<?> interfaces[] = { classLobiCoreAPICallback };
            Object proxy = Proxy.newProxyInstance(classLoader, interfaces, userRegisterResultHandler);

            // The client-id overload of setup is invoked right before each signup.
            methodSetupWithContextAndClientId.invoke(null, context, clientId);

            BsmoLogUtil.d("BsmoLobiManager", "signupWithBaseName ・・・");

            // Static SDK method, so the target is null. The encrypted id and IV are passed
            // unchanged and may be null.
            methodSignupWithBaseName.invoke(null, baseName, encryptedExId, encryptVector, proxy);
        } catch (IllegalArgumentException e) {
            BsmoLogUtil.e("presentLobiChat error. ", e);
            dismissLoadingDialog();
        } catch (IllegalAccessException e) {
            BsmoLogUtil.e("presentLobiChat error. ", e);
            dismissLoadingDialog();
        } catch (InvocationTargetException e) {
            BsmoLogUtil.e("presentLobiChat error. ", e);
            dismissLoadingDialog();
        }

        return true;

    }

    /**
     * Returns true once a download or the default icon upload has been started. The flow then
     * continues in applyAvatar(File).
     */
    private boolean applyAvatar() {

        BsmoLogUtil.d("BsmoLobiManager", "applyAvatar ・・・");

        Dranobex dranobex = Dranobex.getSharedInstance();
        BsmoUser user = null;
        boolean isRequest = false;

        // Unauthorized users always get the bundled default icon.
        if (!dranobex.isAuthorized()) {
            // 未認証ユーザーの場合、デフォルトアバター画像を表示
            File iconFile = getDefaultIcon();
            isRequest = applyAvatar(iconFile);
        } else {
            // Dranobex アバター画像取得
            // ユーザーからレスポンス取得
            user = dranobex.getCurrentUser();

            String iconURLString = user.getThumbnailUrl();
            StringBuffer localPathBuffer = new StringBuffer();
            // The target path is the data package dir, then bsmo, then profile_thumbnail.png, and
            // the folder is created if it is missing.
            localPathBuffer.append(BsmoHelpers.getDataPackageDir()).append(File.separator).append("bsmo").append(File.separator);

            File localPathFile = new File(localPathBuffer.toString());
            if (!localPathFile.exists()) {
                localPathFile.mkdirs();
            }

            BsmoRequestDownloader requestDownloader = new BsmoRequestDownloader();
            localPathBuffer.append("profile_thumbnail.png");
            final String filePath = localPathBuffer.toString();
            HashMap<String, String> params = new HashMap<String, String>();

            // No extra params are sent; only the thumbnail URL and the target path are used.
            requestDownloader.startRequestResponseFile(iconURLString, params, filePath, new BsmoOnRequestResultListener<String>() {

                // ダウンロード時
                @Override
                public void onResponse(int statusCode, String netError) {
                    // The status code is not checked here, so any response goes on to the icon
                    // upload with the file at filePath.
                    BsmoLogUtil.d("download Dranobex avatar image done " + filePath);
                    File iconFile = new File(filePath);
                    applyAvatar(iconFile);
                }

                // エラー時（デフォルトアイコン表示）
                @Override
                public void onError(int errorId, int statusCode) {
                    BsmoLogUtil.e("download Dranobex avatar image error", String.valueOf(errorId));
                    // A failed download falls back to the default icon, so the chain still reaches
                    // the nickname and the chat.
                    File iconFile = getDefaultIcon();
                    applyAvatar(iconFile);
                }
            });

            isRequest = true;
        }

        return isRequest;

    }

    // デフォルトアイコン表示
    private File getDefaultIcon() {
        BsmoLogUtil.d("BsmoLobiManager", "use default icon");

        // The asset is copied into the cache dir only once, then reused. On an IOException the
        // partial copy is deleted and the File is still returned.
        File iconFile = new File(BsmoHelpers.getSharedContext().getCacheDir(), "icon.png");
        if (iconFile.exists()) {
            BsmoLogUtil.d("BsmoLobiManager", " -> found in cache!");
        } else {
            BsmoLogUtil.d("BsmoLobiManager", " -> not found in cache. Create new one.");
            try (InputStream is = BsmoHelpers.getSharedContext().getAssets().open("bsmo_img/default_icon.png");
                 FileOutputStream os = new FileOutputStream(iconFile)) {
                // Copies in 1 KB chunks. read returns -1 at the end of the asset, and only the
                // bytes actually read are written.
                byte[] b = new byte[1024];
                while (true) {
                    int read = is.read(b);
                    if (read < 0)
                        break;
                    os.write(b, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // try-with-resources closes both streams before this catch runs, so the partial
                // file can be deleted.
                iconFile.delete();
            }
        }

        return iconFile;

    }

    // デフォルト、Bushimoアバター設定処理
    private boolean applyAvatar(File iconFile) {

        // Uploads iconFile and, whatever the result, moves on to the nickname step from the
        // callback. A false return means the reflective call failed and the dialog was closed.
        try {

            // アイコン設定のレスポンスを受け取るハンドラ
            InvocationHandler userIconResultHandler = new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if ("onResult".equals(method.getName())) {
                        int code = (Integer) args[0];
                        // Success and failure are only logged, and both continue to applyNickName.
                        if (fieldSuccess.getInt(null) == code) {
                            BsmoLogUtil.d("BsmoLobiManager", " -> succeeded! code(" + code + ")");
                        } else {
                            JSONObject response = (JSONObject) args[1];
                            BsmoLogUtil.d("BsmoLobiManager", " -> failed... code(" + code + ") "
                                    + (response != null ? parseError(response) : "no response"));
                        }

                        // デフォルトのラベルをセットしておく
                        String baseName = getLobiDefaultName();

                        // Dranobex に認証されていたらそのユーザーの作品毎の nick name にする
                        Dranobex dranobex = Dranobex.getSharedInstance();
                        if (dranobex.isAuthorized()) {

                            // ユーザーからレスポンス取得
                            BsmoUser user = dranobex.getCurrentUser();

                            baseName = user.getNickname();
                        }

                        // The name follows the same rule as in signupToLobi: the default resource
                        // name, or the Dranobex nickname when authorized.
                        applyNickName(baseName);
                    }
                    return null;
                }
            };

            ClassLoader classLoader = classLobiCoreAPICallback.getClassLoader();
            Class<?> interfaces[] = { classLobiCoreAPICallback };
            Object proxy = Proxy.newProxyInstance(classLoader, interfaces, userIconResultHandler);
            // If this reflective call fails the chain stops, the dialog is closed, and neither the
            // nickname nor the chat step runs.
            methodUpdateUserIcon.invoke(null, iconFile, proxy);
        } catch (IllegalArgumentException e) {
            dismissLoadingDialog();
            return false;
        } catch (IllegalAccessException e) {
            dismissLoadingDialog();
            return false;
        } catch (InvocationTargetException e) {
            dismissLoadingDialog();
            return false;
        }

        return true;
    }

    /**
     * Sets the Lobi user name, and from its callback opens the chat whether the rename succeeded
     * or not.
     */
    private boolean applyNickName(String baseName) {

        BsmoLogUtil.d("BsmoLobiManager", "applyNickName \"" + baseName + "\" ・・・");

        try {

            // ニックネーム設定のレスポンスを受け取るハンドラ
            InvocationHandler userNameResultHandler = new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if ("onResult".equals(method.getName())) {
                        int code = (Integer) args[0];
                        if (fieldSuccess.getInt(null) == code) {
                            BsmoLogUtil.d("BsmoLobiManager", " -> succeeded! code(" + code + ")");
                        } else {
                            JSONObject response = (JSONObject) args[1];
                            BsmoLogUtil.d("BsmoLobiManager", " -> failed... code(" + code + ") "
                                    + (response != null ? parseError(response) : "no response"));
                        }
                        // Reached for both outcomes, so a failed rename still opens the chat.
                        openLobiChat();
                    }
                    return null;
                }
            };
            ClassLoader classLoader = classLobiCoreAPICallback.getClassLoader();
            Class<?> interfaces[] = { classLobiCoreAPICallback };
            Object proxy = Proxy.newProxyInstance(classLoader, interfaces, userNameResultHandler);
            methodUpdateUserName.invoke(null, baseName, proxy);
        } catch (IllegalArgumentException e) {
            dismissLoadingDialog();
            return false;
        } catch (IllegalAccessException e) {
            dismissLoadingDialog();
            return false;
        } catch (InvocationTargetException e) {
            dismissLoadingDialog();
            return false;
        }

        return true;
    }

    private boolean openLobiChat() {

        BsmoLogUtil.d("BsmoLobiManager", "openLobiChat");

        try {
            // ローディングダイアログ解除と、Lobi起動↓
            methodPresentGroupList.invoke(null);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } finally {
            dismissLoadingDialog();
        }
        return true;
    }

    /**
     * Stores the values read later by presentLobiChat and isRegisteredLobiUse. commit writes them
     * synchronously before returning.
     */
    public void putLobiInfoToPreference(String encryptedExId, String encryptIv) {
        SharedPreferences pref = BsmoHelpers.getSharedPreferencesPrivate();

        SharedPreferences.Editor edit = pref.edit();
        edit.putString("PREF_LOBI_ENC_EX_ID", encryptedExId);
        edit.putString("PREF_LOBI_ENC_IV", encryptIv);

        edit.commit();
    }

    /**
     * Clears both keys, so isRegisteredLobiUse becomes false.
     */
    public void removeLobiInfoFromPreference() {
        SharedPreferences pref = BsmoHelpers.getSharedPreferencesPrivate();

        SharedPreferences.Editor edit = pref.edit();
        edit.remove("PREF_LOBI_ENC_EX_ID");
        edit.remove("PREF_LOBI_ENC_IV");

        edit.commit();
    }

    // SharedPreferenceからLobi設定を取得する

    private String getEncryptedExIdFromPreference() {
        SharedPreferences pref = BsmoHelpers.getSharedPreferencesPrivate();
        // Null when the key is absent.
        return pref.getString("PREF_LOBI_ENC_EX_ID", null);
    }

    private String getEncryptIvFromPreference() {
        SharedPreferences pref = BsmoHelpers.getSharedPreferencesPrivate();
        return pref.getString("PREF_LOBI_ENC_IV", null);
    }

    // リソースからLobiClientIDを取得する

    private String getLobiClientId() {
        // Uses the current activity from BsmoHelpers as the Context. The id comes from Dranobex
        // getResourceId, given the R id plus its type and name.
        return getLobiClientId(BsmoHelpers.getCurrentActivity());
    }

    private String getLobiClientId(Context context) {
        Dranobex bush = Dranobex.getSharedInstance();
        int id = bush.getResourceId(R.string.lobi_client_id, "string", "lobi_client_id");
        return context.getString(id);
    }

    private String getLobiDefaultName() {
        return getLobiDefaultName(BsmoHelpers.getCurrentActivity());
    }

    private String getLobiDefaultName(Context context) {
        Dranobex bush = Dranobex.getSharedInstance();
        int id = bush.getResourceId(R.string.lobi_default_name, "string", "lobi_default_name");
        return context.getString(id);
    }

    // JSON形式のエラーログをパースする
    private String parseError(JSONObject errorLog) {
        // Returns error when the error array is missing, an empty string for an empty array, and
        // otherwise one numbered line per entry. For example, an array of x and y gives (0) x and
        // (1) y on separate lines.
        String message = "error";

        JSONArray errorArray = errorLog.optJSONArray("error");
        if (errorArray != null) {
            message = "";
            for (int i = 0; i < errorArray.length(); i++) {
                if (message.length() > 0) {
                    message += "\n";
                }
                message += String.format("(%d) %s", i, errorArray.optString(i));
            }
        }
        return message;
    }

    /**
     * ローディング中ダイアログ作成
     */
    private Dialog createLoadingDialog() {

        // A new spinner is made only when none exists or the old one is no longer showing, so
        // repeated calls keep one dialog on screen.
        if (mDialog == null || !mDialog.isShowing()) {

            mDialog = new ProgressDialog(BsmoHelpers.getCurrentActivity(), ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("loading...");
            // Not cancelable, so it stays up until dismissLoadingDialog runs on an end or error
            // path.
            mDialog.setCancelable(false);

            mDialog.show();
        }
        return mDialog;
    }

    /**
     * ダイアログ後処理
     */
    private void dismissLoadingDialog() {

        if (mDialog != null) {

            // The reference is cleared only after a dismiss. A dialog that stopped showing some
            // other way keeps its reference until createLoadingDialog replaces it.
            if (mDialog.isShowing()) {

                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

}
