package com.pelvaro.commons.net.ssl;

import java.io.IOException;

/**
 *
 * <p>
 *     Exception thrown when no common ssl protocol is supported
 * </p>
 *
 */
public class NoSupportedProtocolException extends IOException {
}
