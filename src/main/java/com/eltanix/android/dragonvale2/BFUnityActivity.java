/*
 * Bridges a Unity player activity to the shared lifecycle provider held by ApplicationContext.
 * Each lifecycle, focus, result and back event is forwarded there, and onCreate registers the
 * activity as the main instance and starts native code. Incoming intents are stored by onNewIntent
 * and processed on the next onResume, which reports each new intent once and passes any data URI
 * on as a Url. Every resume also reapplies the full-screen immersive flags through
 * onWindowFocusChanged.
 */
package com.eltanix.android.dragonvale2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.Url;
import com.eltanix.bf_core.jni.NativeBridge;
import com.unity3d.player.UnityPlayerActivity;

public class BFUnityActivity extends UnityPlayerActivity
{
    //==================================================================================================
    ///
    /// Private Data
    ///
    //==================================================================================================
    private static boolean                              m_intialLaunch              = true;
    
    private RelativeLayout                              m_layout                    = null;
    /**
     * Held by reference so onResume can tell a fresh intent from one already reported; a resume
     * without a new intent sees the same object and skips the handlers.
     */
    private Intent m_lastHandledIntent = null;

    
    //==================================================================================================
    ///
    /// Application Lifecycle Events
    ///
    //==================================================================================================
    @Override
    protected void onStart() 
    {
        ApplicationContext.getLifecycleProvider().onActivityStart();
        // Cleared on the first start. Being static, it stays false for the rest of the process, so
        // an activity recreated later, for example after a configuration change, does not report
        // onApplicationLaunch again.
        m_intialLaunch = false;
        super.onStart();
    }
    
    @Override
    protected void onStop() 
    {
        ApplicationContext.getLifecycleProvider().onActivityStop();
        super.onStop();
    }
    
    @Override
    protected void onPause() 
    {
        ApplicationContext.getLifecycleProvider().onActivityPause();
        super.onPause();
    }
    
    @Override
    protected void onResume() 
    {
        // Call base implementation
    	super.onResume();
    	
    	// Notify lifecycle
    	ApplicationContext.getLifecycleProvider().onActivityResume();
    	
    	// Grab the current intent
        Intent currentIntent = this.getIntent();
        
        // If the intent is not the one we end up last handling
        if ( currentIntent != m_lastHandledIntent )
        {
        	// Notify the intent handling
        	ApplicationContext.getLifecycleProvider().onNewIntent( currentIntent );
        	
            // Try and grab the URL
    		Uri uri = currentIntent.getData();
            
    		// If there is a data URI on the intent
            if ( uri != null )
            {
            	// Notify application lifecycle handlers
            	ApplicationContext.getLifecycleProvider().onHandleUrl( new Url( uri ) );
            }
                
            // Recorded even when the intent carries no URI, so resuming again with the same intent
            // does not notify onNewIntent twice.
            m_lastHandledIntent = currentIntent;
        }
        
        // Reapplies the immersive flags and sends a focus-gained notification on every resume,
        // whether or not the window actually has focus yet.
        this.onWindowFocusChanged( true );
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Call base implementation
        super.onCreate(savedInstanceState);
        
        // Set the main activity instance
        ApplicationContext.setMainActivityInstance( this );
        
        // Notify native code of application start
        NativeBridge.nativeStart();
        
        // Notify application lifecycle handlers
        ApplicationContext.getLifecycleProvider().onActivityCreate();
        
        // Notify lifecycle for application launches
        if ( m_intialLaunch == true )
        {
        	// Runs only while the static flag is still true, that is before any onStart in this
        	// process; onCreate precedes onStart, so only the first activity created reports the
        	// launch.
        	ApplicationContext.getLifecycleProvider().onApplicationLaunch();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // Notify application lifecycle handlers
        ApplicationContext.getLifecycleProvider().onActivityDestroy();
        
        // Notify the unity activity
        super.onDestroy();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        ApplicationContext.getLifecycleProvider().onActivityConfigurationChanged(newConfig);
    }
    
    @SuppressLint({"NewApi", "InlinedApi"})
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Handle the window focus
        super.onWindowFocusChanged(hasFocus);
        
        // The UI flags
        if ( hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
        {
        	// Hides the status and navigation bars in sticky immersive mode, where the bars
        	// reappear briefly on a swipe. The LAYOUT flags lay content out as if the bars were
        	// absent, so it is not resized when they show. The KITKAT check guards these
        	// constants, which need API 19.
        	int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        	this.getWindow().getDecorView().setSystemUiVisibility( visibility );
        }
     
        // Notify activity lifecycle
        ApplicationContext.getLifecycleProvider().onActivityWindowFocusChanged( hasFocus );
    }
    
    //==================================================================================================
    ///
    /// Activity Delegate
    ///
    //==================================================================================================
    
    @Override
    protected void onActivityResult( int requestCode , int resultCode , Intent data ) 
    {
    	// super is not called, so the result goes only to the lifecycle provider and the Unity
    	// base class does not see it.
    	ApplicationContext.getLifecycleProvider().onActivityResult( requestCode, resultCode, data );
    }
    
    //==================================================================================================
    ///
    /// Events
    ///
    //==================================================================================================
    @Override
    public void onNewIntent( Intent intent ) 
    {
        // Only replaces the activity intent. The handlers are notified from onResume, which the
        // system runs after onNewIntent, and it compares the intent against m_lastHandledIntent.
        this.setIntent( intent );
    }
    
    /// Called for back button events
    @Override
    public void onBackPressed()
    {
    	/// Notify lifecycle handlers
    	ApplicationContext.getLifecycleProvider().onBackPressed();  
    }
}
