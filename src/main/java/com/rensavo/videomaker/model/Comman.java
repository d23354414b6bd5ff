package com.rensavo.videomaker.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Comman {
    private static final String[] SUFFIXES = {"", "K", "M", "B"};

    /** A like or comment count as shown on a page: 999, 1.2K, 3M, 1.5B. */
    public static String format(long count) {
        double shown = count;
        int suffix = 0;
        while (shown >= 999.95 && suffix < SUFFIXES.length - 1) {
            shown /= 1000;
            suffix++;
        }
        return new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(shown) + SUFFIXES[suffix];
    }
}
