// Stand-in for the AppLovin SDK's string helpers.
package com.applovin.impl.sdk.utils;

public class StringUtils {

    /** True for a non-null, non-empty string. */
    public static boolean isValidString(String s) {
        return s != null && !s.isEmpty();
    }
}
