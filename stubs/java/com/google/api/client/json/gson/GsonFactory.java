// Stand-in for google-http-client-gson's GsonFactory: only handed to the token verifier stand-in.
package com.google.api.client.json.gson;

public class GsonFactory {
}
