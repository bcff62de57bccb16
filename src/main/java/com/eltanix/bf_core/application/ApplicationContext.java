/*
 * Holds process-wide engine state in static fields and a synchronized string-keyed object store,
 * so any class can reach the main application, activity, handler and thread without passing them
 * around. onCreate must run first: it registers the lifecycle provider, stores the application, a
 * main-looper Handler and the calling thread, reads configuration.json into a build configuration
 * and parameter map, turns debug logging on for Debug builds, and bumps a persisted launch
 * counter. The package, preference, asset and posting helpers all read those stored entries, so
 * before onCreate they get null back from the store. Repeated onCreate calls return at once.
 */
package com.eltanix.bf_core.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.filesystem.BFSAssetFile;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ApplicationContext
{
    /**
     * Build flavour taken from the "configuration" key of configuration.json; stays Release when
     * the file or key is missing or holds any other value.
     */
    static public enum Configuration 
    {
        Debug,
        Release;
    };
    
    /**
     * Supplied to onCreate and handed back unchanged by getRenderBuffferSize; this class never
     * calls its methods.
     */
    static public interface RenderBufferSize
    {
        public int GetWidth();
        public int GetHeight();
    }
    
    //-------------------------------------------------------------------------
    
    public static final String MAIN_ACTIVITY_INSTANCE       = "__runtime_main_activity";
    /**
     * Store keys read by the typed getters and written by the setters and onCreate; any caller can
     * also reach these entries through get and set.
     */
    public static final String MAIN_APPLICATION_INSTANCE    = "__runtime_main_application";
    public static final String MAIN_HANDLER_INSTANCE        = "__runtime_main_handler";
    public static final String MAIN_THREAD_INSTANCE         = "__runtime_main_thread";
    public static final String MAIN_VIEW_GROUP              = "__runtime_main_view_group";
    public static final String SHOULD_USE_OPENGL_V2         = "__runtime_should_use_opengl_v2";
    
    /**
     * Private preferences file opened by both onCreate and getApplicationPreferences, so the
     * launch count written at startup is the one getRunCount reads.
     */
    private static final String PREFERENCES_NAME            = "com.eltanix.android.engine.BFSEngineApplication.PREFS";
    private static final String APP_LAUNCH_COUNT            = "pref_launch_count";
    
    private static Configuration m_configuration            = Configuration.Release;
    /**
     * Created lazily on the first parameter read and left null when the file has no "parameters"
     * entries, which is why both lookups check for null.
     */
    private static HashMap<String, String> m_configurationParameters = null;
    /**
     * Guards onCreate so a second call neither registers the lifecycle callbacks twice nor counts
     * a second launch.
     */
    private static boolean m_initialized                    = false;
    private static LifecycleProvider m_lifecycleProvider    = new LifecycleProvider();
    private static RenderBufferSize m_renderBufferSize      = null;
    private static BFSApplicationResources m_applicationResources = null;
    
    /**
     * All reads and writes go through the synchronized get and set, which lock on the class.
     */
    private static HashMap<String, Object> m_store          = new HashMap<String, Object>();
    
    /**
     * True only when the key exists and its string equals value exactly; with {"env":"qa"},
     * ("env","qa") gives true, ("env","QA") and ("mode","qa") give false.
     */
    public static boolean checkBuildConfigurationParameter(String key, String value)
    {
        if (ApplicationContext.m_configurationParameters != null) {
            if (ApplicationContext.m_configurationParameters.containsKey(key)) {
                String paramValue = ApplicationContext.m_configurationParameters.get(key);
                return paramValue.equals(value);
            }
        }
        return false;
    }
    
    /**
     * Compares by reference and clears only when the given activity is the stored one, so a
     * finishing old activity cannot wipe the entry a newer activity has already set.
     */
    public static void clearMainActivityInstance(Activity activity)
    {
        if (ApplicationContext.getMainActivityInstance() == activity) {
            ApplicationContext.set(ApplicationContext.MAIN_ACTIVITY_INSTANCE, null);
        }
    }
    
    /**
     * The activity is looked up when the posted runnable runs on the main handler's thread, not
     * when exit is called.
     */
    public static void exit()
    {
        ApplicationContext.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ApplicationContext.getMainActivityInstance();
                activity.finish();
            }
        });
    }

    /**
     * Returns null for a null key or a missing entry; since set removes keys instead of storing
     * null, null always means absent.
     */
    public synchronized static Object get(String key)
    {
        Object result = null;

        if (key != null)
        {
            result = m_store.get(key);
        }

        return result;
    }
    
    /**
     * Any failure reading package info is logged and yields "".
     */
    public static String getApplicationPackageName()
    {
        String result = "";
        try
        {
            PackageInfo packageInfo = ApplicationContext.getPackageInfo();
            result = packageInfo.packageName;
        }
        catch(Exception e)
        {
            BFSDebug.e("ApplicationContext.getApplicationPackageName()", e);
        }
        return result;
    }
    
    public static SharedPreferences getApplicationPreferences()
    {
        return ApplicationContext.getMainApplicationInstance().getSharedPreferences(ApplicationContext.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * Any failure reading package info is logged and yields -1.
     */
    public static int getApplicationVersionCode()
    {
        int result = -1;
        try
        {
            PackageInfo packageInfo = ApplicationContext.getPackageInfo();
            result = packageInfo.versionCode;
        }
        catch(Exception e)
        {
            BFSDebug.e("ApplicationContext.getApplicationVersionCode()", e);
        }
        return result;
    }
    
    public static String getApplicationVersionName()
    {
        String result = "";
        try
        {
            PackageInfo packageInfo = ApplicationContext.getPackageInfo();
            result = packageInfo.versionName;
        }
        catch(Exception e)
        {
            BFSDebug.e("ApplicationContext.getApplicationVersion()", e);
        }
        return result;
    }

    public static Configuration getBuildConfiguration()
    {
        return ApplicationContext.m_configuration;
    }
    
    /**
     * Returns "" when the map or key is missing, so a missing key and an empty value look the same
     * to callers.
     */
    public static String getBuildConfigurationParameter(String key)
    {
        String result = "";
        
        if (ApplicationContext.m_configurationParameters != null) {
            if (ApplicationContext.m_configurationParameters.containsKey(key)) {
                result = ApplicationContext.m_configurationParameters.get(key);
            }
        }
        
        return result;
    }
    
    public static LifecycleProvider getLifecycleProvider()
    {
        return ApplicationContext.m_lifecycleProvider;
    }

    /**
     * Null when no activity has been set or clearMainActivityInstance removed it.
     */
    public static Activity getMainActivityInstance()
    {
        return (Activity)ApplicationContext.get(MAIN_ACTIVITY_INSTANCE);
    }

    public static Application getMainApplicationInstance()
    {
        return (Application)ApplicationContext.get(ApplicationContext.MAIN_APPLICATION_INSTANCE);
    }

    public static AssetManager getMainAssetManager()
    {
        return getMainApplicationInstance().getAssets();
    }

    /**
     * A RelativeLayout over the main activity's content, added on first use, for views placed by
     * layout rules (banners); null when there is no main activity.
     */
    public static ViewGroup getMainViewGroup()
    {
        Activity activity = ApplicationContext.getMainActivityInstance();
        if (activity == null) {
            return null;
        }
        View layer = activity.getWindow().getDecorView().findViewWithTag(MAIN_VIEW_GROUP);
        if (layer == null) {
            layer = new RelativeLayout(activity);
            layer.setTag(MAIN_VIEW_GROUP);
            activity.addContentView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return (ViewGroup)layer;
    }

    public static Handler getMainHandlerInstance()
    {
        return (Handler)ApplicationContext.get(ApplicationContext.MAIN_HANDLER_INSTANCE);
    }

    public static Thread getMainThreadInstance()
    {
        return (Thread)ApplicationContext.get(ApplicationContext.MAIN_THREAD_INSTANCE);
    }

    /**
     * Queries this application's own package with no extra flags; the public getters catch the
     * NameNotFoundException.
     */
    private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException
    {
        Context context = ApplicationContext.getMainApplicationInstance();
        PackageManager manager = context.getPackageManager();
        return manager.getPackageInfo(context.getPackageName(), 0);
    }
    
    public static final RenderBufferSize getRenderBuffferSize() {
        return ApplicationContext.m_renderBufferSize;
    }

    /**
     * Number of onCreate runs across launches, the current one included once onCreate has
     * finished; 0 when nothing has been written.
     */
    public static int getRunCount()
    {
        SharedPreferences preferences = ApplicationContext.getApplicationPreferences();
        return preferences.getInt(APP_LAUNCH_COUNT, 0);
    }
    
    /**
     * Unboxes the Boolean stored by setShouldUseOpenGLV2, so that setter has to have run first.
     */
    public static boolean getShouldUseOpenGLV2() {
        return (Boolean)ApplicationContext.get(ApplicationContext.SHOULD_USE_OPENGL_V2);
    }
    
    /**
     * Top-level "configuration" selects Debug or Release for exactly "debug" or "release";
     * "parameters" entries are copied as strings through optString, so a number 3 is stored as
     * "3"; other top-level keys are ignored. An exception is logged and keeps whatever was read
     * before it.
     */
    private static void loadConfigurationParameters() {
        try
        {
            byte[] contents = BFSAssetFile.readContentsOfFile("configuration.json");
            // A null result leaves the Release default and a null parameter map.
            if(contents != null)
            {
                JSONTokener tokener = new JSONTokener(new String(contents));
                // A root that is not a JSON object makes this cast throw, which the catch below
                // logs.
                JSONObject rootObject = (JSONObject)tokener.nextValue();
                
                Iterator<String> keysIterator = rootObject.keys();
                while(keysIterator.hasNext())
                {
                    String key = keysIterator.next();
                    
                    if("configuration".equals(key)) {
                        String value = rootObject.getString(key);
                        if ("debug".equals(value)) {
                            ApplicationContext.m_configuration = Configuration.Debug;
                        }
                        else if ("release".equals(value)) {
                            ApplicationContext.m_configuration = Configuration.Release;
                        }
                    } else if("parameters".equals(key)) {
                        JSONObject parameters = rootObject.getJSONObject(key);
                        Iterator<String> paramKeyIter = parameters.keys();
                        while(paramKeyIter.hasNext()) {
                            String paramKey = paramKeyIter.next();
                            String value = parameters.optString(paramKey);
                            // An empty "parameters" object therefore leaves the map null.
                            if (ApplicationContext.m_configurationParameters == null) {
                                ApplicationContext.m_configurationParameters = new HashMap<String, String>();
                            }
                            m_configurationParameters.put(paramKey, value);
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            BFSDebug.e("ApplicationContext.loadConfigurationParameters()", e);
        }
        
        return;
    }

    public static BFSApplicationResources getApplicationResources()
    {
        return ApplicationContext.m_applicationResources;
    }

    public static void onCreate(Application application, BFSApplicationResources applicationResources, RenderBufferSize renderBufferSize)
    {
        ApplicationContext.m_applicationResources = applicationResources;
        ApplicationContext.onCreate(application, renderBufferSize);
    }

    public static void onCreate(Application application, RenderBufferSize renderBufferSize)
    {
        if(ApplicationContext.m_initialized == true)
        {
            return;
        }

        // From here the lifecycle provider receives activity lifecycle callbacks from the
        // application.
        application.registerActivityLifecycleCallbacks(ApplicationContext.m_lifecycleProvider);

        ApplicationContext.m_initialized = true;
        ApplicationContext.m_renderBufferSize = renderBufferSize;

        ApplicationContext.set(ApplicationContext.MAIN_APPLICATION_INSTANCE, application);
        // Bound to the main looper, so post and postDelayed run work on the main thread whichever
        // thread calls them.
        ApplicationContext.set(ApplicationContext.MAIN_HANDLER_INSTANCE, new Handler(application.getMainLooper()));
        // Records the calling thread as the main thread; runOnMainThread compares against it, so
        // onCreate has to be called on that thread.
        ApplicationContext.set(ApplicationContext.MAIN_THREAD_INSTANCE, Thread.currentThread());
        ApplicationContext.loadConfigurationParameters();
        // Runs after loading so logging follows the configuration read from the file; log calls
        // made while loading still use the earlier setting.
        BFSDebug.setEnabled(ApplicationContext.m_configuration == Configuration.Debug);
        
        SharedPreferences preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        int runCount = preferences.getInt(APP_LAUNCH_COUNT, 0);
        // Read, add one, write back: the first launch stores 1; commit writes synchronously before
        // onCreate returns.
        runCount += 1;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(APP_LAUNCH_COUNT, runCount);
        editor.commit();
    }

    
    public static void post(Runnable runnable)
    {
        Handler handler = ApplicationContext.getMainHandlerInstance();
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis)
    {
        Handler handler = ApplicationContext.getMainHandlerInstance();
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * On the recorded main thread the runnable completes before this returns; from any other
     * thread it is only queued and this returns immediately.
     */
    public static void runOnMainThread(Runnable runnable)
    {
        Thread runningThread = Thread.currentThread();
        Thread mainThread = ApplicationContext.getMainThreadInstance();

        if(runningThread.equals(mainThread) == true)
        {
            runnable.run();
        }
        else
        {
            Handler handler = ApplicationContext.getMainHandlerInstance();
            handler.post(runnable);
        }
    }

    /**
     * Null or empty keys are rejected with a warning; a null value deletes the key rather than
     * storing null.
     */
    public synchronized static void set(String key, Object value)
    {
        if(key == null || key.length() == 0)
        {
            BFSDebug.w("ApplicaionContext.add(): Illegal key: " + key);
            return;
        }

        if(value != null)
        {
            m_store.put(key, value);
        }
        else
        {
            m_store.remove(key);
        }
    }
    
    public static void setMainActivityInstance(Activity activity)
    {
        set(ApplicationContext.MAIN_ACTIVITY_INSTANCE, activity);
    }
    
    /**
     * The boolean is autoboxed to a Boolean, which getShouldUseOpenGLV2 unboxes.
     */
    public static void setShouldUseOpenGLV2(boolean shouldUse) {
        ApplicationContext.set(SHOULD_USE_OPENGL_V2, shouldUse);
    }
}
