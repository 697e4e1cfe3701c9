package com.pelvaro.media.server;

/**
 * Configuration the app supplies to the media library through a {@link Provider}: a key and the
 * authority of the FileProvider that serves extracted files.
 */
public final class ServerConfig {
    private static final ServerConfig INSTANCE = new ServerConfig();

    /**
     * volatile so that a provider set on one thread is seen by readers on others.
     */
    private volatile Provider provider;

    /** Supplies the key and the FileProvider authority. */
    public interface Provider {
        byte[] getKey();

        String getAuthority();
    }

    private ServerConfig() {
    }

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    /**
     * May be replaced, or set to null, at any time; the getters then answer from the new provider
     * or return null.
     */
    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    /** The provider's key, or null before the app has set a provider. */
    public byte[] getKey() {
        // Read once into a local so a concurrent setProvider can't change it between the null
        // check and the call.
        Provider current = provider;
        return current != null ? current.getKey() : null;
    }

    /** The FileProvider authority, or null before the app has set a provider. */
    public String getAuthority() {
        Provider current = provider;
        return current != null ? current.getAuthority() : null;
    }
}
