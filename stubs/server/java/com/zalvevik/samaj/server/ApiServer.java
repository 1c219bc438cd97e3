/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver that keeps its data in memory (Db) and routes every request by the last
 * segment of its path, since the app's URLs name many hosts and path prefixes. Uploaded files are
 * saved and served back from /files/. Each area of the app registers its endpoints in its own class.
 */
package com.zalvevik.samaj.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {

    /** One endpoint: answers a request with a JsonElement, a String, or a Reply. */
    public interface Endpoint {
        Object handle(Req req) throws Exception;
    }

    /** A reply with its own HTTP status. */
    public static class Reply {
        public final int code;
        public final String body;

        public Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    public static final Reply UNAUTHORIZED = new Reply(401, "{\"error\":\"not authorized\"}");
    public static final Reply NOT_FOUND = new Reply(404, "{\"error\":\"not found\"}");
    public static final Gson GSON = new Gson();

    public final Db db = new Db();
    final Map<String, Endpoint> routes = new HashMap<>();
    final File files;
    private final HttpServer http;

    public ApiServer(int port) throws IOException {
        files = Files.createTempDirectory("samaj-files").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        CoreEndpoints.register(this);
        MainEndpoints.register(this);
        SamajEndpoints.register(this);
        GalleryChatEndpoints.register(this);
        CricketEndpoints.register(this);
        CricketViewsEndpoints.register(this);
        ScoringEndpoints.register(this);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        return server;
    }

    public void on(String name, Endpoint endpoint) {
        routes.put(name, endpoint);
    }

    /** The base URL, e.g. http://127.0.0.1:8080 (the value of the samaj.server setting). */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String fileUrl(String name) {
        return base() + "/files/" + name;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                File f = new File(files, new File(path.substring(7)).getName());
                if (!f.isFile()) {
                    code = 404;
                    out = new byte[0];
                } else {
                    out = Files.readAllBytes(f.toPath());
                    type = Files.probeContentType(f.toPath());
                    if (type == null) type = "application/octet-stream";
                }
            } else {
                String name = path.substring(path.lastIndexOf('/') + 1);
                Endpoint endpoint = routes.get(name);
                if (endpoint == null) {
                    code = 404;
                    out = ("{\"error\":\"no endpoint " + name + "\"}").getBytes(StandardCharsets.UTF_8);
                } else {
                    Object result;
                    synchronized (db) {
                        result = endpoint.handle(new Req(this, ex, read(ex.getRequestBody())));
                    }
                    String body;
                    if (result instanceof Reply) {
                        code = ((Reply) result).code;
                        body = ((Reply) result).body;
                    } else if (result instanceof JsonElement) {
                        body = result.toString();
                    } else if (result == null) {
                        body = "{\"status\":1}";
                    } else {
                        body = String.valueOf(result);
                    }
                    out = body.getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /** Starts the server on its own: java ... ApiServer [port] (default 8080). */
    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("samaj.server=" + server.base());
    }
}
