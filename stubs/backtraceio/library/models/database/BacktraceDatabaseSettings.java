/* Stand-in for the Backtrace database settings: the folder reports are written to, and the limits it is given. */
package backtraceio.library.models.database;

import backtraceio.library.enums.database.RetryBehavior;
import backtraceio.library.enums.database.RetryOrder;

public class BacktraceDatabaseSettings {
    private final String databasePath;
    private int maxRecordCount;
    private long maxDatabaseSize;
    private RetryBehavior retryBehavior;
    private boolean autoSendMode;
    private RetryOrder retryOrder;

    public BacktraceDatabaseSettings(String path) {
        this.databasePath = path;
    }

    public String getDatabasePath() {
        return databasePath;
    }

    /**
     * These values are only stored: nothing here caps records or size or retries, unlike the real
     * database, which acts on these settings.
     */
    public void setMaxRecordCount(int maxRecordCount) {
        this.maxRecordCount = maxRecordCount;
    }

    public void setMaxDatabaseSize(long maxDatabaseSize) {
        this.maxDatabaseSize = maxDatabaseSize;
    }

    public void setRetryBehavior(RetryBehavior retryBehavior) {
        this.retryBehavior = retryBehavior;
    }

    public void setAutoSendMode(boolean autoSendMode) {
        this.autoSendMode = autoSendMode;
    }

    public void setRetryOrder(RetryOrder retryOrder) {
        this.retryOrder = retryOrder;
    }
}
