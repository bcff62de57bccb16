/*
 * Checks that consent flags set by the engine reach AppLovin's privacy setting, AdColony's GDPR
 * options and Chartboost's consent, and that the Chartboost wrapper relays the activity's back and
 * lifecycle events to the library until it is disposed. Chartboost's calls are read from the
 * ordered list com.chartboost.sdk.Chartboost.calls, cleared after Game.start so that only this
 * test's calls are compared.
 */
package com.eltanix.networks;

import static org.junit.Assert.*;

import android.app.Application;
import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.eltanix.android.dragonvale2.BFUnityActivity;
import com.eltanix.bf_adcolony.AdColony;
import com.eltanix.bf_applovin.AppLovin;
import com.eltanix.bf_chartboost.Chartboost;
import com.eltanix.bf_core.application.ApplicationContext;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The consent the engine sets reaches AppLovin, AdColony and Chartboost; Chartboost follows the activity. */
@RunWith(RobolectricTestRunner.class)
public class ConsentSettersTest {
  @Test public void appLovinAndAdColony() {
    Game.start();
    Application app = ApplicationContext.getMainApplicationInstance();
    new AppLovin().updateConsentStatus(true);
    assertTrue(AppLovinPrivacySettings.hasUserConsent(app));
    new AppLovin().updateConsentStatus(false);
    assertFalse(AppLovinPrivacySettings.hasUserConsent(app));

    // The options are fetched once and read again after each update, so the wrapper is expected to
    // change this same object.
    AdColonyAppOptions options = AdColonyMediationAdapter.getAppOptions();
    new AdColony().updateConsentStatus(true, false);
    // updateConsentStatus(true, false) gives GDPR required with consent string "0", and (false,
    // true) gives not required with "1": the first argument sets the required flag and the second
    // the consent string.
    assertTrue(options.getGDPRRequired());
    assertEquals("0", options.getGDPRConsentString());
    new AdColony().updateConsentStatus(false, true);
    assertFalse(options.getGDPRRequired());
    assertEquals("1", options.getGDPRConsentString());
  }

  @Test public void chartboostConsentAndLifecycle() {
    ActivityController<BFUnityActivity> game = Game.start();
    com.chartboost.sdk.Chartboost.calls.clear();
    Chartboost chartboost = new Chartboost();
    chartboost.updateConsentStatus(true, true);
    // Consent (true, true) is passed on as YES_BEHAVIORAL and (true, false) as NO_BEHAVIORAL, so
    // the second argument decides the value.
    chartboost.updateConsentStatus(true, false);
    game.get().onBackPressed();
    game.pause().resume().pause().stop();
    // The list starts with "start", recorded after the clear, and nothing follows "stop": the
    // destroy after dispose is not relayed.
    chartboost.dispose();
    game.destroy();
    assertEquals(List.of("start", "consent YES_BEHAVIORAL", "consent NO_BEHAVIORAL", "back", "pause", "resume", "pause", "stop"),
        com.chartboost.sdk.Chartboost.calls);
  }
}
