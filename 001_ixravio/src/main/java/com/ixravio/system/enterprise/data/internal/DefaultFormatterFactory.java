package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Formatter;
import com.ixravio.system.enterprise.data.FormatterFactory;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.registry.Keys;
import com.ixravio.system.registry.Registry;

/**
 * This default implementation of the FormatterFactory looks up the Formatter instances from the current
 * Registry instance. Registry key names as follows:
 *
 * /Default/System/Enterprise/Data/Formatter/<name>/Class
 *
 * The <name> is formatter-specific (for example, "Standard"). The "Class" key should specify the fully
 * qualified name of the class to use for the formatter (that implements com.ixravio.system.enterprise.data.Formatter).
 *
 */
public class DefaultFormatterFactory extends FormatterFactory
{
    private static final Tracer tracer  = TracerManager.getManager().getTracer(DefaultFormatterFactory.class);
    /**
     * The registry is taken once when the class loads, so later calls look up keys in that same
     * registry.
     */
    private static final Registry registry = Registry.registry();

    /**
     * Creates a new Formatter for the specified name. If no such formatter was found, the static method
     * createDefaultFormatter() is used to return the default.
     *
     * @param name  The name of the formatter to locate.
     * @return  A formatter instance.
     */
    @Override
    public Formatter createFormatter(String name)
    {
        if (name == null)
        {
            throw new NullPointerException("name");
        }

        // A null result means the key is unset, the class could not be found, or it was rejected
        // by the cast; in all these cases the default formatter is used.
        Class<Formatter> formatterClass = getClass(name);

        if (formatterClass == null)
        {
            if (tracer.isEnabled())
            {
                tracer.trace("formatter class for '{0}' was not found, using default formatter", name);
            }

            return createDefaultFormatter();
        }

        return getFormatter(formatterClass);
    }

    /**
     * Returns the result of createDefaultFormatter.
     */
    @Override
    public Formatter createFormatter()
    {
        return createDefaultFormatter();
    }

    /**
     * Creates and returns an instance of the default formatter: StandardFormatter.
     *
     * @return The default formatter instance.
     */
    public static Formatter createDefaultFormatter()
    {
        return new StandardFormatter();
    }

    /*
     * Looks up the formatter class name based on the specified name. This key lookup is limited to the default hive.
     */
    private Class<Formatter> getClass(String name)
    {
        String key  = Keys.constructAbsoluteKey("/Default/System/Enterprise/Data/Formatter", name, "Class");

        Registry.Value value = registry.value(key);
        Class<Formatter> formatterClass = null;
        // If the registry has no value for the key, get returns null and the default formatter is
        // used.
        String className = value.get();

        if (className != null)
        {
            try
            {
                // asSubclass throws ClassCastException for a class that is not a Formatter, so the
                // mismatch is caught here and the default formatter is used.
                formatterClass  = (Class<Formatter>)Class.forName(className).asSubclass(Formatter.class);
            }
            catch (ClassNotFoundException e)
            {
                tracer.trace("formatter class '{0}' could not be found", e, className);
            }
            catch (ClassCastException e)
            {
                tracer.trace("Class '{0}' is not an instance of Formatter.", e, className);
            }
        }

        return formatterClass;
    }

    /*
     * Returns an instance of the specified Formatter class. If the class could not be instantiated,
     * a message is traced and an instance of the default formatter is returned.
     */
    private Formatter getFormatter(Class<Formatter> formatterClass)
    {
        try
        {
            // newInstance needs an accessible no-argument constructor. Exceptions thrown by that
            // constructor are not caught here and reach the caller.
            return formatterClass.newInstance();
        }
        catch (InstantiationException e)
        {
            tracer.trace("formatter '{0}' could not be instantiated, using default formatter", e, formatterClass.getName());
        }
        catch (IllegalAccessException e)
        {
            tracer.trace("formatter '{0}' could not be instantiated, using default formatter", e, formatterClass.getName());
        }

        return createDefaultFormatter();
    }
}
