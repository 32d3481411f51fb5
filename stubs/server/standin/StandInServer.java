// Stands in for the app's remote servers, all answered by one local HTTPS server:
//   api.darksky.net       GET /forecast/<key>/<lat>,<lng>[,<time>]?exclude=...&units=si
//   maps.googleapis.com   GET /maps/api/timezone/json?location=<lat>,<lng>&timestamp=...
//   weather-app.example   GET /version.json
//   weatherworld.example  GET /allCities.json
// Anything else is 404. Answers are computed from the gazetteer and WeatherModel.
//
// The names reach 127.0.0.1 through stubs/data/hosts (-Djdk.net.hosts.file) and the
// certificate is trusted through -Djavax.net.ssl.trustStore / trustStorePassword.
// System properties: standin.keystore (PKCS12 path, required), standin.password
// (default "standin"), standin.port (default 443).
//
// Keys (what stubs/server/make-keys.sh runs; DIR is the output folder):
//   keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -dname CN=standin \
//     -ext SAN=dns:api.darksky.net,dns:maps.googleapis.com,dns:weather-app.example,dns:weatherworld.example,ip:127.0.0.1 \
//     -validity 3650 -storetype PKCS12 -keystore DIR/server.p12 -storepass standin
//   keytool -exportcert -alias standin -keystore DIR/server.p12 -storepass standin -file DIR/standin.cer
//   keytool -importcert -noprompt -alias standin -file DIR/standin.cer \
//     -storetype PKCS12 -keystore DIR/trust.p12 -storepass standin
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    private static HttpsServer server;
    private static boolean started;

    private StandInServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        int port = Integer.getInteger("standin.port", 443);
        String keystore = System.getProperty("standin.keystore");
        char[] password = System.getProperty("standin.password", "standin").toCharArray();
        if (keystore == null) {
            throw new IllegalStateException("system property standin.keystore (PKCS12 file) is not set");
        }
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new java.io.FileInputStream(keystore)) {
                keys.load(in, password);
            }
            // SunJSSE by name, so a provider installed later in the JVM (Conscrypt) is not picked.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            // Initialise the engine now, before Robolectric installs Conscrypt; otherwise the
            // server's first handshake fails on its own thread and clients time out.
            ssl.createSSLEngine();

            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            ExecutorService pool = Executors.newFixedThreadPool(4, task -> {
                Thread t = new Thread(task, "standin-server");
                t.setDaemon(true);
                return t;
            });
            https.setExecutor(pool);
            https.createContext("/", StandInServer::handle);
            https.start();
            server = https;
            System.err.println("[standin] serving https://127.0.0.1:" + port);
        } catch (BindException e) {
            System.err.println("[standin] port " + port + " is taken; assuming a stand-in server already runs there");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start on port " + port, e);
        }
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- requests

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            boolean get = "GET".equals(exchange.getRequestMethod()) || "HEAD".equals(exchange.getRequestMethod());
            // The Host header is never read, so each path is answered on every one of the four
            // names, and on any other name as well.
            if (get && path.startsWith("/forecast/")) {
                forecast(exchange, path, query);
            } else if (get && path.equals("/maps/api/timezone/json")) {
                timeZone(exchange, query);
            } else if (get && path.equals("/version.json")) {
                version(exchange);
            } else if (get && path.equals("/allCities.json")) {
                allCities(exchange);
            } else {
                send(exchange, 404, error(404, "Not found: " + path));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, error(500, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static void forecast(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        // The key segment is not checked, while Dark Sky refuses requests with an unknown key.
        String[] segments = path.split("/");        // "", "forecast", key, "lat,lng[,time]"
        // A time in ISO 8601 form fails as a number here and gets 400, though Dark Sky accepts it.
        double[] where = segments.length == 4 ? parseNumbers(segments[3]) : null;
        if (where == null || (where.length != 2 && where.length != 3) || !validPosition(where[0], where[1])) {
            send(exchange, 400, error(400, "The given location is invalid."));
            return;
        }
        long now = where.length == 3 ? (long) where[2] : System.currentTimeMillis() / 1000;
        // Only si is told apart: ca, uk2 and auto, which Dark Sky also knows, are passed on as not
        // SI, and lang and extend are ignored.
        boolean si = "si".equalsIgnoreCase(query.get("units"));
        Set<String> exclude = new HashSet<>();
        String excludeList = query.getOrDefault("exclude", "");
        for (String block : excludeList.split(",")) {
            exclude.add(block.trim().toLowerCase(java.util.Locale.ROOT));
        }
        String zone = Gazetteer.nearest(where[0], where[1]).timeZone;
        send(exchange, 200, Json.write(WeatherModel.forecast(where[0], where[1], now, si, zone, exclude)));
    }

    private static void timeZone(HttpExchange exchange, Map<String, String> query) throws IOException {
        // The key and timestamp parameters are ignored, while Google's service requires a key and
        // uses the timestamp for the offsets it returns.
        double[] where = parseNumbers(query.getOrDefault("location", ""));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (where == null || where.length != 2 || !validPosition(where[0], where[1])) {
            answer.put("status", "INVALID_REQUEST");
            send(exchange, 200, Json.write(answer));
            return;
        }
        // An OK answer carries only timeZoneId, while Google's also has rawOffset, dstOffset and
        // timeZoneName, and Google answers ZERO_RESULTS where no zone applies, which never happens
        // here.
        answer.put("status", "OK");
        answer.put("timeZoneId", Gazetteer.nearest(where[0], where[1]).timeZone);
        send(exchange, 200, Json.write(answer));
    }

    private static final Pattern VERSION = Pattern.compile("\"weatherWorld\"\\s*:\\s*([-+0-9.eE]+)");

    private static void version(HttpExchange exchange) throws IOException {
        String file;
        try (InputStream in = StandInServer.class.getResourceAsStream("/version.json")) {
            if (in == null) {
                throw new IllegalStateException("version.json is not on the class path");
            }
            file = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = VERSION.matcher(file);
        if (!m.find()) {
            throw new IllegalStateException("version.json has no weatherWorld number");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("weatherWorld", Double.parseDouble(m.group(1)));    // written with a fraction, e.g. 1.1
        send(exchange, 200, Json.write(answer));
    }

    private static void allCities(HttpExchange exchange) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        List<Object> cities = new ArrayList<>();
        for (Gazetteer.Town town : Gazetteer.all()) {
            Map<String, Object> current = WeatherModel.currently(town.latitude, town.longitude, now, false);
            Map<String, Object> city = new LinkedHashMap<>();
            city.put("title", town.name);
            city.put("lat", town.latitude);
            city.put("lng", town.longitude);
            city.put("cTemp", (int) Math.round((Double) current.get("temperature")));
            city.put("tempIcon", current.get("icon"));
            cities.add(city);
        }
        send(exchange, 200, Json.write(cities));
    }

    // ---------------------------------------------------------------- helpers

    private static boolean validPosition(double lat, double lng) {
        return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
    }

    /** "1.5,-2" gives {1.5, -2}; null when any part is not a finite number. */
    private static double[] parseNumbers(String text) {
        String[] parts = URLDecoder.decode(text, StandardCharsets.UTF_8).split(",", -1);
        double[] values = new double[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                values[i] = Double.parseDouble(parts[i].trim());
                if (!Double.isFinite(values[i])) {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String error(int code, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("error", message);
        return Json.write(body);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A tiny JSON writer: maps, lists, strings, numbers, booleans and null. */
    static final class Json {
        private Json() {
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            append(sb, value);
            return sb.toString();
        }

        private static void append(StringBuilder sb, Object value) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof Map) {
                sb.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    sb.append(sep);
                    string(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    append(sb, e.getValue());
                    sep = ",";
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                String sep = "";
                for (Object item : (List<?>) value) {
                    sb.append(sep);
                    append(sb, item);
                    sep = ",";
                }
                sb.append(']');
            } else if (value instanceof Double || value instanceof Float) {
                double d = ((Number) value).doubleValue();
                if (!Double.isFinite(d)) {
                    throw new IllegalArgumentException("not a JSON number: " + d);
                }
                // Plain decimal with a point, locale-free: readers keep it a double (1.0, not 1).
                String text = BigDecimal.valueOf(d).toPlainString();
                sb.append(text).append(text.contains(".") ? "" : ".0");
            } else if (value instanceof Number || value instanceof Boolean) {
                sb.append(value);
            } else {
                string(sb, value.toString());
            }
        }

        private static void string(StringBuilder sb, String s) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format(java.util.Locale.ROOT, "\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
