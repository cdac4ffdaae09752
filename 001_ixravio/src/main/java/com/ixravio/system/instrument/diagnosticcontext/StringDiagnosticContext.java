package com.ixravio.system.instrument.diagnosticcontext;

/**
 * A diagnostic context whose text is a fixed string.
 */
public class StringDiagnosticContext implements DiagnosticContext {
	/**
	 * The diagnostic text.
	 */
	private final String text;

	/**
	 * Creates an instance of {@code StringDiagnosticContext}.
	 * 
	 * @param text The diagnostic text.
	 */
	public StringDiagnosticContext(String text) {
		this.text = text;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDiagnosticText() {
		return this.text;
	}
}
