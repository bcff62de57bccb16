/*
 * Rebuilds the tracker's shared view collection and delivers a copy of it to
 * AdViewTracker.access$3900. The collection is cleared, then passed to access$4200 with the
 * activity, the view and settings from the tracker's config. The view itself is added when
 * ViewUtils.isCollectable accepts it.
 */
package com.ironsource.adqualitysdk.sdk.events;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

/**
 * Task that collects views and passes them on to the tracker.
 */
final class ViewCollectTask extends Task {

    // read by ListDispatchTask
    final AdViewTracker tracker; 

    private Activity activity;
    private View view;

    ViewCollectTask(AdViewTracker tracker, Activity activity, View view) {
        this.tracker = tracker;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        AdViewTracker.access$4000(tracker).clear();

        AdViewTracker.access$4200(this.activity, this.view,
                AdViewTracker.access$4100(tracker),
                AdViewTracker.ConfigHolder.access$5000(AdViewTracker.access$3700(tracker)),
                AdViewTracker.ConfigHolder.access$3700(AdViewTracker.access$3700(tracker)),
                AdViewTracker.ConfigHolder.access$5200(AdViewTracker.access$3700(tracker)),
                AdViewTracker.access$4000(tracker));
        if (ViewUtils.isCollectable(this.view,
                AdViewTracker.access$4100(tracker),
                null,
                AdViewTracker.ConfigHolder.access$3700(AdViewTracker.access$3700(tracker)),
                AdViewTracker.ConfigHolder.access$5200(AdViewTracker.access$3700(tracker)))) {
            AdViewTracker.access$4000(tracker).add(this.view);
        }

        // The copy means a later run that clears the shared collection cannot change the list
        // being delivered.
        ArrayList list = new ArrayList<>(AdViewTracker.access$4000(tracker));

        // A config flag picks the delivery path: posted to the main thread through
        // ListDispatchTask, or done inline on the current thread.
        if (AdViewTracker.ConfigHolder.access$4700(AdViewTracker.access$3700(tracker))) {
            MainThreadPoster.post(new ListDispatchTask(this, list));
        } else {
            AdViewTracker.access$3900(tracker, list);
        }
    }
}
