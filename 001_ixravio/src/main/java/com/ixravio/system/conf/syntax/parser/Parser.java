package com.ixravio.system.conf.syntax.parser;

import com.ixravio.system.conf.syntax.SyntaxException;
import com.ixravio.system.conf.syntax.lexer.Lexer;
import com.ixravio.system.conf.syntax.scanner.Scanner;
import com.ixravio.system.conf.tree.KeyNode;
import com.ixravio.system.conf.tree.Value;
import com.ixravio.system.conf.tree.ValueNode;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parses a configuration document into a tree of keys. The syntax is the one that
 * <code>Registry.toString()</code> prints:
 * 
 * <pre>
 * document := key*
 * key      := path [ '=' value { ',' value } ] [ '{' key* '}' | ';' ]
 * path     := word | string     names separated by '/', as in Config/System/Enterprise
 * value    := word | string
 * </pre>
 * 
 * For example:
 * 
 * <pre>
 * # the bus settings
 * Config/System/Enterprise/Client/Transport/Bus {
 *     RR = "true"
 *     Packets { Size = 2048; Compressed = true }
 * }
 * </pre>
 * 
 * Comments and lexical rules are those of {@link Lexer}. Syntax errors throw the unchecked
 * {@link SyntaxException}, read errors <code>java.io.UncheckedIOException</code>; both name the
 * document and the line. The caller closes the document with
 * <code>getLexer().getScanner().close()</code>.
 */
public class Parser {

	/**
	 * Create a parser and open the document.
	 * 
	 * @param resource the document to parse
	 */
	public Parser(URL resource) {
		this.lexer = new Lexer(new Scanner(resource));
	}

	/**
	 * @return the lexer of this parser
	 */
	public Lexer getLexer() {
		return lexer;
	}

	/**
	 * Parse the document.
	 * 
	 * @return the root node, whose keys are the top-level keys of the document
	 */
	public KeyNode parse() {
		lexer.next();
		List<KeyNode> keys = keys();
		if (lexer.getType() != Lexer.EOF) {
			throw lexer.error("expected a key but found " + lexer.describe());
		}
		return new KeyNode("", null, keys);
	}

	/**
	 * Parses the keys up to the first token that cannot start one.
	 */
	private List<KeyNode> keys() {
		List<KeyNode> keys = new ArrayList<KeyNode>();
		while (lexer.getType() == Lexer.WORD || lexer.getType() == Lexer.STRING) {
			keys.add(key());
		}
		return keys;
	}

	/**
	 * Parses a key, its values and its block.
	 */
	private KeyNode key() {
		String path = lexer.getText();
		ValueNode value = null;
		List<KeyNode> keys = Collections.emptyList();

		if (lexer.next() == '=') {
			List<Value> values = new ArrayList<Value>();
			do {
				if (lexer.next() != Lexer.WORD && lexer.getType() != Lexer.STRING) {
					throw lexer.error("expected a value of '" + path + "' but found " + lexer.describe());
				}
				values.add(new Value(lexer.getText()));
			} while (lexer.next() == ',');
			value = new ValueNode(values);
		}

		if (lexer.getType() == '{') {
			int line = lexer.getLine();
			lexer.next();
			keys = keys();
			if (lexer.getType() != '}') {
				throw lexer.error(lexer.getType() == Lexer.EOF
						? "the block of '" + path + "' opened at line " + line + " is not closed"
						: "expected a key or '}' but found " + lexer.describe());
			}
			lexer.next();

		} else if (lexer.getType() == ';') {
			lexer.next();
		}
		return new KeyNode(path, value, keys);
	}

	/**
	 * The lexer.
	 */
	private final Lexer lexer;
}
