// Stand-in for the game's servers (the Eyou SDK server and the fusion server), which are not
// rebuilt here: one small JDK HttpServer on the loopback port that the settings name. Each call
// answers plain JSON worked out from what was sent; FusionRoutes and EyouRoutes hold the calls.
package com.valrovan.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {

    public static final int PORT = 18080;

    /** One server call: the form and query parameters in, the JSON answer out. */
    interface Route {
        String answer(Map<String, String> params) throws Exception;
    }

    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static HttpServer server;

    private StandInServer() {
    }

    static void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts the server once; a server already listening on the port (another class loader's) is kept. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        FusionRoutes.register();
        EyouRoutes.register();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException alreadyListening) {
            return;
        }
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        Route route = routes.get(path);
        int status = 200;
        String body;
        if (route == null) {
            status = 404;
            body = "{\"code\":404,\"msg\":\"no such call: " + path + "\"}";
        } else {
            try {
                body = route.answer(params);
            } catch (Exception e) {
                status = 500;
                body = "{\"code\":500,\"msg\":\"" + e + "\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
