/*
 * Provides the shared part of an ad adapter. Setup, placements and consent pass straight through
 * to the AdLoader held in a. Showing looks up an already loaded ad by placement id in b, and
 * reports an error through d when none is found.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ads.InitSettings;
import ads.LoadedAd;
import loading.AdLoader;
import loading.AdLoaderListener;

public abstract class k_2 implements f_2
{

  /**
   * Keyed by placement id, and read by e.
   */
  protected Map b = new ConcurrentHashMap();
  protected LoadedAd c;
  protected d_2 d;
  /**
   * Never assigned in this class, so a subclass must set it before a, b or c is called.
   */
  protected AdLoader a;

  public k_2(d_2 errorHandler)
  {
    d = errorHandler;
  }

  @Override
  public void a(Context context, String gameId, InitSettings testing, AdLoaderListener unityAdsInitializationListener)
  {
    a.initialize(context, gameId, testing, unityAdsInitializationListener);
  }

  @Override
  public void b(Context context, List placements, AdLoaderListener listener)
  {
    a.setPlacements(context, placements, listener);
  }

  @Override
  public void c(Context context, boolean hasConsent, AdLoaderListener listener)
  {
    a.setHasUserConsent(context, hasConsent, listener);
  }

  @Override
  public void e(final Activity context, String gameId, String placementId)
  {
    final LoadedAd ad = (LoadedAd) b.get(placementId);
    // A placement with no stored ad is reported as NO_AD_ERROR through the handler, and nothing is
    // shown.
    if (ad == null) {
      String msg = "Could not find ad for placement '" + placementId + "'.";
      d.handleError(b_2.f(placementId, gameId, msg));
    } else {
      // The ad is kept in c, and the Runnable reads c rather than the local variable when it runs.
      c = ad;
      l_2.a(new Runnable() {
        @Override
        public void run() {
          c.show(context);
        }
      });
    }

  }

}
