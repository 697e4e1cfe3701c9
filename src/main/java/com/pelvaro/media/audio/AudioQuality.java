package com.pelvaro.media.audio;

/**
 * Recording qualities, each a sampling rate in Hz.
 */
public enum AudioQuality {
    /**
     * Sent as a serializable extra and matched by name, so the rate can change without breaking
     * readers.
     */
    ENUM_AUDIO_QUALITY_LOW(8000),
    ENUM_AUDIO_QUALITY_MEDIUM(22050),
    ENUM_AUDIO_QUALITY_HIGH(44100);

    private final int samplingRate;

    AudioQuality(int samplingRate) {
        this.samplingRate = samplingRate;
    }

    /** The sampling rate in Hz. */
    public int getValue() {
        return samplingRate;
    }
}
