package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.Type;

import java.io.IOException;
import java.io.Serializable;

/**
 * A base element declaration.<br>
 * <br>
 * Declares a data element which is to be contained by a structure, and provides information about the structure of that
 * data element.
 */
abstract class AbstractDeclaration implements Declaration, Serializable {
    /** Serial version */
    private static final long serialVersionUID = 5387620045874776860L;
    /** The element name */
    protected String name;
    /** The element type */
    protected final Type type;
    /** The maximum character length of a declaration name */
    private static final int MAX_NAME_LENGTH = 31;

    /**
     * Creates a new {@link AbstractDeclaration} instance with the specified name and type.
     *
     * @param name The element name.
     * @param type The element type.
     */
    protected AbstractDeclaration(final String name, final Type type) {
        // Type is required for every declaration; checked first so a null type is never stored.
        if (type == null) {
            throw new NullPointerException("type");
        }
        // Only structs may be anonymous; every other type needs a non-empty name.
        if (type != Type.STRUCT) {
            if (name == null) {
                throw new NullPointerException("name; since type != STRUCT");
            }
            if (name.length() == 0) {
                throw new IllegalArgumentException("name; since type != STRUCT");
            }
        }
        // The length limit applies to any non-null name, structs included; 31 characters pass, 32
        // fail.
        if ((name != null) && (name.length() > MAX_NAME_LENGTH)) {
            throw new InvalidNameException("Struct name:  " + name + " exceeded maximum allowed length of " + MAX_NAME_LENGTH);
        }
        this.name = name;
        this.type = type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Type getType() {
        return type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(getName());
        buffer.append("  [");
        buffer.append(getType());
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * Writes the SRV 1 type information of this declaration.
     */
    public abstract void encodeSRV1(SRVOutputStream data) throws IOException;

    /**
     * Reads the SRV 1 declaration data following already read type information.
     */
    public abstract void decodeSRV1(SRVInputStream data, int typeInfo) throws IOException;

    /**
     * Reads the SRV 1 type information and then the declaration data.
     */
    public final void decodeSRV1(SRVInputStream data) throws IOException {
        // SRV 1 type information is read as an unsigned 16-bit value before the declaration data.
        int typeInfo = data.readUShort();
        decodeSRV1(data, typeInfo);
    }

    /**
     * Writes the SRV 2 or 3 type information of this declaration.
     */
    public abstract void encodeSRV2Or3(SRVOutputStream data) throws IOException;

    /**
     * Reads the SRV 2 or 3 declaration data following already read type information.
     */
    public abstract void decodeSRV2Or3(SRVInputStream data, short typeInfo) throws IOException;

    /**
     * Reads the SRV 2 or 3 type information and then the declaration data.
     */
    public final void decodeSRV2Or3(SRVInputStream data) throws IOException {
        // SRV 2 and 3 type information is a single unsigned byte, unlike the 16-bit field of SRV
        // 1.
        short typeInfo = data.readUByte();
        decodeSRV2Or3(data, typeInfo);
    }
}
