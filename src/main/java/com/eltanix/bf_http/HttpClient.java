/*
 * Wraps one shared OkHttpClient, created at construction, and hands it to each HttpConnection made
 * for a URL.
 */
package com.eltanix.bf_http;

import okhttp3.OkHttpClient;

class HttpClient {
    private OkHttpClient m_client = null;

    public HttpClient() {
        m_client = new OkHttpClient();
    }

    public HttpConnection newConnection(String url) {
        return new HttpConnection(m_client, url);
    }
}
