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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The engine's calls into the com.mirevo.engine host (J49, J51-J56), made as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class EngineHostTest {
  private ActivityController<GameActivity> controller;
  private GameActivity activity;
  private PhobicNativeInterface engine;

  @Before public void start() {
    TestApp.restart();
    controller = Robolectric.buildActivity(GameActivity.class).create().start().resume().visible();
    activity = controller.get();
    engine = activity.getApp().getInterface();
    GameThread.settle(activity);
    EngineCalls.clear();
  }

  /** A private method the engine calls, by name. */
  private static Object call(Object target, String name, Object... args) throws Exception {
    for (Method m : target.getClass().getDeclaredMethods())
      if (m.getName().equals(name) && m.getParameterCount() == args.length) {
        m.setAccessible(true);
        return m.invoke(target, args);
      }
    throw new NoSuchMethodException(name);
  }

  private Object[] last(String name) {
    EngineCalls.Call call = EngineCalls.last(name);
    assertNotNull(name, call);
    return call.args;
  }

  @Test public void preferencesScreenBuiltByTheEngineReportsEachChange() throws Exception {
    call(engine, "showPreferences");
    GameThread.settle(activity);
    ViewGroup list = (LinearLayout) ((ScrollView) custom(ShadowDialog.getLatestDialog())).getChildAt(0);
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
    assertEquals(5, volume.getProgress());
    assertEquals("Player", name.getText().toString());
    assertEquals("Reset", reset.getText().toString());
    assertEquals(0, EngineCalls.count("PhobicPreferences.floatPreferenceChanged")); // the engine's own values are not echoed

    sound.performClick();
    volume.setProgress(8);
    name.setText("Hero");
    name.setVisibility(View.GONE);
    reset.performClick();
    quality.performClick(); // the choice list
    shadowOf(android.os.Looper.getMainLooper()).idle();
    RadioGroup choices = (RadioGroup) custom(ShadowDialog.getLatestDialog());
    assertEquals(2, choices.getChildCount());
    assertEquals(1, choices.getCheckedRadioButtonId());
    ((RadioButton) choices.getChildAt(0)).performClick();
    GameThread.settle(activity);

    assertArrayEquals(new Object[] {sound, false}, last("PhobicPreferences.boolPreferenceChanged"));
    assertArrayEquals(new Object[] {volume, 0.8f}, last("PhobicPreferences.floatPreferenceChanged"));
    assertArrayEquals(new Object[] {name, "Hero"}, last("PhobicPreferences.stringPreferenceChanged"));
    assertArrayEquals(new Object[] {reset}, last("PhobicPreferences.triggerPreference"));
    assertArrayEquals(new Object[] {quality, 0}, last("PhobicPreferences.dropdownPreferenceChanged"));
    assertEquals("Low", quality.getText().toString());
  }

  @Test public void textEditorReportsTypedTextAndHowItClosed() throws Exception {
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
    assertArrayEquals(new Object[] {43L, false}, last("PhobicNativeInterface.editorClosed"));
    assertFalse(dialog.isShowing());
  }

  @Test public void messageDialogsAnswerWithTheirType() throws Exception {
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
    ShadowDialog.getLatestDialog().onBackPressed();
    GameThread.settle(activity);
    assertEquals("[PhobicNativeInterface.okClicked(3), PhobicNativeInterface.cancelClicked(5), PhobicNativeInterface.cancelClicked(6)]",
        EngineCalls.all().toString());

    activity.showMessage("Posted");
    activity.showMessage("Error", "No network", true);
    shadowOf(android.os.Looper.getMainLooper()).idle();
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
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/next");
    assertEquals("https://example.com/next", shadowOf(web).getLastLoadedUrl());
    assertFalse(browser.isFinishing());
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://mobile.twitter.com/");
    assertTrue(browser.isFinishing());

    call(engine, "showMoreGames");
    intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(PhobicBrowser.class.getName(), intent.getComponent().getClassName());
    assertEquals(activity.getString(R.string.more_games), intent.getStringExtra("url"));
  }

  /** The view an AlertDialog was given. */
  private static View custom(Dialog dialog) {
    return ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
  }
}
