/*
 * Stand-in for the app's server (the real one can't be had). A small HTTP proxy on a free local port: the
 * JVM's proxy settings send the app's requests here with their URLs unchanged, and it answers every
 * /api10/ endpoint from its own data (the seed files in stubs/seed/ plus what the app posts). The https hosts come
 * as CONNECT and are answered over TLS with a certificate that the JVM's trust-store setting trusts.
 * Any other path gets a placeholder PNG.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class StubServer {

    /** One endpoint: computes the whole answer ({"error":..,"data":..}) from the request and the data. */
    public interface Handler {
        JSONObject handle(Req req) throws Exception;
    }

    private static final String PASS = "stubpass";
    private static StubServer instance;

    public final Data data;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    /** The scheme ("http" or "https") that each endpoint was last called over. */
    public final Map<String, String> schemes = new java.util.concurrent.ConcurrentHashMap<>();
    private final ServerSocket serverSocket;
    private final java.util.concurrent.atomic.AtomicInteger active = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastDone;
    private final File tlsDir = new File(System.getProperty("stub.tls.dir", "target/stub-tls"));
    private final SSLContext tls;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    /** Starts the server once for this JVM and points the JVM's proxy and trust-store settings at it. */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) instance = new StubServer();
        instance.pointJvmHere();
        return instance;
    }

    /**
     * Each Robolectric sandbox (class loader) has its own server: the settings are set again on every
     * start(), so that the app's requests reach the server whose data this test reset.
     */
    private void pointJvmHere() {
        String port = String.valueOf(serverSocket.getLocalPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
            System.setProperty(scheme + ".nonProxyHosts", "");
        }
        System.setProperty("javax.net.ssl.trustStore", new File(tlsDir, "trust.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
    }

    private StubServer() throws Exception {
        data = new Data();
        StartApi.register(routes);
        AccountApi.register(routes);
        PapersApi.register(routes);
        CommentsApi.register(routes);
        JournalApi.register(routes);
        DirectoryApi.register(routes);
        ObjectsApi.register(routes);
        MediaApi.register(routes);
        SettingsApi.register(routes);

        tls = makeTls(tlsDir);
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "stub-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** No request under way, and none for the last quarter second. */
    public boolean quiet() {
        return active.get() == 0 && System.currentTimeMillis() - lastDone > 250;
    }

    private void serve(Socket socket) {
        active.incrementAndGet();
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] line = readLine(in).split(" ");
            if (line.length < 2) return;
            Map<String, String> headers = readHeaders(in);
            if (line[0].equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                String host = line[1].split(":")[0];
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), false);
                ssl.setUseClientMode(false);
                InputStream sin = new BufferedInputStream(ssl.getInputStream());
                String[] inner = readLine(sin).split(" ");
                answer(inner[0], "https://" + host + inner[1], readHeaders(sin), sin, ssl.getOutputStream());
                ssl.close();
            } else {
                answer(line[0], line[1], headers, in, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lastDone = System.currentTimeMillis();
            active.decrementAndGet();
        }
    }

    private void answer(String method, String url, Map<String, String> headers, InputStream in, OutputStream out)
            throws IOException {
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        for (int read = 0; read < body.length; ) {
            int n = in.read(body, read, body.length - read);
            if (n < 0) break;
            read += n;
        }
        String path = url.replaceFirst("^https?://[^/]*", "");
        int api = path.indexOf("/api10/");
        if (api < 0) {
            send(out, "image/png", placeholderPng());
            return;
        }
        Req req = new Req(data, method, path.substring(api + 7), headers.getOrDefault("content-type", ""), body);
        schemes.put(req.endpoint, url.substring(0, url.indexOf(':')));
        Handler handler = routes.get(req.endpoint);
        JSONObject result;
        try {
            result = handler == null ? Req.fail(1, "Unknown method " + req.endpoint) : handler.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            result = Req.fail(1, e.toString());
        }
        send(out, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(OutputStream out, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nCache-Control: no-store\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString("ISO-8859-1");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
        }
        return headers;
    }

    /** A key pair for every https host the app names, made with the JDK's keytool, and a trust store of its certificate. */
    private static SSLContext makeTls(File dir) throws Exception {
        File keys = new File(dir, "server.p12");
        File trust = new File(dir, "trust.p12");
        if (!trust.exists()) {
            dir.mkdirs();
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=restore.example", "-ext", "SAN=dns:restore.example,dns:graph.facebook.com,dns:service.example,"
                            + "dns:app.example,dns:app.cre.ru,dns:api.magazine.example,dns:tokens.example",
                    "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", PASS);
            File cert = new File(dir, "stub.cer");
            run(keytool, "-exportcert", "-alias", "stub", "-keystore", keys.getPath(), "-storepass", PASS,
                    "-file", cert.getPath());
            run(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(),
                    "-keystore", trust.getPath(), "-storetype", "PKCS12", "-storepass", PASS);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new java.io.FileInputStream(keys)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException(new String(output, StandardCharsets.UTF_8));
    }

    /** A 16x16 grey PNG, for every image URL. */
    static byte[] placeholderPng() throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) raw.write(new byte[]{(byte) 0x9E, (byte) 0x9E, (byte) 0x9E});
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[1024];
        int len = deflater.deflate(buf);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", java.util.Arrays.copyOf(buf, len));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        png.write(java.nio.ByteBuffer.allocate(4).putInt(body.length).array());
        png.write(t);
        png.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** One request: its endpoint and parameters (query, form or multipart fields). */
    public static final class Req {
        public final Data data;
        public final String method;
        public final String endpoint;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(Data data, String method, String pathAfterApi, String contentType, byte[] body) {
            this.data = data;
            this.method = method;
            int q = pathAfterApi.indexOf('?');
            endpoint = q < 0 ? pathAfterApi : pathAfterApi.substring(0, q);
            if (q >= 0) parseForm(pathAfterApi.substring(q + 1));
            if (contentType.startsWith("multipart/form-data")) {
                parseMultipart(contentType.replaceFirst(".*boundary=", ""), body);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (Exception e) {
                    params.put(key, value);
                }
            }
        }

        private void parseMultipart(String boundary, byte[] body) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String value = part.substring(split + 4).replaceFirst("\r\n$", "");
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                if (head.contains("filename=")) {
                    files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        /** The logged-in user that sent this request, or null. */
        public JSONObject user() {
            return data.user(this);
        }

        public String get(String key) {
            return params.getOrDefault(key, "");
        }

        public long getLong(String key, long fallback) {
            try {
                return Long.parseLong(get(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public static JSONObject ok(Object data) throws JSONException {
            return new JSONObject().put("error", 0).put("data", data);
        }

        public static JSONObject fail(int error, String message) {
            try {
                return new JSONObject().put("error", error).put("data", new JSONObject().put("message", message));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
