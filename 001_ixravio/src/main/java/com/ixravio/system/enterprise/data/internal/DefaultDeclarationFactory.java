package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.DeclarationFactory;
import com.ixravio.system.enterprise.data.decl.AsIsDeclaration;
import com.ixravio.system.enterprise.data.decl.CharDeclaration;
import com.ixravio.system.enterprise.data.decl.DateDeclaration;
import com.ixravio.system.enterprise.data.decl.DoubleDeclaration;
import com.ixravio.system.enterprise.data.decl.DynListDeclaration;
import com.ixravio.system.enterprise.data.decl.FloatDeclaration;
import com.ixravio.system.enterprise.data.decl.ListDeclaration;
import com.ixravio.system.enterprise.data.decl.LongDeclaration;
import com.ixravio.system.enterprise.data.decl.PointerDeclaration;
import com.ixravio.system.enterprise.data.decl.ShortDeclaration;
import com.ixravio.system.enterprise.data.decl.StringDeclaration;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.enterprise.data.decl.UCharDeclaration;
import com.ixravio.system.enterprise.data.decl.ULongDeclaration;
import com.ixravio.system.enterprise.data.decl.UShortDeclaration;

import java.util.List;

/**
 * The default Declaration factory.
 */
public class DefaultDeclarationFactory extends DeclarationFactory
{
    /**
     * Create a struct declaration using the specified name and sub-declarations.
     *
     * @param name      The name to use for the declaration.
     * @param elements  A series of declarations to be encapsulated by the new declaration.
     * @return The new struct declaration.
     */
    @Override
    public StructDeclaration createStruct(String name, Declaration[] elements)
    {
        // Each factory method returns a new, independent declaration. No instances are cached or
        // shared between calls.
        return new StructDeclarationImpl(name, elements);
    }

    /**
     * Create a struct declaration using the specified name and sub-declarations.
     *
     * @param name      The name to use for the declaration.
     * @param elements  A series of declarations to be encapsulated by the new declaration.
     * @return The new struct declaration.
     */
    @Override
    public StructDeclaration createStruct(String name, List<Declaration> elements)
    {
        return new StructDeclarationImpl(name, elements);
    }

    /**
     * Create an struct declaration using the specified series of sub-declarations.
     *
     * @param elements  A series of declarations to be encapsulated by the new declaration.
     * @return The new struct declaration.
     */
    @Override
    public StructDeclaration createStruct(Declaration[] elements)
    {
        // This overload and the other unnamed ones pass no name to StructDeclarationImpl; how a
        // missing name is handled is left to that class.
        return new StructDeclarationImpl(elements);
    }

    /**
     * Create an struct declaration using the specified series of sub-declarations.
     *
     * @param elements  A series of declarations to be encapsulated by the new declaration.
     * @return The new struct declaration.
     */
    @Override
    public StructDeclaration createStruct(List<Declaration> elements)
    {
        return new StructDeclarationImpl(elements);
    }

    /**
     * Create an struct declaration with no sub-declarations.
     *
     * @return The new struct declaration.
     */
    @Override
    public StructDeclaration createStruct(String name)
    {
        return new StructDeclarationImpl(name);
    }

    /**
     * Create a structure declaration with no name or sub-elements.
     *
     * @return The new struct declaration.
     */
    @Override
    public StructDeclaration createStruct()
    {
        // Creates a struct with neither a name nor elements; any elements have to be added
        // afterwards through the struct declaration.
        return new StructDeclarationImpl();
    }

    /**
     * Create a single-byte signed character declaration.
     *
     * @return An character declaration.
     */
    @Override
    public CharDeclaration createChar(String name)
    {
        // The factory methods do not check the name themselves; any null check happens in the Impl
        // constructors.
        return new CharDeclarationImpl(name);
    }

    /**
     * Create a single-byte unsigned character declaration.
     *
     * @return An unsigned character declaration.
     */
    @Override
    public UCharDeclaration createUChar(String name)
    {
        return new UCharDeclarationImpl(name);
    }

    /**
     * Create a two-byte signed short declaration.
     *
     * @return The new short declaration.
     */
    @Override
    public ShortDeclaration createShort(String name)
    {
        return new ShortDeclarationImpl(name);
    }

    /**
     * Create a two-byte unsigned short declaration.
     *
     * @return The new unsigned short declaration.
     */
    @Override
    public UShortDeclaration createUShort(String name)
    {
        return new UShortDeclarationImpl(name);
    }

    /**
     * Create a four-byte signed integer declaration.
     *
     * @return The new long declaration.
     */
    @Override
    public LongDeclaration createLong(String name)
    {
        return new LongDeclarationImpl(name);
    }

    /**
     * Create a four-byte unsigned integer declaration.
     *
     * @return The new unsigned long declaration.
     */
    @Override
    public ULongDeclaration createULong(String name)
    {
        return new ULongDeclarationImpl(name);
    }

    /**
     * Create a four-byte floating point declaration.
     *
     * @return The new Float declaration.
     */
    @Override
    public FloatDeclaration createFloat(String name)
    {
        return new FloatDeclarationImpl(name);
    }

    /**
     * Create an eight-byte floating point declaration.
     *
     * @return The new Double declaration.
     */
    @Override
    public DoubleDeclaration createDouble(String name)
    {
        return new DoubleDeclarationImpl(name);
    }

    /**
     * Create a variable-length string declaration.
     *
     * @return The new string declaration.
     */
    @Override
    public StringDeclaration createString(String name)
    {
        return new StringDeclarationImpl(name);
    }

    /**
     * Create a fixed-length string declaration.
     *
     * @return The new string declaration.
     */
    @Override
    public StringDeclaration createString(String name, int size)
    {
        // The size argument is passed through unchecked; validation of the fixed length is left to
        // StringDeclarationImpl.
        return new StringDeclarationImpl(name, size);
    }

    /**
     * Create an "as-is" declaration (used primarily for shared-memory purposes).
     *
     * @return The "as-is" declaration.
     */
    @Override
    public AsIsDeclaration createAsIs(String name)
    {
        return new AsIsDeclarationImpl(name);
    }

    /**
     * Create a date declaration.
     *
     * @return The new Date declaration.
     */
    @Override
    public DateDeclaration createDate(String name)
    {
        return new DateDeclarationImpl(name);
    }

    /**
     * Create a list declaration of the specified item type.
     *
     * @param item  The struct declaration describing the items in the list.
     * @return The new list declaration.
     */
    @Override
    public ListDeclaration createList(String name, StructDeclaration item)
    {
        // The items of a list are always described by a struct declaration; only a
        // StructDeclaration can be passed here.
        return new ListDeclarationImpl(name, item);
    }

    /**
     * Create a dynamic list declaration of the specified name.
     *
     * @return The new dynamic list declaration.
     */
    @Override
    public DynListDeclaration createDynList(String name)
    {
        // A dynamic list takes only a name, with no item declaration, unlike createList.
        return new DynListDeclarationImpl(name);
    }

    /**
     * Create a pointer declaration of the specified name to store the
     * contents of a shared memory pointer.
     *
     * @param name  The name of the pointer attribute.
     * @return The pointer declaration.
     */
    @Override
    public PointerDeclaration createPointer(String name)
    {
        // Returns a pointer declaration for holding the contents of a shared memory pointer.
        return new PointerDeclarationImpl(name);
    }
}
