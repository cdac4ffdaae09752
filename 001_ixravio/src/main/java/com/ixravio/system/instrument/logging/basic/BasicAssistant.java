package com.ixravio.system.instrument.logging.basic;

import com.ixravio.system.instrument.diagnosticcontext.DiagnosticContextManager;
import com.ixravio.system.util.lang.ClassAssistant;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class containing common functionality for writing messages. This class is full of static methods and is not intended
 * to be instantiated.
 */
class BasicAssistant
{    
    /**
     * SimpleDateFormat is not thread-safe, so every use of this shared instance must hold its
     * monitor, as writeMessage does.
     */
    private static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final ResourceBundle bundle;
    
    /**
     * Runs once on class load. A missing bundle leaves bundle null rather than failing, so
     * resource-key messages then render as a MISSING RESOURCE BUNDLE error string.
     */
    static
    {
        ResourceBundle bundleLocal;
        
        try
        {
            bundleLocal = ResourceBundle.getBundle(BasicConfiguration.INSTANCE.getResourceBundleBaseName());
            
            /*
             * The loaded bundle comes from the i18n bundle library. Exclude the classes of this package from its
             * inferred caller lookup so the actual caller is reported.
             */
            if (bundleLocal.getClass().getName().startsWith("com.ixravio.system.i18n.bundle"))
            {
                // Looked up by name through reflection so that this package has no compile-time
                // dependency on the i18n bundle library.
                Class<?> resourceBundleClass =
                        ClassAssistant.lookupClassQuietly("com.ixravio.system.i18n.bundle.ResourceBundle",
                                                          BasicAssistant.class.getClassLoader());
                
                if (resourceBundleClass != null)
                {
                    try
                    {
                        Method addInferredCallerExclusion =
                                resourceBundleClass.getMethod("addInferredCallerExclusion", Class.class);
                        
                        // Each class that sits between the caller and the bundle lookup is
                        // registered, so the library skips all of them when it infers the caller.
                        addInferredCallerExclusion.invoke(null, BasicAssistant.class);
                        addInferredCallerExclusion.invoke(null, BasicTracer.class);
                        addInferredCallerExclusion.invoke(null, BasicLogger.class);
                        addInferredCallerExclusion.invoke(null, BasicErrorReporter.class);
                    }
                    catch (NoSuchMethodException nsmx)
                    {
                        // unable to exclude the classes because the method could not be found
                    }
                    catch (IllegalAccessException iax)
                    {
                        // unable to exclude the classes because the method cannot be accessed
                    }
                    catch (InvocationTargetException itx)
                    {
                        // unable to exclude the classes because an error occurred when invoking the method
                    }
                }                    
            }
        }
        catch (MissingResourceException ignore)
        {
            bundleLocal = null;
        }
        
        // Assigned once from the local so that the final field is definitely assigned on every
        // path, including the MissingResourceException path.
        bundle = bundleLocal;
    }
    
    
    /*
     * Make the constructor private so this class cannot be instantiated.
     */
    private BasicAssistant()
    {
        
    }
    
    /**
     * Writes the given message to the given stream. This method will ensure only one thread at a time can write a message
     * to the stream. Message will be of the form: timestamp, level, thread name, writer name, message, for example:
     * 
     * <pre>
     * [2012-04-16T14:25:54] [LOG] [main] [com.acme.Test]
     *   + Message: Sample message
     * </pre>
     * 
     * @param stream
     *            Stream to write the message to.
     * @param name
     *            Name of the entity writing the message.
     * @param level
     *            Log level of the message.
     * @param msgOrResKey
     *            The message or resource key. May be null.
     * @param isResourceKey
     *            Whether the message is composed of a resource key (<code>true</code>) or not <code>false</code>.
     * @param t
     *            A throwable the caused the message to be written. May be null.
     * @param args
     *            Optional arguments to the message. May be null.
     */
    static void writeMessage(PrintStream     stream,
                             String          name,
                             String          level,
                             String          msgOrResKey,
                             boolean         isResourceKey,
                             Throwable       t,
                             Object...       args)
    {
        // Holding the stream's monitor keeps the header, message, diagnostic lines and stack trace
        // of one call together when threads write at the same time. Other writers that don't lock
        // the same stream can still interleave.
        synchronized (stream)
        {
            stream.print('[');

            // Nested under the stream lock. The lock order is always stream, then format, so these
            // two locks cannot deadlock each other.
            synchronized (dateTimeFormat)
            {
                stream.print(dateTimeFormat.format(new Date()));
            }

            stream.print("] [");
            stream.print(level);
            stream.print("] [");
            stream.print(Thread.currentThread().getName());
            stream.print("] [");
            stream.print(name);
            stream.println(']');

            stream.print("  + Message: ");
            stream.print(formatMessage(msgOrResKey, isResourceKey, args));
            stream.println();

            // The diagnostic texts are read while the stream lock is held, so each one prints in
            // the same block as its message.
            Collection<String> texts = DiagnosticContextManager.getManager().getDiagnosticTexts();

            if (texts.isEmpty() == false)
            {
                for (String text: texts)
                {
                    stream.print("  + Diagnostic Text: ");
                    stream.println(text);
                }
            }

            if (t != null)
            {
                stream.print("  + Throwable: ");
                // printStackTrace writes to the same stream while its monitor is held, so the
                // trace stays attached to this message.
                t.printStackTrace(stream);
            }
        }
    }

    /**
     * Formats the given message or resource key with the given arguments.
     * 
     * @param msgOrResKey
     *            Message or resource key. May be null.
     * @param isResourceKey
     *            Whether or not the given <code>msgOrResKey</code> is a message or resource key.
     * @param args
     *            Optional arguments to pass to the format string.
     * @return if loading a resource from a resource bundle fails, then a string with the given <code>msgOrResKey</code>
     *         and arguments is built and returned or if loading it was successful, a formatted string is returned,
     *         otherwise <code>msgOrResKey</code> is returned.
     */
    private static String formatMessage(String msgOrResKey, boolean isResourceKey, Object... args)
    {
        String message;
        
        if (isResourceKey)
        {
            // Lookup failures never throw. They come back as an inline error string so that
            // logging cannot break the caller.
            if (bundle == null)
            {
                return buildError("MISSING RESOURCE BUNDLE", msgOrResKey, isResourceKey, args);                
            }
            else
            {
                try
                {
                    message = bundle.getString(msgOrResKey);
                }
                catch (MissingResourceException mrx)
                {
                    return buildError("MISSING RESOURCE", msgOrResKey, isResourceKey, args);
                }
                catch (NullPointerException npx)
                {
                    return buildError("MISSING RESOURCE", msgOrResKey, isResourceKey, args);
                }
                
                assert message != null;
            }
        }
        else
        {
            message = msgOrResKey;
        }
        
        // With no arguments the text is returned without going through MessageFormat, so quotes
        // and braces in it are printed literally. With arguments, single quotes are escape
        // characters.
        if (args == null || args.length == 0)
        {
            return message;
        }
        
        try
        {
            // A malformed pattern makes MessageFormat throw IllegalArgumentException. Any
            // exception here is turned into an error string.
            return MessageFormat.format(message, args);
        }
        catch (Exception x)
        {
            // The already-resolved message text is passed on here, not the key, although the label
            // still follows isResourceKey.
            return buildError("MESSAGE FORMAT FAILURE", message, isResourceKey, args);
        }
    }
    
    /**
     * Builds an error with the given prefix and given data.
     * 
     * @param prefix
     *            Error prefix.
     * @param msgOrResKey
     *            Message or resource key. May be null.
     * @param isResourceKey
     *            Whether or not the given <code>msgOrResKey</code> is a message or resource key.
     * @param args
     *            Optional arguments to pass to the format string.
     * @return a string with the given <code>msgOrResKey</code> and arguments is built and returned.
     */
    private static String buildError(String prefix, String msgOrResKey, boolean isResourceKey, Object... args)
    {
        // 512 is only an initial capacity. The builder grows as needed for long keys or argument
        // lists.
        StringBuilder builder = new StringBuilder(512);
        
        builder.append("{ERROR - ");
        builder.append(prefix);
        builder.append("}{");
        
        if (isResourceKey)
        {
            builder.append("RESOURCE KEY - ");
        }
        else
        {
            builder.append("MESSAGE - ");
        }
        
        // A null key is appended as "null".
        builder.append(msgOrResKey);
        builder.append('}');
        
        // A null args array adds no ARGUMENTS section. An empty array produces "{ARGUMENTS - []}".
        if (args != null)
        {
            builder.append("{ARGUMENTS - ");
            builder.append(Arrays.toString(args));
            builder.append('}');
        }
        
        return builder.toString();
    }
}
