/*
 * Starts a JDK HttpServer on a free loopback port. It records each request body and answers every
 * path with a two-line JSON body, with status 200 only for /api. The test checks that sendPost
 * sends the message form-encoded as the data field and returns the answer with its line breaks
 * removed. It also checks that a non-200 status gives null and that a port with no listener throws
 * IOException.
 */
package com.jalbevel.fluffydiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Job 11: a form POST to a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SimpleHTTPRequestTest {
	private HttpServer server;
	private String received;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port; backlog 0 means the default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The newline and CRLF inside the body show that sendPost joins lines without
			// separators, giving the expected answer on one line.
			byte[] body = "{\"result\":\n\"ok\"}\r\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/api") ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void postsEncodedDataAndReadsTheAnswer() throws Exception {
		String message = "{\"id\":7, \"name\":\"Fluffy & Diver\"}";
		assertEquals("{\"result\":\"ok\"}", new SimpleHTTPRequest().sendPost(url("/api"), message));
		assertEquals("data=" + URLEncoder.encode(message, "UTF-8"), received);

		assertNull(new SimpleHTTPRequest().sendPost(url("/missing"), message));

		int closedPort;
		// Binds a free port and closes it at once, leaving a port with nothing listening.
		try (ServerSocket socket = new ServerSocket(0, 1, server.getAddress().getAddress())) {
			closedPort = socket.getLocalPort();
		}
		try {
			new SimpleHTTPRequest().sendPost("http://127.0.0.1:" + closedPort + "/api", message);
			fail();
		} catch (IOException expected) {
		}
	}
}
