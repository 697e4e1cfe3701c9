/*
 * Three quality levels whose toString gives a display word, with a lookup that maps that word back
 * to a level.
 */
package com.bradarex.customworkflow.database;

public enum QualityLevel {
    LOW("Low"),
    MEDIUM("Medium"),
    HIGH("High");

    String mValue = null;

    QualityLevel(String value) {
        mValue =value;
    }

    @Override
    public String toString() {
        return mValue;
    }

    /**
     * Matching is exact and case-sensitive; null or any other string, such as "high", falls back
     * to MEDIUM.
     */
    public static QualityLevel getQualityType(String qualityType) {
        QualityLevel value = MEDIUM;

        if (qualityType != null) {


            switch (qualityType) {
                case "Low":
                    value = LOW;
                    break;

                case "Medium":
                    value = MEDIUM;
                    break;

                case "High":
                    value = HIGH;
                    break;

                default:
                    break;

            }
        }
        return value;
    }
}
