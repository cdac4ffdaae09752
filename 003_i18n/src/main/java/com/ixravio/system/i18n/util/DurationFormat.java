package com.ixravio.system.i18n.util;

import com.ixravio.system.i18n.I18nContext;

import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Abstract formatter for date ranges that output the duration between them.
 * Implementing concrete classes calculate values based on certain criteria
 * (such as the absoluteness of ranges and modification to values) for this class.
 *
 * <p>Note that this class is NOT guaranteed to be thread-safe.</p>
 * @see AbsoluteDurationFormat
 * @see DateRangeDurationFormat
 */
public abstract class DurationFormat extends Format {

    /**
	 * Generated serial version UID.
	 */
	private static final long serialVersionUID = -7958893929048933026L;

	/**
     * Ordered array of keys; note that the order is significant;
     * the correct order lines up with {@link #validTokens DurationFormat.validTokens}.
     */
    private static final String[] keys = {
        "system.format.duration.year",
        "system.format.duration.month",
        "system.format.duration.week",
        "system.format.duration.day",
        "system.format.duration.hour",
        "system.format.duration.minute",
        "system.format.duration.second",
        "system.format.duration.millisecond"
    };

    /**
     * Simple constants, in milliseconds, used by
     * {@link #theUnits DurationFormat.theUnits}.
     */
    private static final long ONE_SECOND = 1000L;
    private static final long ONE_MINUTE = ONE_SECOND * 60L;
    private static final long ONE_HOUR = ONE_MINUTE * 60L;
    private static final long ONE_DAY = ONE_HOUR * 24L;
    private static final long ONE_WEEK = ONE_DAY * 7L;
    /**
     * The month and year lengths are fixed averages in milliseconds rather than calendar lengths;
     * the absolute format uses them as is.
     */
    private static final long ONE_MONTH = 2629743831L;
    /**
     * This value is used for every year, so leap years are not distinguished in absolute
     * calculations.
     */
    private static final long ONE_YEAR = 31556925993L;

    /**
     * Remainder behavior this object will use to handle any value that is not
     * divisible to absolutely year, month, week, day, hour or second values.
     */
    private int remainderBehavior;

    /**
     * The locale for ResourceBundle lookups.
     */
    private Locale locale;

    /**
     * NumberFormat for use with non-date/time numbers.
     */
    private NumberFormat numberFormat;

    /**
     * Pattern for this object.  Defaults to the empty string.
     */
    private String pattern = "";

    /**
     * Cached array of pattern tokens; all accesses synchronized on {@link #lock}
     */
    protected String[] patternCache = null;

    /**
     * Global state lock used by this class and implementing classes.  You must
     * hold this lock for access to {@link #patternCache}.
     */
    protected byte[] lock = new byte[0];

    /**
     * List of all valid tokens that can be used within patterns for DurationFormats.
     */
    protected static final List<String> validTokens = new ArrayList<String>(Arrays.asList(new String[] {
        "y", "M", "W", "d", "H", "m", "s", "S"
    }));

    /**
     * Array of constant long values representing unit lengths in milliseconds; must be ordered
     * according to {@link #validTokens DurationFormat.validTokens}.  These
     * lengths may vary from a humanly interpreted time length.
     */
    static final long[] theUnits = {
        ONE_YEAR, ONE_MONTH, ONE_WEEK, ONE_DAY, ONE_HOUR, ONE_MINUTE, ONE_SECOND, 1L
    };

    /** Specified when the truncation behavior (nothing) is requested; this is the default behavior. */
    public static final int REMAINDER_TRUNCATE = 0;

    /** Specified when the rounding behavior is requested. */
    public static final int REMAINDER_ROUND = 1;

    /** Specified when the return-the-decimal-value behavior is requested. */
    public static final int REMAINDER_DECIMAL = 2;

    /** Specified when the fraction unit is to be used for the remainder. */
    public static final int REMAINDER_FRACTION = 3;

    /**
     * Get the Locale used for retrieving format strings.
     * @return the current Locale used by this object
     */
    public Locale getLocale() {
      // This is never null after construction, because setLocale replaces null with the context
      // locale.
      return this.locale;
    }

    /**
     * Get the NumberFormat used to represent numbers.
     * @return the current NumberFormat used by this object
     */
    public NumberFormat getNumberFormat() {
      return this.numberFormat;
    }

    /**
     * Get the pattern used for messages.
     * @return the current pattern used by this object
     */
    public String getPattern() {
      return this.pattern;
    }

    /**
     * Get the remainder behavior for this object; see Remainder behavior constants
     * for more details.
     * @return the current remainder behavior
     */
    public int getRemainderBehavior() {
      return this.remainderBehavior;
    }

   /**
    * Set the locale to be used for resource and number formatting; passing
    * null uses the locale given by I18nContext.
    * @param locale new Locale
    */
    public void setLocale(final Locale locale) {
       if (locale == null) {
          // The context locale is captured once here; later changes to I18nContext do not affect
          // this object.
          this.locale = I18nContext.getLocale();
       }
       else {
          this.locale = locale;
       }
    }

   /**
    * Set the number format to use; if this is set to null, the default NumberFormat accessed
    * by NumberFormat.getNumberInstance(this.locale) will be used instead.
    * @param numberFormat NumberFormat to be used as a new or replacement format for this message format
    */
    public void setNumberFormat(final NumberFormat numberFormat) {
       if (numberFormat == null) {
          // This uses this.locale, so setLocale must be called first. A later locale change does
          // not update this default number format.
          this.numberFormat = NumberFormat.getNumberInstance(this.locale);
       }
       else {
          this.numberFormat = numberFormat;
       }
    }

   /**
    * Set the pattern to use; if this is set to null, the default empty string
    * will be used to represent the pattern.
    * @param pattern pattern for this DurationFormat
    */
    public void setPattern(final String pattern) {

       // the pattern and the token cache must change together,
       // so this is synchronized on the lock guarding patternCache
       synchronized (lock) {
          if (pattern == null) {
             this.pattern = "";
          }
          else {
             this.pattern = pattern;
          }

          // The token cache is rebuilt under the same lock as the pattern, so readers never see a
          // pattern paired with stale tokens.
          explodeTokens();

       } // end synchronized
    }

   /**
    * Set the remainder behavior to use; see the Remainder behavior constants
    * for more information.
    * @param remainderBehavior the remainder behavior constants indicating
    * behavior to use for remainder values
    */
    public void setRemainderBehavior(final int remainderBehavior) {
       // Only the four constants from 0 to 3 are accepted. Any other value throws, and the current
       // behavior is left unchanged.
       if ((remainderBehavior > REMAINDER_FRACTION) ||
                (remainderBehavior < REMAINDER_TRUNCATE)) {
          throw new IllegalArgumentException("DateRangeDurationFormat: invalid value for remainderBehavior");
       }
       this.remainderBehavior = remainderBehavior;
    }

   /**
    * Calculates the values of the pattern's units for a duration.
    * @param durationInMillis the duration in milliseconds
    * @return one value per pattern token
    */
    public double[] calculate(final long durationInMillis) {
       return calculate(new Date(0L), new Date(durationInMillis));
    }

   /**
    * Splits a duration into its formatted numbers and the pattern's tokens.
    * @param durationInMillis the duration in milliseconds
    * @return one {number, token} pair per pattern token
    */
    public String[][] tokenize(final long durationInMillis) {
       return tokenize(new Date(0L), new Date(durationInMillis));
    }

   /**
    * Formats a duration with this object's pattern.
    * @param durationInMillis the duration in milliseconds
    * @return the formatted duration
    */
    public String format(final long durationInMillis) {
       return format(new Date(0L), new Date(durationInMillis));
    }

   /**
    * Calculates the values of the pattern's units for the range between two dates.
    * @param start the start of the range
    * @param end the end of the range
    * @return one value per pattern token
    * @throws UnsupportedOperationException unless a subclass supports date ranges
    */
    public double[] calculate(final Date start, final Date end) {
       throw new UnsupportedOperationException(getClass().getName() + ": date ranges are unsupported");
    }

   /**
    * Splits the range between two dates into its formatted numbers and the pattern's tokens.
    * @param start the start of the range
    * @param end the end of the range
    * @return one {number, token} pair per pattern token
    * @throws UnsupportedOperationException unless a subclass supports date ranges
    */
    public String[][] tokenize(final Date start, final Date end) {
       throw new UnsupportedOperationException(getClass().getName() + ": date ranges are unsupported");
    }

   /**
    * Formats the range between two dates with this object's pattern.
    * @param start the start of the range
    * @param end the end of the range
    * @return the formatted duration
    * @throws UnsupportedOperationException unless a subclass supports date ranges
    */
    public String format(final Date start, final Date end) {
       throw new UnsupportedOperationException(getClass().getName() + ": date ranges are unsupported");
    }

   /**
    * Reverse parsing from a string is not supported.
    * @throws UnsupportedOperationException always
    */
    @Override
    public Object parseObject(final String source, final ParsePosition status) {
        throw new UnsupportedOperationException(
            "DurationFormat: reverse parsing (string --> object) is currently unsupported");
    }

    /**
     * Localizes the given <code>number</code> using the appropriate
     * ResourceBundle and rules for the user's current context.  The given
     * <code>token</code> is used to determine the appropriate key for
     * determining which localized unit name to use.
     *   <ul>
     *      <li>The key used depends on the given <code>token</code>
     *          (single letter for short, three letters for long) as well as
     *          whether that token is conveying a singular or plural
     *          quantity.</li>
     *   </ul>
     *   
     * @param number the number to localize
     * @param token the token associated with the given <code>number</code>
     * 
     * @return Localized string for the given <code>number</code> and
     *         <code>token</code>
     */
    protected String localizeNumber(final double number, final String token) {

        // get the key for retrieving the appropriate message format
        String key = keys[validTokens.indexOf(token.substring(0, 1))];

        // A token is either one letter or three identical letters, so any length other than 1
        // selects the long name.
        if (token.length() == 1) { 
            key += ".short";
        }
        else {
            key += ".long";
        }

        // Only exactly 1 is singular; values such as 0, 1.5 and 0.5 all use the plural key.
        if (number == 1) {
            key += ".singular";
        }
        else {
            key += ".plural";
        }

        ClassLoader cl = I18nContext.getContextClassLoader();

        try {
            // Resources are loaded with this class's own class loader so the duration keys resolve
            // whatever loader the calling thread has set.
            I18nContext.setContextClassLoader(DurationFormat.class.getClassLoader());
            return ResourceAssistant.getString(key, this.locale);
        } finally {
            // The caller's context class loader is restored even if the lookup throws.
            I18nContext.setContextClassLoader(cl);
        }
    }

    /**
     * Explode the pattern this object is using into the individual
     * element tokens and save the new array.
     */
    private void explodeTokens() {

        final ArrayList<String> list = new ArrayList<String>();
        final StringBuffer buffer = new StringBuffer(pattern.length());
        buffer.append(pattern);
        final int size = buffer.length();

        for (int i = 0; i < size; i++) {
            final char c = buffer.charAt(i);

            // test first to see if it is a token char
            if (DurationFormat.validTokens.contains(String.valueOf(c))) {

                // three of the same token in succession form a single (long) token
                if (((i + 2) < buffer.length()) &&
                        (buffer.charAt(i + 1) == c) && (buffer.charAt(i + 2) == c)) {
                    list.add(String.valueOf(new char[] {
                        c, c, c
                    }));
                    // The two extra letters are skipped so they are not counted again. Four in a
                    // row, such as "dddd", gives one long token and one short token.
                    i = i + 2;
                }
                else {
                    list.add(String.valueOf(c));
                }
            }
            else if (c == '\'') {
                // Skipping the next character keeps escaped token letters out of the cache; format
                // applies the same rule, so the token counts stay aligned.
                i++; // the char after an apostrophe is copied literally
                     // so double apostrophes become one
            }
        } // end of main for loop collecting the tokens

        this.patternCache = list.toArray(new String[list.size()]);
    }
}
