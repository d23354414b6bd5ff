package com.rensavo.videomaker.model;

import android.text.Html;
import android.text.Spanned;

public class Utils {
    /** The text with its HTML entities decoded. */
    public static Spanned html_decode(String text) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }
}
