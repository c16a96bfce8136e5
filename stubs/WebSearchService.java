// Stand-in for the Yahoo Web Search V1 service, which no longer answers; not part of the program.
// Searches the pages of a file (one a line: url<TAB>title<TAB>summary) and answers as that service did.
// Run: java stubs/WebSearchService.java 8080 stubs/pages.txt (listens on loopback only).

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers POSTed form fields on loopback with XML listing pages whose title and summary contain
 * every query word, capped at the results count.
 */
public class WebSearchService {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        List<String[]> pages = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8))
            pages.add(line.split("\t", 3));

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/WebSearchService/V1/webSearch", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            String[] words = form.get("query").toLowerCase().split("\\s+");
            int wanted = Integer.parseInt(form.get("results"));

            List<String[]> found = new ArrayList<>();
            for (String[] page : pages) {
                String text = (page[1] + " " + page[2]).toLowerCase();
                boolean all = true;
                for (String word : words) all &= text.contains(word);
                if (all) found.add(page);
            }
            // Any start field is ignored and results begin at the first match, unlike the real
            // service, which honored start.
            List<String[]> returned = found.subList(0, Math.min(wanted, found.size()));

            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xml.append("<ResultSet xmlns=\"urn:yahoo:srch\" totalResultsAvailable=\"").append(found.size())
               .append("\" totalResultsReturned=\"").append(returned.size()).append("\" firstResultPosition=\"1\">\n");
            for (String[] page : returned)
                xml.append("<Result><Title>").append(escape(page[1])).append("</Title><Summary>").append(escape(page[2]))
                   .append("</Summary><Url>").append(escape(page[0])).append("</Url></Result>\n");
            xml.append("</ResultSet>\n");

            byte[] reply = xml.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.out.println("WebSearchService stand-in on " + server.getAddress());
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
