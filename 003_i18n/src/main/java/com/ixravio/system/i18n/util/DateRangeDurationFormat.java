package com.ixravio.system.i18n.util;

import com.ixravio.system.i18n.I18nContext;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formatter for {@link Date} ranges that print out the duration between the two.
 * <p>
 * Calendar-aware units (years, months, weeks, days, hours) are counted by stepping
 * a calendar from the earlier date towards the later one; smaller units are
 * computed by {@link AbsoluteDurationFormat}.
 * <p>
 * The remainder behavior can be used to modify the value of the last token:
 * <code>REMAINDER_ROUND</code> rounds it, <code>REMAINDER_DECIMAL</code> adds the
 * remainder as a decimal part and <code>REMAINDER_FRACTION</code> prints it as a fraction.
 * <p>
 * Whitespace in patterns is significant. Patterns that have whitespace on one or more sides
 * of <code>M</code>, <code>d</code>, etc will print that whitespace out in the formatted result.
 * <p>
 * The current set of valid patterns are:
 * <ul><li><code>"y"</code> (years)</li>
 * <li><code>"M"</code> (months)</li>
 * <li><code>"W"</code> (weeks)</li>
 * <li><code>"d"</code> (days)</li>
 * <li><code>"H"</code> (hours)</li>
 * <li><code>"m"</code> (minutes)</li>
 * <li><code>"s"</code> (seconds)</li>
 * <li><code>"S"</code> (milliseconds)</li></ul>
 *
 * <p>Note that this class is NOT guaranteed to be thread-safe.</p>
 * @see DurationFormat
 * @see AbsoluteDurationFormat
 */
public class DateRangeDurationFormat extends DurationFormat {

    /**
	 * Generated serial version UID.
	 */
	private static final long serialVersionUID = 140366264855992681L;



	/**
     * Array of constant integer values representing Calendar units; must be ordered
     * according to DurationFormat#validTokens.
     */
    private static final int[] calendarUnits = {
        Calendar.YEAR, Calendar.MONTH, Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_MONTH,
        Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND
    };

    /**
     * Construct a new {@link DateRangeDurationFormat} instance.
     * @param pattern time range duration pattern
     */
    public DateRangeDurationFormat(final String pattern) {
        // The defaults are truncation, a null number format and a null locale; the setters replace
        // the nulls with context-based values.
        this(pattern,
            DurationFormat.REMAINDER_TRUNCATE,
            null,
            null);
    }

    /**
     * Construct a new {@link DateRangeDurationFormat} instance.
     * @param pattern time range duration pattern
     * @param remainderBehavior represents the value for this object:
     * {@link DurationFormat#REMAINDER_TRUNCATE the default behavior},
     * {@link DurationFormat#REMAINDER_ROUND a rounding behavior},
     * {@link DurationFormat#REMAINDER_DECIMAL a decimal behavior}, or
     * {@link DurationFormat#REMAINDER_FRACTION a fraction unit behavior}
     */
    public DateRangeDurationFormat(final String pattern,
        final int remainderBehavior) {
        this(pattern,
            remainderBehavior,
            null,
            null);
    }

    /**
     * Construct a new {@link DateRangeDurationFormat} instance.
     * @param pattern time range duration pattern
     * @param remainderBehavior represents the value for this object:
     * {@link DurationFormat#REMAINDER_TRUNCATE the default behavior},
     * {@link DurationFormat#REMAINDER_ROUND a rounding behavior},
     * {@link DurationFormat#REMAINDER_DECIMAL a decimal behavior}, or
     * {@link DurationFormat#REMAINDER_FRACTION a fraction unit behavior}
     * @param numberFormat number format used to represent values; may be null
     * for default {@link NumberFormat#getNumberInstance(Locale)}
     */
    public DateRangeDurationFormat(final String pattern,
        final int remainderBehavior,
        final NumberFormat numberFormat) {
        this(pattern,
            remainderBehavior,
            numberFormat,
            null);
    }

    /**
     * Construct a new {@link DateRangeDurationFormat} instance.
     * @param pattern time range duration pattern
     * @param remainderBehavior represents the value for this object:
     * {@link DurationFormat#REMAINDER_TRUNCATE the default behavior},
     * {@link DurationFormat#REMAINDER_ROUND a rounding behavior},
     * {@link DurationFormat#REMAINDER_DECIMAL a decimal behavior}, or
     * {@link DurationFormat#REMAINDER_FRACTION a fraction unit behavior}
     * @param locale locale used to represent values and use as related to abstract tokens;
     * null defaults to the locale management by {@link I18nContext}
     */
    public DateRangeDurationFormat(final String pattern,
        final int remainderBehavior,
        final Locale locale) {
        this(pattern,
            remainderBehavior,
            null,
            locale);
    }

    /**
     * Construct a new {@link DateRangeDurationFormat} instance.
     * @param pattern time range duration pattern
     * @param remainderBehavior represents the value for this object:
     * {@link DurationFormat#REMAINDER_TRUNCATE the default behavior},
     * {@link DurationFormat#REMAINDER_ROUND a rounding behavior},
     * {@link DurationFormat#REMAINDER_DECIMAL a decimal behavior}, or
     * {@link DurationFormat#REMAINDER_FRACTION a fraction unit behavior}
     * @param numberFormat number format used to represent values; may be null
     * for default {@link NumberFormat#getNumberInstance(Locale)}
     * @param locale locale used to represent values and use as related to abstract tokens;
     * null defaults to the locale management by {@link I18nContext}
     */
    public DateRangeDurationFormat(final String pattern,
        final int remainderBehavior,
        final NumberFormat numberFormat,
        final Locale locale) {
        // The order below matters: setLocale must run before setNumberFormat, because a null
        // number format is replaced with one built for this.locale.
        super();

        setLocale(locale);
        setPattern(pattern);
        setNumberFormat(numberFormat);
        setRemainderBehavior(remainderBehavior);
    }

    /**
     * Calculate the duration values between the two given dates using the
     * DurationFormat pattern defined for this object.  The implementation is a
     * bit more complex than the equivalent methods in {@link AbsoluteDurationFormat}
     * because this class allows the user to range partially over Date-specific units (month, year)
     * and then over absolute units (e.g. seconds, milliseconds).  Therefore, we must calculate
     * as many Date-range sensitive units as possible and then pass the remainder they couldn't cover
     * to {@link AbsoluteDurationFormat#calculate(Date, Date)}.
     * @param start start date for date range
     * @param end end date for date range
     * @return array of double values for each token in the duration format
     */
    public double[] calculate(Date start, Date end) {

        // sort the dates chronologically
        if (end.before(start)) {
            // The dates are swapped so the result is always a non-negative duration whatever order
            // they are passed in; callers cannot detect a reversed range from the values.
            Date swapTemp = end;
            end = start;
            start = swapTemp;
        }

        // get a Calendar date for each date, using the timezone of the
        // framework ({@link I18nContext}) and the locale of this object
        final Calendar start_cal = Calendar.getInstance(I18nContext.getTimeZone(), getLocale());
        // Both calendars use the I18nContext timezone, so calendar-unit counts such as days can
        // differ between contexts for the same pair of instants.
        final Calendar end_cal = Calendar.getInstance(I18nContext.getTimeZone(), getLocale());
        start_cal.setTime(start);
        end_cal.setTime(end);

        // The lock keeps patternCache from changing in the middle of the calculation; setPattern
        // replaces it under the same lock.
        synchronized (lock) { // Hold the global state lock for consistent results

            // shortcut if our pattern cache is empty
            if (patternCache.length == 0) {
                // An empty pattern, including one set from null, yields an empty array and skips
                // every index access below.
                return new double[0];
            }

            // create a return array to hold the actual numbers we are going to return,
            // taking into account whether the REMAINDER_FRACTION
            // option is in play; if it is, two additional values are output,
            // the numerator and the denominator; this allows
            // the end-user to print the fraction however they like
            final double[] result;
            if (getRemainderBehavior() == REMAINDER_FRACTION) {
                // In fraction mode the two extra slots at the end hold the numerator and the
                // denominator. For example, with pattern "M d" the array is [months, days,
                // numerator, denominator].
                result = new double[patternCache.length + 2];
            }
            else {
                result = new double[patternCache.length];
            }

            // calculate each token's value, starting with the first token; the start
            // calendar is advanced by the counted units, so every following token
            // only covers what is left of the range
            int i = 0;
            int unit = 0;
            String unitToken = this.patternCache[i].substring(0, 1);
            // The first character selects the unit, so "yyy" and "y" both map to Calendar.YEAR. An
            // invalid token cannot reach here because explodeTokens keeps only valid tokens.
            unit = DateRangeDurationFormat.calendarUnits[DateRangeDurationFormat.validTokens.indexOf(unitToken)];

            /*
             * as long as the unit is calendar-aware, calculate using
             * getUnitDifference.  once that calculation is done, we jump to our next
             * token, and continue the process
             */
            while ((unit != Calendar.HOUR)
                    && (unit != Calendar.MINUTE)
                    && (unit != Calendar.SECOND)
                    && (unit != Calendar.MILLISECOND)) {
                // getUnitDifference advances start_cal by the counted units, so the next token
                // only measures the remainder. For example, 14 months with pattern "y M" gives 1
                // year, then 2 months.
                result[i] = this.getUnitDifference(start_cal, end_cal,
                    unit, unitToken);
                i++;

                if (i == this.patternCache.length) {
                    // When every token is calendar-aware, i ends equal to the pattern length, and
                    // the else branch below depends on that.
                    break;
                }

                unitToken = this.patternCache[i].substring(0, 1);
                unit = DateRangeDurationFormat.calendarUnits[DateRangeDurationFormat.validTokens.indexOf(unitToken)];
            }

            /*
             * If we are here with tokens left, the remaining tokens are treated
             * as standalone (absolute tokens).  To get the values for these tokens, we use the
             * AbsoluteDurationFormat class to do the hard work; when it comes back
             * with the values of each token, we place them in the return array
             */
            if (i < this.patternCache.length) {
                final String[] newPatternCache = new String[this.patternCache.length - i];
                // Once a clock-based unit appears, it and every later token are passed on,
                // including any calendar tokens that follow it, such as the "d" in "H d".
                System.arraycopy(this.patternCache, i, newPatternCache, 0, this.patternCache.length - i);

                final AbsoluteDurationFormat adf = new AbsoluteDurationFormat(newPatternCache,
                    this.getRemainderBehavior(), this.getNumberFormat(), getLocale());
                // The absolute formatter measures from the already advanced start_cal, so it only
                // sees the part of the range the calendar units did not cover.
                final double[] value = adf.calculate(start_cal.getTime(), end_cal.getTime());

                for (int k = 0; k < value.length; k++) {
                    // The absolute formatter applies the remainder behavior itself. In fraction
                    // mode it is expected to return two extra values, which fill the two reserved
                    // slots.
                    result[i] = value[k];
                    i++;
                }
            }
            /*
             * all tokens were calendar-aware; adjust the last token based on
             * the user's specified remainder behavior (if it needs it)
             */
            else {
                if (getRemainderBehavior() != REMAINDER_TRUNCATE) {
                    // Only the last calendar token carries the remainder; earlier tokens keep
                    // their whole-unit counts.
                    final int lastToken = i - 1;

                    final int subUnitNum = this.getNumeratorUnit(unit);
                    final int subUnitDenom = this.getDenominatorUnit(unit);

                    // The sub-unit token is derived from the pattern's own last token letter, so
                    // the educated guess uses the same unit as the numerator.
                    final String subUnitToken = getSubUnitToken(unit, lastToken);

                    // This call advances start_cal again, by whole sub-units, so start_cal must
                    // not be used for anything else after this point.
                    final double numerator = this.getUnitDifference(start_cal, end_cal,
                        subUnitNum, subUnitToken);
                    // The denominator is the size of the parent unit at the advanced start date.
                    // For example, months use the days in the current month, so 15 days is 15/31
                    // in January and 15/28 in a non-leap February.
                    final double denominator = this.getActualMaximum(start_cal, subUnitDenom);

                    if (getRemainderBehavior() == REMAINDER_ROUND) {
                        // Rounding happens after adding the fraction, so 2 months and 16 of 31
                        // days gives Math.round(2.516) = 3.
                        result[lastToken] = Math.round(result[lastToken] + (numerator / denominator));
                    }

                    else if (getRemainderBehavior() == REMAINDER_DECIMAL) {
                        result[lastToken] += (numerator / denominator);
                    }

                    else if (getRemainderBehavior() == REMAINDER_FRACTION) {
                        // In fraction mode the last token keeps its truncated value and the
                        // fraction is stored separately at the two reserved slots.
                        result[i] = numerator;
                        result[i + 1] = denominator;
                    }
                }
            }

            return result;
        }
    }

    /**
     * Break out the tokens from the given dates. The differences between the two dates
     * are split into tokens as specified by the current pattern.
     * @param start the start Date
     * @param end the end Date
     * @return the 2-D array of tokens for the given date range; each entry holds the
     * formatted number and the localized unit name
     */
    public String[][] tokenize(final Date start, final Date end) {

        // The lock is re-entrant for the same thread, so calling calculate while holding it does
        // not deadlock.
        synchronized (lock) {

            // get the array of values.
            final double[] time_array = calculate(start, end);
            String[][] formatArray;

            if (getRemainderBehavior() == REMAINDER_FRACTION) {
                formatArray = new String[this.patternCache.length + 2][2];
            }
            else {
                formatArray = new String[this.patternCache.length][2];
            }

            int i;
            //initialize the Date Format Array.
            for (i = 0; i < this.patternCache.length; i++) {
                final String[] t = new String[2];
                // Column 0 holds the formatted number and column 1 the localized unit name, which
                // is chosen as singular or plural from the same value.
                t[0] = getNumberFormat().format(time_array[i]);
                t[1] = localizeNumber(time_array[i], this.patternCache[i]);
                formatArray[i] = t;
            }

            if ((getRemainderBehavior() == REMAINDER_FRACTION) && (time_array.length > 0)) {

                // if the numerator of the fraction is zero there is nothing
                // to add; otherwise the last token is replaced with one that
                // includes the fraction
                if (time_array[i] != 0.0) {
                    // After the loop, i equals the pattern length, so time_array[i] is the
                    // numerator and time_array[i + 1] is the denominator.
                    final int lastToken = i - 1;
                    final int denominator = i + 1;
                    final String[] t = new String[2];

                    // A whole part of zero prints only the fraction, such as "3/7". Otherwise a
                    // mixed number is printed, such as "2 3/7".
                    if (time_array[lastToken] == 0.0) { // if the truncation value is zero, print the fraction only
                        t[0] = getNumberFormat().format(time_array[i]) + "/" +
                            getNumberFormat().format(time_array[denominator]);
                        // The unit name is chosen from the fraction's value, so any nonzero
                        // fraction below 1 uses the plural key.
                        t[1] = localizeNumber(time_array[i] / time_array[denominator],
                            this.patternCache[i - 1]);
                    }
                    else { // otherwise, print both the truncation and the fraction (like an actual fraction)
                        t[0] = formatArray[i - 1][0] + " " + getNumberFormat().format(time_array[i]) + "/" +
                            getNumberFormat().format(time_array[denominator]);
                        t[1] = localizeNumber(time_array[lastToken] + (time_array[i] / time_array[denominator]),
                            this.patternCache[lastToken]);
                    }

                    formatArray[lastToken] = t;
                }
            }

            return formatArray;
        }
    }
    /**
     * Returns a formatted String that represents the amount of time between the two dates
     * specified. Each token in the pattern is replaced with the number for that unit,
     * a space and the localized unit name:
     *
     * <ul><li><code>y</code> = years</li>
     * <li><code>M</code> = months</li>
     * <li><code>W</code> = weeks</li>
     * <li><code>d</code> = days</li>
     * <li><code>H</code> = hours</li>
     * <li><code>m</code> = minutes</li>
     * <li><code>s</code> = seconds</li>
     * <li><code>S</code> = milliseconds</li></ul>
     *
     * <p>A single token letter uses the short unit name; three identical letters use the
     * long unit name.</p>
     *
     * <p>An apostrophe outputs the character following it literally, so
     * <code>&apos;&apos;</code> = &apos; escaped apostrophe.</p>
     *
     * <p>All other text is output to the user as part of the final string.
     * Whitespace in patterns is significant.</p>
     *
     * @param start beginning of date range
     * @param end end of date range
     * @return formatted date String
     */
    public String format(final Date start, final Date end) {

        // Holding the lock across tokenize and the walk over the pattern keeps the tokens and
        // getPattern() from the same pattern.
        synchronized (lock) {

            // extract out each piece of our date string
            final String[][] tokens = tokenize(start, end);

            final int size = getPattern().length();
            final StringBuffer input = new StringBuffer(size);
            final StringBuffer output = new StringBuffer(2 * size);
            input.append(getPattern());
            int currentToken = 0;

            for (int i = 0; i < size; i++) {
                final char c = input.charAt(i);

                // a token char: output its value and skip the rest of the token
                if (DateRangeDurationFormat.validTokens.contains(String.valueOf(c))) {
                    output.append(tokens[currentToken][0]);
                    // A space is always inserted between the number and the unit name, so patterns
                    // should not add their own space there.
                    output.append(" ");
                    output.append(tokens[currentToken][1]);
                    // This skips the remaining letters of a long token. "ddd" is one cached token
                    // of length 3, so i advances by 2 more and currentToken stays in step with
                    // explodeTokens.
                    i = i + (this.patternCache[currentToken].length() - 1);
                    currentToken++;
                }
                // check for escaping characters
                else if ((c == '\'') && ((i + 1) < size)) {
                        // output the escaped char literally
                        i++;
                        // An apostrophe as the last pattern character is not an escape; it falls
                        // through and is printed literally.
                        output.append(input.charAt(i));
                }
                else {
                    output.append(c);
                }
            } // end of main for loop creating new output string

            return output.toString();
        }
    }

    /**
     * Returns a formatted string representing the amount of time between the
     * dates, where the dates are in a two-valued array: {Date, Date}
     *
     * @param obj a two-valued Date array containing a start and end point, in that order
     * @param to_return_buffer the StringBuffer to format into
     * @param pos the field position
     * @return the formatted string
     */
    @Override
    public StringBuffer format(final Object obj, final StringBuffer to_return_buffer,
        final FieldPosition pos) {

        //basic object type safety verification
        if ((obj instanceof Date[]) && (((Date[])obj).length == 2)) {
            // Array element 0 is treated as the start and element 1 as the end; calculate swaps
            // them if they are reversed.
            return to_return_buffer.append(format(((Date[])obj)[0], ((Date[])obj)[1]));
        }

        // Anything but a Date array of exactly two elements is rejected, including null.
        throw new IllegalArgumentException ("DateRangeDurationFormat: obj must be {Date, Date}");
    }

    /**
     * Helper method to return the number of the specified units
     * (for example: YEAR) between two dates, using the abstract unit token
     * for the initial guess.  The start calendar is advanced by the counted units.
     *
     * @param start Calendar start date, which must be BEFORE end
     * @param end Calendar end date, which must be AFTER start
     * @param unit int representing calendar unit to use
     * @param unitToken String representing abstract unit token
     * @return integer difference between start and end date for calendar unit (integer)
     * @see DurationFormat#validTokens
     */
    private double getUnitDifference(final Calendar start, final Calendar end,
        final int unit, final String unitToken) {

        double difference = getEducatedGuess(start, end, unitToken);
        // The cast truncates the guess toward zero, and the loops below then correct it in single
        // steps.
        start.add(unit, (int)difference);

        final int changeFactor = 1;

        // An overshoot is walked back one unit at a time until start is no longer after end.
        if (start.after(end)) {
            while (start.after(end)) {
                difference -= 1;
                start.add(unit, -changeFactor);
            }
        }
        else if (start.before(end)) {
            while (start.before(end)){
                difference += 1;
                start.add(unit, changeFactor);
            }

            // The forward loop stops at or past end. If it went past, one step is undone, so the
            // count is whole units only and start never ends after end.
            if (!start.equals(end)) {
                difference -= 1;
                start.add(unit, -changeFactor);
            }
        }

        return difference;
    }

    /**
     * Helper method to use the AbsoluteDurationFormat class to make an educated
     * guess as to the number of units (by number utilizing the abstract unit token
     * provided in this method) we need to add to start to reach end.  Note that
     * such a guess may be off because it does not account for leap years and
     * variances of a given time unit (e.g. 29 days in February).  However,
     * this is acceptable, because we refine this first guess into a solid match
     * in getUnitDifference.
     *
     * @param start Calendar start date, which must be BEFORE end (it will not be
     * adjusted by this method)
     * @param end Calendar end date, which must be AFTER start (it will not be
     * adjusted by this method)
     * @param unitToken String representing abstract unit token
     * @return number of units (expressed by abstract unit token) between start
     * and end date.  For example, if the difference consisted of 3 days, then
     * unitToken would be the character 'd' and this method would return 3.
     */
    private double getEducatedGuess(final Calendar start, final Calendar end,
        final String unitToken) {
        final AbsoluteDurationFormat adf =
            new AbsoluteDurationFormat(unitToken);

        // The guess uses the average unit length from theUnits, so it can be off by a few units
        // over long ranges; only the correction loops make the result exact.
        return adf.calculate(start.getTime(), end.getTime())[0];
    }

    /**
     * Helper method to retrieve the Actual Maximum value for a calendar field.  Note
     * that the zero-based fields (month, hour of day, minute, second, millisecond) report
     * a maximum one less than the number of values they can hold; this is taken into
     * account here.
     * @param cal Calendar to use
     * @param unit calendar unit to check the actual maximum for
     * @return actual maximum for given calendar unit and date
     */
    private int getActualMaximum(final Calendar cal, final int unit) {
        if ((unit == Calendar.MONTH) || (unit == Calendar.HOUR_OF_DAY) ||
                (unit == Calendar.MINUTE) || (unit == Calendar.SECOND) ||
                (unit == Calendar.MILLISECOND)){
            // These fields count from zero, so 1 is added to get the count. For example, the
            // maximum for MINUTE is 59, which gives 60 minutes per hour.
            return cal.getActualMaximum(unit) + 1;
        }
        else {
            return cal.getActualMaximum(unit);
        }
    }

    /**
     * Helper method for the remainder behaviors that returns
     * the "numerator" unit; this is the next smaller unit used to measure
     * the remainder of the primary unit (for example, in months, the days).
     *
     * @param unit Calendar constant for primary unit, e.g. Calendar.MONTH
     * @return Calendar constant for unit to be used as the remainder, e.g.
     * Calendar.DAY_OF_MONTH
     */
    private int getNumeratorUnit(final int unit) {
        switch(unit) {
            case(Calendar.YEAR):
                // The remainder of a year is counted in months and divided by the number of months
                // in that year.
                return Calendar.MONTH;

            case(Calendar.MONTH): // fall-through intended
            case(Calendar.WEEK_OF_YEAR):
                return Calendar.DAY_OF_MONTH;

            case(Calendar.DAY_OF_MONTH):
                return Calendar.HOUR_OF_DAY;

            case(Calendar.HOUR_OF_DAY):
                return Calendar.MINUTE;

            case(Calendar.MINUTE):
                return Calendar.SECOND;

            default:
                return Calendar.MILLISECOND;
        }
    }

    /**
     * Helper method for the remainder behaviors that returns
     * the "denominator" unit; this is the unit whose maximum gives the number
     * of "numerator" units that make up one primary unit.  For example,
     * for weeks the remainder in days is out of the days of a week.
     *
     * @param unit Calendar constant for primary unit, e.g. Calendar.MONTH
     * @return Calendar constant for the denominator unit, e.g.
     * Calendar.DAY_OF_MONTH
     */
    private int getDenominatorUnit(final int unit) {
        if (unit == Calendar.WEEK_OF_YEAR) {
            // Weeks divide their day remainder by the days in a week rather than by the days in a
            // month, so 3 days over a week is 3/7.
            return Calendar.DAY_OF_WEEK;
        }

        return getNumeratorUnit(unit);
    }

    /**
     * Helper method to return the String representing the next in line sub-unit for the unit.
     * This is used to calculate getUnitDifference with the next smallest number possible.
     * @param unit the abstract unit of the current token (e.g. Calendar.YEAR)
     * @param patternCacheIndex the index of the abstract token representing the unit (e.g. y)
     * @return a String of the next token in the series
     */
    private String getSubUnitToken(final int unit, final int patternCacheIndex) {
        int offset = 1;

        // months skip weeks and go straight to days
        if (unit == Calendar.MONTH) {
            // A month's remainder is in days, so the token two places on skips "W". This assumes
            // "d" follows "W" in validTokens.
            offset++;
        }

        return DateRangeDurationFormat.validTokens.get(
                DateRangeDurationFormat.validTokens.indexOf(this.patternCache[patternCacheIndex].substring(0, 1)) + offset); // one of the sub-units of the current unit
    }
}
