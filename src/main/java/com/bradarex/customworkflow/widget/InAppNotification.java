package com.bradarex.customworkflow.widget;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.controller.BannerAnimator;

/**
 * InAppNotification is a notification at the bottom of the screen to let the user know that
 * something important is happening that they may want to care about.<br />
 * <p/>
 * The notification slides in and out.
 */
public class InAppNotification extends LinearLayout implements BannerAnimator.OnBannerHiddenListener {

    /**
     * Listener to call back when the notification is hidden
     */
    private NotificationListener listener;

    /**
     * The give height of this in app notification
     */
    private int height;

    /**
     * The view of the message on this notification
     */
    private TextView messageView;

    /**
     * The animator driving this view
     */
    private BannerAnimator animator;


    /**
     * In app notification constructor
     */
    public InAppNotification(Context context) {
        super(context);
        loadHeight(context);
    }

    /**
     * In app notification constructor
     */
    public InAppNotification(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadHeight(context);
    }

    /**
     * In app notification constructor
     */
    public InAppNotification(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        loadHeight(context);
    }

    /**
     * Loads the height of the thing
     */
    private void loadHeight(Context context) {
        // getDimension returns pixels as a float, and the cast drops the fraction, so 48.7 becomes
        // 48.
        height = (int) context.getResources().getDimension(R.dimen.in_app_notification_height);
    }

    /**
     * Loads the subviews that make up the thing
     */
    @Override
    protected void onFinishInflate() {
        // The subviews exist only after inflation, so messageView and animator stay null until
        // then. setMessage and hide throw if called on a view built in code without inflation.
        super.onFinishInflate();
        messageView = ViewUtils.findView(this, R.id.message);
        // Height is loaded in every constructor before inflation finishes, so the animator always
        // gets the resolved value. This view also serves as the hidden-callback listener.
        animator = new BannerAnimator(this, height, BannerAnimator.BannerMode.SLIDE, this);
    }

    /**
     * Sets the dismiss listener for this thing
     */
    public void setListener(NotificationListener listener) {
        // Null is allowed; onBannerHidden checks for it before calling.
        this.listener = listener;
    }

    /**
     * Sets the message shown on the notification
     *
     * @param message the text to show in the notification
     */
    public void setMessage(SpannableString message) {
        messageView.setText(message);
    }

    /**
     * Hide this notification
     */
    public void hide() {
        animator.hide();
    }

    /**
     * When the banner of this notification has been hidden we
     * call back with dismissed
     */
    @Override
    public void onBannerHidden() {
        // The listener may be unset or cleared, so dismissal is then silently ignored.
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
