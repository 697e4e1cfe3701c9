package com.bradarex.customworkflow.view.filefield;

/**
 * Used to describe file types for use in {@link FileTypeSelector}
 */

public enum FileType {
    /**
     * A file that contains one or more pictures, such as Portable Network Graphics (.png) or Joint
     * Photographic Experts Group (.jpg).
     */
    IMAGE,

    /**
     * A file that contains moving pictures, such as MPEG-4 (mp4) or QuickTime (.mov).
     */
    VIDEO,

    /**
     * A file that contains sound, such as MP3.
     */
    AUDIO
}
