package com.ixravio.system.i18n.util;

import java.text.FieldPosition;
import java.text.NumberFormat;

/**
 * Helper class giving the ability to return
 * configurable numbers
 */
public class NumberFormatAssistant {


	/**
	 * Get a custom format for a double.
	 * @param num the number to format
	 * @param minFractionDigits minimum number of fraction digits to include
	 * @param maxFractionDigits maximum number of fraction digits to include
	 * @return the number as a string
	 */
	public static String formatCustomFraction(final double num,
		final int minFractionDigits, final int maxFractionDigits) {

		// With -1, the integer-digit settings of the returned number format are left as they are.
		return formatCustomIntegerAndFraction(num, new StringBuffer(1 << 8),
			-1, -1, minFractionDigits, maxFractionDigits).toString();
	}

	/**
	 * Get a custom format for a double.
	 * @param num the number to format
	 * @param sb String buffer to append formatted number to
	 * @param minFractionDigits minimum number of fraction digits to include
	 * @param maxFractionDigits maximum number of fraction digits to include
	 * @return the buffer with the formatted number appended
	 */
	public static StringBuffer formatCustomFraction(final double num,
		final StringBuffer sb, final int minFractionDigits,
		final int maxFractionDigits) {

		if (sb == null) {
			// A null buffer fails here with a clear message instead of later inside
			// NumberFormat.format.
			throw new NullPointerException("The 'buffer' parameter is null.");
		}

		return formatCustomIntegerAndFraction(num, sb, -1, -1,
			minFractionDigits, maxFractionDigits);
	}

	/**
	 * Get a custom format for a double with adjustable integer and fraction digits;
	 * a value of -1 leaves the respective setting unchanged.
	 * @param num the number to format
	 * @param sb String buffer to append formatted number to
	 * @param minIntegerDigits minimum number of integer digits
	 * @param maxIntegerDigits maximum number of integer digits
	 * @param minFractionDigits minimum number of fraction digits to include
	 * @param maxFractionDigits maximum number of fraction digits to include
	 * @return the buffer with the formatted number appended
	 */
	private static StringBuffer formatCustomIntegerAndFraction(
		final double num, final StringBuffer sb, final int minIntegerDigits,
		final int maxIntegerDigits, final int minFractionDigits,
		final int maxFractionDigits) {

		// The settings below change the formatter that getNumberFormat returns. This only stays
		// local if that method returns a fresh instance each time.
		final NumberFormat f = NumberFormatter.getNumberFormat();

		// In the double overload only -1 means "leave unchanged", so 0 and other negative values
		// are passed to the setters.
		if (minIntegerDigits != -1) {
			f.setMinimumIntegerDigits(minIntegerDigits);
		}
		if (maxIntegerDigits != -1) {
			f.setMaximumIntegerDigits(maxIntegerDigits);
		}
		if (minFractionDigits != -1) {
			f.setMinimumFractionDigits(minFractionDigits);
		}
		if (maxFractionDigits != -1) {
			f.setMaximumFractionDigits(maxFractionDigits);
		}

		// The FieldPosition is required by the API but its result is not used here.
		return f.format(num, sb, new FieldPosition(0));
	}
	
	/**
	 * Get a custom format for a long.
	 * @param num the number to format
	 * @param minFractionDigits minimum number of fraction digits to include
	 * @param maxFractionDigits maximum number of fraction digits to include
	 * @return the number as a string
	 */
	public static String formatCustomFraction(final long num,
		final int minFractionDigits, final int maxFractionDigits) {

		// The long value is passed to the long overload, so no conversion to double takes place.
		return formatCustomIntegerAndFraction(num, new StringBuffer(1 << 8),
			-1, -1, minFractionDigits, maxFractionDigits).toString();
	}

	/**
	 * Get a custom format for a long.
	 * @param num the number to format
	 * @param sb String buffer to append formatted number to
	 * @param minFractionDigits minimum number of fraction digits to include
	 * @param maxFractionDigits maximum number of fraction digits to include
	 * @return the buffer with the formatted number appended
	 */
	public static StringBuffer formatCustomFraction(final long num,
		final StringBuffer sb, final int minFractionDigits,
		final int maxFractionDigits) {

		if (sb == null) {
			throw new NullPointerException ("The 'buffer' parameter is null.");
		}

		return formatCustomIntegerAndFraction(num, sb, -1, -1, minFractionDigits,
			maxFractionDigits);
	}

	/**
	 * Get a custom format for a long with adjustable integer and fraction digits;
	 * only positive values change the respective setting.
	 * @param num the number to format
	 * @param sb String buffer to append formatted number to
	 * @param minIntegerDigits minimum number of integer digits
	 * @param maxIntegerDigits maximum number of integer digits
	 * @param minFractionDigits minimum number of fraction digits to include
	 * @param maxFractionDigits maximum number of fraction digits to include
	 * @return the buffer with the formatted number appended
	 */
	private static StringBuffer formatCustomIntegerAndFraction(final long num,
		final StringBuffer sb, final int minIntegerDigits,
		final int maxIntegerDigits, final int minFractionDigits,
		final int maxFractionDigits) {

		final NumberFormat f = NumberFormatter.getNumberFormat();

		// In the long overload, 0 and all negative values leave a setting unchanged, so a minimum
		// of zero fraction digits cannot be requested this way.
		if (minIntegerDigits > 0) {
			f.setMinimumIntegerDigits(minIntegerDigits);
		}
		if (maxIntegerDigits > 0) {
			f.setMaximumIntegerDigits(maxIntegerDigits);
		}
		if (minFractionDigits > 0) {
			f.setMinimumFractionDigits(minFractionDigits);
		}
		if (maxFractionDigits > 0) {
			f.setMaximumFractionDigits(maxFractionDigits);
		}

		return f.format(num, sb, new FieldPosition(0));
	}
	
	/**
	 * Get a custom format for a Number. Pass this method a BigDecimal or BigInteger
	 * to ensure exact arithmetic behavior.
	 * @param num the number to format
	 * @param minFractionDigits minimum number of fraction digits to include
	 * @param maxFractionDigits maximum number of fraction digits to include
	 * @return the number as a string
	 */
	public static String formatCustomFraction(final Number num,
		final int minFractionDigits, final int maxFractionDigits) {

		if (num == null) {
			// Null is rejected up front with a named parameter in the message.
			throw new NullPointerException("The 'value' parameter is null.");
		}

		return formatCustomIntegerAndFraction(num, new StringBuffer(1 << 8),
			-1, -1, minFractionDigits, maxFractionDigits).toString();
	}
	
	/**
	 * Get a custom format for a Number. Pass this method a BigDecimal or BigInteger
	 * to ensure exact arithmetic behavior.
	 * @param num the number to format
	 * @param sb String buffer to append formatted number to
	 * @param minFractionDigits minimum number of fraction digits to include
	 * @param maxFractionDigits maximum number of fraction digits to include
	 * @return the buffer with the formatted number appended
	 */
	public static StringBuffer formatCustomFraction(final Number num,
		final StringBuffer sb, final int minFractionDigits,
		final int maxFractionDigits) {

		if (num == null) {
			throw new NullPointerException("The 'value' parameter is null.");
		}
		if (sb == null) {
			throw new NullPointerException("The 'buffer' parameter is null.");
		}

		return formatCustomIntegerAndFraction(num, sb, -1, -1, minFractionDigits,
			maxFractionDigits);
	}

	/**
	 * Get a custom format for a Number with adjustable integer and fraction digits;
	 * only positive values change the respective setting, except that a maximum
	 * of 0 fraction digits is also accepted.
	 * @param num the number to format
	 * @param sb String buffer to append formatted number to
	 * @param minIntegerDigits minimum number of integer digits
	 * @param maxIntegerDigits maximum number of integer digits
	 * @param minFractionDigits minimum number of fraction digits to include
	 * @param maxFractionDigits maximum number of fraction digits to include
	 * @return the buffer with the formatted number appended
	 */
	private static StringBuffer formatCustomIntegerAndFraction(final Number num,
		final StringBuffer sb, final int minIntegerDigits,
		final int maxIntegerDigits, final int minFractionDigits,
		final int maxFractionDigits) {

		final NumberFormat f = NumberFormatter.getNumberFormat();

		// As in the long overload, only positive values change a setting, except the maximum
		// fraction digits, which, as in the double overload, also accepts 0.
		if (minIntegerDigits > 0) {
			f.setMinimumIntegerDigits(minIntegerDigits);
		}
		if (maxIntegerDigits > 0) {
			f.setMaximumIntegerDigits(maxIntegerDigits);
		}
		if (minFractionDigits > 0) {
			f.setMinimumFractionDigits(minFractionDigits);
		}
		if (maxFractionDigits >= 0) {
			f.setMaximumFractionDigits(maxFractionDigits);
		}

		return f.format(num, sb, new FieldPosition(0));
	}
	
   /**
    * Private constructor -- suppress public construction
    */
   private NumberFormatAssistant() {
	  //suppress public construction
   }
}
