// Stand-in for google-http-client's NetHttpTransport: only handed to the token verifier stand-in, which makes
// no HTTP calls.
package com.google.api.client.http.javanet;

public class NetHttpTransport {
}
