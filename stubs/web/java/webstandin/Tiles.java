package webstandin;

import java.util.Map;

/** Part of the web stand-in (see WebStandIn). */
class Tiles {
    /** The answer for a request to this part's hosts, or null when the request is not for it. */
    static WebStandIn.Reply serve(String host, String path, Map<String, String> query) {
        return null;
    }
}
