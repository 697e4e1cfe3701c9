/*
 * Serves image and video files kept in two private folders under the app's database directory,
 * using content URIs of the form base/image/name or base/video/name. openFile checks the caller.
 * The forms package, or any app that handles the image capture intent, gets a read-write
 * descriptor that creates the file if needed; every other caller gets read-only access. Each name
 * is joined to its folder and then checked with canonical paths to be sure the result stays inside
 * that folder. copyFile later copies a stored capture to a destination path and then removes the
 * source, and the static helpers consult the system MediaStore through the content resolver.
 */
package com.bradarex.customworkflow.database.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.utils.MediaUtils;
import com.bradarex.customworkflow.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {
    /**
     * Media URIs are BASE_URI/image/<name> or BASE_URI/video/<name>; path segment 1 is always read
     * as the file name.
     */
    public static final Uri BASE_URI = Uri.parse("content://com.pelvaro.workflows.mediastore");
    public static final Uri IMAGE_URI = BASE_URI.buildUpon().appendPath("image").build();
    public static final Uri VIDEO_URI = BASE_URI.buildUpon().appendPath("video").build();
    private static final Logger LOGGER = Logger.forClass(MediaStoreProvider.class);

    @Override
    public boolean onCreate() {
        LOGGER.detail("MediaStoreProvider", "MediaStoreProvider oncreate called");
        return true;
    }

    @Override
    public String getType(Uri uri){
        FileInputStream fileInputStream = null;
        String mimetype = null;
        // Identity is cleared so the resolver and file lookups run as this app rather than as the
        // caller. The finally block restores it even if resolveFile throws.
        final long identity = Binder.clearCallingIdentity();
        try{
            final Context context = getContext();

            Uri localUri;
            // resolveFile throws IllegalArgumentException for a name that escapes the store
            // folder, and that exception propagates out of getType.
            File file = resolveFile(context, uri);
            localUri = Uri.fromFile(file);

            ContentResolver cr = context.getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // get the extension from the file name
            String fileName= "";
            if(file.getName() != null && file.getName().indexOf('.') != -1){
                fileName = file.getName().substring(file.getName().lastIndexOf('.') + 1);
            }

            if (cr.getType(localUri) != null) {
                mimetype = cr.getType(localUri);
            }
            else{
                try{
                    fileInputStream = new FileInputStream(file);
                    // Any failure, such as a missing file, leaves mimetype null, and getType then
                    // returns null.
                    mimetype = URLConnection.guessContentTypeFromStream(fileInputStream);
               }catch (Exception e){
                    // the type stays unknown
               }finally {
                    try{
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    }catch(IOException e){
                        // ignored
                    }
                }
          }
        LOGGER.detail("MediaStoreProvider", "mediastoreprovider file mimetype: "+mimetype);
      }finally {
            Binder.restoreCallingIdentity(identity);
        }
        return mimetype;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, final String mode) throws FileNotFoundException {
        ParcelFileDescriptor descriptor = null;
        // Decided from the Binder calling UID, so the result depends on which app made this IPC
        // call.
        if (isCallerAllowed(getContext().getPackageManager())) {
            // Segment 0 is "image" or "video" and segment 1 is the file name. Fewer than two
            // segments throws IndexOutOfBoundsException.
            String fileName = uri.getPathSegments().get(1);

            File storageDirectory;
            if (MediaUtils.isImageUri(uri)) {
                storageDirectory = getImageStoreDir(getContext());
            } else {
                storageDirectory = getVideoStoreDir(getContext());
            }

            // Creates the folder on first use, because the writable path may create a new file
            // inside it.
            if (!storageDirectory.exists()) {
                storageDirectory.mkdirs();
            }

            final File file = new File(storageDirectory, fileName);
            // Path segments come back decoded, so a segment such as "..%2Fx" becomes "../x" and
            // would resolve outside the folder. Such names are refused with FileNotFoundException.
            if (!isInsideDirectory(storageDirectory, file)) {
                throw new FileNotFoundException("Invalid file name: " + fileName);
            }
            // MODE_CREATE makes the file if it is missing, so a capture app can write a new image
            // or video here.
            final int m =
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
            descriptor = ParcelFileDescriptor.open(file, m);
        } else {
            // Other callers only get read access
            final File file = resolveFile(getContext(), uri);
            final int m = ParcelFileDescriptor.MODE_READ_ONLY;
            // Read-only without MODE_CREATE, so the file must already exist or open throws
            // FileNotFoundException. A name that escapes the folder fails earlier in resolveFile
            // with IllegalArgumentException.
            descriptor = ParcelFileDescriptor.open(file, m);
        }

        return descriptor;
    }

    private boolean isCallingPackage(String packageName, PackageManager pm) {
        boolean match = false;
        // A UID can be shared by several packages, so every package under the calling UID is
        // compared.
        final String[] packagesForUid = pm.getPackagesForUid(Binder.getCallingUid());
        for (String caller : packagesForUid) {
            if (caller.equals(packageName)) {
                match = true;
            }
        }
        return match;
    }

    private boolean isCallingAppAllowed(PackageManager pm) {
        LOGGER.detail("MediaStoreProvider", "Checking if calling application is allowed");
        // The caller's UID must be read before clearCallingIdentity, because after that
        // getCallingUid returns this app's own UID.
        final int callingUid = Binder.getCallingUid();
        final long identityToken = Binder.clearCallingIdentity();

        try {
            final Set<String> allowedPackageNames = new HashSet<String>();

            //Camera operations 
            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Any package with a default activity for ACTION_IMAGE_CAPTURE is allowed, so the set
            // follows whichever camera apps are installed.
            final int flags = PackageManager.MATCH_DEFAULT_ONLY;
            final List<ResolveInfo> cameraActivities = pm.queryIntentActivities(cameraIntent, flags);

            if (cameraActivities != null && cameraActivities.size() > 0) {
                for (ResolveInfo info : cameraActivities) {
                    if (info != null && info.activityInfo != null) {
                        final String packageName = info.activityInfo.packageName;
                        if (!TextUtils.isEmpty(packageName)) {
                            allowedPackageNames.add(packageName);
                        }
                    }
                }
            }

            LOGGER.detail("MediaStoreProvider","No of applications allowed:"+allowedPackageNames.size());

            final String[] packagesForUid = pm.getPackagesForUid(callingUid);
            // The caller is allowed as soon as any package under its UID is in the set.
            for (String packageName : packagesForUid) {
                if (allowedPackageNames.contains(packageName)) {
                    LOGGER.detail("MediaStoreProvider", "Calling application is allowed");
                    return true;
                }
            }

            return false;
        } finally {
            Binder.restoreCallingIdentity(identityToken);
        }

    }

    private boolean isCallerAllowed(PackageManager pm) {
        // The forms package is checked first; the camera-app lookup runs only if that check fails.
        return isCallingPackage(SecureForm.FORMS_PACKAGE, pm) ||

                isCallingAppAllowed(pm);
    }

    private static File getImageStoreDir(Context context) {
        // getDatabasePath returns a path under the app's private database directory; callers
        // create the folder, not this method.
        return context.getDatabasePath("db_img_store");
    }

    protected static File getVideoStoreDir(Context context) {
        return context.getDatabasePath("db_video_store");
    }

    /**
     * appendPath encodes the name as one segment, so a slash in it stays inside segment 1.
     */
    public static Uri getImageUri(String fileName) {
        return IMAGE_URI.buildUpon().appendPath(fileName).build();
    }

    public static Uri getVideoUri(String fileName) {
        return VIDEO_URI.buildUpon().appendPath(fileName).build();
    }

    public static File resolveFile(Context context, Uri uri) {
        // Throws IndexOutOfBoundsException if the URI has fewer than two path segments.
        String fileName = uri.getPathSegments().get(1);
        File storageDirectory;
        // Any URI that MediaUtils does not treat as an image is looked up in the video folder.
        if (MediaUtils.isImageUri(uri)) {
            storageDirectory = getImageStoreDir(context);
        } else {
            storageDirectory = getVideoStoreDir(context);
        }
        if (!storageDirectory.exists()) {
            storageDirectory.mkdirs();
        }
        final File file = new File(storageDirectory, fileName);
        if (!isInsideDirectory(storageDirectory, file)) {
            throw new IllegalArgumentException("Invalid file name: " + fileName);
        }
        return file;
    }

    private static boolean isInsideDirectory(File directory, File file) {
        try {
            // Canonical paths resolve "..", "." and symlinks. The trailing separator stops a
            // sibling folder that shares the prefix: with base /d/db_img_store/,
            // /d/db_img_store2/x fails and /d/db_img_store/a.jpg passes. The folder itself (an
            // empty name or ".") also fails, and an IOException counts as outside.
            final String basePath = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(Context context, Uri uri, String copyDstPath) {
        File inputFile = null;
        File outputFile = null;
        // If the name is empty, inputFile stays null and the check below returns false.
        String fileName = uri.getPathSegments().get(1);
        final boolean isSamsung = MediaUtils.isSamsung();
        final boolean isVideoUri = MediaUtils.isVideoPath(uri.toString());
        if (!TextUtils.isEmpty(fileName)) {
            if (isVideoUri) {
                // On Samsung devices a video is read from the path that the MediaStore lists for
                // the URI, not from the private folder, and no containment check is applied to
                // that path.
                if (isSamsung) {
                    inputFile = new File(getFilePathFromUri(context, uri));
                } else {
                    File storageDirectory;
                    storageDirectory = getVideoStoreDir(context);
                    inputFile = new File(storageDirectory, fileName);
                    if (!isInsideDirectory(storageDirectory, inputFile)) {
                        inputFile = null;
                    }
                }
            } else {
                File storageDirectory;
                storageDirectory = getImageStoreDir(context);
                inputFile = new File(storageDirectory, fileName);
                if (!isInsideDirectory(storageDirectory, inputFile)) {
                    inputFile = null;
                }
            }
        }
        outputFile = new File(copyDstPath);
        // When there is no source file, nothing is copied and the method returns false; for
        // Samsung videos the gallery entry is still removed.
        if (inputFile == null || !inputFile.exists() || outputFile == null) {
            //also delete the video from the gallery on Samsung devices when there is nothing to copy
            if (isVideoUri && isSamsung) {
                deleteFromGallery(context, uri);
            }
            return false;
        }

        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        boolean status = false;
        try {
            inputStream = new FileInputStream(inputFile);
            outputStream = new FileOutputStream(outputFile);
            // The byte count is not checked; success means only that no exception was thrown.
            copyStream(inputStream, outputStream);
            outputStream.flush();
            status = true;
        } catch (FileNotFoundException e) {
            LOGGER.error("MediaStoreProvider", "Copy failed" + e.getMessage(), new String[0]);

        } catch (IOException e) {
            LOGGER.error("MediaStoreProvider", "Copy failed" + e.getMessage(), new String[0]);
        } finally {
            StreamUtils.close(inputStream);
            StreamUtils.close(outputStream);
            // Runs only after a full copy. A Samsung video loses its gallery entry, and any other
            // source file is deleted from the private folder. After a failed copy the source is
            // kept.
            if (status && isVideoUri && isSamsung) {
                deleteFromGallery(context, uri);
            } else if (status) {
                inputFile.delete();
            }
        }
        return status;
    }

    public static int copyStream(InputStream input, OutputStream output) throws IOException {
        final long count = copyStreamLong(input, output);
        // Returns -1 once more than Integer.MAX_VALUE bytes were copied, though the copy itself
        // still completes.
        return count > Integer.MAX_VALUE ? -1 : (int) count;

    }

    public static long copyStreamLong(InputStream input, OutputStream output) throws IOException {
        // Copies up to 4096 bytes at a time until read returns -1. The streams are neither flushed
        // nor closed here; the caller handles that.
        final byte[] buffer = new byte[4096];
        long count = 0;
        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Method to get the file path from the uri
     *
     * @param context The context.
     * @param uri     The Uri to query.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String filePath = null;
        // Only content URIs are looked up; any other scheme, or a query that returns no rows,
        // gives null.
        if (uri.getScheme().toString().compareTo("content") == 0) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor.moveToFirst()) {
                // The DATA column holds a file path, and parsing it as a Uri and taking getPath
                // yields that path as a plain string.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                Uri fileUri = Uri.parse(cursor.getString(column_index));
                filePath = fileUri.getPath();
            }
        }
        return filePath;
    }

    /**
     * Method for deleting the latest video from the video gallery when it shares the bucket of the given uri
     *
     * @param context The context.
     * @param uri     The Uri to query.
     */
    private static void deleteFromGallery(Context context, Uri uri) {
        // Projection for both queries: display name, bucket id and row id.
        String[] buckets =
                new String[]{
                        MediaStore.Video.VideoColumns.DISPLAY_NAME,
                        MediaStore.Video.VideoColumns.BUCKET_ID, MediaStore.Video.VideoColumns._ID
                };
        final Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (null != baseUri) {
            // All external videos, ordered so that the newest DATE_TAKEN comes first.
            Cursor cursor =
                    context
                            .getContentResolver()
                            .query(
                                    baseUri,
                                    buckets,
                                    null,
                                    null,
                                    MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");
            String column = MediaStore.Video.VideoColumns.BUCKET_ID;
            String outputFileBucketId = null;
            if (null != cursor) {
                String BUCKET_IDS[] = {column};
                // The bucket of the given URI is read from that URI's own row; it stays null if
                // that query returns no rows.
                Cursor outputFileCursor =
                        context.getContentResolver().query(uri, buckets, null, null, null);
                if (outputFileCursor.moveToFirst()) {
                    outputFileBucketId =
                            outputFileCursor.getString(outputFileCursor.getColumnIndex(column));
                }
            }

            // A new cursor sits before the first row, so moveToNext lands on the newest video.
            if (cursor.moveToNext()) {
                String bucketId =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID));
                // When the newest video shares the given URI's bucket, rows whose BUCKET_ID equals
                // that id are deleted. A count of exactly one is logged as success and any other
                // count as failure, both at error level.
                if (bucketId.equalsIgnoreCase(outputFileBucketId)) {
                    final int videoDeleted =
                            context
                                    .getContentResolver()
                                    .delete(
                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            MediaStore.Video.VideoColumns.BUCKET_ID + "" + " = ?",
                                            new String[]{outputFileBucketId});

                    if (videoDeleted == 1) {
                        LOGGER.error("MediaStoreProvider", "Deleted video from gallery successfully", new String[0]);
                    } else {
                        LOGGER.error("MediaStoreProvider", "Unable to delete video properly from gallery", new String[0]);
                    }
                }
            }
        }
    }
}
