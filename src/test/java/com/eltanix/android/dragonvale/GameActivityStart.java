/*
 * Launches GameActivity for the first time under Robolectric and checks the screen along the way.
 * It then gives the activity a rotation reading, a surface size, a touch, a rotation, a memory
 * warning, the menu key and back, ends it, and checks the engine calls that EngineCalls recorded.
 * GameThread.settle waits out queued game-thread work before each check.
 */
package com.eltanix.android.dragonvale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.eltanix.bf_core.application.TestApp;
import com.mirevo.engine.GameThread;
import enginestub.EngineCalls;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/** The GameActivity app's start (README: mvn -q test -Dtest=GameActivityStart): prints the screen and what the engine received. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityStart {
  @Test public void starts() throws Exception {
    TestApp.restart();
    // Sets the static flag that makes this launch show the loading-screen image checked below.
    firstLaunch();
    ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).create();
    GameActivity a = c.get();
    SensorManager sensors = (SensorManager) a.getSystemService(SensorManager.class);
    // Added before start and resume, so the sensor exists when the activity's later lifecycle
    // steps run.
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
    c.start().resume().visible().windowFocusChanged(true);
    GameThread.settle(a);
    assertEquals(List.of("SurfaceView", "RelativeLayout[ImageView loadingscreen]"), screen(a));
    System.out.println("screen at start: " + screen(a));

    // Advances the main looper's clock by three seconds and runs tasks posted with a delay up to
    // then; afterwards the loading-screen group is gone.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals(List.of("SurfaceView"), screen(a));
    System.out.println("screen once the engine has started: " + screen(a));

    // the rotation vector sensor reports a turn about z; the engine gets the quaternion (w, x, y, z)
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)).setValues(new float[] {0f, 0f, 0.6f, 0.8f}).build());
    ViewGroup content = a.findViewById(android.R.id.content);
    SurfaceHolder holder = ((SurfaceView) content.getChildAt(0)).getHolder();
    ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf((SurfaceView) content.getChildAt(0)).getFakeSurfaceHolder();
    // Robolectric's SurfaceView has no real surface, so each callback registered on its fake
    // holder is given surfaceChanged directly with 800 by 480.
    for (SurfaceHolder.Callback cb : fake.getCallbacks()) cb.surfaceChanged(holder, 1, 800, 480);
    a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
    a.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 12f, 22f, 0));
    Configuration land = new Configuration(a.getResources().getConfiguration());
    land.orientation = Configuration.ORIENTATION_LANDSCAPE;
    c.configurationChange(land);
    a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
    a.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    a.onBackPressed();
    // Waits first because the engine's answer to back arrives through queued work; checking at
    // once could pass even if the engine had refused.
    GameThread.settle(a);
    assertFalse(a.isFinishing()); // the engine took back
    c.pause().stop().destroy();
    GameThread.settle(a);

    for (EngineCalls.Call call : EngineCalls.all()) System.out.println("engine: " + call);
    assertEquals(1, EngineCalls.count("NativeBridge.nativeStart"));
    assertEquals(1, EngineCalls.count("PhobicNativeInterface.getNewApp"));
    Object[] q = EngineCalls.last("GameActivity.RecordRotationData").args;
    // The sensor values 0, 0, 0.6, 0.8 are x, y, z and then w, so putting w first gives 0.8, 0, 0,
    // 0.6; since 0.6² + 0.8² = 1, it is a unit quaternion.
    assertArrayEquals(new double[] {0.8, 0, 0, 0.6}, new double[] {(Double) q[0], (Double) q[1], (Double) q[2], (Double) q[3]}, 1e-6);
    // The third value is the display density, sent as scale, which is 1.0 on the test display.
    assertEquals("(800, 480, 1.0)", args("PhobicNativeInterface.surfaceChanged"));
    // A single-pointer event has pointer id 0, hence the leading 0 for both down and lift.
    assertEquals("(0, 10.0, 20.0)", args("PhobicNativeInterface.touchDown"));
    assertEquals("(0, 12.0, 22.0)", args("PhobicNativeInterface.touchLift"));
    // ORIENTATION_LANDSCAPE is 2 and TRIM_MEMORY_RUNNING_LOW is 10, the values sent above.
    assertEquals("(2)", args("PhobicNativeInterface.orientationChanged"));
    assertEquals("(10)", args("PhobicNativeInterface.lowMemoryWarning"));
    List<String> order = new ArrayList<>();
    // Only calls with no arguments count; "PhobicNativeInterface." is 22 characters, so
    // substring(22) leaves a name such as "start".
    for (EngineCalls.Call call : EngineCalls.all())
      if (call.args.length == 0 && call.name.startsWith("PhobicNativeInterface.")) order.add(call.name.substring(22));
    // Each step sent above appears once, in sending order: resume as appDidWake, focus as
    // appBecameFocus, the menu key as optionsPressed and pause as appDidSleep.
    assertEquals(List.of("start", "appDidWake", "appBecameFocus", "optionsPressed", "backPressed", "appDidSleep", "stop", "destroy"), order);
  }

  /** GameActivity shows the splash on the first launch in the process only. */
  static void firstLaunch() throws ReflectiveOperationException {
    Field f = GameActivity.class.getDeclaredField("m_isInitialLaunch");
    f.setAccessible(true);
    // The null target works because the field is static, so the value holds for the next
    // GameActivity created in the process.
    f.setBoolean(null, true);
  }

  /** The content views, a group with its children. */
  static List<String> screen(GameActivity a) {
    List<String> out = new ArrayList<>();
    ViewGroup content = a.findViewById(android.R.id.content);
    for (int i = 0; i < content.getChildCount(); i++) out.add(describe(content.getChildAt(i)));
    return out;
  }

  private static String describe(View v) {
    String name = v.getClass().getSimpleName();
    if (v instanceof ImageView)
      return name + " " + v.getResources().getResourceEntryName(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId());
    if (!(v instanceof ViewGroup)) return name;
    List<String> children = new ArrayList<>();
    for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) children.add(describe(((ViewGroup) v).getChildAt(i)));
    return name + children.toString().replace(", ", ",");
  }

  private static String args(String name) {
    EngineCalls.Call call = EngineCalls.last(name);
    assertNotNull(name, call);
    // A recorded call prints as its name followed by its arguments, so cutting the name from
    // "PhobicNativeInterface.touchDown(0, 10.0, 20.0)" leaves "(0, 10.0, 20.0)"; if the call is
    // missing, the test fails with the name as its message.
    return call.toString().substring(name.length());
  }
}
