/*
 * Drives the Facebook bridge the way the engine does. Each test builds a resumed BFUnityActivity,
 * then constructs and enables a Facebook instance for its own app id. It calls bridge methods with
 * a numeric handle and reads each answer from the native callback recorded by EngineCalls. Screens
 * the bridge opens for login, permissions, app requests and shares are answered with a result code
 * through the activity. The main looper is drained so posted SDK work and callbacks run before any
 * assertion. A null first callback argument means success, which code reports as -1; otherwise it
 * is a PlatformError carrying a FacebookResponse code.
 */
package com.eltanix.bf_facebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import com.eltanix.android.dragonvale2.BFUnityActivity;
import com.eltanix.bf_core.application.TestApp;
import com.eltanix.bf_core.application.Url;
import com.eltanix.bf_core.error.PlatformError;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.sun.net.httpserver.HttpServer;
import enginestub.EngineCalls;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;

/** The Facebook bridge as the engine drives it: built and enabled, each job answering through its native callback. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
  /**
   * Kept between start and the helpers so answer can deliver results to the same activity, and the
   * events test can pause and stop it.
   */
  private ActivityController<BFUnityActivity> controller;
  private Activity activity;
  private Facebook fb;

  /**
   * The current access token is cleared before the activity is built so no login carries over from
   * an earlier test; because enable is called here, every test starts with an initialised bridge.
   */
  private Facebook start(String appId) {
    TestApp.restart();
    AccessToken.setCurrentAccessToken(null);
    controller = Robolectric.buildActivity(BFUnityActivity.class).create().start().resume();
    activity = controller.get();
    fb = new Facebook(appId, false);
    fb.enable();
    return fb;
  }

  private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  /** The SDK screen the bridge opened, answered with resultCode through the activity (and so the lifecycle provider). */
  private Intent answer(int resultCode) {
    // Idling first makes sure the bridge's pending startActivityForResult has been issued; idling
    // afterwards lets the result reach the bridge. The intent is returned so callers can check its
    // extras.
    idle();
    ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
    assertNotNull("no Facebook screen opened", opened);
    shadowOf(activity).receiveResult(opened.intent, resultCode, null);
    idle();
    return opened.intent;
  }

  /** The error of the last call of that callback, which must carry the handle; -1 when there was none. */
  private static int code(String callback, long handle) {
    // Idling first makes sure callbacks posted to the main looper have run; the handle is expected
    // as the last argument of every callback.
    idle();
    EngineCalls.Call call = EngineCalls.last("Facebook." + callback);
    assertNotNull(callback + " not called", call);
    assertEquals(handle, call.args[call.args.length - 1]);
    return call.args[0] == null ? -1 : ((PlatformError) call.args[0]).getCode();
  }

  private void logIn(long handle) {
    // A full interactive login: the login screen is accepted, and the callback must report success
    // for that handle.
    fb.login(false, handle);
    answer(Activity.RESULT_OK);
    assertEquals(-1, code("nativeLoginCallback", handle));
  }

  @Test public void enableInitialisesTheSdkAndHandsOnTheDeferredAppLink() throws Exception {
    assertTrue(Facebook.canConstructFacebookInstance());
    Bundle arguments = new Bundle();
    arguments.putString("gift", "gem");
    AppLinkData.setDeferredAppLink("app-init", Uri.parse("game://open/gift"), arguments);
    start("app-init");
    fb.enable(); // once only
    // Only one initialised callback exists despite two enable calls. The deferred app link set
    // before start reaches the lifecycle provider as a URL, with its path and its arguments as
    // JSON in al_applink_data.
    assertEquals(1, EngineCalls.count("Facebook.nativeSDKInitializedCallback"));
    Url url = (Url) EngineCalls.last("LifecycleProvider.nativeOnHandleUrl").args[0];
    assertEquals("/gift", url.getPath());
    // The bridge encodes the JSON itself before the Uri builder encodes the parameter again.
    assertEquals("{\"gift\":\"gem\"}", Uri.decode(Uri.parse(url.getUrl()).getQueryParameter("al_applink_data")));
  }

  @Test public void logsInSilentlyAndInteractivelyRefreshesAndLogsOut() {
    start("app-login");
    fb.login(true, 1);
    assertEquals(FacebookResponse.NOT_LOGGED_IN, code("nativeLoginCallback", 1));
    fb.login(false, 2);
    fb.login(false, 3); // the first is still waiting on the login screen
    // Handle 3 is refused with REQUEST_IN_FLIGHT while handle 2 keeps the slot; cancelling the
    // screen then answers handle 2 with CANCELED.
    assertEquals(FacebookResponse.REQUEST_IN_FLIGHT, code("nativeLoginCallback", 3));
    answer(Activity.RESULT_CANCELED);
    assertEquals(FacebookResponse.CANCELED, code("nativeLoginCallback", 2));

    logIn(4);
    // The person fields follow the graph responses here: the name is "User " plus the id, the last
    // name is the id, and the extended data has ten entries.
    Person me = fb.getLoggedInPerson();
    assertEquals("User " + me.getId(), me.getName());
    assertEquals(me.getId(), me.getLastName());
    assertEquals(10, fb.getMeExtended().getData().length);
    assertTrue(fb.getAccessToken().contains(me.getId()));
    assertTrue(fb.hasPermissionBeenGiven("public_profile"));
    assertFalse(fb.hasPermissionBeenDeclined("public_profile"));
    fb.refreshLoggedInPerson(5);
    assertEquals(-1, code("nativeRefreshLoggedInPersonCallback", 5));
    fb.login(true, 6);
    assertEquals(-1, code("nativeLoginCallback", 6));

    // logout clears the person and the token, so a refresh then answers NOT_LOGGED_IN.
    fb.logout();
    idle();
    assertNull(fb.getLoggedInPerson());
    assertNull(fb.getAccessToken());
    fb.refreshLoggedInPerson(7);
    assertEquals(FacebookResponse.NOT_LOGGED_IN, code("nativeRefreshLoggedInPersonCallback", 7));
    // With both networks removed, login fails at once with NO_NETWORK_CONNECTION. That failure
    // frees the slot, so the next login is answered the same way instead of being refused as in
    // flight.
    ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
    network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    fb.login(false, 8);
    assertEquals(FacebookResponse.NO_NETWORK_CONNECTION, code("nativeLoginCallback", 8));
    fb.login(true, 9); // the slot was freed
    assertEquals(FacebookResponse.NO_NETWORK_CONNECTION, code("nativeLoginCallback", 9));
  }

  @Test public void friendsAndScoresComeFromWhatWasPosted() throws Exception {
    start("app-scores");
    // Each of the 25 users logs in silently with its own token; together with user 2002 below,
    // they make up the 26 friends loaded later. Handles 100 to 124 are not checked.
    for (int i = 0; i < 25; i++) { // more friends than one page of the graph holds
      AccessToken.setCurrentAccessToken(new AccessToken("t" + i, "app-scores", "30" + i, null, null, null, null, null,
          null, null));
      fb.login(true, 100 + i);
      idle();
    }
    // A friend on this device: a token of their own, a silent login, a score.
    AccessToken.setCurrentAccessToken(new AccessToken("t2002", "app-scores", "2002", Set.of("publish_actions"), null,
        null, null, null, null, null));
    fb.login(true, 1);
    assertEquals(-1, code("nativeLoginCallback", 1));
    // User 2002 posts 40, so a friend score exists for loadFriendScores later.
    fb.postScore(40, 2);
    assertEquals(-1, code("nativeResponseCallback", 2));
    fb.logout();
    idle();

    logIn(3);
    fb.loadFriends(false, 4);
    fb.postScore(1, 40); // a second permission prompt while the first is open
    answer(Activity.RESULT_CANCELED); // user_friends refused
    assertEquals(FacebookResponse.PERMISSION_DENIED, code("nativeLoadFriendsCallback", 4));
    // The score post requested while the friends prompt was open answers INTERNAL_ERROR, and the
    // refusal marks user_friends as declined.
    assertEquals(FacebookResponse.INTERNAL_ERROR, code("nativeResponseCallback", 40));
    assertTrue(fb.hasPermissionBeenDeclined(Facebook.UserFriendsPermission));
    fb.loadFriends(false, 5); // declined before: no second prompt
    assertEquals(FacebookResponse.PERMISSION_DENIED, code("nativeLoadFriendsCallback", 5));
    // No screen was opened for the second friends request.
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    // With the prompt flag true, the permission screen opens again despite the earlier refusal,
    // asking for user_friends only. Once it is granted, all 26 friends load across pages with user
    // 2002 last, and the declined mark is cleared.
    fb.loadFriends(true, 6);
    assertEquals(List.of(Facebook.UserFriendsPermission), answer(Activity.RESULT_OK).getStringArrayListExtra("permissions"));
    assertEquals(-1, code("nativeLoadFriendsCallback", 6));
    Person[] friends = (Person[]) EngineCalls.last("Facebook.nativeLoadFriendsCallback").args[1];
    assertEquals(26, friends.length);
    assertEquals("User 2002", friends[25].getName());
    assertFalse(fb.hasPermissionBeenDeclined(Facebook.UserFriendsPermission));
    GraphResponse[] page = new GraphResponse[1];          // a friends page without a data array
    GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (me, response) -> page[0] = response).executeAsync();
    idle();
    // processLoadFriendsResponse is private, so it is invoked by reflection with a /me response
    // that has no data array. It must answer exactly once, with INTERNAL_ERROR, for handle 12.
    Method process = Facebook.class.getDeclaredMethod("processLoadFriendsResponse", GraphResponse.class, List.class, long.class);
    process.setAccessible(true);
    int answers = EngineCalls.count("Facebook.nativeLoadFriendsCallback");
    process.invoke(fb, page[0], new ArrayList<Person>(), 12L);
    assertEquals(answers + 1, EngineCalls.count("Facebook.nativeLoadFriendsCallback"));
    assertEquals(FacebookResponse.INTERNAL_ERROR, code("nativeLoadFriendsCallback", 12));

    // Posting 70 needs publish_actions, granted on the screen. loadScore then reads 70, friend
    // scores list 70 and then 2002's 40, and after deleteScore the score reads 0.
    fb.postScore(70, 7);
    answer(Activity.RESULT_OK); // publish_actions granted
    assertEquals(-1, code("nativeResponseCallback", 7));
    fb.loadScore(8);
    assertEquals(-1, code("nativeLoadScoreCallback", 8));
    assertEquals(70L, EngineCalls.last("Facebook.nativeLoadScoreCallback").args[1]);
    fb.loadFriendScores(9);
    assertEquals(-1, code("nativeLoadFriendScoresCallback", 9));
    Score[] scores = (Score[]) EngineCalls.last("Facebook.nativeLoadFriendScoresCallback").args[1];
    assertEquals(Arrays.asList(70L, 40L), Arrays.asList(scores[0].getScore(), scores[1].getScore()));
    assertEquals("2002", scores[1].getId());
    fb.deleteScore(10);
    assertEquals(-1, code("nativeResponseCallback", 10));
    fb.loadScore(11);
    assertEquals(-1, code("nativeLoadScoreCallback", 11));
    assertEquals(0L, EngineCalls.last("Facebook.nativeLoadScoreCallback").args[1]);
  }

  @Test public void notLoggedInCallsAnswerCodeZero() {
    // With no login, every job that needs one answers NOT_LOGGED_IN for its own handle.
    start("app-out");
    fb.loadFriends(true, 1);
    fb.loadFriendScores(2);
    fb.loadScore(3);
    fb.postScore(1, 4);
    fb.loadFriendPhoto("1", "large", 5);
    assertEquals(FacebookResponse.NOT_LOGGED_IN, code("nativeLoadFriendsCallback", 1));
    assertEquals(FacebookResponse.NOT_LOGGED_IN, code("nativeLoadFriendScoresCallback", 2));
    assertEquals(FacebookResponse.NOT_LOGGED_IN, code("nativeLoadScoreCallback", 3));
    assertEquals(FacebookResponse.NOT_LOGGED_IN, code("nativeResponseCallback", 4));
    assertEquals(FacebookResponse.NOT_LOGGED_IN, code("nativeLoadFriendPhotoCallback", 5));
  }

  @Test public void appRequestsAndSharesCompleteThroughTheirScreens() {
    start("app-share");
    logIn(1);
    // The recipients reach the request screen as the "to" list extra; accepting answers success
    // and cancelling answers CANCELED.
    fb.sendAppRequestToMultiple(new String[] {"11", "22"}, "join", "gift", 2);
    Intent request = answer(Activity.RESULT_OK);
    assertEquals(List.of("11", "22"), request.getStringArrayListExtra("to"));
    assertEquals(-1, code("nativeResponseCallback", 2));
    fb.sendAppRequestTo("33", "join", "gift", 3);
    assertEquals(List.of("33"), answer(Activity.RESULT_CANCELED).getStringArrayListExtra("to"));
    assertEquals(FacebookResponse.CANCELED, code("nativeResponseCallback", 3));
    // The non-users filter reaches the request screen as APP_NON_USERS in the "filters" extra.
    fb.sendAppRequest("join", "gift", Facebook.AppRequestFilterNonUsers, 4);
    assertEquals("APP_NON_USERS", answer(Activity.RESULT_OK).getStringExtra("filters"));

    fb.shareLinkContent("", "https://example.com/", Facebook.ShareLinkContentMode_ShareDialog, 5);
    assertEquals(FacebookResponse.INTERNAL_ERROR, code("nativeResponseCallback", 5)); // no modes set yet
    fb.setShareDialogModePriorityList(new String[] {"NATIVE", "WEB"});
    // Once the mode list is set, the share screen carries the chosen mode and the quote as extras.
    fb.shareLinkContent("look", "https://example.com/", Facebook.ShareLinkContentMode_ShareDialog, 6);
    Intent shared = answer(Activity.RESULT_OK);
    assertEquals("WEB", shared.getStringExtra("mode")); // the Facebook app is not installed
    assertEquals("look", shared.getStringExtra("quote"));
    assertEquals(-1, code("nativeResponseCallback", 6));
    // The message dialog, and a NoUI share with a quote, both answer NOT_SUPPORTED; a NoUI share
    // without a quote asks for publish_actions before it succeeds.
    fb.shareLinkContent("", "https://example.com/", Facebook.ShareLinkContentMode_MessageDialog, 7);
    assertEquals(FacebookResponse.NOT_SUPPORTED, code("nativeResponseCallback", 7));
    fb.shareLinkContent("quote", "https://example.com/", Facebook.ShareLinkContentMode_NoUI, 8);
    assertEquals(FacebookResponse.NOT_SUPPORTED, code("nativeResponseCallback", 8));
    fb.shareLinkContent("", "https://example.com/", Facebook.ShareLinkContentMode_NoUI, 9);
    answer(Activity.RESULT_OK); // publish_actions granted
    assertEquals(-1, code("nativeResponseCallback", 9));
  }

  @Test public void friendPhotoIsDownloadedFromTheGraphsUrl() throws Exception {
    // A local HTTP server on a free port serves the picture: three bytes when the query asks for
    // type=large, and an empty 200 otherwise. The facebook.picture.url property points picture
    // downloads at it and is cleared in finally so later tests are unaffected.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      byte[] body = exchange.getRequestURI().getQuery().contains("type=large") ? new byte[] {1, 2, 3} : new byte[0];
      // A length of -1 tells HttpServer that the response has no body.
      exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    System.setProperty("facebook.picture.url", "http://127.0.0.1:" + server.getAddress().getPort());
    try {
      start("app-photo");
      logIn(1);
      fb.loadFriendPhoto(fb.getLoggedInPerson().getId(), Facebook.PhotoSizeLarge, 2);
      answer(Activity.RESULT_OK); // user_friends granted
      // The download finishes asynchronously, so the test polls up to 500 times, 10 ms apart,
      // idling the looper each time so the posted callback can run.
      for (int i = 0; i < 500 && EngineCalls.count("Facebook.nativeLoadFriendPhotoCallback") == 0; i++) {
        Thread.sleep(10);
        idle();
      }
      assertEquals(-1, code("nativeLoadFriendPhotoCallback", 2));
      assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) EngineCalls.last("Facebook.nativeLoadFriendPhotoCallback").args[1]);
      fb.loadFriendPhoto("999", 50, 50, 3); // nobody the graph knows
      assertEquals(FacebookResponse.PLATFORM_ERROR, code("nativeLoadFriendPhotoCallback", 3));
    } finally {
      System.clearProperty("facebook.picture.url");
      server.stop(0);
    }
  }

  @Test public void appEventsAreLoggedAndFlushed() {
    start("app-events");
    // Events sent before this point are counted so the checks look only at the last four:
    // activation, the custom event, the purchase and the level.
    int before = AppEventsLogger.getSentEvents().size();
    fb.logEvent("opened_chest", new String[] {"chest"}, new String[] {"gold"});
    fb.logPurchase(4.99, "EUR", new String[0], new String[0]);
    fb.logAchievedLevelEvent("7");
    fb.flushEvents();
    List<Bundle> sent = AppEventsLogger.getSentEvents();
    int end = sent.size();
    assertTrue(end >= before + 4); // with the activation enable() queued
    assertEquals("fb_mobile_activate_app", sent.get(end - 4).getString("_eventName"));
    // Custom event parameters pair keys and values by index, so the key "chest" holds "gold".
    assertEquals("gold", sent.get(end - 3).getString("chest"));
    assertEquals("EUR", sent.get(end - 2).getString("fb_currency"));
    assertEquals(4.99, sent.get(end - 2).getDouble("_valueToSum"), 0);
    assertEquals("7", sent.get(end - 1).getString("fb_level"));

    fb.logCompletedTutorialEvent("intro", true);
    controller.pause().stop(); // a stop sends what is queued
    assertEquals("fb_mobile_tutorial_completion", AppEventsLogger.getSentEvents().get(end).getString("_eventName"));
    // The limit-usage flag reads back as it was set.
    fb.setLimitEventAndDataUsage(true);
    assertTrue(fb.getLimitEventAndDataUsage());
  }
}
