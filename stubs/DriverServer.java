// Stand-in for the app's back-end, which can't be had here. It serves the app's three calls over
// HTTPS on 127.0.0.1, computed from a data file: get_login_hours and get_monthlylogin_hours on port
// 8686, accountdetails on port 9090. Its TLS key is the keystore that javax.net.ssl.keyStore names
// (the build makes target/tls-127.0.0.1.p12). Run: see README.md
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class DriverServer {
    record Driver(String token, String firstName, String lastName, String mobile, String balance) {}

    interface Call {
        String answer(Driver driver, TreeMap<LocalDate, Integer> minutesByDay, Map<String, String> params);
    }

    private final Map<String, Driver> drivers = new HashMap<>();
    private final Map<String, TreeMap<LocalDate, Integer>> minutesByDriver = new HashMap<>();

    public static void main(String[] args) throws Exception {
        start(args[0]);
    }

    public static void start(String dataFile) throws Exception {
        DriverServer server = new DriverServer();
        for (String line : Files.readAllLines(Path.of(dataFile))) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("driver")) {
                server.drivers.put(f[1], new Driver(f[2], f[3], f[4], f[5], f[6]));
            } else if (f[0].equals("session")) {
                int minutes = (int) Duration.between(LocalTime.parse(f[3]), LocalTime.parse(f[4])).toMinutes();
                server.minutesByDriver.computeIfAbsent(f[1], id -> new TreeMap<>()).merge(LocalDate.parse(f[2]), minutes, Integer::sum);
            }
        }
        HttpsConfigurator tls = new HttpsConfigurator(SSLContext.getDefault());
        HttpsServer provider = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8686), 0);
        provider.setHttpsConfigurator(tls);
        provider.createContext("/ridz/public/provider/get_login_hours", e -> server.serve(e, DriverServer::loginHours));
        provider.createContext("/ridz/public/provider/get_monthlylogin_hours", e -> server.serve(e, DriverServer::monthlyLoginHours));
        HttpsServer driverApp = HttpsServer.create(new InetSocketAddress("127.0.0.1", 9090), 0);
        driverApp.setHttpsConfigurator(tls);
        driverApp.createContext("/DriverApp/rest/service/accountdetails", e -> server.serve(e, DriverServer::accountDetails));
        provider.start();
        driverApp.start();
    }

    private void serve(HttpExchange exchange, Call call) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        for (String pair : (query == null ? form : query + "&" + form).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) params.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
        }
        String id = params.getOrDefault("id", params.get("driverid"));
        Driver driver = drivers.get(id);
        String json = driver != null && driver.token().equals(params.get("token"))
                ? call.answer(driver, minutesByDriver.getOrDefault(id, new TreeMap<>()), params)
                : error("Invalid token");
        byte[] body = json.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The latest day with logins: its total as whole hours and the minutes left over. */
    static String loginHours(Driver driver, TreeMap<LocalDate, Integer> minutesByDay, Map<String, String> params) {
        if (minutesByDay.isEmpty()) return error("No login hours");
        Map.Entry<LocalDate, Integer> last = minutesByDay.lastEntry();
        return String.format("{\"success\":true,\"date\":\"%s\",\"login_hours\":%d,\"login_min\":%d,\"Heading\":\"Login Hours\"}",
                last.getKey(), last.getValue() / 60, last.getValue() % 60);
    }

    /** One entry a day with logins in the month and year asked, in order of day. */
    static String monthlyLoginHours(Driver driver, TreeMap<LocalDate, Integer> minutesByDay, Map<String, String> params) {
        YearMonth month = YearMonth.of(Integer.parseInt(params.get("year")), Integer.parseInt(params.get("month")));
        StringJoiner days = new StringJoiner(",");
        minutesByDay.subMap(month.atDay(1), true, month.atEndOfMonth(), true).forEach((day, minutes) -> days.add(
                String.format("{\"Date\":\"%d\",\"Time\":\"%d:%02d\"}", day.getDayOfMonth(), minutes / 60, minutes % 60)));
        return days.length() == 0 ? error("No login hours in " + month) : "{\"success\":true,\"login_detaild\":[" + days + "]}";
    }

    static String accountDetails(Driver driver, TreeMap<LocalDate, Integer> minutesByDay, Map<String, String> params) {
        return String.format("{\"success\":true,\"types\":[{\"accountbalance\":\"%s\",\"first_name\":\"%s\",\"last_name\":\"%s\",\"mobile\":\"%s\"}]}",
                driver.balance(), driver.firstName(), driver.lastName(), driver.mobile());
    }

    static String error(String message) {
        return "{\"success\":false,\"error\":\"" + message + "\"}";
    }
}
