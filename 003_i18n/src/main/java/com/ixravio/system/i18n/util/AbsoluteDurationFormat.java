package com.ixravio.system.i18n.util;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Format durations for absolute units of time (years, months, weeks, days, etc.).
 */
public class AbsoluteDurationFormat extends DurationFormat {
   /** Serial version UID for the class. */
   private static final long serialVersionUID = 731244730799233692L;

   /**
    * Create a DurationFormat with the provided pattern, using the default number format and remainder behavior
    * 
    * @param pattern (not null; see DurationFormat documentation)
    */
   public AbsoluteDurationFormat(final String pattern) {
      this(pattern, 0, null, null);
   }

   /**
    * Create a DurationFormat with the explicitly-provided remainder behavior, and the default number format.
    * 
    * @param pattern (not null; see DurationFormat documentation)
    * @param remainderBehavior what to do the the amount calculated for the loweset requested unit in the event that it is truncated during calculation.
    */
   public AbsoluteDurationFormat(final String pattern, final int remainderBehavior) {
      this(pattern, remainderBehavior, null, null);
   }

   /**
    * Create an AbsoluteDurationFormat with the provided pattern, and the default or explicitly-provided number format and remainder behavior
    * 
    * @param pattern (not null; see DurationFormat documentation)
    * @param remainderBehavior what to do the the amount calculated for the loweset requested unit in the event that it is truncated during calculation.
    * @param format the NumberFormat used to format numbers identified by the pattern.
    */
   public AbsoluteDurationFormat(final String pattern, final int remainderBehavior, final NumberFormat format) {
      this(pattern, remainderBehavior, format, null);
   }

   /**
    * Create an AbsoluteDurationFormat with the provided pattern, and the default or explicitly-provided number format and remainder behavior
    * 
    * @param pattern (not null; see DurationFormat documentation)
    * @param remainderBehavior what to do the the amount calculated for the loweset requested unit in the event that it is truncated during calculation.
    * @param format the NumberFormat used to format numbers identified by the pattern.
    * @param explicitLocale for multi locale support. If null, default will be used
    */
   public AbsoluteDurationFormat(final String pattern, final int remainderBehavior, final NumberFormat format, final Locale explicitLocale) {
      super();
      setLocale(explicitLocale);
      setPattern(pattern);
      setNumberFormat(format);
      setRemainderBehavior(remainderBehavior);
   }

   // PACKAGE PROTECTED INTERFACE ================================================

   /**
    * Create an DurationFormat from a previously validated pattern array. For want of cheaper option.
    * 
    * @param patternCache is package protected, and requires whatever method of cacheing the caller uses to rely on this object never changing.
    * @param remainderBehavior what to do the the amount calculated for the loweset requested unit in the event that it is truncated during calculation.
    * @param format the NumberFormat used to format numbers identified by the pattern.
    */
   AbsoluteDurationFormat(final String[] patternCache, final int remainderBehavior, final NumberFormat format, final Locale explicitLocale) {
      super();
      this.patternCache = patternCache;
      setLocale(explicitLocale);
      setNumberFormat(format);
      setRemainderBehavior(remainderBehavior);
   }

   /**
    * Calculate the amount of time represented by the duration, in each of the echelons, from end to start of the echelons array. Round the lowest echelon as
    * necessary to match the provided RemainderBehavior.
    * 
    * @param durationInMillis (the sign is ignored)
    * @return array of returning numbers-of-units for the amount of time in each echelon, in order wide to narrorw.
    */
   @Override
   public double[] calculate(long durationInMillis) {
      double[] result;

      // Only the magnitude is used, so swapping start and end yields the same result.
      durationInMillis = Math.abs(durationInMillis);
      synchronized (lock) {
         // An empty pattern gives an empty array and skips the unit walk entirely.
         if (this.patternCache.length == 0) {
            result = new double[0];
         }
         else {
            // Remainder behavior 3 needs two extra slots after the pattern fields: the leftover
            // counted in the next smaller unit, and how many of those units make one of the lowest
            // requested unit.
            if (getRemainderBehavior() == 3) {
               result = new double[this.patternCache.length + 2];
            }
            else {
               result = new double[this.patternCache.length];
            }

            long theUnit = 1L;
            int i;
            // Each field takes the whole units that fit and passes the rest down, widest unit
            // first. Example with units of hours then minutes: 5,430,000 ms gives 1 hour, leaving
            // 1,830,000 ms, which gives 30 minutes with 30,000 ms left over.
            for (i = 0; i < this.patternCache.length; i++) {
               theUnit = theUnits[validTokens.indexOf(this.patternCache[i].substring(0, 1))];
               // The integer division happens before the result is widened to double, so each
               // field holds a whole number here.
               result[i] = durationInMillis / theUnit;
               durationInMillis -= result[i] * theUnit;
            }

            if (getRemainderBehavior() != 0) {
               // Nothing is adjusted when no remainder is left or when the lowest unit is 14, so
               // that unit never gains a fraction.
               if ((theUnit != 14L) && (durationInMillis != 0L)) {
                  if (getRemainderBehavior() == 1) {
                     // Behavior 1 rounds the lowest field to the nearest whole unit; in the
                     // example, 30 minutes plus 30,000 ms becomes 31.
                     result[i - 1] = Math.round(result[i - 1] + (double)durationInMillis / theUnit);
                  }
                  else if (getRemainderBehavior() == 2) {
                     // Behavior 2 keeps the fraction; in the example, the result is 30.5 minutes.
                     result[i - 1] += (double)durationInMillis / theUnit;
                  }
                  else if (getRemainderBehavior() == 3) {
                     // The sub-unit is the next entry after the lowest requested unit in the unit
                     // table, so the table must be ordered from wide to narrow with no gaps.
                     final long theSubUnit = theUnits[(validTokens.indexOf(this.patternCache[i - 1].substring(0, 1)) + 1)];
                     result[i] = durationInMillis / theSubUnit;
                     result[(i + 1)] = theUnit / theSubUnit;
                  }
               }
            }
         }
      }
      return result;
   }

   /**
    * Return the calculated numeric and string representations of each field in the output
    * 
    * @param durationInMillis length of the interval
    * @return array where each element is a two element array of numeric string (with number formatting) and pattern string
    */
   @Override
   public String[][] tokenize(final long durationInMillis) {
      String[][] result;

      // The work is done under the same lock as calculate, so the pattern and settings read below
      // cannot change between the two steps.
      synchronized (lock) {
         result = new String[this.patternCache.length][2];

         final double[] numbers = calculate(durationInMillis);

         int i;
         for (i = 0; i < this.patternCache.length; i++) {
            final String[] item = new String[2];
            item[0] = getNumberFormat().format(numbers[i]);
            item[1] = localizeNumber(numbers[i], this.patternCache[i]);
            result[i] = item;
         }
         // With behavior 3 the index i now points at the extra leftover slot filled by calculate;
         // a zero leftover leaves the last field as a plain number.
         if ((getRemainderBehavior() == 3) && (i < numbers.length) && (numbers[i] != 0.0D)) {
            final String[] item = new String[2];
            // When the last whole count is zero, only the fraction is shown (for example "1/2");
            // otherwise it is appended to the whole count as a mixed number.
            if (numbers[(i - 1)] == 0.0D) {
               item[0] = getNumberFormat().format(numbers[i]) + "/" + getNumberFormat().format(numbers[(i + 1)]);
               item[1] = localizeNumber(numbers[i] / numbers[(i + 1)], this.patternCache[(i - 1)]);
            }
            else {
               item[0] = result[(i - 1)][0] + " " + getNumberFormat().format(numbers[i]) + "/" + getNumberFormat().format(numbers[(i + 1)]);

               // The label text is chosen from the combined value, so the unit word can follow the
               // total rather than the whole part alone.
               item[1] = localizeNumber(numbers[(i - 1)] + numbers[i] / numbers[(i + 1)], this.patternCache[(i - 1)]);
            }
            result[(i - 1)] = item;
         }
      }
      return result;
   }

   /**
    * Detirmine the duration in the units requested by the format of the DurationFormat, and format the result.
    * 
    * @param durationInMillis length of the interval
    * @return a string representing the interval, in units specified by the DurationFormat's format.
    */
   @Override
   public String format(final long durationInMillis) {
      String s;
      synchronized (lock) {

         final String[][] tokens = tokenize(durationInMillis);
         int i = getPattern().length();
         final StringBuffer input = new StringBuffer(i);
         final StringBuffer output = new StringBuffer(i * 2);

         input.append(getPattern());

         i = 0;
         int currentToken = 0;

         while (i < input.length()) {
            char c = input.charAt(i);
            if (validTokens.contains(String.valueOf(c))) {
               output.append(tokens[currentToken][0]);
               output.append(" ");
               output.append(tokens[currentToken][1]);
               // A token spans as many repeated pattern characters as its cached entry, so the
               // whole run is skipped; the loop's own increment covers the last character.
               i += (this.patternCache[currentToken].length() - 1);
               currentToken++;
            }
            else if ((('\'' == c) && (i + 1 < input.length()))) {
               i++;
               output.append(input.charAt(i));
            }
            else {
               output.append(c);
            }
            i++;
         }
         s = output.toString();
      }
      return s;
   }

   @Override
   public StringBuffer format(final Object obj, final StringBuffer toAppendTo, final FieldPosition pos) {
      String output;
      long duration;
      // Only a two-element date array is accepted as an interval; any other array or type is
      // rejected.
      if ((obj instanceof Date[]) && (((Date[])obj).length == 2)) {
         output = format(((Date[])obj)[0], ((Date[])obj)[1]);
      }
      else if (obj instanceof Long) {
         duration = ((Long)obj).longValue();
         output = format(duration);
      }
      else {
         throw new IllegalArgumentException("AbsoluteDurationFormat: obj must be {Date, Date} or Long");
      }

      return toAppendTo.append(output);
   }

   /**
    * Calculate the amount of time between the two dates, in each of the echelons, from ends to start of the echelons array. Round the lowest echelon as
    * necessary to match the provided RemainderBehavior.
    * 
    * @param date1 start date of interval
    * @param date2 end date of interval
    * @return array of returning numbers-of-units for the amount of time in each echelon, in order wide to narrorw.
    */
   @Override
   public double[] calculate(final Date date1, final Date date2) {
      // The end date minus the start date gives the span; the sign is dropped later, so the order
      // of the dates does not change the result.
      return calculate(date2.getTime() - date1.getTime());
   }

   /**
    * Return the calculated numeric and string representations of each field in the output
    * 
    * @param date1 start date of interval
    * @param date2 end date of interval
    * @return array where each element is a two element array of numeric string (with number formatting) and pattern string
    */
   @Override
   public String[][] tokenize(final Date date1, final Date date2) {
      return tokenize(date2.getTime() - date1.getTime());
   }

   /**
    * Detirmine the duration in the units requested by the format of the DurationFormat, and format the result.
    * 
    * @param date1 interval start date
    * @param date2 interval end date
    * @return a string representing the interval, in units specified by the DurationFormat's format.
    */
   @Override
   public String format(final Date date1, final Date date2) {
      return format(date2.getTime() - date1.getTime());
   }
}
