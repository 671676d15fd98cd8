/*
 * Tests HttpConnector against a JDK HttpServer on a free loopback port. The server records the
 * method, raw query, body and headers of the latest request in static fields and answers with the
 * method name as its body, so each test checks both the reply and what was sent. A separate
 * raw-socket server checks that each call closes its connection after the response.
 */
package net.zalvovan.m.common;

import static org.junit.Assert.*;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Tests HttpConnector against a local JDK HTTP server. */
public class HttpConnectorTest {
	/**
	 * Written on the server's thread and read by the test after execute returns, hence volatile.
	 */
	private static volatile String method, query, body;
	private static volatile Headers headers;
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			method = ex.getRequestMethod();
			query = ex.getRequestURI().getRawQuery();
			// ISO-8859-1 maps each byte to one character, so an encoded form body can be compared
			// byte for byte.
			body = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
			headers = ex.getRequestHeaders();
			byte[] out = method.getBytes("UTF-8");
			if (method.equals("HEAD")) {
				// A length of -1 sends no body, as a HEAD response must.
				ex.sendResponseHeaders(200, -1);
			} else {
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
			}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static Map<String, String> params() {
		Map<String, String> p = new LinkedHashMap<>();
		p.put("a", "1");
		// A non-ASCII character and a space, which encode in UTF-8 as %ED%95%9C and +.
		p.put("k", "\uD55C b");
		return p;
	}

	@Test
	public void getSendsParamsInQuery() throws Exception {
		HttpConnector c = new HttpConnector(base, "GET");
		assertEquals("GET", c.execute(params(), new BasicResponseHandler()));
		assertEquals("GET", method);
		// GET defaults to UTF-8 and puts the parameters in the query in map order.
		assertEquals("a=1&k=%ED%95%9C+b", query);
		c.setUrl(base + "?z=9");
		c.execute(params(), new BasicResponseHandler());
		// A query already on the URL is kept, and the parameters follow after an ampersand.
		assertEquals("z=9&a=1&k=%ED%95%9C+b", query);
		// A lowercase method name is sent as GET, with the parameters in the query and an empty
		// body.
		c = new HttpConnector(base, "post");
		c.addHeader("X-Test", "v");
		HttpResponse r = c.execute(params());
		assertEquals(200, r.getStatusLine().getStatusCode());
		assertEquals("GET", method);
		assertEquals("a=1&k=%ED%95%9C+b", query);
		assertEquals("", body);
		assertEquals(Collections.singletonList("v"), headers.get("X-Test"));
		assertEquals("GET", c.execute(params(), new BasicResponseHandler()));
		// Added headers stay on the connector and are sent again on later calls.
		assertEquals(Collections.singletonList("v"), headers.get("X-Test"));
	}

	@Test
	public void postSendsFormBodyAndHeaders() throws Exception {
		HttpConnector c = new HttpConnector(base, "POST", "EUC-KR");
		c.addHeader("X-Multi", "one");
		c.addHeader("X-Multi", "two");
		assertEquals("POST", c.execute(params(), new BasicResponseHandler()));
		assertEquals("POST", method);
		assertNull(query);
		// The form body is encoded with the charset given to the constructor, and nothing goes
		// into the query.
		assertEquals("a=1&k=" + URLEncoder.encode("\uD55C b", "EUC-KR"), body);
		assertTrue(headers.getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
		// Adding the same header name twice sends both values, in order.
		assertEquals(Arrays.asList("one", "two"), headers.get("X-Multi"));
	}

	@Test
	public void otherMethodsSendHeadersWithoutParams() throws Exception {
		// For these methods the parameters are dropped from both the query and the body, while
		// headers are still sent.
		for (String m : new String[] {"PUT", "DELETE", "HEAD", "OPTIONS", "TRACE"}) {
			HttpConnector c = new HttpConnector(base, m);
			c.addHeader("X-Test", m);
			HttpResponse r = c.execute(params());
			assertEquals(200, r.getStatusLine().getStatusCode());
			assertEquals(m, method);
			assertNull(m, query);
			assertEquals(m, "", body);
			assertEquals(Collections.singletonList(m), headers.get("X-Test"));
		}
	}

	/** Answers one request on a plain socket; true when the client then closes the connection. */
	private static CompletableFuture<Boolean> answerOnce(ServerSocket server) {
		return CompletableFuture.supplyAsync(() -> {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				while (!in.readLine().isEmpty()) {
				}
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nOK".getBytes("ISO-8859-1"));
				s.setSoTimeout(2000);
				return in.read() == -1;
			} catch (IOException e) {
				return false;
			}
		});
	}

	@Test
	public void eachCallReleasesItsConnection() throws Exception {
		// Backlog 1 on loopback, reused for both calls in turn.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			HttpConnector c = new HttpConnector("http://127.0.0.1:" + server.getLocalPort() + "/", "GET");
			CompletableFuture<Boolean> closed = answerOnce(server);
			assertEquals("OK", c.execute(null, new BasicResponseHandler()));
			assertTrue(closed.get());
			closed = answerOnce(server);
			HttpResponse r = c.execute(null);
			assertTrue(closed.get());
			// The connection is already closed, yet the body is still readable, so the response
			// entity must have been read before it closed.
			assertEquals("OK", EntityUtils.toString(r.getEntity()));
		}
	}

	@Test
	public void badEncodingAndUrlThrow() throws Exception {
		try {
			// An unknown charset name fails at execute, and a URL without a scheme fails as
			// malformed.
			new HttpConnector(base, "POST", "no-such-enc").execute(params());
			fail();
		} catch (UnsupportedEncodingException expected) {
		}
		try {
			new HttpConnector("127.0.0.1/x", "GET").execute(params());
			fail();
		} catch (MalformedURLException expected) {
		}
	}
}
