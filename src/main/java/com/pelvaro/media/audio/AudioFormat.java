package com.pelvaro.media.audio;

/**
 * Container formats a recording can be written in.
 */
public enum AudioFormat {
    /**
     * Passed between components as a serializable extra, which Java matches by name, so renaming a
     * constant breaks readers.
     */
    ENUM_AUDIO_FORMAT_M4A,
    ENUM_AUDIO_FORMAT_MP4,
    ENUM_AUDIO_FORMAT_3GP
}
