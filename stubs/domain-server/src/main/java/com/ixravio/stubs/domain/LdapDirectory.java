/*
 * Part of the stand-in for the remote domain's servers (stubs/domain-server), a host program that can't be had
 * here: the LDAP directory of an LDAP domain. The directory itself is a real one, UnboundID's in-memory directory
 * server, seeded from an LDIF file; this class only starts it and answers the security service's questions.
 */
package com.ixravio.stubs.domain;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldif.LDIFException;
import com.unboundid.ldif.LDIFReader;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The LDAP directory of a domain on a port of 127.0.0.1, with the entries of an LDIF file, the first of which is its
 * base. Users are the entries with a {@code uid}; their password is their {@code userPassword}.
 */
final class LdapDirectory implements Closeable {
  private final int port;
  private final DN base;
  private final InMemoryDirectoryServer server;

  /**
   * @param port the port it listens on
   * @param ldif an LDIF file, a resource next to this class or a path
   * @throws IOException if the LDIF can't be read
   */
  LdapDirectory(int port, String ldif) throws IOException {
    this.port = port;
    List<Entry> entries = new ArrayList<>();
    InputStream resource = LdapDirectory.class.getResourceAsStream(ldif);
    try (LDIFReader reader = new LDIFReader(resource != null ? resource : new FileInputStream(ldif))) {
      for (Entry entry = reader.readEntry(); entry != null; entry = reader.readEntry()) {
        entries.add(entry);
      }
      base = entries.get(0).getParsedDN();
      InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(base);
      // The key attribute of the users is in no standard schema.
      config.setSchema(null);
      config.setListenerConfigs(
          InMemoryListenerConfig.createLDAPConfig("LDAP", InetAddress.getLoopbackAddress(), port, null));
      server = new InMemoryDirectoryServer(config);
      server.addEntries(entries);
    }
    catch (LDAPException | LDIFException e) {
      throw new IOException(ldif + ": " + e.getMessage(), e);
    }
  }

  /**
   * @return the port it listens on
   */
  int port() {
    return port;
  }

  /**
   * Starts listening.
   * @throws IOException if the port can't be opened
   */
  void start() throws IOException {
    try {
      server.startListening();
    }
    catch (LDAPException e) {
      throw new IOException("LDAP port " + port + ": " + e.getMessage(), e);
    }
  }

  @Override
  public void close() {
    server.shutDown(true);
  }

  /**
   * @param name a user name, in any case
   * @return the user's entry, or null
   * @throws IOException if the directory fails the search
   */
  Entry user(String name) throws IOException {
    try {
      return server.searchForEntry(base.toString(), SearchScope.SUB, Filter.createEqualityFilter("uid", name));
    }
    catch (LDAPException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  /**
   * @param dn the name of an entry
   * @param password a password
   * @return whether the password is the entry's
   */
  boolean checkPassword(String dn, String password) {
    try {
      server.bind(new SimpleBindRequest(dn, password));
      return true;
    }
    catch (LDAPException e) {
      return false;
    }
  }

  /**
   * Sets the password of an entry.
   * @param dn the name of the entry
   * @param password the new password
   * @throws IOException if the directory fails the change
   */
  void setPassword(String dn, String password) throws IOException {
    try {
      server.modify(dn, new Modification(ModificationType.REPLACE, "userPassword", password));
    }
    catch (LDAPException e) {
      throw new IOException(e.getMessage(), e);
    }
  }
}
