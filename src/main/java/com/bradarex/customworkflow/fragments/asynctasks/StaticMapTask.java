/*
 * Downloads an image from a URL in the background, decodes it to a Bitmap and shows it in the
 * given ImageView.
 */
package com.bradarex.customworkflow.fragments.asynctasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.pelvaro.commons.logger.Logger;

import java.lang.ref.WeakReference;
import java.net.URL;

public class StaticMapTask extends PriorityTask<Void, Void, Bitmap> {
    private static final String TAG = StaticMapTask.class.getName();
    private static final Logger LOGGER = Logger.forClass(StaticMapTask.class);

    private ImageView imageView;
    private String url;

    public StaticMapTask(final ImageView imageView, final String url) {
        this.imageView = imageView;
        this.url = url;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = null;
        try {
            // Any failure, including a malformed URL or a connection error, is logged and leaves
            // the result null; decodeStream itself also returns null for data it cannot decode.
            bitmap = BitmapFactory.decodeStream(
                    new URL(url).openConnection().getInputStream());
        } catch (Exception ex) {
            LOGGER.error(TAG, "Failed to get static map preview. Error: " + ex.getMessage());
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null bitmap leaves the view untouched, so its visibility stays whatever it was; only a
        // successful decode makes it visible.
        if (imageView != null && result != null) {
            WeakReference<ImageView> imageViewWeakRef = new WeakReference<>(imageView);
            ImageView imageView = imageViewWeakRef.get();

            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(result);
            }
        }
    }
}
