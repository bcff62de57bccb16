/*
 * Forwards analytics to FlurryAgent: startSession initializes the agent and opens a session,
 * stopSession ends it, and pause and resume callbacks end and reopen the session while it is
 * marked started. m_sessionStarted is the shared state, guarded by synchronized methods, and
 * events and errors are dropped unless it is true. Each agent call sits in a try block, so
 * failures are only logged through BFSDebug.
 */
package com.eltanix.bf_flurry;

import android.content.Context;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_core.debug.BFSDebug;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAnalytics extends LifecycleListener
{
    /**
     * True from startSession until stopSession; a pause does not clear it.
     */
    public boolean m_sessionStarted = false;
    public boolean m_loggingEnabled = false;
        
    public String m_apiKey;

    /**
     * Private, so instances come only through getInstance with the app's lifecycle provider.
     */
    private FlurryAnalytics(String apiKey, boolean loggingEnabled, LifecycleProvider lifeCycleProvider)
    {
        lifeCycleProvider.addLifecycleListener(this);
        m_apiKey = apiKey;
        m_loggingEnabled = loggingEnabled;
    }
   
    /**
     * Each call builds and registers a new listener rather than returning a shared one, so two
     * calls give two objects that both react to pause and resume.
     */
    public static FlurryAnalytics getInstance(String apiKey, boolean loggingEnabled)
    {    
        return  new FlurryAnalytics(apiKey, loggingEnabled, ApplicationContext.getLifecycleProvider());
    }

    @Override
    public void onActivityPause()
    {
        // Locking on this matches the synchronized methods, so a pause cannot interleave with
        // start, stop or logging.
        synchronized(this)
        {
            // The flag stays true here, so onActivityResume starts the session again.
            if(m_sessionStarted)
            {
                Context context = ApplicationContext.getMainApplicationInstance();
                
                try
                {
                    FlurryAgent.onEndSession(context);

                }
                catch(Exception ex)
                {
                    BFSDebug.e("FlurryAnalytics.stopSession()", ex);
                }
            }
        }
    }

    @Override
    public synchronized void onActivityResume(boolean isInitialActivityLaunch)
    {
        // The first resume follows no pause, so there is no ended session to start again.
        if(m_sessionStarted && !isInitialActivityLaunch)
        {
            Context context = ApplicationContext.getMainApplicationInstance();

            try
            {
                FlurryAgent.onStartSession(context, m_apiKey);
            }
            catch(Exception ex)
            {
                BFSDebug.e("FlurryAnalytics.startSession", ex);
            }
        }
    }

    //--------------------------------------------------------------------------------------

    public synchronized void startSession()
    {
        // Repeated calls while started do nothing; after stopSession a new call runs init again.
        if (!m_sessionStarted)
        {
            m_sessionStarted = true;

            Context context = ApplicationContext.getMainApplicationInstance();

            try
            {
                // Set debug output
                FlurryAgent.setLogEnabled(m_loggingEnabled);

                // init Flurry
                FlurryAgent.init(context, m_apiKey);

                // Start session
                FlurryAgent.onStartSession(context, m_apiKey);
            }
            catch(Exception ex)
            {
                BFSDebug.e("FlurryAnalytics.startSession", ex);
            }
        }
    }

    //--------------------------------------------------------------------------------------

    public synchronized void stopSession()
    {
        if(m_sessionStarted)
        {
            // Clearing the flag first also stops pause and resume from touching the agent and
            // turns logEvent and logError into no-ops.
            m_sessionStarted = false;

            Context context = ApplicationContext.getMainApplicationInstance();

            try
            {
                FlurryAgent.onEndSession(context);
            }
            catch(Exception ex)
            {
                BFSDebug.e("FlurryAnalytics.stopSession()", ex);
            }
        }
    }

    //--------------------------------------------------------------------------------------

    public synchronized void logEvent(String eventName, String[] eventParameterKeys, String[] eventParameterValues)
    {
        if (m_sessionStarted)
        {
            try
            {
                // map to hold the parameters
                Map<String, String> parameters = new HashMap<String, String>();


                // Keys and values are paired by index; a values array shorter than the keys array
                // throws inside the try, so the whole event is dropped and only logged. A repeated
                // key keeps its last value.
                for (int i=0; i < eventParameterKeys.length; i++)
                {
                    // get the Key in the Event Template
                    String key = eventParameterKeys[i];

                    // get the  Value, from the string array
                    String value = eventParameterValues[i];

                    // Add data to map
                    parameters.put(key, value);
                }

                //  record event
                FlurryAgent.onEvent(eventName, parameters);

            }
            catch(Exception ex)
            {
                BFSDebug.e("FlurryAnalytics.sendEvent(2)", ex);
            }

        }
    }

    //--------------------------------------------------------------------------------------

    public synchronized void logError(String errorId, String errorMessage)
    {
        if(m_sessionStarted)
        {
            try
            {
                FlurryAgent.onError(errorId, errorMessage, "");
            }
            catch(Exception ex)
            {
                BFSDebug.e("FlurryAnalytics.sendError", ex);
            }

        }
    }
}
