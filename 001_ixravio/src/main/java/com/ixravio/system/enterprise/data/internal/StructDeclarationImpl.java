/*
 * Declares a STRUCT, an ordered list of named member declarations, each of which may itself be a
 * struct, and encodes or decodes that whole tree in the SRV formats. The members sit behind a
 * small Elements strategy chosen by the constructor: a validated array, a validated list or a
 * shared empty set, and every lookup is delegated to it. Encoding writes the struct's own type
 * code and member count, then each member's name followed by the member's own encoding, so nested
 * structs recurse. Decoding reverses this: it picks a factory from each member's type info,
 * creates the member, and lets it read the rest.
 */
package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.ElementNotFoundException;
import com.ixravio.system.enterprise.data.IndexOutOfRangeException;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.util.ArraySet;
import com.ixravio.system.util.io.NativeTypes;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class StructDeclarationImpl extends AbstractDeclaration implements StructDeclaration {

    private static final long serialVersionUID = 4961460116396985564L;

    /**
     * Replaced as a whole, never edited in place; decoding swaps in a new Elements only once all
     * members have been read.
     */
    private Elements elements;

    StructDeclarationImpl() {
        this((String) null);
    }

    StructDeclarationImpl(String name) {
        super(name, Type.STRUCT);
        // A struct built from a name alone starts with no members; decoding can fill them in
        // later.
        this.elements = EmptyElements.getInstance();
    }

    StructDeclarationImpl(String name, Declaration[] elements) {
        super(name, Type.STRUCT);
        // ArrayElements checks the members here, so a null member, a duplicate name or an unnamed
        // nested struct makes construction throw.
        this.elements = new ArrayElements(elements);
    }

    StructDeclarationImpl(Declaration[] elements) {
        this(null, elements);
    }

    StructDeclarationImpl(String name, List<Declaration> elements) {
        super(name, Type.STRUCT);
        this.elements = new ListElements(elements);
    }

    StructDeclarationImpl(List<Declaration> elements) {
        this(null, elements);
    }

    /*
     * Interface: Declaration
     */

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.Declaration#createInstance()
     */
    @Override
    public final Instance createInstance() {
        // Being final, this always produces an InstanceImpl built from this declaration.
        return new InstanceImpl(this);
    }

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.decl.StructDeclaration#getElement(int)
     */
    @Override
    public Declaration getElement(int index) throws IndexOutOfRangeException {
        return elements.getElement(index);
    }

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.decl.StructDeclaration#getElement(java.lang.String)
     */
    @Override
    public Declaration getElement(String name) throws ElementNotFoundException {
        return elements.getElement(name);
    }

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.decl.StructDeclaration#getElements()
     */
    @Override
    public List<Declaration> getElements() {
        return elements.getElements();
    }

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.decl.StructDeclaration#getIndex(java.lang.String)
     */
    @Override
    public int getIndex(String name) throws ElementNotFoundException {
        return elements.getIndex(name);
    }

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.decl.StructDeclaration#getSize()
     */
    @Override
    public int getSize() {
        return elements.getSize();
    }

    /**
     * Reports absence as false rather than as an exception, using the same
     * exact-then-case-insensitive rule as getIndex.
     */
    protected boolean exists(String name) {
        return elements.exists(name);
    }

    /*
     * SRV1
     */

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#encodeSRV1(com.ixravio.system.enterprise.data.internal.SRVOutputStream)
     */
    @Override
    public void encodeSRV1(SRVOutputStream data) throws IOException {
        // SRV1 layout: type code 9 and the member count as unsigned shorts, then for each member a
        // terminated name and the member's own encoding. Example: members a (SHORT) and b (ULONG)
        // write 9, 2, "a", 2, "b", 12.
        data.writeUShort(9);

        int size = getSize();
        data.writeUShort(size);

        for (int n = 0; n < size; n++) {
            // The cast holds only for members built on AbstractDeclaration; any other Declaration
            // class here raises ClassCastException.
            AbstractDeclaration decl = (AbstractDeclaration) getElement(n);
            data.writeStringTerminated(decl.getName(), NativeTypes.CHARACTER_SET);
            decl.encodeSRV1(data);
        }
    }

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#decodeSRV1(com.ixravio.system.enterprise.data.internal.SRVInputStream, int)
     */
    @Override
    public void decodeSRV1(SRVInputStream data, int typeInfo) throws IOException {
        // Cleared before the type check, so a failed or partial decode leaves an empty struct and
        // never old members mixed with new ones.
        this.elements = EmptyElements.getInstance();

        short typeCode = (short) (typeInfo & 0x1f);
        if (typeCode != 9) {
            throw new UnexpectedTypeException(getName(), typeCode, (short) 9);
        }

        int size = data.readUShort();
        // A count of 0 keeps the shared empty set rather than an empty array.
        if (size > 0) {
            Declaration[] decls = new Declaration[size];
            for (int n = 0; n < size; n++) {
                // Each member is stored as its name, then its type info as an unsigned short, then
                // whatever that member type reads for itself.
                String name = data.readStringTerminated(32, NativeTypes.CHARACTER_SET);
                int innerTypeInfo = data.readUShort();
                // SRV.extractType maps the type info to a Type, so the matching factory can create
                // an empty declaration with this name; that declaration then decodes its own
                // parameters, recursing for nested structs.
                AbstractDeclarationFactory factory = AbstractDeclarationFactory.getFactory(SRV.extractType((short) innerTypeInfo));
                AbstractDeclaration decl = factory.createDeclaration(name);
                decl.decodeSRV1(data, innerTypeInfo);
                decls[n] = decl;
            }

            // Building ArrayElements validates the decoded members, so duplicate names or an
            // unnamed nested struct in the stream raise IllegalArgumentException here.
            this.elements = new ArrayElements(decls);
        }
    }

    /*
     * SRV2 and SRV3
     */

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#encodeSRV2Or3(com.ixravio.system.enterprise.data.internal.SRVOutputStream)
     */
    @Override
    public void encodeSRV2Or3(SRVOutputStream data) throws IOException {
        // Example: 3 members give 0x09 and then the byte 3; 300 members give 0x49 and then 300 as
        // an unsigned short; no members give just 0x29.
        short typeCode = 9;

        // 0x20 marks an empty struct, 0x40 a size written as an unsigned short
        int size = getSize();
        if (size == 0) {
            typeCode |= 0x20;
        } else if (size > 255) {
            typeCode |= 0x40;
        }

        data.writeUByte(typeCode);

        if (size > 0) {
            if (size > 255) {
                data.writeUShort(size);
            } else {
                data.writeUByte((short) size);
            }

            for (int n = 0; n < size; n++) {
                AbstractDeclaration decl = (AbstractDeclaration) getElement(n);
                String name = decl.getName();
                // Each member name is written as a one-byte length followed by its characters,
                // with no name bytes for an empty name; the decoder rejects lengths above 31.
                int length = name.length();
                data.writeUByte((short) length);
                if (length > 0) {
                    data.writeString(name, NativeTypes.CHARACTER_SET);
                }
                decl.encodeSRV2Or3(data);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#decodeSRV2Or3(com.ixravio.system.enterprise.data.internal.SRVInputStream, short)
     */
    @Override
    public void decodeSRV2Or3(SRVInputStream data, short typeInfo) throws IOException {
        this.elements = EmptyElements.getInstance();

        short typeCode = (short) (typeInfo & 0x1f);
        if (typeCode != 9) {
            throw new UnexpectedTypeException(getName(), typeCode, (short) 9);
        }

        // With the 0x20 flag the struct has no members and nothing more is read; otherwise the
        // count takes one byte, or two bytes when 0x40 is set.
        if ((typeInfo & 0x20) == 0) {
            int size;
            if ((typeInfo & 0x40) != 0) {
                size = data.readUShort();
            } else {
                size = data.readUByte();
            }

            Declaration[] decls = new Declaration[size];
            for (int n = 0; n < size; n++) {
                short nameLen = data.readUByte();
                // The over-long name is still read so that the exception can report it.
                if (nameLen > 31) {
                    throw new NameTooLongException(data.readString(nameLen, NativeTypes.CHARACTER_SET), 31);
                } else {
                    String name = data.readString(nameLen, NativeTypes.CHARACTER_SET);
                    // In SRV2 and SRV3 the member's type info is a single unsigned byte, where
                    // SRV1 uses an unsigned short.
                    short innerTypeInfo = data.readUByte();
                    AbstractDeclarationFactory factory = AbstractDeclarationFactory.getFactory(SRV.extractType(innerTypeInfo));
                    AbstractDeclaration decl = factory.createDeclaration(name);
                    decl.decodeSRV2Or3(data, innerTypeInfo);
                    decls[n] = decl;
                }
            }

            // A zero count read without the 0x20 flag yields an empty ArrayElements rather than
            // the shared empty set.
            this.elements = new ArrayElements(decls);
        }
    }

    /* (non-Javadoc)
     * @see com.ixravio.system.enterprise.data.internal.AbstractDeclaration#toString()
     */
    @Override
    public String toString() {
        // The text comes from the package's default formatter rather than from the members
        // directly.
        return DefaultFormatterFactory.createDefaultFormatter().format(this);
    }

    /**
     * Storage strategy for the members. getIndexSafe returns -1 where getIndex throws
     * ElementNotFoundException, and in the array and list forms exists and getElement(String)
     * build on these two.
     */
    private static interface Elements {

        abstract int getSize();

        abstract List<Declaration> getElements();

        abstract boolean exists(String name);

        abstract Declaration getElement(String name) throws ElementNotFoundException;

        abstract Declaration getElement(int index) throws IndexOutOfRangeException;

        abstract int getIndex(String name) throws ElementNotFoundException;

        abstract int getIndexSafe(String name);
    }

    /**
     * Member storage over an array that is kept as passed, not copied, so the caller's later
     * writes to that array show through.
     */
    private static class ArrayElements implements Elements, Serializable {

        private static final long serialVersionUID = 1L;

        private final Declaration[] elements;

        public ArrayElements(Declaration[] elements) {
            if (elements == null) {
                throw new NullPointerException("elements");
            }

            int size = elements.length;
            // Collects the names seen so far; a name already present makes the constructor throw.
            Set<String> names = new ArraySet<>(size);
            Declaration decl;

            for (int n = 0; n < size; n++) {
                decl = elements[n];
                if (decl == null) {
                    throw new NullPointerException("elements[" + n + ']');
                }
                String name = decl.getName();
                if (names.contains(name)) {
                    throw new IllegalArgumentException("elements[" + n + "]: duplicate name: " + name);
                }
                names.add(name);

                Type type = decl.getType();
                // Only nested structs must be named; other member types may have a null or empty
                // name.
                if (type == Type.STRUCT) {
                    if (name == null || name.length() == 0) {
                        throw new IllegalArgumentException("elements[" + n + "]: anonymous STRUCT");
                    }
                }
            }

            this.elements = elements;
        }

        @Override
        public int getSize() {
            return this.elements.length;
        }

        @Override
        public int getIndex(String name) throws ElementNotFoundException {
            int n = getIndexSafe(name);
            if (n == -1) {
                throw new ElementNotFoundException(name);
            } else {
                return n;
            }
        }

        /**
         * Example: with members "Id" and "ID", a lookup of "ID" returns 1 from the exact pass,
         * "id" returns 0 from the case-insensitive pass, and a name that matches nothing returns
         * -1.
         */
        @Override
        public int getIndexSafe(String name) {
            int size = this.elements.length;
            // An exact match wins, so members whose names differ only in case are each reachable.
            for (int n = 0; n < size; n++) {
                if (this.elements[n].getName().equals(name)) {
                    return n;
                }
            }
            for (int n = 0; n < size; n++) {
                // Otherwise lookup ignores case, and the first match wins.
                if (this.elements[n].getName().equalsIgnoreCase(name)) {
                    return n;
                }
            }

            return -1;
        }

        @Override
        public boolean exists(String name) {
            return getIndexSafe(name) != -1;
        }

        @Override
        public List<Declaration> getElements() {
            // A read-only list backed by the array, so it has a fixed size and reflects the
            // array's current entries.
            return Collections.unmodifiableList(Arrays.asList(this.elements));
        }

        @Override
        public Declaration getElement(String name) throws ElementNotFoundException {
            // An unknown name throws ElementNotFoundException through getIndex rather than
            // returning null.
            return this.elements[getIndex(name)];
        }

        @Override
        public Declaration getElement(int index) throws IndexOutOfRangeException {
            // Bounds are checked here so that callers get IndexOutOfRangeException instead of
            // ArrayIndexOutOfBoundsException.
            if (index >= 0 && index < this.elements.length) {
                return this.elements[index];
            } else {
                throw new IndexOutOfRangeException(index);
            }
        }
    }

    /**
     * Same checks and lookup rules as ArrayElements, over a caller's list that is kept as passed,
     * so every call reads the list's current contents.
     */
    private static class ListElements implements Elements, Serializable {

        private static final long serialVersionUID = 1L;

        private final List<Declaration> elements;

        public ListElements(List<Declaration> elements) {
            if (elements == null) {
                throw new NullPointerException("elements");
            }

            int size = elements.size();
            Set<String> names = new ArraySet<>(size);
            Declaration decl;

            for (int n = 0; n < size; n++) {
                decl = elements.get(n);
                if (decl == null) {
                    throw new NullPointerException("elements[" + n + ']');
                }
                String name = decl.getName();
                if (names.contains(name)) {
                    throw new IllegalArgumentException("elements[" + n + "]: duplicate name: " + name);
                }
                names.add(name);

                Type type = decl.getType();
                if (type == Type.STRUCT) {
                    if (name == null || name.length() == 0) {
                        throw new IllegalArgumentException("elements[" + n + "]: anonymous STRUCT");
                    }
                }
            }

            this.elements = elements;
        }

        @Override
        public int getSize() {
            return this.elements.size();
        }

        @Override
        public int getIndex(String name) throws ElementNotFoundException {
            int n = getIndexSafe(name);
            if (n == -1) {
                throw new ElementNotFoundException(name);
            } else {
                return n;
            }
        }

        @Override
        public boolean exists(String name) {
            return getIndexSafe(name) != -1;
        }

        @Override
        public int getIndexSafe(String name) {
            int size = this.elements.size();
            // An exact match wins, so members whose names differ only in case are each reachable.
            for (int n = 0; n < size; n++) {
                if (this.elements.get(n).getName().equals(name)) {
                    return n;
                }
            }
            for (int n = 0; n < size; n++) {
                Declaration decl = this.elements.get(n);
                // Otherwise lookup ignores case, and the first match wins.
                if (decl.getName().equalsIgnoreCase(name)) {
                    return n;
                }
            }

            return -1;
        }

        @Override
        public List<Declaration> getElements() {
            // A read-only view; changes made to the underlying list still appear in it.
            return Collections.unmodifiableList(this.elements);
        }

        @Override
        public Declaration getElement(String name) throws ElementNotFoundException {
            return this.elements.get(getIndex(name));
        }

        @Override
        public Declaration getElement(int index) throws IndexOutOfRangeException {
            if (index >= 0 && index < this.elements.size()) {
                return this.elements.get(index);
            } else {
                throw new IndexOutOfRangeException(index);
            }
        }
    }

    /**
     * Shared member set for a struct with no members: the count is 0, every lookup fails, and
     * exists is false.
     */
    private static class EmptyElements implements Elements, Serializable {

        private static final long serialVersionUID = 1L;

        private static final EmptyElements INSTANCE = new EmptyElements();

        public static EmptyElements getInstance() {
            return INSTANCE;
        }

        @Override
        public int getSize() {
            return 0;
        }

        @Override
        public List<Declaration> getElements() {
            return Collections.emptyList();
        }

        @Override
        public Declaration getElement(String name) throws ElementNotFoundException {
            throw new ElementNotFoundException(name);
        }

        @Override
        public Declaration getElement(int index) throws IndexOutOfRangeException {
            throw new IndexOutOfRangeException(index);
        }

        @Override
        public int getIndex(String name) throws ElementNotFoundException {
            throw new ElementNotFoundException(name);
        }

        @Override
        public boolean exists(String name) {
            return false;
        }

        @Override
        public int getIndexSafe(String name) {
            return -1;
        }

        /**
         * Deserialization hands back the shared instance, so the singleton survives serialized
         * structs.
         */
        protected Object readResolve() {
            return INSTANCE;
        }
    }
}
