/*
 * Turns a quantity spread over a span of milliseconds into rates per time unit, using the units,
 * tokens, pattern cache and lock inherited from DurationFormat. calculate produces one rate per
 * pattern entry, tokenize pairs each rate with its number and unit text, and format substitutes
 * those pairs into the pattern. calculate rewrites patternCache when no pattern is set, so all
 * three run under the shared lock.
 */
package com.ixravio.system.i18n.util;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class RateFormat extends DurationFormat {

    private static final long serialVersionUID = 3683289980583769583L;

    public RateFormat() {
        this(null, null, null);
    }

    public RateFormat(String pattern) {
        this(pattern, null, null);
    }

    public RateFormat(String pattern, NumberFormat format) {
        this(pattern, format, null);
    }

    public RateFormat(String pattern, NumberFormat format, Locale locale) {
        setLocale(locale);
        setNumberFormat(format);
        setPattern(pattern);
    }

    /**
     * A zero span or zero quantity gives an empty array, and a negative quantity keeps its sign,
     * so it yields negative rates.
     */
    public double[] calculate(long milliseconds, double quantity) {
        if (milliseconds == 0 || quantity == 0) {
            return new double[0];
        }

        // support only positive values
        milliseconds = Math.abs(milliseconds);
        double rate;

        synchronized (lock) {
            // generate the default rate pattern if none provided
            if (getPattern().equals("")) {
                double timespan;
                boolean first = true;

                // theUnits and validTokens are read in parallel by index, and units longer than
                // the span are skipped. The first unit the span reaches ends the loop, because
                // first is still true there. For a 1000 ms unit, 5000 ms and quantity 10 give
                // timespan 5 and rate 2.
                for (int i = 0; i < theUnits.length; i++) {
                    timespan = (double) milliseconds / theUnits[i];
                    if (timespan < 1) {
                        continue;
                    }
                    rate = quantity / timespan;
                    if (rate >= 1 || quantity < 1 || (first && rate < 1)) {
                        String patternStr = validTokens.get(i);
                        // The chosen token, written three times, becomes the only pattern entry,
                        // so the tokenize and format that follow use this unit.
                        patternCache = new String[] { patternStr + patternStr + patternStr };

                        return new double[] { rate };
                    }

                    first = false;
                }
            }

            // run the rest of the array based on the pattern
            double[] result = new double[patternCache.length];
            // The first character of each entry picks its unit through validTokens, giving one
            // rate per entry in patternCache order.
            for (int i = 0; i < patternCache.length; i++) {
                long theUnit = theUnits[validTokens.indexOf(patternCache[i].substring(0, 1))];
                rate = quantity / ((double) milliseconds / theUnit);
                result[i] = rate;
            }

            return result;
        }
    }

    public String[][] tokenize(long milliseconds, double quantity) {
        String[][] result;

        if (milliseconds == 0 || quantity == 0) {
            return new String[][] { { "0", "" } };
        }

        // Holding the lock across calculate keeps patternCache unchanged until every row has read
        // its entry. Re-entering the lock is allowed for Java monitors.
        synchronized (lock) {
            // tokenize into tokens according to the provided pattern
            double[] calculated = calculate(milliseconds, quantity);
            result = new String[calculated.length][2];

            for (int i = 0; i < result.length; i++) {
                result[i] = new String[2];
                result[i][0] = getNumberFormat().format(calculated[i]);
                result[i][1] = localizeNumber(1.0, patternCache[i]);
            }
        }

        return result;
    }

    public String format(long milliseconds, double quantity) {
        if (milliseconds == 0 || quantity == 0) {
            return "0";
        }
        String result;

        synchronized (lock) {
            String[][] tokens = tokenize(milliseconds, quantity);

            // With no pattern, the single row is printed as number/unit.
            if (getPattern().equals("")) {
                return tokens[0][0] + "/" + tokens[0][1];
            }

            // generate the string according to the provided pattern
            result = getPattern();
            int size = patternCache.length;
            // Each entry replaces its first occurrence, in order, and a match directly after a
            // single quote is left alone.
            for (int i = 0; i < size; i++) {
                // match string outside quotations if any
                result = result.replaceFirst("(?<!')" + patternCache[i], tokens[i][0] + "/" + tokens[i][1]);
            }

            // strip single quotes outside quoted sections and unduplicate remaining single quotes
            result = result.replaceAll("'(?=[^'])", "");
            // Together with the removal above, It''s becomes It's, because only the quote followed
            // by s is dropped.
            result = result.replaceAll("''", "'");
        }

        return result;
    }

    /**
     * The span is end minus begin, and swapped dates give the same rates because calculate takes
     * the absolute span.
     */
    public double[] calculate(Date begin, Date end, double quantity) {
        return calculate(end.getTime() - begin.getTime(), quantity);
    }

    public String[][] tokenize(Date begin, Date end, double quantity) {
        return tokenize(end.getTime() - begin.getTime(), quantity);
    }

    public String format(Date begin, Date end, double quantity) {
        return format(end.getTime() - begin.getTime(), quantity);
    }

    /**
     * The generic Format entry point is unsupported, so callers must use the typed overloads.
     */
    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        throw new UnsupportedOperationException();
    }

}
