package com.teltario.sdk.config.version;

import java.util.ArrayList;
import java.util.List;

/**
 * 版本号比较类
 */
public class Version {
    private final List<Integer> parts = new ArrayList<>();
    private String preRelease = "";
    private final String versionString;

    /**
     * Skips validation, so a null or invalid string is accepted and leaves no number parts and an
     * empty pre-release.
     */
    public Version(String versionString) {
        this(versionString, false);
    }

    /**
     * @param versionString 版本号字符串
     */
    public boolean isAtLeast(String versionString) {
        // Only as many parts as the argument has are compared, so "1.2.3" is at least "1.2", and
        // "1.0-beta" is at least "1.0".
        return this.isAtLeastVersion(new Version(versionString));
    }

    /**
     * Creates a version parsing the given string which is expected to be in a certain format.
     *
     * @param versionString The string to parse which is expected to be in a certain version format
     * @param validate      {@code true} if the string should be validated explicitly before parsed
     */
    public Version(String versionString, boolean validate) {
        // With validation, null throws NullPointerException and blank or non-digit-first strings
        // throw IllegalArgumentException.
        if (validate) {
            if (versionString == null) {
                throw new NullPointerException("Argument versionString is null");
            }
            if (!VersionUtils.isValid(versionString)) {
                throw new IllegalArgumentException("Argument versionString is no valid version");
            }
        }
        this.versionString = versionString;
        parse();
    }

    /**
     * Checks this version if is at least version provided to be compared with
     *
     * @param otherVersion version to compare
     * @return {@code true} if this version is at least the version to be compared else {@code false}
     */
    public boolean isAtLeastVersion(Version otherVersion) {
        // Only number parts count; preRelease plays no part. "1.2" is at least "1.2.0" because the
        // missing third part counts as 0.
        return VersionUtils.compareParts(this.parts, otherVersion.parts, true) >= 0;
    }

    private void parse() {
        if (versionString == null) {
            // no explicit version
            return;
        }
        // An invalid non-null string parses to nothing without an error.
        if (VersionUtils.isValid(versionString)) {
            // Whitespace is removed everywhere before splitting, so "1. 2" parses as 1.2.
            final String[] versionParts = versionString.replaceAll("\\s", "").split("\\.");
            StringBuilder preReleaseBuilder = null;
            boolean mustBePreRelease = false;
            for (final String versionPart : versionParts) {
                // Once a suffix has started, every later part joins it after a dot: "1.2-rc.1"
                // gives parts [1, 2] and pre-release "-rc.1".
                if (mustBePreRelease) {
                    preReleaseBuilder.append(".");
                    preReleaseBuilder.append(versionPart);
                } else if (VersionUtils.isAllDigits(versionPart)) { // numeric part
                    parts.add(VersionUtils.parseSegment(versionPart));
                } else { // last part may be pre-release suffix
                    // find first non numeric char
                    for (int i = 0; i < versionPart.length(); i++) {
                        if (!Character.isDigit(versionPart.charAt(i))) {
                            // everything after (and including this index) must be kept as
                            // pre-release value
                            preReleaseBuilder = new StringBuilder();
                            // all following parts belong to the pre-release suffix
                            mustBePreRelease = true;
                            if (i > 0) {
                                // parse valid part to number
                                parts.add(VersionUtils.parseSegment(versionPart.substring(0, i)));
                                // use remaining of this part as pre-release suffix
                                preReleaseBuilder.append(versionPart.substring(i));
                            } else { // no valid number at all
                                // use whole part as pre-release suffix
                                preReleaseBuilder.append(versionPart);
                            }
                            break;
                        }
                    }
                }
            }
            if (preReleaseBuilder != null) {
                this.preRelease = preReleaseBuilder.toString();
            }
        }
    }

}
