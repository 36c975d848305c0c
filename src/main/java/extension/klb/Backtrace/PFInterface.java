/*
 * Sets up Backtrace crash reporting and feeds it context from the engine. afterOnCreate does
 * nothing below Lollipop or when the token or URL from RClassReference is empty. Otherwise
 * initialize builds the client and an on-disk report database, hooks uncaught Java exceptions,
 * native crashes, ANR detection and breadcrumbs, and sets isEnable only after all of that
 * succeeds. Every later call returns early until then. Attribute setters write each value twice:
 * into the static map attached to sendException reports, and into the database attributes, so both
 * report paths carry the same keys.
 */
package extension.klb.Backtrace;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import backtraceio.library.BacktraceClient;
import backtraceio.library.BacktraceCredentials;
import backtraceio.library.BacktraceDatabase;
import backtraceio.library.enums.BacktraceBreadcrumbType;
import backtraceio.library.enums.database.RetryBehavior;
import backtraceio.library.enums.database.RetryOrder;
import backtraceio.library.models.BacktraceExceptionHandler;
import backtraceio.library.models.database.BacktraceDatabaseSettings;
import backtraceio.library.models.json.BacktraceReport;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import klb.android.GameEngine.RClassReference;

public class PFInterface {

    private static boolean isEnable = false;
    private static Activity refActivity = null;
    private static final int PACKAGE_VER = 0;

    private static BacktraceClient backtraceClient = null;
    /**
     * Starts with placeholder values for lua_path and lastAssetPath, matching those added to the
     * database in initialize, until the engine overwrites them, for example through
     * stockAdditionalInfo.
     */
    private static HashMap<String, Object> attributes = new HashMap<String, Object>() {{
        put("lua_path", "before_set_lua_path");
        put("lastAssetPath", "before_set_asset_path");
    }};
    private static BacktraceDatabase database = null;

    static public void afterInitialize() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

        }
    }

    static public void afterOnCreate(Activity activity, Bundle savedInstanceState) {
        refActivity = activity;
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) return;
        String token = RClassReference.getBacktraceTokenString();
        String url = RClassReference.getBacktraceURLString();
        if (token == null || token.equals("") || url == null || url.equals("")) return;

        initialize(url, token);
    }

    private static void initialize(String url, String token) {
        try {
            BacktraceCredentials credentials = new BacktraceCredentials(url, token);

            backtraceClient = new BacktraceClient(refActivity, credentials);

            String path = klb.android.GameEngine.PFInterface.getInstance().getBacktracePath();
            // Reports are kept under the engine-supplied path, capped at 100 records, retried by
            // interval in queue order, and sent automatically.
            BacktraceDatabaseSettings settings = new BacktraceDatabaseSettings(path);
            settings.setMaxRecordCount(100);
            settings.setMaxDatabaseSize(1000);
            settings.setRetryBehavior(RetryBehavior.ByInterval);
            settings.setAutoSendMode(true);
            settings.setRetryOrder(RetryOrder.Queue);

            database = new BacktraceDatabase(refActivity, settings);
            database.addAttribute("lua_path", "before_set_lua_path");
            database.addAttribute("lastAssetPath", "before_set_asset_path");
            // The client is rebuilt with the database attached, and this instance is the one
            // handed to the exception handler and the native integration.
            backtraceClient = new BacktraceClient(refActivity, credentials, database);

            BacktraceExceptionHandler.enable(backtraceClient);
            database.setupNativeIntegration(backtraceClient, credentials, true);

            backtraceClient.enableAnr(10000);
            backtraceClient.enableBreadcrumbs(refActivity);
            // Reached only if no step above threw, so a partial setup leaves every other method a
            // no-op.
            isEnable = true;
        } catch (Exception e) {

        }
    }

    static public void afterOnResume(Activity activity) {

    }

    static public void afterOnPause(Activity activity) {

    }

    static public void beforeAssertFunction(String error_string) {
        if (!isEnable) return;
        try {
            attributes.put("ErrMsg", error_string);
            database.addAttribute("ErrMsg", error_string);
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so UTC hour
            // 5 appears as 5 in the year-month-day-hour string.
            String tomb_stone = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE) + "-" + cal.get(Calendar.HOUR_OF_DAY);
            attributes.put("tomb_stone", tomb_stone);
            database.addAttribute("tomb_stone", tomb_stone);
        } catch (Exception e) {

        }
    }

    static public void sendLuaDump(String string) {
        if (!isEnable) return;
        try {
            attributes.put("luaDump", string);
            database.addAttribute("luaDump", string);
        } catch (Exception e) {

        }
    }

    static public void stockAdditionalInfo(String key, String value) {
        if (!isEnable) return;
        attributes.put(key, value);
        database.addAttribute(key, value);
    }

    static public void sendException(String errorMsg) {
        if (!isEnable) return;
        Exception error = new Exception(errorMsg);
        // The message is wrapped in a new Exception, so the stack trace it carries is the one at
        // this call, not the one where the error arose.
        BacktraceReport report = new BacktraceReport(error, attributes, null);
        backtraceClient.send(report);
    }

    static public void leaveBreadcrumb(String message) {
        if (!isEnable) return;
        backtraceClient.addBreadcrumb(message, BacktraceBreadcrumbType.LOG);
    }
}
