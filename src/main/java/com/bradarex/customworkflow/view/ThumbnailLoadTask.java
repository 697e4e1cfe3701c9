package com.bradarex.customworkflow.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bradarex.customworkflow.database.BitmapCache;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.model.MediaType;
import com.bradarex.customworkflow.utils.ImageUtils;
import com.bradarex.customworkflow.utils.MediaUtils;

import java.lang.ref.WeakReference;

/**
 * Helper class for loading image or video thumbnails
 *
 */
public class ThumbnailLoadTask extends PriorityTask<String, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewRef;
    public String sourcePath;
    private int width, height;
    private boolean diskCacheEnabled;
    private OnLoadResultListener listener;


    /**
     * Construct with default size of the thumbnail.
     * The listener will be notified whether the result is present.
     */
    public ThumbnailLoadTask(ImageView imageView, OnLoadResultListener listener) {
        this(imageView, 100, 100, listener);
    }

    /**
     * Construct with a given size of the thumbnail
     */
    public ThumbnailLoadTask(ImageView imageView, int width, int height) {
        this(imageView, width, height, null);
    }

    /**
     * Construct to uses a single size of the thumbnail.
     * The listener will be notified whether the result is present.
     */
    public ThumbnailLoadTask(ImageView imageView, int width, int height, OnLoadResultListener listener) {
        this(imageView, width, height, listener, false);
    }

    /**
     * Construct to uses a single size of the thumbnail.
     * The listener will be notified whether the result is present.
     *
     * @param diskCacheEnabled caches the resulting image on the disk. The source path must be a valid image path
     */
    public ThumbnailLoadTask(ImageView imageView, int width, int height, OnLoadResultListener listener, boolean diskCacheEnabled) {
        imageViewRef = new WeakReference<>(imageView);
        this.width = width;
        this.height = height;
        this.listener = listener;
        this.diskCacheEnabled = diskCacheEnabled;
    }

    public ThumbnailLoadTask(ImageView imageView) {
        this(imageView, 100, 100);
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        sourcePath = params[0];

        MediaType mediaType = MediaType.IMAGE;
        // The optional second parameter picks video only on a case-insensitive match; any other
        // value means image.
        if (params.length > 1) {
            mediaType = params[1].equalsIgnoreCase(MediaType.VIDEO.getValue()) ? MediaType.VIDEO : MediaType.IMAGE;
        }

        Bitmap thumbnail = loadBitmap(sourcePath, mediaType);

        // The thumbnail is written to disk on the background thread, only when it was loaded.
        if (diskCacheEnabled && thumbnail != null) {
            ImageUtils.saveCompressedImage2(sourcePath, thumbnail);
        }

        return thumbnail;
    }

    @Override
    protected void onPostExecute(Bitmap result) {

        if (result != null) {

            // we will cache it onlye when widht and height is set to the same thumbnail size
            if (width == 100 && height == 100) {
                BitmapCache.put(sourcePath, result);
            }

            if (imageViewRef != null) {
                ImageView imageView = imageViewRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(result);
                    if (listener != null) {
                        listener.onResult(true);
                    }
                    // Returns early so the listener is never told both true and false.
                    return;
                }
            }
        }

        // Reached for a null bitmap or a view that has gone, and reports failure.
        if (listener != null) {
            listener.onResult(false);
        }


    }

    public Bitmap loadBitmap(String path, MediaType mediaType) {

        Bitmap bitmap = null;

        if (mediaType == MediaType.VIDEO) {
            bitmap = MediaUtils.createVideoThumbnail(path, width, height);
        } else {
            // A size of zero or less on an axis means no limit on that axis. Example: width 200
            // and height 0 decodes to width 200 only.
            if (width <= 0 && height <= 0)
                bitmap = ImageUtils.decodeBitmap(path);
            else if (width > 0 && height <= 0)
                bitmap = ImageUtils.decodeBitmapToWidth(path, width);
            else if (width <= 0 && height > 0)
                bitmap = ImageUtils.decodeBitmapToHeight(path, height);
            else
                bitmap = ImageUtils.decodeSampledBitmap(path, width, height);
        }
        return bitmap;
    }

    public interface OnLoadResultListener {
        void onResult(boolean success);
    }


}
