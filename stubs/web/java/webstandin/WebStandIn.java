package webstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A stand-in for the web servers the program fetches from (weather sites, data downloads, map
 * tiles), which these machines cannot reach. It listens on 127.0.0.1 and takes each request as
 * /<host>/<path>?<query> (see WebRedirect, which sends the program's http and https requests
 * here). Every answer is built from the request and the data folder stubs/web/data:
 * Weather serves the weather sites, Tiles the map tiles, Downloads the files.
 *
 * Run alone (on port 8080): mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=webstandin.WebStandIn
 */
public class WebStandIn {

    /** One answer: status, content type and body. */
    public static class Reply {
        final int code;
        final String type;
        final byte[] body;

        public Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public static Reply text(String text, String charset) {
            return new Reply(200, "text/html; charset=" + charset, text.getBytes(java.nio.charset.Charset.forName(charset)));
        }
    }

    /** The data folder: stubs/web/data, or the folder given by -Dwebstandin.data. */
    public static final File DATA = new File(System.getProperty("webstandin.data", "stubs/web/data"));

    private final HttpServer server;

    private WebStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static WebStandIn start(int port) throws IOException {
        return new WebStandIn(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The request method, headers and body are ignored; only the path and the query choose the
     * answer.
     */
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        int slash = path.indexOf('/', 1);
        String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String rest = slash < 0 ? "/" : path.substring(slash);
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        Reply reply;
        try {
            reply = Weather.serve(host, rest, query);
            if (reply == null) reply = Tiles.serve(host, rest, query);
            if (reply == null) reply = Downloads.serve(host, rest, query);
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (reply == null) reply = new Reply(404, "text/plain", ("Not found: " + host + rest).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The query's parameters, decoded; a parameter with no '=' maps to "". */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int eq = p.indexOf('=');
            String k = eq < 0 ? p : p.substring(0, eq);
            String v = eq < 0 ? "" : p.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                q.put(k, v);
            }
        }
        return q;
    }

    public static void main(String[] args) throws Exception {
        WebStandIn w = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Web stand-in on http://127.0.0.1:" + w.port() + "/<host>/<path>, data " + DATA.getAbsolutePath());
        Thread.currentThread().join();
    }
}
