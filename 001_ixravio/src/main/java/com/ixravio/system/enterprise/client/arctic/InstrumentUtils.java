package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.client.Connection;
import com.ixravio.system.instrument.diagnosticcontext.DiagnosticContext;
import com.ixravio.system.instrument.diagnosticcontext.StringDiagnosticContext;
import com.ixravio.system.instrument.measurement.Measurement;
import com.ixravio.system.instrument.measurement.Measurements;

/**
 * <p>
 * <b>Define the input for the Arctic Env Systems to the Measurement and
 * DiagnosticContext interfaces.</b>
 * 
 * <p>
 * The InstrumentUtils type defines the input for the Arctic Env Systems to the
 * Measurement and DiagnosticContext interfaces.
 * <p>
 * These types and methods create a uniform name for instrumentation
 * measurements using a common prefix. The use of this prefix is not required
 * by instrumentation, but allows filtering by a common prefix when searching
 * or matching instrumentation names.
 */
class InstrumentUtils {

    /**
     * Every measurement and diagnostic-context name starts with this prefix, so filtering by it
     * matches all of this package's instrumentation.
     */
    static final String COMMON_PREFIX = "com.ixravio.system.enterprise.client:";

    /**
     * Provides Measurement
     * "com.ixravio.system.enterprise.client:<class name>#total".
     * 
     * @param className {@link String} identifying class
     * @return {@link Measurement} object
     */
    static Measurement startCallTotal(String className) {
        // Example: class "a.B" gives "com.ixravio.system.enterprise.client:a.B#total".
        return Measurements.startMeasurement(COMMON_PREFIX + className + "#total"); //$NON-NLS-1$
    }

    /**
     * Provides Measurement
     * "com.ixravio.system.enterprise.client:<class name>#prepare(Instance)".
     * 
     * @param className {@link String} identifying class
     * @return {@link Measurement} object
     */
    static Measurement startCallPrepare(String className) {
        return Measurements.startMeasurement(COMMON_PREFIX + className + "#prepare(Instance)"); //$NON-NLS-1$
    }

    /**
     * Provides Measurement
     * "com.ixravio.system.enterprise.client:<class name>#translate(Instance)".
     * 
     * @param className {@link String} identifying class
     * @return {@link Measurement} object
     */
    static Measurement startCallTranslate(String className) {
        return Measurements.startMeasurement(COMMON_PREFIX + className + "#translate(Instance)"); //$NON-NLS-1$
    }

    /**
     * Provides Measurement
     * "com.ixravio.system.enterprise.client:<class name>" +
     * "#translate(ScriptStatus, ScriptException, Instance)".
     * 
     * @param className {@link String} identifying class
     * @return {@link Measurement} object
     */
    static Measurement startScriptCallTranslate(String className) {
        // The suffix tells script-call translation apart from the plain translate measurement for
        // the same class.
        return Measurements
                .startMeasurement(COMMON_PREFIX + className + "#translate(ScriptStatus, ScriptException, Instance)"); //$NON-NLS-1$
    }

    /**
     * Provides DiagnosticContext
     * "com.ixravio.system.enterprise.client:domain:<domain name>".
     * 
     * @param conn {@link Connection} object
     * @return {@link DiagnosticContext} object
     */
    static DiagnosticContext newDomainDC(Connection conn) {
        // The domain comes from the canonical name, so the same domain written in different ways
        // gives one context string.
        return new StringDiagnosticContext(
                COMMON_PREFIX + "domain:" + conn.getCanonicalDomainName()); //$NON-NLS-1$
    }

    /**
     * Provides DiagnosticContext
     * "com.ixravio.system.enterprise.client:fundamentalcall:<interface
     * name>:<resource>:<mask>:<delegate class name>".
     * 
     * @param interfaceName {@link String} Interface name
     * @param resource resource string
     * @param mask mask string
     * @param delegateClassName {@link String} delegate class name
     * @return {@link DiagnosticContext} object
     */
    static DiagnosticContext newFundamentalCallDC(String interfaceName, String resource, String mask, String delegateClassName) {
        // The fields are joined with ':' and not escaped, so a colon inside any part makes the
        // string ambiguous to split.
        return new StringDiagnosticContext(COMMON_PREFIX + "fundamentalcall:" + interfaceName + ':' + resource + ':' + mask + ':' //$NON-NLS-1$
                + delegateClassName);
    }

    /**
     * Provides DiagnosticContext
     * "com.ixravio.system.enterprise.client:scriptcall:<script
     * name>:<delegate class name>".
     * 
     * @param scriptName {@link String} script name
     * @param delegateClassName {@link String} delegate class name
     * @return {@link DiagnosticContext} object
     */
    static DiagnosticContext newScriptCallDC(String scriptName, String delegateClassName) {
        // Example: script "s" and class "a.B" give
        // "com.ixravio.system.enterprise.client:scriptcall:s:a.B".
        return new StringDiagnosticContext(COMMON_PREFIX + "scriptcall:" + scriptName + ':' + delegateClassName); //$NON-NLS-1$
    }

    /**
     * Provides DiagnosticContext
     * "com.ixravio.system.enterprise.client:servicecall:<interface
     * name>:<mask>:<delegate class name>".
     * 
     * @param interfaceName {@link String} Interface name
     * @param mask mask string
     * @param delegateClassName {@link String} delegate class name
     * @return {@link DiagnosticContext} object
     */
    static DiagnosticContext newServiceCallDC(String interfaceName, String mask, String delegateClassName) {
        // Same layout as the fundamental-call context but with no resource field.
        return new StringDiagnosticContext(COMMON_PREFIX + "servicecall:" + interfaceName + ':' + mask + ':' + delegateClassName); //$NON-NLS-1$
    }

}
