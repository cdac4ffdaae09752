package com.ixravio.security.enterprise.jaas.internal;

import com.ixravio.system.i18n.I18nContext;
import com.ixravio.system.i18n.util.ResourceAssistant;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Represents a string of text that can have a locale-sensitive message key which
 * is combined with argument objects to produce a formatted text string. A string
 * can also be given a specific value that is used verbatim.
 */
public class LocalizableText
    implements Serializable
{
    private static final long serialVersionUID = -3198323183133969073L;

    /**
     * Shared instance; safe to share because every field is final and the arguments are copied.
     */
    public static final LocalizableText EMPTY = verbatim("");

    /**
     * Makes a copy of given array of arguments for safety.
     */
    static Object [] copyArgs(Object [] args)
    {
        if (args == null)
        {
            return null;
        }
        int len = args.length;
        Object [] copy = new Object [len];
        for (int ii = 0; ii < len; ii ++)
        {
            copy [ii] = copyOneArg(args [ii]);
        }
        return copy;
    }

    /**
     * Returns the argument itself only for String, Date copies and the six primitive wrappers;
     * anything else becomes its toString result taken now, so later changes to it do not alter the
     * text.
     */
    private static Object copyOneArg(Object arg)
    {
        if (arg == null)
        {
            return null;
        }
        if (arg instanceof String)
        {
            // strings are already immutable
            return arg;
        }
        if (arg instanceof Date)
        {
            return new Date(((Date) arg).getTime());
        }
        if (arg instanceof Number)
        {
            // Other Number types such as BigDecimal or AtomicInteger fall through to toString, so
            // MessageFormat formats them as text, not as numbers.
            if (arg instanceof Byte ||
                arg instanceof Short ||
                arg instanceof Integer ||
                arg instanceof Long ||
                arg instanceof Float ||
                arg instanceof Double)
            {
                // primitive wrappers are immutable
                return arg;
            }
        }
        // treat other arguments as strings because we can't guarantee immutability
        return arg.toString();
    }

    public static LocalizableText formattedByKey(String key, Object [] args)
    {
        return new LocalizableText(key, args);
    }

    public static LocalizableText verbatim(String text)
    {
        return new LocalizableText(text);
    }

    private final String message;
    private final Object [] args;
    private final boolean verbatim;

    private LocalizableText(String verbatimText)
    {
        if (verbatimText == null)
        {
            throw new NullPointerException();
        }
        this.message = verbatimText;
        this.args = null;
        this.verbatim = true;
    }

    /**
     * A null args array stays null; MessageFormat then leaves placeholders like {0} unreplaced.
     */
    private LocalizableText(String messageKey, Object [] args)
    {
        if (messageKey == null)
        {
            throw new NullPointerException();
        }
        this.message = messageKey;
        this.args = copyArgs(args);
        this.verbatim = false;
    }

    public String getText(Locale locale)
    {
        if (verbatim)
        {
            return message;
        }
        // A null locale falls back to the context locale; verbatim text ignores the locale
        // entirely.
        if (locale == null)
        {
            locale = I18nContext.getLocale();
        }
        String format = ResourceAssistant.getString(message, locale);
        // The resource text is parsed as a MessageFormat pattern, so a single quote in it must be
        // doubled to appear literally.
        MessageFormat mf = new MessageFormat(format, locale);
        return mf.format(args);
    }

    // rebuilds deserialized instances through the factories so their checks and copies apply
    @SuppressWarnings("unused")
    private Object readResolve()
        throws InvalidObjectException
    {
        try
        {
            // Rebuilding through the factories recopies arguments, so a stream cannot keep a
            // shared reference to a mutable argument.
            return verbatim
                    ? verbatim(message)
                    : formattedByKey(message, args);
        }
        catch (NullPointerException npe)
        {
            // A null message in the stream becomes InvalidObjectException, keeping the non-null
            // rule for deserialized objects.
            InvalidObjectException ioe = new InvalidObjectException(npe.toString());
            ioe.initCause(npe);
            throw ioe;
        }
    }

}
