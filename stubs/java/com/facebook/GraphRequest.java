// Stand-in for the Facebook SDK's GraphRequest: answers from a graph held in this process. Every user whose
// token makes a request joins its app; the other users of the app are one's friends; scores and feed posts are
// what was posted here. Profiles are derived from the user id; a picture is at the URL base given by the system
// property "facebook.picture.url" (default graph.facebook.com). Callbacks run on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static final int PAGE = 25;
    /**
     * This graph lives in static memory for the life of the process and is shared by every token,
     * while the SDK sends each request to the Graph API over the network.
     */
    private static final Map<String, Set<String>> users = new HashMap<>();
    private static final Map<String, Map<String, Integer>> scores = new HashMap<>();
    private static final Map<String, List<JSONObject>> feeds = new HashMap<>();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final JSONObject graphObject;
    private HttpMethod httpMethod;
    private Bundle parameters = new Bundle();
    private Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        this.graphObject = graphObject;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, response -> callback.onCompleted(
                response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data"), response));
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject,
            Callback callback) {
        return new GraphRequest(accessToken, graphPath, graphObject, HttpMethod.POST, callback);
    }

    /**
     * Each request runs and calls back on its own here, while the SDK sends them together as one
     * batch request.
     */
    public static void executeBatchAsync(GraphRequest... requests) {
        for (GraphRequest request : requests) request.executeAsync();
    }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    public void setCallback(Callback callback) { this.callback = callback; }

    public void setHttpMethod(HttpMethod httpMethod) { this.httpMethod = httpMethod; }

    /**
     * The query runs at once on the calling thread and only the callback is posted to the main
     * looper, while the SDK runs the request on a background executor.
     */
    public void executeAsync() {
        GraphResponse response = execute();
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }

    private GraphResponse execute() {
        if (accessToken == null) return error("An active access token must be used to query the graph.");
        String me = accessToken.getUserId();
        String app = accessToken.getApplicationId();
        String[] path = graphPath.split("/");
        String node = path[0].equals("me") ? me : path[0];
        String edge = path.length > 1 ? path[1] : "";
        try {
            synchronized (GraphRequest.class) {
                Set<String> appUsers = users.computeIfAbsent(app, k -> new LinkedHashSet<>());
                appUsers.add(me);
                Map<String, Integer> appScores = scores.computeIfAbsent(app, k -> new LinkedHashMap<>());
                boolean publish = accessToken.getPermissions().contains("publish_actions");
                // Only these method and edge pairs are served; any other path ends in an error
                // response rather than a call to the Graph API.
                switch (httpMethod + " " + edge) {
                    case "GET ":
                        if (!appUsers.contains(node)) break;
                        JSONObject profile = new JSONObject();
                        for (String field : parameters.getString("fields", "id,name").split(",")) {
                            Object value = profile(node).opt(field);
                            if (value != null) profile.put(field, value);
                        }
                        return answer(profile, null);
                    case "GET friends":
                        if (!accessToken.getPermissions().contains("user_friends")) break;
                        List<String> friends = new ArrayList<>(appUsers);
                        friends.remove(me);
                        int from = Integer.parseInt(parameters.getString("offset", "0"));
                        JSONArray page = new JSONArray();
                        for (int i = from; i < Math.min(friends.size(), from + PAGE); i++) {
                            page.put(profile(friends.get(i)));
                        }
                        GraphRequest next = null;
                        if (from + PAGE < friends.size()) {
                            next = new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, null);
                            next.parameters = new Bundle(parameters);
                            next.parameters.putString("offset", Integer.toString(from + PAGE));
                        }
                        return answer(new JSONObject().put("data", page), next);
                    case "GET picture":
                        if (!appUsers.contains(node)) break;
                        // The picture edge always answers with JSON holding data.url, which the
                        // Graph API gives only when redirect=false is passed; otherwise it
                        // redirects to the image.
                        String base = System.getProperty("facebook.picture.url", "https://graph.facebook.com");
                        return answer(new JSONObject().put("data", new JSONObject().put("url",
                                base + "/" + node + "/picture?" + query(parameters))), null);
                    case "GET scores":
                        JSONArray data = new JSONArray();
                        appScores.entrySet().stream()
                                .filter(entry -> node.equals(app) || node.equals(entry.getKey()))
                                .sorted((a, b) -> b.getValue() - a.getValue())
                                .forEach(entry -> data.put(score(entry.getKey(), entry.getValue())));
                        return answer(new JSONObject().put("data", data), null);
                    case "POST scores":
                        if (!publish || !node.equals(me)) break;
                        appScores.put(me, graphObject.getInt("score"));
                        return answer(new JSONObject().put("success", true), null);
                    case "DELETE scores":
                        if (!publish || !node.equals(me)) break;
                        appScores.remove(me);
                        return answer(new JSONObject().put("success", true), null);
                    case "POST feed":
                        if (!publish || !node.equals(me)) break;
                        List<JSONObject> feed = feeds.computeIfAbsent(me, k -> new ArrayList<>());
                        feed.add(graphObject);
                        return answer(new JSONObject().put("id", me + "_" + feed.size()), null);
                }
            }
        } catch (JSONException | NumberFormatException e) {
            return error(e.getMessage());
        }
        return error("Unsupported " + httpMethod + " request to /" + graphPath + " for this token.");
    }

    private static JSONObject profile(String userId) throws JSONException {
        return new JSONObject().put("id", userId).put("name", "User " + userId)
                .put("first_name", "User").put("last_name", userId);
    }

    private static JSONObject score(String userId, int score) {
        try {
            return new JSONObject().put("user", profile(userId)).put("score", score);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String query(Bundle parameters) {
        StringBuilder query = new StringBuilder();
        for (String key : parameters.keySet()) {
            query.append(query.length() > 0 ? "&" : "").append(key).append('=').append(parameters.get(key));
        }
        return query.toString();
    }

    private static GraphResponse answer(JSONObject json, GraphRequest next) {
        return new GraphResponse(json, null, next);
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(null, new FacebookRequestError(message), null);
    }
}
