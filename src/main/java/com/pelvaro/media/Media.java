package com.pelvaro.media;

import android.content.Context;

import com.pelvaro.media.server.ServerConfig;

/**
 * Entry point of the media library: the app hands over the provider of the file key and the
 * FileProvider authority once at start.
 */
public final class Media {

    private Media() {
    }

    /**
     * Only the provider is stored; this method does not use the context.
     */
    public static void initialize(Context context, ServerConfig.Provider provider) {
        ServerConfig.getInstance().setProvider(provider);
    }
}
