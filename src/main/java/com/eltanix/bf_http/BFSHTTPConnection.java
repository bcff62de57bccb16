/*
 * Wraps one HTTP request and its response, using the Apache HttpClient API. The constructor picks
 * the request class from the method string. It also builds a client on a shared connection manager
 * with one-minute timeouts. Callers then set the URL, headers, an optional body and the timeout
 * before calling execute(), which stores the response. The getters read that stored response:
 * status code, header names and values, and the body bytes, unzipped when the server marks them
 * gzip. Each getter returns a sentinel value when no response has been stored.
 */
package com.eltanix.bf_http;

import com.eltanix.bf_core.debug.BFSDebug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class BFSHTTPConnection
{
    private DefaultHttpClient   m_client        = null;
    private HttpRequestBase     m_request_base  = null;
    private HttpResponse        m_response      = null;
    private String                m_method;





    
    
    //===================================
    //  Construction
    //===================================

    public BFSHTTPConnection(ClientConnectionManager manager, String in_method)
    {
        m_method = "GET";
        
        // in_method must not be null. Matching is case-sensitive, so any other string, for example
        // "get" or "PATCH", falls through to an HttpGet request.
        if(in_method.equals("POST"))
            this.m_request_base = new org.apache.http.client.methods.HttpPost();
        else if(in_method.equals("PUT"))
            this.m_request_base = new org.apache.http.client.methods.HttpPut();
        else if(in_method.equals("DELETE"))
            this.m_request_base = new org.apache.http.client.methods.HttpDelete();
        else
            this.m_request_base = new org.apache.http.client.methods.HttpGet();

        HttpParams params = new BasicHttpParams();
        // Both the connect timeout and the socket read timeout are in milliseconds, so 60000 is
        // one minute; setTimeoutSec can replace them later.
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        this.m_client = new DefaultHttpClient(manager, params);
        
        // m_method keeps the caller's raw string rather than the chosen request class, and setBody
        // decides from this string.
        m_method = in_method;
    }
    
    //===================================
    //  Public Members
    //===================================
    
    public boolean execute()
    {
        boolean  retVal = false;
        
        try
        {
            HttpContext localContext = new BasicHttpContext();
            // If this throws, m_response keeps whatever it held before, which is null on a first
            // call, so the getters may still see an earlier response.
            this.m_response = this.m_client.execute(this.m_request_base, localContext);
            if(this.m_response != null)
            {
                retVal = true;
            }
            else
                BFSDebug.e("BFSHTTPConnection: Failed to execute request via DefaultHttpClient (response is null)");
        }
        catch(Exception e)
        {
            BFSDebug.e("BFSHTTPConnection: Failed to execute via DefaultHttpClient", e);
        }
        
        return retVal;
    }
    
    public int getResponseCode()
    {
        // -1 signals that no response has been stored yet.
        int     retVal = -1;
        
        if(this.m_response == null)
            return retVal;

        StatusLine status = this.m_response.getStatusLine();
        retVal = status.getStatusCode();

        return retVal;
    }
    
    public String[] getResponseHeaderNames()
    {
        String[]        retStrings = null;
        
        if(this.m_response == null)
            return retStrings;

        Header[]    headers = this.m_response.getAllHeaders();
        
        // Returns null rather than an empty array, both when nothing was executed and when the
        // response has no headers. A name repeated across several headers appears once per header.
        if(headers.length > 0)
        {
            retStrings = new String[headers.length];
            
            for(int i=0; i<headers.length; i++)
            {
                retStrings[i] = headers[i].getName();
            }
        }
        
        return retStrings;
    }
    
    public String getResponseHeader(String name)
    {
        String              retVal = "";
        
        if(this.m_response == null)
            return retVal;

        Header      theHeader = this.m_response.getFirstHeader(name);
        
        // Returns the empty string when nothing was executed, but null when the response lacks the
        // header. Only the first of several same-named headers is read.
        retVal = theHeader == null ? null : theHeader.getValue();

        return retVal;
    }
    
    private byte[] inputStreamToByteArray(InputStream inputStream) throws IOException
    {
        ByteArrayOutputStream   byteBuffer      = new ByteArrayOutputStream();
        // Reads in 4096-byte chunks until read() reports end of stream with -1. The stream is left
        // open; closing it is the caller's job.
        byte[]                    buffer          = new byte[4096];
        
        while(true)
        {
            int len = inputStream.read(buffer);
            if(len == -1)
                break;

            byteBuffer.write(buffer, 0, len);
        }
        
        return byteBuffer.toByteArray();

    }

    public byte[] getResponseData()
    {
        byte[]          retVal = null;
        if(this.m_response == null)
            return null;

        final HttpEntity ent = this.m_response.getEntity();
        if(ent == null)
            return null;
        
        InputStream             inputStream = null;
        try
        {
            inputStream = ent.getContent();
            if(inputStream == null)
                return null;

            //  Check to see if data is gzipped...
            Header          contentEncoding     = this.m_response.getFirstHeader("Content-Encoding");
            InputStream     actualInputStream   = null;
            // Only a value equal to "gzip", ignoring case, triggers decompression. A value such as
            // "gzip, identity" returns the raw bytes.
            if(contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
                actualInputStream = new GZIPInputStream(inputStream);
            else
                actualInputStream = inputStream;
            // The whole body is buffered in memory before it is returned.
            retVal = inputStreamToByteArray(actualInputStream);
        }
        catch(IOException e)
        {
            BFSDebug.e("BFSHTTPConnection getResponseData failed", e);
            // Any read or decompression failure yields null, the same result as a missing entity.
            retVal = null;
        }
        finally
        {
            // Closing hands the connection back to the shared manager, also after a failed read.
            try { if(inputStream != null) inputStream.close(); } catch(IOException e) { }
        }

        return retVal;
    }
    
    public void setURL(String inURLStr)
    {
        if(this.m_request_base != null)
        {
            try
            {
                this.m_request_base.setURI(new URI(inURLStr));
            }
            catch(URISyntaxException e)
            {
                // A malformed URL is only logged, so the request keeps its previous URI.
                BFSDebug.i("BFSHTTPConnection setURL failed", e);
            }
        }
    }
    
    public void addHeader(String inName, String inValue)
    {
        if(this.m_request_base != null)
        {
            // setHeader replaces any existing header with the same name, so a second call with
            // that name overwrites rather than adds.
            this.m_request_base.setHeader(inName, inValue);
        }
    }
    
    public void setTimeoutSec(int seconds)
    {
        // Mutates the client's params, so the change applies to requests executed afterward; for
        // example, 30 becomes 30000 ms for both timeouts.
        final HttpParams params = this.m_client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, seconds * 1000);
        HttpConnectionParams.setSoTimeout(params, seconds * 1000);
        this.m_client.setParams(params);
    }
    
    public void setBody(byte[] inBody)
    {
        if(this.m_request_base != null)
        {
            // Only POST and PUT requests carry a body; for any other method string the call does
            // nothing. The cast relies on the constructor having created the matching class for
            // that same string.
            if(this.m_method.equals("POST"))
            {
                org.apache.http.client.methods.HttpPost   postBase = (org.apache.http.client.methods.HttpPost)this.m_request_base;
                HttpEntity entity = new ByteArrayEntity(inBody);
                postBase.setEntity(entity);
            }
            else if(this.m_method.equals("PUT"))
            {
                HttpPut   putBase = (HttpPut)this.m_request_base;
                HttpEntity entity = new ByteArrayEntity(inBody);
                putBase.setEntity(entity);
            }
        }
    }
}
