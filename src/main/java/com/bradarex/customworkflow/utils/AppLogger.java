package com.bradarex.customworkflow.utils;

import com.pelvaro.commons.logger.Logger;

/**
 * One shared logger for classes that do not create their own.
 */
public class AppLogger {

    /**
     * Provide a single logger instance to be used across application
     */

    public final static Logger logger = Logger.forClass(AppLogger.class);
}
