/*
 * Runs one blocking OkHttp request. The caller first adds headers, a body, timeouts and an
 * optional destination file, then calls execute. Afterwards it reads the status, body and headers.
 * execute returns null on success, or a PlatformError carrying the caller-chosen code for no
 * network, unknown host or any other failure. When a destination file is set, execute streams the
 * body to disk, and getResponseData then returns an empty array.
 */
package com.eltanix.bf_http;

import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.information.Information;

import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class HttpConnection {

  private OkHttpClient m_client = null;
  private Request.Builder m_request_builder = null;
  private RequestBody m_body = null;
  /**
   * Set only when the call in execute succeeds. Every getter dereferences it, so none may run
   * before that.
   */
  private Response m_response;
  private String m_destination_file;

  public HttpConnection(OkHttpClient client, String url) throws IllegalArgumentException {
    m_client = client;
    m_request_builder = new Request.Builder().url(url);
  }

  private void WriteResponseToFile() throws IOException {
    File destination_file = new File(m_destination_file);
    File temp_file = null;
    try {
      // The temp file is created beside the destination, so the rename stays in one directory.
      // After a successful rename, the delete in finally finds nothing left under the temp name.
      // The body is closed whether or not the write succeeded.
      temp_file = File.createTempFile(destination_file.getName(), null, destination_file.getParentFile());
      // Write the content to a temp file first and rename it on success.
      try (BufferedSink response_sink = Okio.buffer(Okio.sink(temp_file))) {
        response_sink.writeAll(m_response.body().source());
      }
      if (!temp_file.renameTo(destination_file)) {
        throw new IOException(String.format("Could not rename temp file to '%s' after HTTP download", m_destination_file));
      }
    } finally {
      try {
        if (temp_file != null) temp_file.delete();
      } catch (Exception e) {
        // Failing to remove the temp file is ignored.
      }
      m_response.body().close();
    }
  }

  public void addHeader(String header, String value) {
    m_request_builder.addHeader(header, value);
  }

  public PlatformError execute(String method, String platform_url, int device_not_connected_code,
                               int unknown_host_code, int unknown_error_code) {
    // OkHttp rejects a POST with no request body, so an empty one is supplied.
    if(method.equals("POST") && m_body == null) {
      try {
        setBody(new byte[0]);
      } catch(IOException e) {
        return new PlatformError(platform_url, e.toString(), unknown_error_code);
      }
    }
    m_request_builder.method(method, m_body);
    // Bypasses any response cache, so every request goes to the network.
    m_request_builder.cacheControl(CacheControl.FORCE_NETWORK);

    try {
      m_response = m_client.newCall(m_request_builder.build()).execute();
    } catch(IOException e) {
      // Connectivity is checked first, so a failed lookup while offline reports the not-connected
      // code rather than the unknown-host code.
      if (!Information.isConnectedToNetwork()) {
        return new PlatformError(platform_url, e.toString(), device_not_connected_code);
      }
      if (e instanceof UnknownHostException) {
        return new PlatformError(platform_url, e.toString(), unknown_host_code);
      }
      return new PlatformError(platform_url, e.toString(), unknown_error_code);
    }

    try {
      if (m_destination_file != null) {
        WriteResponseToFile();
      }
    } catch (IOException e) {
      return new PlatformError(platform_url, e.toString(), unknown_error_code);
    }

    return null;
  }

  public int getResponseCode() {
    return m_response.code();
  }

  public byte[] getResponseData() throws IOException {
    if (m_destination_file != null) {
      // The body has already been written to a file.
      return new byte[0];
    }
    // bytes() consumes and closes the body, so each response can be read only once.
    return m_response.body().bytes();
  }

  public String[] getResponseHeaderNames() {
    Set<String> names = m_response.headers().names();
    return ( names != null ) ? names.toArray(new String[names.size()]) : null;
  }

  public String[] getResponseHeaderValues(String header) {
    List<String> values = m_response.headers(header);
    return ( values != null ) ? values.toArray(new String[values.size()]) : null;
  }

  public void setBody(byte[] body) throws IOException, IllegalAccessError {
    m_body = RequestBody.create(null, body);
  }

  public void setBodyFilePath(String filePath) {
    m_body = RequestBody.create(null, new File(filePath));
  }

  public void setResponseBodyFile(String path) {
    m_destination_file = path;
  }

  /**
   * Builds a new client from the current one, so it must be called before execute to take effect.
   * The same value sets the connect, read and write timeouts, and OkHttp treats zero as no
   * timeout.
   */
  public void setTimeoutSec(int timeout_sec) {
    OkHttpClient.Builder clientBuilder = m_client.newBuilder();
    long timeout = timeout_sec;
    TimeUnit unit = TimeUnit.SECONDS;
    m_client = clientBuilder.connectTimeout(timeout, unit).
        readTimeout(timeout, unit).
        writeTimeout(timeout, unit).
        build();
  }
}
