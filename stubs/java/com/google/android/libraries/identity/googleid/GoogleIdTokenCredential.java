// Stand-in for Google ID's GoogleIdTokenCredential: the credential of the device's one local Google account,
// whose ID token is issued here for the client id asked for (subject and e-mail derived from that id).
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;
import androidx.credentials.CustomCredential;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;

public class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String ID_TOKEN = "id_token";

    private GoogleIdTokenCredential(Bundle data) { super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data); }

    /** A fresh ID token for the local account, addressed to the client id. */
    public static GoogleIdTokenCredential issue(String clientId) {
        String subject = String.valueOf(clientId.hashCode() & 0x7fffffffL);
        Bundle data = new Bundle();
        data.putString(ID_TOKEN, GoogleIdToken.issue(clientId, subject, "user" + subject + "@example.com"));
        return new GoogleIdTokenCredential(data);
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) { return new GoogleIdTokenCredential(data); }

    public String getIdToken() { return getData().getString(ID_TOKEN); }
}
