package com.eltanix.bf_core.jni;

/**
 * The engine's entry points for start-up, the render loop and input. These native entry points
 * must match symbols in the loaded native library "game".
 */
public class NativeBridge
{
	public static native void nativeStart();
	public static native void nativeCreate( int width, int height );
	public static native void nativeSurfaceChanged( int width, int height );
	public static native void nativeUpdate();
	public static native void nativeSuspend();
	public static native void nativeResume();
	public static native void nativeOnRenderContextCreated();
	public static native void nativeOnRenderContextDestroyed();
	public static native void nativeOnTouchEvent( int type, int id, float x, float y, long time );
	public static native void nativeOnKeyEvent( int type, int code, long time );
	public static native void nativeOnWindowEvent( boolean hasFocus );
}
