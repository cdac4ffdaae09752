package com.ixravio.system.conf.syntax.scanner;

import com.ixravio.system.util.io.IOAssistant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the characters of a configuration document (UTF-8) one at a time, with one character of
 * look-ahead, and counts the lines. Read errors are thrown unchecked, naming the document.
 */
public class Scanner {

	/**
	 * Open a document.
	 * 
	 * @param resource the document to read
	 */
	public Scanner(URL resource) {
		this.resource = resource;
		try {
			this.reader = new BufferedReader(new InputStreamReader(resource.openStream(),
					StandardCharsets.UTF_8));
		} catch (IOException cause) {
			throw new UncheckedIOException(resource.toExternalForm() + ": cannot be opened: "
					+ cause.getMessage(), cause);
		}
	}

	/**
	 * @return the document
	 */
	public URL getResource() {
		return resource;
	}

	/**
	 * @return the line of the last character read, counted from 1
	 */
	public int getLine() {
		return line;
	}

	/**
	 * @return the next character without reading it, or -1 at the end
	 */
	public int peek() {
		if (ahead == NONE) {
			try {
				ahead = reader.read();
			} catch (IOException cause) {
				throw new UncheckedIOException(resource.toExternalForm() + ":" + line
						+ ": cannot be read: " + cause.getMessage(), cause);
			}
		}
		return ahead;
	}

	/**
	 * @return the next character, or -1 at the end
	 */
	public int read() {
		int c = peek();
		ahead = NONE;
		// The line advances after its newline, so a newline belongs to the line it ends.
		if (newline) {
			line++;
		}
		newline = c == '\n';
		return c;
	}

	/**
	 * Close the document. An error while closing is ignored: all was read by then.
	 */
	public void close() {
		IOAssistant.closeQuietly(reader);
	}

	/**
	 * Marks the look-ahead as empty.
	 */
	private static final int NONE = -2;

	/**
	 * The document.
	 */
	private final URL resource;

	/**
	 * The reader of the document.
	 */
	private final Reader reader;

	/**
	 * The look-ahead character, or {@link #NONE}.
	 */
	private int ahead = NONE;

	/**
	 * The line of the last character read.
	 */
	private int line = 1;

	/**
	 * Whether the last character read ended a line.
	 */
	private boolean newline;
}
