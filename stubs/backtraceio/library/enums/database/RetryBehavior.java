/* Stand-in for the Backtrace database's retry behaviours. */
package backtraceio.library.enums.database;

public enum RetryBehavior {
    /**
     * Only one value; the real enum also has NoRetry.
     */
    ByInterval
}
