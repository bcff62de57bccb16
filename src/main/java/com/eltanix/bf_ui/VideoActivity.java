/*
 * Plays a video packaged as a raw app resource in a full-screen activity and reports the end of
 * playback to native code. show first claims the static NativeHandle with the caller's
 * callbackHandle. It then checks that the path is an android.resource URI under this app's raw
 * folder that names an existing resource, and starts this activity for result on the main thread.
 * Each failed check reports a PlatformError with the handle obtained through swap(). Tap, back and
 * completion each end playback through finishVideoPlayback, which reports a null error the same
 * way.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;

/**
 * Activity used to display video to the screen.
 */

public class VideoActivity extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener
{
    /**
     * Request code passed to startActivityForResult on the main activity.
     */
    private static final int VIDEO_ACTIVITY_RESULT = 100001337;
    /**
     * Intent extra key that carries the extension-less video URI from show to onCreate.
     */
    private static final String EXTRA_VIDEO_URI = "EXTRA_VIDEO_URI";

    private VideoView m_videoView = null;
    /**
     * Playback position in milliseconds. It is captured in onPause, applied in onResume and kept
     * across recreation under PLAY_POSITION_KEY.
     */
    private int m_playPosition = 0;
    private static final String PLAY_POSITION_KEY = "PLAY_POSITION";

    /**
     * Static so the handle claimed in show, which runs outside any VideoActivity instance, is
     * still there when the new activity finishes playback.
     */
    private static NativeHandle m_nativeHandle = new NativeHandle();

    private static native void nativeVideoActivityDismissed(PlatformError error, long callbackHandle);

    /**
     * orientation 0 requests sensor portrait and 1 requests sensor landscape; any other value
     * leaves the orientation unchanged. path must be a full android.resource URI.
     */
    public static void show(final String path, final int orientation, final long callbackHandle)
    {
        // Claim the handle; fails while another request is in flight.
        if (!m_nativeHandle.set(callbackHandle))
        {
            // Reports with the caller's own handle, because the stored handle belongs to the
            // request already in flight.
            nativeVideoActivityDismissed(UIResponse.createError(UIResponse.REQUEST_IN_FLIGHT, "Request in flight."), callbackHandle);
            return;
        }

        final Activity activity = ApplicationContext.getMainActivityInstance();
        if (activity == null)
        {
            // From here on, each failure reports with the handle from swap(), so the handle
            // claimed above goes back with the error.
            nativeVideoActivityDismissed(UIResponse.createError(UIResponse.INTERNAL_ERROR, "ApplicationContext main activity is null"), m_nativeHandle.swap().get());
            return;
        }

        String processedPath = path;

        // If a file extension is provided in the path let's strip it
        int fileExtensionIndex = processedPath.lastIndexOf(".");
        if (fileExtensionIndex > processedPath.lastIndexOf("/"))
        {
            processedPath = processedPath.substring(0,fileExtensionIndex);
        }

        String applicationId = activity.getPackageName();
        String localpath = "android.resource://" +  applicationId + "/raw";

        if (processedPath.startsWith(localpath) == false)
        {
            nativeVideoActivityDismissed(UIResponse.createError(UIResponse.INVALID_PARAMETER, "Local videos must be included as android resources."), m_nativeHandle.swap().get());
            return;
        }

        int fileIndex = processedPath.lastIndexOf("/");
        if (-1 == fileIndex)
        {
            nativeVideoActivityDismissed(UIResponse.createError(UIResponse.INVALID_PARAMETER, "Invalid file path."), m_nativeHandle.swap().get());
            return;
        }

        // Filename is all that comes after the last /
        String filename = processedPath.substring(fileIndex + 1, processedPath.length());

        Resources resource = activity.getResources();
        // getIdentifier returns 0 when no raw resource has this name. Names have no extension,
        // which is why the extension was stripped first.
        int rawId = resource.getIdentifier(filename, "raw", applicationId);
        if (0 == rawId)
        {
            nativeVideoActivityDismissed(UIResponse.createError(UIResponse.INVALID_PARAMETER, "Resource does not exist for playLocalVideo."), m_nativeHandle.swap().get());
            return;
        }

        // The activity receives the extension-less URI, which android.resource resolves by type
        // and resource name.
        final String uri = processedPath;
        ApplicationContext.runOnMainThread(new Runnable()
        {
            public void run()
            {
                Intent intent = new Intent(activity, VideoActivity.class);
                intent.putExtra(EXTRA_VIDEO_URI, uri);
                intent.putExtra("orientation_extra", orientation);
                activity.startActivityForResult(intent, VIDEO_ACTIVITY_RESULT);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);

        // Restores the position after recreation such as a rotation; onResume then seeks to it.
        if ( savedState != null )
        {
            m_playPosition = savedState.getInt(PLAY_POSITION_KEY, 0);
        }

        RelativeLayout rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        m_videoView = new VideoView(this);
        // The same params object is reused for both views, so both get the full size and this
        // centering rule.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(m_videoView, layoutParams);

        // A transparent view laid over the whole video catches every tap, so a tap anywhere ends
        // playback through onClick.
        View fullScreenButtonView = new View(this);
        fullScreenButtonView.setOnClickListener(this);
        rootLayout.addView(fullScreenButtonView, layoutParams);

        setContentView(rootLayout, layoutParams);

        Intent myIntent = getIntent();

        // Handle orientation
        int orientation = myIntent.getIntExtra("orientation_extra", 0);
        // 0 is also the default when the extra is missing, so portrait is the fallback.
        if ( orientation == 0 )
        {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        else if ( orientation == 1 )
        {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        String videoURI = myIntent.getStringExtra(EXTRA_VIDEO_URI);
        m_videoView.setVideoURI(Uri.parse(videoURI));
        m_videoView.setOnCompletionListener(this);
        m_videoView.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The immersive sticky flags need API 19 (KITKAT) and are applied again each time the
        // window regains focus.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Captured before pausing so that onResume, or a recreated instance, continues from the
        // same point.
        m_playPosition = m_videoView.getCurrentPosition();
        m_videoView.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Also runs on first start right after onCreate, seeking to 0 or to the restored position.
        m_videoView.seekTo(m_playPosition);
        m_videoView.start();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState)
    {
        // Stores only the play position captured in onPause.
        savedState.putInt(PLAY_POSITION_KEY, m_playPosition);
    }

    @Override
    public void onClick(View v)
    {
        finishVideoPlayback();
    }

    @Override
    public void onBackPressed()
    {
        // Reports and finishes first; super.onBackPressed then also finishes the activity, which
        // is already finishing.
        finishVideoPlayback();
        super.onBackPressed();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finishVideoPlayback();
    }

    /**
     * Shared end path for tap, back and completion. A null error tells native code that playback
     * ended without failure.
     */
    private void finishVideoPlayback()
    {
        if (m_videoView != null)
        {
            m_videoView.stopPlayback();
        }
        nativeVideoActivityDismissed(null, m_nativeHandle.swap().get());
        finish();
    }
}
