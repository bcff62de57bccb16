/*
 * Exercises the engine's two blocking HTTP clients, the BFSHTTPConnection made by
 * BFSHTTPConnectionFactory and the HttpConnection made by HttpClient, against a local HttpServer
 * rebuilt for each test. The server has four handlers: an echo of method, header and body with
 * status 201, a gzip body, a body falsely marked as gzip, and a reply delayed past the one-second
 * timeouts. Each client is checked for response code, headers and body on success. Failures are
 * checked as well: timeout, refused connection, undecodable body, and, for HttpClient, the offline
 * case and download to a file.
 */
package com.eltanix.bf_http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import com.eltanix.bf_core.application.TestApp;
import com.eltanix.bf_core.error.PlatformError;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Both versions of the engine's synchronous HTTP request, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
  /**
   * Both fields are rebuilt before every test and the server is stopped after it.
   */
  private HttpServer server;
  private String base;

  @Before public void serve() throws Exception {
    TestApp.restart();
    // Port 0 lets the system pick a free port, which base then reads back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // echoes "METHOD header body" with an X-Echo header
    server.createContext("/echo", x -> {
      // The echoed body is the method, the X-Test header and the request body joined by spaces;
      // status 201 proves the code is read from the response and not assumed to be 200.
      byte[] body = (x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("X-Test") + " "
          + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
      x.getResponseHeaders().add("X-Echo", "yes");
      x.sendResponseHeaders(201, body.length);
      x.getResponseBody().write(body);
      x.close();
    });
    // The body is a gzip stream of "unzipped", sent with its compressed length.
    server.createContext("/gzip", x -> {
      ByteArrayOutputStream zipped = new ByteArrayOutputStream();
      try (OutputStream z = new GZIPOutputStream(zipped)) { z.write("unzipped".getBytes(StandardCharsets.UTF_8)); }
      x.getResponseHeaders().add("Content-Encoding", "gzip");
      x.sendResponseHeaders(200, zipped.size());
      x.getResponseBody().write(zipped.toByteArray());
      x.close();
    });
    // The response claims gzip but sends the 8 plain bytes of "not gzip", so decoding it fails.
    server.createContext("/corrupt", x -> {
      x.getResponseHeaders().add("Content-Encoding", "gzip");
      x.sendResponseHeaders(200, 8);
      x.getResponseBody().write("not gzip".getBytes(StandardCharsets.UTF_8));
      x.close();
    });
    // The 2.5 second sleep outlasts the one-second timeouts, and length -1 sends no body.
    server.createContext("/slow", x -> {
      try { Thread.sleep(2500); } catch (InterruptedException e) { }
      x.sendResponseHeaders(200, -1);
      x.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After public void stop() { server.stop(0); }

  /**
   * Binds a free port and closes it at once, so nothing should be listening there and a connect is
   * refused.
   */
  private static int closedPort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
  }

  /**
   * Every request from this helper carries X-Test "h1", which the echo returns.
   */
  private BFSHTTPConnection apache(String method, String path, String body) {
    BFSHTTPConnection c = BFSHTTPConnectionFactory.newConnection(method);
    c.setURL(base + path);
    c.addHeader("X-Test", "h1");
    if (body != null) c.setBody(body.getBytes(StandardCharsets.UTF_8));
    return c;
  }

  @Test public void apacheRequests() throws Exception {
    for (String method : new String[] {"GET", "POST", "PUT"}) {
      BFSHTTPConnection c = apache(method, "/echo", method.equals("GET") ? null : "b-" + method);
      assertTrue(c.execute());
      assertEquals(201, c.getResponseCode());
      // The server's header map stores names with only the first letter capitalised, so the list
      // holds "X-echo" while lookup by "X-Echo" still succeeds.
      assertTrue(Arrays.asList(c.getResponseHeaderNames()).contains("X-echo"));
      assertEquals("yes", c.getResponseHeader("X-Echo"));
      // An absent header gives null after a successful request, but "" after the failed one below.
      assertNull(c.getResponseHeader("X-Missing"));
      String expected = method + " h1 " + (method.equals("GET") ? "" : "b-" + method);
      assertEquals(expected, new String(c.getResponseData(), StandardCharsets.UTF_8));
    }
    BFSHTTPConnection zipped = apache("GET", "/gzip", null);
    assertTrue(zipped.execute());
    // The gzip body is decoded transparently.
    assertEquals("unzipped", new String(zipped.getResponseData(), StandardCharsets.UTF_8));
  }

  @Test public void apacheFailures() throws Exception {
    BFSHTTPConnection slow = apache("GET", "/slow", null);
    // One second is shorter than the handler's 2.5 s sleep, so execute fails with code -1 and no
    // data.
    slow.setTimeoutSec(1);
    assertFalse(slow.execute());
    assertEquals(-1, slow.getResponseCode());
    assertNull(slow.getResponseData());

    BFSHTTPConnection refused = BFSHTTPConnectionFactory.newConnection("GET");
    refused.setURL("http://127.0.0.1:" + closedPort() + "/");
    assertFalse(refused.execute());
    assertEquals("", refused.getResponseHeader("X-Echo"));

    ThreadSafeClientConnManager pool = new ThreadSafeClientConnManager();
    BFSHTTPConnection corrupt = new BFSHTTPConnection(pool, "GET");
    corrupt.setURL(base + "/corrupt");
    // Headers arrive fine, so execute succeeds, but the body cannot be decoded and the data is
    // null.
    assertTrue(corrupt.execute());
    assertNull(corrupt.getResponseData());
    // getConnectionsInPool counts leased connections too, so 0 after closing idle ones means none
    // was still held.
    pool.closeIdleConnections(0, TimeUnit.MILLISECONDS);
    assertEquals(0, pool.getConnectionsInPool()); // the failed read gave its connection back
  }

  private HttpConnection okhttp(String path) {
    // Every request from this helper carries X-Test "h2".
    HttpConnection c = new HttpClient().newConnection(base + path);
    c.addHeader("X-Test", "h2");
    return c;
  }

  @Test public void okhttpRequests() throws Exception {
    for (String method : new String[] {"GET", "POST", "PUT"}) {
      HttpConnection c = okhttp("/echo");
      if (!method.equals("GET")) c.setBody(("b-" + method).getBytes(StandardCharsets.UTF_8));
      // execute returns null on success; "http" is the error domain, and failures below come back
      // with code 3 for timeout or refusal and 1 when offline.
      assertNull(c.execute(method, "http", 1, 2, 3));
      assertEquals(201, c.getResponseCode());
      assertTrue(Arrays.asList(c.getResponseHeaderNames()).contains("X-echo"));
      // Values come back as an array, one entry per header value.
      assertArrayEquals(new String[] {"yes"}, c.getResponseHeaderValues("X-Echo"));
      String expected = method + " h2 " + (method.equals("GET") ? "" : "b-" + method);
      assertEquals(expected, new String(c.getResponseData(), StandardCharsets.UTF_8));
    }
    // a POST without a body gets an empty one
    HttpConnection empty = okhttp("/echo");
    assertNull(empty.execute("POST", "http", 1, 2, 3));
    assertEquals("POST h2 ", new String(empty.getResponseData(), StandardCharsets.UTF_8));
  }

  @Test public void okhttpDownloadToFile() throws Exception {
    File target = new File(Files.createTempDirectory("http").toFile(), "download.bin");
    HttpConnection c = okhttp("/echo");
    c.setBody("file".getBytes(StandardCharsets.UTF_8));
    // With a target file set, the body goes to that file and getResponseData is left empty.
    c.setResponseBodyFile(target.getPath());
    assertNull(c.execute("PUT", "http", 1, 2, 3));
    assertEquals("PUT h2 file", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    assertEquals(0, c.getResponseData().length);
    assertEquals(1, target.getParentFile().list().length); // the temp file is gone
  }

  @Test public void okhttpFailures() throws Exception {
    HttpConnection slow = okhttp("/slow");
    slow.setTimeoutSec(1);
    // The one-second timeout fails against the 2.5 s handler with code 3 in the "http" domain.
    PlatformError timeout = slow.execute("GET", "http", 1, 2, 3);
    assertEquals(3, timeout.getCode());
    assertEquals("http", timeout.getDomain());

    String refusedUrl = "http://127.0.0.1:" + closedPort() + "/";
    assertEquals(3, new HttpClient().newConnection(refusedUrl).execute("GET", "http", 1, 2, 3).getCode());

    // offline, any failure is reported as not connected
    Context app = com.eltanix.bf_core.application.ApplicationContext.getMainApplicationInstance();
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no mobile or Wi-Fi network info the device looks offline, and the same refused URL now
    // gives code 1.
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    assertEquals(1, new HttpClient().newConnection(refusedUrl).execute("GET", "http", 1, 2, 3).getCode());
  }
}
