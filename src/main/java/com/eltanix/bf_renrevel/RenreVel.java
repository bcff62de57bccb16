package com.eltanix.bf_renrevel;

import android.app.Activity;

import com.renrevel.agecheqlib.RenreVelApi;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;

/**
 * Bridges native age check requests to RenreVelApi and delivers results back through native
 * callbacks keyed by handle.
 */
public class RenreVel implements RenreVelApi.OnCheckReturnListener, RenreVelApi.OnAssociateReturnListener
{
    //==================================================================================================
    ///
    /// Public Types
    ///
    //==================================================================================================
    public final static int AGE_CHEQ_RESPONSE_CODE_REQUEST_IN_FLIGHT    = 0;
    public final static int AGE_CHEQ_RESPONSE_CODE_PLATFORM_ERROR       = 1;
    
    //==================================================================================================
    ///
    /// Private Constants
    ///
    //==================================================================================================
    private final static String  SUCCESS_RESPONSE_MESSAGE               = "OK";
    private final static String  ERROR_DOMAIN                           = "RenreVel";
    
    //==================================================================================================
    ///
    /// Private Data
    ///
    //==================================================================================================
    private String m_devKey;
    private String m_appId;
    /**
     * Index 0 is the in-flight message and index 1 the platform error message.
     */
    private final String[] m_errorMessages = "Request in flight/Platform Error".split( "/" );
    private NativeHandle m_checkHandle = new NativeHandle();
    private NativeHandle m_associateDataHandle = new NativeHandle();

    //==================================================================================================
    ///
    /// Private Native Method Declarations
    ///
    //==================================================================================================
    private static native void nativeRenreVelCheckCallback( long handle, RenreVelInfo info, PlatformError error );
    private static native void nativeAssociateDataCallback( long handle, PlatformError error );
    
    //==================================================================================================
    ///
    /// Private Helper Methods
    ///
    //==================================================================================================
    private PlatformError createPlatformError( int errorCode )
    {
        return new PlatformError( ERROR_DOMAIN, m_errorMessages[errorCode], errorCode );
    }
    
    private PlatformError createPlatformError( int errorCode, String errorMessage )
    {
        return new PlatformError( ERROR_DOMAIN, m_errorMessages[errorCode] + ": " + errorMessage, errorCode );
    }
    
    
    public RenreVel(String devKey, String AppID)
    {
    	this.m_devKey = devKey;
    	this.m_appId = AppID;
    }
    
    //==================================================================================================
    ///
    /// Public API
    ///
    //==================================================================================================
    public void check( final String renreVelPIN, long handle )
    {
        // A set that fails is reported as a request already in flight, and the new handle gets the
        // error right away.
        if ( !m_checkHandle.set( handle ) )
        {
            // Notify native code of the failure
            this.nativeRenreVelCheckCallback( handle, null, this.createPlatformError( AGE_CHEQ_RESPONSE_CODE_REQUEST_IN_FLIGHT ) );
        }
        else
        {
        	//send call to main thread
            // The request is started from the main handler; the answer comes back on RenreVelApi's
            // worker thread.
            ApplicationContext.getMainHandlerInstance().post( new Runnable()
            {
                @Override
                public void run()
                {
                    	
                    // Grab the main activity reference
                   Activity mainActivity = ApplicationContext.getMainActivityInstance();
                	
                	
            		RenreVelApi.check(mainActivity, m_devKey, m_appId, renreVelPIN, RenreVel.this);
                }
            } );
        }
    }
    
    public void associateData( final String data, final String renreVelPIN, long handle )
    {
        if ( !m_associateDataHandle.set( handle ) )
        {
            // Notify native code of the failure
            this.nativeAssociateDataCallback( handle, this.createPlatformError( AGE_CHEQ_RESPONSE_CODE_REQUEST_IN_FLIGHT ) );
        }
        else
        {
        	//send call to main thread
            ApplicationContext.getMainHandlerInstance().post( new Runnable()
            {
                @Override
                public void run()
                {
                    	
                    // Grab the main activity reference
                   Activity mainActivity = ApplicationContext.getMainActivityInstance();
                	
                	
                   RenreVelApi.associate(mainActivity, m_devKey, m_appId, renreVelPIN, data, RenreVel.this);
                }
            } );
        }
    }

	/**
	 * The handle is swapped out before use so each request gets only one callback.
	 */
	@Override
	public void onCheckReturn(String rtn, String rtnmsg, int checktype,
			boolean appauthorized, boolean appblocked, int parentverified,
			boolean under13, boolean under18, boolean underdevage, int trials) {
        // Swap the check handle state
        NativeHandle checkHandle = m_checkHandle.swap();
        
        // If the handle is valid
        if ( checkHandle.isValid() == true )
        {
            RenreVelInfo info = null;
            PlatformError error = null;
            
            // If we don't get a success response code
            if ( !rtn.equalsIgnoreCase( SUCCESS_RESPONSE_MESSAGE ) )
            {
            	//	An Error Occurred.
                error = this.createPlatformError( AGE_CHEQ_RESPONSE_CODE_PLATFORM_ERROR, rtnmsg );
            }
            else
            {
            	info = new RenreVelInfo( parentverified, checktype, appauthorized, appblocked, under13, under18, underdevage, trials );  
            }
            
            // Notify native code of the response
            this.nativeRenreVelCheckCallback( checkHandle.get(), info, error );
        }
	}

	/**
	 * Follows the same handle swap and success rule as onCheckReturn, but carries no data on
	 * success.
	 */
	@Override
	public void onAssociateReturn(String rtn, String rtnmsg) {
        // Swap the associateData handle state
        NativeHandle associateDataHandle = m_associateDataHandle.swap();
        
        // If the handle is valid
        if ( associateDataHandle.isValid() == true )
        {
            PlatformError error = null;
            
            // If we don't get a success response code
            if ( !rtn.equalsIgnoreCase( SUCCESS_RESPONSE_MESSAGE ) )
            {
            	//	An Error Occurred.
                error = this.createPlatformError( AGE_CHEQ_RESPONSE_CODE_PLATFORM_ERROR, rtnmsg );
            }
            
            // Notify native code of the response
            this.nativeAssociateDataCallback( associateDataHandle.get(), error );
        }
	}
    

}
