package com.ixravio.system.util;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Writes trace messages to the console. Each tracer instance is bound to an 
 * enabling flag, which may be taken from a boolean System property, and a 
 * prefix string printed before each message. These settings are passed to the 
 * constructor and cannot be changed by the class methods.
 */
@Deprecated
public class SystemTracer {
    private final boolean enabled;
    private final String prefix;
    private final ResourceBundle bundle;

    /**
     * Tracing is enabled only when the property exists and equals "true", ignoring case. A null
     * name or a SecurityException disables it rather than failing construction.
     */
    private static boolean getSystemProperty (CharSequence name) {
        if (name == null) {
            return false;
        }
        else {
            try {
                return Boolean.getBoolean(name.toString());
            }
            catch (SecurityException e) {
                return false;
            }
        }
    }

    /**
     * Constructs a new tracer object for the specified system property and 
     * prefix. If the specified property is null or if it is not equal to the 
     * string "true" (ignoring case) then invoking the main methods of this 
     * class does nothing; otherwise, messages are printed using System.out
     * <BR>
     * If the prefix is null an empty prefix is assumed and a bundle of 
     * localized messages may be provided to translate message keys into format 
     * strings for the trace messages. If a security manager prevents reading 
     * the property, tracing is disabled.
     * @see        
     * 		   Boolean#getBoolean(String name).
     * @see        
     * 		   java.lang.System#out.
     * @see        
     * 		   MessageFormat#format(String, Object[])
     */
    public SystemTracer (CharSequence name, CharSequence prefix, ResourceBundle bundle) {
        this(getSystemProperty(name), prefix, bundle);
    }

    /**
     * Constructs a new tracer for the specified enabling flag, prefix and 
     * bundle of localized messages. Trace messages are printed through 
     * System.out only if the enabled parameter is true.
     * <BR>
     * If the prefix is null an empty prefix is assumed and a bundle of 
     * localized messages may be provided to translate message keys into format
     * strings for the trace messages.
     */
    public SystemTracer (boolean enabled, CharSequence prefix, ResourceBundle bundle) {
        this.enabled = enabled;
        // The prefix is printed before every line, so null is replaced with an empty string;
        // otherwise the text "null" would be printed.
        this.prefix = prefix == null ? "" : prefix.toString();
        this.bundle = bundle;
    }

    public boolean isEnabled () {
        return enabled;
    }

    public void trace (CharSequence messageOrKey) {
        trace(messageOrKey, (Object [])null, null);
    }

    public void trace (CharSequence messageOrKey, Object [] args) {
        trace(messageOrKey, args, null);
    }

    public void trace (CharSequence messageOrKey, Throwable t) {
        trace(messageOrKey, null, t);
    }

    /**
     * Prints a trace message.
     * @param messageOrKey 
     *        Formatted message or message key.
     * @param args 
     *        Arguments for format string.
     * @param t 
     *        Request the stack trace be printed.
     */
    public void trace (CharSequence messageOrKey, Object [] args, Throwable t) {
        // A disabled tracer returns before any bundle lookup or formatting is done.
        if (!enabled) {
            return;
        }

        CharSequence formattedMessage = null;

        if (messageOrKey != null) {
            // Retrieve the format string from the bundle.
            if (bundle != null) {
                try {
                    // If the key is missing, the text is used as is. This lets callers pass either
                    // a bundle key or literal message text.
                    String resource = bundle.getString(messageOrKey.toString());
                    messageOrKey = resource;
                }
                catch (MissingResourceException e) {
                }
            }

            // Format the message.
            if (args == null) {
                // Without args, MessageFormat is skipped, so braces and apostrophes print
                // literally. With args, they follow MessageFormat quoting rules.
                formattedMessage = messageOrKey;
            }
            else {
                try {
                    formattedMessage = MessageFormat.format(messageOrKey.toString(), args);
                }
                catch (Exception e) {
                    // If formatting fails, the raw text is printed followed by the args. For
                    // example, "x {" with args [1] prints "x {, [1]".
                    StringBuilder buffer = new StringBuilder();

                    buffer.append(messageOrKey);
                    buffer.append(", ");
                    buffer.append(Arrays.toString(args));

                    formattedMessage = buffer;
                }
            }
        }

        // Print the message.
        synchronized (java.lang.System.out) {
            // Holding the System.out lock keeps the prefix, message and stack trace together
            // against other writers that lock the same stream.
            if (formattedMessage != null) {
                java.lang.System.out.print(prefix);
                java.lang.System.out.println(formattedMessage);
            }

            if (t != null) {
                // Only the first line of the stack trace is prefixed.
                java.lang.System.out.print(prefix);
                t.printStackTrace(java.lang.System.out);
            }

            java.lang.System.out.flush();
        }
    }
}
