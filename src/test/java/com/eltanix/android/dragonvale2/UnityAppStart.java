/*
 * Launches BFUnityActivity with a deep-link intent, rotates it, presses back and ends it.
 * Meanwhile, a LifecycleListener added through the application's LifecycleProvider records each
 * event it receives. Afterwards the test checks the engine calls, the Url built from the link,
 * that back did not finish the activity, and the exact order of the listener's events.
 */
package com.eltanix.android.dragonvale2;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.TestApp;
import com.eltanix.bf_core.application.Url;
import enginestub.EngineCalls;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Unity app's start (README: mvn -q test -Dtest=UnityAppStart): prints the screen and what the engine received. */
@RunWith(RobolectricTestRunner.class)
public class UnityAppStart {
  @Test public void starts() {
    // restart returns the application it brings up, which must be BFUnityApplication for this test
    // to apply.
    assertTrue(TestApp.restart() instanceof BFUnityApplication);
    List<String> heard = new ArrayList<>();
    // Added before the activity is built, so it hears the first events, create and launch.
    ApplicationContext.getLifecycleProvider().addLifecycleListener(new LifecycleListener() {
      @Override public void onActivityCreate() { heard.add("create"); }
      @Override public void onApplicationLaunch() { heard.add("launch"); }
      @Override public void onActivityStart() { heard.add("start"); }
      @Override public void onActivityResume(boolean initial) { heard.add("resume " + initial); }
      @Override public void onNewIntent(Intent intent) { heard.add("intent"); }
      @Override public void onHandleUrl(Url url) { heard.add("url " + url.getPath()); }
      @Override public void onActivityConfigurationChanged(Configuration config) { heard.add("rotated " + config.orientation); }
      @Override public void onBackPressed() { heard.add("back"); }
      @Override public void onActivityPause() { heard.add("pause"); }
      @Override public void onActivityStop() { heard.add("stop"); }
      @Override public void onApplicationResignedActive() { heard.add("resigned"); }
      @Override public void onActivityDestroy() { heard.add("destroy"); }
    });

    // Uri parsing gives host open, path /island/7 and query gift=gem&count=3, the values checked
    // below.
    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open/island/7?gift=gem&count=3"));
    ActivityController<BFUnityActivity> c = Robolectric.buildActivity(BFUnityActivity.class, link).create().start().resume();
    BFUnityActivity a = c.get();
    // After create, the built activity is what ApplicationContext reports as its main activity.
    assertSame(a, ApplicationContext.getMainActivityInstance());
    View decor = a.getWindow().getDecorView();
    // The mask is nonzero if either flag is set, so true here does not mean both are set.
    System.out.println("screen: " + a.getTitle() + ", full screen and immersive: "
        + ((decor.getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)) != 0));
    Configuration land = new Configuration(a.getResources().getConfiguration());
    land.orientation = Configuration.ORIENTATION_LANDSCAPE;
    c.configurationChange(land); // the activity takes the rotation itself: no second start
    a.onBackPressed();
    c.pause().stop().destroy();

    for (EngineCalls.Call call : EngineCalls.all()) System.out.println("engine: " + call);
    System.out.println("listeners: " + heard);
    assertEquals(1, EngineCalls.count("NativeBridge.nativeStart"));
    assertEquals(1, EngineCalls.count("LifecycleProvider.nativeOnApplicationLaunch"));
    // The engine is given the Url object itself as its first argument.
    Url url = (Url) EngineCalls.last("LifecycleProvider.nativeOnHandleUrl").args[0];
    System.out.println("deep link: " + url.getUrl() + ", path " + url.getPath() + ", query parameters "
        + java.util.Arrays.toString(url.getQueryParameters()));
    assertEquals("/island/7", url.getPath());
    assertEquals("gift=gem&count=3", url.getQueryString());
    // Resigning active happens once for the whole run, after stop in the listener's order.
    assertEquals(1, EngineCalls.count("LifecycleProvider.nativeOnApplicationResignedActive"));
    assertFalse(a.isFinishing()); // back goes to the engine, not to Android
    // The link in the starting intent still arrives after the first resume, as intent and then
    // url; rotated 2 is ORIENTATION_LANDSCAPE.
    assertEquals(List.of("create", "launch", "start", "resume true", "intent", "url /island/7", "rotated 2", "back", "pause", "stop",
        "resigned", "destroy"), heard);
  }
}
