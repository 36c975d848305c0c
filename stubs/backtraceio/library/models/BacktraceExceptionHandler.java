/*
 * Stand-in for the Backtrace uncaught-exception handler: sends the exception as a report, then
 * hands it on to the handler that was there before.
 */
package backtraceio.library.models;

import backtraceio.library.BacktraceClient;
import backtraceio.library.models.json.BacktraceReport;

public class BacktraceExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final BacktraceClient client;
    private final Thread.UncaughtExceptionHandler previous;

    private BacktraceExceptionHandler(BacktraceClient client, Thread.UncaughtExceptionHandler previous) {
        this.client = client;
        this.previous = previous;
    }

    public static void enable(BacktraceClient client) {
        Thread.setDefaultUncaughtExceptionHandler(new BacktraceExceptionHandler(client, Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Exception exception = throwable instanceof Exception ? (Exception) throwable : new Exception(throwable);
        client.send(new BacktraceReport(exception, null, null));
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
