// Stand-in for AndroidUtilCode (com.blankj.utilcode.util.RegexUtils): mainland-China mobile numbers.
package com.blankj.utilcode.util;

import java.util.regex.Pattern;

public final class RegexUtils {

    /** 11 digits, starting with a mainland mobile prefix (13x, 14x, 15x, 16x, 17x, 18x, 19x). */
    private static final Pattern MOBILE_EXACT = Pattern.compile(
            "^((13[0-9])|(14[579])|(15[0-35-9])|(16[2567])|(17[0-35-8])|(18[0-9])|(19[0-35-9]))\\d{8}$");

    private RegexUtils() {
    }

    public static boolean isMobileExact(CharSequence input) {
        return input != null && input.length() > 0 && MOBILE_EXACT.matcher(input).matches();
    }
}
