/*
 * Turns text with escaped line breaks into HTML line breaks.
 */
package com.obvelia.roster.utils;

import android.text.TextUtils;

public class StringUtil {

    public static String prepareToHtml(String source) {

        if (!TextUtils.isEmpty(source)) {
            // Removes literal backslash-r pairs, turns literal backslash-n pairs into real
            // newlines, then replaces every newline with <br>. Null or empty input is returned as
            // is.
            source = source.replace("\\r", "").replaceAll("\\\\n", "\n").replaceAll("\n", "<br>");
        }

        return source;
    }
}
