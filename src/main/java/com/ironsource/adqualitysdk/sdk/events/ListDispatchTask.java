package com.ironsource.adqualitysdk.sdk.events;

import java.util.List;

/**
 * Task that passes a collected list of views to the tracker.
 */
final class ListDispatchTask extends Task {

    private ViewCollectTask outer;
    private List items;

    ListDispatchTask(ViewCollectTask viewCollectTask, List list) {
        outer = viewCollectTask;
        items = list;
    }

    @Override
    public final void run() {
        AdViewTracker.access$3900(outer.tracker, items);
    }
}
