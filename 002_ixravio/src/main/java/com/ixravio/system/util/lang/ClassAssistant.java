package com.ixravio.system.util.lang;

import com.ixravio.system.exception.ExceptionAdapter;

/**
 * An assistant for dealing with {@link Class class}.
 *
 */
public class ClassAssistant
{
    /**
     * Looks up a class by name.
     * <br><br>
     * This method uses {@link Class#forName(String)}, which means that
     * primitives ({@code int}, {@code byte}, {@code char}, etc.) can not be
     * found with this method.
     *
     * @param classname the name of the class.
     * @param loader The classloader to use in searching for the class, may be null in which
     * case {@link Class#forName(String)} is used.
     *
     * @return The class matching the given name, may never be <code>null</code>.
     *
     * @throws ExceptionAdapter If the class can not be found.
     * @throws NullPointerException if {@code classname} is {@code null}.
     */
    public static Class<?> lookupClass(String classname, ClassLoader loader) throws ExceptionAdapter
    {
        // Only ClassNotFoundException is wrapped. Linkage and initializer errors raised by
        // Class.forName pass through unchanged, and a null classname reaches the caller as a
        // NullPointerException.
        try
        {
            // The loader form passes true for initialize, so static initializers run just as they
            // do with the one-argument Class.forName.
            if (loader != null)
                return Class.forName(classname, true, loader);
            else
                return Class.forName(classname);
        }
        catch (ClassNotFoundException e)
        {
            // The checked ClassNotFoundException is wrapped so callers only have to declare
            // ExceptionAdapter.
            throw new ExceptionAdapter(e);
        }
    }

    /**
     * Looks up a class by name using {@link Class#forName(String)}.
     * <br><br>
     * This method uses {@link #lookupClass(String, ClassLoader)} and calls
     * it with a null ClassLoader.
     *
     * @param classname The name of the class.
     *
     * @return The class matching the given name.
     *
     * @throws ExceptionAdapter If the class can not be found.
     * @throws NullPointerException If {@code classname} is {@code null}.
     */
    public static Class<?> lookupClass(String classname) throws ExceptionAdapter
    {
        // A null loader selects the one-argument Class.forName path in lookupClass.
        return lookupClass(classname,  null);
    }

    /**
     * Looks up a class by name using the calling thread's context classloader.
     *
     * @param classname The name of the class.
     *
     * @return The class matching the given name, may never be <code>null</code>.
     *
     * @throws ExceptionAdapter If the class in question can not be found.
     * @throws NullPointerException If {@code classname} is {@code null}.
     */
    public static Class<?> lookupClassInContext(String classname) throws ExceptionAdapter
    {
        // The context loader may be null. In that case the lookup falls back to
        // Class.forName(String) instead of failing.
        return lookupClass(classname, Thread.currentThread().getContextClassLoader());
    }

    /**
     * Looks up a class by name using the given classloader.  If there is no class with the
     * given name, then <code>null</code> is returned.
     * <br><br>
     * This method uses {@link Class#forName(String)}, which means that
     * primitives ({@code int}, {@code byte}, {@code char}, etc.) can not be
     * found with this method.
     *
     * @param classname The name of the class.
     * @param loader The classloader to use in searching for the class, may be null in which
     * case {@link Class#forName(String)} is used.
     *
     * @return The class matching the given name, <code>null</code> if there is no match.
     */
    public static Class<?> lookupClassQuietly(String classname, ClassLoader loader)
    {
        // Shares its branch logic with lookupClass, but every failure is turned into a null
        // result.
        try
        {
            if (loader != null)
                return Class.forName(classname,  true, loader);
            else
                return Class.forName(classname);
        }
        catch (Exception e)
        {
            // Catching Exception also swallows the NullPointerException from a null classname, so
            // null input yields null. Errors such as ExceptionInInitializerError are not
            // Exceptions and still propagate.
            return null;
        }
    }

    /**
     * Looks up a class by name using {@link Class#forName(String)}.  If there is no
     * class with the given name, then <code>null</code> is returned.
     * <br><br>
     * This method uses {@link Class#forName(String)}, which means that
     * primitives ({@code int}, {@code byte}, {@code char}, etc.) can not be
     * found with this method.
     *
     * @param classname The name of the class.
     *
     * @return The class matching the given name, <code>null</code> if there is no match.
     */
    public static Class<?> lookupClassQuietly(String classname)
    {
        // The cast picks the (String, ClassLoader) overload so the null loader takes the
        // Class.forName(String) path.
        return lookupClassQuietly(classname, (ClassLoader) null);
    }

    /**
     * Looks up a class by name using the current context classloader. If there is no
     * class with the given name, then <code>null</code> is returned.
     * <br><br>
     * This method uses {@link Class#forName(String)}, which means that
     * primitives ({@code int}, {@code byte}, {@code char}, etc.) can not be
     * found with this method.
     *
     * @param classname The name of the class.
     *
     * @return The class matching the given name, <code>null</code> if there is no match.
     */
    public static Class<?> lookupClassInContextQuietly(String classname)
    {
        return lookupClassQuietly(classname, Thread.currentThread().getContextClassLoader());
    }

    /**
     * <b>
     * The use of string class names to instantiate/load Java classes is strongly
     * discouraged as an outdated practice that does not conform with the best
     * practices of modern programming. Use the Dependency Injection Pattern
     * instead.
     * </b>
     * <br><br>
     * <p>
     * This method uses the {@link #lookupClassQuietly(String, ClassLoader)}
     * method and then if the class was found checks to see that the class is
     * assignable to the given interface. If the found class is not assignable
     * to that interface then {@code null} is returned rather than throwing a
     * {@link ClassCastException}.
     *
     * @param classname The name of the class.
     * @param _interface The {@link Class} of the interface to test the found class against.
     * @param loader The classloader to use in searching for the class, may be null in which
     * case {@link Class#forName(String)} is used.
     * @return The [direct] implementation class matching the given name or {@code null} if no such class can
     * be found or the class that the given name represents cannot safely be cast to the given interface.
     */
    public static <T> Class<? extends T> lookupImplClassQuietly(String classname, Class<T> _interface, ClassLoader loader)
    {
        Class<?> clazz = ClassAssistant.lookupClassQuietly(classname, loader);
        // The short-circuit order matters: isAssignableFrom throws on a null argument, so the null
        // check must run first. Because isAssignableFrom is used, indirect implementations and
        // subclasses also match.
        if (clazz != null && _interface.isAssignableFrom(clazz))
        {
            // This cast is unchecked at runtime, and the isAssignableFrom test above is what makes
            // it sound.
            Class<? extends T> result = (Class<? extends T>) clazz;
            return result;
        }
        return null;
    }

    /**
     * <b>
     * The use of string class names to instantiate/load Java classes is strongly
     * discouraged as an outdated practice that does not conform with the best
     * practices of modern programming. Use the Dependency Injection Pattern
     * instead.
     * </b>
     * <br><br>
     * This method uses the {@link #lookupClassQuietly(String)} method and then
     * if the class was found checks to see that the class is assignable to the
     * given interface.  If the found class is not assignable to that interface
     * then {@code null} is returned rather than throwing a {@link ClassCastException}.
     *
     * @see #lookupImplClassQuietly(String, Class, ClassLoader)
     * @param classname The name of the class.
     * @param _interface A {@link Class} of the interface to test the found class against.
     * @return The [direct] implementation class matching the given name or {@code null} if no such class can
     * be found or the class that the given name represents cannot safely be cast to the given interface.
     */
    public static <T> Class<? extends T> lookupImplClassQuietly(String classname, Class<T> _interface)
    {
        // Passing a null loader falls back to Class.forName(String).
        return ClassAssistant.lookupImplClassQuietly(classname, _interface, null);
    }

    /**
     * <b>
     * The use of string class names to instantiate/load Java classes is strongly
     * discouraged as an outdated practice that does not conform with the best
     * practices of modern programming. Use the Dependency Injection Pattern
     * instead.
     * </b>
     * <br><br>
     * This method uses the {@link #lookupClassQuietly(String, ClassLoader)} method
     * with the calling thread's context classloader and then
     * if the class was found checks to see that the class is assignable to the
     * given interface. If the found class is not assignable to that interface
     * then {@code null} is returned rather than throwing a {@link ClassCastException}.
     *
     * @see #lookupImplClassQuietly(String, Class)
     * @param classname The name of the class.
     * @param _interface A {@link Class} of the interface to test the found class against.
     * @return The [direct] implementation class matching the given name or {@code null} if no such class can
     * be found or the class that the given name represents cannot safely be cast to the given interface.
     */
    public static <T> Class<? extends T> lookupImplClassInContextQuietly(String classname, Class<T> _interface)
    {
        return lookupImplClassQuietly(classname, _interface, Thread.currentThread().getContextClassLoader());
    }

    /**
     * <b>
     * The use of string class names to instantiate/load Java classes is strongly
     * discouraged as an outdated practice that does not conform with the best
     * practices of modern programming. Use the Dependency Injection Pattern
     * instead.
     * </b>
     * <br><br>
     * <p>
     * This method uses the {@link #lookupClass(String, ClassLoader)} method and then
     * if the class was found checks to see that the class is assignable to the given
     * interface.  If the found class is not assignable to that interface then
     * an {@link IllegalArgumentException} is thrown.
     *
     *
     * @param classname The name of the class.
     * @param _interface A {@link Class} of the interface to test the found  class against.
     * @param loader The ClassLoader to use to search for the class, may be null in which case
     * {@link Class#forName(String)} is used.
     *
     * @return The [direct] implementation class matching the given name may never be <code>null</code>.
     *
     * @throws ExceptionAdapter If the class in question can not be found.
     * @throws NullPointerException If {@code classname} is {@code null}.
     * @throws IllegalArgumentException If the class represented by the given classname cannot safely be cast to the given interface.
     */
    public static <T> Class<? extends T> lookupImplClass(String classname, Class<T> _interface, ClassLoader loader)
            throws ExceptionAdapter, IllegalArgumentException
    {
        // lookupClass never returns null, so the assignability check needs no null guard.
        Class<?> clazz = lookupClass(classname, loader);
        if (!_interface.isAssignableFrom(clazz))
            throw new IllegalArgumentException("the class " + classname + " is not " +
                    "assignable to the interface " + _interface);

        // This unchecked cast is sound only because the assignability check above passed.
        Class<? extends T> result =  (Class<? extends T>) clazz;
        return result;
    }

    /**
     * <b>
     * The use of string class names to instantiate/load Java classes is strongly
     * discouraged as an outdated practice that does not conform with the best
     * practices of modern programming. Use the Dependency Injection Pattern
     * instead.
     * </b>
     * <br><br>
     * This method uses the {@link #lookupClass(String)} method and then if the
     * class was found checks to see that the class is assignable to the given
     * interface.  If the found class is not assignable to that interface then
     * an {@link IllegalArgumentException} is thrown.
     *
     * @param classname The name of the class.
     * @param _interface A {@link Class} of the interface to test the found  class against.
     *
     * @return The [direct] implementation class matching the given name may never be <code>null</code>.
     *
     * @throws ExceptionAdapter If the class in question can not be found.
     * @throws NullPointerException If {@code classname} is {@code null}.
     * @throws IllegalArgumentException If the class represented by the given classname cannot safely be cast to the given interface.
     */
    public static <T> Class<? extends T> lookupImplClass(String classname, Class<T> _interface) throws ExceptionAdapter, IllegalArgumentException
    {
        return ClassAssistant.lookupImplClass(classname, _interface, null);
    }

    /**
     * <b>
     * The use of string class names to instantiate/load Java classes is strongly
     * discouraged as an outdated practice that does not conform with the best
     * practices of modern programming. Use the Dependency Injection Pattern
     * instead.
     * </b>
     * <br><br>
     * This method uses the {@link #lookupClass(String, ClassLoader)} method with the
     * calling thread's context classloader and then if the
     * class was found checks to see that the class is assignable to the given
     * interface.  If the found class is not assignable to that interface then
     * an {@link IllegalArgumentException} is thrown.
     *
     * @param classname The name of the class.
     * @param _interface A {@link Class} of the interface to test the found  class against.
     *
     * @return The [direct] implementation class matching the given name may never be <code>null</code>.
     *
     * @throws ExceptionAdapter If the class in question can not be found.
     * @throws NullPointerException If {@code classname} is {@code null}.
     * @throws IllegalArgumentException If the class represented by the given classname cannot safely be cast to the given interface.
     */
    public static <T> Class<? extends T> lookupImplClassInContext(String classname, Class<T> _interface) throws ExceptionAdapter, IllegalArgumentException
    {
        return lookupImplClass(classname, _interface,  Thread.currentThread().getContextClassLoader());
    }

    /**
     * Instantiates an object using the given class's zero-argument
     * constructor.
     * <p>
     * This method uses {@link Class#newInstance()}.
     *
     * @param clazz  The class to create an instance of
     * @return The created object for the given class's zero-argument
     * constructor
     * @throws ExceptionAdapter If an {@link InstantiationException},
     * {@link IllegalAccessException} or any other type of {@link Exception}
     * occurs.
     */
    public static <T> T instantiateClass(Class<T> clazz) throws ExceptionAdapter
    {
        try
        {
           // Class.newInstance rethrows any checked exception from the constructor without
           // wrapping it. The final catch (Exception) is what routes those into ExceptionAdapter
           // as well.
           return clazz.newInstance();
        }
        catch (InstantiationException e)
        {
            // Each failure kind is wrapped the same way. The separate catches only enumerate the
            // documented causes.
            throw new ExceptionAdapter(e);
        }
        catch (IllegalAccessException e)
        {
            throw new ExceptionAdapter(e);
        }
        catch (Exception e)
        {
            throw new ExceptionAdapter(e);
        }
    }

    /**
     * Instantiates an object using the given class's zero-argument
     * constructor. If an object could not be instantiated for any reason then
     * <code>null</code> is returned.
     * <p>
     * This method uses {@link Class#newInstance()}.
     *
     * @param clazz The class to use to create an instance of
     *
     * @return The created object for the given class's zero-argument
     * constructor. Or <code>null</code> if the given Class can not be
     * instantiated.
     */
    public static <T> T instantiateClassQuietly(Class<T> clazz)
    {
        try
        {
            // A null clazz also ends up as null through the NullPointerException caught below.
            // Errors thrown by the constructor still propagate.
            return clazz.newInstance();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Instantiates an object for the given class name using that class's
     * zero-argument constructor. The returned object will be the class's zero
     * argument constructor no attempt to cast to a more specific type will be
     * performed.
     *
     * @param classname The name of the class to create an instance of
     *
     * @return <b>Object</b>. Returns an instance of the given classname.
     *
     * @throws ExceptionAdapter If an {@link InstantiationException},
     * {@link IllegalAccessException} or any other type of {@link Exception}
     * occurs.
     * @throws NullPointerException If {@code classname} is {@code null}.
     */
    public static Object instantiateClass(String classname) throws ExceptionAdapter
    {
        // Goes through the null-loader path, so the lookup uses Class.forName(String).
        Class<?> clazz = lookupClass(classname);
        return instantiateClass(clazz);
    }

    /**
     * Instantiates an object for the given class name using that class's
     * zero-argument constructor. The returned object will be the class's zero
     * argument constructor no attempt to cast to a more specific type will be
     * performed.
     *
     * @param classname The name of the class to create an instance of
     * @param loader The ClassLoader to use to search for the class, may be null in which case
     * {@link Class#forName(String)} is used.
     *
     * @return <b>Object</b>. Returns an instance of the given classname.
     *
     * @throws ExceptionAdapter If an {@link InstantiationException},
     * {@link IllegalAccessException} or any other type of {@link Exception}
     * occurs.
     * @throws NullPointerException If {@code classname} is {@code null}.
     */
    public static Object instantiateClass(String classname, ClassLoader loader) throws ExceptionAdapter
    {
        Class<?> clazz = lookupClass(classname, loader);
        return instantiateClass(clazz);
    }

    /**
     * Instantiates an object for the given class name using that class's
     * zero-argument constructor. The returned object will be the class's zero
     * constructor  no attempt to cast to a more specific type will be
     * performed.<br>
     * <br>
     * If an object could not be instantiated for any reason then
     * <code>null</code> is returned.
     *
     * @param classname The name of the class to create an instance of
     * @param loader The ClassLoader to use to search for the class, may be null in which case
     * {@link Class#forName(String)} is used.
     *
     * @return <b>Object</b>. Returns an instance of the given classname. If the
     * class can not be instantiated for any reason <code>null</code> is
     * returned.
     */
    public static Object instantiateClassQuietly(String classname, ClassLoader loader)
    {
        Class<?> clazz = lookupClassQuietly(classname, loader);
        // The null check avoids passing null on to instantiation. Lookup failure and construction
        // failure both end in null, and the caller cannot tell them apart.
        return clazz == null ? null : instantiateClassQuietly(clazz);
    }

    /**
     * Instantiates an object for the given class name using that class's
     * zero-argument constructor. The returned object will be the class's zero
     * constructor  no attempt to cast to a more specific type will be
     * performed.<br>
     * <br>
     * If an object could not be instantiated for any reason then
     * <code>null</code> is returned.
     *
     * @param classname The name of the class to create an instance of
     *
     * @return <b>Object</b>. Returns an instance of the given classname. If the
     * class can not be instantiated for any reason <code>null</code> is
     * returned.
     */
    public static Object instantiateClassQuietly(String classname)
    {
        Class<?> clazz = lookupClassQuietly(classname);
        return clazz == null ? null : instantiateClassQuietly(clazz);
    }

    /**
     * Retrieves the package of the given class name. If a class
     * is in the default package, an empty string is returned.
     *
     * @param clazz
     * <br>
     *        The class to retrieve the package of.
     * <p>
     *
     * @return
     * <b>String</b>. Returns the name of the package the class is in.
     * <br>
     * If the class is in the default package, an empty string is
     * returned.<br>
     * <br>
     */
    public static String getPackageName(Class<?> clazz)
    {
        // getPackage can return null for some loaders. In that case the package name is derived
        // from the binary name instead.
        Package pkg = clazz.getPackage();
        if (pkg != null)
            return pkg.getName();
        else // if the package is unknown attempt to parse it from the classname
        {
            String name = clazz.getName();
            // Splits at the last dot. For example, "a.b.C" gives "a.b" and "C" gives "". A nested
            // class like "a.b.C$D" still gives "a.b".
            int dotIdx = name.lastIndexOf('.');
            if (dotIdx == -1) // default package
                return "";
            else
                return name.substring(0, dotIdx);
        }
    }

    /**
     * Get un-qualified class name from a Class other than using getSimpleName().
     *
     * @param clazz
     *          A Class object
     * @return
     *          The un-qualified class name
     */
    @Deprecated
    public static String getUnqualifiedClassname(Class<?> clazz)
    {
        String classname = clazz.getName();
        // lastIndexOf returns -1 when there is no dot, so +1 starts at 0 and the whole name is
        // returned. Nested classes keep the '$' form, for example "Outer$Inner".
        return classname.substring(classname.lastIndexOf('.') + 1, classname.length());
    }

    /**
     * Not instantiable; all members are static.
     */
    private ClassAssistant()
    {
        // private constructor for class with utility methods
    }
}
