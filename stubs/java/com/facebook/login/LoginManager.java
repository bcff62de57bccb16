// Stand-in for the Facebook SDK's LoginManager: opens the login screen for the permissions asked; when it
// answers RESULT_OK the local user of the app (id and token derived from the app id) becomes current with
// those permissions (and public_profile) granted.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private Collection<String> asked = new ArrayList<>();

    public static LoginManager getInstance() { return instance; }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) { logIn(activity, permissions); }

    /**
     * Publish permissions are treated exactly like read permissions here. The SDK's version
     * rejects read permissions passed to it with a FacebookException.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) { logIn(activity, permissions); }

    private void logIn(Activity activity, Collection<String> permissions) {
        asked = permissions == null ? new ArrayList<>() : new ArrayList<>(permissions);
        CallbackManager.Screens.open(activity, CallbackManager.Screens.LOGIN,
                new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(asked)));
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        CallbackManager.Screens.register(callbackManager, CallbackManager.Screens.LOGIN, callback, () -> {
            String appId = FacebookSdk.getApplicationId();
            // In this stub the user id, the token and the 60-day expiry are all derived locally
            // from the app id. The SDK takes them from Facebook's login response.
            String userId = String.valueOf(appId.hashCode() & 0x7fffffffL);
            AccessToken old = AccessToken.getCurrentAccessToken();
            Set<String> granted = new HashSet<>(asked);
            granted.add("public_profile");
            Set<String> declined = new HashSet<>();
            if (old != null && userId.equals(old.getUserId())) {
                granted.addAll(old.getPermissions());
                declined.addAll(old.getDeclinedPermissions());
            }
            declined.removeAll(granted);
            Date now = new Date();
            Date expires = new Date(now.getTime() + 60L * 24 * 3600 * 1000);
            AccessToken token = new AccessToken("EAA" + appId + "." + userId, appId, userId, granted, declined, null,
                    AccessTokenSource.WEB_VIEW, expires, now, expires);
            AccessToken.setCurrentAccessToken(token);
            return new LoginResult();
        });
    }

    public void logOut() { AccessToken.setCurrentAccessToken(null); }
}
