/*
 * Turns a numeric declaration type code into a declaration object. A static table, filled once at
 * class load and indexed by type code, holds one shared factory per code. Callers first pass the
 * code to getFactory, which checks its range and returns the matching factory. They then call
 * createDeclaration with a name to get a new, empty declaration of that type.
 */
package com.ixravio.system.enterprise.data.internal;

/**
 * Instance declaration factory creates the appropriate declaration for a type code.
 */
abstract class AbstractDeclarationFactory {
    /**
     * Array position is the type code, so the order must not change. For example, index 4 is char
     * and index 7 is asis, matching the codes that CharDeclarationImpl and AsIsDeclarationImpl
     * write. Sixteen entries make 0xf the highest valid index.
     */
    private static final AbstractDeclarationFactory[] FACTORIES = {
            null, // Null value for 0, since a valid type code should begin at 1
            new StringDeclarationFactory(),
            new ShortDeclarationFactory(),
            new LongDeclarationFactory(),
            new CharDeclarationFactory(),
            new FloatDeclarationFactory(),
            new DoubleDeclarationFactory(),
            new AsIsDeclarationFactory(),
            new ListDeclarationFactory(),
            new StructDeclarationFactory(),
            new UCharDeclarationFactory(),
            new UShortDeclarationFactory(),
            new ULongDeclarationFactory(),
            new DateDeclarationFactory(),
            new DynListDeclarationFactory(),
            new PointerDeclarationFactory()
    };

    /**
     * Return the instance factory for an already parsed type code.
     *
     * @param typeCode The type code
     * @return the declaration factory
     * @throws IllegalArgumentException if the type code is not supported
     */
    public static AbstractDeclarationFactory getFactory(final short typeCode) {
        // Accepts only 1 to 15. Code 0 is rejected here rather than returning the null
        // placeholder, and codes 16 to 31, which a five-bit mask of the type info can still yield,
        // also throw. For example, code 9 passes and returns the struct factory, while 16 fails.
        if (typeCode <= 0 || typeCode > 0xf) {
            throw new IllegalArgumentException("Type code not supported: " + typeCode);
        }
        // Returns the shared table entry, so every caller with the same code gets the same factory
        // object.
        return FACTORIES[typeCode];
    }

    /**
     * Create a declaration based on the instance factory type
     *
     * @param name the name of the declaration
     * @return the new declaration
     */
    public abstract AbstractDeclaration createDeclaration(final String name);

    /**
     * Each nested factory passes the name straight to its declaration constructor.
     * AbstractDeclaration's checks therefore apply: a null name throws NullPointerException, an
     * empty name throws IllegalArgumentException, and a name over 31 characters throws
     * InvalidNameException.
     */
    static class StringDeclarationFactory extends AbstractDeclarationFactory {
        @Override
        public AbstractDeclaration createDeclaration(final String name) {
            return new StringDeclarationImpl(name);
        }
    }

    static class ShortDeclarationFactory extends AbstractDeclarationFactory {
        @Override
        public AbstractDeclaration createDeclaration(final String name) {
            return new ShortDeclarationImpl(name);
        }
    }

    static class LongDeclarationFactory extends AbstractDeclarationFactory {
        @Override
        public AbstractDeclaration createDeclaration(final String name) {
            return new LongDeclarationImpl(name);
        }
    }

    static class CharDeclarationFactory extends AbstractDeclarationFactory {
        @Override
        public AbstractDeclaration createDeclaration(final String name) {
            return new CharDeclarationImpl(name);
        }
    }

    static class FloatDeclarationFactory extends AbstractDeclarationFactory {
        @Override
        public AbstractDeclaration createDeclaration(final String name) {
            return new FloatDeclarationImpl(name);
        }
    }

    static class DoubleDeclarationFactory extends AbstractDeclarationFactory {
        @Override
        public AbstractDeclaration createDeclaration(final String name) {
            return new DoubleDeclarationImpl(name);
        }
    }

    static class AsIsDeclarationFactory extends AbstractDeclarationFactory {
        @Override
        public AbstractDeclaration createDeclaration(final String name) {
            return new AsIsDeclarationImpl(name);
        }
    }

    static class ListDeclarationFactory extends AbstractDeclarationFactory {
        @Override
        public AbstractDeclaration createDeclaration(final String name) {
            return new ListDeclarationImpl(name);
        }
    }

    /**
     * Unlike the other factories, a struct declaration accepts a null or empty name, because
     * AbstractDeclaration skips those checks for STRUCT. The 31-character limit still applies.
     */
    static class StructDeclarationFactory extends AbstractDeclarationFactory {
        @Override
        public AbstractDeclaration createDeclaration(final String name) {
            return new StructDeclarationImpl(name);
        }
    }

    static class UCharDeclarationFactory extends AbstractDeclarationFactory {
        @Override
        public AbstractDeclaration createDeclaration(final String name) {
            return new UCharDeclarationImpl(name);
        }
    }

    static class UShortDeclarationFactory extends AbstractDeclarationFactory {
        @Override
        public AbstractDeclaration createDeclaration(final String name) {
            return new UShortDeclarationImpl(name);
        }
    }

    static class ULongDeclarationFactory extends AbstractDeclarationFactory {
        @Override
        public AbstractDeclaration createDeclaration(final String name) {
            return new ULongDeclarationImpl(name);
        }
    }

    static class DateDeclarationFactory extends AbstractDeclarationFactory {
        @Override
        public AbstractDeclaration createDeclaration(final String name) {
            return new DateDeclarationImpl(name);
        }
    }

    static class DynListDeclarationFactory extends AbstractDeclarationFactory {
        @Override
        public AbstractDeclaration createDeclaration(final String name) {
            return new DynListDeclarationImpl(name);
        }
    }

    /**
     * Code 15 is the last entry and is the upper bound that getFactory checks.
     */
    static class PointerDeclarationFactory extends AbstractDeclarationFactory {
        @Override
        public AbstractDeclaration createDeclaration(final String name) {
            return new PointerDeclarationImpl(name);
        }
    }
}
