package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.ElementNotFoundException;
import com.ixravio.system.enterprise.data.IncompatibleTypeException;
import com.ixravio.system.enterprise.data.IndexOutOfRangeException;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.Sequence;
import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.DynListDeclaration;
import com.ixravio.system.enterprise.data.decl.ListDeclaration;
import com.ixravio.system.enterprise.data.decl.StringDeclaration;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.enterprise.data.util.SRVListUtilities;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;

import java.util.Date;

/**
 * Instances are accessed thru the <code>getXxx()</code> and <code>setXxx()</code> methods. The
 * method verifies the type of the field specified.
 * <p>
 * If a field is not set, reading it returns the default for the type. If no default is defined
 * for the type, <code>null</code> is returned.
 * <p>
 * <table border="1">
 * <tr>
 * <th>Property</th>
 * <th>Type</th>
 * <th>Default Value</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>ASIS</td>
 * <td>byte[]</td>
 * <td><code>SRV.DEFAULT_ASIS</code></td>
 * <td>opaque binary data</td>
 * </tr>
 * <tr>
 * <td>CHAR</td>
 * <td>char</td>
 * <td>'\0'</td>
 * <td>signed character</td>
 * </tr>
 * <tr>
 * <td>DATE</td>
 * <td>Date</td>
 * <td>null</td>
 * <td>date+time with millisecond granularity</td>
 * </tr>
 * <tr>
 * <td>DOUBLE</td>
 * <td>double</td>
 * <td>0.0</td>
 * <td>64 bit floating point</td>
 * </tr>
 * <tr>
 * <td>FLOAT</td>
 * <td>float</td>
 * <td>0.0</td>
 * <td>32 bit floating point</td>
 * </tr>
 * <tr>
 * <td>LIST</td>
 * <td>Sequence</td>
 * <td>empty sequence, created on first access</td>
 * <td>sequence of structs which all contain the identical child fields</td>
 * </tr>
 * <tr>
 * <td>DYNLIST</td>
 * <td>Sequence</td>
 * <td>empty sequence, created on first access</td>
 * <td>sequence of structs whose declaration is given when the list is set</td>
 * </tr>
 * <tr>
 * <td>LONG</td>
 * <td>long</td>
 * <td>0</td>
 * <td>signed integer</td>
 * </tr>
 * <tr>
 * <td>POINTER</td>
 * <td>Instance</td>
 * <td>null</td>
 * <td>reference to another instance</td>
 * </tr>
 * <tr>
 * <td>SHORT</td>
 * <td>int</td>
 * <td>0</td>
 * <td>signed integer</td>
 * </tr>
 * <tr>
 * <td>STRING</td>
 * <td>String</td>
 * <td>""</td>
 * <td>character string</td>
 * </tr>
 * <tr>
 * <td>STRUCT</td>
 * <td>Instance</td>
 * <td>empty instance, created on first access</td>
 * <td>structure with named fields, any of which may or may not be set.</td>
 * </tr>
 * <tr>
 * <td>UCHAR</td>
 * <td>char</td>
 * <td>'\0'</td>
 * <td>unsigned character</td>
 * </tr>
 * <tr>
 * <td>ULONG</td>
 * <td>long</td>
 * <td>0</td>
 * <td>unsigned integer</td>
 * </tr>
 * <tr>
 * <td>USHORT</td>
 * <td>int</td>
 * <td>0</td>
 * <td>unsigned integer</td>
 * </tr>
 * </table>
 */
class InstanceImpl implements Instance {

    /**
     * A specialized multi-typed Object[] fields. The typed get/set methods do the casting.
     */
    protected final Object[] fields;

    /**
     * Reference to our declaration.
     */
    protected final StructDeclarationImpl decl;

    /**
     * Constructor.
     * 
     * @param pDecl the struct declaration describing the fields of this instance.
     */
    InstanceImpl(StructDeclaration pDecl) {
        // The declaration must be the concrete StructDeclarationImpl; any other StructDeclaration
        // fails the cast below with a ClassCastException.
        assert pDecl != null;
        decl = (StructDeclarationImpl) pDecl;
        int size = pDecl.getSize();
        // A zero-field declaration shares the single static empty array instead of allocating one;
        // nothing is ever stored into it, so sharing is harmless.
        fields = (0 == size) ? EMPTY_OBJECTS : new Object[size];
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#clear()
     */
    public void clear() {
        // Clearing only nulls the slots, so every getter falls back to its type default and LIST,
        // DYNLIST and STRUCT fields are rebuilt empty on their next access.
        int length = fields.length;
        for (int n = 0; n < length; n++) {
            fields[n] = null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#clear(int)
     */
    public void clear(int index) throws IndexOutOfRangeException  {
        // The bounds check runs against the declaration size, so an index outside it throws
        // IndexOutOfRangeException rather than ArrayIndexOutOfBoundsException.
        verifyIndex(index);
        fields[index] = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#clear(java.lang.String)
     */
    public void clear(String name) throws ElementNotFoundException {
        // An unknown name throws ElementNotFoundException from the declaration before the array is
        // touched.
        fields[decl.getIndex(name)] = null;
    }

    
    
    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.Instance#exists(java.lang.String)
     */
    public boolean exists(String name){
    	return hasField(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#hasField(java.lang.String)
     */
    public boolean hasField(String name) {
        return decl.exists(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#hasField(int)
     */
    public boolean hasField(int index) {
        // A negative index is an error, while an index past the end just answers false; for
        // example, with 3 fields, 3 gives false and -1 throws.
        if (index < 0) {
            throw new IndexOutOfRangeException(index);
        }
        return index < fields.length;
    }

    // Getters

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getAsIs(int)
     */
    public byte[] getAsIs(int index) throws IndexOutOfRangeException ,  IncompatibleTypeException {
        // The type check comes before the array read, so a wrong index or type never reaches the
        // cast below.
        verify(index, Type.ASIS);
        Object field = fields[index];
        // An unset field returns the shared SRV.DEFAULT_ASIS array rather than null.
        return (field == null) ? SRV.DEFAULT_ASIS : (byte[]) (byte[]) field;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixravio.system.enterprise.data.Instance#getAsIs(java.lang.String)
     */
    public byte[] getAsIs(String name) throws ElementNotFoundException ,  IncompatibleTypeException {
        return getAsIs(decl.getIndex(name));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getChar(int)
     */
    public char getChar(int index) throws IndexOutOfRangeException ,  IncompatibleTypeException {
        verify(index, Type.CHAR);
        Object field = fields[index];
        return (field == null) ? '\0' : ((Character) field).charValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getChar(java.lang.String)
     */
    public char getChar(String name) throws ElementNotFoundException ,  IncompatibleTypeException {
        return getChar(decl.getIndex(name));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getDate(int)
     */
    public Date getDate(int index) throws IndexOutOfRangeException , IncompatibleTypeException {
        verify(index, Type.DATE);
        // DATE has no default, so an unset field returns null.
        return (Date) fields[index];
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getDate(java.lang.String)
     */
    public Date getDate(String name) throws ElementNotFoundException , IncompatibleTypeException {
        return getDate(decl.getIndex(name));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getDeclaration()
     */
    public StructDeclaration getDeclaration() {
        return decl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getDeclaration(int)
     */
    public Declaration getDeclaration(int index) throws IndexOutOfRangeException {
        return decl.getElement(index);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getDeclaration(java.lang.String)
     */
    public Declaration getDeclaration(String name) throws ElementNotFoundException {
        return decl.getElement(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getDouble(int)
     */
    public double getDouble(int index) throws IndexOutOfRangeException , IncompatibleTypeException {
        verify(index, Type.DOUBLE);
        Object field = fields[index];
        return (field == null) ? 0.0 : ((Double) field).doubleValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixravio.system.enterprise.data.Instance#getDouble(java.lang.String)
     */
    public double getDouble(String name) throws ElementNotFoundException , IncompatibleTypeException {
        return getDouble(decl.getIndex(name));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getFloat(int)
     */
    public float getFloat(int index) throws IndexOutOfRangeException , IncompatibleTypeException {
        verify(index, Type.FLOAT);
        Object field = fields[index];
        return (field == null) ? 0.0f : ((Float) field).floatValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getFloat(java.lang.String)
     */
    public float getFloat(String name) throws ElementNotFoundException ,  IncompatibleTypeException {
        return getFloat(decl.getIndex(name));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getIndex(java.lang.String)
     */
    public int getIndex(String name) throws ElementNotFoundException {
        return decl.getIndex(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getList(int)
     */
    public Sequence getList(int index) throws IndexOutOfRangeException , IncompatibleTypeException {
        // Both LIST and DYNLIST are accepted here, so the shared verify with its single expected
        // type cannot be used.
        Declaration elemDecl = decl.getElement(index);
        Type type = elemDecl.getType();
        if ((type != Type.LIST) && (type != Type.DYNLIST)) {
            // The exception names DYNLIST as the expected type even when the caller could have
            // meant LIST.
            throw new IncompatibleTypeException(elemDecl.getName(), index, type,
                    Type.DYNLIST);
        }
        // Lazy creation of the list fields
        synchronized(this){
	        if (fields[index] == null) {
	
	            if (type == Type.LIST) {
	                ListDeclaration ldecl = (ListDeclaration) elemDecl;
	                // A LIST sequence takes its item declaration from the field's declaration, so
	                // every item has the same struct layout.
	                fields[index] = new SequenceImpl(ldecl.getItemDeclaration());
	            } else {
	                assert (type == Type.DYNLIST);
	                // A DYNLIST read before setList gets a sequence built without any item
	                // declaration.
	                fields[index] = new SequenceImpl();
	            }
	        }
	        return (Sequence) fields[index];
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getList(java.lang.String)
     */
    public Sequence getList(String name) throws ElementNotFoundException , IncompatibleTypeException {
        return getList(decl.getIndex(name));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getLong(int)
     */
    public long getLong(int index) throws IndexOutOfRangeException ,  IncompatibleTypeException {
        verify(index, Type.LONG);
        Object field = fields[index];
        return (field == null) ? 0L : ((Long) field).longValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getLong(java.lang.String)
     */
    public long getLong(String name) throws ElementNotFoundException ,  IncompatibleTypeException {
        return getLong(decl.getIndex(name));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getPointer(int)
     */
    public Instance getPointer(int index) throws IndexOutOfRangeException , IncompatibleTypeException {
        verify(index, Type.POINTER);
        // POINTER has no default, so an unset field returns null.
        return (Instance) fields[index];
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixravio.system.enterprise.data.Instance#getPointer(java.lang.String)
     */
    public Instance getPointer(String name) throws ElementNotFoundException ,  IncompatibleTypeException {
        return getPointer(decl.getIndex(name));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getShort(int)
     */
    public int getShort(int index) throws IndexOutOfRangeException ,  IncompatibleTypeException {
        verify(index, Type.SHORT);
        Object field = fields[index];
        return (field == null) ? 0 : ((Integer) field).intValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getShort(java.lang.String)
     */
    public int getShort(String name) throws ElementNotFoundException ,  IncompatibleTypeException {
        return getShort(decl.getIndex(name));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getString(int)
     */
    public String getString(int index) throws IndexOutOfRangeException ,  IncompatibleTypeException {
        verify(index, Type.STRING);
        Object field = fields[index];
        // An unset string reads as "", never null; setString refuses null, so a stored value is
        // never null either.
        return (field == null) ? "" : (String) fields[index];
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getString(java.lang.String)
     */
    public String getString(String name) throws ElementNotFoundException ,  IncompatibleTypeException {
        return getString(decl.getIndex(name));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getStruct(int)
     */
    public Instance getStruct(int index) throws IndexOutOfRangeException ,  IncompatibleTypeException {
        verify(index, Type.STRUCT);
    	// As in getList, the lock makes the lazily created child instance unique per field.
    	synchronized(this){
	        if (fields[index] == null) {
	            StructDeclaration sdecl = (StructDeclaration) decl.getElement(index);
	            // The child instance is built from the field's own struct declaration, so it
	            // starts with every field unset.
	            fields[index] = sdecl.createInstance();
	        }
	        return (Instance) fields[index];
    	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getStruct(java.lang.String)
     */
    public Instance getStruct(String name) throws ElementNotFoundException ,  IncompatibleTypeException {
        return getStruct(decl.getIndex(name));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getType(int)
     */
    public Type getType(int index) throws IndexOutOfRangeException {
        Declaration elemDecl = decl.getElement(index);
        return elemDecl.getType();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getType(java.lang.String)
     */
    public Type getType(String name) throws ElementNotFoundException {
        return getType(decl.getIndex(name));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getUChar(int)
     */
    public char getUChar(int index) throws IndexOutOfRangeException , IncompatibleTypeException {
        verify(index, Type.UCHAR);
        Object field = fields[index];
        return (field == null) ? '\0' : ((Character) field).charValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getUChar(java.lang.String)
     */
    public char getUChar(String name) throws ElementNotFoundException , IncompatibleTypeException {
        return getUChar(decl.getIndex(name));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getULong(int)
     */
    public long getULong(int index) throws IndexOutOfRangeException ,  IncompatibleTypeException {
        verify(index, Type.ULONG);
        Object field = fields[index];
        return (field == null) ? 0L : ((Long) field).longValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getULong(java.lang.String)
     */
    public long getULong(String name) throws ElementNotFoundException ,  IncompatibleTypeException {
        return getULong(decl.getIndex(name));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getUShort(int)
     */
    public int getUShort(int index) throws IndexOutOfRangeException ,  IncompatibleTypeException {
        verify(index, Type.USHORT);
        Object field = fields[index];
        return (field == null) ? 0 : ((Integer) field).intValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#getUShort(java.lang.String)
     */
    public int getUShort(String name) throws ElementNotFoundException , IncompatibleTypeException {
        return getUShort(decl.getIndex(name));
    }

    // Setters

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#setAsIs(int, byte[])
     */
    public void setAsIs(int index, byte[] value) throws IndexOutOfRangeException ,  IncompatibleTypeException {
        // A null value is refused up front; clear is the way to unset an ASIS field.
        if (value == null) {
            throw new NullPointerException("value");
        }

        verify(index, Type.ASIS);
        fields[index] = value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixravio.system.enterprise.data.Instance#setAsIs(java.lang.String,
     * byte[])
     */
    public void setAsIs(String name, byte[] value) throws ElementNotFoundException ,  IncompatibleTypeException {
        setAsIs(decl.getIndex(name), value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#setChar(int, char)
     */
    public void setChar(int index, char value) throws IndexOutOfRangeException , IncompatibleTypeException {
        verify(index, Type.CHAR);
        // The char is autoboxed to a Character, which is the type getChar casts back to.
        fields[index] = value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#setChar(java.lang.String,
     * char)
     */
    public void setChar(String name, char value) throws ElementNotFoundException ,  IncompatibleTypeException {
        setChar(decl.getIndex(name), value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#setDate(int,
     * java.util.Date)
     */
    public void setDate(int index, Date value) throws IndexOutOfRangeException , IncompatibleTypeException {
        verify(index, Type.DATE);
        // A null date is accepted and reads back as null, the same as an unset field.
        fields[index] = value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixravio.system.enterprise.data.Instance#setDate(java.lang.String, java.util.Date)
     */
    public void setDate(String name, Date value) throws ElementNotFoundException , IncompatibleTypeException {
        setDate(decl.getIndex(name), value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#setDouble(int, double)
     */
    public void setDouble(int index, double value) throws IndexOutOfRangeException ,  IncompatibleTypeException {
        verify(index, Type.DOUBLE);
        fields[index] = value; // autobox
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixravio.system.enterprise.data.Instance#setDouble(java.lang.String,
     * double)
     */
    public void setDouble(String name, double value) throws ElementNotFoundException , IncompatibleTypeException {
        setDouble(decl.getIndex(name), value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#setFloat(int, float)
     */
    public void setFloat(int index, float value) throws IndexOutOfRangeException , IncompatibleTypeException {
        verify(index, Type.FLOAT);
        fields[index] = value; // autobox
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixravio.system.enterprise.data.Instance#setFloat(java.lang.String, float)
     */
    public void setFloat(String name, float value) throws ElementNotFoundException , IncompatibleTypeException {
        setFloat(decl.getIndex(name), value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#setList(int,
     * com.ixravio.system.enterprise.data.decl.StructDeclaration)
     */
    public Sequence setList(int index, StructDeclaration sdecl) throws IndexOutOfRangeException , IncompatibleTypeException {
        // The null check comes first, so a null declaration throws NullPointerException even when
        // the index or type is wrong.
        if (sdecl == null) {
            throw new NullPointerException("sdecl");
        }
        verify(index, Type.DYNLIST);
        // Every call replaces any existing sequence, so items already added through an earlier
        // setList or getList are dropped.
        fields[index] = new SequenceImpl(sdecl);
        
        //Warn if we are exceeding 64 K
        int listSize = sdecl.getSize();
        // Going over the threshold only writes a warning; the list is still installed and
        // returned.
        if(SRVListUtilities.exceeds64KWarnThreshold(listSize)){
        	// This cast is safe only because verify above has already confirmed the field is a
        	// DYNLIST.
        	DynListDeclaration ldecl = (DynListDeclaration) decl.getElement(index);
        	logger.log(InstanceImpl.class.getName() + ".log.64k_limit_warning", decl.getName(), 
        			ldecl.getName(), Integer.toString(listSize), 
        			Integer.toString(SRVListUtilities.getThresholdLimit()));
        }
        
        return (Sequence) fields[index];
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixravio.system.enterprise.data.Instance#setList(java.lang.String,
     * com.ixravio.system.enterprise.data.decl.StructDeclaration)
     */
    public Sequence setList(String name, StructDeclaration decl)throws ElementNotFoundException ,  IncompatibleTypeException {
        // The parameter decl hides the field, so this.decl is needed to look up the index in this
        // instance's own declaration.
        return setList(this.decl.getIndex(name), decl);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#setLong(int, long)
     */
    public void setLong(int index, long value) throws IndexOutOfRangeException ,  IncompatibleTypeException {
        verify(index, Type.LONG);
        fields[index] = value; // autobox
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#setLong(java.lang.String,
     * long)
     */
    public void setLong(String name, long value) throws ElementNotFoundException ,  IncompatibleTypeException {
        setLong(decl.getIndex(name), value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixravio.system.enterprise.data.Instance#setPointer(int, com.ixravio.system
     * .enterprise.data.Instance)
     */
    public void setPointer(int index, Instance value) throws IndexOutOfRangeException ,  IncompatibleTypeException {
        verify(index, Type.POINTER);
        // A null pointer is accepted and reads back as null.
        fields[index] = value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixravio.system.enterprise.data.Instance#setPointer(java.lang.String,
     * com.ixravio.system.enterprise.data.Instance)
     */
    public void setPointer(String name, Instance value) throws ElementNotFoundException ,  IncompatibleTypeException {
        setPointer(decl.getIndex(name), value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#setShort(int, int)
     */
    public void setShort(int index, int value) throws IndexOutOfRangeException ,  IncompatibleTypeException {
        verify(index, Type.SHORT);
        // Nothing here checks the value against any 16-bit range; the full int is stored as is.
        fields[index] = value; // autobox
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#setShort(java.lang.String,
     * int)
     */
    public void setShort(String name, int value) throws ElementNotFoundException ,  IncompatibleTypeException {
        setShort(decl.getIndex(name), value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#setString(int,
     * java.lang.String)
     */
    public void setString(int index, String value) throws IndexOutOfRangeException , IncompatibleTypeException {
        // The null check comes before verify, so null throws NullPointerException even for a bad
        // index or type.
        if (value == null) {
            throw new NullPointerException();
        }
        verify(index, Type.STRING);
        fields[index] = value;

        // This cast is safe only because verify above has already confirmed the field is a STRING.
        StringDeclaration sdecl = (StringDeclaration) decl.getElement(index);
        // A size of 0 means no limit. An over-long value is still stored and only logged; for
        // example, 12 characters into a size-10 field is kept and logs 12 and 10.
        if ((sdecl.getSize() > 0) && (value.length() > sdecl.getSize())) {
            logger.log(InstanceImpl.class.getName() + ".log.string_too_long", 
                    value, Integer.valueOf(value.length()), 
                    sdecl.getName(), 
                    Integer.valueOf(sdecl.getSize()));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#setString(java.lang.String,
     * java.lang.String)
     */
    public void setString(String name, String value) throws ElementNotFoundException , IncompatibleTypeException {
        setString(decl.getIndex(name), value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#setUChar(int, char)
     */
    public void setUChar(int index, char value) throws IndexOutOfRangeException , IncompatibleTypeException {
        verify(index, Type.UCHAR);
        fields[index] = value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixravio.system.enterprise.data.Instance#setUChar(java.lang.String, char)
     */
    public void setUChar(String name, char value) throws ElementNotFoundException ,  IncompatibleTypeException {
        setUChar(decl.getIndex(name), value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#setULong(int, long)
     */
    public void setULong(int index, long value) throws IndexOutOfRangeException ,  IncompatibleTypeException {
        verify(index, Type.ULONG);
        fields[index] = value; // autobox
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#setULong(java.lang.String,
     * long)
     */
    public void setULong(String name, long value) throws ElementNotFoundException ,  IncompatibleTypeException {
        setULong(decl.getIndex(name), value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixravio.system.enterprise.data.Instance#setUShort(int, int)
     */
    public void setUShort(int index, int value) throws IndexOutOfRangeException ,  IncompatibleTypeException {
        verify(index, Type.USHORT);
        // As with setShort, the stored int is not limited to an unsigned 16-bit range.
        fields[index] = value; // autobox
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixravio.system.enterprise.data.Instance#setUShort(java.lang.String, int)
     */
    public void setUShort(String name, int value) throws ElementNotFoundException ,  IncompatibleTypeException {
        setUShort(decl.getIndex(name), value);
    }

    // Private

    /**
     * Verifies that the specified <code>index</code> of the field is in bounds of the declared
     * fields.
     * 
     * @param index the index of the field.
     * @throws IndexOutOfRangeException the index of the field is not in bounds
     */
    private void verifyIndex(int index) throws IndexOutOfRangeException {
        // The bound is the declared size, which the constructor also used as the length of the
        // fields array.
        if ((index < 0) || (index >= decl.getSize())) {
            throw new IndexOutOfRangeException(index);
        }
    }

    /**
     * Verifies that the field at the specified <code>index</code> is declared with the
     * <code>expectedType</code>.
     * 
     * @param index the index of the field.
     * @param expectedType the type the field must be declared with.
     * @throws IncompatibleTypeException the field at the specified <code>index</code> doesn't
     * agree with the <code>expectedType</code>.
     */
    private void verify(int index, Type expectedType) throws IndexOutOfRangeException , IncompatibleTypeException {
        // An out-of-range index is rejected by the declaration's getElement before any type
        // comparison is made.
        Declaration elemDecl = decl.getElement(index);
        Type actualType = elemDecl.getType();
        // Types must match exactly; there is no widening, so, for example, a SHORT field cannot be
        // read with getLong.
        if (actualType != expectedType) {
            throw new IncompatibleTypeException(elemDecl.getName(), index, actualType, expectedType);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return DefaultFormatterFactory.createDefaultFormatter().format(this);
    }
    
   
    /**
     * An empty <code>Object</code> array used when creating field arrays. We don't verify that
     * fields are allocated so we don't care that this is static and shared among several
     * instances. Note that it is immutable and should remain that way.
     */
    private static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * For serialization control.
     */
    private static final long serialVersionUID = 800532929329420515L;
    
    
    /**
     * Local logger.
     */
    private static final Logger logger = LoggerManager.getManager().getLogger(InstanceImpl.class);
    
}
