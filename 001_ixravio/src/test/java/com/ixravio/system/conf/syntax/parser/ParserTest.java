/*
 * Tests the configuration parser by writing each document to a file in a temporary folder and
 * parsing it with a Parser, whose scanner is closed whether or not parsing succeeds. One test
 * walks the key tree built from a valid document. The other checks the message of each
 * SyntaxException: the file URL, a colon, the line number and a description.
 */
package com.ixravio.system.conf.syntax.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixravio.system.conf.syntax.SyntaxException;
import com.ixravio.system.conf.tree.KeyNode;
import com.ixravio.system.conf.tree.Value;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The configuration language: comments, nesting, values, and the errors of a broken document.
 */
public class ParserTest {

  /**
   * TemporaryFolder gives each test a fresh folder and removes it afterwards, so the fixed file
   * name in write cannot clash across tests.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * newFile fails if the name already exists in the folder, so a test that writes twice must
   * delete the first file, as error does.
   */
  private URL write(String text) throws IOException {
    File file = folder.newFile("test.ixravio");
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file.toURI().toURL();
  }

  private KeyNode parse(URL url) {
    Parser parser = new Parser(url);
    try {
      return parser.parse();
    } finally {
      // Closing in finally releases the file even when parse throws the SyntaxException that error
      // expects.
      parser.getLexer().getScanner().close();
    }
  }

  /**
   * The key must have a value, because getValue() is dereferenced directly. A value with no
   * entries yields null rather than an empty list.
   */
  private static List<String> values(KeyNode key) {
    List<String> values = new ArrayList<String>();
    for (Value value : key.getValue().getValues()) {
      values.add(value.getValue());
    }
    return values.isEmpty() ? null : values;
  }

  @Test
  public void commentsAndNesting() throws IOException {
    KeyNode root = parse(write(
        "# a comment line\n"
      + "/Config/System { // a comment after a token\n"
      + "  Hosts = localhost, \"a # b // c { }\" ,8080   # the values\n"
      + "  Empty {}\n"
      + "  Flag = true; Next = \"two\nlines\"\n"
      + "  Outer { Inner { Deep = 1 } }\n"
      + "}\n"
      + "\"Quoted Key\" = x\n"));

    // The root has an empty path and holds the top-level keys in document order; comment lines and
    // trailing comments add no keys.
    assertEquals("", root.getPath());
    assertEquals(2, root.getKeys().size());
    KeyNode system = root.getKeys().get(0);
    assertEquals("/Config/System", system.getPath());
    assertNull(system.getValue());
    // The five children are Hosts, Empty, Flag, Next and Outer, because the semicolon separates
    // Flag and Next on one line.
    assertEquals(5, system.getKeys().size());

    KeyNode hosts = system.getKeys().get(0);
    // Inside quotes, '#', '//' and braces stay literal, and the spaces around the commas are
    // dropped, so the list is localhost, the quoted text and 8080.
    assertEquals("[localhost, a # b // c { }, 8080]", values(hosts).toString());
    assertTrue(system.getKeys().get(1).getKeys().isEmpty());
    assertEquals("[true]", values(system.getKeys().get(2)).toString());
    // A quoted string may span a line break, and the newline is kept in the value.
    assertEquals("[two\nlines]", values(system.getKeys().get(3)).toString());
    // Outer, then Inner, then Deep; a nested key's path is its own name only, not the joined path.
    KeyNode deep = system.getKeys().get(4).getKeys().get(0).getKeys().get(0);
    assertEquals("Deep", deep.getPath());
    assertEquals("[1]", values(deep).toString());
    assertEquals("Quoted Key", root.getKeys().get(1).getPath());
  }

  /** Parses the text and returns the message of the syntax error it must raise. */
  private String error(String text) throws IOException {
    URL url = write(text);
    try {
      parse(url);
      fail("no error for: " + text);
      return null;
    } catch (SyntaxException expected) {
      // Every message must begin with the file URL and a colon, so only the line and description
      // are compared.
      String prefix = url.toExternalForm() + ":";
      assertTrue(expected.getMessage(), expected.getMessage().startsWith(prefix));
      return expected.getMessage().substring(prefix.length());
    } finally {
      // Deleting the file lets the next call to write create the same name again in the shared
      // folder.
      new File(url.getPath()).delete();
    }
  }

  @Test
  public void brokenDocumentsNameTheLine() throws IOException {
    assertEquals("2: expected a value of 'A' but found ','", error("\nA = ,b"));
    assertEquals("3: expected a value of 'B' but found the end of the file", error("A = 1\nB = 2,\n"));
    assertEquals("4: the block of 'A' opened at line 1 is not closed", error("A {\n  B {\n  }\n"));
    assertEquals("2: the string is not closed", error("A\nB = \"open\n\n"));
    assertEquals("1: expected a key but found '}'", error("A = 1 }"));
    assertEquals("2: expected a key or '}' but found '='", error("A {\n  = 1 }"));
  }
}
