package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the FlashManager backends (FlashManagerBE, ManagerBE, billing, api) and the SSO token endpoint.
 * The app reaches it as an HTTP proxy, so requests carry absolute URIs; routing uses the last path segment only.
 * HTTPS requests come through the tunnel port (an HTTPS proxy: CONNECT, then TLS to the server's own certificate,
 * made by keytool for the backend hosts; a client trusts it through tls()).
 * All state lives in memory, loaded from data.txt (its header documents the record kinds).
 * Run alone: java stubs/server/Backend.java [port] [dataFile]
 */
public class Backend {

    /** Fields per record kind in data.txt (without the kind itself). */
    private static final Map<String, Integer> KINDS = Map.of("user", 2, "bl", 5, "account", 7, "customer", 2,
            "plan", 3, "bundle", 3, "sale", 5, "zone", 3, "prospect", 9, "adtcustomer", 8);
    private static final String TEXT = "text/plain; charset=UTF-8";
    private static final String HOSTS = "dns:backend.example,dns:manager.example,dns:mymanager.example,"
            + "dns:api.nova.example,dns:billing.example,dns:sso.nova.example";
    private static SSLContext tls;

    private final Object lock = new Object();
    private final Map<String, List<String[]>> records = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final List<String> cleartext = new ArrayList<>();
    private final byte[] png;
    private HttpServer server;
    private HttpsServer tlsServer;
    private ServerSocket tunnel;
    private ExecutorService executor;
    private boolean verbose;

    private static final class Account {
        String msisdn, activated, plan, bundle = "N/A", name;
        double balance;
        boolean portIn;
        LocalDate validUntil;
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public Backend(Path dataFile) {
        LocalDate today = LocalDate.now();
        List<String> lines;
        try {
            lines = Files.readAllLines(dataFile, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            Integer n = KINDS.get(f[0]);
            if (n == null || f.length != n + 1) throw new IllegalArgumentException("Bad data line: " + line);
            String[] r = Arrays.copyOfRange(f, 1, f.length);
            if (f[0].equals("account")) {
                Account a = new Account();
                a.msisdn = r[0];
                a.balance = Double.parseDouble(r[1]);
                a.activated = r[2];
                a.portIn = Boolean.parseBoolean(r[3]);
                a.plan = r[4];
                a.validUntil = today.plusDays(Integer.parseInt(r[5]));
                a.name = r[6];
                accounts.put(a.msisdn, a);
            } else {
                records.computeIfAbsent(f[0], k -> new ArrayList<>()).add(r);
            }
        }
        png = makePng();
    }

    /** Starts listening on 127.0.0.1 (port 0 = any free port); returns the bound port. */
    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        try {
            tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
            tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        tlsServer.createContext("/", this::handle);
        tlsServer.setExecutor(executor);
        tlsServer.start();
        executor.execute(() -> {
            while (!tunnel.isClosed()) {
                try {
                    Socket client = tunnel.accept();
                    executor.execute(() -> tunnel(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return server.getAddress().getPort();
    }

    /** The port of the HTTPS proxy (https.proxyPort); start() first. */
    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    /** Points this JVM's HTTP and HTTPS at the server, as their proxies, and trusts its certificate; start() first. */
    public void proxyThisJvm() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnelPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (tlsServer != null) tlsServer.stop(0);
        try {
            if (tunnel != null) tunnel.close();
        } catch (IOException e) {
            // already closed
        }
        if (executor != null) executor.shutdownNow();
    }

    /** The server's TLS context, made once a run: its certificate names the backend hosts and is its own trust anchor. */
    public static synchronized SSLContext tls() {
        if (tls == null) {
            try {
                char[] pass = "backend".toCharArray();
                Path store = Files.createTempDirectory("backend").resolve("backend.p12");
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", new String(pass),
                        "-alias", "backend", "-keyalg", "EC", "-dname", "CN=backend.example", "-validity", "3650",
                        "-ext", "SAN=" + HOSTS).redirectErrorStream(true).start();
                String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (keytool.waitFor() != 0) throw new IOException("keytool: " + out);
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(store)) {
                    keys.load(in, pass);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, pass);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keys);
                tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            } catch (Exception e) {
                throw new IllegalStateException("No TLS context for the stand-in server", e);
            }
        }
        return tls;
    }

    /** One CONNECT: answers it, then carries the bytes both ways between the client and the HTTPS server. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket s = new Socket(InetAddress.getByName("127.0.0.1"), tlsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            // The CONNECT request line and headers are read and dropped. Every tunnel goes to this
            // server's own HTTPS port, whereas a standard proxy connects to the host and port the
            // request names.
            for (int b, last = 0; (b = in.read()) >= 0; ) {
                if (b == '\r') continue;
                if (b == '\n' && last == '\n') break;
                last = b;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            executor.execute(() -> {
                try {
                    s.getInputStream().transferTo(c.getOutputStream());
                } catch (IOException e) {
                    // either side closed
                } finally {
                    try {
                        c.close();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            });
            in.transferTo(s.getOutputStream());
        } catch (IOException e) {
            // either side closed
        }
    }

    /** Routes asked over plain HTTP instead of HTTPS, in order. */
    public List<String> cleartext() {
        synchronized (lock) {
            return new ArrayList<>(cleartext);
        }
    }

    /** Team ID -> last token recorded by RegisterToken (read-only copy). */
    public Map<String, String> tokens() {
        synchronized (lock) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(tokens));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        URI uri = ex.getRequestURI();
        try {
            String path = uri.getPath() == null ? "" : uri.getPath();
            // Unlike a standard HTTP proxy, which forwards to the URI's host, this server answers
            // every request by its last path segment whatever the host.
            String route = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = form(uri.getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (lock) {
                if (!(ex instanceof HttpsExchange)) cleartext.add(route);
                r = route(ex.getRequestMethod(), route, q, body);
            }
        } catch (RuntimeException e) {
            r = text(500, "ERROR|" + e);
        }
        if (verbose) System.err.println(ex.getRequestMethod() + " " + uri + " -> " + r.status);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(r.body);
            }
        }
        ex.close();
    }

    private Reply route(String method, String route, Map<String, String> q, String body) {
        if (route.endsWith(".png")) {
            String[] bl = find("bl", route.substring(0, route.length() - 4));
            return bl == null ? text(404, "ERROR|Foto no encontrada") : new Reply(200, "application/octet-stream", png);
        }
        switch (route) {
            case "token": return token(method, form(body));
            case "GetMyFlash2": {
                String[] bl = find("bl", p(q, "tid"));
                return ok(bl == null ? "" : String.join("|", bl[1], bl[2], bl[3], bl[4],
                        "https://backend.example/FlashManagerBE/photo/" + bl[0] + ".png"));
            }
            case "GetBalance": {
                Account a = account(p(q, "dn"));
                return ok(a == null ? "" : Double.toString(a.balance));
            }
            case "Topup": return ok(topup(q));
            case "ActivatePlan": return ok(activate("plan", p(q, "dn"), p(q, "id")));
            case "ActivateBundle": return ok(activate("bundle", p(q, "dn"), p(q, "id")));
            case "GetPlans": return ok(account(p(q, "dn")) == null ? "" : lines("plan", null));
            case "GetBundles": return ok(account(p(q, "dn")) == null ? "" : lines("bundle", null));
            case "GetMyCustomers": return ok(lines("customer", p(q, "tid")));
            case "CustomerDetails": return ok(details(account(p(q, "dn"))));
            case "GetSales": return ok(lines("sale", p(q, "tid")));
            case "GetAdtMunicipios": {
                List<String> out = new ArrayList<>();
                for (String[] z : all("zone")) if (z[0].equalsIgnoreCase(p(q, "estado"))) out.add(z[1]);
                return list(String.join("\n", out), "Sin localidades");
            }
            case "GetAdtValidacion": {
                String status = "";
                for (String[] z : all("zone")) {
                    if (z[0].equalsIgnoreCase(p(q, "estado")) && z[1].equalsIgnoreCase(p(q, "municipio"))) status = z[2];
                }
                return ok(status.equals("VERIFICADA") || status.equals("NO VERIFICADA")
                        ? "ZONA AUTORIZADA|" + status : "ZONA NO AUTORIZADA");
            }
            case "GetAdtProspects": return ok(lines("prospect", p(q, "tid")));
            case "GetAdtCustomers": return ok(lines("adtcustomer", p(q, "tid")));
            case "RegisterToken": {
                // The first refresh comes before any sign-in: its token is kept under the empty Team ID.
                if (p(q, "token").isEmpty()) return text(400, "ERROR|Falta token");
                tokens.put(p(q, "tid"), p(q, "token"));
                return ok("OK");
            }
            default: return text(404, "ERROR|Ruta desconocida: " + route);
        }
    }

    private Reply token(String method, Map<String, String> f) {
        // Any client_id and grant_type are accepted here, while Auth0's token endpoint rejects a
        // request that lacks them.
        if (!method.equals("POST")) return text(405, "ERROR|Use POST");
        String[] user = find("user", p(f, "username"));
        if (user == null || !user[1].equals(p(f, "password"))) {
            return json(403, "{\"error\":\"invalid_grant\",\"error_description\":\"Wrong email or password.\"}");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        // Only access_token and token_type are returned, while Auth0 also sends expires_in.
        return json(200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\"}");
    }

    private String topup(Map<String, String> q) {
        double amount = number(p(q, "amount"));
        if (!(amount > 0) || Double.isInfinite(amount)) return "ERROR|Monto invalido";
        Account src = account(p(q, "src")), dst = account(p(q, "dst"));
        if (src == null || dst == null) return "ERROR|Numero no encontrado";
        if (src == dst) return "ERROR|Origen y destino iguales";
        if (src.balance < amount) return "ERROR|Saldo insuficiente";
        src.balance = round(src.balance - amount);
        dst.balance = round(dst.balance + amount);
        String opt = p(q, "opt").isEmpty() ? "Recarga" + amount(amount) : p(q, "opt");
        records.computeIfAbsent("sale", k -> new ArrayList<>())
                .add(new String[] {p(q, "tid"), LocalDate.now().toString(), dst.msisdn, opt, amount(amount)});
        return "OK|Recarga aplicada a " + dst.msisdn;
    }

    private String activate(String kind, String dn, String id) {
        String[] product = find(kind, id);
        if (product == null) return "ERROR|Producto no encontrado";
        Account a = account(dn);
        if (a == null) return "ERROR|Numero no encontrado";
        double price = number(product[2]);
        if (a.balance < price) return "ERROR|Saldo insuficiente";
        a.balance = round(a.balance - price);
        if (kind.equals("plan")) {
            a.plan = product[1];
            a.validUntil = LocalDate.now().plusDays(30);
        } else {
            a.bundle = product[1];
        }
        return "OK|" + product[1] + " activado en " + a.msisdn;
    }

    private String details(Account a) {
        if (a == null) return "";
        boolean noPlan = a.plan.equalsIgnoreCase("Sin plan") || a.plan.equalsIgnoreCase("N/A");
        String until = noPlan ? "N/A" : a.validUntil.toString();
        long days = noPlan ? 0 : ChronoUnit.DAYS.between(LocalDate.now(), a.validUntil);
        return String.join("|", a.msisdn, a.activated, Boolean.toString(a.portIn), Double.toString(a.balance),
                a.plan, until, Long.toString(days), a.name);
    }

    /** A number as given, or without its 2-digit country code (52 Mexico, 57 Colombia). */
    private Account account(String dn) {
        if (dn.isEmpty()) return null;
        Account a = accounts.get(dn);
        if (a == null) a = accounts.get("52" + dn);
        if (a == null) a = accounts.get("57" + dn);
        return a;
    }

    private List<String[]> all(String kind) {
        return records.getOrDefault(kind, Collections.emptyList());
    }

    private String[] find(String kind, String key) {
        for (String[] r : all(kind)) if (r[0].equals(key)) return r;
        return null;
    }

    /** Records of a kind, one a line; with a Team ID, only that BL's records, without the Team ID field. */
    private String lines(String kind, String tid) {
        List<String> out = new ArrayList<>();
        for (String[] r : all(kind)) {
            if (tid == null) out.add(String.join("|", r));
            else if (r[0].equals(tid)) out.add(String.join("|", Arrays.copyOfRange(r, 1, r.length)));
        }
        return String.join("\n", out);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String p(Map<String, String> m, String key) {
        return m.getOrDefault(key, "").trim();
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static String amount(double d) {
        return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
    }

    private static Reply ok(String s) {
        return text(200, s);
    }

    /** The localities of a state; none is a 404, which the app takes as nothing to show. */
    private static Reply list(String s, String reason) {
        return s.isEmpty() ? text(404, "ERROR|" + reason) : ok(s);
    }

    private static Reply text(int status, String s) {
        return new Reply(status, TEXT, s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(int status, String s) {
        return new Reply(status, "application/json; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** An 8x8 purple placeholder picture. */
    private static byte[] makePng() {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) img.setRGB(x, y, new Color(0x59, 0x00, 0xb3).getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.txt");
        Backend backend = new Backend(data);
        backend.verbose = true;
        System.out.println("Backend listening on 127.0.0.1:" + backend.start(port) + " (HTTP proxy), "
                + backend.tunnelPort() + " (HTTPS proxy)");
    }
}
