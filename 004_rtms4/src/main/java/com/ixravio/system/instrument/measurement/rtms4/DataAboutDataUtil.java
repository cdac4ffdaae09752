package com.ixravio.system.instrument.measurement.rtms4;

import com.ixravio.system.instrument.diagnosticcontext.DiagnosticContextManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for accessing a data about data.
 *
 */
final class DataAboutDataUtil {
    /**
     * Exactly one '=' is allowed: "a=b" matches, while "a=b=c" and "ab" are skipped; empty keys or
     * values such as "=b" still match.
     */
    private static final Pattern keyValuePattern = Pattern.compile("([^=]*)=([^=]*)");

    /**
     * Fetches all diagnostic texts from the diagnostic context manager and
     * places them into a single map keyed based upon their labels. Only
     * texts with a label, an equals sign and a value are taken.
     * 
     * @return a mapping of all diagnostic text labels to their values, or
     *         <code>null</code> if there are none.
     */
    static Map<Object, Object> buildMetaData() {
        Collection<String> texts = DiagnosticContextManager.getManager().getDiagnosticTexts();
        // An empty collection yields null, never an empty map.
        if (texts.isEmpty()) {
            return null;
        }
        
        Map<Object, Object> result = null;
        for (String text : texts) {
            Matcher m = keyValuePattern.matcher(text);
            if (m.matches()) {
                // The map is created lazily so that texts with no matching entry also yield null;
                // a repeated label keeps its last value.
                if (result == null) {
                    result = new HashMap<Object, Object>();
                }
                result.put(m.group(1), m.group(2));
            }
        }
        return result;
    }
}
