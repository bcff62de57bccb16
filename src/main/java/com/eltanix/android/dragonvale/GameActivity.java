/*
 * Hosts the game on Android: each lifecycle callback is forwarded to ApplicationContext's
 * lifecycle provider after the superclass call, and device orientation is fed to native code. Only
 * the first onCreate in the process starts native code and shows a splash layout, which a polling
 * Handler swaps for the main view once the engine reports it has started. Sensor listening is
 * registered in onResume and removed in onPause. The rotation-vector sensor is preferred, with the
 * orientation sensor as a fallback. Each reading goes to a different native method depending on
 * the sensor type.
 */
package com.eltanix.android.dragonvale;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.jni.NativeBridge;
import com.mirevo.engine.AndroidActivity;
import com.mirevo.engine.Logger;

import java.util.List;

public class GameActivity extends AndroidActivity implements SensorEventListener
{
	/**
	 * Static so the value outlives a recreated activity; onStart clears it, so a later onCreate in
	 * the same process skips the native start and the splash.
	 */
	private static boolean m_isInitialLaunch = true;

	private ImageView			m_splashImage = null;
	private RelativeLayout		m_layout = null;
	private Handler				m_splashHandler = null;
	
	private SensorManager		mSensorManager;

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult(requestCode, resultCode, data);
		ApplicationContext.getLifecycleProvider().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ApplicationContext.getLifecycleProvider().onActivityConfigurationChanged(newConfig);
    }

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// Set before any lifecycle provider callback runs, and cleared again in onDestroy.
		ApplicationContext.setMainActivityInstance( this );
		ApplicationContext.getLifecycleProvider().onActivityCreate();
		
		if ( m_isInitialLaunch )
		{
			NativeBridge.nativeStart();
			ApplicationContext.getLifecycleProvider().onApplicationLaunch();

	        m_layout = new RelativeLayout(this);
	        m_layout.setBackgroundColor(Color.BLACK);
	         
			m_splashImage = new ImageView(this);
			m_splashImage.setImageResource( R.drawable.loadingscreen );
	
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	        		RelativeLayout.LayoutParams.MATCH_PARENT,
	        		RelativeLayout.LayoutParams.MATCH_PARENT );
	        
	        m_layout.addView( m_splashImage, params );
	        
	        addContentView( m_layout, params );
	        
	        m_splashHandler = new Handler();
	        
	        // First check runs after 3000 ms, then every 500 ms until the engine is started; for
	        // example, if the engine is ready at 4.2 s, checks at 3.0, 3.5 and 4.0 s repost and
	        // the 4.5 s check swaps the view. Nulling m_splashImage keeps the removal from running
	        // twice.
	        m_splashHandler.postDelayed( new Runnable()
	        	{
	    			public void run()
	    			{
	    				// Once the engine has started and the splash image is still shown, remove it.
	    				if ( isStarted() && (GameActivity.this.m_splashImage != null) )
	    				{ 
	        				GameActivity.this.m_layout.removeView( GameActivity.this.m_splashImage );
	    					GameActivity.this.m_splashImage = null;
	        		
	    					// Switch to the main view.
	    					setContentView( GameActivity.this.mMainView );
	    				}
	    				else
	    				{
	    					// Repost, not ready yet.
	    					GameActivity.this.m_splashHandler.postDelayed( this, 500 );
	    				}
	    			}
	        	},
	        	3000 );
		}
		
		 // Always assigned here, so onPause and onResume can use it; the sensor list is only
		 // logged.
		 mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		 Logger.i( "[MOTIONDATA] Sensor manager constructed " );
		 List<Sensor> deviceSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
		 for (Sensor s : deviceSensors)
		 {
			 Logger.i( "[MOTIONDATA] Available Sensor: " + s.toString() );
		 }
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		ApplicationContext.getLifecycleProvider().onActivityDestroy();
		ApplicationContext.clearMainActivityInstance( this );
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		ApplicationContext.getLifecycleProvider().onActivityPause();
		// Stops sensor events while paused; onResume registers again.
		mSensorManager.unregisterListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	
		// Native code holds the identity quaternion (w = 1) until the first sensor event, and
		// keeps it if no sensor is found.
		RecordRotationData( 1.0f, 0.0f, 0.0f, 0.0f ); // Reset to the identity rotation.
		
		ApplicationContext.getLifecycleProvider().onActivityResume();

		// When neither sensor type exists, no listener is registered and only a log line records
		// it.
		Sensor sensor = mSensorManager.getDefaultSensor( Sensor.TYPE_ROTATION_VECTOR );
		if ( sensor == null )
		{
			sensor = mSensorManager.getDefaultSensor( Sensor.TYPE_ORIENTATION );
			if (sensor != null)
			{
				Logger.i( "[MOTIONDATA] Using sensor TYPE_ORIENTATION" );
			}
		}
		else
		{
			Logger.i( "[MOTIONDATA] Using sensor TYPE_ROTATION_VECTOR" );
		}

		if (sensor != null)
		{
			Logger.i( "[MOTIONDATA] Registering listener" );
			mSensorManager.registerListener(this, sensor,  SensorManager.SENSOR_DELAY_GAME);
		}
		else
		{
			Logger.i( "[MOTIONDATA] Could not get sensor" );
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
	}
	
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Only the sensor registered in onResume delivers events, so at most one of these branches
		// is taken per device.
		if ( event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR )
		{
			// Quaternion (w, x, y, z) from the rotation vector.
			float[] quaternion = new float[4];
			
			SensorManager.getQuaternionFromVector( quaternion, event.values );
			
			// Passed in w, x, y, z order to match RecordRotationData's parameters; the floats
			// widen to double.
			RecordRotationData( quaternion[0], quaternion[1], quaternion[2], quaternion[3] );
		}
		else if ( event.sensor.getType() == Sensor.TYPE_ORIENTATION )
		{
			// Raw TYPE_ORIENTATION values in sensor order (azimuth, pitch, roll, in degrees).
			RecordEulerOrientationData( event.values[0], event.values[1], event.values[2] );
		}
	}
	
	@Override
    protected void onStart()
	{
        super.onStart();
        
        ApplicationContext.getLifecycleProvider().onActivityStart();
        
        // Runs after the first onCreate has used the flag, so only the first creation sees true.
        m_isInitialLaunch = false;
    }
	
	@Override
    protected void onStop()
	{
        super.onStop();
        
        ApplicationContext.getLifecycleProvider().onActivityStop();
    }
	
	@Override
    public void onWindowFocusChanged( boolean hasFocus )
	{
        super.onWindowFocusChanged( hasFocus );
        
        ApplicationContext.getLifecycleProvider().onActivityWindowFocusChanged( hasFocus );
    }
	
	/**
	 * Native receivers for motion data; both are static, so they do not depend on which activity
	 * instance calls them.
	 */
	private static native void RecordRotationData(double w, double x, double y, double z);
	private static native void RecordEulerOrientationData(double x, double y, double z);
}
