// Replacement for the app's web server, which can't be had here. It serves, on 127.0.0.1, what the
// app reads from it: the currency rates feed (/util/currs-json.json) built from rates.txt, the
// app-versions feed (/app/app-versions.json) built from versions.txt, and the about page
// (/aboutapp.htm). Runs and tests point MainActivity's and AboutFragment's URL fields at it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {
    public static final String CURRENCY_PATH = "/util/currs-json.json";
    public static final String APP_VERSIONS_PATH = "/app/app-versions.json";
    public static final String ABOUT_PATH = "/aboutapp.htm";

    private final File FDataDir;
    private final HttpServer FServer;

    // Serves the data files in dataDir on 127.0.0.1; port 0 takes any free port
    public AppServer(File dataDir, int port) throws IOException {
        FDataDir = dataDir;
        FServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        FServer.createContext("/", this::handle);
        FServer.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + FServer.getAddress().getPort() + path;
    }

    public void stop() {
        FServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        try {
            if (path.equals(CURRENCY_PATH)) {
                body = currencies().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals(APP_VERSIONS_PATH)) {
                body = versions().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals(ABOUT_PATH)) {
                body = Files.readAllBytes(new File(FDataDir, "aboutapp.htm").toPath());
                type = "text/html; charset=utf-8";
            } else {
                body = null;
            }
        } catch (IOException | JSONException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // rates.txt: one "unitNum rate" line a currency, all against one base; the feed's timestamp is
    // when the rates were last changed (the file's time), in seconds
    private String currencies() throws IOException, JSONException {
        File rates = new File(FDataDir, "rates.txt");
        JSONArray currencies = new JSONArray();
        for (String line : Files.readAllLines(rates.toPath())) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 2)
                currencies.put(new JSONObject().put("unitNum", Integer.parseInt(fields[0])).put("rate", fields[1]));
        }
        JSONObject timestamp = new JSONObject().put("maincurrencieslastupdated", rates.lastModified() / 1000);
        return new JSONObject().put("timestamp", timestamp).put("currencies", currencies).toString();
    }

    // versions.txt: one version a line, newest first
    private String versions() throws IOException, JSONException {
        JSONArray versions = new JSONArray();
        List<String> lines = Files.readAllLines(new File(FDataDir, "versions.txt").toPath());
        for (String line : lines)
            if (!line.trim().isEmpty())
                versions.put(line.trim());
        return new JSONObject().put("versions", versions).toString();
    }
}
