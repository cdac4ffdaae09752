package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.ListDeclaration;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;

import java.io.IOException;

/**
 * An SRV implementation of a declaration list.
 */
class ListDeclarationImpl extends AbstractDeclaration implements ListDeclaration {

    /**
     * Constructor.
     * 
     * @param pName the name of the list.
     * @param pDecl the element declaration of the list.
     */
    ListDeclarationImpl(String pName, StructDeclaration pDecl) {
        super(pName, Type.LIST);
        if (pDecl == null){
        	throw new NullPointerException("decl");
        }
        
        // The item declaration must be a StructDeclarationImpl; any other implementation fails
        // here with a ClassCastException.
        decl = (StructDeclarationImpl) pDecl;
    }

    /**
     * Constructor for a list whose item declaration is filled in by decoding.
     * 
     * @param pName the name of the list.
     */
    protected ListDeclarationImpl(String pName) {
        super(pName, Type.LIST);
        // Starts with an empty element struct which is filled in
        // when the real struct is decoded
        this.decl = new StructDeclarationImpl();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.decl.ListDeclaration#getItemDeclaration()
     */
    public StructDeclaration getItemDeclaration() {
        return decl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#encodeSRV1(com.ixravio.
     * system.enterprise.data.internal.SRVOutputStream)
     */
    @Override
    public void encodeSRV1(SRVOutputStream data) throws IOException {
        // The list type code 8 is written before the item struct and must match the code that the
        // decode methods check.
        data.writeUShort(8);
        decl.encodeSRV1(data);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixravio.system.enterprise.data.internal.AbstractDeclaration#decodeSRV1(com.ixravio.system.enterprise.data.internal.SRVInputStream, int)
     */
    @Override
    public void decodeSRV1(SRVInputStream data, int typeInfo) throws IOException {
        // Only the low 5 bits carry the type code; the higher bits of typeInfo are ignored here.
        short type = (short) (typeInfo & 0x1f);
        if (type != 8) {
            throw new UnexpectedTypeException(getName(), type, (short) 8);
        }
        decl.decodeSRV1(data);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#encodeSRV2Or3(com.ixravio.
     * system.enterprise.data.internal.SRVOutputStream)
     */
    @Override
    public void encodeSRV2Or3(SRVOutputStream data) throws IOException {
        // SRV2 and SRV3 write the type code as a single unsigned byte, where SRV1 writes an
        // unsigned short.
        data.writeUByte((short) 8);
        decl.encodeSRV2Or3(data);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#decodeSRV2Or3(com.ixravio.system.enterprise.data.internal.SRVInputStream, short)
     */
    @Override
    public void decodeSRV2Or3(SRVInputStream data, short typeInfo) throws IOException{
        short type = (short) (typeInfo & 0x1f);
        if (type != 8) {
            throw new UnexpectedTypeException(getName(), type, (short) 8);
        }
        decl.decodeSRV2Or3(data);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        String br = System.getProperty("line.separator"); 
        StringBuilder buf = new StringBuilder();
        
        buf.append(getName());
        buf.append("  [");
        buf.append(getType());
        buf.append(":");
        buf.append(decl.getSize());
        buf.append("]");
        buf.append(br);

        buf.append("{");
        buf.append(br);
        //recursive
        buf.append(decl);
        buf.append("}");
        buf.append(br);

        return buf.toString();
    }

    /**
     * The declaration of items within the list
     */
    private final StructDeclarationImpl decl;

    /**
     * For serialization control
     */
    private static final long serialVersionUID = -1497404357277315466L;
}
