/*
 * Part of the stand-in for the remote domain's servers (stubs/domain-server), a host program that can't be had
 * here: the domains it serves, with their users, from its settings file.
 */
package com.ixravio.stubs.domain;

import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlagNames;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlags;
import com.ixravio.system.enterprise.data.util.EnterpriseTimeZones;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.util.io.NativeTypes;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The domains of the settings. Settings keys:
 * <ul>
 * <li>{@code domain.<simple name>=<canonical name>,<time zone>}</li>
 * <li>{@code policy.<simple name>=<minimum length>,<letters>,<digits>,<other characters>}</li>
 * <li>{@code user.<simple name>.<user>=<password>[,<privilege>...]}</li>
 * <li>{@code nhs.<simple name>.<user id>=<smart-card ticket>,<role profile code>}</li>
 * <li>{@code ldap.<simple name>=<port>,<LDIF file>}: an LDAP domain, whose users are those of its {@link LdapDirectory}
 * </li>
 * </ul>
 */
final class ServedDomains extends EnterpriseDomainResolver {
  /** The version of every key this server hands out. */
  static final long KEY_VERSION = 1;

  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * A user of a domain.
   */
  static final class User {
    final String name;
    final TicketFlags privileges;
    /** The key of the login token: the hash of the password, or the smart-card ticket of an NHS user. */
    volatile byte[] key;
    /** The role profile code of an NHS user, null for others. */
    final String role;

    User(String name, byte[] key, TicketFlags privileges, String role) {
      this.name = name;
      this.key = key;
      this.privileges = privileges;
      this.role = role;
    }
  }

  /**
   * A served domain.
   */
  static final class Domain {
    final EnterpriseDomain name;
    final TimeZone timeZone;
    /** Minimum length, letters, digits and other characters of a password. */
    final int[] policy = new int[4];
    final Map<String, User> users = new ConcurrentHashMap<>();
    /** NHS users by their smart-card ticket. */
    final Map<String, User> nhsUsers = new ConcurrentHashMap<>();
    final DomainSecretKey interserverKey = newKey();
    /** The LDAP directory of an LDAP domain, null for others. */
    LdapDirectory ldap;
    private final Map<String, DomainSecretKey> serviceKeys = new ConcurrentHashMap<>();

    Domain(EnterpriseDomain name, TimeZone timeZone) {
      this.name = name;
      this.timeZone = timeZone;
    }

    /**
     * @param userName a user name, in any case
     * @return the user, or null
     */
    User user(String userName) {
      return users.get(userName.toUpperCase(Locale.US));
    }

    /**
     * @param service a service name, in any case
     * @return the secret key of the service, made at its first use
     */
    DomainSecretKey serviceKey(String service) {
      return serviceKeys.computeIfAbsent(service.toLowerCase(Locale.US), s -> newKey());
    }
  }

  private final Map<String, Domain> domains = new ConcurrentHashMap<>();

  /**
   * @param settings the settings
   * @throws IllegalArgumentException if a setting is malformed
   * @throws IOException if the LDIF file of an LDAP domain can't be read
   */
  ServedDomains(Properties settings) throws IOException {
    for (String key : settings.stringPropertyNames()) {
      String[] path = key.split("\\.", 3);
      if (path[0].equals("domain") && path.length == 2) {
        String[] value = settings.getProperty(key).split(",");
        if (!value[0].toLowerCase(Locale.US).startsWith(path[1].toLowerCase(Locale.US) + ".")) {
          throw new IllegalArgumentException(key + ": the canonical name must start with " + path[1] + ".");
        }
        Domain domain = new Domain(createEnterpriseDomain(value[0].trim()), EnterpriseTimeZones.toTimeZone(value[1].trim()));
        domains.put(domain.name.getSimpleName(), domain);
      }
    }
    for (String key : settings.stringPropertyNames()) {
      String[] path = key.split("\\.", 3);
      String[] value = settings.getProperty(key).split(",");
      Domain domain = path.length > 1 ? domains.get(path[1].toLowerCase(Locale.US)) : null;
      if (path[0].equals("policy")) {
        for (int i = 0; i < domain.policy.length; i++) {
          domain.policy[i] = Integer.parseInt(value[i].trim());
        }
      }
      else if (path[0].equals("user")) {
        Collection<String> privileges = Arrays.asList(value).subList(1, value.length);
        domain.users.put(path[2].toUpperCase(Locale.US),
            new User(path[2], passwordKey(value[0]), TicketFlagNames.privileges(privileges), null));
      }
      else if (path[0].equals("nhs")) {
        domain.nhsUsers.put(value[0], new User(path[2], bytes(value[0]), TicketFlags.EMPTY, value[1].trim()));
      }
      else if (path[0].equals("ldap")) {
        domain.ldap = new LdapDirectory(Integer.parseInt(value[0].trim()), value[1].trim());
      }
    }
  }

  /**
   * @return the served domains
   */
  Collection<Domain> all() {
    return domains.values();
  }

  /**
   * Not asked: this class is a resolver only to make the domains with {@link #createEnterpriseDomain}.
   */
  @Override
  public EnterpriseDomain resolve(String domainName) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void clearDomainInformation(String simpleName) {
    // the settings don't change
  }

  /**
   * The key the login token is encrypted with: the SHA-1 hash of the password, as the client makes it.
   * @param password the password
   * @return the key
   */
  static byte[] passwordKey(String password) {
    try {
      return MessageDigest.getInstance("SHA-1").digest(bytes(password));
    }
    catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @param text a text
   * @return its bytes in the native character set
   */
  static byte[] bytes(String text) {
    try {
      return text.getBytes(NativeTypes.CHARACTER_SET);
    }
    catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @return a new random key
   */
  static DomainSecretKey newKey() {
    byte[] key = new byte[16];
    RANDOM.nextBytes(key);
    return new DomainSecretKey(key);
  }
}
