package com.eltanix.bf_ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.eltanix.bf_core.application.TestApp;
import enginestub.EngineCalls;
import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: a fresh app with its main activity, idling the main looper, and what the engine heard. */
final class Ui {
  private Ui() {}

  /** A fresh application and a resumed main activity (the one ApplicationContext hands out). */
  static Activity start() {
    return TestApp.startUnity().get();
  }

  static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  /** The arguments of the engine's latest call of that name, or null. */
  static List<Object> heard(String name) {
    EngineCalls.Call c = EngineCalls.last(name);
    return c == null ? null : Arrays.asList(c.args);
  }

  /** The first view of that type under root whose text is text (any text when null), or null. */
  static <T extends View> T find(View root, Class<T> type, String text) {
    if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return type.cast(root);
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        T found = find(((ViewGroup) root).getChildAt(i), type, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Builds the activity the main activity started for a result, takes it through create, start and resume. */
  static <T extends Activity> ActivityController<T> open(Class<T> type, Intent started) {
    return Robolectric.buildActivity(type, started).create().start().resume();
  }

  /** Hands the finished activity's result back to the main activity, as Android does. */
  static void returnResult(Activity main, Intent started, Activity finished) {
    shadowOf(main).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
  }
}
