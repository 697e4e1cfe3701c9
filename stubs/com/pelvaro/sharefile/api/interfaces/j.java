package com.pelvaro.sharefile.api.interfaces;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  a listener registered with the SDK (no callbacks).
 */
public interface j {
}
