/* Stand-in for the Backtrace crash-report library's credentials: the server URL and token. */
package backtraceio.library;

public class BacktraceCredentials {
    private final String url;
    private final String token;

    public BacktraceCredentials(String url, String token) {
        this.url = url;
        this.token = token;
    }
}
