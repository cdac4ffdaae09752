package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.DateDeclaration;

import java.io.IOException;

/**
 * Date-specific declarations.
 */
class DateDeclarationImpl extends AbstractDeclaration implements DateDeclaration
{
    private static final long serialVersionUID = 556738833268128652L;

    /** Creates a date declaration (package access, use factory). */
    DateDeclarationImpl(String name)
    {
        super(name, Type.DATE);
    }

    /**
     * Encode the contents of a date instance in SRVSTREAM V1 format (block information already written).
     *
     * @param data Data stream to write to.
     * @throws IOException
     */
    @Override
    public void encodeSRV1(SRVOutputStream data) throws IOException
    {
        // 13 is the type code for dates, and decodeSRV1 checks for the same code, so the two must
        // change together.
        data.writeUShort(13);
    }

    /**
     * Decode the contents of a date instance in SRVSTREAM V1 format (block information already read).
     *
     * @param data Data stream to read from.
     * @throws IOException
     */
    @Override
    public void decodeSRV1(SRVInputStream data, int typeInfo) throws IOException
    {
        // The low five bits hold the type code.
        short type = (short)(typeInfo & 0x1f);
        // Only the low five bits are compared, so any higher flag bits in typeInfo do not affect
        // the check.
        if (type != 13)
        {
            throw new UnexpectedTypeException(getName(), type, (short)13);
        }
    }

    /**
     * Encode the contents of a date instance in SRVSTREAM V2 format (block information already written).
     *
     * @param data Data stream to write to.
     * @throws IOException
     */
    @Override
    public void encodeSRV2Or3(SRVOutputStream data) throws IOException
    {
        // SRV2 and SRV3 write the code as one unsigned byte, where SRV1 writes an unsigned short,
        // but the code value is the same.
        data.writeUByte((short)13);
    }

    /**
     * Decode the contents of a date instance in SRVSTREAM V2 format (block information already read).
     *
     * @param data Data stream to read from.
     * @throws IOException
     */
    @Override
    public void decodeSRV2Or3(SRVInputStream data, short typeInfo) throws IOException
    {
        // Masks to the low five bits in the same way as the SRV1 decode.
        short type = (short)(typeInfo & 0x1f);
        if (type != 13)
        {
            throw new UnexpectedTypeException(getName(), type, (short)13);
        }
    }
}
