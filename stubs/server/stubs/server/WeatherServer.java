/*
 * Stand-in for the outside servers the app talks to: the weather server (form posts "weather" and
 * "citysearch" under NetConstant.getMoJiWeatherBaseUrl()) and the agreement server
 * (HttpUtil.checkNewStatement's POST and the two statement pages), both over HTTPS. The app's fixed
 * host names reach it as an HTTPS proxy (https.proxyHost/https.proxyPort): port() answers CONNECT
 * and joins the tunnel to an HTTPS server whose certificate, made once per JVM with keytool, names
 * both hosts. The client trusts it through javax.net.ssl.trustStore = keyStore() (PKCS12, password
 * KEY_STORE_PASSWORD). Requests are matched by path.
 *
 * Command line (from the project directory, data read from stubs/server/data):
 *   java -cp <classes>:<gson.jar> stubs.server.WeatherServer <port> [agreementVersion]
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Clock;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Requests reach this class through the proxy socket: acceptTunnels() hands each client to
 * tunnel(), which pipes bytes both ways to the loopback HttpsServer, and that server calls
 * handle() for each request. keyStore() must exist before sslContext() can build the server's TLS
 * context, so the constructor starts the HTTPS side first and opens the proxy port last. handle()
 * counts each request by path and dispatches on path and method. The weather and city-search posts
 * check the token, then an MD5 key over the password plus the posted fields, and answer with an rc
 * object. The volatile settings can be changed while the server runs and apply to the next
 * request.
 */
public class WeatherServer {

    /** Paths of NetConstant.getMoJiWeatherBaseUrl() + MojiApiInterface's posts. */
    public static final String WEATHER_PATH = "/weather/weather";
    public static final String CITY_SEARCH_PATH = "/weather/citysearch";
    /** Path of HttpUtil.HTML_SERVER_URL and the two pages, on its host. */
    public static final String AGREEMENT_PATH = "/update/agreement";
    public static final String USER_PAGE_PATH = "/update/user_agreement.html";
    public static final String PRIVACY_PAGE_PATH = "/update/privacy.html";
    public static final String AGREEMENT_HOST = "https://agreement.vendor.example";
    public static final String KEY_STORE_PASSWORD = "stand-in";

    /** Version of the app's agreement until a newer one is saved (StatementDialogUtil). */
    public static final int APP_DEFAULT_AGREEMENT_VERSION = 2022051801;

    /** rc codes of failed answers. */
    public static final int RC_BAD_REQUEST = 400;
    public static final int RC_BAD_TOKEN = 401;
    public static final int RC_BAD_KEY = 402;
    public static final int RC_NO_CITY = 404;

    // Settings: credentials of MojiWeatherNetWorkInfo / MojiSearchCityNetWorkInfo, the agreement
    // version the server offers, and the clock the weather is computed for.
    public volatile String weatherToken = "YOUR_MOJI_WEATHER_TOKEN";
    public volatile String weatherPassword = "YOUR_MOJI_WEATHER_PASSWORD";
    public volatile String searchToken = "YOUR_MOJI_SEARCH_CITY_TOKEN";
    public volatile String searchPassword = "YOUR_MOJI_SEARCH_CITY_PASSWORD";
    public volatile int agreementVersion = APP_DEFAULT_AGREEMENT_VERSION;
    public volatile Clock clock = Clock.systemUTC();

    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private final WeatherModel model;
    private final HttpsServer server;
    private final ServerSocket proxy;
    private final ExecutorService executor;

    /** Starts listening at once; port 0 picks a free port (see port()). */
    public WeatherServer(int port) throws IOException {
        model = new WeatherModel(readData("cities.csv"));
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "weather-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(port);
        executor.execute(this::acceptTunnels);
    }

    /** The proxy port. */
    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
            // already closed
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The key store holding the server's certificate, made on first use. Its path is kept in a
     * system property, so every class loader of the JVM (one per Robolectric sandbox) shares the
     * one certificate that the JVM's default SSL context trusts.
     */
    public static synchronized File keyStore() throws IOException {
        String keyStore = System.getProperty("stubs.server.keyStore");
        if (keyStore == null) {
            File file = File.createTempFile("stand-in", ".p12");
            file.delete();
            file.deleteOnExit();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=stand-in",
                    "-ext", "SAN=dns:weather.vendor.example,dns:agreement.vendor.example",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", KEY_STORE_PASSWORD)
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            try {
                if (process.waitFor() != 0) {
                    throw new IOException("keytool failed: " + output);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            keyStore = file.getPath();
            System.setProperty("stubs.server.keyStore", keyStore);
        }
        return new File(keyStore);
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(keyStore())) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, KEY_STORE_PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, KEY_STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                executor.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers a CONNECT and joins the client to the HTTPS server; anything else is refused. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            int b;
            while (head.indexOf("\r\n\r\n") < 0 && (b = in.read()) != -1) {
                head.append((char) b);
            }
            boolean connect = head.toString().startsWith("CONNECT ");
            c.getOutputStream().write((connect ? "HTTP/1.1 200 Connection established\r\n\r\n"
                    : "HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (connect) {
                executor.execute(() -> pipe(c, target));
                pipe(target, c);
            }
        } catch (IOException ignored) {
            // a side closed
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // a side closed
        }
    }

    public WeatherModel model() {
        return model;
    }

    /** Number of requests received for a path since start or reset(). */
    public int count(String path) {
        AtomicInteger n = counts.get(path);
        return n == null ? 0 : n.get();
    }

    public void reset() {
        counts.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            counts.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String method = exchange.getRequestMethod();
            if (WEATHER_PATH.equals(path) && "POST".equals(method)) {
                sendJson(exchange, weather(parseForm(body)));
            } else if (CITY_SEARCH_PATH.equals(path) && "POST".equals(method)) {
                sendJson(exchange, citySearch(parseForm(body)));
            } else if (AGREEMENT_PATH.equals(path) && "POST".equals(method)) {
                sendJson(exchange, agreement(body));
            } else if (USER_PAGE_PATH.equals(path) && "GET".equals(method)) {
                sendPage(exchange, "user_agreement.html");
            } else if (PRIVACY_PAGE_PATH.equals(path) && "GET".equals(method)) {
                sendPage(exchange, "privacy.html");
            } else {
                send(exchange, 404, "text/plain; charset=UTF-8", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private JsonObject weather(Map<String, String> form) {
        String timestamp = form.get("timestamp"), lat = form.get("lat"), lon = form.get("lon");
        String token = form.get("token"), key = form.get("key"), language = form.get("language");
        if (timestamp == null || lat == null || lon == null || token == null || key == null) {
            return rc(RC_BAD_REQUEST, "missing parameter");
        }
        if (!weatherToken.equals(token)) {
            return rc(RC_BAD_TOKEN, "invalid token");
        }
        if (!md5(weatherPassword + timestamp + lat + lon).equalsIgnoreCase(key)) {
            return rc(RC_BAD_KEY, "invalid key");
        }
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(lat);
            longitude = Double.parseDouble(lon);
        } catch (NumberFormatException e) {
            return rc(RC_BAD_REQUEST, "invalid lat/lon");
        }
        WeatherModel.City city = model.nearest(latitude, longitude);
        JsonObject answer = rc(0, "success");
        answer.add("data", model.weather(city, clock.instant(), WeatherModel.isChinese(language)));
        return answer;
    }

    private JsonObject citySearch(Map<String, String> form) {
        String timestamp = form.get("timestamp"), token = form.get("token"), key = form.get("key");
        String keywords = form.get("keywords"), language = form.get("language"), size = form.get("size");
        if (timestamp == null || token == null || key == null || keywords == null || size == null) {
            return rc(RC_BAD_REQUEST, "missing parameter");
        }
        if (!searchToken.equals(token)) {
            return rc(RC_BAD_TOKEN, "invalid token");
        }
        if (!md5(searchPassword + timestamp + keywords + language + size).equalsIgnoreCase(key)) {
            return rc(RC_BAD_KEY, "invalid key");
        }
        int max;
        try {
            max = Integer.parseInt(size);
        } catch (NumberFormatException e) {
            return rc(RC_BAD_REQUEST, "invalid size");
        }
        boolean zh = WeatherModel.isChinese(language);
        List<WeatherModel.City> found = model.search(keywords, zh, max);
        if (found.isEmpty()) {
            return rc(RC_NO_CITY, "no city matched");
        }
        JsonArray re = new JsonArray();
        for (WeatherModel.City city : found) {
            re.add(model.searchEntry(city, zh));
        }
        JsonObject answer = rc(0, "success");
        answer.add("re", re);
        return answer;
    }

    /** Offers the server's version only when the posted agreementVersion is older. */
    private JsonObject agreement(String body) {
        JsonObject answer = new JsonObject();
        int posted;
        try {
            posted = JsonParser.parseString(body).getAsJsonObject().get("agreementVersion").getAsInt();
        } catch (RuntimeException e) {
            answer.addProperty("code", "400");
            answer.addProperty("msg", "agreementVersion missing");
            return answer;
        }
        int current = agreementVersion;
        if (posted >= current) {
            answer.addProperty("code", "304");
            answer.addProperty("msg", "agreement is up to date");
            return answer;
        }
        JsonObject data = new JsonObject();
        data.addProperty("version", current);
        data.addProperty("consentUrl", AGREEMENT_HOST + USER_PAGE_PATH);
        data.addProperty("url", AGREEMENT_HOST + PRIVACY_PAGE_PATH);
        answer.addProperty("code", "200");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject rc(int code, String message) {
        JsonObject rc = new JsonObject();
        rc.addProperty("c", code);
        rc.addProperty("p", message);
        JsonObject answer = new JsonObject();
        answer.add("rc", rc);
        return answer;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes, as EncodeUitls.EncodeMd5. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(json));
    }

    private void sendPage(HttpExchange exchange, String file) throws IOException {
        String page = readData(file).replace("{{version}}", String.valueOf(agreementVersion));
        send(exchange, 200, "text/html; charset=UTF-8", page);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A data file: from the directory in system property stubs.server.data (default stubs/server/data), else the class path. */
    static String readData(String name) throws IOException {
        File file = new File(System.getProperty("stubs.server.data", "stubs/server/data"), name);
        if (file.isFile()) {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream in = WeatherServer.class.getResourceAsStream("/" + name)) {
            if (in == null) {
                throw new IOException("stand-in data file not found: " + file.getAbsolutePath());
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = new WeatherServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) {
            server.agreementVersion = Integer.parseInt(args[1]);
        }
        System.out.println("Weather and agreement stand-in listening on port " + server.port()
                + " (use it as the HTTPS proxy; trust store " + keyStore() + ", PKCS12, password "
                + KEY_STORE_PASSWORD + "), agreement version " + server.agreementVersion);
    }
}
