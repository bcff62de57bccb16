// Stand-in for the Facebook SDK's AppLinkData: the deferred app link an ad click left for an app (set by
// setDeferredAppLink, the stand-in's side of the server), handed out once to the first fetch.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class AppLinkData {
    private static final Map<String, AppLinkData> deferred = new HashMap<>();
    private final Uri targetUri;
    private final Bundle argumentBundle;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private AppLinkData(Uri targetUri, Bundle argumentBundle) {
        this.targetUri = targetUri;
        this.argumentBundle = argumentBundle;
    }

    public static synchronized void setDeferredAppLink(String applicationId, Uri targetUri, Bundle arguments) {
        deferred.put(applicationId, new AppLinkData(targetUri, arguments));
    }

    public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler handler) {
        AppLinkData data;
        synchronized (AppLinkData.class) {
            data = deferred.remove(applicationId);
        }
        handler.onDeferredAppLinkDataFetched(data);
    }

    public Uri getTargetUri() { return targetUri; }

    public Bundle getArgumentBundle() { return argumentBundle; }
}
