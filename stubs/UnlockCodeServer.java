/*
 * Stand-in for the tour operator's unlock code server, which can't be had here. A single-file program
 * on com.sun.net.httpserver: it answers GET <api_dir>unlock_code?type=route|poi&id=N&code=C from the
 * codes issued in a file (lines "code type id days"); a known code gets 200 with its expiration,
 * "yyyy-MM-dd HH:mm:ss", that many days from now; any other gets 404.
 * Run: java stubs/UnlockCodeServer.java [port, 0 = any free] [codes file, default stubs/codes.txt]
 * It prints "listening on <port>" and serves 127.0.0.1 until it is stopped.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class UnlockCodeServer {

    private static final DateTimeFormatter EXPIRATION = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path codes = Path.of(args.length > 1 ? args[1] : "stubs/codes.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            String expiration = null;
            if (exchange.getRequestURI().getPath().endsWith("/unlock_code")) {
                for (String line : Files.readAllLines(codes)) {
                    String[] issued = line.trim().split("\\s+");
                    if (issued.length == 4 && issued[0].equals(query.get("code"))
                            && issued[1].equals(query.get("type")) && issued[2].equals(query.get("id"))) {
                        expiration = LocalDateTime.now().plusDays(Long.parseLong(issued[3])).format(EXPIRATION);
                    }
                }
            }
            byte[] body = (expiration == null ? "unknown code" : expiration).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(expiration == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }
}
