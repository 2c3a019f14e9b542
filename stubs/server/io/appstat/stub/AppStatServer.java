// Stand-in for the AppStat servers (not reachable here), for tests and the start command only: a
// small server on loopback behind the host names that stubs/hosts points at this machine.
// HTTPS 443, the RTB and analytics gateways: POST /RTB/ answers the ad given to setAd, or
// {"status":"no ad"}; POST /input/ takes a ping.
// HTTP 80, the media host: a GET answers the file given to serve() for its path, 204 (a tracking
// hit) for any other path.
// Every request is recorded as "METHOD url[ body]". The HTTPS key pair is the JVM's trust store
// (javax.net.ssl.trustStore), made at build time for both gateway hosts.
package io.appstat.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AppStatServer implements HttpHandler {

    public static final String MEDIA = "http://media.ads.example";

    private static AppStatServer sServer;

    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    private volatile String mAd;

    /** Starts the server on first use (one per Robolectric sandbox) and returns it. */
    public static synchronized AppStatServer start() {
        if (sServer == null) {
            AppStatServer server = new AppStatServer();
            try {
                InetAddress loopback = InetAddress.getLoopbackAddress();
                HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                for (HttpServer http : new HttpServer[] {HttpServer.create(new InetSocketAddress(loopback, 80), 0), https}) {
                    http.createContext("/", server);
                    http.setExecutor(Executors.newCachedThreadPool());
                    http.start();
                }
            } catch (Exception e) {
                throw new IllegalStateException("The stand-in server could not start", e);
            }
            sServer = server;
        }
        return sServer;
    }

    /** The answer to the next RTB requests; null for the "status" (no ad) answer. */
    public void setAd(String json) {
        mAd = json;
    }

    /** Serves the bytes at the path on the media host and returns their URL. */
    public String serve(String path, byte[] bytes) {
        mFiles.put(path, bytes);
        return MEDIA + path;
    }

    /** The recorded requests that start with the prefix, such as "POST https://gateway.analytics.example/input/". */
    public List<String> requests(String prefix) {
        List<String> list = new ArrayList<>();
        for (String request : mRequests) {
            if (request.startsWith(prefix)) {
                list.add(request);
            }
        }
        return list;
    }

    public void clear() {
        mRequests.clear();
    }

    /** A small PNG of one colour (0xRRGGBB). */
    public static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16; i++) {
            image.setRGB(i % 4, i / 4, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        mRequests.add(method + " " + (exchange instanceof HttpsExchange ? "https://" : "http://")
                + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI()
                + (body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
        byte[] answer = new byte[0];
        int code = 200;
        if (method.equals("POST") && path.equals("/RTB/")) {
            String ad = mAd;
            answer = (ad != null ? ad : "{\"status\":\"no ad\"}").getBytes(StandardCharsets.UTF_8);
        } else if (method.equals("GET")) {
            answer = mFiles.containsKey(path) ? mFiles.get(path) : answer;
            code = mFiles.containsKey(path) ? 200 : 204;
        }
        exchange.sendResponseHeaders(code, answer.length > 0 ? answer.length : -1);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        // The JDK's own TLS, also where Robolectric has put Conscrypt first.
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(factory.getKeyManagers(), null, null);
        // The JDK's TLS sets up its curves once per JVM; with Conscrypt (Robolectric) first in the
        // provider list that set-up fails for good, so it is done here without it.
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        try {
            context.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
        return context;
    }
}
