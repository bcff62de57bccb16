// Stand-in for AndroidX Credential Manager (Google's credential providers are not here): the device holds one
// local Google account, whose ID token is issued by the Google ID stand-in for the server client id asked for.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public class CredentialManager {
    /** Client ids the local account has signed in to; a request filtered by authorized accounts finds only these. */
    private static final Set<String> authorized = new HashSet<>();

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal signal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        for (CredentialOption option : request.getCredentialOptions()) {
            GetGoogleIdOption google = (GetGoogleIdOption) option;
            synchronized (authorized) {
                if (google.getFilterByAuthorizedAccounts() && !authorized.contains(google.getServerClientId())) continue;
                authorized.add(google.getServerClientId());
            }
            GetCredentialResponse response = new GetCredentialResponse(GoogleIdTokenCredential.issue(google.getServerClientId()));
            executor.execute(() -> callback.onResult(response));
            return;
        }
        executor.execute(() -> callback.onError(new NoCredentialException("No credentials available")));
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal signal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
