// Stand-in for the promotion server that AppListActivity asks for its recommended apps: a small
// HTTPS server on this machine. It answers /api/promotion.AppList/query with the data file
// apps.json and serves the icons under /icons/ that its entries link to, with the self-signed
// certificate for localhost in localhost.p12 (password changeit).
// Run from the project folder: java stubs/server/promotion/PromotionServer.java [port]
package promotion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PromotionServer {
    public static final int PORT = 8443;
    /** The data folder, as seen from the project folder. */
    public static final Path DIR = Paths.get("stubs", "server", "promotion");

    public static HttpsServer start(int port, final Path dir) throws Exception {
        final char[] password = "changeit".toCharArray();
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir.resolve("localhost.p12").toFile())) {
            keyStore.load(in, password);
        }
        final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        final HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/promotion.AppList/query",
                exchange -> send(exchange, "application/json", dir.resolve("apps.json")));
        server.createContext("/icons/", exchange -> {
            final String name = Paths.get(exchange.getRequestURI().getPath()).getFileName().toString();
            send(exchange, "image/png", dir.resolve("icons").resolve(name));
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, String type, Path file) throws IOException {
        try {
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            final byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws Exception {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, DIR);
        System.out.println("Promotion server on https://localhost:" + port + "/api/promotion.AppList/query");
    }
}
