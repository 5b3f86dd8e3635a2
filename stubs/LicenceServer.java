import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

// Stand-in for the licence server, which cannot be had. The game reaches it as its HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N), so it answers any path. It reads the posted
// code and always refuses it: "<resultCode>\n<message>" in UTF-8. It never accepts.
public final class LicenceServer {
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    // Returns the bound port (port 0 picks a free one).
    public static int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            while (in.read() != -1) {
            }
            byte[] body = "1\n认证码无效。".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    public static void stop() {
        server.stop(0);
    }
}
