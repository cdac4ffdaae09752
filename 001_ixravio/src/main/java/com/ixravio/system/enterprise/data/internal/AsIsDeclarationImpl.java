package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.AsIsDeclaration;

import java.io.IOException;

/**
 * An asis type declaration. <br>
 * <br>
 * This class is used to create an asis element in a structure.
 */
class AsIsDeclarationImpl extends AbstractDeclaration implements AsIsDeclaration {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = -7720136392065384137L;

    /**
     * Creates a new instance of {@link AsIsDeclarationImpl} with the specified name.
     *
     * @param name The element name.
     */
    AsIsDeclarationImpl(final String name) {
        super(name, Type.ASIS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeSRV1(SRVOutputStream data) throws IOException {
        // Writes type code 7, the asis code, which matches index 7 of the decoding factory table.
        data.writeUShort(7);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void decodeSRV1(final SRVInputStream data, final int typeInfo) throws IOException {
        // Only the low five bits carry the type code; higher bits are ignored here.
        short typeCode = (short) (typeInfo & 0x1f);
        // Any other code means the stream does not describe an asis element at this position.
        if (typeCode != 7) {
            throw new UnexpectedTypeException(getName(), typeCode, (short) 7);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeSRV2Or3(final SRVOutputStream data) throws IOException {
        // Same code 7 as SRV 1, written as a single byte for SRV 2 and 3.
        data.writeUByte((short) 7);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void decodeSRV2Or3(final SRVInputStream data, final short typeInfo) throws IOException {
        // The low five bits hold the type code, as in SRV 1.
        short typeCode = (short) (typeInfo & 0x1f);
        if (typeCode != 7) {
            throw new UnexpectedTypeException(getName(), typeCode, (short) 7);
        }
    }
}
