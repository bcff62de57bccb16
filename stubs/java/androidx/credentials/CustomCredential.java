// Stand-in for AndroidX Credential Manager's CustomCredential (a credential a provider library defines).
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    public CustomCredential(String type, Bundle data) { super(type, data); }
}
