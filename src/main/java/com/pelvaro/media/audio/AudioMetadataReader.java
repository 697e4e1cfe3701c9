package com.pelvaro.media.audio;

import android.content.Context;
import android.media.MediaMetadataRetriever;

/**
 * Reads the duration of an audio file from its metadata.
 */
public class AudioMetadataReader {
    private MediaMetadataRetriever retriever;

    public AudioMetadataReader(Context context) {
        retriever = new MediaMetadataRetriever();
    }

    /** Loads the metadata of the file at path. */
    public void load(String path) {
        retriever.setDataSource(path);
    }

    /** The loaded file's duration in milliseconds, as text; null when the file has none. */
    public String getDurationText() {
        return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    /** Loads the file and returns its duration in milliseconds (0 when it has none). */
    public long readDuration(String path) {
        load(path);
        String duration = getDurationText();
        // Long.parseLong throws NumberFormatException when the metadata text is not a whole
        // number.
        return duration != null ? Long.parseLong(duration) : 0;
    }

    /**
     * May be called more than once; after it, load and the readers throw NullPointerException
     * because retriever is null.
     */
    public void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
            // Cleared so that a second release() does nothing.
            retriever = null;
        }
    }
}
