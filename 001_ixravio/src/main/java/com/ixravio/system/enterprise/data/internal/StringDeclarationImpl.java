/*
 * Declares a STRING struct member with a fixed length, where length 0 stands for a variable
 * length, and encodes that length in the SRV formats. SRV1 writes the type code and the length as
 * two unsigned shorts. SRV2 and SRV3 fold the variable-length case into a flag bit of the type
 * byte and write any other length in one or two bytes. Decoding overwrites size with what the
 * stream carries. Lengths above 65535 cannot be written in either format and raise
 * StringOverflowException.
 */
package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.StringDeclaration;

import java.io.IOException;

class StringDeclarationImpl extends AbstractDeclaration implements StringDeclaration {

    private static final long serialVersionUID = -43293678301037360L;

    /**
     * Declared length, where 0 means variable, as toString shows; it is not final because decoding
     * replaces it.
     */
    protected int size;

    StringDeclarationImpl(String name) {
        this(name, 0);
    }

    StringDeclarationImpl(String name, int size) {
        super(name, Type.STRING);
        // Only negative sizes are rejected here; the 65535 upper bound is checked when encoding.
        if (size < 0) {
            throw new IllegalArgumentException("size < 0");
        }
        this.size = size;
    }

    /*
     * Interface: Declaration
     */

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.decl.StringDeclaration#getSize()
     */
    @Override
    public int getSize() {
        return size;
    }

    /*
     * SRV1
     */

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#encodeSRV1(com.ixravio.system.enterprise.data.internal.SRVOutputStream)
     */
    @Override
    public void encodeSRV1(SRVOutputStream data) throws IOException {
        if (size > 65535) {
            throw new StringOverflowException(getName(), size, 65535);
        }

        data.writeUShort(1);
        data.writeUShort(size);
    }

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#decodeSRV1(com.ixravio.system.enterprise.data.internal.SRVInputStream, int)
     */
    @Override
    public void decodeSRV1(SRVInputStream data, int typeInfo) throws IOException {
        short typeCode = (short) (typeInfo & 0x1f);
        if (typeCode != 1) {
            throw new UnexpectedTypeException(getName(), typeCode, (short) 1);
        }

        // Reads the length written by encodeSRV1, including 0 for a variable length.
        size = data.readUShort();
    }

    /*
     * SRV2 and SRV3
     */

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#encodeSRV2Or3(com.ixravio.system.enterprise.data.internal.SRVOutputStream)
     */
    @Override
    public void encodeSRV2Or3(SRVOutputStream data) throws IOException {
        if (size > 65535) {
            throw new StringOverflowException(getName(), size, 65535);
        }
        byte typeCode = 1;

        // 0x20 marks a variable size, 0x40 a size written as an unsigned short
        if (size == 0) {
            typeCode |= 0x20;
        } else if (size > 255) {
            typeCode |= 0x40;
        }

        // Examples: size 0 gives the single byte 0x21; size 100 gives 0x01 and then 100; size 300
        // gives 0x41 and then 300 as an unsigned short.
        data.writeUByte((short) typeCode);

        if (size > 0) {
            if (size > 255) {
                data.writeUShort(size);
            } else {
                data.writeUByte((short) size);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#decodeSRV2Or3(com.ixravio.system.enterprise.data.internal.SRVInputStream, short)
     */
    @Override
    public void decodeSRV2Or3(SRVInputStream data, short typeInfo) throws IOException {
        short typeCode = (short) (typeInfo & 0x1f);
        if (typeCode != 1) {
            throw new UnexpectedTypeException(getName(), typeCode, (short) 1);
        }

        // The 0x20 flag is tested first, so if both flags were set the length would be 0 and no
        // length bytes would be read.
        if ((typeInfo & 0x20) != 0) {
            size = 0;
        } else if ((typeInfo & 0x40) != 0) {
            size = data.readUShort();
        } else {
            size = data.readUByte();
        }
    }

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#toString()
     */
    @Override
    public String toString() {
        // The length part shows "variable" for size 0 instead of the number.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getName());
        buffer.append("  [");
        buffer.append(getType());
        buffer.append(':');
        buffer.append(size == 0 ? "variable" : Integer.toString(size));
        buffer.append(']');
        return buffer.toString();
    }
}
