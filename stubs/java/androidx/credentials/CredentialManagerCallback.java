// Stand-in for AndroidX Credential Manager's CredentialManagerCallback.
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Exception> {
    void onResult(R result);

    void onError(E e);
}
