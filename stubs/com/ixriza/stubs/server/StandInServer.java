package com.ixriza.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the publisher's servers (SDK common and server config, user centre, billing,
 * reports, push, avatar, voice files, chat HTTP API, SDK logs), which can't be had here. A plain HTTP server on
 * loopback that answers each path from the request, in the envelope the SDK parses
 * ({rtncode, rtnmsg, rtnstatus, rspdata = URL-encoded JSON}). Each area of the SDK adds its paths in an
 * *Endpoints class of this package; {@link #start(int)} installs them all. The SDK config asset's
 * urlHosts point every host at {@link #DEFAULT_PORT}.
 */
public final class StandInServer {
    public static final int DEFAULT_PORT = 28180;

    /** Answers one request. */
    public interface Endpoint {
        Response handle(Request request) throws Exception;
    }

    /** What arrived. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body. */
        public JsonElement json() {
            return JsonParser.parseString(bodyText());
        }

        /**
         * The business data of an SDK request: the URL-encoded JSON of the body's "reqdata".
         */
        public JsonElement reqData() throws IOException {
            return JsonParser.parseString(URLDecoder.decode(
                    json().getAsJsonObject().get("reqdata").getAsString(), "UTF-8"));
        }
    }

    /** What to send back. */
    public static final class Response {
        public final int code;
        public final String contentType;
        public final byte[] body;

        public Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }

        /** A successful SDK answer whose rspdata is the URL-encoded JSON of the given object. */
        public static Response sdkSuccess(Object rspData) throws IOException {
            String data = rspData == null ? "" : URLEncoder.encode(GSON.toJson(rspData), "UTF-8");
            return envelope("SUCCESS", "", 1, data);
        }

        /** A refused SDK request. */
        public static Response sdkFailure(String rtnCode, String rtnMsg) {
            return envelope(rtnCode, rtnMsg, 0, "");
        }

        private static Response envelope(String code, String msg, int status, String data) {
            Map<String, Object> map = new HashMap<>();
            map.put("rtncode", code);
            map.put("rtnmsg", msg);
            map.put("rtnstatus", status);
            map.put("rspdata", data);
            return json(GSON.toJson(map));
        }
    }

    static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts on 127.0.0.1 (port 0: any free port) with every area's endpoints installed.
     */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StandInServer standIn = new StandInServer(http);
        http.createContext("/", standIn::serve);
        ServerConfigEndpoints.install(standIn);
        ReportEndpoints.install(standIn);
        SocialEndpoints.install(standIn);
        AdReportEndpoints.install(standIn);
        PushEndpoints.install(standIn);
        BillingEndpoints.install(standIn);
        MediaEndpoints.install(standIn);
        CtkEndpoints.install(standIn);
        UserEndpoints.install(standIn);
        LoginEndpoints.install(standIn);
        ChatApiEndpoints.install(standIn);
        LogEndpoints.install(standIn);
        http.start();
        return standIn;
    }

    public void route(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The base URL, e.g. http://127.0.0.1:28180/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The requests that arrived so far, in order. */
    public List<Request> requests() {
        return Collections.unmodifiableList(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = read(exchange);
            requests.add(request);
            Endpoint endpoint = endpoints.get(request.path);
            response = endpoint == null
                    ? new Response(404, "text/plain", ("no endpoint " + request.path).getBytes(StandardCharsets.UTF_8))
                    : endpoint.handle(request);
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        boolean gzip = "gzip".equalsIgnoreCase(headers.get("content-encoding"));
        try (InputStream in = gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query, headers, body.toByteArray());
    }
}
