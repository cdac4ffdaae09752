/*
 * Part of the stand-in for the remote domain's servers (stubs/domain-server), a host program that can't be had
 * here: it sits in this package to build ticket flags by the names the client gives them.
 */
package com.ixravio.security.enterprise.jaas.internal.credentials;

import java.util.Arrays;
import java.util.Collection;

/**
 * Builds the privilege flags of a ticket from their names, at the bits where
 * {@link DomainCredentialsImpl} reads them.
 */
public final class TicketFlagNames {
  private TicketFlagNames() {
  }

  /**
   * @param names privilege names, such as {@code Impersonate}
   * @return the privilege flags
   * @throws IllegalArgumentException if a name is not a privilege
   */
  public static TicketFlags privileges(Collection<String> names) {
    return flags(DomainCredentialsImpl.privilegeArray, names);
  }

  /**
   * @param flags privilege flags
   * @param name a privilege name
   * @return whether the flags grant it
   */
  public static boolean hasPrivilege(TicketFlags flags, String name) {
    return flags.get(Arrays.asList(DomainCredentialsImpl.privilegeArray).indexOf(name));
  }

  private static TicketFlags flags(String[] known, Collection<String> names) {
    byte[] values = new byte[(known.length + 7) / 8];
    for (String name : names) {
      int bit = Arrays.asList(known).indexOf(name);
      if (bit < 0) {
        throw new IllegalArgumentException("Unknown ticket flag: " + name);
      }
      values[bit >> 3] |= 1 << (bit & 7);
    }
    return new TicketFlags(values);
  }
}
