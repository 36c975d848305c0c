/*
 * Stand-in for the Backtrace crash-report client (its report server cannot be had here): send
 * writes each report as one JSON file into the database's folder, with the report's message and
 * attributes, the database's attributes and the breadcrumbs left since enableBreadcrumbs.
 */
package backtraceio.library;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import backtraceio.library.enums.BacktraceBreadcrumbType;
import backtraceio.library.models.json.BacktraceReport;

public class BacktraceClient {
    private final BacktraceDatabase database;
    private List<String> breadcrumbs = null;

    public BacktraceClient(Context context, BacktraceCredentials credentials) {
        this(context, credentials, null);
    }

    /**
     * The credentials and context are dropped: unlike the real client, this one sends nothing to a
     * server.
     */
    public BacktraceClient(Context context, BacktraceCredentials credentials, BacktraceDatabase database) {
        this.database = database;
    }

    /**
     * Empty here; the real client starts a watchdog that reports the app as not responding after
     * this timeout.
     */
    public void enableAnr(int timeout) {
    }

    public void enableBreadcrumbs(Context context) {
        breadcrumbs = new ArrayList<String>();
    }

    public void addBreadcrumb(String message, BacktraceBreadcrumbType type) {
        if (breadcrumbs != null) {
            breadcrumbs.add(type + ": " + message);
        }
    }

    public void send(BacktraceReport report) {
        if (database == null) {
            Log.w("Backtrace", "no database: report dropped");
            return;
        }
        try {
            JSONObject attributes = new JSONObject();
            for (Map<String, ?> values : new Map[] { report.attributes, database.attributes }) {
                for (Map.Entry<String, ?> entry : values.entrySet()) {
                    attributes.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            JSONObject json = new JSONObject().put("message", report.exception.getMessage())
                    .put("classifier", report.exception.getClass().getName()).put("attributes", attributes)
                    .put("breadcrumbs", new JSONArray(breadcrumbs == null ? new ArrayList<String>() : breadcrumbs));
            File file = new File(database.settings.getDatabasePath(), "report-" + UUID.randomUUID() + ".json");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(json.toString(2).getBytes(StandardCharsets.UTF_8));
            }
            Log.i("Backtrace", "report written to " + file);
        } catch (Exception e) {
            Log.e("Backtrace", "report not written", e);
        }
    }
}
