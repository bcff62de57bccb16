/*
 * Loads the native library when the class is first used. In onCreate it hands ApplicationContext
 * an anonymous lookup that maps the library's resource and class enums to this app's drawables and
 * strings, and to its own application and activity classes.
 */
package com.eltanix.android.dragonvale2;

import android.app.Application;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.BFSApplicationResources;

/**
 * Application wrapper that initializes global resources the application
 */
public class BFUnityApplication extends Application
{
	//==================================================================================================
	///
	/// Native Library Loading
	///
	//==================================================================================================
	static
	{
		// Static initialiser, so the library is loaded once per process, before onCreate runs and
		// before any activity starts native code.
		System.loadLibrary( "game" );
	}

	//==================================================================================================
	///
	/// Application Start
	///
	//==================================================================================================
	@Override
	public void onCreate()
	{
		// Create the resource lookup
		BFSApplicationResources resources = new BFSApplicationResources()
		{
			//==================================================================================================
			///
			/// Identifiers
			///
			//==================================================================================================
			@Override
			public int getResourceId( ResourceType resourceType )
			{
				switch ( resourceType )
				{
					case ResourceType_ApplicationIcon:
						return R.drawable.app_icon;
						
					case ResourceType_ApplicationName:
						return R.string.app_name;
						
					case ResourceType_NotificationIconSmall:
						return R.drawable.notification_icon;
						
					case ResourceType_NotificationIconLarge:
						return R.drawable.notification_icon_large;
				}
				
				// Reached by any resource type not listed above; 0 is never a valid Android
				// resource id.
				return 0;
			}
			
			//==================================================================================================
			///
			/// Classes
			///
			//==================================================================================================
			@Override
			@SuppressWarnings( "rawtypes" )
			public Class getClass( ClassType classType )
			{
				switch ( classType )
				{
					case ClassType_MainApplication:
						return BFUnityApplication.class;
						
					case ClassType_MainActivity:
						return BFUnityActivity.class;
				}
				
				// Only the two listed class types resolve; any other type gets null.
				return null;
			}
		};
		
		// Create the application context
		ApplicationContext.onCreate( this, resources, null );
	}
}
