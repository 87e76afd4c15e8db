/*
 * Runs a local HttpServer on a free loopback port, points ApiClient.uploadInfo at it, and checks
 * the raw multipart request that the server received. The handler records the Content-Type header
 * and the body, then replies with a fixed JSON object and whatever status the test set beforehand.
 * The part helper uses a regex to pull one part's content out from between two boundaries. That
 * lets the test compare text fields and file bytes exactly as they crossed the wire.
 */
package com.albevel.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.albevel.app.AppException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The multipart body uploadInfo sends, as a local server receives it. */
public class ApiClientTest {

	/**
	 * TemporaryFolder creates the photo file and deletes it after each test.
	 */
	@org.junit.Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer http;
	/**
	 * The server thread writes this and the body before it replies, and the test reads both after
	 * uploadInfo returns.
	 */
	private String contentType;
	private String body;// ISO-8859-1, byte for byte
	/**
	 * The handler reads this only when it replies, so a test must set it before calling
	 * uploadInfo; failedReplyThrows sets 500.
	 */
	private int status = 200;

	@Before
	public void start() throws Exception {
		System.clearProperty("http.proxyHost");// left by other tests' server stand-ins
		// Port 0 lets the system pick a free port, which url() reads back from the bound address.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			// Reads one byte at a time until read returns -1 at the end of the request body.
			for (int b; (b = in.read()) != -1; ) {
				out.write(b);
			}
			// ISO-8859-1 maps each byte 0 to 255 to the char with the same code, so binary file
			// content survives as a string intact.
			body = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
			byte[] reply = "{\"flag\":0}".getBytes(StandardCharsets.UTF_8);
			// Passing the exact reply length sends a fixed Content-Length rather than a chunked
			// body.
			ex.sendResponseHeaders(status, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		http.start();
	}

	@After
	public void stop() {
		http.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/upload";
	}

	/** The content of the part named name, whose headers must match head. */
	private String part(String boundary, String name, String head) {
		// The pattern matches the boundary line, the disposition with this name plus the given
		// tail, any further header lines, and a blank line. It then captures content lazily up to
		// the CRLF before the next boundary. DOTALL lets the content span line breaks, and quoting
		// keeps any regex characters in the boundary literal.
		Matcher m = Pattern.compile("--" + Pattern.quote(boundary) + "\r\nContent-Disposition: form-data; name=\""
				+ name + "\"" + head + "\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--" + Pattern.quote(boundary), Pattern.DOTALL)
				.matcher(body);
		assertTrue(name + " in " + body, m.find());
		return m.group(1);
	}

	@Test
	public void fieldsAndFileArrive() throws Exception {
		// The 256 bytes hold every value from 0 to 255, CR and LF among them, so any altered byte
		// shows up in the comparison.
		byte[] image = new byte[256];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) i;
		}
		File file = tmp.newFile("photo.jpg");
		Files.write(file.toPath(), image);
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("loginName", "13800138000");
		params.put("content", "头疼三天");
		Map<String, File> files = new LinkedHashMap<String, File>();
		files.put("file0", file);

		assertEquals("{\"flag\":0}", ApiClient.uploadInfo(null, params, files, url()));

		assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
		// The boundary is everything after the first '=', so "multipart/form-data; boundary=XYZ"
		// gives "XYZ".
		String boundary = contentType.substring(contentType.indexOf('=') + 1);
		assertEquals("13800138000", part(boundary, "loginName", ""));
		// The text was sent as UTF-8 but read as ISO-8859-1. Re-encoding with ISO-8859-1 recovers
		// the original bytes, and decoding those as UTF-8 gives the text back.
		assertEquals("头疼三天", new String(part(boundary, "content", "").getBytes(StandardCharsets.ISO_8859_1),
				StandardCharsets.UTF_8));
		assertEquals(new String(image, StandardCharsets.ISO_8859_1), part(boundary, "file0", "; filename=\"photo.jpg\""));
		// The closing boundary, followed by "--" and CRLF, must end the body.
		assertTrue(body.endsWith("\r\n--" + boundary + "--\r\n"));
	}

	@Test
	public void failedReplyThrows() throws Exception {
		status = 500;
		try {
			// Here there are no fields and a null files map; the 500 reply must surface as an
			// AppException whose message holds the status.
			ApiClient.uploadInfo(null, new LinkedHashMap<String, Object>(), null, url());
			fail();
		} catch (AppException e) {
			assertEquals("HTTP 500", e.getMessage());
		}
	}
}
