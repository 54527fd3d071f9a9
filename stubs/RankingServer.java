/*
 * Stand-in for the app's ranking server (Info.sUrl, /cgi-bin/ranking.cgi), which can't be had
 * here. It keeps the scores in memory while it runs.
 *
 * Run: java stubs/RankingServer.java PORT   (listens on 127.0.0.1:PORT)
 * The app keeps its URL; point the JVM's proxy at this server with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * A POST with the form fields NAME, SCORE and COMMENT is answered with an HTML page whose
 * <DIV>...</DIV> holds the ranking as it stood before the post, best first, at most 100 lines of
 * rank&name&score (spaces in names as '+'). A SCORE above 0 is then recorded.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {
    private static final int RANK_NUM = 100;

    private record Entry(String name, int score) {}

    // Best first; an equal score goes below the ones already there.
    private static final List<Entry> ranking = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(
            new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/cgi-bin/ranking.cgi", RankingServer::handle);
        server.start();
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        StringBuilder page = new StringBuilder("<HTML><BODY>\n<DIV>\n");
        for (int i = 0; i < Math.min(ranking.size(), RANK_NUM); i++) {
            Entry e = ranking.get(i);
            page.append(i + 1).append('&').append(e.name().replace(' ', '+'))
                .append('&').append(e.score()).append("\r\n");
        }
        page.append("</DIV>\n</BODY></HTML>\n");

        int score;
        try {
            score = Integer.parseInt(form.getOrDefault("SCORE", "0").trim());
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (score > 0) {
            int at = 0;
            while (at < ranking.size() && ranking.get(at).score() >= score) {
                at++;
            }
            ranking.add(at, new Entry(form.getOrDefault("NAME", ""), score));
        }

        byte[] out = page.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
