/*
 * Collects device, display, storage, network, sensor and locale facts, mostly through static
 * getters that query Android system services via the application or main activity held by
 * ApplicationContext. CPU details come from running cat on /proc/cpuinfo once and parsing it into
 * a static CPUInfo, which is reused afterwards. The device identifier prefers the Android ID and
 * otherwise falls back to a random UUID kept in the app preferences. The one instance method,
 * getAdvertisingInfo, fetches the advertising ID on a worker thread and reports through the native
 * callback, using the handle held in m_handle. Most getters assume ApplicationContext already
 * holds an application or activity.
 */
package com.eltanix.bf_core.information;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class Information
{
	/**
	 * Built on the first call to any CPU getter and kept for the life of the process, so
	 * /proc/cpuinfo is read and parsed at most once while it stays set.
	 */
	static private CPUInfo m_cpuInfo = null;
	
	private final static String BF_SHARED_FOLDER_NAME = "bf_platform_shared";
	private final static String ALTERNATE_DEVICE_ID_KEY = "com.eltanix.platform.alternateDeviceId";
	
	private final static String LAYOUT_UNKNOWN = "unknown";
	private final static String LAYOUT_SMALL = "small";
	private final static String LAYOUT_NORMAL = "normal";
	private final static String LAYOUT_LARGE = "large";
	private final static String LAYOUT_XTRALARGE = "xtralarge";
	
	private final static String DENSITY_DPI_UNKNOWN = "unknown";
	private final static String DENSITY_DPI_LOW = "low";
	private final static String DENSITY_DPI_MEDIUM = "medium";
	private final static String DENSITY_DPI_HIGH = "high";
	private final static String DENSITY_DPI_XHIGH = "xtrahigh";
		
	private final static String NETWORK_TYPE_NONE = "none";
	private final static String NETWORK_TYPE_WWAN = "wwan";
	private final static String NETWORK_TYPE_LAN  = "lan";
	
	private final static double MILLISECONDS_PER_SECOND 	= 1000.0;
	
	/**
	 * Holds the callback handle for the pending advertising-info request between the caller's
	 * thread and the worker thread that answers it.
	 */
	private NativeHandle m_handle = new NativeHandle();
	
	/**
	 * Parses the text of /proc/cpuinfo in its constructor; fields stay at "", 0 and 0 when the
	 * read fails or yields nothing.
	 */
	static private class CPUInfo
	{
		public String m_name;
		public int m_coreCount;
		public int m_speedInMhz;
		
		public CPUInfo()
		{
			m_name = "";
			m_coreCount = 0;
			m_speedInMhz = 0;
			
			BufferedReader reader = null;
			
			try
			{
				// An empty string comes back on any failure, which skips parsing and leaves the
				// core count at 0 rather than the fallback of 1.
				String output = getCommandOutput(new String[] { "/system/bin/cat", "/proc/cpuinfo" });
				
				// Proceed only if we actually got some output from /proc/cpuinfo
				if ( output.length() > 0 )
				{
					reader = new BufferedReader(new StringReader(output));
					
					int processorCount = 0;
					String line = null;
					
					while ( ( line = reader.readLine() ) != null )
					{
						String[] keyValuePair = parseLine(line);
						
						if (keyValuePair == null)
							continue;
						
						// Key matching is case-sensitive: "Processor" carries the name, while each
						// lowercase "processor" line marks one core.
						if ("Processor".equals(keyValuePair[0]))
						{
							m_name = keyValuePair[1];
						}
						else if ("processor".equals(keyValuePair[0]))
						{
							// Counts cores: a file with lines "processor : 0" through "processor :
							// 3" gives 4.
							processorCount++;
						}
						else if ("BogoMIPS".equals(keyValuePair[0]))
						{
							try 
							{
								// The value is truncated to an int, so "38.40" becomes 38; when
								// several cores list BogoMIPS, the last line read wins.
								m_speedInMhz = (int)Float.parseFloat(keyValuePair[1]);
							}
							catch (NumberFormatException e)
							{
								// Ignore if the format is unexpected
							}
						}
					}
					
					// Output that had text but no "processor" lines still reports one core.
					if ( processorCount > 0 )
						m_coreCount = processorCount;
					else
						m_coreCount = 1;
				}
			}
			catch (Exception e)
			{
				BFSDebug.e("Information$CPUInfo.CPUInfo()", e);
			}
			finally
			{
				if ( reader != null )
				{
					try
					{
						reader.close();
					}
					catch (Exception ignored_exception)
					{ 
						
					}
					finally
					{
						reader = null;
					}
				}
			}
		}
		
		/**
		 * Splits at the first colon and trims both sides, so "BogoMIPS\t: 38.40" yields
		 * {"BogoMIPS", "38.40"}; lines without a colon return null and are skipped by the caller.
		 */
		private String[] parseLine(String line)
		{
			if (line != null)
			{
				int idx = line.indexOf(':');
				if (idx != -1)
				{
					String[] keyValuePair = new String[2];
					keyValuePair[0] = line.substring(0, idx).trim();
					keyValuePair[1] = line.substring(idx+1).trim();
					return keyValuePair;
				}
			}
			
			return null;
		}
	}
	
	/**
	 * Runs the command and collects its standard output; the process is not waited on but
	 * destroyed once its output ends, and the bytes are decoded with the platform default charset.
	 */
	static private String getCommandOutput(String[] commandArgs)
	{
		String output = "";
		ByteArrayOutputStream byteStream  = null;
		
		try
		{
			byteStream = new ByteArrayOutputStream();
			Process process = new ProcessBuilder(commandArgs).start();
			InputStream inputStream = process.getInputStream();
			byte[] buffer = new byte[1024];
			
			int length;
			// Reads in 1 KB chunks until read returns -1 at end of stream; a read of 0 would also
			// end the loop.
			do
			{
				length = inputStream.read(buffer);
				
				if (length > 0)
					byteStream.write(buffer, 0, length);
			} while(length > 0);
			// Destroying the process also closes its streams.
			process.destroy();
			
			output = new String(byteStream.toByteArray());
		}
		catch (Exception e)
		{
			BFSDebug.e("Information$CPUInfo.getCommandOutput()", e);
			
			// Any failure, including the command not starting, yields an empty string instead of
			// partial output.
			output = "";
		}
		finally
		{
            if(byteStream != null)
            {
                try
                {
                	byteStream.close();
                }
	            catch(Exception e2)
	            {
	            	// Swallow the exception as there is no reasonable expectation that this would fail.
	            }
                finally
                {
                	byteStream = null;
                }                
			}
		}
		
		return output;
	}
		
	/**
	 * Each CPU getter builds the shared CPUInfo on demand, so whichever is called first pays the
	 * cost of running and parsing the command.
	 */
	static public int getCPUCoreCount()
	{
		if (m_cpuInfo == null)
			m_cpuInfo = new CPUInfo();
		
		return m_cpuInfo.m_coreCount;
	}
	
	static public final String getCPUName()
	{
		if (m_cpuInfo == null) 
			m_cpuInfo = new CPUInfo();
		
		return m_cpuInfo.m_name;
	}
	
	static public int getCPUSpeedInMhz()
	{
		if (m_cpuInfo == null) 
			m_cpuInfo = new CPUInfo();
		
		return m_cpuInfo.m_speedInMhz;
	}
	
	static public int getApiVersion()
	{
		return android.os.Build.VERSION.SDK_INT;
	}
	
	/**
	 * Reads total RAM from ActivityManager; the declared exceptions are not thrown by this body.
	 */
	static public long getMemorySizeInBytes() throws IOException, FileNotFoundException, UnsupportedEncodingException
	{
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)ApplicationContext.getMainApplicationInstance().getSystemService( Context.ACTIVITY_SERVICE );
    	activityManager.getMemoryInfo( memoryInfo );
		
		return memoryInfo.totalMem;
	}
	
	static public String getDeviceName()
	{
		return Build.DEVICE;
	}
	
	static public String getDeviceModel()
	{
		return Build.MODEL;
	}
	
	/**
	 * @brief Returns the architecture of the device.
	 * 
	 * @return the CPU ABI of the device.
	 */
	static public String getArchitecture()
	{
		return Build.CPU_ABI;
	}
	
	/**
	 * @brief Gets information on the Android version.
	 * 
	 * @return Information on the Android version. e.g. 4.0.2
	 */
	static public String getSystemVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	static public String getLanguage()
	{
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * Only exact matches of the default locale against zh_CN and zh_TW give a script; any other
	 * locale, including other Chinese variants, returns an empty string.
	 */
	public static String getLanguageScript()
	{
		if( Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE) )
		{
			return "Hans";
		}
		
		if( Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE) )
		{
			return "Hant";
		}
		
		return "";
	}
	
	public static String getApplicationVersionShort()
	{
		return ApplicationContext.getApplicationVersionName();
	}
	
	static public String getApplicationVersion()
	{
		//Application version is an int on Android, getVersionShort returns a string.
		return Integer.toString(ApplicationContext.getApplicationVersionCode());
	}
	
	static public String getScreenLayout()
	{
		// The size class sits in the low bits of screenLayout, so each test masks with
		// SCREENLAYOUT_SIZE_MASK before comparing; a layout with an undefined size bucket falls
		// through to "unknown".
		int screenLayout = ApplicationContext.getMainApplicationInstance().getResources().getConfiguration().screenLayout;
		
		if((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
		    return LAYOUT_SMALL;
		else if((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			return LAYOUT_NORMAL;
		else if((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			return LAYOUT_LARGE;
		else if((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			return LAYOUT_XTRALARGE;
		
		return LAYOUT_UNKNOWN;
	}
	
	static public boolean isTabletDevice()
	{
		Boolean result = null;
		Configuration config = ApplicationContext.getMainApplicationInstance().getResources().getConfiguration();
		
		try {
			// Looks up isLayoutSizeAtLeast by reflection, so the call compiles and runs even where
			// the method is absent; a missing method throws and leaves result null.
			Method isLayoutSizeAtLeast = config.getClass().getMethod("isLayoutSizeAtLeast", int.class);
	        result = (Boolean) isLayoutSizeAtLeast.invoke(config, Configuration.SCREENLAYOUT_SIZE_XLARGE);
		} catch(Exception x) {
			BFSDebug.e("Information.isTabletDevice()");
		}
		
		// If the new API was not present, then use the old approach
		if (result == null) {
			// The fallback counts a device as a tablet only when its size class is exactly xlarge.
			return LAYOUT_XTRALARGE.equals(getScreenLayout());
		}
		
		return result;
	}
	
	static public float getDisplayDPI_X()
	{
		Context baseContext = ApplicationContext.getMainApplicationInstance();
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)baseContext.getSystemService(Context.WINDOW_SERVICE);
		
		windowManager.getDefaultDisplay().getMetrics(metrics);
		
		return metrics.xdpi;
	}
	
	static public float getDisplayDPI_Y()
	{
		Context baseContext = ApplicationContext.getMainApplicationInstance();
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)baseContext.getSystemService(Context.WINDOW_SERVICE);
		
		windowManager.getDefaultDisplay().getMetrics(metrics);
		
		return metrics.ydpi;
	}
	
	static public String getDensityDPI()
	{
		// Unlike the DPI getters, this needs the main activity's window manager, so it fails if no
		// activity is set.
		Activity mainActivity = ApplicationContext.getMainActivityInstance();
		DisplayMetrics metrics = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int densityDPI = metrics.densityDpi;
		
		// Only the four exact bucket values map to names; any other densityDpi value reports
		// "unknown".
		if (densityDPI == DisplayMetrics.DENSITY_LOW)
		{
			return DENSITY_DPI_LOW;
		}
		else if (densityDPI == DisplayMetrics.DENSITY_MEDIUM)
		{
			return DENSITY_DPI_MEDIUM;
		}
		else if (densityDPI == DisplayMetrics.DENSITY_HIGH)
		{
			return DENSITY_DPI_HIGH;
		}
		else if (densityDPI == DisplayMetrics.DENSITY_XHIGH)
		{
			return DENSITY_DPI_XHIGH;
		}
		
		return DENSITY_DPI_UNKNOWN;
	}
	
	static public int getDisplayWidth()
	{
		WindowManager windowManager = (WindowManager)ApplicationContext.getMainApplicationInstance().getSystemService(
                Activity.WINDOW_SERVICE);
		
		// Returns the default display's width in pixels as the window manager reports it, without
		// reference to the render buffer.
		return windowManager.getDefaultDisplay().getWidth();
	}
	
	static public int getDisplayHeight()
	{
		WindowManager windowManager = (WindowManager)ApplicationContext.getMainApplicationInstance().getSystemService(
                Activity.WINDOW_SERVICE);
		
		return windowManager.getDefaultDisplay().getHeight();
	}
	
	static public int getUsableDisplayWidth()
	{
		// Prefers the render buffer size; a null buffer or a width of 0 or less falls back to the
		// full display width.
		ApplicationContext.RenderBufferSize renderSize = ApplicationContext.getRenderBuffferSize();
		int renderWidth = (renderSize != null) ? renderSize.GetWidth() : 0;
		
		if (renderWidth <= 0)
		{
			return Information.getDisplayWidth();
		}
		
		return renderWidth;
	}
	
	static public int getUsableDisplayHeight()
	{
		// Same rule as the width: a missing or non-positive render height falls back to the
		// display height.
		ApplicationContext.RenderBufferSize renderSize = ApplicationContext.getRenderBuffferSize();
		int renderHeight = (renderSize != null) ? renderSize.GetHeight() : 0;
		
		if (renderHeight <= 0)
		{
			return Information.getDisplayHeight();
		}
		
		return renderHeight;
	}
	
	public static float getDisplayScale()
	{
		return 1.0f;
	}
	
	static public String getNetworkTypeAsString()
	{
		String result = NETWORK_TYPE_NONE;
		
		try 
		{
			ConnectivityManager connectivityManager = 
					(ConnectivityManager)ApplicationContext.getMainApplicationInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		
			if (connectivityManager != null)
			{
				// Mobile data is tested first, so a device connected to both mobile and Wi-Fi
				// reports "wwan"; "lan" is returned only when mobile is down.
				NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (netInfo != null && netInfo.isConnectedOrConnecting()) 
				{
					result = NETWORK_TYPE_WWAN;
				}
				else 
				{
					netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
					if (netInfo != null && netInfo.isConnectedOrConnecting()) 
					{
						result = NETWORK_TYPE_LAN;
					}
				}
			}
		}
		catch (Exception e)
		{
			BFSDebug.e("Information.getNetworkTypeAsString", e);
		}
		
		return result;
	}
	
	static public boolean isConnectedToNetwork()
	{
		// True for either "wwan" or "lan", including connections still being set up, since
		// isConnectedOrConnecting is used.
		return ( false == NETWORK_TYPE_NONE.equals(Information.getNetworkTypeAsString()) );
	}

	
	static public String getOpenGLContextVersion()
	{
		if (ApplicationContext.getShouldUseOpenGLV2())
		{
			return "2.0";
		}		
		
		return "1.1";
	}
	
	static public boolean locationServicesSupported()
	{
		boolean result = false;
		
		try
		{
			LocationManager locationService = (LocationManager)
					ApplicationContext.getMainApplicationInstance().getSystemService(Context.LOCATION_SERVICE);
			
			// Counts every provider the location manager lists, whether or not it is enabled.
			if (locationService != null && locationService.getAllProviders().size() > 0)
			{
				result = true;
			}
		}
		catch (Exception e)
		{
			BFSDebug.e("Information.locationServicesSupported", e);
		}
		
		return result;
	}
	
	static public boolean hasAccelerometer()
	{
		boolean result = false;
		
		try
		{
			SensorManager manager = (SensorManager)
					ApplicationContext.getMainApplicationInstance().getSystemService(Context.SENSOR_SERVICE);
			
			if (manager != null)
			{
				// Each sensor check only asks whether at least one sensor of the type exists;
				// errors report false.
				List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				
				if (sensors != null && sensors.size() > 0)
				{
					result = true;
				}
			}
		}
		catch (Exception e)
		{
			BFSDebug.e("Information.hasAccelerometer", e);
		}
		
		return result;
	}
	
	static public boolean hasCompass()
	{
		boolean result = false;
		
		try
		{
			SensorManager manager = (SensorManager)
					ApplicationContext.getMainApplicationInstance().getSystemService(Context.SENSOR_SERVICE);
			
			if (manager != null)
			{
				List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
				
				if (sensors != null && sensors.size() > 0)
				{
					result = true;
				}
			}
		}
		catch (Exception e)
		{
			BFSDebug.e("Information.hasCompass", e);
		}
		
		return result;
	}
	
	static public boolean hasGyroscope()
	{
		boolean result = false;
		
		try
		{
			SensorManager manager = (SensorManager)
					ApplicationContext.getMainApplicationInstance().getSystemService(Context.SENSOR_SERVICE);
			
			if (manager != null)
			{
				List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_GYROSCOPE);
				
				if (sensors != null && sensors.size() > 0)
				{
					result = true;
				}
			}
		}
		catch (Exception e)
		{
			BFSDebug.e("Information.hasGyroscope", e);
		}
		
		return result;
	}
	
	static public String getDeviceUniqueIdentifier()
	{
		SharedPreferences appPrefs = ApplicationContext.getApplicationPreferences();
		
		// A UUID stored earlier always wins, so once created it stays the identifier for this
		// app's preferences.
		String deviceUID = appPrefs.getString(ALTERNATE_DEVICE_ID_KEY, null);
		
		if (deviceUID == null)
		{
			// When a usable Android ID exists it is returned directly and nothing is written to
			// preferences.
			String androidID = Settings.Secure.getString(ApplicationContext.getMainApplicationInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
			
			// The android ID may be missing or blank.
			if (androidID != null && androidID.isEmpty() == false)
			{
				// Use the android ID only if it is not made up entirely of '0' characters.
				for (int i = 0; i < androidID.length(); ++i)
				{
					if('0' != androidID.charAt(i))
					{
						return androidID;
					}
				}
			}
			
			// Create a new id for this device.
			deviceUID = UUID.randomUUID().toString();
			
			// apply writes the UUID asynchronously, and later calls find it under
			// ALTERNATE_DEVICE_ID_KEY.
			appPrefs.edit().putString(ALTERNATE_DEVICE_ID_KEY, deviceUID).apply();
		}
		
		return deviceUID;
	}
	
	static public boolean getPowerSaveMode()
	{
		boolean result = false;
		
		// Uses the main activity rather than the application context, so it requires an activity
		// to be set.
		PowerManager powerManager = (PowerManager)ApplicationContext.getMainActivityInstance().getSystemService(Context.POWER_SERVICE);
		
		if (powerManager.isPowerSaveMode())
			result = true;
		
		return result;
	}

	static public long getAvailableDiskSpaceBytes() 
	{
		// Measures free space on the filesystem holding the app's internal files directory; an
		// empty path, as when no application is set, gives 0.
		return _getAvailableDiskSpaceBytes(Information.getApplicationRootWritePath());
	}
	
	static public long getAvailableExternalDiskSpaceBytes()
	{	
		// Reports 0 when external storage is not mounted rather than measuring an unavailable
		// path.
		return ( true == Information.isExternalStorageAvailable() ) ? _getAvailableDiskSpaceBytes(Information.getApplicationExternalRootWritePath()) : 0;
	}
	
	/**
	 * @brief Get the number of seconds since the device last booted.
	 */
    static public double getSecondsSinceLastBoot()
    {
        // Converts milliseconds to fractional seconds, e.g. 90500 ms gives 90.5; elapsedRealtime
        // keeps counting during deep sleep.
        return (double) SystemClock.elapsedRealtime() / Information.MILLISECONDS_PER_SECOND;
    }
    
	static public String getApplicationName()
	{
		return ApplicationContext.getApplicationPackageName();
	}
	
	/**
	 * @brief Gets the directory for shared files created by this application.
	 * 
	 * @return The path of the shared files directory, or an empty string if there is no main activity.
	 */
	static public String getApplicationFileSharePath()
	{
		Context baseContext = ApplicationContext.getMainActivityInstance();
		
		if (baseContext != null)
		{
			// Builds the path by string joining and does not create the folder.
			return baseContext.getFilesDir() + File.separator + BF_SHARED_FOLDER_NAME;
		}
		
		return "";
	}
	
	static public String getApplicationRootWritePath()
	{
		Context mainApplication = ApplicationContext.getMainApplicationInstance();
		
		if (mainApplication != null)
		{
            return mainApplication.getFilesDir().getAbsolutePath();
		}
		
		return "";
	}
	
	static public String getApplicationExternalRootWritePath()
	{
		Context mainApplication = ApplicationContext.getMainApplicationInstance();
		
		if (mainApplication != null && true == Information.isExternalStorageAvailable() )
		{
			// Only called when storage reports mounted, and the result is dereferenced without a
			// null check.
			File externalPath = mainApplication.getExternalFilesDir(null);
            return externalPath.getAbsolutePath();
		}
		
		return "";
	}
	
	static public boolean isExternalStorageEmulated()
	{
		boolean result = false;
		
		// Only check for external storage emulation if external storage is available.
		if( true == Information.isExternalStorageAvailable() )
		{
			result = Environment.isExternalStorageEmulated();
		}
		
		return result;
	}
	
	public static boolean isExternalStorageAvailable()
	{
		// Only the fully mounted state counts, so read-only or shared media report unavailable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	static public String getCountryCode() 
	{
		return Locale.getDefault().getCountry();
	}
	
	static public String getTimeZone()
	{
		return TimeZone.getDefault().getID();
	}
	
	static private long _getAvailableDiskSpaceBytes(String a_path)
	{
		if(false == a_path.isEmpty())
		{
			StatFs internalStats = new StatFs(a_path);
			// Free space is available blocks times block size, e.g. 1000 blocks of 4096 bytes
			// gives 4,096,000; the long getters keep large volumes from overflowing an int.
			return internalStats.getAvailableBlocksLong() * internalStats.getBlockSizeLong();
		}
		
		return 0;
	}
	
	/**
	 * Reports the advertising ID and the limit-ad-tracking flag to native code through the
	 * callback, always exactly once per request: errors 0 and 1 are answered immediately on the
	 * calling thread, otherwise the answer comes from a worker thread.
	 */
	public void getAdvertisingInfo(long callbackHandle)
	{
		final Activity mainActivity = ApplicationContext.getMainActivityInstance();
        final int googleplayErrorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mainActivity);

        if (googleplayErrorCode != ConnectionResult.SUCCESS)
        {
        	// Error 1: Google Play services not available
        	nativeAdvertisingInfoCallback("", false, InformationResponse.createError(InformationResponse.UNAVAILABLE), callbackHandle);
        }
        else
        {
        	// The handle must be stored before the thread starts, because the worker reads it back
        	// from m_handle instead of capturing callbackHandle.
        	if (m_handle.set(callbackHandle) == false)
    		{
    			// Error 0: invalid handle
    			nativeAdvertisingInfoCallback("", false, InformationResponse.createError(InformationResponse.REQUEST_IN_FLIGHT), callbackHandle);
    			return;
    		}
	        
	        (new Thread(new Runnable() 
	        {
				@Override
				public void run() 
				{
					final Activity mainActivity = ApplicationContext.getMainActivityInstance();
					PlatformError err = null;
					String advertisingId = "";
			        // Defaults mean a failed or null lookup reports an empty ID with ad tracking
			        // limited.
			        boolean limitAdTrackingEnabled = true;
			        
					try 
					{
						AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mainActivity);
						
						if (idInfo != null) 
						{
							advertisingId = idInfo.getId();
							limitAdTrackingEnabled = idInfo.isLimitAdTrackingEnabled();
						}
					} 
					// Error 2: exception from Google Play services
					catch (IOException e) 
					{
						err = InformationResponse.createError(InformationResponse.PLATFORM_ERROR, e.toString());
					} 
					catch (IllegalStateException e) 
					{
						err = InformationResponse.createError(InformationResponse.PLATFORM_ERROR, e.toString());
					} 
					catch (GooglePlayServicesNotAvailableException e) 
					{
						err = InformationResponse.createError(InformationResponse.PLATFORM_ERROR, e.toString());
					} 
					catch (GooglePlayServicesRepairableException e) 
					{
						err = InformationResponse.createError(InformationResponse.PLATFORM_ERROR, e.toString());
					}
					 
					// err stays null on success, so native code receives a null error together
					// with the ID; exceptions other than the four caught types end the thread
					// without calling back.
					nativeAdvertisingInfoCallback(advertisingId, limitAdTrackingEnabled, err, m_handle.swap().get());
				}
			}
	        )).start();
        }
    }
    
    /**
     * Implemented in native code; receives the advertising result, an error object or null, and
     * the handle identifying the request.
     */
    public static native void nativeAdvertisingInfoCallback(String advertisingId, boolean limitAdTrackingEnabled, PlatformError err, long callbackHandle);
}
