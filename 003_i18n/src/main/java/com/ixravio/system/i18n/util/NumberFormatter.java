/*
 * Formats numbers as plain numbers, currency or percentages in the locale that I18nContext holds
 * at the moment of the call. Each overload fetches a new format from one of the three getters and
 * hands the value to it, so no formatter state is kept between calls.
 */
package com.ixravio.system.i18n.util;

import com.ixravio.system.i18n.I18nContext;

import java.text.NumberFormat;

public class NumberFormatter {

    private NumberFormatter() {
        // Not used
    }

    /**
     * The locale is read from I18nContext on every call, so a change there applies to the next
     * format call without any reset.
     */
    public static NumberFormat getNumberFormat() {
        return NumberFormat.getNumberInstance(I18nContext.getLocale());
    }

    public static NumberFormat getCurrencyFormat() {
        return NumberFormat.getCurrencyInstance(I18nContext.getLocale());
    }

    public static NumberFormat getPercentFormat() {
        return NumberFormat.getPercentInstance(I18nContext.getLocale());
    }

    public static String format(long value) {
        NumberFormat nf = getNumberFormat();
        return nf.format(value);
    }

    public static String format(double value) {
        NumberFormat nf = getNumberFormat();
        return nf.format(value);
    }

    public static String format(Number number) {
        NumberFormat nf = getNumberFormat();
        return nf.format(number);
    }

    /**
     * The currency symbol, where it goes and how many fraction digits show all come from the
     * context locale.
     */
    public static String formatCurrency(long value) {
        NumberFormat nf = getCurrencyFormat();
        return nf.format(value);
    }

    public static String formatCurrency(double value) {
        NumberFormat nf = getCurrencyFormat();
        return nf.format(value);
    }

    public static String formatCurrency(Number number) {
        NumberFormat nf = getCurrencyFormat();
        return nf.format(number);
    }

    /**
     * A percent format multiplies by 100, so the long overload given 1 yields 100% and the double
     * overload given 0.25 yields 25% in an English locale.
     */
    public static String formatPercent(long value) {
        NumberFormat nf = getPercentFormat();
        return nf.format(value);
    }

    public static String formatPercent(double value) {
        NumberFormat nf = getPercentFormat();
        return nf.format(value);
    }

    public static String formatPercent(Number number) {
        NumberFormat nf = getPercentFormat();
        return nf.format(number);
    }

}
