package com.eltanix.bf_core.application;

import android.net.Uri;

/**
 * Url with convenience accessors
 *
 */
public class Url {
    // Members
    private String   m_url;
    private String   m_scheme;
    private String   m_host;
    private String   m_path;
    /**
     * Path segments, each decoded separately.
     */
    private String[] m_pathComponents;
    private String   m_queryString;
    /**
     * Flat name/value pairs: index 2n is a name and 2n+1 its value, so "?a=1&b=2" gives
     * {"a","1","b","2"}.
     */
    private String[] m_queryParameters;
    private String   m_fragment;

    // Constructors
    public Url(String url)
    {
        FromUri(Uri.parse(url));
    }

    public Url(Uri uri)
    {
        FromUri(uri);
    }

    // Shared initialization
    private void FromUri(Uri uri)
    {
        m_url        = uri.toString();
        m_scheme     = Uri.decode(uri.getScheme());
        m_host       = Uri.decode(uri.getHost());
        m_path       = Uri.decode(uri.getPath());
        // Segments are decoded one by one, so an encoded "/" inside a segment stays in that
        // segment rather than splitting it.
        m_pathComponents = uri.getPathSegments().toArray(new String[uri.getPathSegments().size()]);
        for (int i = 0; i < m_pathComponents.length; i++)
            m_pathComponents[i] = Uri.decode(m_pathComponents[i]);
        m_queryString = Uri.decode(uri.getQuery());
        // Two slots per distinct parameter name; for a repeated name only the value returned by
        // getQueryParameter is kept.
        m_queryParameters = new String[uri.getQueryParameterNames().size() * 2];
        int iParam = 0;
        for (String name : uri.getQueryParameterNames()) {
            m_queryParameters[iParam++] = Uri.decode(name);
            m_queryParameters[iParam++] = Uri.decode(uri.getQueryParameter(name));
        }
        m_fragment = Uri.decode(uri.getFragment());
    }

    // Getters

    public String getUrl()              { return m_url; }
    public String getScheme()           { return m_scheme; }
    public String getHost()             { return m_host; }
    public String getPath()             { return m_path; }
    public String[] getPathComponents() { return m_pathComponents; }
    public String getQueryString()      { return m_queryString; }
    public String[] getQueryParameters(){ return m_queryParameters; }
    public String getFragment()         { return m_fragment; }
}
