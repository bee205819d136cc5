package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's HTTPS server, on localhost with a self-signed certificate. Every answer is
 * computed from the data directory given to {@link #start(File)} (read again on each request) and
 * from the request. The licence endpoints always refuse. Test knobs: failWith, dropAfter, redirect,
 * setRegisterRefusal, clear, and the per-path request counter.
 */
public final class StubServer {
    public static final String PASSWORD = "changeit";
    private static final String TLS_DIR_PROPERTY = "stub.tls.dir";

    private final File dataDir;
    private final HttpsServer server;
    private final ExecutorService executor;
    private final Map<String, Integer> failures = new LinkedHashMap<>();
    private final Map<String, Integer> drops = new LinkedHashMap<>();
    private final Map<String, String> redirects = new LinkedHashMap<>();
    private final Map<String, Integer> counts = new LinkedHashMap<>();
    private volatile String registerRefusal = "pending";

    private StubServer(File dataDir, HttpsServer server, ExecutorService executor) {
        this.dataDir = dataDir;
        this.server = server;
        this.executor = executor;
    }

    /** The data directory the project ships: -Dstub.data, else stubs/data under the working directory. */
    public static File defaultDataDir() {
        return new File(System.getProperty("stub.data", "stubs/data")).getAbsoluteFile();
    }

    public static StubServer start() throws IOException {
        return start(defaultDataDir());
    }

    /**
     * Starts on an ephemeral port, then points this JVM at it: javax.net.ssl.trustStore (with
     * trustStorePassword and trustStoreType) names a truststore holding only this server's
     * certificate, and solveria.server is https://localhost:PORT.
     */
    public static StubServer start(File dataDir) throws IOException {
        File tls = tlsDir();
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(tls, "server.p12"))) {
                keyStore.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keyStore, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", tlsProvider());
            context.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            ExecutorService executor = Executors.newCachedThreadPool(StubServer::daemon);
            https.setExecutor(executor);
            StubServer stub = new StubServer(dataDir.getAbsoluteFile(), https, executor);
            https.createContext("/", stub::handle);
            https.start();
            System.setProperty("javax.net.ssl.trustStore", new File(tls, "trust.p12").getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("solveria.server", stub.url());
            return stub;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("Stand-in server TLS setup failed", e);
        }
    }

    /**
     * Robolectric puts Conscrypt first among the providers (before each test), and the JDK's own
     * TLS then fails its handshakes (its EC and XDH key exchange resolve to Conscrypt's). So
     * whenever Conscrypt is at hand the server speaks Conscrypt's TLS, else the JDK's.
     */
    private static Provider tlsProvider() {
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) return conscrypt;
        try {
            return (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
        } catch (ReflectiveOperationException | LinkageError absent) {
            return Security.getProvider("SunJSSE");
        }
    }

    /** Stops answering; solveria.server keeps pointing here, so the app then finds the server down. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "https://localhost:" + port();
    }

    public File dataDir() {
        return dataDir;
    }

    /** Paths starting with pathPrefix answer this status with {"error": "HTTP status"} until cleared. */
    public synchronized void failWith(String pathPrefix, int status) {
        failures.put(pathPrefix, status);
    }

    /** Files under pathPrefix announce their full Content-Length, then the connection closes after this many bytes. */
    public synchronized void dropAfter(String pathPrefix, int bytes) {
        drops.put(pathPrefix, bytes);
    }

    /** This exact path answers 302 to location (a location starting with '/' is made absolute on this server). */
    public synchronized void redirect(String path, String location) {
        redirects.put(path, location.startsWith("/") ? url() + location : location);
    }

    /**
     * How register refuses: "pending" (the default), "disabled", or "CODE:ERROR" with an HTTP error
     * code of 400 or more, e.g. "403:DEVICE_DISABLED", "409:IDENTITY_MISMATCH", "503:UNAVAILABLE".
     * There is no way to accept.
     */
    public synchronized void setRegisterRefusal(String refusal) {
        if (!refusal.equals("pending") && !refusal.equals("disabled") && errorCode(refusal) < 400) {
            throw new IllegalArgumentException("Not a refusal: " + refusal);
        }
        registerRefusal = refusal;
    }

    /** Drops every knob, sets the refusal back to "pending" and zeroes the request counts. */
    public synchronized void clear() {
        failures.clear();
        drops.clear();
        redirects.clear();
        counts.clear();
        registerRefusal = "pending";
    }

    /** The number of requests so far whose path starts with pathPrefix. */
    public synchronized int requests(String pathPrefix) {
        int total = 0;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (e.getKey().startsWith(pathPrefix)) total += e.getValue();
        }
        return total;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            Integer failure;
            String location;
            synchronized (this) {
                counts.merge(path, 1, Integer::sum);
                location = redirects.get(path);
                failure = match(failures, path);
            }
            if (location != null) {
                exchange.getResponseHeaders().set("Location", location);
                exchange.sendResponseHeaders(302, -1);
            } else if (failure != null) {
                sendError(exchange, failure, "HTTP " + failure);
            } else if (path.startsWith("/files/") && method.equals("GET")) {
                serveFile(exchange, path.substring("/files/".length()));
            } else if (path.startsWith("/api/activation/")) {
                if (method.equals("POST")) activation(exchange, path.substring("/api/activation/".length()));
                else sendError(exchange, 405, "METHOD_NOT_ALLOWED");
            } else if (!method.equals("GET")) {
                sendError(exchange, 405, "METHOD_NOT_ALLOWED");
            } else if (path.equals("/api/devices")) {
                sendText(exchange, 200, read("devices.json"));
            } else if (path.matches("/api/devices/[^/]+/apps")) {
                apps(exchange, URLDecoder.decode(path.split("/")[3], StandardCharsets.UTF_8));
            } else if (path.equals("/api/update")) {
                update(exchange);
            } else {
                sendError(exchange, 404, "NOT_FOUND");
            }
        } catch (Exception e) {
            try {
                sendError(exchange, 500, "Stand-in server error: " + e);
            } catch (IOException alreadyAnswering) {
                // Headers were already sent; closing the exchange ends the answer.
            }
        } finally {
            exchange.close();
        }
    }

    private void apps(HttpExchange exchange, String deviceId) throws Exception {
        if (!hasToken(exchange)) return;
        File file = new File(dataDir, "apps/" + deviceId + ".json");
        if (deviceId.contains("..") || !file.isFile() || !knownDevice(deviceId)) {
            sendError(exchange, 404, "Perangkat tidak ditemukan.");
            return;
        }
        String body = read("apps/" + deviceId + ".json");
        JSONArray apps;
        try {
            apps = new JSONArray(body);
        } catch (JSONException notACatalog) {
            sendText(exchange, 200, body); // as written, so tests can serve a broken catalog
            return;
        }
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app == null) continue;
            absolutize(app, "iconUrl");
            absolutize(app, "bannerUrl");
            String apk = absolutize(app, "apkUrl");
            if (!app.has("apkSha256") && apk != null) app.put("apkSha256", sha256Of(apk));
        }
        sendText(exchange, 200, apps.toString());
    }

    private void update(HttpExchange exchange) throws Exception {
        if (!hasToken(exchange)) return;
        String body = read("update.json");
        JSONObject answer;
        try {
            answer = new JSONObject(body);
        } catch (JSONException notJson) {
            sendText(exchange, 200, body);
            return;
        }
        JSONObject latest = answer.optJSONObject("latest");
        if (latest != null) {
            String apk = absolutize(latest, "apkUrl");
            if (!latest.has("sha256") && apk != null) latest.put("sha256", sha256Of(apk));
        }
        sendText(exchange, 200, answer.toString());
    }

    private void activation(HttpExchange exchange, String step) throws Exception {
        JSONObject request;
        try (InputStream in = exchange.getRequestBody()) {
            request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            sendError(exchange, 400, "INVALID_REQUEST");
            return;
        }
        if (!step.equals("register")) {
            // challenge and verify: a device is never let through.
            sendError(exchange, step.equals("challenge") || step.equals("verify") ? 403 : 404,
                    step.equals("challenge") ? "CHALLENGE_REFUSED" : step.equals("verify") ? "VERIFY_REFUSED" : "NOT_FOUND");
            return;
        }
        String refusal = registerRefusal;
        int code = errorCode(refusal);
        if (code >= 400) {
            sendError(exchange, code, refusal.substring(refusal.indexOf(':') + 1));
            return;
        }
        JSONObject messages = new JSONObject(read("activation.json"));
        sendText(exchange, 200, new JSONObject().put("status", refusal).put("deviceId", request.optString("deviceId"))
                .put("message", messages.optString(refusal + "Message", "Perangkat belum diizinkan.")).toString());
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(dataDir, "files/" + name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            sendError(exchange, 404, "File tidak ditemukan.");
            return;
        }
        Integer drop;
        synchronized (this) {
            drop = match(drops, exchange.getRequestURI().getPath());
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        if (drop != null && drop < bytes.length) {
            out.write(bytes, 0, Math.max(drop, 0));
            out.flush();
            // Closing the exchange now, short of Content-Length, closes the connection.
            return;
        }
        out.write(bytes);
    }

    // Any non-blank activation token will do; without one the answer is 401.
    private boolean hasToken(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("x-solveria-activation-token");
        if (token != null && !token.isBlank()) return true;
        sendError(exchange, 401, "Token aktivasi diperlukan.");
        return false;
    }

    private boolean knownDevice(String deviceId) throws IOException {
        try {
            JSONArray devices = new JSONArray(read("devices.json"));
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.optJSONObject(i);
                if (device != null && deviceId.equals(device.optString("id"))) return true;
            }
        } catch (JSONException ignored) {
            // A broken device list knows no device.
        }
        return false;
    }

    // A relative "/files/..." value becomes this server's absolute URL; returns the file name, or null.
    private String absolutize(JSONObject object, String key) throws JSONException {
        String value = object.optString(key, "");
        if (!value.startsWith("/")) return null;
        object.put(key, url() + value);
        return value.startsWith("/files/") ? value.substring("/files/".length()) : null;
    }

    private String sha256Of(String fileName) throws Exception {
        File file = new File(dataDir, "files/" + fileName);
        if (!file.isFile()) return null;
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath())));
    }

    private String read(String relative) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, relative).toPath()), StandardCharsets.UTF_8);
    }

    private static <T> T match(Map<String, T> knobs, String path) {
        for (Map.Entry<String, T> e : knobs.entrySet()) {
            if (path.startsWith(e.getKey())) return e.getValue();
        }
        return null;
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "stub-server");
        thread.setDaemon(true);
        return thread;
    }

    private static int errorCode(String refusal) {
        int colon = refusal.indexOf(':');
        try {
            return colon > 0 ? Integer.parseInt(refusal.substring(0, colon)) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void sendError(HttpExchange exchange, int status, String error) throws IOException {
        sendText(exchange, status, "{\"error\":" + JSONObject.quote(error) + "}");
    }

    private static void sendText(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) exchange.getResponseBody().write(bytes);
    }

    // One certificate per JVM: the directory is remembered in a system property, which every class loader sees.
    private static synchronized File tlsDir() throws IOException {
        String known = System.getProperty(TLS_DIR_PROPERTY);
        if (known != null && new File(known, "trust.p12").isFile()) return new File(known);
        File dir = Files.createTempDirectory("stub-tls").toFile();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        String server = new File(dir, "server.p12").getPath();
        String cert = new File(dir, "server.cer").getPath();
        keytool(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-keystore", server, "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool(keytool, "-exportcert", "-alias", "localhost", "-keystore", server, "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-file", cert);
        keytool(keytool, "-importcert", "-noprompt", "-alias", "localhost", "-file", cert,
                "-keystore", new File(dir, "trust.p12").getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        for (File f : new File[]{new File(server), new File(cert), new File(dir, "trust.p12"), dir}) f.deleteOnExit();
        System.setProperty(TLS_DIR_PROPERTY, dir.getAbsolutePath());
        return dir;
    }

    private static void keytool(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) throw new IOException("keytool failed: " + List.of(command) + "\n" + output);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("keytool interrupted", e);
        }
    }

    /** Runs the stand-in on its own: prints its URL and truststore, then serves until killed. */
    public static void main(String[] args) throws Exception {
        StubServer stub = args.length > 0 ? start(new File(args[0])) : start();
        System.out.println("Stand-in server " + stub.url() + " serving " + stub.dataDir()
                + "; truststore " + System.getProperty("javax.net.ssl.trustStore") + " (PKCS12, " + PASSWORD + ")");
        Thread.currentThread().join();
    }
}
