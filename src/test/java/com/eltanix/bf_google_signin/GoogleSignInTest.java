/*
 * Tests the sign-in wrapper, whose login callback arrives on another thread, so loginCallback
 * polls EngineCalls rather than idling the looper. Each callback carries an error or null first
 * and the caller's handle second. The tests check that a filtered login needs an earlier
 * unfiltered one, and that a failed login blocks nothing after it.
 */
package com.eltanix.bf_google_signin;

import static org.junit.Assert.*;

import com.eltanix.bf_core.application.TestApp;
import com.eltanix.bf_core.error.PlatformError;
import enginestub.EngineCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
  private static EngineCalls.Call loginCallback() throws InterruptedException {
    // Waits up to 500 rounds of 10 ms, about five seconds, then clears the record so that the next
    // wait cannot pick up this same callback.
    for (int i = 0; i < 500 && EngineCalls.count("GoogleSignIn.nativeLoginCallback") == 0; i++) Thread.sleep(10);
    EngineCalls.Call call = EngineCalls.last("GoogleSignIn.nativeLoginCallback");
    EngineCalls.clear();
    return call;
  }

  @Test public void signsInVerifiesTheTokenAndSignsOut() throws Exception {
    TestApp.restart();
    GoogleSignIn signIn = new GoogleSignIn("web-client-1");
    // 7 is the handle that comes back as the callback's second argument.
    signIn.login(false, 7);
    EngineCalls.Call call = loginCallback();
    assertNull(call.args[0]);
    assertEquals(7L, call.args[1]);
    assertNotNull(signIn.getUserId());
    // The email is built from the user id as "user<id>@example.com".
    assertEquals("user" + signIn.getUserId() + "@example.com", signIn.getUserEmail());

    signIn.login(true, 8); // now authorized, so the filtered request finds the account
    assertNull(loginCallback().args[0]);
    signIn.logout();
    assertNull(signIn.getUserId());
    assertNull(signIn.getUserEmail());
  }

  @Test public void filteredSignInWithoutAnAuthorizedAccountFailsAndFreesTheHandle() throws Exception {
    TestApp.restart();
    GoogleSignIn signIn = new GoogleSignIn("web-client-2");
    // A filtered login with no account authorized yet fails with PLATFORM_ERROR in the
    // "google_signin" domain.
    signIn.login(true, 9);
    EngineCalls.Call call = loginCallback();
    PlatformError error = (PlatformError) call.args[0];
    assertEquals(GoogleSignInResponse.PLATFORM_ERROR, error.getCode());
    assertEquals("google_signin", error.getDomain());
    assertTrue(error.getMessage().contains("No credentials available"));
    assertEquals(9L, call.args[1]);
    assertNull(signIn.getUserId());

    // An unfiltered login after that failure still succeeds.
    signIn.login(false, 10);
    assertNull(loginCallback().args[0]);
  }
}
