// Stand-in for the session manager's server: HTTP front end under /ISZECLIP/ (log-on, tokens, dispatch).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in server. {@code java -cp stubs/target/classes stub.StubServer [port] [--ola host:port]}.
 * Tests use {@link #start(int)}, {@link #getPort()}, {@link #state()} and {@link #stop()}.
 */
public final class StubServer {
    public static final String BASE = "/ISZECLIP/";
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final boolean TRACE = Boolean.getBoolean("stub.trace");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    });
    private final MonitorState state;
    private final MonitorProtocol monitor;
    private final AdminProtocol admin;
    /** token -> account user id */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile String olaHost;
    private volatile int olaPort;

    private StubServer(int port, MonitorState state) throws IOException {
        this.state = state;
        this.monitor = new MonitorProtocol(state);
        this.admin = new AdminProtocol();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(BASE, this::exchange);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a stand-in on 127.0.0.1 with the default data file; port 0 takes any free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, MonitorState.load());
    }

    /** Starts a stand-in with the given state (for tests that build their own). */
    public static StubServer start(int port, MonitorState state) throws IOException {
        return new StubServer(port, state);
    }

    public int getPort() { return http.getAddress().getPort(); }

    /** The live state; lock it ({@code synchronized (server.state())}) when changing it while requests run. */
    public MonitorState state() { return state; }

    public AdminProtocol admin() { return admin; }

    /** The tokens handed out, token to user id (read-only view). */
    public Map<String, String> tokens() { return Collections.unmodifiableMap(tokens); }

    /** Logs on without HTTP and returns a token, or null for bad credentials (handy for tests). */
    public String logon(String user, String password) {
        MonitorState.Account a = state.accounts.get(user == null ? "" : user);
        if (a == null || !a.password.equals(password)) return null;
        String t = newToken();
        tokens.put(t, a.user);
        return t;
    }

    /** With a target set, a good logon answers an OLANode redirect to it; null clears it. */
    public void setOlaRedirect(String host, int port) {
        olaHost = host;
        olaPort = port;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        String ola = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--ola") && i + 1 < args.length) ola = args[++i];
            else port = Integer.parseInt(args[i]);
        }
        StubServer s = start(port);
        if (ola != null) {
            int c = ola.lastIndexOf(':');
            s.setOlaRedirect(ola.substring(0, c), Integer.parseInt(ola.substring(c + 1)));
        }
        System.out.println("stand-in listening on 127.0.0.1:" + s.getPort());
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            try {
                answer(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, null);
            }
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String command = path.length() > BASE.length() ? path.substring(BASE.length()) : "";
        if (command.endsWith("/")) command = command.substring(0, command.length() - 1);
        Map<String, String> params = params(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (TRACE) System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        String c = command.toLowerCase(Locale.ROOT);
        String user = tokenUser(params.get("token"));
        if (c.equals("logon")) send(ex, 200, logon(params));
        else if (c.equals("qauth")) send(ex, 200, qauth(user)); // never 401: the client would hang
        else if (user == null) send(ex, 401, null);
        else if (c.equals("logoff")) {
            tokens.remove(params.get("token"));
            send(ex, 200, new MonitorXml().doc(0, "ISZ0103I User " + user.toUpperCase(Locale.ROOT) + " logged off"));
        } else if (admin.handles(command)) {
            String reply;
            synchronized (admin) { reply = admin.handle(user, command, params, body); }
            send(ex, 200, reply);
        } else {
            MonitorState.Account acc = state.accounts.get(user);
            String reply;
            synchronized (state) { reply = monitor.handle(command, params, acc); }
            send(ex, 200, reply);
        }
    }

    private String tokenUser(String token) {
        if (token == null || token.isEmpty() || token.equals("null")) return null;
        String u = tokens.get(token);
        return u != null && state.accounts.containsKey(u) ? u : null;
    }

    private static void send(HttpExchange ex, int status, String xml) throws IOException {
        if (xml == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        byte[] b = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** Query parameters, names case-insensitive, values form-decoded (a value that does not decode is kept raw). */
    static Map<String, String> params(String raw) {
        Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private String newToken() {
        StringBuilder b = new StringBuilder("T");
        for (int i = 0; i < 23; i++) b.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        return b.toString();
    }

    // ---------------------------------------------------------------- log-on, rights

    private String logon(Map<String, String> p) {
        String user = p.getOrDefault("userid", "").trim();
        MonitorState.Account a = state.accounts.get(user);
        String head = MonitorXml.HEAD + "<ISZ><Body Retcode=\"";
        if (user.isEmpty() || a == null || !a.password.equals(p.getOrDefault("password", "")))
            return head + "8\"><Msg>ISZ0101E Invalid userid or password</Msg></Body></ISZ>\n";
        String host = olaHost;
        int port = olaPort;
        if (host != null && !(port == getPort() && (host.equals("127.0.0.1") || host.equalsIgnoreCase("localhost"))))
            return head + "4\"><OLANode Hostname=\"" + MonitorXml.esc(host) + "\" Port=\"" + port + "\"/><Msg>ISZ0102I Redirected to the OLA node "
                    + MonitorXml.esc(host) + ":" + port + "</Msg></Body></ISZ>\n";
        String t = newToken();
        tokens.put(t, a.user);
        return head + "0\"><Token>" + t + "</Token></Body></ISZ>\n";
    }

    private String qauth(String user) {
        if (user == null) return new MonitorXml().e("Auth").doc(8, "ISZ0104E Not logged on");
        MonitorState.Account a = state.accounts.get(user);
        List<Object> kv = new ArrayList<>();
        for (String r : MonitorState.RIGHTS) { kv.add(r); kv.add(a.may(r) ? "Y" : "N"); }
        return new MonitorXml().e("Auth", kv.toArray()).doc(0, null);
    }
}
