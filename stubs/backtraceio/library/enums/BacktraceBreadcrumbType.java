/* Stand-in for the Backtrace breadcrumb types. */
package backtraceio.library.enums;

public enum BacktraceBreadcrumbType {
    /**
     * Only LOG; the real enum has more types.
     */
    LOG
}
