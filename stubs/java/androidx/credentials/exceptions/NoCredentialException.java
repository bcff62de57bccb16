// Stand-in for AndroidX Credential Manager's NoCredentialException: no credential matches the request.
package androidx.credentials.exceptions;

public class NoCredentialException extends GetCredentialException {
    public NoCredentialException(String message) { super(message); }
}
