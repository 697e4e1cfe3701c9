package com.pelvaro.media.audio;

import java.io.Serializable;

/**
 * A finished recording: its file, its length (as text and in milliseconds), format and quality.
 */
public class RecordedAudio implements Serializable {
    /**
     * Kept fixed so serialized instances stay readable; change it when the fields change.
     */
    private static final long serialVersionUID = 1L;

    private final String path;
    private final String durationText;
    /**
     * The length in milliseconds; durationText is stored as given, not derived from it.
     */
    private final long duration;
    private final AudioFormat format;
    private final AudioQuality quality;

    /**
     * No argument is checked; nulls are stored as given.
     */
    public RecordedAudio(String path, String durationText, long duration, AudioFormat format,
            AudioQuality quality) {
        this.path = path;
        this.durationText = durationText;
        this.duration = duration;
        this.format = format;
        this.quality = quality;
    }

    public String getPath() {
        return path;
    }

    public String getDurationText() {
        return durationText;
    }

    /** The length in milliseconds. */
    public long getDuration() {
        return duration;
    }
}
