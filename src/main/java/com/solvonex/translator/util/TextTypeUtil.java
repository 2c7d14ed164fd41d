/*
 * Each check returns false for null, trims the text, and requires the whole string to match, not
 * just part of it.
 */
package com.solvonex.translator.util;

import android.util.Patterns;

/**
 * Tells text that is not worth translating: a web address, an e-mail address or a number.
 */
public class TextTypeUtil {

    public static boolean isUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }

    /** Digits with optional sign, spaces, separators and a decimal point, e.g. "+1 555-0100" or "3.14". */
    public static boolean isNumber(String text) {
        // The text must start with an optional sign followed by a digit, and may then hold only
        // digits, whitespace, dots, commas, hyphens and parentheses. So "12 apples" fails and
        // "1.2.3" passes.
        return text != null && text.trim().matches("[-+]?[\\d][\\d\\s.,\\-()]*");
    }
}
