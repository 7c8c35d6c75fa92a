/*
 * Stand-in for the weather data service at https://www.weatherdata.example, which can't be had
 * here. It serves the three kinds of documents that HKWXUpdater.FetchTask asks for (current
 * weather and forecast, major cities, forecast and warning texts), rendered on each request from
 * the weather readings in a properties file (UTF-8) that it is given; stubs/readings.properties
 * is a sample. It listens under TLS on 127.0.0.1:443 with the key in target/tls/server.p12 that
 * the build makes for www.weatherdata.example; the app's JVM finds it through its hosts file and
 * trust store.
 *
 * Run: java stubs/weatherdata/WeatherDataService.java stubs/readings.properties [keystore]
 */
package weatherdata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WeatherDataService {
    static final int AREAS = 26, DAYS = 9, WARNINGS = 21, CITY_ICONS = 8;
    private static final Charset BIG5 = Charset.forName("Big5");
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final Path readingsFile;

    private WeatherDataService(Path readingsFile) {
        this.readingsFile = readingsFile;
    }

    public static void main(String[] args) throws Exception {
        Path keystore = Path.of(args.length > 1 ? args[1] : "target/tls/server.p12");
        start(Path.of(args[0]), keystore, 443);
        System.out.println("Weather data service replacement on https://127.0.0.1:443, readings " + args[0]);
    }

    /**
     * Serves the documents under TLS on 127.0.0.1 at the given port, reading the readings file
     * again on every request.
     */
    public static HttpsServer start(Path readingsFile, Path keystore, int port) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", new WeatherDataService(readingsFile)::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        int status = 200;
        String body;
        try {
            body = render(exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery(), load());
            if (body == null) {
                status = 404;
                body = "not found";
            }
        } catch (Exception e) {
            status = 500;
            body = "bad readings: " + e.getMessage();
        }
        byte[] bytes = body.getBytes(BIG5);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=Big5");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Properties load() throws java.io.IOException {
        Properties readings = new Properties();
        try (Reader in = Files.newBufferedReader(readingsFile, StandardCharsets.UTF_8)) {
            readings.load(in);
        }
        return readings;
    }

    /**
     * The document for a path and query, or null for one the service does not have.
     */
    static String render(String path, String query, Properties r) {
        switch (path) {
            case "/hkwxd.php":
                return current(r);
            case "/hkwxww.php":
                return cities(r);
            case "/trimtxt.php":
                String page = query == null ? "" : query.replaceFirst("^p=", "");
                switch (page) {
                    case "textonly/forecast/local.htm": return text(r, "local", false);
                    case "textonly/forecast/localc.htm": return text(r, "localc", true);
                    case "textonly/forecast/sccw.htm": return text(r, "sccw", false);
                    case "textonly/forecast/sccwc.htm": return text(r, "sccwc", true);
                    case "textonly/warning/detail.htm": return warningText(r, false);
                    case "textonly/warning/detailc.htm": return warningText(r, true);
                    default: return null;
                }
            default:
                return null;
        }
    }

    /**
     * Three rows of tab-separated fields: the current hour, weather code, temperature, humidity,
     * UV index and its band, then the area temperatures; the warning codes, the announcements,
     * date, temperature and humidity of each day, then each day's weather code; the API time and
     * the general and roadside levels.
     */
    static String current(Properties r) {
        StringBuilder doc = new StringBuilder();
        List<String> row = new ArrayList<>();
        row.add(hour(r));
        row.add(String.valueOf(number(r, "weather")));
        row.add(String.valueOf(number(r, "temperature")));
        row.add(String.valueOf(number(r, "humidity")));
        String uv = r.getProperty("uv", "").trim();
        row.add(uv);
        row.add(uv.isEmpty() ? "" : uvBand(Float.parseFloat(uv)));
        for (String t : list(r, "areas", AREAS)) {
            row.add(String.valueOf(Integer.parseInt(t)));
        }
        line(doc, row);

        StringBuilder codes = new StringBuilder();
        for (String w : list(r, "warnings", -1)) {
            int code = Integer.parseInt(w);
            if (code < 1 || code > WARNINGS) {
                throw new IllegalArgumentException("warning code " + code);
            }
            codes.append(String.format("%02d", code));
        }
        row.add(codes.toString());
        row.add(r.getProperty("announce.en", ""));
        row.add(r.getProperty("announce.zh", ""));
        List<String> icons = new ArrayList<>();
        for (int d = 0; d < DAYS; d++) {
            List<String> day = list(r, "day." + d, 4);
            row.addAll(day.subList(0, 3));
            icons.add(String.valueOf(Integer.parseInt(day.get(3))));
        }
        row.addAll(icons);
        line(doc, row);

        row.add(r.getProperty("api.time", ""));
        for (String key : new String[] {"api.general", "api.roadside"}) {
            for (String level : list(r, key, 2)) {
                int value = Integer.parseInt(level);
                row.add(value > 10 ? "10+" : String.valueOf(value));
            }
        }
        line(doc, row);
        return doc.toString();
    }

    /**
     * A header row, "h AM|PM HKT ON d MONTH yyyy", then a row for each city: Chinese and English
     * names, lowest and highest temperature and the weather icon index.
     */
    static String cities(Properties r) {
        LocalDate date = LocalDate.parse(r.getProperty("date", "").trim());
        StringBuilder doc = new StringBuilder();
        List<String> row = new ArrayList<>();
        row.add(hour(r) + " HKT ON " + date.getDayOfMonth() + " "
                + date.getMonth().toString() + " " + date.getYear());
        line(doc, row);
        for (int i = 0; r.containsKey("city." + i); i++) {
            List<String> city = list(r, "city." + i, 5);
            int icon = Integer.parseInt(city.get(4));
            if (icon < 0 || icon >= CITY_ICONS) {
                throw new IllegalArgumentException("city icon " + icon);
            }
            row.add(city.get(0));
            row.add(city.get(1).toUpperCase(Locale.ROOT));
            row.add(String.valueOf(Integer.parseInt(city.get(2))));
            row.add(String.valueOf(Integer.parseInt(city.get(3))));
            row.add(String.valueOf(icon));
            line(doc, row);
        }
        return doc.toString();
    }

    /**
     * The bulletin's issue time, then its text.
     */
    static String text(Properties r, String name, boolean chinese) {
        return issued(r, chinese) + "\r\n" + r.getProperty("text." + name, "") + "\r\n";
    }

    /**
     * The warning detail while a warning is in force, else a line that says none is.
     */
    static String warningText(Properties r, boolean chinese) {
        if (list(r, "warnings", -1).isEmpty()) {
            return issued(r, chinese) + "\r\n" + (chinese ? "現時並無警告生效。" : "No warning is in force.") + "\r\n";
        }
        return text(r, chinese ? "detailc" : "detail", chinese);
    }

    private static String issued(Properties r, boolean chinese) {
        LocalDate date = LocalDate.parse(r.getProperty("date", "").trim());
        int h = number(r, "hour");
        if (chinese) {
            return date.getYear() + "年" + date.getMonthValue() + "月" + date.getDayOfMonth() + "日"
                    + (h < 12 ? "上午" : "下午") + (h % 12 == 0 ? 12 : h % 12) + "時發出";
        }
        return "Issued at " + hour(r) + " HKT on " + date.getDayOfMonth() + " "
                + date.getMonth().getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH) + " " + date.getYear();
    }

    /**
     * The reading's hour of the day, 0 to 23, on a 12-hour clock: "12 AM", "9 AM", "12 PM", "3 PM".
     */
    static String hour(Properties r) {
        int h = number(r, "hour");
        if (h < 0 || h > 23) {
            throw new IllegalArgumentException("hour " + h);
        }
        return (h % 12 == 0 ? 12 : h % 12) + (h < 12 ? " AM" : " PM");
    }

    /**
     * The Observatory's UV index bands.
     */
    static String uvBand(float uv) {
        if (uv < 3) return "Low";
        if (uv < 6) return "Moderate";
        if (uv < 8) return "High";
        if (uv < 11) return "Very High";
        return "Extreme";
    }

    private static int number(Properties r, String key) {
        return Integer.parseInt(r.getProperty(key, "").trim());
    }

    /**
     * The comma-separated values of a reading; size is how many it must have, or -1 for any.
     */
    private static List<String> list(Properties r, String key, int size) {
        List<String> values = new ArrayList<>();
        for (String v : r.getProperty(key, "").split(",")) {
            if (!v.trim().isEmpty()) {
                values.add(v.trim());
            }
        }
        if (size >= 0 && values.size() != size) {
            throw new IllegalArgumentException(key + " needs " + size + " values");
        }
        return values;
    }

    private static void line(StringBuilder doc, List<String> fields) {
        for (String f : fields) {
            if (f.indexOf('\t') >= 0 || f.indexOf('\r') >= 0 || f.indexOf('\n') >= 0) {
                throw new IllegalArgumentException("field breaks the format: " + f);
            }
        }
        doc.append(String.join("\t", fields)).append("\r\n");
        fields.clear();
    }
}
