/*
 * Runs one GameActivity through its whole lifecycle after setting the first-launch flag. It then
 * builds a second activity with only an orientation sensor and checks that it shows just the
 * SurfaceView, forwards Euler angles to the engine and drops its sensor listener on pause.
 */
package com.eltanix.android.dragonvale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import com.eltanix.bf_core.application.TestApp;
import com.mirevo.engine.GameThread;
import enginestub.EngineCalls;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
  /** A later launch in the process shows the main view at once and starts native code no more; orientation stands in for rotation. */
  @Test public void laterLaunchUsesTheOrientationSensorWhenThereIsNoRotationVector() throws Exception {
    TestApp.restart();
    GameActivityStart.firstLaunch();
    // This first activity takes the first-launch path and uses up the flag, so the one built next
    // is a later launch.
    Robolectric.buildActivity(GameActivity.class).create().start().resume().pause().stop().destroy();
    ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).create();
    GameActivity a = c.get();
    SensorManager sensors = a.getSystemService(SensorManager.class);
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    c.start().resume();
    assertEquals(List.of("SurfaceView"), GameActivityStart.screen(a));
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] {90f, -10f, 5f}).build());
    GameThread.settle(a);
    assertEquals(1, EngineCalls.count("NativeBridge.nativeStart"));
    // The three orientation values reach the engine unchanged and in the order sent.
    assertEquals("GameActivity.RecordEulerOrientationData(90.0, -10.0, 5.0)",
        EngineCalls.last("GameActivity.RecordEulerOrientationData").toString());
    c.pause();
    // After pause, the activity is no longer a listener on the sensor manager.
    assertFalse(shadowOf(sensors).hasListener(a));
  }
}
