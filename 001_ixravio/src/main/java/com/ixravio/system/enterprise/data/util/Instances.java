package com.ixravio.system.enterprise.data.util;

import com.ixravio.system.enterprise.data.Formatter;
import com.ixravio.system.enterprise.data.FormatterFactory;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.exception.ExceptionAdapter;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;

/**
 * {@link Instances} provides convenience methods for {@link Instance}s
 * 
 */
public final class Instances {

	/**
	 * Static utility class; it is not instantiated.
	 */
	private Instances() {
	}

	/**
	 * <p>
	 * Prints an instance to the provided file name
	 * </p>
	 * 
	 * @param inst
	 *            the instance to print
	 * @param fileName
	 *            the file name that should be printed to
	 * @param formatterName
	 *            the formatter to use
	 * @param encodingCharset
	 *            the preferred encoding charset to use
	 */
	public static void print(final Instance inst, final String fileName, final String formatterName, final Charset encodingCharset) {
		// An unknown or null formatter name falls back to the default formatter, and a null
		// charset falls back to the platform default.
		Formatter formatter = null;
		Charset c = encodingCharset;

		if (formatterName != null) {
			formatter = FormatterFactory.getFactory().createFormatter(formatterName);
		}

		if (formatter == null) {
			/* Gracefully use the default formatter */
			formatter = FormatterFactory.getFactory().createFormatter();
		}

		if (c == null) {
			c = Charset.defaultCharset();
		}

		try {
			// This constructor creates or truncates the file; an unsupported charset name surfaces
			// as an IOException, which is wrapped below.
			PrintWriter pw = new PrintWriter(fileName, c.name());

			try {
				pw.write(formatter.format(inst));
			} finally {
				// close runs even if format throws, so the file handle is released on that path.
				pw.close();
			}
		} catch (IOException e) {
			// Checked IOExceptions are rethrown unchecked so callers need no throws clause.
			throw new ExceptionAdapter(e);
		}
	}

	/**
	 * <p>
	 * Prints an instance to the provided file name with a defined formatter
	 * </p>
	 * 
	 * @param inst
	 *            the instance to print
	 * @param fileName
	 *            the file name that should be printed to
	 * @param formatterName
	 *            the formatter to use
	 */
	public static void print(final Instance inst, final String fileName, final String formatterName) {
		// A null charset selects the platform default charset.
		Instances.print(inst, fileName, formatterName, null);
	}

	/**
	 * <p>
	 * Prints an instance to the provided file name with the default formatter
	 * </p>
	 * 
	 * @param inst
	 *            the instance to print
	 * @param fileName
	 *            the file name that should be printed to
	 */
	public static void print(final Instance inst, final String fileName) {
		// Null formatter name and null charset select the default formatter and the platform
		// default charset.
		Instances.print(inst, fileName, null, null);
	}

}
