package com.ixravio.system.instrument.diagnosticcontext;

/**
 * A piece of diagnostic information about the work a thread is doing, kept by the {@link DiagnosticContextManager} and written with its
 * messages.
 */
public interface DiagnosticContext {
	/**
	 * Gets the text that describes this context.
	 * 
	 * @return The diagnostic text.
	 */
	String getDiagnosticText();
}
