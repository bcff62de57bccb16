/*
 * Builds errors for the "GMA" domain. Each static factory picks one code from c and a message,
 * then passes the placement id, game id and message to m_2 as extra arguments. The exceptions are
 * b, which passes no extras, and e, which passes only the message.
 */
package com.unity3d.scar.adapter.common;

import ads.AdRequest;

public class b_2 extends m_2 {

    public b_2(c scarError, Object... object) {
        super(scarError, null, object);
    }

    public b_2(c scarError, String message, Object... object) {
        super(scarError, message, object);
    }

    @Override
    public String getDomain() {
        return "GMA";
    }

    public static b_2 a(AdRequest request) {
        String msg = String.format("Cannot show ad that is not loaded for placement %s", request.getPlacementId());
        // The formatted message is both the error text and the last extra argument, for example
        // "Cannot show ad that is not loaded for placement p1".
        return new b_2(c.AD_NOT_LOADED_ERROR, msg, request.getPlacementId(), request.getGameId(), msg);
    }

    public static b_2 b(String msg) {
        // Unlike the other factories, no placement or game details are attached here.
        return new b_2(c.SCAR_UNSUPPORTED, msg);
    }

    public static b_2 c(AdRequest request, String msg) {
        return new b_2(c.INTERNAL_LOAD_ERROR, msg, request.getPlacementId(), request.getGameId(), msg);
    }

    public static b_2 d(AdRequest request, String msg) {
        return new b_2(c.INTERNAL_SHOW_ERROR, msg, request.getPlacementId(), request.getGameId(), msg);
    }

    public static b_2 e(String msg) {
        // Signals errors have no request, so the message is the only extra argument.
        return new b_2(c.INTERNAL_SIGNALS_ERROR, msg, msg);
    }

    public static b_2 f(String placementId, String gameId, String msg) {
        return new b_2(c.NO_AD_ERROR, msg, placementId, gameId, msg);
    }
}
