/*
 * Stores ticket flags as a bit set packed into bytes. On the stream it appears as a count followed
 * by that many bytes, and a count of zero yields the shared EMPTY instance.
 */
package com.ixravio.security.enterprise.jaas.internal.credentials;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypeOutputStream;

import java.io.IOException;

/**
 * Indicates a variable number of boolean attributes within an authentication ticket.
 *
 */
public final class TicketFlags
{
	public static final TicketFlags EMPTY = new TicketFlags(null);
	
	public static TicketFlags unpack(NativeTypeInputStream nativeStream) throws IOException, SecurityProtocolException
	{
		int nbrAttrs = SecurityAssistant.readNonNegativeInt(nativeStream);
		if (nbrAttrs == 0) return EMPTY;
		
		byte[] result = new byte[nbrAttrs];
		for (int ndx = 0; ndx < nbrAttrs; ndx++)
			result[ndx] = nativeStream.readByte();
		
		return new TicketFlags(result);
	}
	
	private final byte[] values;
	
	TicketFlags(byte[] values)
	{
		// The array is cloned, so the caller cannot change the flags afterwards, and a null array
		// becomes an empty one, so get and pack never see null.
		this.values = values != null ? (byte[]) values.clone() : new byte[0];
	}
	
	public boolean get(int i)
	{
		if (i < 0) throw new IndexOutOfBoundsException(String.valueOf(i));
		
		// Bit i lives in byte i/8 at position i%8 counted from the low end, so i = 10 gives byte 1
		// and mask 4. Bits past the stored bytes read as false.
		int indx = i >> 3;
		if (indx >= values.length) return false;

		int mask = 1 << (i & 7);
		
		return (values[indx] & mask) != 0;
	}
	
	public void pack(NativeTypeOutputStream nativeStream) throws IOException
	{
		int nbrAttrs = values.length;
		nativeStream.writeULong(nbrAttrs);
		for (int ndx = 0; ndx < nbrAttrs; ndx++)
			nativeStream.writeByte(values[ndx]);
	}
}
