package com.ixravio.system.conf.syntax.lexer;

import com.ixravio.system.conf.syntax.SyntaxException;
import com.ixravio.system.conf.syntax.scanner.Scanner;

/**
 * Splits a configuration document into tokens: words, quoted strings and the marks
 * <code>= , { } ;</code>. White space separates tokens. A comment runs from <code>#</code>, or
 * from <code>//</code> at the start of a token, to the end of the line. A word is any run of other
 * characters, so paths such as <code>/Config/System</code>, host names and numbers are words. A
 * string runs from one <code>"</code> to the next, line breaks included; it has no escapes.
 */
public class Lexer {

	/** Type of the token at the end of the document. */
	public static final int EOF = -1;

	/** Type of a word. */
	public static final int WORD = 0;

	/** Type of a quoted string. */
	public static final int STRING = 1;

	// The marks are their own types: '=', ',', '{', '}' and ';'.

	/**
	 * Create a lexer over a scanner.
	 * 
	 * @param scanner the source of characters
	 */
	public Lexer(Scanner scanner) {
		this.scanner = scanner;
	}

	/**
	 * @return the source of characters
	 */
	public Scanner getScanner() {
		return scanner;
	}

	/**
	 * Read the next token.
	 * 
	 * @return its type
	 */
	public int next() {
		int c = skip();
		line = scanner.getLine();
		text = null;

		if (c == -1) {
			type = EOF;

		} else if (c == '"') {
			StringBuilder string = new StringBuilder();
			while ((c = scanner.read()) != '"') {
				if (c == -1) {
					throw error("the string is not closed");
				}
				string.append((char) c);
			}
			type = STRING;
			text = string.toString();

		} else if (MARKS.indexOf(c) >= 0) {
			type = c;

		} else {
			StringBuilder word = new StringBuilder().append((char) c);
			while (!ends(scanner.peek())) {
				word.append((char) scanner.read());
			}
			type = WORD;
			text = word.toString();
		}
		return type;
	}

	/**
	 * @return the type of the current token
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the text of the current word or string, else <code>null</code>
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return the line where the current token starts
	 */
	public int getLine() {
		return line;
	}

	/**
	 * @return the current token as a reader would name it in a message
	 */
	public String describe() {
		switch (type) {
		case EOF:
			return "the end of the file";
		case WORD:
			return "'" + text + "'";
		case STRING:
			return "\"" + text + "\"";
		default:
			return "'" + (char) type + "'";
		}
	}

	/**
	 * Create the exception for an error at the current token.
	 * 
	 * @param message what is wrong
	 * @return the exception, naming the document and the line
	 */
	public SyntaxException error(String message) {
		return new SyntaxException(scanner.getResource(), line, message);
	}

	/**
	 * Skips white space and comments.
	 * 
	 * @return the first character of the next token, or -1
	 */
	private int skip() {
		for (;;) {
			int c = scanner.read();
			if (c == '#' || (c == '/' && scanner.peek() == '/')) {
				while (scanner.peek() != '\n' && scanner.peek() != -1) {
					scanner.read();
				}
			} else if (c == -1 || !Character.isWhitespace(c)) {
				return c;
			}
		}
	}

	/**
	 * @return whether the character ends a word
	 */
	private static boolean ends(int c) {
		return c == -1 || c == '"' || c == '#' || MARKS.indexOf(c) >= 0 || Character.isWhitespace(c);
	}

	/**
	 * The marks, each a token of its own.
	 */
	private static final String MARKS = "=,{};";

	/**
	 * The source of characters.
	 */
	private final Scanner scanner;

	/**
	 * The type of the current token.
	 */
	private int type = EOF;

	/**
	 * The text of the current token.
	 */
	private String text;

	/**
	 * The line of the current token.
	 */
	private int line;
}
