package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.Encoding;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.Sequence;
import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.ListDeclaration;
import com.ixravio.system.enterprise.data.decl.StringDeclaration;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.util.io.NativeTypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * This class represents a decoder for SRV-1 encoded streams of data.
 *
 * <p>This class supports complex structures directly encoded (fields) and pointer (indirect)
 * encoding.</p>
 */
class SRV1Decoder
    extends AbstractDecoder
{
    /**
     * Decoder for SRV-1 encoding.
     *
     * @param stream the stream of data to read a declaration or instance from.
     */
    SRV1Decoder(InputStream stream) {
        // Uses the superclass's default time zone handling.
        super(Encoding.SRV_1, stream);
    }

    /**
     * Decoder for SRV-1 encoding.
     *
     * @param stream the stream of data to read a declaration or instance from.
     * @param timeZone the time zone in which to interpret date values found in the data.
     */
    SRV1Decoder(InputStream stream, TimeZone timeZone) {
        // The time zone is passed on for decoding DATE fields.
        super(Encoding.SRV_1, stream, timeZone);
    }

    /**
     * Specialization decoding method to read in a structure declaration from the data stream.
     *
     * @return the declaration read from the data stream.
     * @throws IOException an I/O error occurred while reading the declaration from the stream.
     */
    protected StructDeclaration doReadDeclaration()
        throws IOException
    {
        // Create a new struct declaration and read the structure definition fields.
        StructDeclarationImpl decl = new StructDeclarationImpl();
        // Reads the declaration from the shared data stream and advances it past the declaration
        // bytes.
        decl.decodeSRV1(data);

        // Return the declaration that was decoded.
        return decl;
    }

    /**
     * Reads an instance of a structure from the data stream as directed by the given declaration.
     *
     * @param decl the declaration to use to read the data.
     * @param timeZone the time zone in which to interpret date values found in the data.
     * @return the instance that was decoded from the stream.
     * @throws IOException an I/O error occurred reading the instance from the data stream.
     * @throws NullPointerException if decl is null.
     */
    protected Instance doReadInstanceOnly(StructDeclaration decl, TimeZone timeZone)
        throws IOException
    {
        // Confirm the arguments.
        if (decl == null) {
            // This check is done before any byte is read, so a null declaration leaves the stream
            // untouched.
            throw new NullPointerException("decl");
        }

        // Decode the instance.
        return decodeStruct(decl, data, timeZone);
    }

    /**
     * Decodes one struct instance that is indicated by the given declaration.
     *
     * @param decl the structure declaration.
     * @param data the stream to decode the data from.
     * @param timeZone the time zone in which to interpret date values found in the data.
     * @return the structure instance decoded from the stream.
     * @throws IOException an I/O error occurred while decoding the data from the stream.
     * @throws UnexpectedTypeException encountered an unexpected SRV type byte code when decoding
     *              the data from the stream.
     */
    static InstanceImpl decodeStruct(StructDeclaration decl,  SRVInputStream data, TimeZone timeZone)
        throws IOException
    {
        // Read and confirm the type code.
        int typePlusTO = data.readUShort();
        // Flag bits above the low 5 (default value, tags) are dropped before comparing, matching
        // SRV.extractType.
        short type = (short) (typePlusTO & 0x1f);
        if (type != SRV.TYPE_STRUCT) {
            // The check is raised before any field is read, so on a mismatch the stream is left
            // just after the 2-byte type code.
            throw new UnexpectedTypeException(decl.getName(), type, SRV.TYPE_STRUCT);
        }

        // Create the structure instance.
        InstanceImpl struct = new InstanceImpl(decl);

        // Read the number of elements in the structure.
        int size = data.readUShort();
        // Fields beyond the stream's count stay unset (null); extra stream fields are skipped.
        int declSize = decl.getSize();

        // IF the size is less than the declaration, then just treat the remaining elements as ones
        // with no values provided.  These will show up as null elements in the struct instance.
        if (size <= declSize) {
            // Read the provided fields.
            for (int i = 0; i < size; i++) {
                // Each field is preceded by a 4-byte length; known fields ignore it because the
                // field decoder reads the exact bytes by type.
                data.readULong();
                // Fields are positional: stream field i is decoded against declaration element i.
                decodeField(struct, i, data, timeZone);
            }
        }
        // ELSE the structure is larger than currently declared.  Just read the known fields and
        // skip the rest.
        else {
            // Read back the declared fields.
            for (int i = 0; i < declSize; i++) {
                // The length is discarded here too, since each declared field's own decoder
                // consumes exactly its bytes.
                data.readULong();
                // If the field decoder reads a different number of bytes than the length prefix
                // states, later fields will be misaligned.
                decodeField(struct, i, data, timeZone);
            }

            // Skip the undeclared fields.
            int skip = size - declSize;
            // Undeclared trailing fields are skipped using their length prefixes, so newer senders
            // with extra fields can still be read; for example size 5 against 3 declared skips 2.
            for (int i = 0; i < skip; i++) {
                // The length is unsigned 32-bit, so it is read into a long.
                long fieldSize = data.readULong();
                // skipFully must consume exactly fieldSize bytes or the next field misaligns.
                data.skipFully(fieldSize);
            }
        }

        // Return the structure that was read from the data stream.
        return struct;
    }

    /**
     * Decodes a field of the given instance hence reading the next field from the inputstream.
     *
     * @param struct the instance to decode the field value into.
     * @param i the index of the field to decode the field value for.
     * @param data the stream to decode the data from.
     * @param timeZone the time zone in which to interpret date values found in the data.
     * @throws IOException an I/O error occurred while decoding the data from the stream.
     * @throws UnexpectedTypeException encountered an unexpected SRV type byte code when decoding
     *              the data from the stream.
     * @throws UnsupportedOperationException the declaration at the given index uses an unsupported
     *              type.
     */
    static void decodeField(
        InstanceImpl struct, int i, SRVInputStream data, TimeZone timeZone
    )
        throws IOException
    {
        // Pull the name and type information out of the declaration.
        Declaration decl = struct.decl.getElement(i);
        // The name is used only in error reports.
        String name = decl.getName();
        // The dispatch is on the declared type; each decoder then checks it against the type code
        // in the stream.
        Type type = decl.getType();

        // ASIS
        if (type == Type.ASIS) {
            // Decoders for numeric and character types return null for a zero value, so zero and
            // absent both show up as a null field.
            struct.fields[i] = decodeAsIs(data, name);
        }
        // CHAR
        else if (type == Type.CHAR) {
            struct.fields[i] = decodeChar(data, name);
        }
        // DATE
        else if (type == Type.DATE) {
            struct.fields[i] = decodeDate(data, timeZone, name);
        }
        // DOUBLE
        else if (type == Type.DOUBLE) {
            struct.fields[i] = decodeDouble(data, name);
        }
        // DYNLIST
        else if (type == Type.DYNLIST) {
            struct.fields[i] = decodeDynList(data, timeZone, name);
        }
        // FLOAT
        else if (type == Type.FLOAT) {
            struct.fields[i] = decodeFloat(data, name);
        }
        // FIXED LIST
        else if (type == Type.LIST) {
            // The cast assumes LIST declarations are ListDeclaration instances.
            ListDeclaration listDecl = (ListDeclaration) decl;
            StructDeclaration itemDecl = listDecl.getItemDeclaration();
            // A fixed list reuses the item declaration already in the parent, unlike DYNLIST and
            // POINTER, which read one from the stream.
            struct.fields[i] = decodeList(itemDecl, data, timeZone, name);
        }
        // LONG
        else if (type == Type.LONG) {
            struct.fields[i] = decodeLong(data, name);
        }
        // POINTER
        else if (type == Type.POINTER) {
            struct.fields[i] = decodePointer(data, timeZone, name);
        }
        // SHORT
        else if (type == Type.SHORT) {
            struct.fields[i] = decodeShort(data, name);
        }
        // STRING
        else if (type == Type.STRING) {
            // The declared size is needed to bound the encoded length.
            StringDeclaration strDecl = (StringDeclaration) decl;
            struct.fields[i] = decodeString(strDecl, data, name);
        }
        // STRUCT
        else if (type == Type.STRUCT) {
            // A STRUCT declaration is itself a StructDeclaration and recurses into decodeStruct.
            StructDeclaration structDecl = (StructDeclaration) decl;
            struct.fields[i] = decodeStruct(structDecl, data, timeZone);
        }
        // UCHAR
        else if (type == Type.UCHAR) {
            struct.fields[i] = decodeUChar(data, name);
        }
        // ULONG
        else if (type == Type.ULONG) {
            struct.fields[i] = decodeULong(data, name);
        }
        // USHORT
        else if (type == Type.USHORT) {
            struct.fields[i] = decodeUShort(data, name);
        }
        // Unexpected SRV-1 type.
        else {
            // This covers types the dispatch does not handle, such as STRING variants or 64-bit
            // integers; the field is left unset.
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Decodes an 'as is' data field from a data stream.
     *
     * <p>As is data is the basic "blob" data type with a defined size.</p>
     *
     * @param data the stream to decode the data from.
     * @param name the qualified logical name of the field to decode the value of.
     * @return the 'as is' 'blob' of binary data.
     * @throws IOException an I/O/ error occurred while decoding the data from the stream.
     * @throws UnexpectedTypeException encountered an unexpected SRV type byte code when decoding
     *              the data from the stream.
     * @throws AsIsOverflowException the number of bytes specified for a blob exceeds the size of
     *              an <code>int</code> and therefore may not be practically allocated.
     */
    static byte[] decodeAsIs(SRVInputStream data, String name)
        throws IOException
    {
        // Read and confirm the type code.
        int typePlusTO = data.readUShort();
        short type = (short) (typePlusTO & 0x1f);
        if (type != SRV.TYPE_ASIS) {
            throw new UnexpectedTypeException(name, type, SRV.TYPE_ASIS);
        }

        // If the size is too large, then just stop.
        long size = data.readULong();
        // A byte array is indexed by int, so sizes above Integer.MAX_VALUE are rejected before any
        // allocation.
        if (size > Integer.MAX_VALUE) {
            throw new AsIsOverflowException(name, size, Integer.MAX_VALUE);
        }

        // Read the bytes of data in chunks so that memory is only taken as the data arrives.
        int chunkSize = (int) Math.min(size, 8192L);
        // The buffer grows as data arrives, so a large declared size in a short stream fails on
        // read instead of allocating everything up front.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
        // Chunks are at most 8192 bytes; a 20000-byte blob reads as 8192, 8192, 3616.
        byte[] chunk = new byte[chunkSize];
        // A size of zero skips the loop and returns an empty array.
        long remaining = size;
        while (remaining > 0) {
            // The last chunk may be shorter than the buffer.
            int count = (int) Math.min(remaining, (long) chunk.length);
            // readBytes is expected to fill count bytes.
            data.readBytes(chunk, count);
            // Only the bytes read this pass are copied, not the whole chunk array.
            buffer.write(chunk, 0, count);
            // The loop ends once remaining reaches exactly zero.
            remaining -= count;
        }

        // Return the bytes of data.
        return buffer.toByteArray();
    }

    /**
     * Decodes an 8-bit signed character field from a data stream.
     *
     * @param data the stream to decode the data from.
     * @param name the qualified logical name of the field to decode the value of.
     * @return the value of the 8-bit character read from the data stream, or null if zero.
     * @throws IOException an I/O/ error occurred while decoding the data from the stream.
     * @throws UnexpectedTypeException encountered an unexpected SRV type byte code when decoding
     *              the data from the stream.
     */
    static Character decodeChar(SRVInputStream data, String name)
        throws IOException
    {
        // Read and confirm the type code.
        int typePlusTO = data.readUShort();
        short type = (short) (typePlusTO & 0x1f);
        if (type != SRV.TYPE_CHAR) {
            throw new UnexpectedTypeException(name, type, SRV.TYPE_CHAR);
        }

        // Read the character value.
        char value = (char) data.readChar();

        // FOR null value, then just return null.
        if (value == '\0') {
            // TODO: Should handle field identifier flags?
            return null;
        }

        // Any char read here is 255 or less, so it comes from the cache.
        return Primitives.valueOf((char) value);
    }

    /**
     * Decodes a date field from a data stream.
     *
     * @param data the stream to decode the data from.
     * @param timeZone the time zone in which to interpret date values found in the data.
     * @param name the qualified logical name of the field to decode the value of.
     * @return the Date read from the data stream produced by this object.
     * @throws IOException an I/O/ error occurred while decoding the data from the stream.
     * @throws UnexpectedTypeException encountered an unexpected SRV type byte code when decoding
     *              the data from the stream.
     */
    static Date decodeDate(SRVInputStream data, TimeZone timeZone, String name)
        throws IOException
    {
        // Read and confirm the type code.
        int typePlusTO = data.readUShort();
        short type = (short) (typePlusTO & 0x1f);
        if (type != SRV.TYPE_DATE) {
            throw new UnexpectedTypeException(name, type, SRV.TYPE_DATE);
        }

        // Read in the bytes of data from the stream and pass to the converter function.
        byte[] bytes = new byte[8];
        // A date is always 8 bytes (SIZE_DATE), whatever the time zone.
        data.readBytes(bytes, 8);

        // Convert.
        return DATEConverter.bytesToDate(bytes, timeZone);
    }

    /**
     * Decodes a 64-bit double field from a data stream.
     *
     * @param data the stream to decode the data from.
     * @param name the qualified logical name of the field to decode the value of.
     * @return the double read from the data stream, or null if zero.
     * @throws IOException an I/O/ error occurred while decoding the data from the stream.
     * @throws UnexpectedTypeException encountered an unexpected SRV type byte code when decoding
     *              the data from the stream.
     */
    static Double decodeDouble(SRVInputStream data, String name)
        throws IOException
    {
        // Read and confirm the type code.
        int typePlusTO = data.readUShort();
        short type = (short) (typePlusTO & 0x1f);
        if (type != SRV.TYPE_DOUBLE) {
            throw new UnexpectedTypeException(name, type, SRV.TYPE_DOUBLE);
        }

        // Read the double value and return it.
        double value = data.readDoubleAsString();

        // FOR null value, then just return null.
        if (value == 0) {
            // TODO: Should handle field identifier flags?
            return null;
        }

        // Double values are never cached, so this always allocates.
        return Primitives.valueOf(value);
    }

    /**
     * Decodes an 32-bit floating point field from a data stream.
     *
     * @param data the stream to decode the data from.
     * @param name the qualified logical name of the field to decode the value of.
     * @return the float value read from the data stream, or null if zero.
     * @throws IOException an I/O/ error occurred while decoding the data from the stream.
     * @throws UnexpectedTypeException encountered an unexpected SRV type byte code when decoding
     *              the data from the stream.
     */
    static Float decodeFloat(SRVInputStream data, String name)
        throws IOException
    {
        // Read and confirm the type code.
        int typePlusTO = data.readUShort();
        short type = (short) (typePlusTO & 0x1f);
        if (type != SRV.TYPE_FLOAT) {
            throw new UnexpectedTypeException(name, type, SRV.TYPE_FLOAT);
        }

        // Read the float value and return it.
        float value = data.readFloatAsString();

        // FOR null value, then just return null.
        if (value == 0) {
            // TODO: Should handle field identifier flags?
            return null;
        }

        // Float values are never cached, so this always allocates.
        return Primitives.valueOf(value);
    }

    /**
     * Decodes an 32-bit signed "long" (or integer) field from a data stream.
     *
     * @param data the stream to decode the data from.
     * @param name the qualified logical name of the field to decode the value of.
     * @return the signed integer read from the data stream, or null if zero.
     * @throws IOException an I/O/ error occurred while decoding the data from the stream.
     * @throws UnexpectedTypeException encountered an unexpected SRV type byte code when decoding
     *              the data from the stream.
     */
    static Long decodeLong(SRVInputStream data, String name)
        throws IOException
    {
        // Read and confirm the type code.
        int typePlusTO = data.readUShort();
        short type = (short) (typePlusTO & 0x1f);
        if (type != SRV.TYPE_LONG) {
            throw new UnexpectedTypeException(name, type, SRV.TYPE_LONG);
        }

        // Read the long value and return it.
        long value = data.readLong();

        // FOR null value, then just return null.
        if (value == 0) {
            // TODO: Should handle field identifier flags?
            return null;
        }

        // Values from -128 to 127 return the shared cached Long.
        return Primitives.valueOf(value);
    }

    /**
     * Decodes an 16-bit signed "short" field from a data stream.
     *
     * <p>The number is returned in an int value.</p>
     *
     * @param data the stream to decode the data from.
     * @param name the qualified logical name of the field to decode the value of.
     * @return the short value read from the data stream, or null if zero.
     * @throws IOException an I/O/ error occurred while decoding the data from the stream.
     * @throws UnexpectedTypeException encountered an unexpected SRV type byte code when decoding
     *              the data from the stream.
     */
    static Integer decodeShort(SRVInputStream data, String name)
        throws IOException
    {
        // Read and confirm the type code.
        int typePlusTO = data.readUShort();
        short type = (short) (typePlusTO & 0x1f);
        if (type != SRV.TYPE_SHORT) {
            throw new UnexpectedTypeException(name, type, SRV.TYPE_SHORT);
        }

        // Read the short value and return it.
        int value = data.readShort();

        // FOR null value, then just return null.
        if (value == 0) {
            // TODO: Should handle field identifier flags?
            return null;
        }

        // A short always fits in an int; the int overload's cache serves -128..127.
        return Primitives.valueOf(value);
    }

    /**
     * Decodes a String field from a data stream.
     *
     * @param decl the declaration of the &quot;string&quot; field in the data.
     * @param data the stream to decode the data from.
     * @param name the qualified name of the field to decode the value of.
     * @return the String read from the data stream produced by this object.
     * @throws IOException an I/O/ error occurred while decoding the data from the stream.
     * @throws UnexpectedTypeException encountered an unexpected SRV type byte code when decoding
     *              the data from the stream.
     * @throws StringOverflowException the encoded length exceeds the declared size.
     */
    static String decodeString(StringDeclaration decl, SRVInputStream data, String name)
        throws IOException
    {
        // Read and confirm the type code.
        int typePlusTO = data.readUShort();
        short type = (short) (typePlusTO & 0x1f);
        if (type != SRV.TYPE_STRING) {
            throw new UnexpectedTypeException(name, type, SRV.TYPE_STRING);
        }

        // Read the number of bytes in the string as encoded in the data.
        int length = data.readUShort();

        // A declared size of zero means the string is unbounded.
        int declSize = decl.getSize();
        // A declared size of 0 means no bound; otherwise, for example, a length of 40 against a
        // declared size of 32 fails.
        if (declSize > 0 && length > declSize) {
            // The check is raised before the string bytes are read, so the stream is left just
            // after the length.
            throw new StringOverflowException(name, length, declSize);
        }

        // Read the string, including its terminator.
        return data.readStringTerminated(length + 1, NativeTypes.CHARACTER_SET);
    }

    /**
     * Decodes an 8-bit unsigned character field from a data stream.
     *
     * @param data the stream to decode the data from.
     * @param name the qualified logical name of the field to decode the value of.
     * @return the value of the 8-bit character read from the data stream, or null if zero.
     * @throws IOException an I/O/ error occurred while decoding the data from the stream.
     * @throws UnexpectedTypeException encountered an unexpected SRV type byte code when decoding
     *              the data from the stream.
     */
    static Character decodeUChar(SRVInputStream data, String name)
        throws IOException
    {
        // Read and confirm the type code.
        int typePlusTO = data.readUShort();
        short type = (short) (typePlusTO & 0x1f);
        if (type != SRV.TYPE_UCHAR) {
            throw new UnexpectedTypeException(name, type, SRV.TYPE_UCHAR);
        }

        // Read the character value.
        char value = data.readUChar();

        // FOR null value, then just return null.
        if (value == '\0') {
            // TODO: Should handle field identifier flags?
            return null;
        }

        // Values 1..255 come from the cached table.
        return Primitives.valueOf((char) value);
    }

    /**
     * Decodes an 32-bit unsigned "long" (or integer) field from a data stream.
     *
     * @param data the stream to decode the data from.
     * @param name the qualified logical name of the field to decode the value of.
     * @return the unsigned integer read from the data stream, or null if zero.
     * @throws IOException an I/O/ error occurred while decoding the data from the stream.
     * @throws UnexpectedTypeException encountered an unexpected SRV type byte code when decoding
     *              the data from the stream.
     */
    static Long decodeULong(SRVInputStream data, String name)
        throws IOException
    {
        // Read and confirm the type code.
        int typePlusTO = data.readUShort();
        short type = (short) (typePlusTO & 0x1f);
        if (type != SRV.TYPE_ULONG) {
            throw new UnexpectedTypeException(name, type, SRV.TYPE_ULONG);
        }

        // Read the long value and return it.
        long value = data.readULong();

        // FOR null value, then just return null.
        if (value == 0) {
            // TODO: Should handle field identifier flags?
            return null;
        }

        // Unsigned 32-bit values up to 4294967295 fit in a long; only 1..127 are cached.
        return Primitives.valueOf(value);
    }

    /**
     * Decodes an 16-bit unsigned "short" field from a data stream.
     *
     * @param data the stream to decode the data from.
     * @param name the qualified logical name of the field to decode the value of.
     * @return the unsigned short value read from the data stream, or null if zero.
     * @throws IOException an I/O/ error occurred while decoding the data from the stream.
     * @throws UnexpectedTypeException encountered an unexpected SRV type byte code when decoding
     *              the data from the stream.
     */
    static Integer decodeUShort(SRVInputStream data, String name)
        throws IOException
    {
        // Read and confirm the type code.
        int typePlusTO = data.readUShort();
        short type = (short) (typePlusTO & 0x1f);
        if (type != SRV.TYPE_USHORT) {
            throw new UnexpectedTypeException(name, type, SRV.TYPE_USHORT);
        }

        // Read the short value and return it.
        int value = data.readUShort();

        // FOR null value, then just return null.
        if (value == 0) {
            // TODO: Should handle field identifier flags?
            return null;
        }

        // Unsigned 16-bit values fit in an int; only 1..127 are cached here.
        return Primitives.valueOf(value);
    }

    /**
     * Decodes the value of a dynamic-list (variable-sized) field from the data stream.
     *
     * @param data the stream to decode the data from.
     * @param timeZone the timezone to use to decode dates encountered in the field.
     * @param name the qualified logical name of the field to decode the value of.
     * @return the dynamic-list of &quot;struct&quot; instances.
     * @throws IOException an I/O/ error occurred while decoding the data from the stream.
     * @throws UnexpectedTypeException encountered an unexpected SRV type byte code when decoding
     *              the data from the stream.
     */
    static Sequence decodeDynList(SRVInputStream data, TimeZone timeZone, String name)
        throws IOException
    {
        // Read and confirm the type code.
        int typePlusTO = data.readUShort();
        short type = (short) (typePlusTO & 0x1f);
        if (type != SRV.TYPE_DYNLIST) {
            throw new UnexpectedTypeException(name, type, SRV.TYPE_DYNLIST);
        }

        // Read the count of values in the list.
        int size = data.readUShort();

        // Hold the decoded instances.
        List instanceList = new ArrayList(size);

        // Pull the one and only item declaration for all instances in the list or sequence.
        StructDeclarationImpl itemDecl = new StructDeclarationImpl();
        // The item declaration sits in the stream after the count and before the items, so this
        // read order must be kept.
        itemDecl.decodeSRV1(data);

        // Read each instance of the sequence in.
        for (int i = 0; i < size; i++) {
            // Decode the structure instance and hold on to it.
            Instance instance = decodeStruct(itemDecl, data, timeZone);
            // All items share the single declaration read above.
            instanceList.add(instance);
        }

        // Create the sequence as a list and its single item declaration.
        return new SequenceImpl(itemDecl, instanceList);
    }

    /**
     * Decodes the value of a list (inline) field from the data stream.
     *
     * @param itemDecl the unified declarations of all items in the list or sequence.
     * @param data the stream to decode the data from.
     * @param timeZone the timezone to use to decode dates encountered in the field.
     * @param name the qualified logical name of the field to decode the value of.
     * @return the list of "struct" instances.
     * @throws IOException an I/O/ error occurred while decoding the data from the stream.
     * @throws UnexpectedTypeException encountered an unexpected SRV type byte code when decoding
     *              the data from the stream.
     */
    static Sequence decodeList(
        StructDeclaration itemDecl, SRVInputStream data, TimeZone timeZone, String name
    )
        throws IOException
    {
        // Read and confirm the type code.
        int typePlusTO = data.readUShort();
        short type = (short) (typePlusTO & 0x1f);
        if (type != SRV.TYPE_LIST) {
            throw new UnexpectedTypeException(name, type, SRV.TYPE_LIST);
        }

        // Read the count of values in the list.
        int size = data.readUShort();

        // Hold the decoded instances.
        List instanceList = new ArrayList(size);

        // Read each instance of the sequence in.
        for (int i = 0; i < size; i++) {
            // Decode the structure instance and hold on to it.
            Instance instance = decodeStruct(itemDecl, data, timeZone);
            // The list holds exactly size items; a count of 0 gives an empty sequence.
            instanceList.add(instance);
        }

        // Create the sequence as a list and its single item declaration.
        return new SequenceImpl(itemDecl, instanceList);
    }

    /**
     * Decodes the value of a pointer (indirect) field from the data stream.
     *
     * @param data the stream to decode the data from.
     * @param timeZone the timezone to use to decode dates encountered in the field.
     * @param name the qualified logical name of the field to decode the value of.
     * @return the instance read from the indirect value or null if no instance is present.
     * @throws IOException an I/O/ error occurred while decoding the data from the stream.
     * @throws UnexpectedTypeException encountered an unexpected SRV type byte code when decoding
     *              the data from the stream.
     */
    static InstanceImpl decodePointer(SRVInputStream data, TimeZone timeZone, String name)
        throws IOException
    {
        // Read and confirm the type code.
        int typePlusTO = data.readUShort();
        short type = (short) (typePlusTO & 0x1f);
        if (type != SRV.TYPE_POINTER) {
            throw new UnexpectedTypeException(name, type, SRV.TYPE_POINTER);
        }

        // Read the present as byte value & determine if "any" data is present.
        int present = data.readUByte();
        // A zero presence byte means no declaration or instance follows.
        if (present == 0) {
            return null;
        }

        // Read the declaration of the pointed-to structure.
        StructDeclarationImpl itemDecl = new StructDeclarationImpl();
        // The declaration is carried inline, so each pointer can hold a different struct shape.
        itemDecl.decodeSRV1(data);

        // Decode the struct instance.
        Instance instance = decodeStruct(itemDecl, data, timeZone);

        // A pointer only allows for a single struct value.
        return (InstanceImpl) instance;
    }
}
