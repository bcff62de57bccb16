/*
 * Signs a user in with a Google ID token through the AndroidX Credential Manager and reports the
 * outcome to native code. login stores the native handle, builds a credential request for the
 * configured client id and routes the answer to handleSignIn or handleFailure. handleSignIn checks
 * the credential type, then verifies the token on a single-thread executor and records the user's
 * subject and email. Results reach native code through nativeLoginCallback, with a null error on
 * success or a PlatformError coded 1, 2 or 3.
 */
package com.eltanix.bf_google_signin;

import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleSignIn extends LifecycleListener {
    private static final String TAG = "GoogleSignIn";
    private final NativeHandle m_handle = new NativeHandle();
    private final String m_clientId;
    CredentialManager m_credentialManager;
    private String m_userId;
    private String m_userEmail;

    public GoogleSignIn(final String clientId) {
        m_clientId = clientId;
    }

    public String getUserEmail() {
        return m_userEmail;
    }

    public String getUserId() {
        return m_userId;
    }

    public void login(boolean filterByAuthorized, final long nativeHandle) throws PackageManager.NameNotFoundException {

        // If the handle cannot be stored, native code gets error 1 at once and no request is made.
        if (!m_handle.set(nativeHandle)) {
            nativeLoginCallback(GoogleSignInResponse.createPlatformError(GoogleSignInResponse.REQUEST_IN_FLIGHT), nativeHandle);
            return;
        }


        // The manager is kept in a field because logout reuses it, so login must have run before
        // logout.
        m_credentialManager = CredentialManager.create(ApplicationContext.getMainActivityInstance());

        // filterByAuthorized feeds two of the builder's settings alongside m_clientId, and the
        // built options are then wrapped in the request object below.
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(filterByAuthorized)
                .setServerClientId(m_clientId)
                .setAutoSelectEnabled(filterByAuthorized)
                .build();

        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback = new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
            @Override
            public void onResult(GetCredentialResponse result) {
                handleSignIn(result);
            }

            @Override
            public void onError(@NonNull GetCredentialException e) {
                handleFailure(e);
            }
        };

        // Runnable::run as the executor makes the callback run on whatever thread the manager
        // delivers the result on, with no hand-off.
        m_credentialManager.getCredentialAsync(
                ApplicationContext.getMainActivityInstance(),
                request,
                null,
                Runnable::run,
                callback
        );


    }


    public void handleSignIn(GetCredentialResponse result) {
        // Handle the successfully returned credential.
        Credential credential = result.getCredential();

        if (credential instanceof CustomCredential) {
            // A credential of any other type, or one that is not a CustomCredential, ends with error 2.
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(
                        credential.getData());

                // The verifier is built around a single-element list holding m_clientId, the same
                // id that was sent with the request.
                GoogleIdTokenVerifier verifier = new GoogleIdTokenVerifier.Builder(
                        new NetHttpTransport(), new GsonFactory())
                        // Specify the WEB_CLIENT_ID of your back-end server here.
                        .setAudience(Collections.singletonList(m_clientId))
                        .build();

                // verification runs off the calling thread
                ExecutorService executor = Executors.newSingleThreadExecutor();
                try {
                    // Inside the task, a verified token stores the subject and email and reports
                    // success with a null error; a null token gives error 2, and any exception
                    // gives error 3 with its text.
                    executor.execute(() -> {
                        try {
                            GoogleIdToken idToken = verifier.verify(googleIdTokenCredential.getIdToken()); // Pass the ID token obtained from the credential.
                            if (idToken != null) {
                                GoogleIdToken.Payload payload = idToken.getPayload();
                                m_userId = payload.getSubject();
                                m_userEmail = payload.getEmail();
                                nativeLoginCallback(null, m_handle.swap().get());
                            } else {
                                nativeLoginCallback(GoogleSignInResponse.createPlatformError(GoogleSignInResponse.INTERNAL_ERROR), m_handle.swap().get());
                            }
                        } catch (Exception e) {
                            nativeLoginCallback(GoogleSignInResponse.createPlatformError(GoogleSignInResponse.PLATFORM_ERROR, "Google SignIn Error: " + e), m_handle.swap().get());
                        }
                    });
                } catch (Throwable e) {
                    // If queuing the task throws, the executor is still shut down; any failure that
                    // raises is attached as suppressed to the original error, which is rethrown
                    // without a native callback.
                    try {
                        executor.shutdown();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                    throw e;
                }
                executor.shutdown();


            } else {
                nativeLoginCallback(GoogleSignInResponse.createPlatformError(GoogleSignInResponse.INTERNAL_ERROR), m_handle.swap().get());
            }
        } else {
            nativeLoginCallback(GoogleSignInResponse.createPlatformError(GoogleSignInResponse.INTERNAL_ERROR), m_handle.swap().get());
        }
    }

    public void handleFailure(GetCredentialException e) {
        // Any credential-manager error becomes error 3, with the exception text in the message.
        nativeLoginCallback(GoogleSignInResponse.createPlatformError(GoogleSignInResponse.PLATFORM_ERROR, "Google SignIn Error: " + e), m_handle.swap().get());
    }

    public void logout() throws PackageManager.NameNotFoundException {

        // The saved id and email are cleared only on success; on error they stay and the failure
        // is only logged.
        CredentialManagerCallback<Void, ClearCredentialException> callback = new CredentialManagerCallback<Void, ClearCredentialException>() {
            @Override
            public void onResult(Void result) {
                m_userId = null;
                m_userEmail = null;
            }

            @Override
            public void onError(@NonNull ClearCredentialException e) {
                Log.e(TAG, "Logout error: ", e);
            }
        };

        m_credentialManager.clearCredentialStateAsync(
                new ClearCredentialStateRequest(),
                null,
                Runnable::run,
                callback
        );
    }

    /**
     * A null error means success; the long is the handle taken from m_handle, or the rejected one
     * on the error-1 path.
     */
    private static native void nativeLoginCallback(PlatformError error, final long nativeCallback);
}
