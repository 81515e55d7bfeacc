// A plain stand-in for the game's score server, which can't be had. It keeps the scores posted to it
// ("name\nscore") for as long as it runs and answers each request with the list, highest first.
// Start it before the game: java stubs/ScoreServer.java 8642
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {

    public static void main(String[] args) throws Exception {
        List<String[]> scores = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/scores", exchange -> {
            StringBuilder list = new StringBuilder();
            synchronized (scores) {
                if (exchange.getRequestMethod().equals("POST")) {
                    String[] sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n");
                    scores.add(new String[]{sent[0], String.valueOf(Integer.parseInt(sent[1].trim()))});
                    scores.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
                }
                for (String[] score : scores) {
                    list.append(score[0]).append("  ").append(score[1]).append('\n');
                }
            }
            byte[] body = list.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
