/*
 * Callbacks reporting success or failure of one item, each with target and source paths.
 */
package com.pelvaro.media.zip;

public class ZipListeners {
    public interface ZipActionListener {
        void onItemSuccess(String targetFilePath, String sourceFilePath);
        void onItemFailure(String targetFilePath, String sourceFilePath);
    }
}
