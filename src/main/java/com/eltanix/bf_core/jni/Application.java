/*
 * Declares static native entry points that Java calls to pass application lifecycle changes and
 * opened deep links, as DeepLinkData, to native code; their library must be loaded first, or a
 * call throws UnsatisfiedLinkError.
 */
package com.eltanix.bf_core.jni;

import com.eltanix.bf_core.application.DeepLinkData;

public class Application
{
	/*
	 * 	Lifecycle callbacks.
	 */
	public static native void onApplicationLaunch();
	public static native void onApplicationPause( long pauseTime );
	public static native void onApplicationResignActive();
	public static native void onApplicationBecomeActive();
	public static native void onApplicationEnterForeground();
	public static native void onApplicationExitForeground();
	
	// App Links callback
	public static native void onHandleUrl( DeepLinkData deepLinkData );
}
