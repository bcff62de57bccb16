/*
 * Robolectric tests drive each hand-off the engine can request (web page, video, e-mail compose,
 * clipboard and external URL) from a fresh main activity given by Ui.start. Each test captures the
 * Intent the main activity was asked to start, builds that activity with Ui.open, acts on its
 * views, and checks the engine callback recorded through Ui.heard. Results travel back either
 * through Ui.returnResult, which replays the finished activity's result onto the main activity, or
 * through Robolectric's receiveResult directly. The order matters: a callback is asserted absent
 * while a screen is still open and present only once its result or finish has happened. The last
 * test restarts the app with no main activity and checks how each entry point fails.
 */
package com.eltanix.bf_ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;
import com.eltanix.bf_core.application.TestApp;
import com.eltanix.bf_core.error.PlatformError;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The engine's screens and hand-offs (web view, video, e-mail, clipboard, open URL). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
  /**
   * The resource URI VideoActivity is expected to play; bad paths are built by appending to it,
   * and VideoPlayer's "raw/bf_ui_video.mp4" must resolve to exactly this string.
   */
  private static final String VIDEO = "android.resource://com.eltanix.android.dragonvale2/raw/bf_ui_video";

  @Test public void webViewShowsThePageRunsTheScriptAndReportsItsClose() {
    Activity main = Ui.start();
    // A null return means the request was accepted; the last argument, 31, is the handle the
    // engine gets back when the page closes.
    assertNull(WebView.show("https://example.org/news", "document.title='x'", 1, 31));
    Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
    ActivityController<WebViewActivity> c = Ui.open(WebViewActivity.class, started);
    WebViewActivity page = c.get();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
    android.webkit.WebView web = Ui.find(page.getWindow().getDecorView(), android.webkit.WebView.class, null);
    assertEquals("https://example.org/news", shadowOf(web).getLastLoadedUrl());
    // Robolectric never finishes loading a page, so the page-finished callback is fired by hand;
    // the script passed to show is checked only after it.
    shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.org/news");
    assertEquals("document.title='x'", shadowOf(web).getLastEvaluatedJavascript());
    page.onBackPressed();
    assertTrue(page.isFinishing());
    // Finishing alone notifies nothing: the dismissal callback waits until the result reaches the
    // main activity.
    assertNull(Ui.heard("WebView.nativeWebViewDismissed"));
    Ui.returnResult(main, started, page);
    // The web view's callback carries only the handle, as a long.
    assertEquals(Arrays.asList(31L), Ui.heard("WebView.nativeWebViewDismissed"));
  }

  @Test public void videoActivityPlaysARawVideoUntilTappedAndReports() {
    Activity main = Ui.start();
    VideoActivity.show(VIDEO, 0, 32);
    Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
    VideoActivity video = Ui.open(VideoActivity.class, started).get();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, video.getRequestedOrientation());
    // The content root holds one ViewGroup whose first child is the VideoView and whose second is
    // the tap target; the casts depend on that order.
    ViewGroup root = (ViewGroup) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(VIDEO, shadowOf((VideoView) root.getChildAt(0)).getVideoURIString());
    assertNull(Ui.heard("VideoActivity.nativeVideoActivityDismissed"));
    // Unlike the web view, VideoActivity reports as it finishes, with no Ui.returnResult: a tap
    // gives a null error and the handle 32.
    root.getChildAt(1).performClick();
    assertTrue(video.isFinishing());
    assertEquals(Arrays.asList(null, 32L), Ui.heard("VideoActivity.nativeVideoActivityDismissed"));
  }

  /**
   * Checks that the latest dismissal carries the given handle second and returns the PlatformError
   * code from the first argument. An error must have been reported: with no call recorded heard
   * returns null, and with a null error the cast gives null and getCode throws.
   */
  private static int lastVideoError(long handle) {
    List<Object> heard = Ui.heard("VideoActivity.nativeVideoActivityDismissed");
    assertEquals(handle, heard.get(1));
    return ((PlatformError) heard.get(0)).getCode();
  }

  @Test public void videoActivityRefusesBadPathsAndASecondRequest() {
    Activity main = Ui.start();
    // A web URL and a missing raw resource are both refused at once with INVALID_PARAMETER,
    // reported through the callback under their own handles.
    VideoActivity.show("https://example.org/a.mp4", 1, 40);
    assertEquals(UIResponse.INVALID_PARAMETER, lastVideoError(40));
    VideoActivity.show(VIDEO + "_missing.mp4", 1, 41);
    assertEquals(UIResponse.INVALID_PARAMETER, lastVideoError(41));
    // This request is accepted; the intent checked below carries VIDEO, so the ".mp4" suffix is
    // dropped before the activity starts.
    VideoActivity.show(VIDEO + ".mp4", 1, 42);
    // While 42 is still open, a second request is refused with REQUEST_IN_FLIGHT under its own
    // handle, 43.
    VideoActivity.show(VIDEO, 1, 43);
    assertEquals(UIResponse.REQUEST_IN_FLIGHT, lastVideoError(43));
    Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(VIDEO, started.getStringExtra("EXTRA_VIDEO_URI"));
    // Back closes the screen without an error, and the report goes to 42, the request that opened
    // it.
    Ui.open(VideoActivity.class, started).get().onBackPressed();
    assertEquals(Arrays.asList(null, 42L), Ui.heard("VideoActivity.nativeVideoActivityDismissed"));
  }

  @Test public void videoPlayerPlaysARawFileThroughVideoActivityAndReports() {
    Activity main = Ui.start();
    // VideoPlayer takes a path under raw with an extension and returns null once it has handed the
    // video to VideoActivity as the same resource URI.
    assertNull(VideoPlayer.show("raw/bf_ui_video.mp4", 33));
    Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
    VideoActivity video = Ui.open(VideoActivity.class, started).get();
    ViewGroup root = (ViewGroup) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
    VideoView view = (VideoView) root.getChildAt(0);
    assertEquals(VIDEO, shadowOf(view).getVideoURIString());
    // Playing to the end finishes the activity just as a tap does.
    shadowOf(view).getOnCompletionListener().onCompletion(null); // played to the end
    assertTrue(video.isFinishing());
    Ui.returnResult(main, started, video);
    // VideoPlayer reports under its own callback name with only the handle, and only once the
    // result reaches the main activity.
    assertEquals(Arrays.asList(33L), Ui.heard("VideoPlayer.nativeVideoActivityDismissed"));
  }

  /**
   * Writes a single byte, 1, to a file in the app's files directory and returns its path, so the
   * shared content URI can be read back and checked.
   */
  private static String attachment(Activity main, String name) throws IOException {
    File file = new File(main.getFilesDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) { out.write(1); }
    return file.getPath();
  }

  @Test public void emailComposeHandsEveryFieldToTheChooserAndReportsItsClose() throws IOException {
    Activity main = Ui.start();
    EmailCompose mail = new EmailCompose();
    mail.addToRecipient("a@example.org");
    mail.addToCCRecipient("c@example.org");
    mail.addToBccRecipient("b@example.org");
    mail.setSubject("Save");
    mail.setBody("<b>hi</b>", true);
    mail.addAttachment(attachment(main, "save.dat"), "application/octet-stream");
    // send wraps the ACTION_SEND intent in a chooser started for a result; handle 34 comes back in
    // the dismissal callback.
    mail.send(34);
    Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertArrayEquals(new String[] {"a@example.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    assertArrayEquals(new String[] {"c@example.org"}, send.getStringArrayExtra(Intent.EXTRA_CC));
    assertArrayEquals(new String[] {"b@example.org"}, send.getStringArrayExtra(Intent.EXTRA_BCC));
    assertEquals("Save", send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("<b>hi</b>", send.getStringExtra(Intent.EXTRA_HTML_TEXT));
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The file path is shared as a content URI under the app's authority, and reading the byte 1
    // back proves the provider serves the file just written.
    assertEquals("content://com.eltanix.android.dragonvale2/files/save.dat", String.valueOf(uri));
    assertEquals(1, main.getContentResolver().openInputStream(uri).read());
    shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
    // Cancelling the chooser still reports: true, a null error and the handle; the
    // no-main-activity test gets false and an error instead.
    assertEquals(Arrays.asList(true, null, 34L), Ui.heard("EmailCompose.nativeEmailComposeDismissed"));

    EmailCompose two = new EmailCompose();
    two.addAttachment(attachment(main, "a.txt"), "text/plain");
    two.addAttachment(attachment(main, "b.png"), "image/png");
    // With two attachments the action becomes ACTION_SEND_MULTIPLE, the streams go in a list, and
    // the MIME types keep the order they were added in.
    two.send(35);
    send = shadowOf(main).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
    assertEquals(2, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    assertArrayEquals(new String[] {"text/plain", "image/png"}, send.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
  }

  @Test public void clipboardCopiesAndPastesPlainText() {
    Activity main = Ui.start();
    // Pasting before anything was copied still answers, with null text.
    PlatformClipboard.pasteStringFromClipboard(36);
    assertEquals(Arrays.asList(null, 36L), Ui.heard("PlatformClipboard.nativePlatformClipboardPasteCallback"));
    PlatformClipboard.copyStringToClipboard("gift code 42", 37);
    assertEquals(Arrays.asList(37L), Ui.heard("PlatformClipboard.nativePlatformClipboardCopyCallback"));
    ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
    // The copy is stored under the fixed label BF_Copied_Text.
    assertEquals("BF_Copied_Text", clipboard.getPrimaryClipDescription().getLabel().toString());
    PlatformClipboard.pasteStringFromClipboard(38);
    assertEquals(Arrays.asList("gift code 42", 38L), Ui.heard("PlatformClipboard.nativePlatformClipboardPasteCallback"));
  }

  @Test public void urlHandlerOpensTheUrlOutside() {
    Activity main = Ui.start();
    URLHandler.openExternalURL("https://example.org/help?page=2");
    // Opening a URL is a plain start, not for a result, and makes no engine callback.
    Intent view = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(Uri.parse("https://example.org/help?page=2"), view.getData());
  }

  @Test public void withoutAMainActivityEachScreenAnswersAsItsCodeSays() {
    // restart leaves no main activity. The web view and video player return their failure code;
    // VideoActivity and EmailCompose report INTERNAL_ERROR through their callbacks; the clipboard
    // makes no callback at all.
    TestApp.restart();
    assertEquals(WebView.WEB_VIEW_REPONSE_CODE_MAIN_ACTIVITY_NULL, WebView.show("https://example.org", "", 0, 50).getCode());
    assertEquals(VideoPlayer.VIDEO_PLAYER_REPONSE_CODE_MAIN_ACTIVITY_NULL, VideoPlayer.show("raw/bf_ui_video", 51).getCode());
    VideoActivity.show(VIDEO, 0, 52);
    assertEquals(UIResponse.INTERNAL_ERROR, ((PlatformError) Ui.heard("VideoActivity.nativeVideoActivityDismissed").get(0)).getCode());
    new EmailCompose().send(53);
    List<Object> mail = Ui.heard("EmailCompose.nativeEmailComposeDismissed");
    // Only the boolean and the handle are compared here; the error in the middle is checked by its
    // code below.
    assertEquals(Arrays.asList(false, 53L), Arrays.asList(mail.get(0), mail.get(2)));
    assertEquals(UIResponse.INTERNAL_ERROR, ((PlatformError) mail.get(1)).getCode());
    PlatformClipboard.copyStringToClipboard("x", 54);
    PlatformClipboard.pasteStringFromClipboard(55);
    assertNull(Ui.heard("PlatformClipboard.nativePlatformClipboardCopyCallback"));
    assertNull(Ui.heard("PlatformClipboard.nativePlatformClipboardPasteCallback"));
  }
}
