/*
 * Configures the engine view to render with OpenGL ES 1.x. The constructor sets a translucent
 * surface format when asked and installs a ContextFactory that creates client-version-1 contexts
 * and tells the BFSEngine when they are created and destroyed. It also installs a
 * BFSEGLConfigChooser aimed at 8/8/8/8 or 5/6/5 colour. Both the factory and the chooser are set
 * before setRenderer, which GLSurfaceView requires.
 */
package com.eltanix.bf_core.opengl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.eltanix.bf_core.application.BFSEngine;
import com.eltanix.bf_core.debug.BFSDebug;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class BFSGL1EngineView extends BFSGLEngineView {
	//	Context factory that creates OpenGL ES 1.x contexts
	private static class ContextFactory implements GLSurfaceView.EGLContextFactory	{
		/**
		 * Attribute key for the client version requested in attrib_list.
		 */
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		
		private BFSEngine m_engine;
		
		public ContextFactory(BFSEngine engine)	{
			m_engine = engine;
		}

		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
			BFSDebug.i("BFSGL1EngineView: Creating OpenGL ES 1.x context");
            
			checkEglError("Before eglCreateContext", egl);
            
			//  Try for an OpenGL ES 1.x context
            final int[] attrib_list = {
            		EGL_CONTEXT_CLIENT_VERSION,
            		1,
            		EGL10.EGL_NONE
            };
            
            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);

            checkEglError("After eglCreateContext", egl);

            // Called after the context exists and before it is returned to GLSurfaceView.
            m_engine.onRenderContextCreated();

            return context;
		}

		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)	{
            BFSDebug.i("BFSGL1EngineView: Destroying context");
            
            // Notified before eglDestroyContext, while the context still exists.
            m_engine.onRenderContextDestroyed();
            
            egl.eglDestroyContext(display, context);
		}
	}
	
	public BFSGL1EngineView(Context context, boolean translucent, boolean depth, BFSEngine renderer) {
		super(context, renderer);

		//  Okay create the view and set the requisite physical attributes
		if (translucent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}

		//  Special context creator
		setEGLContextFactory(new ContextFactory(renderer));
		
		BFSEGLConfigChooser chooser;

		if (translucent) {
			chooser = new BFSEGLConfigChooser();
			
			//  32-bit
			chooser.setRedSize(4, 8);
			chooser.setGreenSize(4, 8);
			chooser.setBlueSize(4, 8);
			chooser.setAlphaSize(4, 8);
			// With depth, at least 16 bits are required and 24 are the exact-match target; without
			// it both are 0 and any depth passes.
			chooser.setDepthSize(depth ? 16 : 0, depth ? 24 : 0);
			
			setEGLConfigChooser(chooser);
		}
		else
		{
			chooser = new BFSEGLConfigChooser();
			// Alpha stays at the chooser's default {0, 0}, and context level stays 1, so the ES 1
			// renderable bit is requested.
			chooser.setRedSize(4, 5);
			chooser.setGreenSize(4, 6);
			chooser.setBlueSize(4, 5);
			chooser.setDepthSize(depth ? 16 : 0, depth ? 24 : 0);

			setEGLConfigChooser(chooser);
		}

		//  Assign the required rendering callback
		setRenderer(renderer);
		
		//  Preserve that context!
		setPreserveEGLContextOnPause(true);
	}
}
