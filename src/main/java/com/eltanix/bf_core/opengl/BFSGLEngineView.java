/*
 * A GLSurfaceView that keeps a reference to its engine and turns each touch MotionEvent into
 * per-pointer down, up, move or cancel calls on that engine. Each call carries the pointer id,
 * coordinates and event time. A helper drains and logs pending EGL errors for GL setup code.
 */
package com.eltanix.bf_core.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.eltanix.bf_core.application.BFSEngine;
import com.eltanix.bf_core.debug.BFSDebug;

import javax.microedition.khronos.egl.EGL10;

/** \class BFSGLEngineView
 * This class extends the GLSurfaceView class to provide a
 * touch handler and to hold the associated BFSEngine object.
 */
public class BFSGLEngineView extends GLSurfaceView
{
	/**
	 * The engine is stored once here; onTouchEvent dereferences it without a check, so it must be
	 * non-null.
	 */
	public BFSGLEngineView(Context context,BFSEngine engine)
	{
		super(context);
		m_engine = engine;
	}

	// Logs all pending EGL errors
	protected static void checkEglError(String prompt, EGL10 egl)
	{
		int error;
		// eglGetError returns and clears one error code per call, so the loop runs until
		// EGL_SUCCESS and logs every queued error.
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS)
		{
			BFSDebug.e(String.format("BFSGLEngineView: %s: EGL error: 0x%x", prompt, error));
		}
	}

	// Gets the engine
	public BFSEngine getEngine()
	{
		return m_engine;
	}

	// Captures touch events and passes them to the engine
	public boolean onTouchEvent(final MotionEvent motionEvent)
	{
		// Pointer-down and pointer-up are matched on the masked action, whatever the pointer index.
		int action = motionEvent.getAction();
		// The count includes every pointer currently down, so the loops below report all of them,
		// not only the one that changed.
		int nPointers = motionEvent.getPointerCount();

		// The raw action is compared here, so this branch matches only the first finger going
		// down, with no index bits set.
		if( action == MotionEvent.ACTION_DOWN )
		{
			for( int touchIndex = 0; touchIndex < nPointers; ++touchIndex )
			{
				int pointerId = motionEvent.getPointerId(touchIndex);
				float x = motionEvent.getX(touchIndex);
				float y = motionEvent.getY(touchIndex);
				long time = motionEvent.getEventTime();
				m_engine.onTouchEvent( BFSEngine.TouchEventTypeDown, pointerId, x, y, time );
			}
		}
		else if( (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN )
		{
			// The pointer index sits in the high bits of the action, e.g. 0x0105 masks to 5
			// (pointer down) and gives index (0x0105 & 0xff00) >> 8 = 1.
			int touchIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK)>> MotionEvent.ACTION_POINTER_ID_SHIFT;
			int pointerId = motionEvent.getPointerId(touchIndex);
			float x = motionEvent.getX(touchIndex);
			float y = motionEvent.getY(touchIndex);
			long time = motionEvent.getEventTime();
			m_engine.onTouchEvent( BFSEngine.TouchEventTypeDown, pointerId, x, y, time );
		}
		else if( action == MotionEvent.ACTION_UP )
		{
			for( int touchIndex = 0; touchIndex < nPointers; ++touchIndex )
			{
				int pointerId = motionEvent.getPointerId(touchIndex);
				float x = motionEvent.getX(touchIndex);
				float y = motionEvent.getY(touchIndex);
				long time = motionEvent.getEventTime();
				m_engine.onTouchEvent( BFSEngine.TouchEventTypeUp, pointerId, x, y, time );
			}
		}
		else if( (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP )
		{
			int touchIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK)>> MotionEvent.ACTION_POINTER_ID_SHIFT;
			int pointerId = motionEvent.getPointerId(touchIndex);
			float x = motionEvent.getX(touchIndex);
			float y = motionEvent.getY(touchIndex);
			long time = motionEvent.getEventTime();
			m_engine.onTouchEvent( BFSEngine.TouchEventTypeUp, pointerId, x, y, time );
		}
		else if( action == MotionEvent.ACTION_MOVE )
		{
			// Move events batch intermediate samples; replaying them oldest first hands the engine
			// every sample in order.
			int nHistory = motionEvent.getHistorySize();
			for( int historyIndex = 0; historyIndex < nHistory; ++historyIndex )
			{
				for( int touchIndex = 0; touchIndex < nPointers; ++touchIndex )
				{
					int pointerId = motionEvent.getPointerId(touchIndex);
					float x = motionEvent.getHistoricalX(touchIndex,historyIndex);
					float y = motionEvent.getHistoricalY(touchIndex,historyIndex);
					// Historical time depends only on the history index, so all pointers in one
					// sample share the same time.
					long time = motionEvent.getHistoricalEventTime(historyIndex);
					m_engine.onTouchEvent( BFSEngine.TouchEventTypeMove, pointerId, x, y, time );
				}
			}

			/* Process the actual move point after the history so we have the most up to date position */
			for( int touchIndex = 0; touchIndex < nPointers; ++touchIndex )
			{
				int pointerId = motionEvent.getPointerId(touchIndex);
				float x = motionEvent.getX(touchIndex);
				float y = motionEvent.getY(touchIndex);
				long time = motionEvent.getEventTime();
				m_engine.onTouchEvent( BFSEngine.TouchEventTypeMove, pointerId, x, y, time );
			}
		}
		else if( action == MotionEvent.ACTION_CANCEL )
		{
			for( int touchIndex = 0; touchIndex < nPointers; ++touchIndex )
			{
				int pointerId = motionEvent.getPointerId(touchIndex);
				float x = motionEvent.getX(touchIndex);
				float y = motionEvent.getY(touchIndex);
				long time = motionEvent.getEventTime();
				m_engine.onTouchEvent( BFSEngine.TouchEventTypeCancel, pointerId, x, y, time );
			}
		}
		else
		{
			// Returning false for any other action, such as a hover or outside touch, leaves the
			// event unconsumed.
			return false;
		}

		return true;
	}

	private BFSEngine m_engine;
}
