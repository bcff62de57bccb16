/*
 * Picks an EGL config for GLSurfaceView from per-channel {minimum, requested} bit sizes and a
 * context level. chooseConfig first asks eglChooseConfig for every config meeting the minimums and
 * the renderable type. It hands that list to chooseExactConfig, which wants the requested colour
 * sizes exactly, and if that finds none to chooseClosestConfig, which takes the smallest colour
 * mismatch. Both passes skip slow configs and read attributes through findConfigAttrib. The
 * setters must run before GLSurfaceView calls chooseConfig, and printConfig and printConfigs only
 * log attributes for debugging.
 */
package com.eltanix.bf_core.opengl;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;

import com.eltanix.bf_core.debug.BFSDebug;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

final class BFSEGLConfigChooser implements GLSurfaceView.EGLConfigChooser {
	/**
	 * Sent as the EGL_RENDERABLE_TYPE value, chosen by mContextLevel.
	 */
	private static int EGL_OPENGL_ES_BIT = 1;
	private static int EGL_OPENGL_ES2_BIT = 4;
	
	/**
	 * Each pair is {minimum, requested}: index 0 filters eglChooseConfig and sets the depth and
	 * stencil floor for the closest match, while index 1 is the exact-match target and the
	 * reference for colour distance.
	 */
	protected int[] mRedSize = {4, 5};	
	protected int[] mGreenSize = {4, 6};
	protected int[] mBlueSize = {4, 5};
	protected int[] mAlphaSize = {0, 0};
	
	protected int[] mDepthSize = {0, 0};
	protected int[] mStencilSize = {0, 0};
	
	/**
	 * Only 2 selects EGL_OPENGL_ES2_BIT; any other value selects EGL_OPENGL_ES_BIT.
	 */
	protected int mContextLevel = 1;
	
	/**
	 * Returns the first config, in the order EGL listed them, that passes every test below, or
	 * null if none does.
	 */
	private EGLConfig chooseExactConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		for (EGLConfig config : configs) {
			//  Skip slow configurations
			if (findConfigAttrib(egl, display, config, EGL10.EGL_CONFIG_CAVEAT, 0) == EGL10.EGL_SLOW_CONFIG) {
				continue;
			}
			
			//  Depth and stencil must meet or exceed our minimum requirements
			int depth = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
			int stencil = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
			
			// Uses the requested sizes, not the minimums, so with depth {16, 24} a 16-bit depth
			// config is rejected here though chooseClosestConfig may still take it.
			if (depth < mDepthSize[1] || stencil < mStencilSize[1])	{
				continue;
			}
			
			//  Color buffer depths have to match exactly what we asked for
			int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
			int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
			int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
			int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
			
			// A failed query reads as 0, so a config whose alpha query failed still matches a
			// requested alpha of 0.
			if (!(r == mRedSize[1] && g == mGreenSize[1] && b == mBlueSize[1] && a == mAlphaSize[1])) {
				continue;
			}
			
			return config;
		}
		
		return null;
    }
	
	/**
	 * Returns defaultValue when eglGetConfigAttrib reports failure; every caller passes 0.
	 */
	private static int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
		int value[] = new int[1];
		
		if (egl.eglGetConfigAttrib(display, config, attribute, value))  {
			return value[0];
		}
		
		return (defaultValue);
	}

	@SuppressLint("DefaultLocale")
	public static void printConfig(EGL10 egl, EGLDisplay display, EGLConfig config) {
		// Parallel to names: entry i here is logged under names[i], so both arrays must keep the
		// same order and length.
		int[] attributes = { 
				EGL10.EGL_BUFFER_SIZE, EGL10.EGL_ALPHA_SIZE,
				EGL10.EGL_BLUE_SIZE, EGL10.EGL_GREEN_SIZE,
				EGL10.EGL_RED_SIZE, EGL10.EGL_DEPTH_SIZE,
				EGL10.EGL_STENCIL_SIZE, EGL10.EGL_CONFIG_CAVEAT,
				EGL10.EGL_CONFIG_ID, EGL10.EGL_LEVEL,
				EGL10.EGL_MAX_PBUFFER_HEIGHT, EGL10.EGL_MAX_PBUFFER_PIXELS,
				EGL10.EGL_MAX_PBUFFER_WIDTH, EGL10.EGL_NATIVE_RENDERABLE,
				EGL10.EGL_NATIVE_VISUAL_ID, EGL10.EGL_NATIVE_VISUAL_TYPE,
				0x3030, // EGL_PRESERVED_RESOURCES
				EGL10.EGL_SAMPLES, EGL10.EGL_SAMPLE_BUFFERS,
				EGL10.EGL_SURFACE_TYPE, EGL10.EGL_TRANSPARENT_TYPE,
				EGL10.EGL_TRANSPARENT_RED_VALUE, EGL10.EGL_TRANSPARENT_GREEN_VALUE,
				EGL10.EGL_TRANSPARENT_BLUE_VALUE,
				0x3039, // EGL_BIND_TO_TEXTURE_RGB
				0x303A, // EGL_BIND_TO_TEXTURE_RGBA
				0x303B, // EGL_MIN_SWAP_INTERVAL
				0x303C, // EGL_MAX_SWAP_INTERVAL
				EGL10.EGL_LUMINANCE_SIZE, EGL10.EGL_ALPHA_MASK_SIZE,
				EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RENDERABLE_TYPE,
				0x3042 // EGL_CONFORMANT
		};
		
		String[] names = { 
				"EGL_BUFFER_SIZE", "EGL_ALPHA_SIZE",
				"EGL_BLUE_SIZE", "EGL_GREEN_SIZE", 
				"EGL_RED_SIZE", "EGL_DEPTH_SIZE",
				"EGL_STENCIL_SIZE", "EGL_CONFIG_CAVEAT",
				"EGL_CONFIG_ID", "EGL_LEVEL",
				"EGL_MAX_PBUFFER_HEIGHT", "EGL_MAX_PBUFFER_PIXELS",
				"EGL_MAX_PBUFFER_WIDTH", "EGL_NATIVE_RENDERABLE",
				"EGL_NATIVE_VISUAL_ID", "EGL_NATIVE_VISUAL_TYPE",
				"EGL_PRESERVED_RESOURCES", "EGL_SAMPLES",
				"EGL_SAMPLE_BUFFERS", "EGL_SURFACE_TYPE",
				"EGL_TRANSPARENT_TYPE", "EGL_TRANSPARENT_RED_VALUE",
				"EGL_TRANSPARENT_GREEN_VALUE", "EGL_TRANSPARENT_BLUE_VALUE",
				"EGL_BIND_TO_TEXTURE_RGB", "EGL_BIND_TO_TEXTURE_RGBA",
				"EGL_MIN_SWAP_INTERVAL", "EGL_MAX_SWAP_INTERVAL",
				"EGL_LUMINANCE_SIZE", "EGL_ALPHA_MASK_SIZE",
				"EGL_COLOR_BUFFER_TYPE", "EGL_RENDERABLE_TYPE",
				"EGL_CONFORMANT"
		};
		
		int value[] = new int[1];
		
		for (int i = 0; i < attributes.length; i++) {
			int attribute = attributes[i];
			String name = names[i];
			
			if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
				BFSDebug.i(String.format("BFSEGLConfigChooser: %s: %d\n", name, value[0]));
			} else {
				BFSDebug.w(String.format("BFSEGLConfigChooser: %s: failed\n", name));
			
				// Calls eglGetError until it returns EGL_SUCCESS, clearing the error left by the
				// failed query before the next attribute is read.
				while (egl.eglGetError() != EGL10.EGL_SUCCESS) {
					;
				}
			}
		}
	}

	@SuppressLint("DefaultLocale")
	public static void printConfigs(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		final int numConfigs = configs.length;
		
		BFSDebug.i(String.format("BFSEGLConfigChooser: %d configurations", numConfigs));
		
		for (int i = 0; i < numConfigs; i++) {
			BFSDebug.i(String.format("\n\nBFSEGLConfigChooser: Configuration %d:\n", i));
			
			printConfig(egl, display, configs[i]);
		}
	}

	/**
	 * Sums the absolute differences between each colour size and its requested size and keeps the
	 * smallest. Strict less-than lets the earliest config win ties, and null is returned when
	 * every config is skipped.
	 */
	public EGLConfig chooseClosestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		EGLConfig closest = null;
		int smallestDiff = 1000;
		
		for (EGLConfig config : configs) {
			//  Skip slow configurations
			if (findConfigAttrib(egl, display, config, EGL10.EGL_CONFIG_CAVEAT, 0) == EGL10.EGL_SLOW_CONFIG) {
				continue;
			}
			
			//  Depth and stencil must meet or exceed our minimum requirements
			int depth = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
			int stencil = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
			
			// Here the minimums apply, unlike in the exact pass.
			if (depth < mDepthSize[0] || stencil < mStencilSize[0])	{
				continue;
			}
			
			//  Find the config with the smallest number of mismatched color buffer bits.
			int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
			int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
			int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
			int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
			
			// For requested 5/6/5/0, an 8/8/8/8 config scores 3+2+3+8 = 16 and a 5/6/5/8 config
			// scores 8, so the latter is kept.
			int diff = Math.abs(r - mRedSize[1]) + Math.abs(g - mGreenSize[1]) + 
					Math.abs(b - mBlueSize[1]) + Math.abs(a - mAlphaSize[1]);
		
			if (diff < smallestDiff) {
				closest = config;
				
				smallestDiff = diff;
			}
		}
		
		return closest;
    }

    /**
     * Counts matching configs first with a null array, then allocates exactly that many and
     * fetches them, and passes the list to the exact pass and, if that returns null, to the
     * closest pass.
     */
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
    	//  Setup for the correct rendering type
    	int eglRenderableType = mContextLevel == 2 ? EGL_OPENGL_ES2_BIT : EGL_OPENGL_ES_BIT;
    	
        //  Build the attribute list for the actual call
    	int[] attributes = {
    		EGL10.EGL_RED_SIZE, mRedSize[0],
    		EGL10.EGL_GREEN_SIZE, mGreenSize[0],
    		EGL10.EGL_BLUE_SIZE, mBlueSize[0],
    		EGL10.EGL_ALPHA_SIZE, mAlphaSize[0],
    		EGL10.EGL_DEPTH_SIZE, mDepthSize[0],
    		EGL10.EGL_STENCIL_SIZE, mStencilSize[0],
    		EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_NONE,
    		EGL10.EGL_RENDERABLE_TYPE, eglRenderableType,
    		EGL10.EGL_NONE
        };
    				
        //  Query for the number of configurations
        int[] count = new int[1];
        
        // Only count is read; the boolean result is not checked.
        egl.eglChooseConfig(display, attributes, null, 0, count);
    		  
        int numConfigs = count[0];
        
        EGLConfig chosenConfig;
        
        //  Make sure we actually found some
        if (numConfigs <= 0) {
            BFSDebug.e("BFSGLConfigChooser: No configs found!");
            
            chosenConfig = null;
        } else {
            //  Call for the actual configuration and try to find the exact match
            EGLConfig[] configs = new EGLConfig[numConfigs];
              
            egl.eglChooseConfig(display, attributes, configs, numConfigs, count);

            chosenConfig = chooseExactConfig(egl, display, configs);
            
            if (chosenConfig == null) {
                chosenConfig = chooseClosestConfig(egl, display, configs);
            }
        }
          
        // Logged for either route to null: no candidates at all, or none surviving the slow, depth
        // and stencil checks.
        if (chosenConfig == null) {
            BFSDebug.e("BFSGLConfigChooser: No configs found!");
        }
    	
        return chosenConfig;
    }

	/**
	 * Each setter replaces the whole pair and only affects later chooseConfig calls; the order in
	 * which setters are called does not matter.
	 */
	public void setAlphaSize(int minimum, int requested) {
		mAlphaSize = new int[] { minimum, requested };
	}

	public void setBlueSize(int minimum, int requested) {
		mBlueSize = new int[] { minimum, requested };
	}

	public void setContextLevel(int contextLevel) {
		mContextLevel = contextLevel;
	}

	public void setDepthSize(int minimum, int requested) {
		mDepthSize = new int[] { minimum, requested };
	}

	public void setGreenSize(int minimum, int requested) {
		mGreenSize = new int[] { minimum, requested };
	}

	public void setRedSize(int minimum, int requested) {
		mRedSize = new int[] { minimum, requested };
	}

	public void setStencilSize(int minimum, int requested) {
		mStencilSize = new int[] { minimum, requested };
	}
}
