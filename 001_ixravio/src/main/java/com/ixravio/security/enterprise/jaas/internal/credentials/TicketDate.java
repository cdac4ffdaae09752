/*
 * Holds an optional date carried in tickets and converts it to and from seven unsigned shorts in
 * the order hour, minute, second, month, day, year within century, century. All seven fields zero
 * means no date. unpack maps that case to the shared NULL instance, and pack writes seven zeros
 * whenever the date is null, so the empty value survives a round trip.
 */
package com.ixravio.security.enterprise.jaas.internal.credentials;

import com.ixravio.system.util.ImmutableDate;
import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypeOutputStream;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Represents a date/time value used in Millennium tickets.
 *
 *
 */
public final class TicketDate
{
	public static final TicketDate NULL = new TicketDate();

	public static TicketDate unpack(NativeTypeInputStream nativeStream) throws IOException
	{
		int hour = nativeStream.readUShort();
		int min = nativeStream.readUShort();
		int sec = nativeStream.readUShort();
		int month = nativeStream.readUShort();
		int day = nativeStream.readUShort();
		int year = nativeStream.readUShort();
		int century = nativeStream.readUShort();

		/* If all date/time fields are zero, the date is NULL. */
		if (century == 0 && hour == 0 && min == 0 && sec == 0 && month == 0 && day == 0
				&& year == 0)
		{
			return TicketDate.NULL;
		}

		// Month on the wire is 1-based while Calendar months are 0-based. The full year is
		// century*100+year, so fields of 20 and 5 give 2005.
		GregorianCalendar calendar = new GregorianCalendar(century * 100 + year, month - 1, day,
				hour, min, sec);
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

		return new TicketDate(new ImmutableDate(calendar.getTime()));
	}

	private final ImmutableDate date;

	public TicketDate()
	{
		this(null);
	}
	
	public TicketDate(ImmutableDate date)
	{
		this.date = date;
	}

	public ImmutableDate getDate()
	{
		return date;
	}

	public void pack(NativeTypeOutputStream nativeStream) throws IOException
	{
		if (date == null)
		{
			nativeStream.writeUShort(0);
			nativeStream.writeUShort(0);
			nativeStream.writeUShort(0);
			nativeStream.writeUShort(0);
			nativeStream.writeUShort(0);
			nativeStream.writeUShort(0);
			nativeStream.writeUShort(0);
		}
		else
		{
			GregorianCalendar calendar = new GregorianCalendar(TimeZone
					.getTimeZone("UTC"));
			calendar.setTime(date);

			nativeStream.writeUShort(calendar.get(Calendar.HOUR_OF_DAY));
			nativeStream.writeUShort(calendar.get(Calendar.MINUTE));
			nativeStream.writeUShort(calendar.get(Calendar.SECOND));
			nativeStream.writeUShort(calendar.get(Calendar.MONTH) + 1);
			nativeStream.writeUShort(calendar.get(Calendar.DAY_OF_MONTH));
			// Splitting the year with %100 and /100 reverses the century*100+year sum used in
			// unpack.
			nativeStream.writeUShort(calendar.get(Calendar.YEAR) % 100);
			nativeStream.writeUShort(calendar.get(Calendar.YEAR) / 100);
		}
	}
}
