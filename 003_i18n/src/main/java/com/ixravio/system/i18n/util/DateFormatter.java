package com.ixravio.system.i18n.util;

import com.ixravio.system.i18n.I18nContext;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Commonly used class for handling formatting and parsing of dates.
 */
public class DateFormatter {

   /**
    * @deprecated Provided for backwards compatibility.
    */
   @Deprecated
   public static final String DATE_PATTERN_SHORT_KEY = "system.format.date.short";

   /**
    * @deprecated Provided for backwards compatibility.
    */
   @Deprecated
   public static final String DATE_PATTERN_LONG_KEY = "system.format.date.long";

   /**
    * @deprecated Provided for backwards compatibility.
    */
   @Deprecated
   public static final String TIME_PATTERN_SHORT_KEY = "system.format.time.short";

   /**
    * @deprecated Provided for backwards compatibility.
    */
   @Deprecated
   public static final String TIME_PATTERN_LONG_KEY = "system.format.time.long";

   /**
    * @deprecated Provided for backwards compatibility.
    */
   @Deprecated
   public static final String DATETIME_PATTERN_SHORT_KEY = "system.format.datetime.short";

   /**
    * @deprecated Provided for backwards compatibility.
    */
   @Deprecated
   public static final String DATETIME_PATTERN_LONG_KEY = "system.format.datetime.long";

   /**
    * Return a date format configured for the given pattern, locale and timezone. Use the
    * setLenient() method on the returned DateFormat to further configure the specified pattern;
    * this method by default returns a lenient date format.<p>
    * End-users of this utility are responsible for applying the
    * same pattern/locale/timezone when formatting and parsing the date String!
    * @param pattern the SimpleDateFormat-compatible pattern
    * @param locale the locale
    * @param tz the timezone
    * @return a new DateFormat instance configured for the given pattern, or null
    * if the pattern, locale or timezone is null
    */
   public static DateFormat getDateFormat(String pattern, Locale locale, TimeZone tz) {

	   // A null in any of the three arguments yields null rather than an exception, so callers
	   // that pass context values must check the result before formatting or parsing.
	   if (pattern == null || locale == null || tz == null) {
		   return null;
	   }

	   // A new SimpleDateFormat is built on every call; instances are not shared, so each caller
	   // owns its formatter and may change leniency or other settings without affecting anyone
	   // else.
	   DateFormat df = new SimpleDateFormat(pattern, locale);
	   // The timezone is applied after construction because SimpleDateFormat starts with the JVM
	   // default zone; formatting and parsing with the same instance therefore agree on the zone
	   // given here.
	   df.setTimeZone(tz);
	   return df;
   }

   /**
    * Return a date format configured for the given pattern, locale and the context timezone. Use the
    * setLenient() method on the returned DateFormat to further configure the specified pattern;
    * this method by default returns a lenient date format.<p>
    * End-users of this utility are responsible for applying the
    * same pattern/locale when formatting and parsing the date String!
    * @param pattern the SimpleDateFormat-compatible pattern
    * @param locale the locale
    * @return a new DateFormat instance configured for the given pattern
    * (using the locale specified)
    */
   public static DateFormat getDateFormat(String pattern, Locale locale) {

	   // The timezone is read from I18nContext at call time, so two calls from threads with
	   // different context zones produce differently configured formatters for the same pattern.
	   return getDateFormat(pattern, locale, I18nContext.getTimeZone());
   }

   /**
    * Return a date format configured for the given pattern, the context locale and timezone. Use the
    * setLenient() method on the returned DateFormat to further configure the specified pattern;
    * this method by default returns a lenient date format.<p>
    * End-users of this utility are responsible for applying the
    * same pattern/timezone when formatting and parsing the date String!
    * @param pattern the SimpleDateFormat-compatible pattern
    * @param tz the timezone
    * @return a new DateFormat instance configured for the given pattern
    * (using the context Locale)
    */
   public static DateFormat getDateFormat(String pattern, TimeZone tz) {

	   // The locale comes from I18nContext at call time; if the context reports no locale, the
	   // three-argument overload returns null.
	   return getDateFormat(pattern, I18nContext.getLocale(), tz);
   }

   /**
    * Return a date format configured for the given pattern, locale (based
    * on I18NContext) and timezone (based on I18NContext). Use the
    * setLenient() method on the returned DateFormat to further configure the specified pattern;
    * this method by default returns a lenient date format.<p>
    * End-users of this utility are responsible for applying the
    * same pattern/locale when formatting and parsing the date String!
    * @param pattern the SimpleDateFormat-compatible pattern
    * @return a new DateFormat instance configured for the given pattern
    * (using the context Locale and TimeZone)
    */
   public static DateFormat getDateFormat(String pattern) {

	   // Both locale and timezone come from the current I18nContext; a null from either makes this
	   // method return null.
	   return getDateFormat(pattern, I18nContext.getLocale(), I18nContext.getTimeZone());
   }

	/**
	 * Helper method to return a lenient DateFormat object given a DateFormat token key
	 * looked up through {@link ResourceAssistant}.
	 * @param key The <code>DateFormat</code> token key
	 * @param locale The <code>Locale</code> to use
	 * @param tz The <code>TimeZone</code> to use
	 * @return a lenient date formatter for the pattern stored under the key
	 */
	private static DateFormat getDateFormatByKey(String key, Locale locale,
			TimeZone tz) {

		// The pattern is looked up in the resource bundle for the given locale, so the same key
		// can produce a different pattern for each locale.
		String pattern = ResourceAssistant.getString(key, locale);

		// If the lookup gives a null pattern, this returns null and the callers below that use the
		// formatter directly will fail on it.
		return getDateFormat(pattern, locale, tz);
	}

	/**
	 * Helper method to return the SimpleDateFormat for the key given with the
	 * locale and timezone of the current context.
	 * @param key the DateFormat token key
	 * @return the date formatter for the key
	 */
	private static DateFormat getDateFormatByKey(String key) {
		// Context locale and timezone are read once here and used for both the resource lookup and
		// the formatter, so the pattern and its locale always match.
		return getDateFormatByKey(key, I18nContext.getLocale(), I18nContext.getTimeZone());
	}

   /**
    * Return a short date DateFormat, localizable via the resource bundle.
    * @return a short date formatter
    * @deprecated Use DateFormat.getDateInstance(DateFormat.SHORT, locale)
    * or #getDateFormat(String, Locale, TimeZone) instead.
    */
   @Deprecated
   public static DateFormat getDateFormatShort() {

      // Each call performs a fresh resource lookup and builds a new formatter; nothing is cached
      // between calls.
      return getDateFormatByKey(DATE_PATTERN_SHORT_KEY);
   }

   /**
    * Return a long date DateFormat, localizable via the resource bundle.
    * @return a long date formatter
    * @deprecated Use DateFormat.getDateInstance(DateFormat.LONG, locale)
    * or #getDateFormat(String, Locale, TimeZone) instead.
    */
   @Deprecated
   public static DateFormat getDateFormatLong() {

      return getDateFormatByKey(DATE_PATTERN_LONG_KEY);
   }

   /**
    * Return a short time DateFormat, localizable via the resource bundle.
    * @return a short time formatter
    * @deprecated Use DateFormat.getTimeInstance(DateFormat.SHORT, locale)
    * or a similar customized call instead.
    */
   @Deprecated
   public static DateFormat getTimeFormatShort() {

      return getDateFormatByKey(TIME_PATTERN_SHORT_KEY);
   }

   /**
    * Return a long time DateFormat, localizable via the resource bundle.
    * @return a long time formatter
    * @deprecated Use DateFormat.getTimeInstance(DateFormat.LONG, locale)
    * or a similar customized call instead.
    */
   @Deprecated
   public static DateFormat getTimeFormatLong() {

      return getDateFormatByKey(TIME_PATTERN_LONG_KEY);
   }

   /**
    * Return a short date and time DateFormat, localizable via the resource bundle.
    * @return a short date and time formatter
    * @deprecated Use DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
    * locale) or a similar customized call instead.
    */
   @Deprecated
   public static DateFormat getDateTimeFormatShort() {

      return getDateFormatByKey(DATETIME_PATTERN_SHORT_KEY);
   }

   /**
    * Return a long date and time DateFormat, localizable via the resource bundle.
    * @return a long date and time formatter
    * @deprecated Use DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG,
    * locale) or a similar customized call instead.
    */
   @Deprecated
   public static DateFormat getDateTimeFormatLong() {

      return getDateFormatByKey(DATETIME_PATTERN_LONG_KEY);
   }

   /**
    * Helper method to format a date using the DateFormat associated with the token key.
    * @param key the DateFormat token key
    * @param date the date to be formatted
    * @return the formatted String, or an empty String if the date is null
    */
   private static String formatDateByKey(String key, Date date) {

      // A null date formats to an empty string instead of throwing, so callers can pass optional
      // dates straight through.
      if (date == null) {
         return "";
      }
      // The formatter is built after the null check, so no resource lookup happens for a null
      // date.
      DateFormat df = getDateFormatByKey(key);

      // A null formatter from a missing pattern would throw here; only the date argument is
      // guarded.
      return df.format(date);
   }

   /**
    * Format a date using the short date format.
    * @param date the date to be formatted
    * @return the date string
    * @deprecated Use DateFormat.getDateInstance(DateFormat.SHORT, locale)
    * or a similar customized call instead.
    */
   @Deprecated
   public static String formatDateShort(Date date) {

      return formatDateByKey(DATE_PATTERN_SHORT_KEY, date);
   }

   /**
    * Format a date using the long date format.
    * @param date the date to be formatted
    * @return the date string
    * @deprecated Use DateFormat.getDateInstance(DateFormat.LONG, locale)
    * or a similar customized call instead.
    */
   @Deprecated
   public static String formatDateLong(Date date) {

      return formatDateByKey(DATE_PATTERN_LONG_KEY, date);
   }

   /**
    * Format a time using the short time format.
    * @param time the date representing the time
    * @return the time string
    * @deprecated Use DateFormat.getTimeInstance(DateFormat.SHORT, locale)
    * or a similar customized call instead.
    */
   @Deprecated
   public static String formatTimeShort(Date time) {

      return formatDateByKey(TIME_PATTERN_SHORT_KEY, time);
   }

   /**
    * Format a time using the long time format.
    * @param time the date representing the time
    * @return the time string
    * @deprecated Use DateFormat.getTimeInstance(DateFormat.LONG, locale)
    * or a similar customized call instead.
    */
   @Deprecated
   public static String formatTimeLong(Date time) {

      return formatDateByKey(TIME_PATTERN_LONG_KEY, time);
   }

   /**
    * Format a date and time using the short date and time format.
    * @param date the date to be formatted
    * @return the date/time string
    * @deprecated Use DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
    * locale) or a similar customized call instead.
    */
   @Deprecated
   public static String formatDateTimeShort(Date date) {

      return formatDateByKey(DATETIME_PATTERN_SHORT_KEY, date);
   }

   /**
    * Format a date and time using the long date and time format.
    * @param date the date to be formatted
    * @return the date/time string
    * @deprecated Use DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG,
    * locale) or a similar customized call instead.
    */
   @Deprecated
   public static String formatDateTimeLong(Date date) {

      return formatDateByKey(DATETIME_PATTERN_LONG_KEY, date);
   }

   /**
    * Helper method to parse a date using the DateFormat associated with the token key.
    * @param key the DateFormat token key
    * @param date the date to be parsed
    * @return the parsed date, or null if the string is null or cannot be parsed
    */
   private static Date parseDateByKey(String key, String date) {

      // A null input returns null, the same result as an unparseable string, so callers cannot
      // tell the two cases apart.
      if (date == null) {
         return null;
      }
      try {
         // The formatter is created inside the try block, but only ParseException is caught; other
         // exceptions, such as one from a null formatter, still propagate.
         DateFormat df = getDateFormatByKey(key);
         // The formatter is lenient by default, so out-of-range fields roll over instead of
         // failing; for example, a day of 32 in January parses as the first of February.
         return df.parse(date);
      } catch (ParseException e) {
         // Unparseable input is reported as null rather than as an exception.
         return null;
      }
   }

   /**
    * Parse the given date string using the short date format.
    * @param date the date string to be parsed
    * @return the parsed date
    * @deprecated Use DateFormat.parse(date) instead after obtaining a DateFormat instance
    * using DateFormat.getDateInstance(DateFormat.SHORT, locale) or
    * DateFormatter.getDateFormat(String, Locale, TimeZone).
    */
   @Deprecated
   public static Date parseDateShort(String date) {

      return parseDateByKey(DATE_PATTERN_SHORT_KEY, date);
   }

   /**
    * Parse the given date string using the long date format.
    * @param date the date string to be parsed
    * @return the parsed date
    * @deprecated Use DateFormat.parse(date) instead after obtaining a DateFormat instance
    * using DateFormat.getDateInstance(DateFormat.LONG, locale) or
    * DateFormatter.getDateFormat(String, Locale, TimeZone).
    */
   @Deprecated
   public static Date parseDateLong(String date) {

      return parseDateByKey(DATE_PATTERN_LONG_KEY, date);
   }

   /**
    * Parse the given date/time string using the short date and time format.
    * @param dateTime the date/time string to be parsed
    * @return the parsed date
    * @deprecated Use DateFormat.parse(date) instead after obtaining a DateFormat instance using
    * DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale)
    * or a similar customized call instead.
    */
   @Deprecated
   public static Date parseDateTimeShort(String dateTime) {

      return parseDateByKey(DATETIME_PATTERN_SHORT_KEY, dateTime);
   }

   /**
    * Parse the given date/time string using the long date and time format.
    * @param dateTime the date/time string to be parsed
    * @return the parsed date
    * @deprecated Use DateFormat.parse(date) instead after obtaining a DateFormat instance using
    * DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale)
    * or a similar customized call instead.
    */
   @Deprecated
   public static Date parseDateTimeLong(String dateTime) {

      return parseDateByKey(DATETIME_PATTERN_LONG_KEY, dateTime);
   }

   /**
    * All members are static, so the constructor is private to prevent instances.
    */
   private DateFormatter() {
      // prevent instantiation
   }
}
