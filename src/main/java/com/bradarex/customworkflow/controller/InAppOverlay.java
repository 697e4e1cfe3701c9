/*
 * Holds one overlay window, inflated from in_app_overlay_layout, that shows an in-app notification
 * across the full width just below the action bar. The window uses the system alert type and is
 * neither focusable nor touch modal, so touches outside it reach the windows beneath. Dismissing
 * the notification removes the view from the window manager. hide notifies the VisibilityListeners
 * before hiding the notification.
 */
package com.bradarex.customworkflow.controller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.widget.InAppNotification;
import com.bradarex.customworkflow.widget.NoOpNotificationListener;

import java.util.ArrayList;
import java.util.List;

public class InAppOverlay {

    private static InAppOverlay instance;
    private static final Object LOCK = new Object();

    private final WindowManager windowManager;
    private final View overlayView;
    private boolean visible = false;
    private List<VisibilityListener> listeners = new ArrayList<>();
    private final Context context;
    private final InAppNotification notification;
    private final WindowManager.LayoutParams layoutParams;

    private InAppOverlay(Context context) {
        this.context = context;
        // Inflated with no parent, so it gets one only once it is added to the window manager, and
        // removeOverlay tests for that.
        overlayView = LayoutInflater.from(context).inflate(R.layout.in_app_overlay_layout, null);
        notification = ViewUtils.findView(overlayView, R.id.in_app_notification);
        notification.setListener(listener);
        layoutParams = createOverlayParams(context);
        windowManager = (WindowManager)context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
    }

    private WindowManager.LayoutParams createOverlayParams(Context context) {
        // Measure action bar height
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{android
                .R.attr.actionBarSize});
        // The theme's action bar size in pixels, or 0 if it is missing. For example, a 56dp bar at
        // density 3 gives 168, so the overlay starts 168 pixels from the top.
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        WindowManager.LayoutParams params = createBaseParams();
        params.height = (int)context.getResources().getDimension(R.dimen.in_app_notification_height);
        params.y = actionBarHeight;

        return params;
    }

    private WindowManager.LayoutParams createBaseParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP;
        return params;
    }

    /**
     * Only the first call's context is used. Later calls return the same overlay whatever context
     * they pass.
     */
    public static synchronized InAppOverlay getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new InAppOverlay(context);
                }
            }
        }

        return instance;
    }

    private NoOpNotificationListener listener = new NoOpNotificationListener() {
        @Override
        public void onDismiss() {
            removeOverlay();
        }
    };

    public void removeOverlay() {
        if (overlayView.getParent() != null) { // Guard against null case
            // WindowManager.removeView throws for a view that is not attached, so this runs only
            // while the view has a parent.
            windowManager.removeView(overlayView);
        }
    }

    public void hide() {
        dispatchVisibility(false);
        notification.hide();
    }

    private void dispatchVisibility(boolean visible) {
        // Stores the flag, then calls onShow or onHide on each listener in list order.
        this.visible = visible;
        for (VisibilityListener  listener: listeners) {
            if (visible) {
                listener.onShow();
            } else {
                listener.onHide();
            }
        }
    }

    public interface VisibilityListener  {
        void onShow();
        void onHide();
    }
}
