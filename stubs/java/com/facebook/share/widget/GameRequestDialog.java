// Stand-in for the Facebook SDK's GameRequestDialog: opens the game request screen, its extras holding the
// request; RESULT_OK completes it (see CallbackManager).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;
import java.util.ArrayList;

public class GameRequestDialog {
    private final Activity activity;

    /**
     * This result carries nothing here. The SDK's result gives the request id and the recipients.
     */
    public static final class Result {
    }

    public GameRequestDialog(Activity activity) { this.activity = activity; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        CallbackManager.Screens.register(callbackManager, CallbackManager.Screens.GAME_REQUEST, callback, Result::new);
    }

    public void show(GameRequestContent content) {
        CallbackManager.Screens.open(activity, CallbackManager.Screens.GAME_REQUEST, new Intent("com.facebook.GAME_REQUEST")
                .putExtra("message", content.getMessage())
                .putExtra("data", content.getData())
                .putStringArrayListExtra("to", new ArrayList<>(content.getRecipients()))
                .putExtra("filters", content.getFilters() == null ? null : content.getFilters().name()));
    }
}
