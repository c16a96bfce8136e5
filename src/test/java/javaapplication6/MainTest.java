/*
 * Checks that Main posts a search form to the host and port given in the system properties
 * "hostname" and "port" and prints each returned result. Each test starts a one-shot fake HTTP
 * server on a free loopback port and runs Main against it. It captures what Main prints and
 * compares it with the expected lines. It also expects a failure message when nothing listens or
 * the reply is truncated XML.
 */
package javaapplication6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.junit.Before;
import org.junit.Test;

public class MainTest {

    @Before
    public void pointAtLoopback() {
        // Runs before each test, so every call to Main is expected to reach a fake server on
        // loopback, given as a numeric address such as 127.0.0.1.
        System.setProperty("hostname", InetAddress.getLoopbackAddress().getHostAddress());
    }

    /**
     * Serves exactly one connection on another thread and completes with the request line and the
     * form body it received.
     */
    static CompletableFuture<String[]> serveOnce(ServerSocket server, String body) {
        return CompletableFuture.supplyAsync(() -> {
            // Closing both sockets when the block ends also ends the HTTP/1.0 reply, since it
            // carries no Content-Length header.
            try (ServerSocket s = server; Socket client = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = in.readLine();
                int length = 0;
                // Headers end at the first empty line; if the stream ends first, readLine gives
                // null and the exception is rethrown.
                for (String h = in.readLine(); !h.isEmpty(); h = in.readLine())
                    if (h.startsWith("Content-Length: ")) length = Integer.parseInt(h.substring(16));
                // The body length is counted in chars here, which matches the byte count only
                // because the test bodies are ASCII.
                char[] form = new char[length];
                // A single read may return fewer chars than asked, so it loops until the buffer is
                // full.
                for (int n = 0; n < length; ) n += in.read(form, n, length - n);
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.0 200 OK\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
                return new String[] { requestLine, new String(form) };
            } catch (Exception e) {
                // Any failure reaches the test as an ExecutionException from get().
                throw new RuntimeException(e);
            }
        });
    }

    static String runMain(int port) {
        System.setProperty("port", String.valueOf(port));
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Main's output is buffered in memory, and the finally block restores the real stream even
        // if main throws.
        System.setOut(new PrintStream(captured, false, StandardCharsets.UTF_8));
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(original);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void searchListsEachResult() throws Exception {
        // Port 0 lets the system choose a free port; the backlog of 1 is enough for the single
        // expected connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        CompletableFuture<String[]> request = serveOnce(server,
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ResultSet xmlns=\"urn:yahoo:srch\" totalResultsAvailable=\"2\" totalResultsReturned=\"2\" firstResultPosition=\"1\">\n"
                + "<Result><Title>ISIMA</Title><Summary>École &amp; labo</Summary><Url>https://www.isima.fr/</Url></Result>\n"
                + "<Result><Title>LIMOS</Title><Summary>Laboratoire</Summary><Url>https://limos.fr/</Url></Result>\n"
                + "</ResultSet>\n");
        String output = runMain(server.getLocalPort());

        assertEquals("POST /WebSearchService/V1/webSearch HTTP/1.0", request.get()[0]);
        assertEquals("appid=YOUR_APP_ID&query=isima&results=10", request.get()[1]);
        // The escaped "&amp;" in the first summary must print as a plain "&", and results after
        // the first are separated by a numbered header.
        assertTrue(output, output.contains("titre : ISIMA\nDescription : École & labo\nLien : https://www.isima.fr/\n"
                + "  ----- reponse 2 -----\ntitre : LIMOS\nDescription : Laboratoire\nLien : https://limos.fr/\n"));
        // The test expects a resultat.xml file in the working directory whose second line is a
        // bare ResultSet tag.
        assertEquals("<ResultSet>", Files.readAllLines(Path.of("resultat.xml")).get(1));

        // The same result is served once with line breaks and once on a single line, so parsing
        // must not depend on line layout.
        for (String body : new String[] { "<?xml version=\"1.0\"?>\n<ResultSet>\n<Result>",
                "<?xml version=\"1.0\"?><ResultSet><Result>" }) {
            ServerSocket other = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            serveOnce(other, body + "<Title>ISIMA</Title><Summary>S</Summary><Url>U</Url></Result></ResultSet>\n");
            assertTrue(runMain(other.getLocalPort()).contains("titre : ISIMA\nDescription : S\nLien : U\n"));
        }
    }

    @Test
    public void failuresAreReported() throws Exception {
        // Closing the socket at once frees the port, so the connection is expected to be refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        assertTrue(runMain(closed.getLocalPort()).endsWith("Web services request failed\n"));

        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // This reply stops before the closing tags, and that is expected to be reported as a
        // failure too.
        serveOnce(server, "<?xml version=\"1.0\"?>\n<ResultSet a=\"1\">\n<Result><Title>ISIMA</Title>\n");
        assertTrue(runMain(server.getLocalPort()).endsWith("Web services request failed\n"));
    }
}
