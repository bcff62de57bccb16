/*
 * Drives the GL bridge that BFSEngine places between Android views and the native engine, whose
 * calls EngineCalls records as strings. Input and window events arrive on the UI thread and are
 * only queued. The next onDrawFrame then delivers, in order, any pending context notice, one
 * Update and the queued events. suspend and resume hand the engine between threads: suspend waits
 * until a frame has called Suspend, and later frames do nothing until resume.
 */
package com.eltanix.bf_core.application;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import com.eltanix.bf_core.information.Information;
import com.eltanix.bf_core.opengl.BFSGL1EngineView;
import com.eltanix.bf_core.opengl.BFSGL2EngineView;
import com.eltanix.bf_core.opengl.BFSGLEngineView;
import enginestub.EngineCalls;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The GL render bridge. No GL thread runs under Robolectric: the test drives the renderer's callbacks as the GL
 * thread would (context created, surface changed, one onDrawFrame per frame).
 */
@RunWith(RobolectricTestRunner.class)
public class BFSEngineTest {
  /**
   * Builds a MotionEvent with one pointer for each x, y pair. Pointer ids start at 10, so the
   * second pair is pointer 11, and the event time of 100 reappears as the last argument of each
   * native touch.
   */
  private static MotionEvent touch(int action, float... xy) {
    int n = xy.length / 2;
    MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
    for (int i = 0; i < n; i++) {
      props[i] = new MotionEvent.PointerProperties();
      props[i].id = 10 + i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    return MotionEvent.obtain(0, 100, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  /**
   * Packs a pointer index into the action the way Android does for pointer down and up; for index
   * 3 the action becomes the base action OR 3 shifted by ACTION_POINTER_INDEX_SHIFT.
   */
  private static int pointer(int action, int index) { return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT); }

  /**
   * Returns the native calls made so far with the shared prefix removed, then empties the record,
   * so each assertion sees only the calls since the previous one.
   */
  private static List<String> calls() {
    List<String> out = new ArrayList<>();
    for (EngineCalls.Call c : EngineCalls.all()) out.add(c.toString().replace("NativeBridge.native", ""));
    EngineCalls.clear();
    return out;
  }

  @Test public void viewsInputFramesSuspendAndResume() throws Exception {
    TestApp.restart();
    // The constructor flag and initialize together choose the view class; with false the GL 1 view
    // is created and the reported context version is 1.1.
    BFSEngine gl1 = new BFSEngine(false);
    gl1.initialize(false, true, false);
    assertTrue(gl1.getGameView() instanceof BFSGL1EngineView);
    assertEquals("1.1", Information.getOpenGLContextVersion());

    BFSEngine engine = new BFSEngine(true);
    engine.initialize(true, false, false);
    BFSGLEngineView view = engine.getGameView();
    assertTrue(view instanceof BFSGL2EngineView);
    assertSame(ApplicationContext.getMainApplicationInstance(), view.getContext());
    assertSame(engine, view.getEngine());
    assertEquals("2.0", Information.getOpenGLContextVersion());

    // the GL thread: the view's context factory reports the new context (no EGL here), then the surface gets its size
    engine.onSurfaceCreated(null, null);
    engine.onRenderContextCreated();
    // Create is sent when the surface first gets a size, not when the context appears; the context
    // notice waits for the next frame.
    engine.onSurfaceChanged(null, 800, 480);
    assertEquals(800, engine.getUsableDisplayWidth());
    assertEquals(List.of("Create(800, 480)"), calls());

    // the UI thread: input is only queued
    assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 2)));
    assertTrue(view.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 1, 2, 3, 4)));
    // The fourth finger is at index 3 and has id 13.
    assertTrue(view.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 3), 1, 2, 3, 4, 5, 6, 7, 8))); // a 4th finger
    assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 9, 9)));
    assertTrue(view.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_UP, 3), 1, 2, 3, 4, 5, 6, 7, 8)));
    assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, 2)));
    assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 1, 2)));
    assertFalse(view.onTouchEvent(touch(MotionEvent.ACTION_HOVER_MOVE, 1, 2)));
    engine.onKeyEvent(BFSEngine.KeyEventTypeDown, BFSEngine.KeyEventCodeBack, 5);
    engine.onWindowFocusChange(false);
    assertEquals(List.of(), calls());

    engine.onDrawFrame(null);
    // The expected calls trace as follows. ACTION_DOWN sends pointer 10 as type 0. Each
    // POINTER_DOWN sends only the pointer at its index, first id 11 and then id 13 at (7, 8). MOVE
    // becomes type 1, both ups are type 2, and CANCEL is type 3. The refused hover event adds
    // nothing, and the key and window events follow the touches.
    assertEquals(List.of("OnRenderContextCreated()", "Update()", "OnTouchEvent(0, 10, 1.0, 2.0, 100)",
        "OnTouchEvent(0, 11, 3.0, 4.0, 100)", "OnTouchEvent(0, 13, 7.0, 8.0, 100)", "OnTouchEvent(1, 10, 9.0, 9.0, 100)",
        "OnTouchEvent(2, 13, 7.0, 8.0, 100)", "OnTouchEvent(2, 10, 1.0, 2.0, 100)", "OnTouchEvent(3, 10, 1.0, 2.0, 100)",
        "OnKeyEvent(0, 0, 5)", "OnWindowEvent(false)"), calls());
    // A later size change is reported as SurfaceChanged, not as a second Create.
    engine.onSurfaceChanged(null, 480, 800);
    engine.onDrawFrame(null);
    assertEquals(List.of("SurfaceChanged(480, 800)", "Update()"), calls());

    // suspend blocks the UI thread until the GL thread's next frame has suspended the engine
    Thread ui = new Thread(engine::suspend);
    ui.start();
    // This test thread plays the GL thread and draws frames until the suspending thread returns;
    // the limit of 1000 frames bounds the wait.
    for (int i = 0; i < 1000 && ui.isAlive(); i++) {
      engine.onDrawFrame(null);
      Thread.sleep(2);
    }
    assertFalse(ui.isAlive());
    List<String> frames = calls();
    assertEquals("Suspend()", frames.get(frames.size() - 1)); // nothing after it while suspended
    view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 2));
    engine.onWindowFocusChange(true);
    engine.onDrawFrame(null);
    // While the engine is suspended, a frame delivers nothing, and input and focus changes are
    // held back.
    assertEquals(List.of(), calls());
    engine.suspend(); // already suspended: returns at once
    engine.resume();
    engine.onDrawFrame(null);
    // Resume comes before Update in the first frame after resume, and the focus change queued
    // during the suspension still arrives.
    assertEquals(List.of("Resume()", "Update()", "OnWindowEvent(true)"), calls()); // stale touches dropped
    engine.onRenderContextDestroyed();
    // Destroying the context reaches the engine at once rather than on a later frame.
    assertEquals(List.of("OnRenderContextDestroyed()"), calls());
  }
}
