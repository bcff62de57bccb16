/*
 * Ties an engine activity to EGL rendering, bundled assets, a notification service and push
 * registration. The constructor creates the native interface and binds the notification service.
 * setupGL then builds the display, config, context, a small offscreen pbuffer and, once a
 * SurfaceHolder is known, a window surface, each only if still missing. surfaceCreated and
 * surfaceDestroyed add and drop the window surface, with the context kept current on the pbuffer
 * in between, and runGameTick updates, draws and swaps only while a window surface exists. Asset
 * lookups normalize paths, resolve names ending in "any" against the extension list, and cache
 * whether each asset exists. Every EGL step goes through glAssert, which turns a pending EGL error
 * or a failed condition into InternalEGLException.
 */
package com.mirevo.engine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.IBinder;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.mirevo.engine.installs.PhobicInstallReceiver;
import com.mirevo.engine.pushnotifications.Notification;
import com.mirevo.engine.pushnotifications.NotificationListener;
import com.mirevo.engine.pushnotifications.NotificationSubscriber;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class AndroidApp {

	/**
	 * Carries the EGL error code behind the failure. When only a message is given the code stays
	 * EGL_SUCCESS, which marks a failed condition with no EGL error pending.
	 */
	private static class InternalEGLException extends InternalException {
		private static final long serialVersionUID = -6220597083330154872L;
		private int mError = EGL10.EGL_SUCCESS;

		public int getError() {
			return mError;
		}

		public InternalEGLException(String s) {
			super(s);
		}

		public InternalEGLException(String s, int error) {
			super(s);
			mError = error;
		}
	}

	private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private static int EGL_OPENGL_ES2_BIT = 4;

	private static boolean thirdPartyInitialized = false;

	/**
	 * Throws InternalException when native_obj is null, so a caller that needs a native factory
	 * fails at once with the library name in the message.
	 */
	public static void checkLoad(Object native_obj, String obj_name) {
		if (native_obj == null) {
			Logger.e("Call to " + obj_name + " Manager without a valid " + obj_name
					+ " factory");
			throw new InternalException(obj_name + " Library not linked");
		}
	}

	public static boolean getThirdPartyInitialized() {
		return thirdPartyInitialized;
	}

	/**
	 * Class.forName both loads and initializes com.mirevo.engine.<obj_name>Impl. A missing class
	 * is only logged, so the feature stays off without an exception.
	 */
	public static void tryLoad(String obj_name, String display_name) {
		try {
			Class.forName("com.mirevo.engine." + obj_name + "Impl");
			Logger.d("Loaded " + display_name);
		} catch (ClassNotFoundException ex) {
			Logger.d("No " + display_name + " factory, " + display_name + " features will be disabled");
			Logger.d("If desired please make sure the base project references the Phobic "
					+ display_name + " library");
		}
	}

	/**
	 * Caches existence results per normalized asset path, negative results included, so each path
	 * is probed through AssetManager at most once for the life of this object.
	 */
	private HashMap<String, Boolean> mAssetExists = new HashMap<String, Boolean>();

	private AndroidActivity mActivity = null;
	private SurfaceHolder mSurface = null;
	private boolean mNeedsDepthBuffer = false;
	private boolean mNeedsStencilBuffer = false;

	private EGL10 mEGL = null;
	private EGLConfig mEGLConfig = null;
	private EGLContext mEGLContext = null;
	private EGLDisplay mEGLDisplay = null;
	private EGLSurface mEGLSurface = null;

	/**
	 * Small offscreen pbuffer that is made current whenever no window surface is available, so the
	 * context can stay current between window surfaces.
	 */
	private EGLSurface mEGLPSurface = null;
	/**
	 * Surface last made current; setCurrentSurface compares against it to skip redundant
	 * eglMakeCurrent calls.
	 */
	private EGLSurface mCurrentSurface = null;

	private ServiceConnection mServiceConnection = null;

	private PhobicNotificationService mNotificationService = null;

	private PhobicPreferences mPreferences;

	private PhobicNativeInterface mInterface;

	private String mPublisher;

	private String mAppName;

	/**
	 * Stays empty until PushSubscriber receives a registration, and is emptied again on
	 * unregistration.
	 */
	private String pushRegistrationId = "";

	private String pushService = "";

	private String[] mExtensions;

	private SharedPreferences mPrefs;

	public AndroidApp(AndroidActivity activity, String publisher,
			String appName, String[] extensions) {

		mActivity = activity;
		mPublisher = publisher;
		mAppName = appName;

		mPreferences = new PhobicPreferences(mActivity);

		mExtensions = extensions;

		mPrefs = mActivity.getPreferences(Context.MODE_PRIVATE);

		// The native interface is created inside the try, so a missing native library surfaces as
		// InternalException naming the device ABIs.
		try {
			Logger.v("GL Version: "
				    + activity.getResources().getInteger(R.integer.gl_version));
			mInterface = new PhobicNativeInterface(mActivity, this,
					mPublisher, mAppName);
		} catch (UnsatisfiedLinkError err) {
			throw new InternalException("Link Error on CPU: " + Build.CPU_ABI
					+ "," + Build.CPU_ABI2, err);
		}

		// mNotificationService stays null until the bind completes and again after a disconnect.
		// The notification methods below check it and do nothing meanwhile.
		mServiceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mNotificationService = ((PhobicNotificationService.LocalBinder) service).getService();
			}

			public void onServiceDisconnected(ComponentName name) {
				mNotificationService = null;
			}
		};
		mActivity.bindService(new Intent(mActivity, PhobicNotificationService.class),
				mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/** Called by the engine: a notification under each of the ids, delay milliseconds from now. */
	public void scheduleNotification(String[] ids, String text, long delay,
			String heroText, String heroIntentData, boolean hasHeroTimer,
			boolean isHeroWidgetOnly) {
		if (mNotificationService != null) {
			mNotificationService.scheduleNotification(mActivity, ids, text, delay,
					heroText, heroIntentData, hasHeroTimer, isHeroWidgetOnly);
		}
	}

	public void cancelNotification(String id) {
		if (mNotificationService != null) {
			mNotificationService.cancelNotification(id);
		}
	}

	public void cancelAllNotifications() {
		if (mNotificationService != null) {
			mNotificationService.cancelAllNotifications();
		}
	}

	public String getPushRegistrationId() {
		return pushRegistrationId;
	}

	public String getPushService() {
		return pushService;
	}

	public void buildChoiceList(RadioGroup container, String[] options_titles,
			int default_option, String pref) {
		mPreferences.buildChoiceList(container, options_titles, default_option,
				pref);
	}

	public void buildPreferences(ViewGroup container) {
		mPreferences.buildPreferences(container);
	}

	/**
	 * Unbinds first, then detaches the context from every surface before destroying the context
	 * and the pbuffer. Any glAssert failure throws and skips the steps after it.
	 */
	public void destroy() {
		if (mServiceConnection != null) {
			mActivity.unbindService(mServiceConnection);
		}
		mServiceConnection = null;

		if (mEGL != null && mEGLDisplay != null) {
			glAssert(mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT),
					"Couldn't release context");
			if (mEGLContext != null) {
				glAssert(mEGL.eglDestroyContext(mEGLDisplay, mEGLContext),
						"Couldn't destroy context");
			}
			if (mEGLPSurface != null) {
				glAssert(mEGL.eglDestroySurface(mEGLDisplay, mEGLPSurface),
						"Couldn't destroy offscreen surface");
			}
		}
	}

	private void dumpConfig(EGL10 egl, EGLDisplay display, EGLConfig config) {
		int attribs[] = { EGL10.EGL_CONFIG_ID, EGL10.EGL_SURFACE_TYPE,
				EGL10.EGL_BUFFER_SIZE, EGL10.EGL_RED_SIZE,
				EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
				EGL10.EGL_ALPHA_SIZE,
				EGL10.EGL_DEPTH_SIZE,
				EGL10.EGL_STENCIL_SIZE,
				EGL10.EGL_CONFIG_CAVEAT,
				EGL10.EGL_LEVEL,
				EGL10.EGL_MAX_PBUFFER_WIDTH,
				EGL10.EGL_MAX_PBUFFER_HEIGHT,
				EGL10.EGL_MAX_PBUFFER_PIXELS,
				EGL10.EGL_NATIVE_RENDERABLE,
				EGL10.EGL_NATIVE_VISUAL_ID,
				EGL10.EGL_NATIVE_VISUAL_TYPE,
				EGL10.EGL_SAMPLE_BUFFERS,
				EGL10.EGL_SAMPLES,
				EGL10.EGL_TRANSPARENT_TYPE,
		};
		StringBuilder configDump = new StringBuilder();
		for (int i = 0; i < attribs.length; i++) {
			configDump.append(strAttrib(egl, display, config, attribs[i]) + " ");
		}

		Logger.v(configDump);
	}

	private void dumpConfigs(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		for (int index = 0; index < configs.length; ++index) {
			dumpConfig(egl, display, configs[index]);
		}
	}

	/**
	 * Codes without a case, including any outside EGL10, map to "Unknown error".
	 */
	private String eglError(int error) {
		switch (error) {
		case EGL10.EGL_SUCCESS:
			return "Success";
		case EGL10.EGL_NOT_INITIALIZED:
			return "Not initialized";
		case EGL10.EGL_BAD_ACCESS:
			return "Bad access";
		case EGL10.EGL_BAD_ALLOC:
			return "Bad alloc";
		case EGL10.EGL_BAD_ATTRIBUTE:
			return "Bad attribute";
		case EGL10.EGL_BAD_CONFIG:
			return "Bad config";
		case EGL10.EGL_BAD_CONTEXT:
			return "Bad context";
		case EGL10.EGL_BAD_CURRENT_SURFACE:
			return "Bad current surface";
		case EGL10.EGL_BAD_DISPLAY:
			return "Bad display";
		case EGL10.EGL_BAD_MATCH:
			return "Bad match";
		case EGL10.EGL_BAD_NATIVE_PIXMAP:
			return "Bad native pixmap";
		case EGL10.EGL_BAD_NATIVE_WINDOW:
			return "Bad native window";
		case EGL10.EGL_BAD_PARAMETER:
			return "Bad parameter";
		case EGL10.EGL_BAD_SURFACE:
			return "Bad surface";
		}
		return "Unknown error";
	}

	public PhobicNativeInterface getInterface() {
		return mInterface;
	}

	/**
	 * The flag is static, so the subscriber and install receiver are set up once per process
	 * rather than once per instance. It is set even when mActivity is null, and in that case later
	 * calls also do nothing.
	 */
	public void initThirdParty() {
		boolean thirdAlreadyInitialized = thirdPartyInitialized;
		thirdPartyInitialized = true;

		if (!thirdAlreadyInitialized && mActivity != null) {
			// Subscriber registration and listening run on the UI thread, while
			// PhobicInstallReceiver.initThirdParty runs on the calling thread without waiting for
			// them.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					NotificationSubscriber subscriber = new PushSubscriber();
					subscriber.setApp(AndroidApp.this);
					NotificationListener.addSubscriber(subscriber);
					NotificationListener.startListening(mActivity);
				}
			});

			PhobicInstallReceiver.initThirdParty();
		}
	}

	/**
	 * The app's push subscriber: keeps the registration in the app; a push goes to the engine while
	 * the activity is awake, with its custom data as the one key, and to the status bar otherwise.
	 */
	private static class PushSubscriber implements NotificationSubscriber {
		private AndroidApp mApp;

		public void setApp(AndroidApp app) {
			mApp = app;
		}

		/**
		 * A push goes to the engine only while the app exists and the activity is awake. Delivery
		 * runs on the game thread, with the data's string form as the single array element and the
		 * current time in milliseconds.
		 */
		public void receivedNotification(final Notification note, Context context) {
			final AndroidActivity activity = mApp.mActivity;
			if (activity.getApp() != null && activity.isAwake()) {
				activity.runOnGameThread(new Runnable() {
					public void run() {
						PhobicNativeInterface.receivedNotification(
								new String[] { note.getData().toString() },
								note.getMessage(), System.currentTimeMillis());
					}
				});
			} else {
				NotificationListener.defaultNotificationHandler(note, context);
			}
		}

		public void receivedError(Error err, Context context) {
			NotificationListener.defaultErrorHandler(err, context);
		}

		public void sendRegistrationId(String registration_id, String service) {
			mApp.pushRegistrationId = registration_id;
			mApp.pushService = service;
		}

		/**
		 * Both arguments are ignored; any unregistration clears the stored id and service.
		 */
		public void sendUnregistration(String registration_id, String service) {
			mApp.pushRegistrationId = "";
			mApp.pushService = "";
		}
	}

	private String removeRelative(String filename) {
		try {
			// Taken from "/", the canonical path starts with "/", which is dropped here so that asset
			// paths stay relative, e.g. "a/../b.png" becomes "b.png".
			return (new File("/", filename)).getCanonicalPath().substring(1);
		} catch (IOException ex) {
			return filename;
		}
	}

	/**
	 * The last three characters are compared, so the filename must have at least three after
	 * normalization or substring throws. Example: "img/logo.any" with extensions {"png","jpg"}
	 * tries "img/logo.png", then "img/logo.jpg", and returns the first that exists. If none
	 * exists, "img/logo.any" comes back unchanged.
	 */
	public String resource(String filename) {
		filename = removeRelative(filename);
		if (filename.substring(filename.length() - 3).compareTo("any") == 0) {
			for (String ext : mExtensions) {
				String test = filename.substring(0, filename.length() - 3)
						+ ext;
				if (resourceExists(test)) {
					return test;
				}
			}
		}
		return filename;
	}

	/**
	 * For an "any" name the answer is true when some candidate exists. The recursive calls cache
	 * each candidate's own answer, and the "any" name is cached as well.
	 */
	public boolean resourceExists(String filename) {
		filename = removeRelative(filename);
		if (!mAssetExists.containsKey(filename)) {
			boolean result = true;

			if (filename.substring(filename.length() - 3).compareTo("any") == 0) {
				result = false;
				for (String ext : mExtensions) {
					String test = filename.substring(0, filename.length() - 3)
							+ ext;
					if (resourceExists(test)) {
						result = true;
						break;
					}
				}
			} else {
				try {
					// Opening the asset is the existence test; the stream is closed unread.
					mActivity.getAssets().open(filename).close();
				} catch (IOException ex) {
					result = false;
				}
			}

			mAssetExists.put(filename, result);
		}
		return mAssetExists.get(filename).booleanValue();
	}

	/**
	 * Resolves an "any" name the way resource does. If no candidate exists, openFd is asked for
	 * the literal "any" name.
	 */
	public AssetFileDescriptor resourceFD(String filename) throws IOException {
		filename = removeRelative(filename);
		if (filename.substring(filename.length() - 3).compareTo("any") == 0) {
			for (String ext : mExtensions) {
				if (resourceExists(filename.substring(0,
						filename.length() - 3) + ext)) {
					filename = filename.substring(0, filename.length() - 3)
							+ ext;
					break;
				}
			}
		}

		return mActivity.getAssets().openFd(filename);
	}

	/**
	 * Resolves names the same way as resourceFD but opens a stream instead of a file descriptor.
	 */
	public InputStream resourceStream(String filename) throws IOException {
		filename = removeRelative(filename);
		if (filename.substring(filename.length() - 3).compareTo("any") == 0) {
			for (String ext : mExtensions) {
				if (resourceExists(filename.substring(0,
						filename.length() - 3) + ext)) {
					filename = filename.substring(0, filename.length() - 3)
							+ ext;
					break;
				}
			}
		}

		return mActivity.getAssets().open(filename);
	}

	public String[] resources(String directory) throws IOException {
		return mActivity.getAssets().list(directory);
	}

	/**
	 * Draws only while a window surface exists. When update returns false nothing is drawn and the
	 * thread sleeps 1 ms, so the tick loop does not spin. The surface is checked again before the
	 * swap, so a surface cleared in the meantime is never swapped.
	 */
	public void runGameTick() {
		if (mEGLSurface != null) {
			if (mInterface.update()) {
				if (mInterface.drawFrame()) {
					if (mEGLSurface != null) {
						mEGL.eglSwapBuffers(mEGLDisplay, mEGLSurface);
					}
				}
			} else {
				try {
					Thread.sleep(1);
				} catch (InterruptedException ex) {
				}
			}
		}
	}

	/**
	 * Each EGL object is created only if it is still null, so the method can run again after
	 * surfaceDestroyed and rebuild just the window surface. The window surface needs mSurface from
	 * surfaceCreated; until then only the pbuffer is current.
	 */
	public void setupGL(boolean needs_depth, boolean needs_stencil) {
		mNeedsDepthBuffer = needs_depth;
		mNeedsStencilBuffer = needs_stencil;

		if (mEGL == null) {
			mEGL = (EGL10) EGLContext.getEGL();
		}

		if (mEGLDisplay == null) {
			mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

			glAssert(mEGLDisplay != EGL10.EGL_NO_DISPLAY,
					"Couldn't get EGL display");

			int[] version = new int[2];
			glAssert(mEGL.eglInitialize(mEGLDisplay, version),
					"Couldn't get EGL");

			Logger.v("Got EGL v" + version[0] + "." + version[1]);
		}

		if (mEGLConfig == null) {
			// eglChooseConfig is called twice: first with no array to learn how many configs
			// match, then to fill an array of that size.
			int configs_available[] = new int[1];
			int attrib[] = new int[] { EGL10.EGL_BLUE_SIZE, 8,
					EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_RED_SIZE, 8,
					EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_ALPHA_SIZE, 0,
					EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_NONE,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };

			mEGL.eglChooseConfig(mEGLDisplay, attrib, null, 0,
					configs_available);

			glAssert(configs_available[0] != 0, "Couldn't get EGL configs");

			EGLConfig[] configs = new EGLConfig[configs_available[0]];

			Logger.v("Got " + configs_available[0] + " configs");

			mEGL.eglChooseConfig(mEGLDisplay, attrib, configs,
					configs_available[0], configs_available);

			dumpConfigs(mEGL, mEGLDisplay, configs);

			// Takes the first config whose depth and stencil presence match the request exactly,
			// in both directions. Example: with depth needed and stencil not, a config with depth
			// 16 and stencil 8 is skipped, and one with depth 24 and stencil 0 is chosen.
			for (int index = 0; index < configs.length; ++index) {
				EGLConfig config = configs[index];

				int[] depth = new int[1];
				int[] stencil = new int[1];

				mEGL.eglGetConfigAttrib(mEGLDisplay, config, EGL10.EGL_DEPTH_SIZE, depth);
				mEGL.eglGetConfigAttrib(mEGLDisplay, config, EGL10.EGL_STENCIL_SIZE, stencil);

				if ((mNeedsDepthBuffer && depth[0] == 0)
						|| (!mNeedsDepthBuffer && depth[0] != 0)) {
					continue;
				}
				if ((mNeedsStencilBuffer && stencil[0] == 0)
						|| (!mNeedsStencilBuffer && stencil[0] != 0)) {
					continue;
				}

				mEGLConfig = config;
				break;
			}

			glAssert(mEGLConfig != null,
					"Couldn't find matching EGL configuration");

			Logger.v("Selected config: ");
			dumpConfig(mEGL, mEGLDisplay, mEGLConfig);
		}

		if (mEGLContext == null) {
			int context_attrib_list[] = { EGL_CONTEXT_CLIENT_VERSION, 2,
					EGL10.EGL_NONE };

			mEGLContext = mEGL.eglCreateContext(mEGLDisplay, mEGLConfig,
					EGL10.EGL_NO_CONTEXT, context_attrib_list);

			glAssert(mEGLContext != null, "Couldn't get EGL context");
			Logger.v("Made new EGLContext");
		}

		if (mEGLSurface == null && mSurface != null) {
			int attrib_list[] = { EGL10.EGL_NONE };
			Logger.v("mSurface = " + mSurface + "," + this);
			EGLSurface surface = mEGL.eglCreateWindowSurface(mEGLDisplay,
					mEGLConfig, mSurface, attrib_list);

			glAssert(surface != null, "Couldn't get EGL surface");

			mEGLSurface = surface;

			Logger.v("Made new EGLSurface");
		}

		// A 4x4 pbuffer is made current so the context is usable before any window surface exists.
		if (mEGLPSurface == null) {
			int attrib_list[] = { EGL10.EGL_WIDTH, 4, EGL10.EGL_HEIGHT, 4,
					EGL10.EGL_NONE };
			EGLSurface surface = mEGL.eglCreatePbufferSurface(mEGLDisplay,
					mEGLConfig, attrib_list);

			glAssert(surface != null, "Couldn't get EGL PBuffer");

			mEGLPSurface = surface;

			setCurrentSurface(mEGLPSurface);
			Logger.v("Made new EGLPSurface");
		}

		// When a window surface exists, it replaces the pbuffer as the current surface.
		if (mEGLSurface != null) {
			setCurrentSurface(mEGLSurface);
		}

		Logger.v("setupGL successful");
	}

	/**
	 * eglGetError is read first, so a pending EGL error throws with its code even when in_assert
	 * is true. Otherwise only a false in_assert throws, with code EGL_SUCCESS. Each exception is
	 * printed before it is thrown.
	 */
	private void glAssert(boolean in_assert, String message) {
		int code = mEGL.eglGetError();
		if (code != EGL10.EGL_SUCCESS) {
			new InternalEGLException(message + ": " + eglError(code), code)
					.printStackTrace();
			throw new InternalEGLException(message + ": " + eglError(code), code);
		} else if (!in_assert) {
			new InternalEGLException(message).printStackTrace();
			throw new InternalEGLException(message);
		}
	}

	private void setCurrentSurface(EGLSurface surface) {
		if (surface == mCurrentSurface) {
			return;
		}
		glAssert(
				mEGL.eglMakeCurrent(mEGLDisplay, surface, surface, mEGLContext),
				"Couldn't make context current");
		mCurrentSurface = surface;
	}

	public void surfaceChanged(int width, int height, float scale) {
		if (mInterface != null) {
			mInterface.surfaceChanged(width, height, scale);
		}
	}

	/**
	 * Returns without touching EGL when the holder or its surface is missing or invalid. An
	 * EGL_BAD_NATIVE_WINDOW error from setupGL is swallowed, and mInterface.surfaceCreated is then
	 * not called; other EGL errors propagate.
	 */
	public void surfaceCreated(SurfaceHolder surface) {
		mSurface = surface;

		if (mSurface == null || mSurface.getSurface() == null
				|| !mSurface.getSurface().isValid()) {
			return;
		}

		if (mEGLSurface == null) {
			try {
				setupGL(mNeedsDepthBuffer, mNeedsStencilBuffer);
			} catch (InternalEGLException ex) {
				if (ex.getError() == EGL10.EGL_BAD_NATIVE_WINDOW) {
					return;
				} else {
					throw ex;
				}
			}
		}

		mInterface.surfaceCreated();
	}

	/**
	 * After the window surface is destroyed the pbuffer is made current, so the context stays
	 * current with no window. The engine is notified even when no window surface existed.
	 */
	public void surfaceDestroyed() {
		if (mEGLSurface != null) {
			mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);

			mEGLSurface = null;

			setCurrentSurface(mEGLPSurface);
		}

		mSurface = null;

		if (mInterface != null) {
			mInterface.surfaceDestroyed();
		}
	}

	/**
	 * The result of eglGetConfigAttrib is not checked directly; glAssert(true, ...) throws only if
	 * EGL reports an error.
	 */
	private String strAttrib(EGL10 egl, EGLDisplay display, EGLConfig config,
			int attrib) {
		int[] value = new int[1];
		egl.eglGetConfigAttrib(display, config, attrib, value);

		glAssert(true, "Couldn't get config attrib " + attribLabel(attrib));

		return attribLabel(attrib) + ": " + value[0];
	}

	private String attribLabel(int attrib) {
		switch (attrib) {
		case EGL10.EGL_BUFFER_SIZE:
			return "Buffer Size";
		case EGL10.EGL_ALPHA_SIZE:
			return "Alpha Size";
		case EGL10.EGL_BLUE_SIZE:
			return "Blue Size";
		case EGL10.EGL_GREEN_SIZE:
			return "Green Size";
		case EGL10.EGL_RED_SIZE:
			return "Red Size";
		case EGL10.EGL_DEPTH_SIZE:
			return "Depth Size";
		case EGL10.EGL_STENCIL_SIZE:
			return "Stencil Size";
		case EGL10.EGL_CONFIG_CAVEAT:
			return "Config Caveat";
		case EGL10.EGL_CONFIG_ID:
			return "Config Id";
		case EGL10.EGL_LEVEL:
			return "Framebuffer Level";
		case EGL10.EGL_MAX_PBUFFER_HEIGHT:
			return "Max PBuffer Height";
		case EGL10.EGL_MAX_PBUFFER_PIXELS:
			return "Max PBuffer Pixels";
		case EGL10.EGL_MAX_PBUFFER_WIDTH:
			return "Max PBuffer Width";
		case EGL10.EGL_NATIVE_RENDERABLE:
			return "Native Renderable";
		case EGL10.EGL_NATIVE_VISUAL_ID:
			return "Native Visual Id";
		case EGL10.EGL_NATIVE_VISUAL_TYPE:
			return "Native Visual Type";
		case EGL10.EGL_SAMPLES:
			return "Samples";
		case EGL10.EGL_SAMPLE_BUFFERS:
			return "Sample Buffers";
		case EGL10.EGL_SURFACE_TYPE:
			return "Surface Type";
		case EGL10.EGL_TRANSPARENT_TYPE:
			return "Transparent Type";
		default:
			return "Unknown";
		}
	}
}
