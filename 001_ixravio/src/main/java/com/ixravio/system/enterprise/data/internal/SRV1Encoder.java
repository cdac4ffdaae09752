/*
 * Serializes struct instances into a tagged binary stream in which each value starts with a ushort
 * type code followed by its payload. encodeStruct writes a field count, then prefixes every field
 * with a ulong byte length that is filled in after the field has been written. encodeField picks
 * the encoder from the element's declared type, and lists, dynamic lists and pointers recurse back
 * into encodeStruct. Null values encode as zero or empty, and values outside a wire type's range
 * throw an overflow exception that carries the field name.
 */
package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.Encoding;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.StringDeclaration;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.util.io.NativeTypes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class encodes data in the {@code SRV_1} format.
 * 
 */
class SRV1Encoder extends AbstractEncoder {

	SRV1Encoder(OutputStream stream) {
		super(Encoding.SRV_1, stream);
	}

	SRV1Encoder(OutputStream stream, TimeZone timeZone) {
		super(Encoding.SRV_1, stream, timeZone);
	}


	@Override
	protected void doWriteDeclaration(StructDeclaration decl, SRVOutputStream data) throws IOException {
		// The cast requires the StructDeclarationImpl implementation, so any other
		// StructDeclaration fails here with a ClassCastException.
		StructDeclarationImpl _decl = (StructDeclarationImpl)decl;

		_decl.encodeSRV1(data);
	}

	@Override
	protected void doWriteInstanceOnly(Instance inst, SRVOutputStream data, TimeZone zone) throws IOException {		
		encodeStruct((InstanceImpl)inst, data, zone, null);
	}


	/**
	 * A null struct still writes the struct code and a field count of 0, with no fields. The name
	 * argument is used only in overflow exceptions.
	 */
	static public void encodeStruct(InstanceImpl struct, SRVOutputStream data, TimeZone zone, String name) throws IOException {

		int						size		= 0;
		int						beginPos	= 0;
		int						offset		= 0;
		int						offsetPos	= 0;
		int						n			= 0;

		data.writeUShort(9);		// struct type code
		size = (struct == null) ? 0 : struct.fields.length;
		if ( size > 65535 ) {
			throw new StructOverflowException(name, size, 65535);
		}
		data.writeUShort(size);		// num elements
		for ( n = 0; n < size; n++ ) {
			// write an unsigned long that represents the number
			// of bytes in this field
			offsetPos = data.getPosition();
			// A zero placeholder reserves the length slot so that the field can be written before
			// its size is known.
			data.writeULong(0);
			// The start position is taken after the placeholder, so the stored length covers the
			// field's type code and payload but not the slot itself.
			beginPos = data.getPosition();
			encodeField(struct, n, data, zone); // writes the data for the element
			offset = data.getPosition() - beginPos;
			// This back-patches the placeholder, which lets a reader skip a field without decoding
			// it.
			data.writeULongAt(offsetPos, offset);
		}
	}

	static void encodeField(InstanceImpl struct, int n, SRVOutputStream data, TimeZone zone) throws IOException {
		// Field n is paired with element n of the struct's declaration, and the casts below
		// require the stored object's class to match that element's type.
		Declaration decl = struct.decl.getElement(n);
		String name = decl.getName();
		Type type = decl.getType();

		if ( type == Type.ASIS ) {
			encodeAsIs((byte[])struct.fields[n], data);
		} else if ( type == Type.CHAR ) {
			encodeChar((Character)struct.fields[n], data, name);
		} else if ( type == Type.DATE ) {
			encodeDate((Date)struct.fields[n], data, zone);
		} else if ( type == Type.DOUBLE ) {
			encodeDouble((Double)struct.fields[n], data);
		} else if ( type == Type.DYNLIST ) {
			encodeDynList((SequenceImpl)struct.fields[n], data, zone, name);
		} else if ( type == Type.FLOAT ) {
			encodeFloat((Float)struct.fields[n], data);
		} else if ( type == Type.LIST ) {
			encodeList((SequenceImpl)struct.fields[n], data, zone, name);
		} else if ( type == Type.LONG ) {
			encodeLong((Long)struct.fields[n], data, name);
		} else if ( type == Type.POINTER ) {
			encodePointer((InstanceImpl)struct.fields[n], data, zone, name);
		} else if ( type == Type.SHORT ) {
			encodeShort((Integer)struct.fields[n], data, name);
		} else if ( type == Type.STRING ) {
			encodeString((StringDeclaration)decl, (String)struct.fields[n], data, name);
		} else if ( type == Type.STRUCT ) {
			encodeStruct((InstanceImpl)struct.fields[n], data, zone, name);
		} else if ( type == Type.UCHAR ) {
			encodeUChar((Character)struct.fields[n], data, name);
		} else if ( type == Type.ULONG ) {
			encodeULong((Long)struct.fields[n], data, name);
		} else if ( type == Type.USHORT ) {
			encodeUShort((Integer)struct.fields[n], data, name);
		} else {
			// Any declared type not handled above is rejected instead of being skipped.
			throw new UnsupportedOperationException();
		}
	}

	static void encodeAsIs(byte[] value, SRVOutputStream data) throws IOException {
		int	size = 0;

		data.writeUShort(7);		// asis type code
		// a null value is written with a size of zero
		size = (value == null) ? 0 : value.length;
		data.writeULong(size);
		if ( size > 0 ) {
			data.writeBytes(value);
		}
	}

	static void encodeChar(Character value, SRVOutputStream data, String name) throws IOException {
		// Only 7-bit values are accepted, so the byte cast below keeps the value unchanged; a null
		// character is written as 0.
		char				_value = (value == null) ? 0 : value.charValue();

		if ( _value > '\u007f' ) {
			throw new CharOverflowException(name, _value, '\u007f');
		}
		data.writeUShort(4);		// char type code
		data.writeChar((byte)_value);
	}

	static void encodeDate(Date value, SRVOutputStream data, TimeZone zone) throws IOException {
		data.writeUShort(13);		// date type code
		data.writeBytes(DATEConverter.dateToBytes(value, zone));
	}

	static void encodeDouble(Double value, SRVOutputStream data) throws IOException {
		double				_value = (value == null) ? 0 : value.doubleValue();

		data.writeUShort(6);		// double type code
		// Doubles and floats are written in text form rather than as raw binary.
		data.writeDoubleAsString(_value);
	}

	static void encodeFloat(Float value, SRVOutputStream data) throws IOException {
		float				_value = (value == null) ? 0 : value.floatValue();

		data.writeUShort(5);		// float type code
		data.writeFloatAsString(_value);
	}

	static void encodeLong(Long value, SRVOutputStream data, String name) throws IOException {
		long		_value = (value == null) ? 0 : value.longValue();
		
		// A signed long on the wire is 32 bits, so for example 2147483648L is rejected with the
		// limit 2147483647L.
		if ( _value > 2147483647L ) {
			throw new LongOverflowException(name, _value, 2147483647L);
		}
		if ( _value < -2147483648L ) {
			throw new LongOverflowException(name, _value, -2147483648L);
		}
		data.writeUShort(3);		// long type code
		data.writeLong((int)_value);
	}

	static void encodeShort(Integer value, SRVOutputStream data, String name) throws IOException {
		int				_value = (value == null) ? 0 : value.intValue();

		// The accepted range is the signed 16-bit range, from -32768 to 32767.
		if ( _value > 32767 ) {
			throw new ShortOverflowException(name, _value, 32767);
		}
		if ( _value < -32768 ) {
			throw new ShortOverflowException(name, _value, -32768);
		}
		data.writeUShort(2);		// short type code
		data.writeShort((short)_value);
	}

	static void encodeString(StringDeclaration decl, String value, SRVOutputStream data, String name) throws IOException {
		// Both limits are checked against the encoded byte length, not the character count, so
		// multi-byte characters use up the limit faster.
		byte[]				bytes = (value == null) ? null : value.getBytes(NativeTypes.CHARACTER_SET);
		int					len = (value == null) ? 0 : bytes.length;
		int					declaredSize = decl.getSize();

		if ( len > 65535 ) {
			throw new StringOverflowException(name, len, 65535);
		}
		if ( declaredSize > 0 && len > declaredSize ) {
			throw new StringOverflowException(name, len, declaredSize);
		}
		data.writeUShort(1);		// string type code
		// When the declaration fixes a size, the header carries that declared size instead of the
		// actual length; for example, "abc" in a field declared with size 10 writes 10.
		if ( declaredSize > 0 ) {
			// fixed-length string, declared by struct/list declaration
			data.writeUShort(declaredSize);
		} else {
			data.writeUShort(len);
		}
		// Null and empty strings both come out as a length of 0 followed by a single zero byte.
		if ( len == 0 ) {
			// no string
			data.write(0);
		} else {
			data.writeTerminated(bytes, (byte)0);
		}
	}

	static void encodeUChar(Character value, SRVOutputStream data, String name) throws IOException {
		char				_value = (value == null) ? 0 : value.charValue();

		// Unsigned chars accept 0 to 255, and null is written as 0.
		if ( _value > '\u00ff' ) {
			throw new UCharOverflowException(name, _value, '\u00ff');
		}
		data.writeUShort(10);		// uchar type code
		data.writeUChar(_value);		
	}

	static void encodeULong(Long value, SRVOutputStream data, String name) throws IOException {
		long				_value = (value == null) ? 0 : value.longValue();

		// The accepted range is the unsigned 32-bit range; for example, -1 is rejected with the
		// limit 0.
		if ( _value > 4294967295L ) {
			throw new ULongOverflowException(name, _value, 4294967295L);
		}
		if ( _value < 0 ) {
			throw new ULongOverflowException(name, _value, 0);
		}
		data.writeUShort(12);		// ulong type code
		data.writeULong(_value);
	}

	static void encodeUShort(Integer value, SRVOutputStream data, String name) throws IOException {
		int				_value = (value == null) ? 0 : value.intValue();

		// The accepted range is 0 to 65535.
		if ( _value > 65535 ) {
			throw new UShortOverflowException(name, _value, 65535);
		}
		if ( _value < 0 ) {
			throw new UShortOverflowException(name, _value, 0);
		}
		data.writeUShort(11);		// ushort type code
		data.writeUShort(_value);
	}

	static void encodeDynList(SequenceImpl value, SRVOutputStream data, TimeZone zone, String name) throws IOException {
		int					size = (value == null) ? 0 : value.values.size();
		StructDeclarationImpl decl = null;

		// The element count has to fit in the ushort written below.
		if ( size > 65535 ) {
			throw new ListOverflowException(name, size, 65535);
		}
		// encode dyn list
		data.writeUShort(14);		// dynlist type code
		data.writeUShort(size);
		// encode struct first then each element
		decl = (value == null) ? new StructDeclarationImpl() : value.decl;
		decl.encodeSRV1(data);
		for ( int n = 0; n < size; n++ ) {
			encodeStruct((InstanceImpl)value.values.get(n), data, zone, name);
		}
	}

	static void encodeList(SequenceImpl value, SRVOutputStream data, TimeZone zone, String name) throws IOException {
		// Unlike encodeDynList, this writes no declaration, only the type code, the count and the
		// element structs.
		int					size = (value == null) ? 0 : value.values.size();

		if ( size > 65535 ) {
			throw new ListOverflowException(name, size, 65535);
		}
		data.writeUShort(8);		// list type code
		data.writeUShort(size);
		for ( int n = 0; n < size; n++ ) {
			encodeStruct((InstanceImpl)value.values.get(n), data, zone, name);
		}
	}

	static void encodePointer(InstanceImpl value, SRVOutputStream data, TimeZone zone, String name) throws IOException {
		data.writeUShort(15);		// pointer type code
		// A present value writes marker 1, its declaration and its data; a null pointer writes
		// only marker 0.
		if ( value != null ) {
			data.writeUByte((short)1);		// not null marker
			value.decl.encodeSRV1(data);
			encodeStruct(value, data, zone, name);
		} else {
			data.writeUByte((short)0);		// null marker
		}
		
	}
}
