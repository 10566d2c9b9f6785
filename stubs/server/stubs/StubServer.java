// Server stand-in: not the app's real server. It serves the files of a data folder (stubs/data)
// over HTTP on this machine, ignores query strings, and logs the error reports POSTed to it.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;

public class StubServer {
	/** The port that the app's resources (servers, extra_config) name. */
	public static final int PORT = 8642;
	/** Folder whose files are served; start() resets it, a test may point it at a changed copy. */
	public static volatile Path root;
	/** While set, answers wait until it completes, as on a slow network; start() clears it. */
	public static volatile CompletableFuture<Void> hold;
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		root = Paths.get("stubs/data");
		hold = null;
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/", StubServer::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		byte[] body = new byte[0];
		int code = 200;
		if (hold != null)
			hold.join();
		if ("POST".equals(exchange.getRequestMethod())) {
			System.out.println("error report: " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} else {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
			if (Files.isRegularFile(file))
				body = Files.readAllBytes(file);
			else
				code = 404;
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
