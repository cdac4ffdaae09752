package com.ixravio.system.i18n.util;

import com.ixravio.system.i18n.I18nContext;
import com.ixravio.system.i18n.bundle.ResourceBundleFactory;
import com.ixravio.system.util.ImmutableDate;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * A calendar assistant that provides helper methods surrounding time and date.
 * 
 * @see {@link Calendar#getInstance()}
 */
public class DateAssistant {
   /** The resource key prefix {@link String} for the {@link Locale} aware names of the days of the week. */
   @Deprecated
   private static final String DAYS_OF_THE_WEEK = "system.calendar.gregorian.daysoftheweek";

   /**
    * The resource key {@link String} for the sub-keys for each day of the week. This key is used to define the order of the days as well as generating the
    * keys of their short and long names.
    */
   @Deprecated
   private static final String DAYS_OF_THE_WEEK_SUBKEYS = DateAssistant.DAYS_OF_THE_WEEK + ".subkeys";

   /** The resource key prefix {@link String} for the {@link Locale} aware names of the months. */
   @Deprecated
   private static final String MONTHS = "system.calendar.gregorian.months";

   /**
    * The resource key {@link String} for the sub-keys for each month. This key is used to define the order of the months as well as generating the keys of
    * their short and long names.
    */
   @Deprecated
   private static final String MONTHS_SUBKEYS = DateAssistant.MONTHS + ".subkeys";

   /**
    * Returns a calendar instance for {@link Date}.
    * 
    * @param date - the {@link Date} for which a {@link Calendar} is to be derived.
    * @return a {@link Calendar} instance for the <tt>date</tt>.
    */
   public static Calendar getCalendar(final Date date) {
      final Calendar c = DateAssistant.getCalendar();
      c.setTime(date);
      return c;
   }

   /**
    * Returns a {@link Calendar} instance for the default {@link TimeZone} and {@link Locale}.
    * 
    * @return a {@link Calendar} instance.
    */
   public static Calendar getCalendar() {
      // The time zone and locale come from the values installed for the current context, such as
      // the ones set by the servlet filter.
      return DateAssistant.getCalendar(I18nContext.getTimeZone(), I18nContext.getLocale());
   }

   /**
    * Returns a new instance of today's {@link Calendar} for the specified {@link TimeZone} and default {@link Locale}.
    * 
    * @param t - a {@link TimeZone}.
    * @return an instance of today's {@link Calendar} for the specified {@link TimeZone} and default {@link Locale}.
    */
   public static Calendar getCalendar(final TimeZone t) {
      return DateAssistant.getCalendar(t, I18nContext.getLocale());
   }

   /**
    * Returns a new instance of today's {@link Calendar} for the specified {@link Locale} and default {@link TimeZone}.
    * 
    * @param l - a {@link Locale}.
    * @return an instance of today's {@link Calendar} for the specified {@link Locale} and default {@link TimeZone}.
    */
   public static Calendar getCalendar(final Locale l) {
      return DateAssistant.getCalendar(I18nContext.getTimeZone(), l);
   }

   /**
    * Returns a new instance of {@link Calendar} for the specified {@link TimeZone} and {@link Locale}.
    * 
    * @param t - a {@link TimeZone}.
    * @param l - a {@link Locale}.
    * @return an instance of {@link Calendar} for the specified {@link TimeZone} and {@link Locale}.
    */
   public static Calendar getCalendar(final TimeZone t, final Locale l) {
      return Calendar.getInstance(t, l);
   }

   /**
    * Returns a new instance of today's {@link Calendar} for the default {@link TimeZone} and {@link Locale}.
    * 
    * @return an instance of {@link Calendar} for the default {@link TimeZone} and {@link Locale}.
    * @deprecated - Use {@link #getCalendar(TimeZone, Locale)} for the same functionality, as it is more suitably named.
    */
   @Deprecated
   public static Calendar today() {
      return DateAssistant.today(I18nContext.getTimeZone(), I18nContext.getLocale());
   }

   /**
    * Returns a new instance of today's {@link Calendar} for the specified {@link TimeZone} and default {@link Locale}.
    * 
    * @param t - a {@link TimeZone}.
    * @return an instance of {@link Calendar} for the specified {@link TimeZone} and {@link Locale}.
    * @deprecated - Use {@link #getCalendar(TimeZone, Locale)} for the same functionality, as it is more suitably named.
    */
   @Deprecated
   public static Calendar today(final TimeZone t) {
      return DateAssistant.today(t, I18nContext.getLocale());
   }

   /**
    * Returns a new instance of today's {@link Calendar} for the specified {@link Locale} and default {@link TimeZone}.
    * 
    * @param l - a {@link Locale}.
    * @return an instance of {@link Calendar} for the specified {@link TimeZone} and {@link Locale}.
    * @deprecated - Use {@link #getCalendar(TimeZone, Locale)} for the same functionality, as it is more suitably named.
    */
   @Deprecated
   public static Calendar today(final Locale l) {
      return DateAssistant.today(I18nContext.getTimeZone(), l);
   }

   /**
    * Returns a new instance of today's {@link Calendar} for the specified {@link TimeZone} and {@link Locale}.
    * 
    * @param t - a {@link TimeZone}.
    * @param l - a {@link Locale}.
    * @return an instance of {@link Calendar} for the specified {@link TimeZone} and {@link Locale}.
    * @deprecated - Use {@link #getCalendar(TimeZone, Locale)} for the same functionality, as it is more suitably named.
    */
   @Deprecated
   public static Calendar today(final TimeZone t, final Locale l) {
      return DateAssistant.getCalendar(t, l);
   }

   /**
    * Returns a {@link Calendar} instance for today's date with the hour set to noon and the default {@link TimeZone} and {@link Locale}.
    * 
    * @return a {@link Calendar} instance for today's date with the hour set to noon and the default {@link TimeZone} and {@link Locale}.
    */
   public static Calendar today1200() {
      return DateAssistant.today(12);
   }

   /**
    * Returns a {@link Calendar} instance for today's date with the hour set to noon and the specified *TimeZone* and {@link Locale}.
    * 
    * @param t - a {@link TimeZone}.
    * @param l - a {@link Locale}.
    * @return a {@link Calendar} instance for today's date with the hour set to noon and the specified {@link TimeZone} and {@link Locale}.
    */
   public static Calendar today1200(final TimeZone t, final Locale l) {
      return DateAssistant.today(12, t, l);
   }

   /**
    * Returns a {@link Calendar} instance for today's date with the hour set to midnight and the default {@link TimeZone} and {@link Locale}.
    * 
    * @return a {@link Calendar} instance for today's date with the hour set to midnight and the default {@link TimeZone} and {@link Locale}.
    */
   public static Calendar today0000() {
      return DateAssistant.today(0);
   }

   /**
    * Returns a {@link Calendar} instance for today's date with the hour set to midnight and the specified {@link TimeZone} and {@link Locale}.
    * 
    * @param t - a {@link TimeZone}.
    * @param l - a {@link Locale}.
    * @return a {@link Calendar} instance for today's date with the hour set to midnight and the specified {@link TimeZone} and {@link Locale}.
    */
   public static Calendar today0000(final TimeZone t, final Locale l) {
      return DateAssistant.today(0, t, l);
   }

   /**
    * Does the work for the public <tt>today1200</tt> and <tt>today0000</tt> methods.
    * 
    * @param hourOfDay - the hour of the day (24 hour clock).
    * @return a {@link Calendar} instance for today's date with the hour set to the value of the passed parameter.
    */
   private static Calendar today(final int hourOfDay) {
      return DateAssistant.today(hourOfDay, I18nContext.getTimeZone(), I18nContext.getLocale());
   }

   /**
    * Does the work for the public <tt>today1200</tt> and <tt>today0000</tt> methods.
    * 
    * @param hourOfDay - the hour of the day (24 hour clock).
    * @param t - a {@link TimeZone}.
    * @param l - a {@link Locale}.
    * @return a {@link Calendar} instance for today's date with the hour set to the value of the passed parameter.
    */
   private static Calendar today(final int hourOfDay, final TimeZone t, final Locale l) {
      final Calendar c = Calendar.getInstance(t, l);
      // Minute, second and millisecond are cleared so the result sits exactly on the hour; the
      // date is still taken from the current instant in the given zone.
      c.set(Calendar.HOUR_OF_DAY, hourOfDay);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);

      return c;
   }

   /**
    * Returns the time right now as an immutable {@link Date}.
    * 
    * @return the time right now as an immutable {@link Date}.
    */
   public static Date now() {
      return new ImmutableDate();
   }

   /**
    * Returns the short days of the week ordered by calendar index.
    * 
    * @return a {@link String} array that represents the days of the week by their short names ordered by calendar index.
    * @throws MissingResourceException - if any of the keys of the ResourceBundle cannot be resolved.
    * @throws IllegalStateException - if the resource key contains too few or too many entries.
    * @see {@link Calendar#DAY_OF_WEEK}
    * @deprecated - This method will be removed in the next major revision.
    */
   @Deprecated
   public static String[] getDaysOfTheWeekShort() throws MissingResourceException, IllegalStateException {
      return DateAssistant.getDaysOfTheWeekShort(I18nContext.getLocale());
   }

   /**
    * Returns the short days of the week ordered by calendar index.
    * 
    * @param l - a {@link Locale}.
    * @return a {@link String} array that represents the days of the week by their short names ordered by calendar index for the specified {@link Locale}.
    * @throws MissingResourceException - if any of the keys of the ResourceBundle cannot be resolved.
    * @throws IllegalStateException - if the resource key contains too few or too many entries.
    * @see {@link Calendar#DAY_OF_WEEK}
    * @deprecated - This method will be removed in the next major revision.
    */
   @Deprecated
   public static String[] getDaysOfTheWeekShort(final Locale l) throws MissingResourceException, IllegalStateException {
      return DateAssistant.getDaysOfTheWeek(l, true);
   }

   /**
    * Returns the long days of the week ordered by calendar index.
    * 
    * @return a {@link String} array that represents the days of the week by their long names ordered by calendar index.
    * @throws MissingResourceException - if any of the keys of the ResourceBundle cannot be resolved.
    * @throws IllegalStateException - if the resource key contains too few or too many entries.
    * @see {@link Calendar#DAY_OF_WEEK}
    * @deprecated - This method will be removed in the next major revision.
    */
   @Deprecated
   public static String[] getDaysOfTheWeekLong() throws MissingResourceException, IllegalStateException {
      return DateAssistant.getDaysOfTheWeekLong(I18nContext.getLocale());
   }

   /**
    * Returns the long days of the week ordered by calendar index.
    * 
    * @param l - a {@link Locale}.
    * @return a {@link String} array that represents the days of the week by their long names ordered by calendar index for the specified {@link Locale}.
    * @throws MissingResourceException - if any of the keys of the ResourceBundle cannot be resolved.
    * @throws IllegalStateException - if the resource key contains too few or too many entries.
    * @see {@link Calendar#DAY_OF_WEEK}
    * @deprecated - This method will be removed in the next major revision.
    */
   @Deprecated
   public static String[] getDaysOfTheWeekLong(final Locale l) throws MissingResourceException, IllegalStateException {
      return DateAssistant.getDaysOfTheWeek(l, false);
   }

   /**
    * Does the work for the public *getDaysOfTheWeek* methods.
    * 
    * @param l - a {@link Locale}.
    * @param shortDisplay - uses the short-form, else the long form of the day name.
    * @return a {@link String} array that represents the days of the week.
    * @see {@link Calendar#DAY_OF_WEEK}
    * @deprecated - This method will be removed in the next major revision.
    */
   @Deprecated
   private static String[] getDaysOfTheWeek(final Locale l, final boolean shortDisplay) {
      final ResourceBundle bundle = ResourceBundleFactory.getBundle(l);
      // The subkeys value is a comma-separated list. Spaces are ignored, and each name becomes a
      // key of the form prefix.name.short or prefix.name.long.
      final String subkeys = bundle.getString(DateAssistant.DAYS_OF_THE_WEEK_SUBKEYS);
      final String[] days = new String[7];
      int dayIndex = 0;

      final StringBuffer buffer = new StringBuffer(512);
      buffer.append(DateAssistant.DAYS_OF_THE_WEEK);
      buffer.append('.');
      final int len = subkeys.length();
      for (int i = 0; i < len; i++) {
         final char c = subkeys.charAt(i);
         boolean push = false;
         switch (c) {
            case ' ':
               break;
            case ',':
               push = true;
               break;
            default:
               buffer.append(c);
         }
         // The last entry has no trailing comma, so reaching the end of the string also completes
         // a key.
         final boolean end = (i + 1 == len);
         if (push || end) {
            if (shortDisplay) {
               buffer.append(".short");
            }
            else {
               buffer.append(".long");
            }
            final String key = buffer.toString();
            // A missing key makes the bundle throw MissingResourceException, which is passed on to
            // the caller.
            days[dayIndex] = bundle.getString(key);
            // The index is only advanced between entries, so after the final entry it equals the
            // count minus one; exactly seven entries end with 6.
            if (end) {
               break;
            }
            dayIndex++;
            // Too many entries are caught here before an out-of-range write could occur on the
            // next entry.
            if (dayIndex >= days.length) {
               throw new IllegalStateException("The resource key [" + DateAssistant.DAYS_OF_THE_WEEK_SUBKEYS + "] contains too many entries.");
            }
            buffer.setLength(0);
            buffer.append(DateAssistant.DAYS_OF_THE_WEEK);
            buffer.append('.');
         }
      }
      // Fewer than seven entries leave the index below 6 and are rejected. A trailing comma
      // instead makes the last key just the prefix plus the suffix.
      if (dayIndex != 6) {
         throw new IllegalStateException("The resource key [" + DateAssistant.DAYS_OF_THE_WEEK_SUBKEYS + "] does not contain enough entries. " +
            "Seven entries were expected.");
      }

      return days;
   }

   /**
    * Returns the first day of the week for the default {@link Locale}.
    * 
    * @return the first day of the week for the default {@link Locale}.
    * @throws MissingResourceException - if the resource key cannot be resolved.
    * @throws IllegalStateException - if the resource key contains an unexpected value.
    * @see {@link Calendar}
    * @see {@link Calendar#getFirstDayOfWeek()}
    * @deprecated - This method will be removed in the next major revision.
    */
   @Deprecated
   public static int getFirstDayOfTheWeek() throws MissingResourceException, IllegalStateException {
      return DateAssistant.getFirstDayOfTheWeek(I18nContext.getLocale());
   }

   /**
    * Returns the first day of the week for the specified {@link Locale}.
    * 
    * @param l - a {@link Locale}.
    * @return the first day of the week for the specified {@link Locale}.
    * @throws MissingResourceException - if the resource key cannot be resolved.
    * @throws IllegalStateException - if the resource key contains an unexpected value.
    * @see {@link Calendar}
    * @see {@link Calendar#getFirstDayOfWeek()}
    * @deprecated - This method will be removed in the next major revision.
    */
   @Deprecated
   public static int getFirstDayOfTheWeek(final Locale l) throws MissingResourceException, IllegalStateException {
      final ResourceBundle bundle = ResourceBundleFactory.getBundle(l);
      final String subkeys = bundle.getString(DateAssistant.DAYS_OF_THE_WEEK_SUBKEYS);
      // The first one or two letters of the first subkey decide the day, so an empty value is
      // rejected before any character is read.
      if (subkeys.length() == 0) {
         throw new IllegalStateException("The resource key [" + DateAssistant.DAYS_OF_THE_WEEK_SUBKEYS + "] is empty.");
      }

      char firstChar, secondChar;
      firstChar = subkeys.charAt(0);
      switch (firstChar) {
         case 's':
            // Reading a second character fails with an index exception when the value is the
            // single letter s or t.
            secondChar = subkeys.charAt(1);
            switch (secondChar) {
               case 'a':
                  // Saturday.
                  return Calendar.SATURDAY;
               case 'u':
                  // Sunday.
                  return Calendar.SUNDAY;
            }
            break;
         case 'm':
            // Monday.
            return Calendar.MONDAY;
         case 't':
            secondChar = subkeys.charAt(1);
            switch (secondChar) {
               case 'u':
                  // Tuesday.
                  return Calendar.TUESDAY;
               case 'h':
                  // Thursday.
                  return Calendar.THURSDAY;
               // A t followed by any letter other than u or h is taken as Wednesday.
               default:
                  // Wednesday.
                  return Calendar.WEDNESDAY;
            }
         case 'w':
            // Wednesday.
            return Calendar.WEDNESDAY;
         case 'f':
            // Friday.
            return Calendar.FRIDAY;
         default:
            throw new IllegalStateException("The resource key [" + DateAssistant.DAYS_OF_THE_WEEK_SUBKEYS + "] contains an unexpected value.");
      }
      // An 's' followed by any other letter falls back to Wednesday.
      return Calendar.WEDNESDAY;
   }

   /**
    * The short names for the months of the year ordered by calendar index for the default {@link Locale}.
    * 
    * @return the short names for the months of the year ordered by calendar index for the default {@link Locale}.
    * @throws MissingResourceException - if any of the keys of the ResourceBundle cannot be resolved.
    * @throws IllegalStateException - if the resource key contains too few or too many entries.
    * @see {@link Calendar#MONTH}
    * @deprecated - This method will be removed in the next major revision.
    */
   @Deprecated
   public static String[] getMonthsShort() throws MissingResourceException, IllegalStateException {
      return DateAssistant.getMonthsShort(I18nContext.getLocale());
   }

   /**
    * The short names for the months of the year ordered by calendar index for the specified {@link Locale}.
    * 
    * @param l - a {@link Locale}.
    * @return the short names for the months of the year ordered by calendar index for the specified {@link Locale}.
    * @throws MissingResourceException - if any of the keys of the ResourceBundle cannot be resolved.
    * @throws IllegalStateException - if the resource key contains too few or too many entries.
    * @see {@link Calendar#MONTH}
    * @deprecated - This method will be removed in the next major revision.
    */
   @Deprecated
   public static String[] getMonthsShort(final Locale l) throws MissingResourceException, IllegalStateException {
      return DateAssistant.getMonths(l, true);
   }

   /**
    * The long names for the months of the year ordered by calendar index for the default {@link Locale}.
    * 
    * @return the long names for the months of the year ordered by calendar index for the default {@link Locale}.
    * @throws MissingResourceException - if any of the keys of the ResourceBundle cannot be resolved.
    * @throws IllegalStateException - if the resource key contains too few or too many entries.
    * @see {@link Calendar#MONTH}
    * @deprecated - This method will be removed in the next major revision.
    */
   @Deprecated
   public static String[] getMonthsLong() throws MissingResourceException, IllegalStateException {
      return DateAssistant.getMonthsLong(I18nContext.getLocale());
   }

   /**
    * The long names for the months of the year ordered by calendar index for the specified {@link Locale}.
    * 
    * @param l - a {@link Locale}.
    * @return the long names for the months of the year ordered by calendar index for the specified {@link Locale}.
    * @throws MissingResourceException - if any of the keys of the ResourceBundle cannot be resolved.
    * @throws IllegalStateException - if the resource key contains too few or too many entries.
    * @see {@link Calendar#MONTH}
    * @deprecated - This method will be removed in the next major revision.
    */
   @Deprecated
   public static String[] getMonthsLong(final Locale l) throws MissingResourceException, IllegalStateException {
      return DateAssistant.getMonths(l, false);
   }

   /**
    * Does the work for the public *getMonths* methods.
    * 
    * @param l - a {@link Locale}.
    * @param shortDisplay - uses the short-form, else the long form of the month name.
    * @return a {@link String} array that represents the months.
    * @see {@link Calendar#MONTH}
    * @deprecated - This method will be removed in the next major revision.
    */
   @Deprecated
   private static String[] getMonths(final Locale l, final boolean shortDisplay) {
      final ResourceBundle bundle = ResourceBundleFactory.getBundle(l);
      final String subkeys = bundle.getString(DateAssistant.MONTHS_SUBKEYS);
      // This works the same way as the day parsing but expects twelve entries. The array and index
      // hold months despite their names.
      final String[] days = new String[12];
      int dayIndex = 0;

      final StringBuffer buffer = new StringBuffer(512);
      buffer.append(DateAssistant.MONTHS);
      buffer.append('.');
      final int len = subkeys.length();
      for (int i = 0; i < len; i++) {
         final char c = subkeys.charAt(i);
         boolean push = false;
         switch (c) {
            case ' ':
               break;
            case ',':
               push = true;
               break;
            default:
               buffer.append(c);
         }
         final boolean end = (i + 1 == len);
         if (push || end) {
            if (shortDisplay) {
               buffer.append(".short");
            }
            else {
               buffer.append(".long");
            }
            final String key = buffer.toString();
            days[dayIndex] = bundle.getString(key);
            if (end) {
               break;
            }
            dayIndex++;
            if (dayIndex >= days.length) {
               throw new IllegalStateException("The resource key [" + DateAssistant.MONTHS_SUBKEYS + "] contains too many entries.");
            }
            buffer.setLength(0);
            buffer.append(DateAssistant.MONTHS);
            buffer.append('.');
         }
      }
      // Exactly twelve entries leave the index at 11; any other count is rejected.
      if (dayIndex != 11) {
         throw new IllegalStateException("The resource key [" + DateAssistant.MONTHS_SUBKEYS + "] does not contain enough entries. " +
            "Twelve entries were expected.");
      }

      return days;
   }

   /**
    * No public constructor for this type.
    */
   private DateAssistant() {
      super();
   }
}
