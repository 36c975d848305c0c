/* Stand-in for a Backtrace report: the exception, its attributes and attachment paths. */
package backtraceio.library.models.json;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps only the exception, the attributes (an empty map for null) and the attachment paths.
 */
public class BacktraceReport {
    public final Exception exception;
    public final Map<String, Object> attributes;
    public final List<String> attachmentPaths;

    public BacktraceReport(Exception exception, Map<String, Object> attributes, List<String> attachmentPaths) {
        this.exception = exception;
        this.attributes = attributes == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attributes);
        this.attachmentPaths = attachmentPaths;
    }
}
