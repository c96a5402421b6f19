package com.teltario.sdk.config.version;

import java.util.List;

/**
 * Helper class with primary utility functions.
 */
final class VersionUtils {

    /**
     * Compares number parts; with {@code compareFully} only as many parts as the second version has
     * are compared, otherwise as many as the longer of both.
     *
     * @param parts1 number parts of first version to compare
     * @param parts2 number parts of second version to compare
     * @param compareFully {@code true} to compare only up to the length of the second version's parts
     * @return a negative integer, zero, or a positive integer as the first argument is less than, equal
     * to, or greater than the second.
     */
    static int compareParts(List<Integer> parts1, List<Integer> parts2, boolean compareFully) {
        // With compareFully, extra parts in parts1 are never looked at: [1, 2, 3] against [1, 2]
        // gives 0.
        final int len1 = parts1.size();
        final int len2 = parts2.size();
        final int len = compareFully ? len2 : Math.max(len1, len2);
        for (int i = 0; i < len; i++) {
            // Missing parts count as 0, so [1] equals [1, 0].
            final int v1 = i < len1 ? parts1.get(i) : 0;
            final int v2 = i < len2 ? parts2.get(i) : 0;
            if (v1 > v2) {
                return 1;
            } else if (v1 < v2) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Checks if the given version string is valid. It asserts, that the trimmed string is not empty
     * and starts with a digit.
     *
     * @param versionString a version string to validate
     * @return {@code true} if the string is a valid version, otherwise {@code false}
     */
    static boolean isValid(String versionString) {
        // A null argument throws here. Leading whitespace is allowed because only the trimmed
        // string is checked.
        final String version = versionString.trim();
        return version.length() > 0 && Character.isDigit(version.charAt(0));
    }

    /**
     * Parses a version number part taking care of integer overflow and returns it.
     *
     * @param part a version part to parse
     * @return parsed number of the version part
     */
    static int parseSegment(String part) {
        // Keeps at most the first 9 digits so the value stays within int range. For example,
        // "12345678901" becomes 123456789.
        return Integer.parseInt(part.length() > 9 ? part.substring(0, 9) : part);
    }

    /**
     * Checks if the given character sequence consists only of digits.
     *
     * @param sequence a sequence of characters to check
     * @return {@code true} if the given sequence consists only of digits else {@code false} is
     * returned
     */
    static boolean isAllDigits(CharSequence sequence) {
        final int len = sequence.length();
        // An empty sequence is not all digits.
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                if (!Character.isDigit(sequence.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
