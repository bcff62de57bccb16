/*
 * Makes one HTTP GET to a fixed URL and reports the outcome only through exceptions, so a retryer
 * can tell retryable failures from final ones. A 200 response returns null and the body is never
 * read.
 */
package com.amazon.gear.androidclientlib.network;

import com.amazon.gear.androidclientlib.network.exception.TerminalNetworkException;
import com.amazon.gear.androidclientlib.network.exception.TransientNetworkException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * This class does a HTTP GET request to a give URL.
 * This class classifies the exceptions in Terminal and Transient Exception.
 * IO errors and 5XX responses throw a TransientNetworkException; protocol errors and
 * any other non-200 response throw a TerminalNetworkException.
 */

public class GetRequestCallable implements Callable<Void> {
    private static final String TAG = GetRequestCallable.class.getName();
    private final URL url;

    public GetRequestCallable(URL url) {
        this.url = url;
    }

    @Override
    public Void call() throws TerminalNetworkException, TransientNetworkException {
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Both timeouts are in milliseconds: 10 s to read and 15 s to connect. A timeout
            // surfaces as an IOException, which is treated as transient.
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            // The range is 500 inclusive to 600 exclusive. So a 503 is transient and can be
            // retried, while a 404 falls through to the terminal check below.
            if (responseCode >= NetworkExecutor.STATUS_SERVICE_EXCEPTION_MIN
                    && responseCode < NetworkExecutor.STATUS_SERVICE_EXCEPTION_MAX) {
                throw new TransientNetworkException("Service internal exception occurred");
            }
            // Any other non-200 code is terminal, including redirects and other 2xx codes such as
            // 201.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new TerminalNetworkException("unrecoverable exception. Probaly bad request");
            }
        } catch (ProtocolException e) {
            throw new TerminalNetworkException("Protocol exception while executing GET", e);
        } catch (IOException e) {
            throw new TransientNetworkException("IO exception occurred", e);
        } finally {
            // Runs on success and on every exception path. The connection is null only when
            // openConnection itself threw.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;
    }
}
