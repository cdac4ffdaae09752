/*
 * Tests the i18n layer: the per-thread locale in I18nContext, locale bundle lookup with fallback
 * to the base file, message, date and number formatters, duration and rate formats, and
 * localizable exception messages. The locale and time zone are set per thread and cleared after
 * each test, so one test's settings cannot reach the next. Methods without a locale argument
 * follow the context locale, while explicit locale arguments override it.
 */
package com.ixravio.system.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixravio.system.i18n.bundle.ResourceBundleFactory;
import com.ixravio.system.i18n.exception.LocalizableException;
import com.ixravio.system.i18n.exception.LocalizableRuntimeException;
import com.ixravio.system.i18n.exception.ThrowableMessageAssistant;
import com.ixravio.system.i18n.util.AbsoluteDurationFormat;
import com.ixravio.system.i18n.util.DateFormatter;
import com.ixravio.system.i18n.util.DateRangeDurationFormat;
import com.ixravio.system.i18n.util.DurationFormat;
import com.ixravio.system.i18n.util.MessageFormatter;
import com.ixravio.system.i18n.util.NumberFormatAssistant;
import com.ixravio.system.i18n.util.NumberFormatter;
import com.ixravio.system.i18n.util.RateFormat;
import com.ixravio.system.i18n.util.ResourceAssistant;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

/**
 * The i18n jobs: context, bundles, formatters, durations and localizable exceptions.
 */
public class I18nTest {

	/**
	 * Supplies one message argument. The expected text in localizableExceptionMessages shows it
	 * filled into the class's message.
	 */
	static class Refused extends LocalizableException {
		private static final long serialVersionUID = 1L;

		@Override
		protected Object[] getMessageArguments() {
			return new Object[] { "bob" };
		}
	}

	static class Broken extends LocalizableRuntimeException {
		private static final long serialVersionUID = 1L;
	}

	private static final String LOGIN = "com.ixravio.security.enterprise.jaas.login.";

	/**
	 * Resets the thread's locale and time zone so later tests start from the system defaults.
	 */
	@After
	public void clear() {
		I18nContext.clearContext();
	}

	@Test
	public void localePerThread() throws Exception {
		I18nContext.setLocale(Locale.GERMANY);
		final AtomicReference<Locale> other = new AtomicReference<Locale>();
		// A new thread does not see this thread's locale and falls back to the system locale.
		Thread thread = new Thread(() -> other.set(I18nContext.getLocale()));
		thread.start();
		thread.join();
		assertEquals(Locale.GERMANY, I18nContext.getLocale());
		assertEquals(I18nContext.getSystemLocale(), other.get());
		// Setting null reverts to the system locale.
		I18nContext.setLocale(null);
		assertEquals(I18nContext.getSystemLocale(), I18nContext.getLocale());
	}

	@Test
	public void lookupsPerLocale() {
		java.util.ResourceBundle german = ResourceBundleFactory.getBundle(Locale.GERMANY);
		assertEquals(Locale.GERMANY, german.getLocale());
		assertEquals("Stunden", german.getString("system.format.duration.hour.long.plural"));
		// Keys the German file lacks come from the base file.
		assertEquals("h", german.getString("system.format.duration.hour.short.plural"));
		assertEquals("hours", ResourceBundleFactory.getBundle(Locale.US).getString("system.format.duration.hour.long.plural"));
		// French has no text of its own for this key, so the base file's English is returned.
		assertEquals("Domain:", ResourceAssistant.getString(LOGIN + "domain_prompt", Locale.FRANCE));
		// A language-only locale still resolves to the German text.
		I18nContext.setLocale(Locale.GERMAN);
		assertEquals("Dom\u00e4ne:", ResourceAssistant.getString(LOGIN + "domain_prompt"));
	}

	@Test
	public void missingKeys() {
		try {
			ResourceBundleFactory.getBundle(Locale.US).getString("no.such.key");
			fail();
		}
		catch (MissingResourceException expected) {
		}
		// Unlike the bundle, ResourceAssistant returns null for a missing key instead of throwing.
		assertNull(ResourceAssistant.getString("no.such.key", Locale.US));
		assertEquals("!java.lang.IllegalStateException!", ThrowableMessageAssistant.getMessage(new IllegalStateException()));
		// With no text for the class, the class name is wrapped in ! markers, followed by the
		// arguments in brackets.
		assertEquals("!java.lang.IllegalStateException! [x]", ThrowableMessageAssistant.getMessage(IllegalStateException.class, "x"));
	}

	@Test
	public void messageFormatter() {
		I18nContext.setLocale(Locale.US);
		assertEquals("1 + 2", MessageFormatter.formatMessage("{0} + {1}", 1, 2));
		assertEquals("Hello x", MessageFormatter.formatMessage("Hello {0}", "x"));
		// The cast passes the array as a single argument. The result matches the plain call, so
		// the array is unpacked.
		assertEquals("Hello y", MessageFormatter.formatMessage("Hello {0}", (Object) new Object[] { "y" }));
		assertEquals("The domain X was not found.", MessageFormatter.formatMessageByKey(LOGIN + "domain_not_found", "X"));
		assertEquals("Die Anmeldung ist fehlgeschlagen.",
				MessageFormatter.formatMessageByKey(LOGIN + "login_failed", Locale.GERMANY, new Object[0]));
		// getMessageFormat uses the context locale, US here, so grouping uses a comma.
		assertEquals("1,234", MessageFormatter.getMessageFormat("{0,number}").format(new Object[] { 1234 }));
	}

	@Test
	public void typedPlaceholdersFollowTheGivenLocale() {
		// Built in the default time zone, the same zone the long date is formatted in, so the day
		// stays 1 January.
		Date newYear = new GregorianCalendar(1970, Calendar.JANUARY, 1).getTime();
		// The explicit GERMANY locale decides the number and date style, whatever the context
		// locale is.
		assertEquals("1.234,5 am 1. Januar 1970",
				MessageFormatter.formatMessage("{0,number} am {1,date,long}", Locale.GERMANY, 1234.5, newYear));
	}

	@Test
	public void dateAndNumberFormatters() throws Exception {
		Date epoch = new Date(0L);
		TimeZone utc = TimeZone.getTimeZone("UTC");
		// Locale and zone are given directly here. The later short and long formats take them from
		// the context.
		assertEquals("1970-01-01 00:00", DateFormatter.getDateFormat("yyyy-MM-dd HH:mm", Locale.US, utc).format(epoch));
		I18nContext.setTimeZone(utc);
		I18nContext.setLocale(Locale.US);
		assertEquals("01/01/1970", DateFormatter.formatDateShort(epoch));
		assertEquals("January 1, 1970", DateFormatter.formatDateLong(epoch));
		assertEquals(epoch, DateFormatter.parseDateShort("01/01/1970"));
		assertEquals("1,234.5", NumberFormatter.format(1234.5));
		assertEquals("$1,234.50", NumberFormatter.formatCurrency(1234.5));
		assertEquals("25%", NumberFormatter.formatPercent(0.25));
		// One and three quarters with no fraction digits allowed comes out as 2.
		assertEquals("2", NumberFormatAssistant.formatCustomFraction(new BigDecimal("1.75"), 0, 0));
		I18nContext.setLocale(Locale.GERMANY);
		assertEquals("01.01.1970", DateFormatter.formatDateShort(epoch));
		assertEquals("1.234,5", NumberFormatter.format(1234.5));
	}

	@Test
	public void durationFormats() {
		// 5430000 ms is 3600000 + 1800000: one hour and thirty minutes. The triple letters give
		// long, singular or plural unit names.
		assertEquals("1 hour 30 minutes", new AbsoluteDurationFormat("HHH mmm").format(5430000L));
		assertEquals("2 Stunden", new AbsoluteDurationFormat("HHH", DurationFormat.REMAINDER_TRUNCATE, null, Locale.GERMANY)
				.format(7200000L));
		// 93600000 ms is 26 hours, so 1 day and 2 hours. Single letters give the short names.
		assertEquals("1 d 2 h", new AbsoluteDurationFormat("d H").format(93600000L));
		// The start is 40 days after the epoch, and the end is 26 hours later.
		Date start = new Date(86400000L * 40);
		DurationFormat range = new DateRangeDurationFormat("ddd HHH", DurationFormat.REMAINDER_TRUNCATE, Locale.US);
		assertEquals("1 day 2 hours", range.format(start, new Date(start.getTime() + 93600000L)));
		// 120 events over 7200000 ms, which is two hours, gives 60 per hour.
		assertEquals("60/hour", new RateFormat("HHH", null, Locale.US).format(7200000L, 120));
	}

	@Test
	public void localizableExceptionMessages() {
		assertEquals("Access for bob was refused.", new Refused().getMessage());
		assertEquals("The system is broken.", new Broken().getLocalizedMessage());
	}
}
