/* Stand-in for the Backtrace database's retry orders. */
package backtraceio.library.enums.database;

public enum RetryOrder {
    /**
     * Only Queue; the real enum also has Stack.
     */
    Queue
}
