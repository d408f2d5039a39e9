// Stand-in for the house-promo server (http://ads.example/house/...), which cannot be had here:
// serves the files of a folder by the request's path, 404 for a file it does not have. The app
// reaches it through the JVM's proxy setting (http.proxyHost/http.proxyPort).
// Run alone: java stubs/example/ads/HouseServer.java stubs 8089
package example.ads;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class HouseServer
{
    public static HttpServer start(File folder, int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            boolean found = file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("house-promo stand-in serving " + args[0] + " on 127.0.0.1:" + args[1]);
    }
}
