// Stand-in for the Facebook SDK's ShareDialog: link content shows in every mode but NATIVE, which needs the
// Facebook app installed; show opens the share screen, and RESULT_OK completes it with a post id made here.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import java.util.UUID;

public class ShareDialog {
    public enum Mode {
        AUTOMATIC,
        NATIVE,
        WEB,
        FEED,
    }

    private final Activity activity;

    public ShareDialog(Activity activity) { this.activity = activity; }

    /**
     * Only link content counts as showable here. The SDK can also show other content types, such
     * as photos.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public boolean canShow(ShareContent content, Mode mode) {
        if (!(content instanceof ShareLinkContent)) return false;
        if (mode != Mode.NATIVE) return true;
        try {
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The post id here is a random UUID made locally, not an id that Facebook returns.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        CallbackManager.Screens.register(callbackManager, CallbackManager.Screens.SHARE, callback,
                () -> new Sharer.Result(UUID.randomUUID().toString()));
    }

    public void show(ShareContent content, Mode mode) {
        ShareLinkContent link = (ShareLinkContent) content;
        CallbackManager.Screens.open(activity, CallbackManager.Screens.SHARE, new Intent("com.facebook.SHARE")
                .putExtra("mode", mode.name())
                .putExtra("link", link.getContentUrl() == null ? null : link.getContentUrl().toString())
                .putExtra("quote", link.getQuote()));
    }
}
