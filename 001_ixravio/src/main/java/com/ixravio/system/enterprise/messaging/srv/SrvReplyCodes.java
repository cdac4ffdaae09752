package com.ixravio.system.enterprise.messaging.srv;

import com.ixravio.system.util.ArrayMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Map;

/**
 * Standard constants returned from an SRV invocation.
 *
 */
public class SrvReplyCodes {

    /**
     * Lazily built map from reply code to the name of its constant.
     */
    private static Map<Object, String> mnemonicsByCode;
    /**
     * Modifier mask a field must fully carry to count as a reply code.
     */
    private static final int PUBLIC_CONSTANTS = Modifier.FINAL | Modifier.STATIC
            | Modifier.PUBLIC;

    private SrvReplyCodes() {
        // Prevent instantiation
    }


    /**
     * Built once under the class lock and cached; later calls return the same unmodifiable map.
     */
    private static synchronized Map<Object, String> getMnemonicMap() {
        if (mnemonicsByCode != null) return mnemonicsByCode;
        try {
            final Class<SrvReplyCodes> srvReplyCodesClass = SrvReplyCodes.class;
            final Field[] fields = srvReplyCodesClass.getFields();
            final Map<Object, String> result = new ArrayMap<Object, String>(fields.length);
            // getFields() returns public fields only, including inherited ones, hence the
            // declaring-class check.
            for (final Field field : fields) {
                // Filter out all but the public constants defined in this class and of the correct type
                if (field.getDeclaringClass() != srvReplyCodesClass
                        || field.getType() != Long.TYPE
                        || (field.getModifiers() & PUBLIC_CONSTANTS) != PUBLIC_CONSTANTS) continue;
                // Keys are boxed Long values, so lookups must use Long.valueOf, not an Integer.
                result.put(field.get(null), field.getName());
            }
            // Caching happens only on success; when reflection fails an empty map is returned and
            // the build is retried on the next call.
            return mnemonicsByCode = Collections.unmodifiableMap(result);
        } catch (SecurityException se) {
            return Collections.emptyMap();
        } catch (IllegalAccessException iae) {
            return Collections.emptyMap();
        }
    }

    /**
     * Formats a code as its constant name and value, e.g. 8 gives "SRV_MSG_SERVER_UNAVAIL(8)" and
     * 42 gives "UNKNOWN(42)".
     */
    public static String toString(long replyCode) {
        String mnemonic = getMnemonicMap().get(Long.valueOf(replyCode));
        return (mnemonic == null ? "UNKNOWN" : mnemonic) + '('+ replyCode + ')';
    }

    /**
     * Message was successfully sent to one or more servers.
     */
    public static final long SRV_MSG_OK = 0;

    /**
     * Failure to contact the server.
     */
    public static final long SRV_MSG_COM_ERROR = 1;

    /**
     * Bad message received because the message data was not properly formed.
     */
    public static final long SRV_MSG_DATA_ERROR = 2;

    /**
     * Bad request received because the type of message is not valid.
     */
    public static final long SRV_MSG_REQUEST_ERROR = 3;

    /**
     * Credentials presented do not meet the minimum security requirements.
     */
    public static final long SRV_MSG_SECURITY_ERROR = 4;

    /**
     * The provided security ticket has expired and user must reauthenticate.
     */
    public static final long SRV_MSG_TICKET_EXPIRED = 5;

    /**
     * One or more server resources are unavailable or not responding.
     */
    public static final long SRV_MSG_RESOURCE_ERROR = 6;

    /**
     * Server has suffered an unrecoverable error and needs attention.
     */
    public static final long SRV_MSG_SERVER_ERROR = 7;

    /**
     * Server is not being attended: it might be dead or being maintained.
     */
    public static final long SRV_MSG_SERVER_UNAVAIL = 8;
}
