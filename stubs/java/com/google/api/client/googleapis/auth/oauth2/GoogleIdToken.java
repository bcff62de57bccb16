// Stand-in for google-api-client's GoogleIdToken: the tokens the Google ID stand-in issued in this process,
// each with its audience, subject and e-mail (there is no signing key; the issued set is the proof).
package com.google.api.client.googleapis.auth.oauth2;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleIdToken {
    private static final Map<String, GoogleIdToken> issued = new ConcurrentHashMap<>();
    final String audience;
    private final Payload payload;

    private GoogleIdToken(String audience, Payload payload) {
        this.audience = audience;
        this.payload = payload;
    }

    public static String issue(String audience, String subject, String email) {
        String token = UUID.randomUUID().toString();
        issued.put(token, new GoogleIdToken(audience, new Payload(subject, email)));
        return token;
    }

    static GoogleIdToken find(String token) { return token == null ? null : issued.get(token); }

    public Payload getPayload() { return payload; }

    public static class Payload {
        private final String subject;
        private final String email;

        Payload(String subject, String email) {
            this.subject = subject;
            this.email = email;
        }

        public String getSubject() { return subject; }

        public String getEmail() { return email; }
    }
}
