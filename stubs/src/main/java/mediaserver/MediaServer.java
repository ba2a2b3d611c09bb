/*
 * Stand-in for the app's media and translation server, which cannot be reached from here. It
 * serves the sample audio in stubs/audio under /Data/Headway/, and answers POST /translate?to=CODE
 * by returning each line of the body marked with the language code, so the line count is kept.
 * Run it alone with: java -cp target/classes mediaserver.MediaServer [port]
 */
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class MediaServer {
    private final HttpServer server;

    private MediaServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on this machine's loopback address; port 0 takes a free one. */
    public static MediaServer start(File audioFolder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        File root = audioFolder.getCanonicalFile();
        server.createContext("/Data/Headway/", exchange -> {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8").substring("/Data/Headway/".length());
            File file = new File(root, path).getCanonicalFile();
            if (!file.isFile() || !file.toPath().startsWith(root.toPath())) reply(exchange, 404, "Not found");
            else reply(exchange, 200, Files.readAllBytes(file.toPath()));
        });
        server.createContext("/translate", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String code = query != null && query.startsWith("to=") ? query.substring(3) : "";
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            StringBuilder translated = new StringBuilder();
            for (String line : text.split("\n", -1)) {
                if (translated.length() > 0) translated.append('\n');
                translated.append('[').append(code).append("] ").append(line);
            }
            reply(exchange, code.isEmpty() ? 400 : 200, code.isEmpty() ? "Missing language" : translated.toString());
        });
        server.start();
        return new MediaServer(server);
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        reply(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The address to give AppGlobals.serverUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MediaServer server = start(new File("stubs/audio"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Media server at " + server.url());
    }
}
