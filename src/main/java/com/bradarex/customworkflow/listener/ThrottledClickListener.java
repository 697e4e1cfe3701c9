package com.bradarex.customworkflow.listener;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fires onThrottledClick at most once per quiet interval for each view, tracking each view
 * separately.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    private final long throttleIntervalMillis;

    /**
     * A map to keep track of the last click time per view. Keys are weak so that they can be
     * collected. We don't want the map to leak.
     */
    private Map<View, Long> lastClickTimes;

    public ThrottledClickListener(long throttleIntervalMillis) {
        this.throttleIntervalMillis = throttleIntervalMillis;
        lastClickTimes = new WeakHashMap<View, Long>();
    }

    @Override
    public void onClick(View view) {
        Long lastClickTime = lastClickTimes.get(view);
        long currentTime = SystemClock.uptimeMillis();
        // The time is stored on every click, even a suppressed one. So a burst of clicks spaced
        // closer than the interval keeps pushing the window forward and fires only once.
        lastClickTimes.put(view, currentTime);
        // The first click on a view always fires. A gap exactly equal to the interval is still
        // suppressed, because the test is strictly greater.
        if (lastClickTime == null || (currentTime - lastClickTime) > throttleIntervalMillis) {
            onThrottledClick(view);
        }
    }

    public abstract void onThrottledClick(View view);
}
