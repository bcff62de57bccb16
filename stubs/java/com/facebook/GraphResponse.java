// Stand-in for the Facebook SDK's GraphResponse: a JSON answer or an error, and the request for the next page.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    public enum PagingDirection {
        NEXT,
        PREVIOUS,
    }

    private final JSONObject jsonObject;
    private final FacebookRequestError error;
    private final GraphRequest next;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error, GraphRequest next) {
        this.jsonObject = jsonObject;
        this.error = error;
        this.next = next;
    }

    public FacebookRequestError getError() { return error; }

    public JSONObject getJSONObject() { return jsonObject; }

    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        return direction == PagingDirection.NEXT ? next : null;
    }
}
