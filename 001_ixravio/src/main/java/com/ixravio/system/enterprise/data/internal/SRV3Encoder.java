/*
 * Encodes instances into the SRV/3 byte layout on an SRVOutputStream. doWriteInstanceOnly enters
 * encodeStruct, which writes a type byte, an element count and an offset placeholder, then sends
 * each field through encodeField. encodeField picks a per-type encoder from the field's declared
 * type. Most encoders delegate to SRV2Encoder; the float, double, list, dynamic list, pointer and
 * struct encoders are defined here, and the container ones recurse back into encodeStruct. Struct
 * offsets are back-patched after their fields are written, so the output stream must allow seeking
 * through getPosition and writeULongAt.
 */
package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.Encoding;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.TimeZone;

/**
 * An SRV3Encoder encodes data in SRV/3 format.
 */
class SRV3Encoder extends AbstractEncoder {

    /**
     * Constructs a new SRV3Encoder.
     *
     * @param data 
     *   the stream over which to write
     */
    SRV3Encoder(OutputStream data) {
        this(data, null);
    }

    /**
     * Constructs a new SRV3Encoder.
     *
     * @param data 
     *   the stream over which to write
     * @param timeZone 
     *   the time zone context
     */
    SRV3Encoder(OutputStream data, TimeZone timeZone) {
        super(Encoding.SRV_3, data, timeZone);
    }

    protected void doWriteDeclaration(StructDeclaration decl, SRVOutputStream data) throws IOException {
        // The cast requires the declaration to be a StructDeclarationImpl; any other
        // implementation fails with ClassCastException before anything is written.
        StructDeclarationImpl _decl = (StructDeclarationImpl)decl;
        _decl.encodeSRV2Or3(data);
    }

    protected void doWriteInstanceOnly(Instance inst, SRVOutputStream data, TimeZone zone) throws IOException {
        // A top-level struct has no field name, so a null context is what reaches
        // StructOverflowException.
        encodeStruct((InstanceImpl)inst, data, zone, null);
    }

    static void encodeStruct(InstanceImpl struct, SRVOutputStream data, TimeZone zone, String context) throws IOException {
        // The type byte holds the struct code 9, plus 0x20 when empty or 0x40 when the count needs
        // two bytes. For example, 3 fields give 0x09 followed by a one-byte count of 3, 300 fields
        // give 0x49 followed by an unsigned short 300, and 0 fields give 0x29 with nothing after
        // it.
        short typeInfo = 9;

        // A null struct is encoded exactly like a struct with no fields.
        int size = struct == null ? 0 : struct.fields.length;

        // 65535 is the largest count an unsigned short can carry.
        if (size > 65535) {
            throw new StructOverflowException(context, size, 65535);
        }
        if (size == 0) {
            typeInfo |= 0x20;
        }
        else if (size > 255) {
            typeInfo |= 0x40;
        }
        data.writeUByte(typeInfo);

        if (size > 0) {
            if (size > 255) {
                data.writeUShort(size);
            }
            else {
                data.writeUByte((short)size);
            }

            /*
             * NOTE: In SRV 2 and SRV 3 an offset is encoded.  This requires a way
             * to seek in the stream.
             */

            int offsetPos = data.getPosition();
            // Writes a four-byte zero as a placeholder at offsetPos; its real value is only known
            // once every field has been written.
            data.writeULong(0L);
            // beginPos is taken after the placeholder, so the offset counts only the field bytes
            // and not the placeholder itself.
            int beginPos = data.getPosition();

            for (int n = 0; n < size; n++) {
                encodeField(struct, n, data, zone);
            }

            int offset = data.getPosition() - beginPos;
            // Overwrites the placeholder with the length of the encoded fields. For example,
            // fields that occupy 12 bytes store 12. writeULongAt restores the write position to
            // the end afterwards, so later writes continue after the fields.
            data.writeULongAt(offsetPos, offset);
        }
    }

    static void encodeField(InstanceImpl struct, int n, SRVOutputStream data, TimeZone zone) throws IOException {
        // Field n's declaration comes from the struct's declaration at the same index, so the
        // fields array must match the declared elements in order and in type. The field name
        // becomes the context passed to the per-type encoders.
        Declaration decl = struct.decl.getElement(n);
        String name = decl.getName();
        Type type = decl.getType();

        if (type == Type.ASIS) {
            // Each cast assumes the stored value has the Java type matching its declared type; a
            // mismatch throws ClassCastException partway through the output.
            encodeAsIs((byte[])struct.fields[n], data);
        }
        else if (type == Type.CHAR) {
            encodeChar((Character)struct.fields[n], data, name);
        }
        else if (type == Type.DATE) {
            encodeDate((Date)struct.fields[n], data, zone);
        }
        else if (type == Type.DOUBLE) {
            encodeDouble((Double)struct.fields[n], data);
        }
        else if (type == Type.DYNLIST) {
            encodeDynList((SequenceImpl)struct.fields[n], data, zone, name);
        }
        else if (type == Type.FLOAT) {
            encodeFloat((Float)struct.fields[n], data);
        }
        else if (type == Type.LIST) {
            encodeList((SequenceImpl)struct.fields[n], data, zone, name);
        }
        else if (type == Type.LONG) {
            encodeLong((Long)struct.fields[n], data, name);
        }
        else if (type == Type.POINTER) {
            encodePointer((InstanceImpl)struct.fields[n], data, zone, name);
        }
        else if (type == Type.SHORT) {
            encodeShort((Integer)struct.fields[n], data, name);
        }
        else if (type == Type.STRING) {
            encodeString((String)struct.fields[n], data, name);
        }
        else if (type == Type.STRUCT) {
            encodeStruct((InstanceImpl)struct.fields[n], data, zone, name);
        }
        else if (type == Type.UCHAR) {
            encodeUChar((Character)struct.fields[n], data, name);
        }
        else if (type == Type.ULONG) {
            encodeULong((Long)struct.fields[n], data, name);
        }
        else if (type == Type.USHORT) {
            encodeUShort((Integer)struct.fields[n], data, name);
        }
        else {
            // Any declared type not listed above fails here.
            throw new UnsupportedOperationException();
        }
    }

    static void encodeAsIs(byte[] value, SRVOutputStream data) throws IOException {
        // These types share the SRV 2 wire form, so this method and the other one-line methods
        // below forward to SRV2Encoder unchanged.
        SRV2Encoder.encodeAsIs(value, data);
    }

    static void encodeChar(Character value, SRVOutputStream data, String context) throws IOException {
        SRV2Encoder.encodeChar(value, data, context);
    }

    static void encodeDate(Date value, SRVOutputStream data, TimeZone tz) throws IOException {
        SRV2Encoder.encodeDate(value, data, tz);
    }

    static void encodeDouble(Double value, SRVOutputStream data) throws IOException {
        // A null value is treated as zero, and zero is written as the type byte 0x26 with no
        // payload. Because -0.0 == 0d is true, negative zero also takes this flag-only form, while
        // NaN is written in full.
        double _value = value == null ? 0d : value.doubleValue();
        short typeInfo = 6;
        if (_value == 0d) {
            typeInfo |= 0x20;
        }
        data.writeUByte(typeInfo);

        if (_value != 0d) {
            data.writeDoubleAsIEEE(_value);
        }
    }

    static void encodeFloat(Float value, SRVOutputStream data) throws IOException {
        // Same scheme as encodeDouble with type code 5: a null or zero value becomes the single
        // byte 0x25.
        float _value = value == null ? 0f : value.floatValue();
        short typeInfo = 5;
        if (_value == 0f) {
            typeInfo |= 0x20;
        }
        data.writeUByte(typeInfo);

        if (_value != 0f) {
            data.writeFloatAsIEEE(_value);
        }
    }

    static void encodeLong(Long value, SRVOutputStream data, String context) throws IOException {
        SRV2Encoder.encodeLong(value, data, context);
    }

    static void encodeShort(Integer value, SRVOutputStream data, String context) throws IOException {
        SRV2Encoder.encodeShort(value, data, context);
    }

    static void encodeString(String value, SRVOutputStream data, String context) throws IOException {
        SRV2Encoder.encodeString(value, data, context);
    }

    static void encodeUChar(Character value, SRVOutputStream data, String context) throws IOException {
        SRV2Encoder.encodeUChar(value, data, context);
    }

    static void encodeULong(Long value, SRVOutputStream data, String context) throws IOException {
        SRV2Encoder.encodeULong(value, data, context);
    }

    static void encodeUShort(Integer value, SRVOutputStream data, String context) throws IOException {
        SRV2Encoder.encodeUShort(value, data, context);
    }

    static void encodeDynList(SequenceImpl value, SRVOutputStream data, TimeZone zone, String context) throws IOException {
        // A null sequence is treated as empty and written as the single byte 0x2E.
        int size = value == null ? 0 : value.values.size();

        if (size > 65535) {
            throw new ListOverflowException(context, size, 65535);
        }

        // Type code 14 uses the same empty and two-byte count flags as encodeStruct.
        short typeInfo = 14;
        if (size == 0) {
            typeInfo |= 0x20;
        }
        else if (size > 255) {
            typeInfo |= 0x40;
        }
        data.writeUByte(typeInfo);

        if (size > 0) {
            if (size > 255) {
                data.writeUShort(size);
            }
            else {
                data.writeUByte((short)size);
            }

            /* The element declaration precedes the instances. */
            value.decl.encodeSRV2Or3(data);
            // Each element is written as a full struct with its own back-patched offset and the
            // list's field name as context. The elements must be InstanceImpl, or the cast fails.
            for (int n = 0; n < size; n++) {
                 encodeStruct((InstanceImpl)value.values.get(n), data, zone, context);
            }
        }
    }

    static void encodeList(SequenceImpl value, SRVOutputStream data, TimeZone zone, String context) throws IOException {
        int size = value == null ? 0 : value.values.size();

        if (size > 65535) {
            throw new ListOverflowException(context, size, 65535);
        }

        // Type code 8 follows the same count scheme as a dynamic list. Unlike encodeDynList, no
        // element declaration is written before the elements.
        short typeInfo = 8;
        if (size == 0) {
            typeInfo |= 0x20;
        }
        else if (size > 255) {
            typeInfo |= 0x40;
        }
        data.writeUByte(typeInfo);

        if (size > 0) {
            if (size > 255) {
                data.writeUShort(size);
            }
            else {
                data.writeUByte((short)size);
            }

            for (int n = 0; n < size; n++) {
                encodeStruct((InstanceImpl)value.values.get(n), data, zone, context);
            }
        }
    }

    static void encodePointer(InstanceImpl value, SRVOutputStream data, TimeZone zone, String context) throws IOException {
        // A null pointer becomes the single byte 0x2F. A non-null pointer is followed by the
        // target's own declaration and then its struct encoding.
        short typeInfo = 15;
        if (value == null) {
            typeInfo |= 0x20;
        }
        data.writeUByte(typeInfo);

        if (value != null) {
            /* The struct declaration precedes the instance. */
            value.decl.encodeSRV2Or3(data);
            encodeStruct(value, data, zone, context);
        }
    }

}
