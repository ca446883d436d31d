package com.belbeza.lucid.mobile.app.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.belbeza.lucid.mobile.LucidPlayerConfig;

/**
 * Styled names.
 */
public class SpannableUtils {

    /**
     * The name in italics, but for the words of the italic separators setting, which stay upright:
     * "Pinus epsilon var. minor" gives "Pinus epsilon" and "minor" in italics.
     */
    public static CharSequence getItalicisedName(String name) {
        SpannableString result = new SpannableString(name);
        String[] separators = LucidPlayerConfig.italicSeparators();
        int start = 0;
        for (String word : name.split(" ", -1)) {
            int end = start + word.length();
            if (!isSeparator(word, separators) && end > start) {
                result.setSpan(new StyleSpan(Typeface.ITALIC), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = end + 1;
        }
        return result;
    }

    private static boolean isSeparator(String word, String[] separators) {
        for (String separator : separators) {
            if (separator.equals(word)) {
                return true;
            }
        }
        return false;
    }
}
