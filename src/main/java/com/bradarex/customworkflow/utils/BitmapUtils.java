/*
 * Converts bitmaps to base64-encoded PNG text and decodes such text back into bitmaps.
 */
package com.bradarex.customworkflow.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.pelvaro.commons.logger.Logger;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    private static final Logger logger = Logger.forClass(BitmapUtils.class);

    private BitmapUtils() {
    }

    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();

        // DEFAULT flags insert line breaks into long output.
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    public static Bitmap decodeBitmap(String base64Data) {
        Bitmap bitmap = null;
        try {
            // Malformed base64 throws and is caught, which returns null; well-formed bytes that
            // are not an image make decodeByteArray return null without throwing.
            byte[] decodedString = Base64.decode(base64Data.getBytes(), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (Exception e) {
            //Could be an invalid base64 string
            logger.error("ViewEngine", "Error getting bitmap from base64 data");
        }
        return bitmap;
    }
}
