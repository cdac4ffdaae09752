package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.FloatDeclaration;

import java.io.IOException;

/**
 * 4-byte floating point (i.e. Float) declarations.
 */
class FloatDeclarationImpl extends AbstractDeclaration implements FloatDeclaration
{
    private static final long serialVersionUID = -6754038019005299341L;
    
    /** Creates a float declaration of the specified name (package access, use factory).  */
    FloatDeclarationImpl(String name)
    {
        // Type.FLOAT goes with wire code 5, which is used by both the encode and decode methods.
        super(name, Type.FLOAT);
    }

    /**
     * Encode the contents of a float instance in SRVSTREAM V1 format (block information already written).
     *
     * @param data Data stream to write to.
     * @throws IOException
     */
    @Override
    public void encodeSRV1(SRVOutputStream data) throws IOException
    {
        // 5 is the float type code, and the decode methods check for the same value.
        data.writeUShort(5);
    }
    
    /**
     * Decode the contents of a float instance in SRVSTREAM V1 format (block information already read).
     *
     * @param data Data stream to read from.
     * @throws IOException
     */
    @Override
    public void decodeSRV1(SRVInputStream data, int typeInfo) throws IOException
    {
        // The low five bits hold the type code.
        short type = (short)(typeInfo & 0x1f);
        // Only the low five bits of typeInfo are compared with 5.
        if (type != 5)
        {
            throw new UnexpectedTypeException(getName(), type, (short)5);
        }
    }
    
    /**
     * Encode the contents of a float instance in SRVSTREAM V2 and V3 format (block information already written).
     *
     * @param data Data stream to write to.
     * @throws IOException
     */
    @Override
    public void encodeSRV2Or3(SRVOutputStream data) throws IOException
    {
        // SRV2 and SRV3 write the code as one unsigned byte; SRV1 writes an unsigned short.
        data.writeUByte((short)5);
    }
    
    /**
     * Decode the contents of a float instance in SRVSTREAM V2 and V3 format (block information already read).
     *
     * @param data Data stream to read from.
     * @throws IOException
     */
    @Override
    public void decodeSRV2Or3(SRVInputStream data, short typeInfo) throws IOException
    {
        // The same five-bit mask as in the SRV1 decode.
        short type = (short)(typeInfo & 0x1f);
        if (type != 5)
        {
            throw new UnexpectedTypeException(getName(), type, (short)5);
        }
    }
}
