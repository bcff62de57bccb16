package com.eltanix.bf_core.application;

import android.net.Uri;

import java.util.Collections;
import java.util.Set;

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
        // Uri's getters below already decode what they return.
        m_path       = uri.getPath();
        // Segments are decoded one by one, so an encoded "/" inside a segment stays in that
        // segment rather than splitting it.
        m_pathComponents = uri.getPathSegments().toArray(new String[uri.getPathSegments().size()]);
        m_queryString = uri.getQuery();
        // Two slots per distinct parameter name; for a repeated name only the value returned by
        // getQueryParameter is kept. An opaque link such as "mailto:" has no parameters.
        Set<String> names = uri.isHierarchical() ? uri.getQueryParameterNames() : Collections.<String>emptySet();
        m_queryParameters = new String[names.size() * 2];
        int iParam = 0;
        for (String name : names) {
            m_queryParameters[iParam++] = name;
            m_queryParameters[iParam++] = uri.getQueryParameter(name);
        }
        m_fragment = uri.getFragment();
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
