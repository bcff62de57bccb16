/*
 * Hands out connections that all share one thread-safe connection manager, created lazily on the
 * first call. Synchronizing the method ensures only one manager is built. The manager borrows its
 * parameters and scheme registry from a throwaway default client.
 */
package com.eltanix.bf_http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class BFSHTTPConnectionFactory
{
    private static ThreadSafeClientConnManager  m_manager   = null;
    
    public static synchronized BFSHTTPConnection newConnection(String in_method)
    {
        if(m_manager == null)
        {
            final DefaultHttpClient defaultClient = new DefaultHttpClient();
            
            final ClientConnectionManager    mgr = defaultClient.getConnectionManager();
            
            final HttpParams params = defaultClient.getParams();
            m_manager = new ThreadSafeClientConnManager(params, 
                    mgr.getSchemeRegistry());
        }
        
        return new BFSHTTPConnection(m_manager, in_method);
    }
}
