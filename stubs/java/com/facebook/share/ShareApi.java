// Stand-in for the Facebook SDK's ShareApi: shares link content without UI by posting it to the current
// user's feed through the Graph request stand-in.
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShareApi {
    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        // Only link content is handled here, and other content throws ClassCastException. The
        // SDK's ShareApi can also share photos and video.
        ShareLinkContent link = (ShareLinkContent) content;
        JSONObject post = new JSONObject();
        try {
            post.put("link", link.getContentUrl() == null ? null : link.getContentUrl().toString());
            post.put("quote", link.getQuote());
        } catch (JSONException e) {
            callback.onError(new FacebookException(e.getMessage()));
            return;
        }
        GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "/me/feed", post, response -> {
            if (response.getError() != null) {
                callback.onError(new FacebookException(response.getError().getErrorMessage()));
            } else {
                callback.onSuccess(new Sharer.Result(response.getJSONObject().optString("id")));
            }
        }).executeAsync();
    }
}
