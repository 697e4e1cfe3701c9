/*
 * Loads a bitmap for a file path off the main thread and shows it in an ImageView. With caching
 * on, it reads a cached bitmap and stores the result in BitmapCache; with caching off, it asks
 * MediaFileHelper to generate a thumbnail for the media type. The path is the first execute
 * argument and is kept in sourcePath as the cache key.
 */
package com.bradarex.customworkflow.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bradarex.customworkflow.database.BitmapCache;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.helpers.MediaFileHelper;
import com.bradarex.customworkflow.model.MediaType;

import java.lang.ref.WeakReference;

/**
 * Load file form cache or generate thumbnail for files
 *
 */
public class ImageLoadTask extends PriorityTask<String, Void, Bitmap> {

    /**
     * Held weakly so a pending task does not keep a discarded view in memory; if the view has been
     * collected, the bitmap is simply not shown.
     */
    private final WeakReference<ImageView> imageViewRef;
    private final MediaType mediaType;
    private final Boolean cacheEnabled;
    public String sourcePath;

    public ImageLoadTask(ImageView imageView, MediaType mediaType, Boolean cacheEnabled) {
        imageViewRef = new WeakReference<>(imageView);
        this.mediaType = mediaType;
        this.cacheEnabled = cacheEnabled;
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        sourcePath = params[0];

        // A null path gives a null result, which leaves the view as it is.
        return sourcePath != null ?
                (cacheEnabled ? MediaFileHelper.readCachedBitmap(sourcePath)
                        : MediaFileHelper.cacheThumbnail(sourcePath, mediaType))
                : null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {

        super.onPostExecute(result);

        if (result != null) {

            // Only bitmaps loaded through the cache path are put into the in-memory BitmapCache,
            // keyed by the source path.
            if (cacheEnabled) {
                BitmapCache.put(sourcePath, result);
            }

            if (imageViewRef != null) {
                ImageView imageView = imageViewRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(result);
                }
            }

        }

    }

}
