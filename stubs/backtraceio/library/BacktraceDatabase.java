/* Stand-in for the Backtrace report database: its settings and the attributes added to every report. */
package backtraceio.library;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import backtraceio.library.models.database.BacktraceDatabaseSettings;

public class BacktraceDatabase {
    final BacktraceDatabaseSettings settings;
    final Map<String, Object> attributes = new HashMap<String, Object>();

    public BacktraceDatabase(Context context, BacktraceDatabaseSettings settings) {
        this.settings = settings;
    }

    public void addAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    /**
     * Always false: unlike the real database, this one sets up no native crash handler.
     */
    public boolean setupNativeIntegration(BacktraceClient client, BacktraceCredentials credentials, boolean handlingAnr) {
        return false;
    }
}
