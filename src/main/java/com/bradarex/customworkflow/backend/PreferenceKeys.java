/*
 * String keys for values stored in app preferences, held in mutable static fields.
 */
package com.bradarex.customworkflow.backend;

public class PreferenceKeys {
    public static String hashKey = "Hash";
    public static String homeKey = "home";
}
