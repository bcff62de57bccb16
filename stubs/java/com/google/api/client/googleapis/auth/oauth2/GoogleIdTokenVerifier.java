// Stand-in for google-api-client's GoogleIdTokenVerifier: accepts a token the Google ID stand-in issued whose
// audience is one of those set, and answers null for any other (Google's key servers are not reached).
package com.google.api.client.googleapis.auth.oauth2;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import java.util.Collection;
import java.util.Collections;

public class GoogleIdTokenVerifier {
    private final Collection<String> audience;

    private GoogleIdTokenVerifier(Collection<String> audience) { this.audience = audience; }

    public GoogleIdToken verify(String idTokenString) {
        GoogleIdToken token = GoogleIdToken.find(idTokenString);
        return token != null && audience.contains(token.audience) ? token : null;
    }

    public static class Builder {
        private Collection<String> audience = Collections.emptyList();

        public Builder(NetHttpTransport transport, GsonFactory jsonFactory) {}

        public Builder setAudience(Collection<String> audience) {
            this.audience = audience;
            return this;
        }

        public GoogleIdTokenVerifier build() { return new GoogleIdTokenVerifier(audience); }
    }
}
