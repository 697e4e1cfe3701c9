/*
 * Shows or hides an ImageView used as a progress indicator, starting a frame animation set as its
 * background when shown.
 */
package com.bradarex.customworkflow.utils;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.pelvaro.workflows.R;

public class ProgressViewUtils {

    public static void setProgressVisibility(ImageView progressBar, boolean showProgress) {
        showProgressAnimation(progressBar, showProgress, R.drawable.indeterminate_progress_anim);
    }

    public static void showProgressAnimation(ImageView progressBar, boolean showProgress, int progressAnimationResourceId) {
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        if (showProgress) {
            progressBar.setBackgroundResource(progressAnimationResourceId);
            // The cast requires the resource to be an AnimationDrawable, otherwise a
            // ClassCastException is thrown.
            final AnimationDrawable mProgressDrawable = (AnimationDrawable) progressBar.getBackground();
            // Starting is posted to the view's message queue rather than called directly; hiding
            // only sets GONE and never stops a running animation.
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    mProgressDrawable.start();
                }
            });
        }
    }
}
