/*
 * Drives the com.mirevo.engine host as the native engine would, invoking its private methods by
 * reflection through call and reading private fields through field, then checking both the Android
 * UI that results and the engine callbacks recorded in EngineCalls. Before each test the app
 * restarts, GameActivity is taken to visible, its PhobicNativeInterface is fetched, and pending
 * work is settled before the record is cleared, so each test sees only its own callbacks. Much of
 * the work is posted to the game thread or the main looper, so actions are followed by
 * GameThread.settle or a looper idle before anything is asserted.
 */
package com.mirevo.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.eltanix.android.dragonvale.GameActivity;
import com.eltanix.bf_core.application.TestApp;
import enginestub.EngineCalls;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The engine's calls into the com.mirevo.engine host, made as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class EngineHostTest {
  /**
   * Rebuilt before every test by start.
   */
  private ActivityController<GameActivity> controller;
  private GameActivity activity;
  private PhobicNativeInterface engine;

  @Before public void start() {
    TestApp.restart();
    controller = Robolectric.buildActivity(GameActivity.class).create().start().resume().visible();
    activity = controller.get();
    engine = activity.getApp().getInterface();
    GameThread.settle(activity);
    // Settling first keeps callbacks from startup out of the cleared record.
    EngineCalls.clear();
  }

  /** A private method the engine calls, by name (PhobicNotificationsTest calls the engine's initThirdParty through it). */
  static Object call(Object target, String name, Object... args) throws Exception {
    // Takes the first declared method with that name and argument count, without checking
    // parameter types, and sees only methods declared on the target's own class, not inherited
    // ones.
    for (Method m : target.getClass().getDeclaredMethods())
      if (m.getName().equals(name) && m.getParameterCount() == args.length) {
        m.setAccessible(true);
        // An exception thrown by the invoked method comes out wrapped in
        // InvocationTargetException.
        return m.invoke(target, args);
      }
    throw new NoSuchMethodException(name);
  }

  private Object[] last(String name) {
    EngineCalls.Call call = EngineCalls.last(name);
    // Fails with the callback's name when it was never recorded.
    assertNotNull(name, call);
    return call.args;
  }

  @Test public void preferencesScreenBuiltByTheEngineReportsEachChange() throws Exception {
    call(engine, "showPreferences");
    GameThread.settle(activity);
    AlertDialog screen = (AlertDialog) ShadowDialog.getLatestDialog();
    ViewGroup list = (LinearLayout) ((ScrollView) custom(screen)).getChildAt(0);
    // Six rows: a title, then one row each for a checkbox, a dropdown button, a slider, a text
    // field and a trigger button, each control found by its layout id.
    assertEquals(6, list.getChildCount());
    assertEquals("Game", ((TextView) list.getChildAt(0)).getText().toString());
    CheckBox sound = (CheckBox) list.getChildAt(1).findViewById(R.id.layout_checkbox);
    Button quality = (Button) list.getChildAt(2).findViewById(R.id.layout_button);
    SeekBar volume = (SeekBar) list.getChildAt(3).findViewById(R.id.layout_seekbar);
    PhobicPreferences.PreferenceEditText name = (PhobicPreferences.PreferenceEditText) list.getChildAt(4).findViewById(R.id.layout_textfield);
    Button reset = (Button) list.getChildAt(5).findViewById(R.id.layout_button);
    assertTrue(sound.isChecked());
    assertEquals("High", quality.getText().toString());
    assertEquals(10, volume.getMax());
    // The slider has 10 steps and starts at 5; the float reported is progress over that maximum,
    // so 8 becomes 0.8f.
    assertEquals(5, volume.getProgress());
    assertEquals("Player", name.getText().toString());
    assertEquals("Reset", reset.getText().toString());
    assertEquals(0, EngineCalls.count("PhobicPreferences.floatPreferenceChanged")); // the engine's own values are not echoed

    sound.performClick();
    volume.setProgress(8);
    name.requestFocus();
    name.setText("Hero");
    reset.performClick();
    quality.performClick(); // the choice list
    shadowOf(android.os.Looper.getMainLooper()).idle();
    RadioGroup choices = (RadioGroup) custom(ShadowDialog.getLatestDialog());
    assertEquals(2, choices.getChildCount());
    // The dropdown opens a second dialog with one radio button per choice; id 1 is checked while
    // "High" is shown, and choosing child 0 reports index 0 and shows "Low".
    assertEquals(1, choices.getCheckedRadioButtonId());
    ((RadioButton) choices.getChildAt(0)).performClick();
    screen.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // OK with the text field still focused
    shadowOf(android.os.Looper.getMainLooper()).idle();
    GameThread.settle(activity);

    // Each change callback carries the view that changed as its first argument.
    assertArrayEquals(new Object[] {sound, false}, last("PhobicPreferences.boolPreferenceChanged"));
    assertArrayEquals(new Object[] {volume, 0.8f}, last("PhobicPreferences.floatPreferenceChanged"));
    assertArrayEquals(new Object[] {name, "Hero"}, last("PhobicPreferences.stringPreferenceChanged"));
    assertArrayEquals(new Object[] {reset}, last("PhobicPreferences.triggerPreference"));
    assertArrayEquals(new Object[] {quality, 0}, last("PhobicPreferences.dropdownPreferenceChanged"));
    assertEquals("Low", quality.getText().toString());

    // setDropdownPreference goes by the key "quality", while the bool and string setters take the
    // view itself.
    Object prefs = field(activity.getApp(), "mPreferences"); // the engine sets values back
    call(prefs, "setBoolPreference", sound, true);
    call(prefs, "setStringPreference", name, "Ann");
    call(prefs, "setDropdownPreference", "quality", 1);
    GameThread.settle(activity);
    assertEquals(List.of(true, "Ann", "High"), List.of(sound.isChecked(), name.getText().toString(), quality.getText().toString()));
  }

  @Test public void textEditorReportsTypedTextAndHowItClosed() throws Exception {
    // The arguments are the engine's handle, a title, the starting text and a numeric flag; the
    // opened callback reports the handle with the editor view.
    call(engine, "showEditor", 42L, "Name", "Old", false);
    GameThread.settle(activity);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    PhobicEditText editor = (PhobicEditText) custom(dialog);
    assertTrue(dialog.isShowing());
    assertEquals("Old", editor.getText().toString());
    assertArrayEquals(new Object[] {42L, editor}, last("PhobicNativeInterface.editorOpened"));
    editor.setText("Hero");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    GameThread.settle(activity);
    assertArrayEquals(new Object[] {42L, "Hero"}, last("PhobicNativeInterface.editorChanged"));
    // OK reports the new text first and then editorClosed with true.
    assertArrayEquals(new Object[] {42L, true}, last("PhobicNativeInterface.editorClosed"));
    assertFalse(dialog.isShowing());

    // another engine editor: numeric, closed by the engine's hide(cancel); Robolectric prepares a managed
    // dialog only when it creates one (Android on every show), so it is made afresh here
    activity.removeDialog(4);
    call(engine, "showEditor", 43L, "", "7", true);
    GameThread.settle(activity);
    dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    editor = (PhobicEditText) custom(dialog);
    assertTrue(dialog.isShowing());
    assertEquals(InputType.TYPE_CLASS_NUMBER, editor.getInputType());
    editor.hide(true);
    GameThread.settle(activity);
    // Closing through hide(true) reports editorClosed with false, unlike the true after OK.
    assertArrayEquals(new Object[] {43L, false}, last("PhobicNativeInterface.editorClosed"));
    assertFalse(dialog.isShowing());
  }

  @Test public void messageDialogsAnswerWithTheirType() throws Exception {
    // The call returns true, and the first argument is the id that okClicked or cancelClicked
    // later report.
    assertEquals(true, call(engine, "showPlatformMessage", 3, "Quit?", "Leave the island?", "Yes", "No", false, false, false));
    shadowOf(android.os.Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Leave the island?", shadowOf(dialog).getMessage().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    call(engine, "showPlatformMessage", 5, "Gift", "A gem", "OK", "Later", false, false, false);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    call(engine, "showPlatformMessage", 6, "Note", "Saved", "OK", "", false, false, false);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    // Back on a message counts as cancel, reported with its id 6, and the record holds just these
    // three calls in order.
    ShadowDialog.getLatestDialog().onBackPressed();
    GameThread.settle(activity);
    assertEquals("[PhobicNativeInterface.okClicked(3), PhobicNativeInterface.cancelClicked(5), PhobicNativeInterface.cancelClicked(6)]",
        EngineCalls.all().toString());

    activity.showMessage("Posted");
    activity.showMessage("Error", "No network", true);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    // showMessage with one argument shows a toast; with three it shows an alert dialog whose
    // message is the second argument.
    assertEquals("Posted", ShadowToast.getTextOfLatestToast());
    assertEquals("No network", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
  }

  @Test public void browserOpensTheUrlItIsGiven() throws Exception {
    call(engine, "showWebsite", "https://example.com/news");
    Intent intent = shadowOf(activity).getNextStartedActivity();
    PhobicBrowser browser = Robolectric.buildActivity(PhobicBrowser.class, intent).setup().get();
    WebView web = browser.findViewById(R.id.webview);
    assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
    assertTrue(web.getSettings().getJavaScriptEnabled());
    // Links inside the browser load in place and keep it open, while the second link's host makes
    // it finish.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/next");
    assertEquals("https://example.com/next", shadowOf(web).getLastLoadedUrl());
    assertFalse(browser.isFinishing());
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mobile.twitter.com/");
    assertTrue(browser.isFinishing());

    call(engine, "showMoreGames");
    intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(PhobicBrowser.class.getName(), intent.getComponent().getClassName());
    // showMoreGames starts the same browser, with the URL from R.string.more_games in the "url"
    // extra.
    assertEquals(activity.getString(R.string.more_games), intent.getStringExtra("url"));
  }

  @Test public void songPlaysPausesLoopsAndReportsItsEndOrError() throws Exception {
    // Every MediaPlayer source is given a 2000 ms length, so getLength reports 2.0 seconds and
    // idling for 3 seconds plays a song past its end.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    Song song = (Song) call(engine, "newSong", 7L, "music/theme.any"); // the "any" name finds music/theme.wav
    song.loadChange(true);
    song.playChange(true); // asked for while preparing: it starts once prepared
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertSame(song, Song.currentSong());
    assertEquals(2.0f, song.getLength(), 0.001f);
    // mMusic is the song's MediaPlayer, read by reflection.
    android.media.MediaPlayer player = (android.media.MediaPlayer) field(song, "mMusic");
    assertTrue(player.isPlaying());
    song.repeatChange(true);
    assertTrue(player.isLooping());
    song.playChange(false);
    assertFalse(player.isPlaying());
    // Looping is switched off before the last play, so playback reaches its end instead of
    // repeating.
    song.repeatChange(false);
    song.playChange(true);
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    GameThread.settle(activity);
    assertArrayEquals(new Object[] {7L, "music/theme.any"}, last("Song.songComplete"));
    // Completion reports the handle with the name as given, not the resolved file, and clears the
    // current song.
    assertNull(Song.currentSong());

    Song missing = (Song) call(engine, "newSong", 8L, "music/none.ogg");
    missing.loadChange(true);
    GameThread.settle(activity);
    assertArrayEquals(new Object[] {8L, "music/none.ogg"}, last("Song.songError"));
    missing.loadChange(true); // a failed load is tried again, and fails again
    GameThread.settle(activity);
    assertEquals(2, EngineCalls.count("Song.songError"));
    Song broken = (Song) call(engine, "newSong", 9L, "music/theme.wav");
    broken.loadChange(true);
    broken.playChange(true);
    shadowOf((android.media.MediaPlayer) field(broken, "mMusic")).invokeErrorListener(1, -1004);
    GameThread.settle(activity);
    assertArrayEquals(new Object[] {9L, "music/theme.wav"}, last("Song.songError"));
    // An error while playing reports songError, and songComplete is still counted once, so the
    // error is not taken for a completion.
    assertEquals(1, EngineCalls.count("Song.songComplete"));
    android.media.MediaPlayer brokenPlayer = (android.media.MediaPlayer) field(broken, "mMusic");
    shadowOf(brokenPlayer).invokeErrorListener(1, -1004); // an error while playing; played again: prepared again, then started
    broken.playChange(true);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertTrue(brokenPlayer.isPlaying());
  }

  @Test public void platformCallsTheEngineMakes() throws Exception {
    // The API level is returned as a string.
    assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), call(engine, "getAndroidAPILevel"));
    assertEquals(activity.getPackageName(), call(engine, "getPackageName"));
    assertEquals("1.12.0", call(engine, "getPackageVersion"));
    assertEquals(activity.getFilesDir().toString(), call(engine, "docsDir"));
    assertEquals(false, call(engine, "isRoaming"));
    // Age-gate values are read from the activity's private preferences under the prefix plus
    // "_birthday_day" ("kid_birthday_day" here); an unset year gives -1.
    activity.getPreferences(android.content.Context.MODE_PRIVATE).edit().putInt("kid_birthday_day", 5).commit();
    assertEquals(5, call(engine, "getAgeGateDay", "kid"));
    assertEquals(-1, call(engine, "getAgeGateYear", "kid"));

    // assets: a name ending in "any" takes the first of the extensions that exists
    try (InputStream in = (InputStream) call(engine, "resourceStream", "sounds/../music/theme.any")) {
      // The path through "sounds/.." still reaches music/theme.any, which resolves to
      // music/theme.wav, and the whole file must be read.
      assertEquals(844, in.readAllBytes().length);
    }
    assertEquals("music/theme.wav", activity.getApp().resource("music/theme.any"));
    assertFalse(activity.getApp().resourceExists("music/none.any"));

    // The last argument of shareText is HTML: when empty the share is text/plain with the plain
    // text, otherwise it is text/html with the HTML as EXTRA_TEXT.
    for (String[] expected : new String[][] {{"text/plain", "Come and play", ""}, {"text/html", "<b>Come</b>", "<b>Come</b>"}}) {
      call(engine, "shareText", "Share", "Island", "Come and play", expected[2]);
      org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
      // Every share is started for a result under this same request code.
      assertEquals(7600432, started.requestCode);
      Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals("Island", send.getStringExtra(Intent.EXTRA_SUBJECT));
      assertEquals(expected[0], send.getType());
      assertEquals(expected[1], send.getStringExtra(Intent.EXTRA_TEXT));
    }
    call(engine, "openWebsite", "https://example.com/help");
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://example.com/help", view.getDataString());

    call(engine, "idleTimer", false);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    // idleTimer(false) sets FLAG_KEEP_SCREEN_ON and idleTimer(true) clears it; the window change
    // is posted, hence the idle before each check.
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    call(engine, "idleTimer", true);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // GearSDK: is one of the shopping apps installed?
    assertEquals(false, call(engine, "isAmazonAppInstalled"));
    PackageInfo shop = new PackageInfo();
    shop.packageName = "com.amazon.mShop.android.shopping";
    shadowOf(activity.getPackageManager()).installPackage(shop);
    // Installing the package with this name turns the check true; the PackageInfo needs nothing
    // but its name here.
    assertEquals(true, call(engine, "isAmazonAppInstalled"));

    call(engine, "finish");
    shadowOf(android.os.Looper.getMainLooper()).idle();
    // finish is posted, so the activity reports finishing only after the looper idles.
    assertTrue(activity.isFinishing());
  }

  /**
   * Reads a field declared on the target's own class; an inherited field is not found and throws
   * NoSuchFieldException.
   */
  private static Object field(Object target, String name) throws Exception {
    java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(target);
  }

  /** The view an AlertDialog was given. */
  private static View custom(Dialog dialog) {
    // Returns the first child of android.R.id.custom, where an AlertDialog puts its custom view; a
    // dialog without that container gives a NullPointerException.
    return ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
  }
}
