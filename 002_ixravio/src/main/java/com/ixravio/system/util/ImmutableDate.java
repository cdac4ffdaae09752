package com.ixravio.system.util;

import java.util.Date;

/**
 * For when you need an immutable date. Enjoy.
 */
public final class ImmutableDate extends Date {
	
	/**
	 * Serialized form is the same long as Date; the overridden setters do not affect what is
	 * stored.
	 */
	private static final long serialVersionUID = -52736066372757595L;

	/**
	 * Allocates a {@code ImmutableDate} object and initializes it to represent
	 * the time at which it was allocated, measured to the nearest millisecond.
	 *
	 * @see java.lang.System#currentTimeMillis()
	 */
	public ImmutableDate() {
		// Only the constructors set the time, because they call the superclass directly rather
		// than an overridden setter.
		super();
	}

	/**
	 * Allocates a {@code ImmutableDate} object and initializes it to
	 * represent the specified number of milliseconds since the standard base
	 * time known as "the epoch", namely January 1, 1970, 00:00:00 GMT.
	 *
	 * @param date
	 *            the milliseconds since January 1, 1970, 00:00:00 GMT.
	 * @see java.lang.System#currentTimeMillis()
	 */
	public ImmutableDate(final long date) {
		super(date);
	}

	/**
	 * Allocates a {@code ImmutableDate} object and initializes it to
	 * represent the same time as the {@code Date} object.
	 *
	 * @param date
	 *            the Date to initialize this date.
	 */
	public ImmutableDate(final Date date) {
		// Copies the millisecond value, so later changes to the source Date do not reach this
		// object; a null date throws NullPointerException.
		super(date.getTime());
	}

	/**
	 * Not supported.
	 *
	 * @throws UnsupportedOperationException
	 *             thrown for any call.
	 */
	@Override
	public void setDate(final int date) {
		throw new UnsupportedOperationException("This date class is immutable");
	}

	/**
	 * Not supported.
	 *
	 * @throws UnsupportedOperationException
	 *             thrown for any call.
	 */
	@Override
	public void setHours(final int hours) {
		throw new UnsupportedOperationException("This date class is immutable");
	}

	/**
	 * Not supported.
	 *
	 * @throws UnsupportedOperationException
	 *             thrown for any call.
	 */
	@Override
	public void setMinutes(final int minutes) {
		throw new UnsupportedOperationException("This date class is immutable");
	}

	/**
	 * Not supported.
	 *
	 * @throws UnsupportedOperationException
	 *             thrown for any call.
	 */
	@Override
	public void setMonth(final int month) {
		throw new UnsupportedOperationException("This date class is immutable");
	}

	/**
	 * Not supported.
	 *
	 * @throws UnsupportedOperationException
	 *             thrown for any call.
	 */
	@Override
	public void setSeconds(final int seconds) {
		throw new UnsupportedOperationException("This date class is immutable");
	}

	/**
	 * Not supported.
	 *
	 * @throws UnsupportedOperationException
	 *             thrown for any call.
	 */
	@Override
	public void setTime(final long time) {
		// setTime is the setter every other Date change ends in, so blocking it stops direct
		// changes to the time.
		throw new UnsupportedOperationException("This date class is immutable");
	}

	/**
	 * Not supported.
	 *
	 * @throws UnsupportedOperationException
	 *             thrown for any call.
	 */
	@Override
	public void setYear(final int year) {
		throw new UnsupportedOperationException("This date class is immutable");
	}
}
