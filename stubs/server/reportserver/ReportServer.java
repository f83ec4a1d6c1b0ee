/*
 * Binds only the loopback address; every request, whatever its method or path, has its body split
 * into decoded form fields for the consumer and then gets status 200 with body OK.
 */
package reportserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * Stand-in for the servers that receive the app's crash reports (ACRA, crash_report_uri) and
 * feedback (MainActivity.sendFeedbackReport, feedback_report_uri). It takes each form-encoded POST
 * on this machine and prints its path and fields. Start it before the app:
 * java stubs/server/reportserver/ReportServer.java 8111
 */
public class ReportServer {
    public static HttpServer start(int port, Consumer<String> out) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            StringBuilder report = new StringBuilder(exchange.getRequestMethod()).append(' ').append(exchange.getRequestURI().getPath());
            for (String field : body.split("&")) {
                if (field.isEmpty()) continue;
                String[] pair = field.split("=", 2);
                report.append('\n').append(URLDecoder.decode(pair[0], StandardCharsets.UTF_8)).append('=')
                        .append(pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
            out.accept(report.toString());
            byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(answer);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8111;
        start(port, report -> System.out.println(report + "\n"));
        System.out.println("Report server on http://localhost:" + port + "/");
    }
}
