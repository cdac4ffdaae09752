package com.ixravio.system.enterprise.data;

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
import com.ixravio.system.enterprise.data.internal.DefaultDeclarationFactory;
import com.ixravio.system.enterprise.data.internal.util.SPILookupHelper;

import java.util.List;

/**
 * A {@link Declaration} factory.<br>
 * <br>
 * This class provides an abstraction over the creation of {@link Declaration} instances. A custom implementation is looked up
 * as a service provider; otherwise the default implementation is used.
 */
public abstract class DeclarationFactory {
    /**
     * Holds the construction failure of a registered provider so that it surfaces on each call to
     * getFactory instead of failing class initialization.
     */
    private static IllegalStateException exception;
    /**
     * Stays null when a provider was found but could not be constructed; the default factory is
     * then not substituted.
     */
    private static DeclarationFactory factory;

    static {
        // Only provider classes whose names match the filter pattern are considered, so unmatched
        // registrations fall through to the default.
        Class<DeclarationFactory>[] providers = SPILookupHelper.lookupServiceProvidersWithFilter(DeclarationFactory.class, "^com\\.cerner.*\\.charlie\\.");
        // The default factory is used only when no matching provider exists at all, not when one
        // exists but fails.
        if (providers.length > 0) {
            try {
                // If construction throws anything other than IllegalStateException, class
                // initialization fails and every later use of this class raises an error.
                factory = SPILookupHelper.constructServiceProviderFromList(providers);
            } catch (IllegalStateException e) {
                // Kept rather than rethrown so the class still loads and the failure is reported
                // on each access.
                exception = e;
            }
        } else {
            // Fallback used only when the filtered lookup returns an empty array.
            factory = new DefaultDeclarationFactory();
        }
    }

    /**
     * Protected singleton constructor
     */
    protected DeclarationFactory() {
    }

    /**
     * Gets the singleton {@link DeclarationFactory} instance.
     *
     * @return the {@link DeclarationFactory} singleton
     * @throws IllegalStateException in the case a custom {@link DeclarationFactory} was registered but could not be instantiated
     */
    public static DeclarationFactory getFactory() {
        // A fresh exception wrapping the stored one is thrown on every call, so each caller gets
        // its own stack trace with the original as cause.
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        // Non-null whenever no exception was recorded, since the static block always sets one of
        // the two fields.
        return factory;
    }

    /**
     * Creates a new {@link StructDeclaration} instance with the specified name and elements.
     *
     * @param name     The name.
     * @param elements The elements.
     * @return The {@link StructDeclaration} instance.
     */
    public abstract StructDeclaration createStruct(String name, Declaration[] elements);

    /**
     * Creates a new {@link StructDeclaration} instance with the specified name and elements.
     *
     * @param name     The name.
     * @param elements The elements.
     * @return The {@link StructDeclaration} instance.
     */
    public abstract StructDeclaration createStruct(String name, List<Declaration> elements);

    /**
     * Creates a new {@link StructDeclaration} instance with the specified elements.
     *
     * @param elements The elements.
     * @return The {@link StructDeclaration} instance.
     */
    public abstract StructDeclaration createStruct(Declaration[] elements);

    /**
     * Creates a new {@link StructDeclaration} instance with the specified elements.
     *
     * @param elements The elements.
     * @return The {@link StructDeclaration} instance.
     */
    public abstract StructDeclaration createStruct(List<Declaration> elements);

    /**
     * Creates a new {@link StructDeclaration} instance with the specified name.
     *
     * @param name The name.
     * @return The {@link StructDeclaration} instance.
     */
    public abstract StructDeclaration createStruct(String name);

    /**
     * Creates a new {@link StructDeclaration} instance.
     *
     * @return The {@link StructDeclaration} instance.
     */
    public abstract StructDeclaration createStruct();

    /**
     * Creates a new {@link CharDeclaration} instance with the specified name.
     *
     * @param name The name.
     * @return The {@link CharDeclaration} instance.
     */
    public abstract CharDeclaration createChar(String name);

    /**
     * Creates a new {@link UCharDeclaration} instance with the specified name.
     *
     * @param name The name.
     * @return The {@link UCharDeclaration} instance.
     */
    public abstract UCharDeclaration createUChar(String name);

    /**
     * Creates a new {@link ShortDeclaration} instance with the specified name.
     *
     * @param name The name.
     * @return The {@link ShortDeclaration} instance.
     */
    public abstract ShortDeclaration createShort(String name);

    /**
     * Creates a new {@link UShortDeclaration} instance with the specified name.
     *
     * @param name The name.
     * @return The {@link UShortDeclaration} instance.
     */
    public abstract UShortDeclaration createUShort(String name);

    /**
     * Creates a new {@link LongDeclaration} instance with the specified name.
     *
     * @param name The name.
     * @return The {@link LongDeclaration} instance.
     */
    public abstract LongDeclaration createLong(String name);

    /**
     * Creates a new {@link ULongDeclaration} instance with the specified name.
     *
     * @param name The name.
     * @return The {@link ULongDeclaration} instance.
     */
    public abstract ULongDeclaration createULong(String name);

    /**
     * Creates a new {@link FloatDeclaration} instance with the specified name.
     *
     * @param name The name.
     * @return The {@link FloatDeclaration} instance.
     */
    public abstract FloatDeclaration createFloat(String name);

    /**
     * Creates a new {@link DoubleDeclaration} instance with the specified name.
     *
     * @param name The name.
     * @return The {@link DoubleDeclaration} instance.
     */
    public abstract DoubleDeclaration createDouble(String name);

    /**
     * Creates a new {@link StringDeclaration} instance with the specified size.
     *
     * @param name The name.
     * @param size The maximum size.
     * @return The {@link StringDeclaration} instance.
     */
    public abstract StringDeclaration createString(String name, int size);

    /**
     * Creates a new {@link StringDeclaration} instance.
     *
     * @param name The name.
     * @return The {@link StringDeclaration} instance.
     */
    public abstract StringDeclaration createString(String name);

    /**
     * Creates a new {@link AsIsDeclaration} instance.
     *
     * @param name The name.
     * @return The {@link AsIsDeclaration} instance.
     */
    public abstract AsIsDeclaration createAsIs(String name);

    /**
     * Creates a new {@link DateDeclaration} instance.
     *
     * @param name The name.
     * @return The {@link DateDeclaration} instance.
     */
    public abstract DateDeclaration createDate(String name);

    /**
     * Creates a new {@link ListDeclaration} instance with the specified name and element structure.
     *
     * @param name   The name.
     * @param struct The element structure.
     * @return The {@link ListDeclaration} instance.
     */
    public abstract ListDeclaration createList(String name, StructDeclaration struct);

    /**
     * Creates a new {@link DynListDeclaration} instance with the specified name.
     *
     * @param name The name.
     * @return The {@link DynListDeclaration} instance.
     */
    public abstract DynListDeclaration createDynList(String name);

    /**
     * Creates a new {@link PointerDeclaration} instance with the specified name.
     *
     * @param name The name.
     * @return The {@link PointerDeclaration} instance.
     */
    public abstract PointerDeclaration createPointer(String name);
}
