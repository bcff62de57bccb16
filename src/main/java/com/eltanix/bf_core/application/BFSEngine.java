/*
 * Bridges a GL surface view to native engine code by acting as its renderer, so every native
 * create, update, suspend, resume and input call happens on the GL thread inside onDrawFrame or
 * onSurfaceChanged. Other threads only queue touch, key and window events under m_eventLock and
 * set lifecycle flags under m_lifeLock; the next frame consumes both. suspend blocks its caller
 * until the GL thread has run nativeSuspend and signalled m_suspendLock, and only then pauses the
 * view. initialize has to create the view before resume or suspend have one to act on.
 */
package com.eltanix.bf_core.application;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.jni.NativeBridge;
import com.eltanix.bf_core.opengl.BFSGL1EngineView;
import com.eltanix.bf_core.opengl.BFSGL2EngineView;
import com.eltanix.bf_core.opengl.BFSGLEngineView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BFSEngine implements GLSurfaceView.Renderer {
    
    /**
     * These codes reach the native touch and key handlers unchanged.
     */
    public static final int TouchEventTypeDown = 0;
    public static final int TouchEventTypeMove = 1;
    public static final int TouchEventTypeUp = 2;
    public static final int TouchEventTypeCancel = 3;
    
    public static final int KeyEventTypeDown = 0;
    public static final int KeyEventTypeUp = 1;
    
    public static final int KeyEventCodeBack = 0;
    public static final int KeyEventCodeMenu = 1;

    //--------------------------------------------------------------------------
    // Private Types
    //---
    
    private static class Event
    {
        /**
         * Tag that onDrawFrame checks before casting to the matching subclass.
         */
        public int m_eventType;
        
        public Event(int eventType)
        {
            this.m_eventType = eventType;
        }
    }
    
    private static class TouchEvent extends Event
    {
        public int m_touchType;
        public int m_touchID;
        public float m_touchX;
        public float m_touchY;
        public long m_dt;
        
        public TouchEvent(int touchType, int touckID, float x, float y, long dt)
        {
            super(BFSEngine.EventTypeTouch);
            
            this.m_touchType = touchType;
            this.m_touchID = touckID;
            this.m_touchX = x;
            this.m_touchY = y;
            this.m_dt = dt;
        }
    }
    
    private static class KeyEvent extends Event
    {
        public int m_keyType;
        public int m_keyCode;
        public long m_dt;
        
        public KeyEvent(int keyType, int keyCode, long dt)
        {
            super(BFSEngine.EventTypeKey);
            
            this.m_keyType = keyType;
            this.m_keyCode = keyCode;
            this.m_dt = dt;
        }
    }
    
    private static class WindowEvent extends Event
    {
        public boolean m_hasFocus;
        
        public WindowEvent(boolean hasFocus)
        {
            super(BFSEngine.EventTypeWindow);
            this.m_hasFocus = hasFocus;
        }
    }
    
    /**
     * Keeps a rolling sum of the last 250 frame intervals and logs the average and FPS once each
     * time the ring buffer wraps.
     */
    private static class FrameRateCalculator
    {
        private final int m_sampleCount = 250;
        private long m_time = 0;
        private long m_frameStart = 0;
        private long[] m_samples = new long[m_sampleCount];
        private int m_sampleIndex = 0;

        public void onDrawFrame()
        {
            // The first frame has no previous one, so its interval counts as 0.
            long delta = (this.m_frameStart == 0) ? 0 : System.currentTimeMillis() - this.m_frameStart;
            this.m_frameStart = System.currentTimeMillis();

            // Subtracting the sample about to be overwritten keeps m_time equal to the sum of the
            // array; with all 250 deltas at 16 ms, m_time is 4000, avg 16.0 and FPS 62.5.
            this.m_time = this.m_time - this.m_samples[this.m_sampleIndex] + delta;
            this.m_samples[this.m_sampleIndex] = delta;

            this.m_sampleIndex += 1;

            if (this.m_sampleIndex == this.m_sampleCount)
            {
                this.m_sampleIndex = 0;

                double avg = (double)this.m_time / (double)this.m_sampleCount;
                BFSDebug.i("Frame Average: " + avg);
                BFSDebug.i("Current FPS: " + (1000.0 / avg));
                return;
            }
        }
    }
    
    //-------------------------------------------------------------------------

    private static final int EventTypeTouch = 0;
    private static final int EventTypeKey = 1;
    private static final int EventTypeWindow = 2;
    
    private BFSGLEngineView m_openGLView = null;
    
    /**
     * Null unless the constructor asked for frame-rate logging.
     */
    private FrameRateCalculator m_fps = null;
    
    private boolean m_suspended = false;
    private boolean m_suspending = false;
    private boolean m_resuming = false;
    
    /**
     * Set by onRenderContextCreated and consumed at the start of the next onDrawFrame, so the
     * native callback runs on the GL thread.
     */
    private boolean m_renderContextCreatedCallbackPending = false;
    
    private ArrayList<Event> m_events = null;
    /**
     * Stay -1 until the first onSurfaceChanged.
     */
    private int m_usableDisplayWidth = -1;
    private int m_usableDisplayHeight = -1;
    /**
     * Tells the first surface size, which calls nativeCreate, apart from later size changes.
     */
    private boolean m_created = false;
    private Object m_lifeLock = new Object();
    private Object m_eventLock = new Object();
    private Object m_suspendLock = new Object();
    
    public BFSEngine(boolean calculateFrameRate)
    {
        this.m_events = new ArrayList<Event>();
        
        if(calculateFrameRate)
        {
            this.m_fps = new FrameRateCalculator();
        }
    }
    
    /**
     * Builds a new list holding only window focus events, dropping queued touch and key input so
     * stale input is not delivered after a resume.
     */
    private void clearInputEvents()
    {
        synchronized(this.m_eventLock)
        {
            ArrayList<Event> events = new ArrayList<Event>();
            
            for(Event event : this.m_events)
            {
                if(event.m_eventType == BFSEngine.EventTypeWindow)
                {
                    events.add(event);
                }
            }
            
            this.m_events = events;
        }
    }
    
    /**
     * The view is removed only when its parent is a ViewGroup; this engine keeps its reference, so
     * getGameView still returns it.
     */
    public void detachGameView()
    {
        if (this.m_openGLView != null) {
            ViewParent parent = this.m_openGLView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup)parent;
                group.removeView(this.m_openGLView);
            }
        }
    }
    
    public BFSGLEngineView getGameView()
    {
        return this.m_openGLView;
    }
    
    public int getUsableDisplayHeight()
    {
        return this.m_usableDisplayHeight;
    }
    
    public int getUsableDisplayWidth()
    {
        return this.m_usableDisplayWidth;
    }
    
    /**
     * Creates the view once; later calls do nothing, whatever flags they pass.
     */
    public void initialize(boolean shouldUseOpenGLV2, boolean multisamplingEnabled, boolean wireframeEnabled) {
        if (this.m_openGLView == null) {
            Application context = ApplicationContext.getMainApplicationInstance();
            ApplicationContext.setShouldUseOpenGLV2(shouldUseOpenGLV2);
            if (shouldUseOpenGLV2) {
                BFSDebug.i("BFSEngine: Using OpenGLES 2.0");
                this.m_openGLView = new BFSGL2EngineView(context, multisamplingEnabled, multisamplingEnabled, this);
            }
            else {
                BFSDebug.i("BFSEngine: Using OpenGLES 1.x");
                this.m_openGLView = new BFSGL1EngineView(context, multisamplingEnabled, multisamplingEnabled, this);
            }
        }
    }
    
    public void onDrawFrame(GL10 gl)
    {
        if (this.m_renderContextCreatedCallbackPending) {
            this.m_renderContextCreatedCallbackPending = false;
            NativeBridge.nativeOnRenderContextCreated();
        }
        
        // A pending resume is handled before a pending suspend. While suspended the frame returns
        // before nativeUpdate and before draining events, so input stays queued until the resume
        // path clears it.
        synchronized (this.m_lifeLock) {
            if (this.m_resuming) {
                if (this.m_suspended) {
                    this.clearInputEvents();
                    NativeBridge.nativeResume();
                    this.m_suspended = false;
                }
                this.m_resuming = false;
            }
            else if (this.m_suspending) {
                if (!this.m_suspended) {
                    NativeBridge.nativeSuspend();
                    this.m_suspended = true;
                }
                this.m_suspending = false;
                // Wakes the thread blocked in suspend.
                synchronized (this.m_suspendLock) {
                    this.m_suspendLock.notifyAll();
                }
                // No update or event dispatch on the frame that suspends.
                return;
            }
            else if (this.m_suspended) {
                return;
            }
            
            if (this.m_fps != null) {
                this.m_fps.onDrawFrame();
            }
            
            NativeBridge.nativeUpdate();
        }
        
        // Events are dispatched after nativeUpdate, so input queued during this frame is seen by
        // the native side on the following update.
        synchronized (this.m_eventLock) {
            for(Event event : this.m_events) {
                if (event.m_eventType == BFSEngine.EventTypeTouch) {
                    TouchEvent touchEvent = (TouchEvent)event;
                    NativeBridge.nativeOnTouchEvent(touchEvent.m_touchType, touchEvent.m_touchID, touchEvent.m_touchX, touchEvent.m_touchY, touchEvent.m_dt);
                }
                else if (event.m_eventType == BFSEngine.EventTypeKey) {
                    KeyEvent keyEvent = (KeyEvent)event;
                    NativeBridge.nativeOnKeyEvent(keyEvent.m_keyType, keyEvent.m_keyCode, keyEvent.m_dt);
                }
                else if (event.m_eventType == BFSEngine.EventTypeWindow) {
                    WindowEvent windowEvent = (WindowEvent)event;
                    NativeBridge.nativeOnWindowEvent(windowEvent.m_hasFocus);
                }
            }
            // The list is cleared while still holding the lock, so no event added during dispatch
            // is lost between dispatch and clear.
            this.m_events.clear();
        }
    }
    
    public void onKeyEvent(int keyEventType, int keyEventCode, long dt)
    {
        synchronized(this.m_eventLock)
        {
            this.m_events.add(new KeyEvent(keyEventType, keyEventCode, dt));
        }
    }

    public void onRenderContextCreated()
    {
        this.m_renderContextCreatedCallbackPending = true;
    }
    
    public void onRenderContextDestroyed()
    {
        NativeBridge.nativeOnRenderContextDestroyed();
    }
    
    /**
     * Sizes are stored before taking the lock; the first call creates the native engine with them,
     * later calls report the change.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        this.m_usableDisplayWidth = width;
        this.m_usableDisplayHeight = height;
        
        synchronized(this.m_lifeLock)
        {
            if(this.m_created == false)
            {
                NativeBridge.nativeCreate(width, height);
                this.m_created = true;
            }
            else
            {
                NativeBridge.nativeSurfaceChanged(width, height);
            }
        }
    }
    
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Do Nothing, we depend on the render context callback
    }
    
    public void onTouchEvent(int touchEventType, int touchID, float x, float y, long dt)
    {
        synchronized(this.m_eventLock) {
            this.m_events.add(new TouchEvent(touchEventType, touchID, x, y, dt));
        }
    }
    
    public void onWindowFocusChange(boolean hasFocus) {
        synchronized(this.m_eventLock) {
            this.m_events.add(new WindowEvent(hasFocus));
        }
    }
    
    /**
     * The view is resumed first so the GL thread renders again and sees m_resuming on its next
     * frame; if the engine was not suspended the flag is simply cleared there.
     */
    public void resume() {
        GLSurfaceView view = this.m_openGLView;
        if (view != null) {
            view.onResume();
        }
        synchronized(this.m_lifeLock) {
            this.m_resuming = true;
        }
    }
    
    /**
     * When already suspended, a pending resume is cancelled and this returns without waiting or
     * pausing the view. Otherwise it flags the suspend and blocks until onDrawFrame runs
     * nativeSuspend, which needs the view still rendering; that is why onPause comes only after
     * the wait.
     */
    public void suspend() {
        synchronized(this.m_lifeLock) {
            if (this.m_suspended) {
                if (this.m_resuming) {
                    this.m_resuming = false;
                }
                
                return;
            }
            else {
                this.m_suspending = true;
            }
        }
        
        try
        {
            synchronized (this.m_suspendLock) {
                while (this.m_suspending) this.m_suspendLock.wait();
            }
        }
        catch(Exception e)
        {
            // An interrupted wait is logged and the view is paused anyway.
            BFSDebug.e("BFSEngine.suspend()", e);
        }
        
        GLSurfaceView view = this.m_openGLView;
        if (view != null) {
            view.onPause();
        }
    }
}
