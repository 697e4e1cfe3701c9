package com.pelvaro.media.server;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The files the media server may serve, each registered under a random ticket, and read-only
 * access to them.
 */
public final class MediaFiles {

    private MediaFiles() {
    }

    /** A registered file: its uri, its content type and, while served, the open file. */
    public static class MediaDescriptor {
        /**
         * Private and only ever added to, so it grows by one entry per register call for the life
         * of the process.
         */
        private static final Map<String, MediaDescriptor> DESCRIPTORS = new ConcurrentHashMap<>();

        public final Uri uri;
        public final String contentType;
        /**
         * Unlike uri and contentType, this is mutable and public.
         */
        public ParcelFileDescriptor file;

        MediaDescriptor(Uri uri, String contentType) {
            this.uri = uri;
            this.contentType = contentType;
        }

        /** Registers the file and returns its new ticket. */
        static String register(Uri uri, String contentType) {
            // A random UUID without its four dashes: 36 characters become 32 hex digits, 128 bits
            // in total, minus the UUID version bits.
            String ticket = UUID.randomUUID().toString().replace("-", "");
            DESCRIPTORS.put(ticket, new MediaDescriptor(uri, contentType));
            return ticket;
        }

        /** The file registered under the ticket, or null. */
        public static MediaDescriptor get(String ticket) {
            // ConcurrentHashMap rejects null keys, so null is answered here instead.
            return ticket != null ? DESCRIPTORS.get(ticket) : null;
        }
    }

    /** Opens a file:// or content:// uri for reading. */
    public static ParcelFileDescriptor openFile(Uri uri, Context context) throws FileNotFoundException {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().openFileDescriptor(uri, "r");
        }
        // The uri must have a path: getPath() is null for an opaque uri, and new File(null) throws
        // NullPointerException.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
