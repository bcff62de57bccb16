/*
 * Declares ad operations, each reporting through a listener: setup with a game id, placement and
 * consent updates, a banner placed into a RelativeLayout at a given width and height, two
 * request-based operations, and showing by placement on an Activity.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import java.util.List;

import ads.AdRequest;
import ads.InitSettings;
import loading.AdLoaderListener;

public interface f_2 {
    void a(Context context, String gameId, InitSettings testing, AdLoaderListener listener);

    void b(Context context, List placements, AdLoaderListener listener);

    void c(Context context, boolean hasConsent, AdLoaderListener listener);

    void d(Context context, RelativeLayout bannerView, AdRequest request, int width, int height, g_2 listener);

    void e(Activity context, String gameId, String placementId);

    void f(Context context, AdRequest request, h_2 listener);

    void g(Context context, AdRequest request, i_2 listener);
}
