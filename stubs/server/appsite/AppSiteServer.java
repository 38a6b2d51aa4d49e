package appsite;

import java.io.BufferedInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the two hosts the app talks to, which do not exist here: the version server
 * (BaseCalcFragment.label, read by UpdateChecker) and the app site's contact form
 * (http://www.app-site.example/contactus.php, posted by FeedbackTask). The app reaches it as an
 * HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=PORT), so each request line carries the
 * full URL. A GET answers the version line given at start; a POST to /contactus.php keeps the
 * text. It reads the requests off a plain socket because the JDK's HttpServer answers 404 to the
 * proxy form of a URL with an empty path ("GET http://version.vendor.example HTTP/1.1").
 *
 * java stubs/server/appsite/AppSiteServer.java PORT VERSION_LINE|@FILE [MESSAGES_FILE]
 */
public class AppSiteServer {
    private final ServerSocket socket;
    private final String versionLine;
    private final String messagesFile;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private volatile int requests;

    public AppSiteServer(String host, int port, String versionLine, String messagesFile) throws IOException {
        this.versionLine = versionLine;
        this.messagesFile = messagesFile;
        socket = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread thread = new Thread(this::serve, "app-site-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public List<String> messages() {
        return messages;
    }

    /** How many requests it has answered. */
    public int requests() {
        return requests;
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (IOException e) {
                // closed, or a broken request: serve the next one
            }
        }
    }

    private void handle(Socket client) throws IOException {
        InputStream in = new BufferedInputStream(client.getInputStream());
        String requestLine = String.valueOf(readLine(in));
        System.out.println("app-site stand-in: " + requestLine);
        requests++;
        String[] request = requestLine.split(" ");
        int length = 0;
        String header;
        while ((header = readLine(in)) != null && !header.isEmpty()) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        int status = 200;
        String answer;
        if (request.length == 3 && request[0].equals("POST") && "/contactus.php".equals(URI.create(request[1]).getPath())) {
            // Content-Length counts bytes, so the body is read as bytes and decoded as UTF-8.
            String text = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            messages.add(text);
            if (messagesFile != null) {
                try (Writer writer = new FileWriter(messagesFile, StandardCharsets.UTF_8, true)) {
                    writer.write(text + "\n");
                }
            } else {
                System.out.println("contact message: " + text);
            }
            answer = "OK";
        } else if (request.length == 3 && request[0].equals("GET")) {
            answer = versionLine;
        } else {
            status = 405;
            answer = "";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Method Not Allowed")
                + "\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** One header line, read byte by byte so that the body after the headers stays in the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c < 0 && line.length() == 0 ? null : line.toString();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 2) {
            System.err.println("usage: AppSiteServer PORT VERSION_LINE|@FILE [MESSAGES_FILE]");
            System.exit(2);
        }
        String line = args[1].startsWith("@")
                ? new String(Files.readAllBytes(Paths.get(args[1].substring(1))), StandardCharsets.UTF_8).trim()
                : args[1];
        AppSiteServer server = new AppSiteServer("127.0.0.1", Integer.parseInt(args[0]), line,
                args.length > 2 ? args[2] : null);
        System.out.println("App site stand-in on 127.0.0.1:" + server.port() + ", version line " + line);
        Thread.currentThread().join();
    }
}
