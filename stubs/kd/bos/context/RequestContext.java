/* Stand-in for the host form platform (not the real platform): in-memory, only what the plug-ins call. */
package kd.bos.context;

import java.util.UUID;

/** The request being served; the host starts a new one, with a new trace id, for each user action. */
public class RequestContext {

    private static RequestContext current = new RequestContext();

    private final String traceId = UUID.randomUUID().toString();

    public static RequestContext get() {
        return current;
    }

    public static void begin() {
        current = new RequestContext();
    }

    public String getTraceId() {
        return traceId;
    }
}
