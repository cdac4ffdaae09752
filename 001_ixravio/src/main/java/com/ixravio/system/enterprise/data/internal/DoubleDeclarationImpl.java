package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.DoubleDeclaration;

import java.io.IOException;

/**
 * 8-byte floating point (i.e. Double) declarations.
 */
class DoubleDeclarationImpl extends AbstractDeclaration implements DoubleDeclaration
{
    private static final long serialVersionUID = -397063528231519129L;

    /** Creates a double declaration of the specified name (package access, use factory). */
    DoubleDeclarationImpl(String name)
    {
        // Type.DOUBLE goes with wire code 6, which is used by both the encode and decode methods.
        super(name, Type.DOUBLE);
    }

    /**
     * Encode the contents of a double instance in SRVSTREAM V1 format (block information already written).
     *
     * @param data Data stream to write to.
     * @throws IOException
     */
    @Override
    public void encodeSRV1(SRVOutputStream data) throws IOException
    {
        // 6 is the double type code, and the decode methods check for the same value.
        data.writeUShort(6);
    }

    /**
     * Decode the contents of a double instance in SRVSTREAM V1 format (block information already read).
     *
     * @param data Data stream to read from.
     * @throws IOException
     */
    @Override
    public void decodeSRV1(SRVInputStream data, int typeInfo) throws IOException
    {
        // The low five bits hold the type code.
        short type = (short)(typeInfo & 0x1f);
        // Only the low five bits of typeInfo are compared with 6.
        if (type != 6)
        {
            throw new UnexpectedTypeException(getName(), type, (short)6);
        }
    }

    /**
     * Encode the contents of a double instance in SRVSTREAM V2 and V3 format (block information already written).
     *
     * @param data Data stream to write to.
     * @throws IOException
     */
    @Override
    public void encodeSRV2Or3(SRVOutputStream data) throws IOException
    {
        // SRV2 and SRV3 write the code as one unsigned byte; SRV1 writes an unsigned short.
        data.writeUByte((short)6);
    }

    /**
     * Decode the contents of a double instance in SRVSTREAM V2 and V3 format (block information already read).
     *
     * @param data Data stream to read from.
     * @throws IOException
     */
    @Override
    public void decodeSRV2Or3(SRVInputStream data, short typeInfo) throws IOException
    {
        // The same five-bit mask as in the SRV1 decode.
        short type = (short)(typeInfo & 0x1f);
        if (type != 6)
        {
            throw new UnexpectedTypeException(getName(), type, (short)6);
        }
    }
}
