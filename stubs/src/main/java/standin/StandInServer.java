/*
 * Stand-in for the app's HTTP server (WEBDefine's shop.example and the side hosts for SMS, charge and
 * request notices). That server is outside code and can't be had here, so this small replacement answers
 * the app's calls from in-memory state seeded from seed.txt. The app reaches it through the JVM's proxy
 * setting (http.proxyHost/http.proxyPort); requests arrive with absolute URIs and are routed by page name.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {
    public static final String DIV = "\u0003";

    /** Answers one page; q holds the decoded query parameters. */
    public interface Call {
        String answer(Map<String, String> q);
    }

    public final Store store;
    public final TradeCalls tradeCalls;
    public final BalanceCalls balanceCalls;
    public final RequestCalls requestCalls;
    /** Every URL asked of a side host (SMS codes, charge and request notices), in order. */
    public final List<String> sideRequests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Call> calls = new HashMap<>();
    private final AtomicInteger answered = new AtomicInteger();
    private HttpServer http;

    public StandInServer() {
        store = new Store(StandInServer.class.getResourceAsStream("seed.txt"));
        new MemberCalls(this);
        tradeCalls = new TradeCalls(this);
        balanceCalls = new BalanceCalls(this);
        requestCalls = new RequestCalls(this);
        for (String side : new String[]{"sendphone.asp", "sendchargephone.asp", "sendinreq.asp", "sendoutreq.asp"})
            on(side, q -> "<html><body>ok</body></html>");
    }

    /** Registers the answer for a page, named by the last part of its path (e.g. "login_chk_ok.asp"). */
    public void on(String page, Call call) {
        calls.put(page, call);
    }

    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath() == null ? "" : uri.getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        ex.getRequestBody().readAllBytes();
        answered.incrementAndGet();
        Call call = calls.get(page);
        String body;
        int status = 200;
        if (call == null) {
            status = 404;
            body = "not found";
        } else {
            if (path.startsWith("/phone/")) sideRequests.add(uri.toString());
            synchronized (store) {
                body = call.answer(query(uri.getRawQuery()));
            }
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (body.startsWith("<html") ? "text/html" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** How many requests have reached the server so far. */
    public int requests() {
        return answered.get();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(k), decode(v));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Joins fields into one 0x03-separated record; an empty field becomes "-" (the app's split drops trailing empties). */
    public static String rec(Object... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            String f = fields[i] == null ? "" : String.valueOf(fields[i]);
            sb.append(i == 0 ? "" : DIV).append(f.isEmpty() ? "-" : f);
        }
        return sb.toString();
    }

    /** Runs the stand-in on its own: java standin.StandInServer [port] (default 18089). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        new StandInServer().start(port);
        System.out.println("stand-in server on 127.0.0.1:" + port);
    }
}
