package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.CharDeclaration;

import java.io.IOException;

/**
 * A char type declaration. <br>
 * <br>
 * This class is used to create a character element in a structure.
 */
class CharDeclarationImpl extends AbstractDeclaration implements CharDeclaration {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 1807729392227877446L;

    /**
     * Creates a new instance of {@link CharDeclarationImpl} with the specified name.
     *
     * @param name The element name.
     */
    CharDeclarationImpl(final String name) {
        super(name, Type.CHAR);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeSRV1(SRVOutputStream data) throws IOException {
        // Writes type code 4, the char code, which matches index 4 of the decoding factory table.
        data.writeUShort(4);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void decodeSRV1(final SRVInputStream data, final int typeInfo) throws IOException {
        // Only the low five bits carry the type code; higher bits are ignored here.
        short typeCode = (short) (typeInfo & 0x1f);
        // Any other code means the stream does not describe a char element at this position.
        if (typeCode != 4) {
            throw new UnexpectedTypeException(getName(), typeCode, (short) 4);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeSRV2Or3(final SRVOutputStream data) throws IOException {
        // Same code 4 as SRV 1, written as a single byte for SRV 2 and 3.
        data.writeUByte((short) 4);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void decodeSRV2Or3(final SRVInputStream data, final short typeInfo) throws IOException {
        // The low five bits hold the type code, as in SRV 1.
        short typeCode = (short) (typeInfo & 0x1f);
        if (typeCode != 4) {
            throw new UnexpectedTypeException(getName(), typeCode, (short) 4);
        }
    }
}
