/*
 * Opens a URL string or Uri in whichever external app handles ACTION_VIEW, launched from the main
 * activity; Uri.parse does no validation of the string.
 */
package com.eltanix.bf_ui;

import android.content.Intent;
import android.net.Uri;

import com.eltanix.bf_core.application.ApplicationContext;

/**
 * Provides wrappers for opening urls in an external app.
 */

class URLHandler
{
    public static void openExternalURL(String urlStr)
    {
        Uri uri = Uri.parse(urlStr);
        openExternalUri(uri);
    }

    public static void openExternalUri(Uri uri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
        ApplicationContext.getMainActivityInstance().startActivity(intent);
    }
}
