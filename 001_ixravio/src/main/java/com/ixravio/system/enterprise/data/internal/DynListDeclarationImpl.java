package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.DynListDeclaration;

import java.io.IOException;

/**
 * Dynamic list declarations.
 */
class DynListDeclarationImpl extends AbstractDeclaration implements DynListDeclaration
{
    private static final long serialVersionUID = -5347485177251152132L;
    
    /** Creates a dynamic list declaration of the specified name (package access, use factory).  */
    DynListDeclarationImpl(String name)
    {
        // Type.DYNLIST goes with wire code 14, which is used by both the encode and decode
        // methods.
        super(name, Type.DYNLIST);
    }

    /**
     * Encode the contents of a dynamic list instance in SRVSTREAM V1 format (block information already written).
     *
     * @param data Data stream to write to.
     * @throws IOException
     */
    @Override
    public void encodeSRV1(SRVOutputStream data) throws IOException
    {
        // 14 is the dynamic list type code, and the decode methods check for the same value.
        data.writeUShort(14);
    }
    
    /**
     * Decode the contents of a dynamic list instance in SRVSTREAM V1 format (block information already read).
     *
     * @param data Data stream to read from.
     * @throws IOException
     */
    @Override
    public void decodeSRV1(SRVInputStream data, int typeInfo) throws IOException
    {
        // The low five bits hold the type code.
        short type = (short)(typeInfo & 0x1f);
        // Only the low five bits of typeInfo are compared with 14.
        if (type != 14)
        {
            throw new UnexpectedTypeException(getName(), type, (short)14);
        }
    }
    
    /**
     * Encode the contents of a dynamic list instance in SRVSTREAM V2 format (block information already written).
     *
     * @param data Data stream to write to.
     * @throws IOException
     */
    @Override
    public void encodeSRV2Or3(SRVOutputStream data) throws IOException
    {
        // SRV2 and SRV3 write the code as one unsigned byte; SRV1 writes an unsigned short.
        data.writeUByte((short)14);
    }
    
    /**
     * Decode the contents of a dynamic list instance in SRVSTREAM V2 format (block information already read).
     *
     * @param data Data stream to read from.
     * @throws IOException
     */
    @Override
    public void decodeSRV2Or3(SRVInputStream data, short typeInfo) throws IOException
    {
        // The same five-bit mask as in the SRV1 decode.
        short type = (short)(typeInfo & 0x1f);
        if (type != 14)
        {
            throw new UnexpectedTypeException(getName(), type, (short)14);
        }
    }
}
