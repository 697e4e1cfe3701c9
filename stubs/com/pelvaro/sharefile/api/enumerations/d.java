package com.pelvaro.sharefile.api.enumerations;

import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFItem;

/**
 * Stand-in for the ShareFile SDK (not served by any registry): item types.
 */
public final class d {
    private d() {
    }

    /** True for a file (not a folder). */
    public static boolean isFileType(SFItem item) {
        return item instanceof SFFile;
    }
}
