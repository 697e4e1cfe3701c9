package com.bradarex.customworkflow.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.database.QualityLevel;
import com.bradarex.customworkflow.encryption.EncryptionPaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImageUtils{

    private final static Logger logger = Logger.forClass(ImageUtils.class);

    /**
     * Decodes the file at a power-of-two sample size so the result stays at least as large as the
     * requested box, then rotates it by its EXIF orientation. Returns null when the file cannot be
     * decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight){
        BitmapFactory.Options options = new BitmapFactory.Options();
        //First decode with inJustDecodeBounds=true to check dimensions
        decodeBitmapBounds(path, options);

        //Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        //Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return applyExifRotation(path,bitmap);
    }

    /**
     * Scales the target height to keep the aspect ratio. For example, 4000x3000 with requiredWidth
     * 1000 gives a ratio of 4 and a target of 1000x750, so inSampleSize becomes 4. Images already
     * narrower than requiredWidth keep their own size, so inSampleSize stays 1.
     */
    public static Bitmap decodeBitmapToWidth(String path, int requiredWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        decodeBitmapBounds(path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        if (outWidth > requiredWidth) {
            // Scale factor between the actual and the required width
            float ratio = (float) outWidth / requiredWidth;
            outWidth = requiredWidth;
            outHeight = (int) (outHeight / ratio);
        }
        options.inSampleSize = calculateInSampleSize(options, outWidth, outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return applyExifRotation(path, bitmap);
    }

    /**
     * This is the height-driven mirror of decodeBitmapToWidth. For example, 3000x4000 with
     * requiredHeight 1000 gives a target of 750x1000.
     */
    public static Bitmap decodeBitmapToHeight(String path, int requiredHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        decodeBitmapBounds(path, options);

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        if (outHeight > requiredHeight) {
            float ratio = (float) outHeight / requiredHeight;
            outHeight = requiredHeight;
            outWidth = (int) (outWidth / ratio);
        }

        options.inSampleSize = calculateInSampleSize(options, outWidth, outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return applyExifRotation(path,bitmap);
    }

    /**
     * With inJustDecodeBounds set, only outWidth and outHeight are filled and the returned bitmap
     * is null. Callers must reset the flag before a real decode.
     */
    public static Bitmap decodeBitmapBounds(String filePath, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap decodeBitmap(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request.
     * For example, 4000x3000 requested at 1000x750 gives halves 2000x1500, the loop doubles to 2
     * and then 4, and the result is 4. A zero request would never end the loop, because every
     * halved size stays at least 0.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            //Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Resolves the source Uri to a filesystem path and copies that file. When no path is found, it
     * falls back to streaming through the content resolver. Returns false when either Uri is null.
     * The destination Uri string is used directly as a file path.
     */
    public static boolean copyImageFromUri(Uri oldImagePathUri, Uri newImagePathUri, Context context){
        boolean isCopySuccessful = false;
        if(oldImagePathUri!=null && newImagePathUri!=null) {
            // On API 19 to 22, path resolution goes through UriPathUtils. Other versions query the
            // MediaStore DATA column.
            boolean isRevampKitkat = Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT &&
                    Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1;
            String imagePath = null;
            if (isRevampKitkat) {
                imagePath = UriPathUtils.getFilePath(context,oldImagePathUri);
            } else {
                imagePath = getFilePathFromUri(oldImagePathUri,context);
            }
            if(imagePath!=null){
                isCopySuccessful = copyFile(imagePath,newImagePathUri.toString());
            }else{
                isCopySuccessful = copyCloudImage(oldImagePathUri.toString(),newImagePathUri.toString(),context);
            }
        }
        return isCopySuccessful;
    }

    /**
     * Copies the file present at the OldPath to the newPath
     * @param oldPathNameString old path present in the incoming function param
     * @param newPathNameString path where the file needs to be copied
     * @return boolean true if file is copied successfully or false.
     */
    private static boolean copyFile(String oldPathNameString, String newPathNameString) {
        boolean isCopySuccessful = true;
        InputStream oldFileInputStream = null;
        FileOutputStream newFileOutputStream = null;
        BufferedInputStream oldBufferedInputStream = null;
        BufferedOutputStream newBufferedOutputStream = null;
        final File newFile = new File(newPathNameString);
        try {
            //setup streams
            oldFileInputStream = new FileInputStream(oldPathNameString);
            newFileOutputStream = new FileOutputStream(newFile, false);

            oldBufferedInputStream = new BufferedInputStream(oldFileInputStream);
            newBufferedOutputStream = new BufferedOutputStream(newFileOutputStream);

            //1 KB buffer
            byte[] buffer = new byte[1024];
            int read = oldBufferedInputStream.read(buffer);

            //write bytes to output buffer
            while (read != -1) {
                newBufferedOutputStream.write(buffer, 0, read);
                read = oldBufferedInputStream.read(buffer);
            }
            newBufferedOutputStream.flush();

            //flush one more time to completely flush the output stream to newFileOutputStream
            newFileOutputStream.flush();
        } catch (FileNotFoundException e) {
            isCopySuccessful = false;
            e.printStackTrace();
        } catch (IOException e) {
            isCopySuccessful = false;
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(oldFileInputStream);
            StreamUtils.closeQuietly(newFileOutputStream);
            StreamUtils.closeQuietly(oldBufferedInputStream);
            StreamUtils.closeQuietly(newBufferedOutputStream);
        }
        return isCopySuccessful;
    }

    /**
     * This method is used to copy cloud images from source directory (URI) to the destination directory.
     * Currently supports Google Photos.
     * @param oldImagePath source path of the image (URI)
     * @param newImagePath destination path of the image (URI)
     * @param context Context of the calling function
     * @return if copy is successful then it returns true, otherwise returns false
     */
    private static boolean copyCloudImage(final String oldImagePath, String newImagePath, Context context) {
        String cloudImageIdentifier = "content://com.google.android.apps.photos.content";
        if (!oldImagePath.startsWith(cloudImageIdentifier)) {
            return false;
        }
        boolean isCopySuccessful = true;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            final Uri oldImageURI = Uri.parse(oldImagePath);
            final ContentResolver contentResolver = context.getContentResolver();
            inputStream = contentResolver.openInputStream(oldImageURI);
            if (inputStream != null) {
                fileOutputStream = new FileOutputStream(newImagePath);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                bufferedInputStream = new BufferedInputStream(inputStream);

                //1 KB buffer
                byte[] buffer = new byte[1024];
                int read = bufferedInputStream.read(buffer);

                //write bytes to output buffer
                while (read != -1) {
                    bufferedOutputStream.write(buffer, 0, read);
                    read = bufferedInputStream.read(buffer);
                }
                bufferedOutputStream.flush();
                //flush one more time to completely flush the output stream to newFileOutputStream
                fileOutputStream.flush();
            }
        } catch (IOException ioe) {
            isCopySuccessful = false;
            logger.error("Forms", "Failed to copy image from cloud to local. Error: " + ioe.getMessage());
        } finally {
            StreamUtils.closeQuietly(inputStream);
            StreamUtils.closeQuietly(fileOutputStream);
            StreamUtils.closeQuietly(bufferedInputStream);
            StreamUtils.closeQuietly(bufferedOutputStream);
        }
        return isCopySuccessful;
    }

    /**
     * Falls back to the raw Uri path when the query returns no cursor. An empty cursor or a
     * missing DATA column gives null.
     */
    private static String getFilePathFromUri(Uri uri, Context context) {
        String filePath;
        String[] projections = {MediaStore.Images.Media.DATA};
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null) {
            filePath = uri.getPath();
        } else {
            filePath = null;
            try {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(projections[0]);
                    if (index >= 0) {
                        filePath = cursor.getString(index);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return filePath;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int scaledThumbnailWidth, int scaledThumbnailHeight) {
        return bitmap != null ? Bitmap.createScaledBitmap(bitmap, scaledThumbnailWidth, scaledThumbnailHeight, true) : null;
    }

    /**
     * This function is used to rotate the bitmap as per the required orientation
     *
     * @param source the path of the image file
     * @param bitmap The bitmap of the image file. It is rotated as per orientation.
     */
    private static Bitmap applyExifRotation(String source,Bitmap bitmap){
        int rotate = 0;
        try {
            File imageFile = new File(source);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
            String msg = "Image orientation is "+rotate;
            logger.debug("ViewEngine", msg);
        } catch (Exception e) {
            logger.error("ViewEngine", "Image rotation failed while saving the image.");
            e.printStackTrace();
        }

        WeakReference<Bitmap> ret = null;
        if(rotate!=0 && bitmap!=null){
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // A rotated copy is created, and the source bitmap is not recycled.
            ret = new WeakReference<>(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false));
        }else{
            ret = new WeakReference<>(bitmap);
        }
        return ret.get();
    }

    /**
     * compress the image as mentioned in the meta data
     *
     * @param source  the image file path
     * @param quality the quality level used for the JPEG compression
     */

    public static void compressImage(String source, QualityLevel quality) {
        FileOutputStream out = null;
        int imageQuality = 50;
        try {
            //First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            decodeBitmapBounds(source, options);
            // No downsampling is applied, so very large images decode at full size.
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            switch (quality){
                case LOW : imageQuality = 30;break;
                case HIGH : imageQuality = 100; break;
                default:break;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(source, options);
            bitmap = applyExifRotation(source, bitmap);

            File newFile = new File(source);

            if ((newFile.exists() || newFile.createNewFile()) && bitmap != null) {
                out = new FileOutputStream(newFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, out);
            } else {
                logger.error("ViewEngine", "File creation for compressed image failed.");
            }
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("ViewEngine", "File creation for compressed image failed due to IO Exception");
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    /**
     * compress the bitmap into a temp file and copy it to the path derived from the source
     *
     * @param source  the image file path
     * @param bitmap the bitmap to compress
     */
    public static String saveCompressedImage2(String source, Bitmap bitmap) {
        String path = null;
        boolean createFile = false;
        File newFile = new File(source);
        String temp = StoragePaths.getTempPath() + newFile.getName() + "temp";

        FileOutputStream out = null;
        //image quality
        int imageQuality = 30;
        try {

            out = new FileOutputStream(temp);
            createFile = bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, out);
        } catch (Exception e) {
            logger.error("ViewEngine", "saveCompressedImage(): Exception1 " + e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                logger.error("ViewEngine", "saveCompressedImage(): Exception2 " + e);
            }
        }

        if (createFile) {
            if (FileUtils.copyFile(EncryptionPaths.getBitmapPath(source), temp)) {
                path = EncryptionPaths.getBitmapPath(source);
            }
            File tempFile = new File(temp);
            logger.detail("ViewEngine", "saveCompressedImage(): Trying to delete Temp file");
            if (tempFile.exists()) {
                logger.detail("ViewEngine", "saveCompressedImage(): Temp file deleted ");
                tempFile.delete();
            }
        }

        return path;
    }

}
