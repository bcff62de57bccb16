// Stand-in for ironSource's ImpressionDataListener (not served).
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
  void onImpressionSuccess(ImpressionData impressionData);
}
