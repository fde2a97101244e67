package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the publisher's content and config servers (https://live_domain and
 * https://config_domain): an HTTPS server on this machine that serves the files of a folder, with
 * ETag revalidation (If-None-Match gives 304), and records every request it gets. Paths can be
 * given their own answer with {@link #respond}, for the endpoints that are not plain files.
 * The app reaches it only through its settings: live_domain and config_domain name "localhost",
 * and the JVM trusts stubs/server/localhost-trust.p12.
 */
public final class ContentServer implements AutoCloseable {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }
    }

    /** An answer for a method and path that is not a plain file. */
    public interface Responder {
        Response answer(Request request);
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private final File root;
    private final HttpsServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Responder> responders = new ConcurrentHashMap<>();

    public ContentServer(File root, int port, File keyStore, char[] password) throws Exception {
        this.root = root;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = bind(port);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Binds the port, waiting while another run on this machine holds it (runs of the suite in
     * other checkouts use the same port 443).
     */
    private static HttpsServer bind(int port) throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + 5 * 60_000;
        while (true) {
            try {
                return HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** The server of the project's own files: stubs/server/localhost-key.p12 on port 443. */
    public static ContentServer start(File root) throws Exception {
        return new ContentServer(root, 443, new File("stubs/server/localhost-key.p12"), "changeit".toCharArray());
    }

    public void respond(String method, String path, Responder responder) {
        responders.put(method + " " + path, responder);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        // Request.path keeps the query string while responders are matched on the bare path, so a
        // call such as /auth/verify_subscription?token=x still reaches its responder.
        Request request = new Request(method, exchange.getRequestURI().toString(), new java.util.HashMap<>(exchange.getRequestHeaders()), body);
        requests.add(request);

        Responder responder = responders.get(method + " " + path);
        if (responder != null) {
            Response response = responder.answer(request);
            send(exchange, response.status, response.contentType, response.body, null);
            return;
        }

        File file = new File(root, path).getCanonicalFile();
        if (file.isDirectory()) file = new File(file, "index.html");
        if (!method.equals("GET") && !method.equals("HEAD") || !file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(), null);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String etag = etag(data);
        // If-None-Match is compared as one exact string, so a list of tags or a weak W/ tag gets a
        // full 200 here, where HTTP would allow a 304.
        if (etag.equals(request.header("If-None-Match"))) {
            send(exchange, 304, null, null, etag);
            return;
        }
        send(exchange, 200, contentType(file.getName()), method.equals("HEAD") ? null : data, etag);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, String etag) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        if (etag != null) exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Cache-Control", "max-age=0");
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String etag(byte[] data) {
        try {
            return "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data), 0, 8) + "\"";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".xml")) return "application/xml";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
