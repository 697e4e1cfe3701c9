/*
 * Small media helpers that classify paths and URIs by substring and build scaled video thumbnails,
 * delegating scaling to ImageUtils and the Samsung check to DeviceUtils.
 */
package com.bradarex.customworkflow.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaUtils {

    public static boolean isSamsung() {
        return DeviceUtils.isSamsungDevice();
    }

    public static boolean isVideoPath(String filePath) {
        // Substring test only: a path with "video" anywhere, such as in a folder name, counts, and
        // a null path throws.
        return filePath.contains("video");
    }

    public static Bitmap createVideoThumbnail(String filePath, int width, int height) {
        Bitmap bitmapThumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
        return bitmapThumb != null ? ImageUtils.scaleBitmap(bitmapThumb, width, height) : null;
    }

    public static boolean isImageUri(Uri imageUri){
        return ((imageUri.toString().contains("image")));
    }
}
