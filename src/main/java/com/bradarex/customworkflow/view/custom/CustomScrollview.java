/*
 * Scroll view that does not take over touches landing on registered child views, so those views
 * keep getting drag gestures instead of the content scrolling. onInterceptTouchEvent checks each
 * registered view's on-screen bounds against the raw touch point; views are added with
 * addExcludedView and never removed.
 */
package com.bradarex.customworkflow.view.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class CustomScrollview extends ScrollView {

    /**
     * Views added here stay excluded for the life of this scroll view; the same view can be added
     * more than once.
     */
    List<View> childViews = new ArrayList<>();

    public CustomScrollview(Context context) {
        super(context);
    }

    public CustomScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addExcludedView(View child) {
        childViews.add(child);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no excluded views the normal ScrollView interception runs unchanged.
        if (childViews.size() > 0) {
            boolean blockTouch = false;
            // Hit rects are in screen coordinates, which match the raw event coordinates wherever
            // the children sit in the scrolled content.
            int x = (int) ev.getRawX(), y = (int) ev.getRawY();
            Rect hitRect = new Rect();
            int[] location = new int[2];
            for (View childView : childViews) {
                childView.getLocationOnScreen(location);
                // The bounds use the view's current width and height, so a view not yet laid out
                // has zero size and never matches.
                hitRect.set(location[0], location[1],
                        location[0] + childView.getWidth(), location[1] + childView.getHeight());
                blockTouch = hitRect.contains(x, y);
                if (blockTouch) {
                    // Returning false tells the parent not to intercept, so the touched child gets
                    // this event and the rest of the gesture.
                    return false;
                }
            }
            return super.onInterceptTouchEvent(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }
}
