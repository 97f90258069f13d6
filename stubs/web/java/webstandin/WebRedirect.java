package webstandin;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Sends every http and https request of this JVM to the web stand-in on 127.0.0.1, as
 * /<host><path>?<query>, so that the program's own URLs stay as they are and no outside host is
 * called. install() starts the stand-in once per JVM; Java allows one handler factory per JVM, and
 * each Robolectric sandbox has its own copy of this class, so the JVM-wide system property
 * webstandin.port tells that it is done.
 */
public class WebRedirect {

    public static synchronized void install() throws IOException {
        if (System.getProperty("webstandin.port") != null) return;
        WebStandIn server = WebStandIn.start(0);
        System.setProperty("webstandin.port", String.valueOf(server.port()));
        // Made before the factory is set, so it keeps Java's own http handler for the stand-in.
        final URL base = new URL("http://127.0.0.1:" + server.port() + "/");
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        // https URLs get a plain HttpURLConnection here, not Java's
                        // HttpsURLConnection.
                        return new URL(base, "/" + u.getHost() + u.getFile()).openConnection();
                    }
                });
    }
}
