// Stand-in for the analytics server behind the endpoint (not rebuilt): listens on 127.0.0.1:8088,
// prints each batch it receives and answers 200. The JVM's proxy setting sends the endpoint's requests here.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AnalyticsServer
{
	public static HttpServer start() throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8088), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println("[analytics server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
					+ " app key " + exchange.getRequestHeaders().getFirst("X-App-Key") + ": " + body);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		return server;
	}
}
