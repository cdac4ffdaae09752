package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.Encoding;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.Sequence;
import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.ListDeclaration;
import com.ixravio.system.enterprise.data.decl.StringDeclaration;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

class SRV3Decoder extends AbstractDecoder
{
	SRV3Decoder(final InputStream in)
	{
		// A null zone is passed on to the base class unchanged.
		this(in, null /*zone*/);
	}

	SRV3Decoder(final InputStream in, final TimeZone zone)
	{
		super(Encoding.SRV_3, in, zone);
	}

	@Override
	protected StructDeclaration doReadDeclaration() throws IOException
	{
		final StructDeclarationImpl decl = new StructDeclarationImpl();

		decl.decodeSRV2Or3(data);

		return decl;
	}

	@Override
	protected Instance doReadInstanceOnly(final StructDeclaration decl, final TimeZone zone) throws IOException
	{
		// Decoding is driven entirely by the declaration, so it must be given; the encoded data
		// holds no field types for the top-level structure.
		if (decl == null)
		{
			throw new NullPointerException("decl");
		}
		
		return decodeStruct(decl, data, zone);
	}

	static InstanceImpl decodeStruct(final StructDeclaration decl, final SRVInputStream data, final TimeZone zone) throws IOException
    {
		final short typeInfo = data.readUByte();
		// Only the low five bits name the type; 0x20 means empty and 0x40 means a two-byte count.
		final short typeCode = (short)(typeInfo & 0x1F); // 11111
		
		if (typeCode != 9)
		{	
			throw new UnexpectedTypeException(decl.getName(), typeCode, (short)9);
		}

		// An empty structure still yields an instance with its declared fields unset, never null.
		final InstanceImpl struct = new InstanceImpl(decl);

		if ((typeInfo & 0x20) == 0)
		{
			final int size; 
			
			if ((typeInfo & 0x40) != 0)
			{
				size = data.readUShort();
			}
			else
			{
				size = data.readUByte();
			}
	        // The four-byte length covers only the field bytes, measured from the position after
	        // it is read.
	        final long totalBytes = data.readULong();
	        final int declaredSize = decl.getSize();
	        final int beginPos = data.getCount();
	        // Fields beyond the declaration are read as raw bytes and dropped; if the data has
	        // fewer fields than declared, the remaining fields stay unset.
	        final int count = Math.min(size, declaredSize);
	        
			for (int n = 0; n < count; n++)
			{
				decodeField(struct, n, data, zone);
			}
			
			// Skip fields that are not part of the declaration
			if (size > declaredSize)
			{
				// Example: totalBytes 40 and 28 bytes used by the known fields leaves 12 bytes to
				// skip.
				final int actualBytes = data.getCount() - beginPos;
				
				data.skipFully(totalBytes - actualBytes);
			}
		}

		return struct;
    }

	/**
	 * Each value's wire type must match the declared Type at index n, or the matching decode
	 * method throws UnexpectedTypeException.
	 */
	private static void decodeField(final InstanceImpl struct, final int n, final SRVInputStream data, final TimeZone zone) throws IOException
	{
		final Declaration decl = struct.decl.getElement(n);
		final String name = decl.getName();
		final Type type = decl.getType();
			
		if (type == Type.ASIS)
		{
			struct.fields[n] = decodeAsIs(data, name);							
		}
		else if (type == Type.CHAR)
		{
			struct.fields[n] = decodeChar(data, name);
		}
		else if (type == Type.DATE)
		{
			struct.fields[n] = decodeDate(data, zone, name);
		}
		else if (type == Type.DOUBLE)
		{
			struct.fields[n] = decodeDouble(data, name);
		}
		else if (type == Type.DYNLIST)
		{
			struct.fields[n] = decodeDynList(data, zone, name);
		}
		else if (type == Type.FLOAT)
		{
			struct.fields[n] = decodeFloat(data, name);
		}
		else if (type == Type.LIST)
		{
			struct.fields[n] = decodeList(((ListDeclaration)decl).getItemDeclaration(), data, zone, name);
		}
		else if (type == Type.LONG)
		{
			struct.fields[n] = decodeLong(data, name);
		}
		else if (type == Type.POINTER)
		{
			struct.fields[n] = decodePointer(data, zone, name);
		}
		else if (type == Type.SHORT)
		{
			struct.fields[n] = decodeShort(data, name);
		}
		else if (type == Type.STRING)
		{
			struct.fields[n] = decodeString((StringDeclaration)decl, data, name);
		}
		else if (type == Type.STRUCT)
		{
			struct.fields[n] = decodeStruct((StructDeclaration)decl, data, zone);
		}
		else if (type == Type.UCHAR)
		{
			struct.fields[n] = decodeUChar(data, name);
		}
		else if (type == Type.ULONG)
		{
			struct.fields[n] = decodeULong(data, name);
		}
		else if (type == Type.USHORT)
		{
			struct.fields[n] = decodeUShort(data, name);
		}
		else
		{
			throw new UnsupportedOperationException();
		}
	}

	static byte[] decodeAsIs(final SRVInputStream data, final String name) throws IOException 
	{
		return SRV2Decoder.decodeAsIs(data, name);
	}

	static Character decodeChar(final SRVInputStream data, final String name) throws IOException 
	{
		return SRV2Decoder.decodeChar(data, name);
	}

	static Date decodeDate(final SRVInputStream data, final TimeZone zone, final String name) throws IOException 
	{
		return SRV2Decoder.decodeDate(data, zone, name);
	}

	static Double decodeDouble(final SRVInputStream data, final String name) throws IOException 
    {
		final short typeInfo = data.readUByte();
		final short typeCode = (short)(typeInfo & 0x1F); // 11111
		
		if (typeCode != 6)
		{
			throw new UnexpectedTypeException(name, typeCode, (short)6);
		}
		
		// SRV3 stores doubles as IEEE bits; an empty flag gives null rather than 0.0.
		return (typeInfo & 0x20) != 0 ? null : Primitives.valueOf(data.readDoubleAsIEEE());
    }

	static Float decodeFloat(final SRVInputStream data, final String name) throws IOException 
    {
		final short typeInfo = data.readUByte();
		final short typeCode = (short)(typeInfo & 0x1F); // 11111
		
		if (typeCode != 5)
		{
			throw new UnexpectedTypeException(name, typeCode, (short)5);
		}
		
		return (typeInfo & 0x20) != 0 ? null : Primitives.valueOf(data.readFloatAsIEEE());
    }

	static Long decodeLong(final SRVInputStream data, final String name) throws IOException 
	{
		return SRV2Decoder.decodeLong(data, name);
	}

	static Integer decodeShort(final SRVInputStream data, final String name) throws IOException 
	{
		return SRV2Decoder.decodeShort(data, name);
	}

	static String decodeString(final StringDeclaration decl, final SRVInputStream data, final String name) throws IOException 
	{
		return SRV2Decoder.decodeString(decl, data, name);
	}

	static Character decodeUChar(final SRVInputStream data, final String name) throws IOException 
	{
		return SRV2Decoder.decodeUChar(data, name);
	}

	static Long decodeULong(final SRVInputStream data, final String name) throws IOException 
	{	
		return SRV2Decoder.decodeULong(data, name);
	}

	static Integer decodeUShort(final SRVInputStream data, final String name) throws IOException 
	{
		return SRV2Decoder.decodeUShort(data, name);
	}

	static Sequence decodeDynList(final SRVInputStream data, final TimeZone zone, final String name) throws IOException
    {
		final short typeInfo = data.readUByte();
		final short typeCode = (short)(typeInfo & 0x1F); // 11111
		
		if (typeCode != 14)
		{
			throw new UnexpectedTypeException(name, typeCode, (short)14);
		}				
		
		if ((typeInfo & 0x20) != 0)
		{
			return null;
		}

		final int size;

		if ((typeInfo & 0x40) != 0)
		{
			size = data.readUShort();
		}
		else
		{
			size = data.readUByte();
		}

		final StructDeclarationImpl decl = new StructDeclarationImpl();
		
		// A dynamic list's item declaration is read from the stream before its items and shared by
		// all of them.
		decl.decodeSRV2Or3(data);
		
		final List<Instance> values = new ArrayList<Instance>(size);

		// The count is at most 65535, so preallocating the list by the read size is bounded.
		for (int n = 0; n < size; n++)
		{
			values.add(decodeStruct(decl, data, zone));
		}

		return new SequenceImpl(decl, values);
    }

	static Sequence decodeList(final StructDeclaration decl, final SRVInputStream data, final TimeZone zone, final String name) throws IOException
    {
		final short typeInfo = data.readUByte();
		final short typeCode = (short)(typeInfo & 0x1F); // 11111
		
		if (typeCode != 8)
		{
			throw new UnexpectedTypeException(name, typeCode, (short)8);
		}
		
		// An empty flag yields null instead of an empty sequence, so empty and null lists decode
		// alike.
		if ((typeInfo & 0x20) != 0)
		{
			return null;
		}

		final int size;

		if ((typeInfo & 0x40) != 0)
		{
			size = data.readUShort();
		}
		else
		{
			size = data.readUByte();
		}
		
		final List<Instance> values = new ArrayList<Instance>(size);
		
		for (int n = 0; n < size; n++)
		{
			values.add(decodeStruct(decl, data, zone));
		}

		return new SequenceImpl(decl, values);
    }

	static InstanceImpl decodePointer(final SRVInputStream data, final TimeZone zone, final String name) throws IOException
    {
		final short typeInfo = data.readUByte();
		final short typeCode = (short)(typeInfo & 0x1F); // 11111
		
		if (typeCode != 15)
		{
			throw new UnexpectedTypeException(name, typeCode, (short)15);
		}
		
		if ((typeInfo & 0x20) != 0)
		{
			return null;
		}

		final StructDeclarationImpl decl = new StructDeclarationImpl();
	
		// A pointer's own declaration precedes its structure and replaces any declaration the
		// caller knows.
		decl.decodeSRV2Or3(data);

		return decodeStruct(decl, data, zone);
    }
}
