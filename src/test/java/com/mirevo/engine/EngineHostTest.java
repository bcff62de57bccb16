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

  /** The view an AlertDialog was given. */
  private static View custom(Dialog dialog) {
    return ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
  }
}
