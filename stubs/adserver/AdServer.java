// Stand-in for the ad server of the vendored ad SDK (an ad service, not rebuilt here). It answers
// the paths that com.valvozo.android.ApiClient calls, from the ad responses, VAST files and media
// that a run gives it: installs and referrers are recorded, sessions get ids and the ping interval
// it is given, crashes are taken unless it is told to refuse them, ad statuses and video events
// are recorded. Runs and tests point ads.valvozo.example at 127.0.0.2 (stubs/standin/hosts) and
// trust the stand-in certificate (target/stand-in.jks), served with VendorServer's TLS helpers.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

import standin.VendorServer;

public class AdServer implements HttpHandler {
    /** Ad responses (JSON) by zone, for /ads and /recommendations. */
    public final Map<String, String> zones = Collections.synchronizedMap(new HashMap<String, String>());
    /** Anything else to serve by path: VAST files, videos, images. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /** Every request, as "METHOD path body". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Crash reports taken. */
    public final List<String> crashes = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
    /** Seconds between session pings sent back with each session answer; -1 for none. */
    public volatile int pingInterval = -1;
    /** Session requests still to answer with 500, to try the SDK's retries. */
    public volatile int sessionFailures;
    public volatile boolean refuseCrashes;

    private HttpsServer https;

    public void start(String keyStorePath, String address, int port) throws Exception {
        SSLContext tls = VendorServer.tls(keyStorePath);
        https = HttpsServer.create(new InetSocketAddress(address, port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this);
        https.start();
    }

    public void stop() {
        https.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String posted = VendorServer.body(exchange);
            requests.add(method + " " + path + " " + posted);

            int status = 200;
            String json = null;
            byte[] answer = null;
            if (path.endsWith("/installation") || path.endsWith("/referrer") || path.endsWith("/adstatus")
                    || path.endsWith("/events")) {
                json = "{}";
            } else if (path.endsWith("/sessions")) {
                if (sessionFailures > 0) {
                    sessionFailures--;
                    status = 500;
                    json = "{}";
                } else if (method.equals("POST")) {
                    String id = "session-" + (sessions.size() + 1);
                    sessions.add(id);
                    json = "{\"sessionId\":\"" + id + "\",\"pingInterval\":" + pingInterval + "}";
                } else {
                    String id = posted.replaceAll(".*\"sessionId\":\"([^\"]*)\".*", "$1");
                    status = sessions.contains(id) ? 200 : 404;
                    if (method.equals("DELETE")) sessions.remove(id);
                    json = "{\"pingInterval\":" + pingInterval + "}";
                }
            } else if (path.endsWith("/crashes")) {
                status = refuseCrashes ? 503 : 200;
                if (!refuseCrashes) crashes.add(posted);
                json = "{}";
            } else if (path.endsWith("/ads") || path.endsWith("/recommendations")) {
                String zone = VendorServer.params(exchange.getRequestURI().getRawQuery()).get("zone");
                json = zones.get(zone);
                if (json == null) {
                    json = "{\"type\":\"error\",\"errorCode\":404,\"errorMessage\":\"No ads for zone " + zone + "\"}";
                }
            } else if (files.containsKey(path)) {
                answer = files.get(path);
            } else {
                status = 404;
                json = "{}";
            }
            if (answer == null) {
                answer = json.getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json");
            }
            VendorServer.reply(exchange, status, answer);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    /** Starts the stand-in on 127.0.0.2:443 (as root) until it is stopped: args[0] is the keystore. */
    public static void main(String[] args) throws Exception {
        new AdServer().start(args.length > 0 ? args[0] : "target/stand-in.jks", "127.0.0.2", 443);
        System.out.println("Ad server stand-in running on 127.0.0.2:443");
    }
}
