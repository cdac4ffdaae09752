/*
 * Part of the stand-in for the remote domain's servers (stubs/domain-server), a host program that can't be had
 * here: the programs its tdb_system serves, read from programs.txt.
 */
package com.ixravio.stubs.domain;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.DeclarationFactory;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.enterprise.messaging.ExchangePattern;
import com.ixravio.system.enterprise.messaging.interfaces.Interface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The programs of the catalog, by name and by id. A program is written
 * {@code <name> <id> <service> request(<fields>) [reply(<fields>)]}, on one line or on lines that go on indented; a
 * field is {@code <name> <type>}, the type one of {@code char uchar short ushort long ulong float double string asis
 * date}, or {@code list(<fields>)} or {@code struct(<fields>)}. A program with no reply answers with the fields of its
 * request, their names in upper case.
 */
final class ProgramCatalog {
  private static final Pattern TOKEN = Pattern.compile("[\\w.]+|[(),]");

  private final Map<String, Interface> byName = new LinkedHashMap<>();
  private final Map<Long, Interface> byId = new LinkedHashMap<>();

  /** The tokens of the program being read, and the next one. */
  private List<String> tokens;
  private int next;

  /**
   * @param in the catalog text
   * @throws IOException if it can't be read
   * @throws IllegalArgumentException if a program is malformed
   */
  ProgramCatalog(InputStream in) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    StringBuilder program = new StringBuilder();
    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
      line = line.replaceAll("#.*", "");
      if (!line.isEmpty() && !Character.isWhitespace(line.charAt(0))) {
        add(program.toString());
        program.setLength(0);
      }
      program.append(' ').append(line);
    }
    add(program.toString());
  }

  /**
   * @param name a program name, in any case
   * @return the program, or null
   */
  Interface byName(String name) {
    return byName.get(name.toUpperCase(Locale.US));
  }

  /**
   * @param id a program id
   * @return the program, or null
   */
  Interface byId(long id) {
    return byId.get(id);
  }

  /**
   * @return every program
   */
  Collection<Interface> all() {
    return byName.values();
  }

  private void add(String program) {
    tokens = new ArrayList<>();
    Matcher matcher = TOKEN.matcher(program);
    while (matcher.find()) {
      tokens.add(matcher.group());
    }
    if (tokens.isEmpty()) {
      return;
    }
    next = 0;
    String name = take();
    long id = Long.parseLong(take());
    String service = take();
    expect("request");
    int requestStart = next;
    StructDeclaration request = DeclarationFactory.getFactory().createStruct(fields(false));
    StructDeclaration reply;
    if (next < tokens.size()) {
      expect("reply");
      reply = DeclarationFactory.getFactory().createStruct(fields(false));
    }
    else {
      next = requestStart;
      reply = DeclarationFactory.getFactory().createStruct(fields(true));
    }
    Interface iface = new Interface(id, name, service, ExchangePattern.RR, request, reply);
    byName.put(name.toUpperCase(Locale.US), iface);
    byId.put(id, iface);
  }

  /**
   * {@code (<field>, ...)}
   */
  private List<Declaration> fields(boolean upperCase) {
    expect("(");
    List<Declaration> fields = new ArrayList<>();
    while (!tokens.get(next).equals(")")) {
      if (!fields.isEmpty()) {
        expect(",");
      }
      String name = take();
      fields.add(field(upperCase ? name.toUpperCase(Locale.US) : name, take().toLowerCase(Locale.US), upperCase));
    }
    next++;
    return fields;
  }

  private Declaration field(String name, String type, boolean upperCase) {
    DeclarationFactory factory = DeclarationFactory.getFactory();
    switch (type) {
    case "char":
      return factory.createChar(name);
    case "uchar":
      return factory.createUChar(name);
    case "short":
      return factory.createShort(name);
    case "ushort":
      return factory.createUShort(name);
    case "long":
      return factory.createLong(name);
    case "ulong":
      return factory.createULong(name);
    case "float":
      return factory.createFloat(name);
    case "double":
      return factory.createDouble(name);
    case "string":
      return factory.createString(name);
    case "asis":
      return factory.createAsIs(name);
    case "date":
      return factory.createDate(name);
    case "list":
      return factory.createList(name, factory.createStruct(fields(upperCase)));
    case "struct":
      return factory.createStruct(name, fields(upperCase));
    default:
      throw new IllegalArgumentException("Unknown type " + type + " of " + name);
    }
  }

  private String take() {
    if (next >= tokens.size()) {
      throw new IllegalArgumentException("Program ends early: " + tokens);
    }
    return tokens.get(next++);
  }

  private void expect(String token) {
    String found = take();
    if (!found.equalsIgnoreCase(token)) {
      throw new IllegalArgumentException("Expected " + token + " but found " + found + " in " + tokens);
    }
  }
}
