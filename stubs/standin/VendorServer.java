// Stand-in for the outside servers that the app calls, which can't be reached here: the vendor's
// store and market (update check, Google Play package, ad policy, ad units, featured app, licence
// activation), the Google Play listing page, the high-score service and the analytics collector.
// It answers from the data it is given (the fields below) or has stored (submitted scores,
// analytics hits); the licence activation always refuses. Runs and tests point the host names at
// this machine (-Djdk.net.hosts.file=stubs/standin/hosts) and trust its certificate
// (target/stand-in.jks, made by the build).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorServer implements HttpHandler {
    public static final String KEYSTORE_PASSWORD = "standin";

    /** Latest version per app id; null answers every update check with "current". */
    public final Map<String, String> latestVersions = Collections.synchronizedMap(new HashMap<String, String>());
    /** Google Play package per app id; apps not listed here answer "n/a". */
    public final Map<String, String> gplayPackages = Collections.synchronizedMap(new HashMap<String, String>());
    /** Ad-unit line ("admob###amazon###mobfox###tapit###facebook") per app id. */
    public final Map<String, String> adUnits = Collections.synchronizedMap(new HashMap<String, String>());
    /** Featured-app line ("icon###url part") per app id. */
    public final Map<String, String> featuredApps = Collections.synchronizedMap(new HashMap<String, String>());
    /** Packages that have a Google Play listing; others answer 404. */
    public final Set<String> gplayListed = Collections.synchronizedSet(new HashSet<String>());
    /** Downloads (such as an update's apk) by path. */
    public final Map<String, byte[]> downloads = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /** Leaderboards (f=8) and achievements (f=7) JSON per game id. */
    public final Map<String, String> leaderboards = Collections.synchronizedMap(new HashMap<String, String>());
    public final Map<String, String> achievements = Collections.synchronizedMap(new HashMap<String, String>());
    /** Submitted scores, "game/mode" to "name:score" entries, in the order received. */
    public final Map<String, List<String[]>> scores = Collections.synchronizedMap(new HashMap<String, List<String[]>>());
    /** Analytics hits received, as their encoded bodies. */
    public final List<String> analyticsHits = Collections.synchronizedList(new ArrayList<String>());
    public volatile String adPolicy = "0";
    public volatile String newsFeed = "Welcome to the high scores!";

    private HttpServer http;
    private HttpsServer https;

    public void start(String keyStorePath, int httpPort, int httpsPort) throws Exception {
        SSLContext tls = tls(keyStorePath);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", this);
        https.createContext("/", this);
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
            String posted = body(exchange);
            q.putAll(params(posted));

            int status = 200;
            byte[] answer;
            if (host.equals("play.google.com")) {
                status = gplayListed.contains(q.get("id")) ? 200 : 404;
                answer = ("listing of " + q.get("id")).getBytes("UTF-8");
            } else if (host.equals("www.google-analytics.com")) {
                analyticsHits.add(posted);
                answer = new byte[0];
            } else if (path.endsWith("/new_check_for_updates.php")) {
                String latest = latestVersions.get(q.get("a"));
                answer = text(latest == null || latest.equals(q.get("v")) ? "current"
                        : "https://store.vendor.example/downloads/" + q.get("a") + "-" + latest + ".apk");
            } else if (path.endsWith("/get_gplay_package.php")) {
                String pack = gplayPackages.get(q.get("app"));
                answer = text(pack == null ? "n/a" : pack);
            } else if (path.equals("/adpolicy.txt")) {
                answer = text(adPolicy);
            } else if (path.endsWith("/get_ad_unit.php")) {
                String units = adUnits.get(q.get("app"));
                answer = text(units == null ? "n/a###n/a###n/a###n/a###n/a" : units);
            } else if (path.endsWith("/featured_app.php")) {
                String featured = featuredApps.get(q.get("a"));
                answer = text(featured == null ? "fail" : featured);
            } else if (path.endsWith("/activate_product.php")) {
                answer = text("This license key could not be activated.");
            } else if (path.endsWith("/newsfeed.txt")) {
                answer = text(newsFeed);
            } else if (path.endsWith("/app_resource.php")) {
                answer = text(highScores(q));
            } else if (downloads.containsKey(path)) {
                answer = downloads.get(path);
            } else {
                status = 404;
                answer = text("not found");
            }
            reply(exchange, status, answer);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private String highScores(Map<String, String> q) {
        String f = q.get("f");
        String game = q.get("g");
        List<String[]> entries = scores.get(game + "/" + q.get("m"));
        if ("8".equals(f))
            return leaderboards.containsKey(game) ? leaderboards.get(game) : "[]";
        if ("7".equals(f))
            return achievements.containsKey(game) ? achievements.get(game) : "[]";
        if ("6".equals(f)) {
            synchronized (scores) {
                if (entries == null)
                    scores.put(game + "/" + q.get("m"), entries = new ArrayList<>());
                entries.add(new String[]{q.get("n"), q.get("s")});
            }
            return "ok";
        }
        if ("3".equals(f)) {
            int played = 0;
            for (Map.Entry<String, List<String[]>> e : scores.entrySet())
                if (e.getKey().startsWith(game + "/"))
                    played += e.getValue().size();
            return Integer.toString(played);
        }
        List<String[]> best = new ArrayList<>();
        if (entries != null)
            best.addAll(entries);
        Collections.sort(best, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return Long.compare(Long.parseLong(b[1]), Long.parseLong(a[1]));
            }
        });
        if ("2".equals(f))
            return best.isEmpty() ? "none###0" : best.get(0)[0] + "###" + best.get(0)[1];
        StringBuilder list = new StringBuilder();
        for (String[] entry : best)
            list.append(list.length() == 0 ? "" : "&").append(entry[0]).append(":").append(entry[1]);
        return list.toString();
    }

    /** The line and its end; an empty answer is an empty body. */
    private static byte[] text(String line) throws Exception {
        return (line.isEmpty() ? "" : line + "\n").getBytes("UTF-8");
    }

    /** The TLS context of the stand-in certificate in the keystore. */
    public static SSLContext tls(String keyStorePath) throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(keyStorePath);
        keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    /** The request's body as text. */
    public static String body(HttpExchange exchange) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            body.write(buffer, 0, n);
        return body.toString("UTF-8");
    }

    /** Sends the status and the answer, which may be empty. */
    public static void reply(HttpExchange exchange, int status, byte[] answer) throws Exception {
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** The name=value pairs of a query or form body. */
    public static Map<String, String> params(String query) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (query != null)
            for (String pair : query.split("&"))
                if (pair.contains("="))
                    map.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                            URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        return map;
    }

    /** Starts the stand-in on ports 80 and 443 (as root) until it is stopped: args[0] is the keystore. */
    public static void main(String[] args) throws Exception {
        new VendorServer().start(args.length > 0 ? args[0] : "target/stand-in.jks", 80, 443);
        System.out.println("Stand-in server running on 127.0.0.1:80 and :443");
    }
}
