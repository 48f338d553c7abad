import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the portal's server, which cannot be had: a small HTTP server on localhost that
 * serves what AppHost asks for. A page is a picture whose header fields carry its title and menu
 * (Title, Text<n>, Uri<n>, Type<n>, Priority<n>, Target<n>). /start links to /news, to the form
 * /login and to a missing page; a POST to /login answers with login fields (User, Session, Status,
 * Version, Token) and a page; /exit is the exit page.
 * Run: java stubs/portal/PortalServer.java [port]   (default 8090, the descriptor's Portal-Url)
 */
public final class PortalServer {
	/** The header fields of the last request, as the server received them. */
	public static volatile Headers lastRequest;
	private static int sessions;

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("portal stand-in on http://localhost:" + server.getAddress().getPort() + "/");
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", PortalServer::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		lastRequest = exchange.getRequestHeaders();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		String path = exchange.getRequestURI().getPath();
		Headers reply = exchange.getResponseHeaders();
		byte[] body;
		System.out.println(exchange.getRequestMethod() + " " + path);
		if (path.equals("/start")) {
			body = page(reply, "Portal", 0x3366cc);
			link(reply, 0, "News", base + "news", null);
			link(reply, 1, "Login", base + "login", "form");
			link(reply, 2, "Broken link", base + "missing", null);
		} else if (path.equals("/news")) {
			body = page(reply, "News", 0x339933);
			link(reply, 0, "Back to start", base + "start", null);
		} else if (path.equals("/login") && exchange.getRequestMethod().equals("POST")) {
			Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			int session = ++sessions;
			reply.add("User", form.get("user"));
			reply.add("Session", "s" + session);
			reply.add("Status", "1");
			reply.add("Version", "1");
			reply.add("Token", Integer.toHexString((form.get("user") + form.get("appid") + session).hashCode()));
			body = page(reply, "Welcome " + form.get("user"), 0x996633);
			link(reply, 0, "Back to start", base + "start", null);
		} else if (path.equals("/login")) {
			reply.add("Content-Type", "text/plain");
			reply.add("Title", "Login");
			reply.add("Field0", "user");
			reply.add("Option0.0", "guest");
			reply.add("Option0.1", "player");
			reply.add("Field1", "team");
			reply.add("Option1.0", "red");
			reply.add("Option1.1", "blue");
			body = "form".getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/exit")) {
			body = page(reply, "Goodbye", 0x993333);
			link(reply, 0, "News", base + "news", null);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A page's picture is a plain single-colour placeholder. */
	private static byte[] page(Headers reply, String title, int colour) throws IOException {
		reply.add("Content-Type", "image/png");
		reply.add("Title", title);
		BufferedImage picture = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 80; y++) {
			for (int x = 0; x < 120; x++) {
				picture.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		return png.toByteArray();
	}

	private static void link(Headers reply, int n, String text, String uri, String target) {
		reply.add("Text" + n, text);
		reply.add("Uri" + n, uri);
		reply.add("Type" + n, "1");
		reply.add("Priority" + n, String.valueOf(n + 1));
		if (target != null) {
			reply.add("Target" + n, target);
		}
	}

	private static Map<String, String> decode(String body) {
		Map<String, String> values = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}
}
