package phoneauthority;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the phone-authority server that PhoneCheckAPI calls. It is a licence server,
 * so it always refuses: "false" to add, is-authorized and remove, and no IDs in the list.
 * PhoneCheckAPI's URLs reach it through the JVM's proxy setting
 * (http.proxyHost 127.0.0.1, http.proxyPort its port).
 */
public class PhoneAuthorityStub {

    private final HttpServer server;

    public PhoneAuthorityStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/PhoneAuthority/addAuthorizedPhone.php", "false");
        answer("/PhoneAuthority/isPhoneAuthorized.php", "false");
        answer("/PhoneAuthority/removeAuthorizedPhone.php", "false");
        answer("/PhoneAuthority/getAllAuthorizedPhoneIDs.php", "");
        server.start();
    }

    private void answer(String path, String body) {
        server.createContext(path, (HttpExchange exchange) -> {
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** Points the JVM's HTTP proxy at this stand-in. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
