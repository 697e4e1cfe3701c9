package com.pelvaro.media.audio;

/**
 * Playback events an {@link AudioPlayer} reports to its listener.
 */
public enum PlaybackState {
    /** Prepared: playback can start and the duration is known. */
    ENUM_AUDIO_PLAYER_READY,
    /** Played to the end. */
    ENUM_AUDIO_PLAYBACK_COMPLETED,
    /** The source could not be set, prepared or played. */
    ENUM_AUDIO_RESULT_ERROR
}
