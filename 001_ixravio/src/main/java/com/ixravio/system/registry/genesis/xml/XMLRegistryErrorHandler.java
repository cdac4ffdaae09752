package com.ixravio.system.registry.genesis.xml;

import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * <p>
 * Error handler for the XML for a decorated XML registry.<br/>
 */
@Deprecated
public class XMLRegistryErrorHandler implements ErrorHandler {
    /** the error reporter */
    private static final ErrorReporter reporter = ErrorReporterManager.getManager().getErrorReporter(XMLRegistryErrorHandler.class);
    
    /**
     * <p>
     * Default constructor.
     * </p>
     */
    public XMLRegistryErrorHandler() {
    }

    /**
     * <p>
     * Processes a SAX parsing warning.
     * </p>
     *
     * @param exception the parsing exception containing the warning
     */
    public void warning(SAXParseException exception) throws SAXException {
        // Warnings and recoverable errors are only reported and do not stop parsing, since nothing
        // is thrown.
        reporter.report(XMLRegistryErrorHandler.class.getName()+".error.warning", exception.getMessage());
    }

    /**
     * <p>
     * Processes a SAX parsing error.
     * </p>
     *
     * @param exception the parsing exception containing the error
     */
    public void error(SAXParseException exception) throws SAXException {
        // Validation errors end up here, so an invalid document is still loaded.
        reporter.report(XMLRegistryErrorHandler.class.getName()+".error.error", exception.getMessage());
    }

    /**
     * <p>
     * Processes a SAX parsing fatal error.
     * </p>
     *
     * @param exception the parsing exception containing the fatal error
     */
    public void fatalError(SAXParseException exception) throws SAXException {
        // The exception is not rethrown here; the parser itself still stops after a fatal error,
        // and that failure surfaces from DocumentBuilder.parse.
        reporter.report(XMLRegistryErrorHandler.class.getName()+".error.fatal", exception);
    }
}
