/*
 * Copies the parts of an Android Uri into plain fields when it is built: scheme, host, path and
 * its segments, raw query, the query as name and value pairs, and fragment. Both constructors
 * share one builder. The getters hand back the stored arrays themselves, so changing a returned
 * array changes this object.
 */
package com.eltanix.bf_core.application;

import android.net.Uri;

import java.util.Collections;
import java.util.Set;

public class DeepLinkData {
	public DeepLinkData(String url)
	{
		Uri uri = Uri.parse(url);
		buildDeepLinkDataFromUri(uri);
	}
	public DeepLinkData(Uri uri)
	{
		buildDeepLinkDataFromUri(uri);
	}
	
	private void buildDeepLinkDataFromUri(Uri uri)
	{
		m_url = uri.toString();
		m_scheme = uri.getScheme();
		m_host = uri.getHost();
		
		m_path = uri.getPath();
		
		// The array is sized first so toArray fills it in place; a path such as "/a/b" gives
		// ["a","b"].
		m_pathComponents = new String[uri.getPathSegments().size()];
		m_pathComponents = uri.getPathSegments().toArray( m_pathComponents );
		
		m_parameterString = uri.getQuery();
		// Stores name and value pairs flat: index 2n holds a name and index 2n+1 its value.
		// An opaque link such as "mailto:" has no parameters.
		Set<String> parameterNames = uri.isHierarchical() ? uri.getQueryParameterNames() : Collections.<String>emptySet();
		m_queryParameters = new String[parameterNames.size() * 2];
		
		int index = 0;
		for( String parameterName : parameterNames )
		{
			m_queryParameters[index++] = parameterName;
			// Each name appears once with its first value: "?a=1&b=2&a=3" gives ["a","1","b","2"].
			m_queryParameters[index++] = uri.getQueryParameter(parameterName);
		}
		
		m_fragment = uri.getFragment();
		
	}

	public String getUrl() {
		return m_url;
	}
	public String getScheme() {
		return m_scheme;
	}
	public String getHost() {
		return m_host;
	}
	public String getPath() {
		return m_path;
	}
	public String[] getPathComponents() {
		return m_pathComponents;
	}
	public String getParameterString() {
		return m_parameterString;
	}
	public String[] getQueryParameters() {
		return m_queryParameters;
	}
	public String getFragment() {
		return m_fragment;
	}
	
	public String m_url;
	public String m_scheme;
	public String m_host;
	public String m_path;
	public String[] m_pathComponents;
	public String m_parameterString;
	public String[] m_queryParameters;
	public String m_fragment;
}
