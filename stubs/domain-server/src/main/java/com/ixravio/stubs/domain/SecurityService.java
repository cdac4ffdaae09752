/*
 * Part of the stand-in for the remote domain's servers (stubs/domain-server), a host program that can't be had
 * here: the security service of a domain.
 */
package com.ixravio.stubs.domain;

import com.ixravio.security.enterprise.jaas.internal.SecurityAssistant;
import com.ixravio.security.enterprise.jaas.internal.SecurityProtocolException;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attribute;
import com.ixravio.security.enterprise.jaas.internal.attributes.Attributes;
import com.ixravio.security.enterprise.jaas.internal.client.ldap.LdapAuthenticator;
import com.ixravio.security.enterprise.jaas.internal.credentials.DomainSecretKey;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketDate;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlagNames;
import com.ixravio.security.enterprise.jaas.internal.credentials.TicketFlags;
import com.ixravio.security.enterprise.jaas.internal.server.ServerTickets;
import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.internal.transport.bus.BusServer;
import com.ixravio.system.util.ImmutableDate;
import com.ixravio.system.util.io.NativeTypeInputStream;
import com.ixravio.system.util.io.NativeTypeOutputStream;
import com.ixravio.system.util.io.NativeTypes;
import com.unboundid.ldap.sdk.Entry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Answers the messages of the client's security calls for one domain (services {@code security} and
 * {@code security_nhs}): logins and user lookups, tickets for services, service keys, password changes and policy,
 * impersonation and NHS logins. The users of an LDAP domain log in with the key that their entry in the domain's LDAP
 * directory holds, which the client reads there with their password. Every ticket it issues is encrypted with the key
 * of its service, and the tickets it receives are opened with the project's own server-side decoders.
 */
final class SecurityService implements BusServer.Service {
  /** How long a ticket lasts: a working day. */
  private static final long TICKET_LIFETIME = 8 * 60 * 60 * 1000L;

  /** The policy byte of case-sensitive passwords, which the client hashes with SHA-1. */
  private static final int CASE_SENSITIVE_PASSWORDS = 89;

  /** The extension type of NHS attributes in an NHS login or impersonation. */
  private static final int EXTENSION_NHS = 2;

  /** The SSL type of an LDAP directory that talks in plain text. */
  private static final int LDAP_PLAINTEXT = 0x0108;

  /** The expiry window of an LDAP password that doesn't expire. */
  private static final short LDAP_NO_EXPIRY = -1;

  /**
   * A refusal, sent back as an error reply.
   */
  private static final class Refusal extends Exception {
    private static final long serialVersionUID = 1L;
    final int code;

    Refusal(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  private final ServedDomains.Domain domain;
  private final String nodeName;

  /**
   * @param domain the domain served
   * @param nodeName the name of this server, sent with each login
   */
  SecurityService(ServedDomains.Domain domain, String nodeName) {
    this.domain = domain;
    this.nodeName = nodeName;
  }

  @Override
  public Message answer(Message request) throws IOException {
    NativeTypeInputStream in = new NativeTypeInputStream(request.getPayloadAsStream());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    NativeTypeOutputStream out = new NativeTypeOutputStream(bytes);
    long reply;
    try {
      reply = answer((int) request.getMessageType(), in, out);
    }
    catch (Refusal refusal) {
      reply = error(bytes, out, refusal.code, refusal.getMessage());
    }
    catch (SecurityProtocolException | EOFException | BufferUnderflowException e) {
      reply = error(bytes, out, SecurityAssistant.ERROR_CODE_INVALID_MESSAGE, e.toString());
    }
    out.flush();
    return BusServer.message(reply, bytes.toByteArray());
  }

  private static long error(ByteArrayOutputStream bytes, NativeTypeOutputStream out, int code, String message)
      throws IOException {
    out.flush();
    bytes.reset();
    out.writeLong(code);
    out.writeStringTerminated(message, NativeTypes.CHARACTER_SET);
    return SecurityAssistant.MESSAGE_ID_ERROR;
  }

  private long answer(int type, NativeTypeInputStream in, NativeTypeOutputStream out)
      throws IOException, SecurityProtocolException, Refusal {
    switch (type) {
    case SecurityAssistant.MESSAGE_ID_REQUEST_LOGIN:
      return login(in, out);
    case SecurityAssistant.MESSAGE_ID_REQUEST_TICKET:
      return ticket(in, out);
    case SecurityAssistant.MESSAGE_ID_REQUEST_SERVICE_KEY:
      return serviceKey(in, out);
    case SecurityAssistant.MESSAGE_ID_REQUEST_PASSWORD_CORRECT:
      return SecurityAssistant.MESSAGE_ID_REPLY_PASSWORD_CORRECT;
    case SecurityAssistant.MESSAGE_ID_REQUEST_PASSWORD_INCORRECT:
      return SecurityAssistant.MESSAGE_ID_REPLY_PASSWORD_INCORRECT;
    case SecurityAssistant.MESSAGE_ID_REQUEST_CHANGE_PASSWORD:
      return changePassword(in);
    case SecurityAssistant.MESSAGE_ID_REQUEST_CHANGE_LDAP_PASSWORD:
      return changeLdapPassword(in);
    case SecurityAssistant.MESSAGE_ID_REQUEST_POLICY:
      return policy(in, out);
    case SecurityAssistant.MESSAGE_ID_REQUEST_IMPERSONATE:
      return impersonate(in, out);
    case SecurityAssistant.MESSAGE_ID_REQUEST_IMPERSONATE_NHS:
      return impersonateNhs(in, out);
    case SecurityAssistant.MESSAGE_ID_REQUEST_LOGIN_NHS:
      return loginNhs(in, out);
    default:
      throw new Refusal(SecurityAssistant.ERROR_CODE_INVALID_REQUEST, "Unsupported message type " + type);
    }
  }

  /**
   * Login and user lookup: the reply carries the credentials, encrypted with the key of the user's password.
   */
  private long login(NativeTypeInputStream in, NativeTypeOutputStream out)
      throws IOException, SecurityProtocolException, Refusal {
    String userName = SecurityAssistant.readLengthPrefixedString(in);
    SecurityAssistant.readAndValidateStringWithLength(domain.name.getSimpleName(), in);
    if (domain.ldap != null) {
      return loginLdap(userName, out);
    }
    ServedDomains.User user = user(userName);
    SecurityAssistant.writeLengthPrefixedString(userName, out);
    SecurityAssistant.writeLengthPrefixedString(domain.name.getSimpleName(), out);
    writeToken(out, new DomainSecretKey(user.key), false,
        credentials(user.name, SecurityAssistant.TICKET_GRANTING_SERVICE, user.privileges));
    out.writeULong(0);
    out.writeUByte((short) 0);
    SecurityAssistant.writeFieldMarker(SecurityAssistant.FIELD_ATTRIBUTES, out);
    TicketFlags.EMPTY.pack(out);
    SecurityAssistant.writeLengthPrefixedString(nodeName, out);
    return SecurityAssistant.MESSAGE_ID_REPLY_LOGIN_SUCCESS;
  }

  /**
   * Login and user lookup in an LDAP domain: the reply carries the credentials, encrypted with the key of the user's
   * entry, and tells the client where to read that key.
   */
  private long loginLdap(String userName, NativeTypeOutputStream out)
      throws IOException, SecurityProtocolException, Refusal {
    Entry entry = ldapUser(userName);
    SecurityAssistant.writeLengthPrefixedString(userName, out);
    SecurityAssistant.writeLengthPrefixedString(domain.name.getSimpleName(), out);
    writeToken(out, new DomainSecretKey(entry.getAttributeValueBytes(LdapAuthenticator.KEY_ATTRIBUTE_NAME)), false,
        credentials(entry.getAttributeValue("uid"), SecurityAssistant.TICKET_GRANTING_SERVICE, TicketFlags.EMPTY));
    out.writeULong(0);
    out.writeUByte((short) 0);
    // A directory whose passwords are plain userPassword values, as the client treats OID.
    out.writeShort((short) SecurityAssistant.AUTHENTICATION_MODE_LDAP_OID);
    // The bind name, and the search base of the key: both the user's entry.
    SecurityAssistant.writeLengthPrefixedString(entry.getDN(), out);
    SecurityAssistant.writeLengthPrefixedString(entry.getDN(), out);
    out.writeUShort(LDAP_PLAINTEXT);
    out.writeShort(LDAP_NO_EXPIRY);
    // The password change policy, which the client doesn't read.
    out.writeShort((short) 0);
    SecurityAssistant.writeFieldMarker(SecurityAssistant.FIELD_ATTRIBUTES, out);
    TicketFlags.EMPTY.pack(out);
    SecurityAssistant.writeFieldMarker(SecurityAssistant.FIELD_CUSTOM_PASSWORD_EXPIRED_MESSAGE, out);
    SecurityAssistant.writeLengthPrefixedString("", out);
    SecurityAssistant.writeLengthPrefixedString(nodeName, out);
    return SecurityAssistant.MESSAGE_ID_REPLY_LOGIN_SUCCESS_LDAP;
  }

  /**
   * A ticket for a service, asked for with the ticket-granting ticket.
   */
  private long ticket(NativeTypeInputStream in, NativeTypeOutputStream out)
      throws IOException, SecurityProtocolException, Refusal {
    String service = SecurityAssistant.readLengthPrefixedString(in);
    SecurityAssistant.readAndValidateStringWithLength(domain.name.getSimpleName(), in);
    ServerTickets caller = caller(in, true);
    SecurityAssistant.writeLengthPrefixedString(service, out);
    SecurityAssistant.writeLengthPrefixedString(domain.name.getSimpleName(), out);
    writeToken(out, caller.getSessionKey(), false,
        credentials(caller.getUserName(), service, caller.getPrivileges()));
    return SecurityAssistant.MESSAGE_ID_REPLY_TICKET_SUCCESS;
  }

  /**
   * The secret key of a service, for a server holding the privilege to manage servers.
   */
  private long serviceKey(NativeTypeInputStream in, NativeTypeOutputStream out)
      throws IOException, SecurityProtocolException, Refusal {
    ServerTickets caller = caller(in, false);
    String service = in.readStringTerminated(SecurityAssistant.DEFAULT_STRING_LENGTH, NativeTypes.CHARACTER_SET);
    requirePrivilege(caller, "ManageServers");
    ByteArrayOutputStream key = new ByteArrayOutputStream();
    NativeTypeOutputStream keyOut = new NativeTypeOutputStream(key);
    keyOut.writeULong(ServedDomains.KEY_VERSION);
    SecurityAssistant.writeBlob32(domain.serviceKey(service).getKey(), keyOut);
    keyOut.flush();
    SecurityAssistant.writeBlob32(caller.getSessionKey().cipher(key.toByteArray()), out);
    return SecurityAssistant.MESSAGE_ID_REPLY_SERVICE_KEY_SUCCESS;
  }

  /**
   * A password change: the old and the new password hashes, encrypted with the old one.
   */
  private long changePassword(NativeTypeInputStream in) throws IOException, SecurityProtocolException, Refusal {
    ServedDomains.User user = user(SecurityAssistant.readLengthPrefixedString(in));
    byte[] token = SecurityAssistant.readBlob16(in);
    byte[] oldKey = user.key;
    ByteBuffer change = ByteBuffer.wrap(new DomainSecretKey(oldKey).cipher(token));
    byte[] old;
    try {
      old = new byte[change.getShort() & 0xFFFF];
      change.get(old);
    }
    catch (BufferUnderflowException wrongKey) {
      old = null;
    }
    if (!Arrays.equals(old, oldKey)) {
      throw new Refusal(SecurityAssistant.ERROR_CODE_NO_PRIVILEGE, "The old password is wrong");
    }
    byte[] key = new byte[change.getShort() & 0xFFFF];
    change.get(key);
    user.key = key;
    return SecurityAssistant.MESSAGE_ID_REPLY_CHANGE_PASSWORD;
  }

  /**
   * An LDAP password change made for the user, which the client asks for when the directory refuses it: the old and
   * the new password, encrypted with the user's name.
   */
  private long changeLdapPassword(NativeTypeInputStream in) throws IOException, SecurityProtocolException, Refusal {
    String userName = SecurityAssistant.readLengthPrefixedString(in);
    Entry entry = ldapUser(userName);
    NativeTypeInputStream change = new NativeTypeInputStream(new ByteArrayInputStream(
        new DomainSecretKey((userName + "security").getBytes()).cipher(SecurityAssistant.readBlob16(in))));
    String oldPassword = SecurityAssistant.readLengthPrefixedString(change);
    String newPassword = SecurityAssistant.readLengthPrefixedString(change);
    if (!domain.ldap.checkPassword(entry.getDN(), oldPassword)) {
      throw new Refusal(SecurityAssistant.ERROR_CODE_NO_PRIVILEGE, "The old password is wrong");
    }
    domain.ldap.setPassword(entry.getDN(), newPassword);
    return SecurityAssistant.MESSAGE_ID_REPLY_CHANGE_LDAP_PASSWORD;
  }

  /**
   * The password policy of the domain, for a user.
   */
  private long policy(NativeTypeInputStream in, NativeTypeOutputStream out)
      throws IOException, SecurityProtocolException, Refusal {
    ServedDomains.User user = user(SecurityAssistant.readLengthPrefixedString(in));
    SecurityAssistant.writeLengthPrefixedString(user.name, out);
    // 255 days and outside the window: the password doesn't expire.
    out.writeUByte((short) 255);
    out.writeUByte((short) 0);
    for (int rule : domain.policy) {
      out.writeUByte((short) rule);
    }
    out.writeUByte((short) CASE_SENSITIVE_PASSWORDS);
    return SecurityAssistant.MESSAGE_ID_REPLY_POLICY;
  }

  /**
   * An impersonation ticket for another user of the domain, for a caller holding the privilege to impersonate.
   */
  private long impersonate(NativeTypeInputStream in, NativeTypeOutputStream out)
      throws IOException, SecurityProtocolException, Refusal {
    ServedDomains.User user = user(SecurityAssistant.readLengthPrefixedString(in));
    SecurityAssistant.readAndValidateStringWithLength(domain.name.getSimpleName(), in);
    ServerTickets caller = caller(in, true);
    requirePrivilege(caller, "Impersonate");
    out.writeStringTerminated(user.name, NativeTypes.CHARACTER_SET);
    out.writeStringTerminated(domain.name.getSimpleName(), NativeTypes.CHARACTER_SET);
    writeToken(out, caller.getSessionKey(), true, impersonationTicket(user));
    return SecurityAssistant.MESSAGE_ID_REPLY_IMPERSONATE_SUCCESS;
  }

  /**
   * An impersonation ticket for an NHS user in one of its roles.
   */
  private long impersonateNhs(NativeTypeInputStream in, NativeTypeOutputStream out)
      throws IOException, SecurityProtocolException, Refusal {
    String uid = in.readStringTerminated(SecurityAssistant.DEFAULT_STRING_LENGTH, NativeTypes.CHARACTER_SET);
    String role = in.readStringTerminated(SecurityAssistant.DEFAULT_STRING_LENGTH, NativeTypes.CHARACTER_SET);
    SecurityAssistant.readAndValidateString(domain.name.getSimpleName(), in);
    ServerTickets caller = caller(in, true);
    requirePrivilege(caller, "Impersonate");
    ServedDomains.User user = null;
    for (ServedDomains.User nhsUser : domain.nhsUsers.values()) {
      if (nhsUser.name.equalsIgnoreCase(uid) && nhsUser.role.equals(role)) {
        user = nhsUser;
      }
    }
    if (user == null) {
      throw new Refusal(SecurityAssistant.ERROR_CODE_INVALID_USER, "No NHS user " + uid + " in role " + role);
    }
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    NativeTypeOutputStream bodyOut = new NativeTypeOutputStream(body);
    bodyOut.writeUShort(0);
    bodyOut.writeStringTerminated(user.name, NativeTypes.CHARACTER_SET);
    bodyOut.writeStringTerminated(domain.name.getSimpleName(), NativeTypes.CHARACTER_SET);
    SecurityAssistant.writeFieldMarker(SecurityAssistant.FIELD_TICKET, bodyOut);
    SecurityAssistant.writeBlob32(impersonationTicket(user), bodyOut);
    writeNhsExtension(bodyOut, user);
    bodyOut.flush();
    byte[] token = body.toByteArray();
    System.arraycopy(NativeTypes.encodeUShort(SecurityAssistant.calculateChecksum16(token, 2, token.length - 2)), 0,
        token, 0, 2);
    out.writeStringTerminated(user.name, NativeTypes.CHARACTER_SET);
    out.writeStringTerminated(domain.name.getSimpleName(), NativeTypes.CHARACTER_SET);
    SecurityAssistant.writeFieldMarker(SecurityAssistant.FIELD_TOKEN, out);
    SecurityAssistant.writeBlob32(caller.getSessionKey().cipher(token), out);
    return SecurityAssistant.MESSAGE_ID_REPLY_IMPERSONATE_NHS_SUCCESS;
  }

  /**
   * An NHS login with a smart-card ticket: the reply is encrypted with the ticket text.
   */
  private long loginNhs(NativeTypeInputStream in, NativeTypeOutputStream out)
      throws IOException, SecurityProtocolException, Refusal {
    in.readUChar();
    String ticket = SecurityAssistant.readLengthPrefixedString(in);
    ServedDomains.User user = domain.nhsUsers.get(ticket);
    if (user == null) {
      throw new Refusal(SecurityAssistant.ERROR_CODE_INVALID_MESSAGE, "Unknown smart-card ticket");
    }
    ByteArrayOutputStream extension = new ByteArrayOutputStream();
    NativeTypeOutputStream extensionOut = new NativeTypeOutputStream(extension);
    writeNhsExtension(extensionOut, user);
    extensionOut.flush();
    ByteArrayOutputStream inner = new ByteArrayOutputStream();
    NativeTypeOutputStream innerOut = new NativeTypeOutputStream(inner);
    innerOut.write(credentials(user.name, SecurityAssistant.TICKET_GRANTING_SERVICE, user.privileges));
    innerOut.writeUShort(extension.size());
    innerOut.write(extension.toByteArray());
    innerOut.flush();
    SecurityAssistant.writeLengthPrefixedString(user.name, out);
    SecurityAssistant.writeLengthPrefixedString(domain.name.getSimpleName(), out);
    writeToken(out, new DomainSecretKey(user.key), false, inner.toByteArray());
    out.writeULong(0);
    out.writeUByte((short) 0);
    return SecurityAssistant.MESSAGE_ID_REPLY_LOGIN_NHS_SUCCESS;
  }

  private Entry ldapUser(String name) throws IOException, Refusal {
    Entry entry = domain.ldap == null ? null : domain.ldap.user(name);
    if (entry == null) {
      throw new Refusal(SecurityAssistant.ERROR_CODE_INVALID_USER, "Unknown LDAP user " + name);
    }
    return entry;
  }

  private ServedDomains.User user(String name) throws Refusal {
    ServedDomains.User user = domain.user(name);
    if (user == null) {
      throw new Refusal(SecurityAssistant.ERROR_CODE_INVALID_USER, "Unknown user " + name);
    }
    return user;
  }

  /**
   * Reads the caller's ticket-granting ticket and authenticator, with or without their field markers.
   */
  private ServerTickets caller(NativeTypeInputStream in, boolean markers)
      throws IOException, SecurityProtocolException, Refusal {
    if (markers) {
      SecurityAssistant.readAndValidateFieldMarker(SecurityAssistant.FIELD_TICKET, in);
    }
    byte[] ticket = SecurityAssistant.readBlob32(in);
    if (markers) {
      SecurityAssistant.readAndValidateFieldMarker(SecurityAssistant.FIELD_AUTHENTICATOR, in);
    }
    byte[] authenticator = SecurityAssistant.readBlob32(in);
    ServerTickets caller = ServerTickets.open(ticket, authenticator,
        domain.serviceKey(SecurityAssistant.TICKET_GRANTING_SERVICE), ServedDomains.KEY_VERSION, domain.name);
    if (!caller.getServiceName().equalsIgnoreCase(SecurityAssistant.TICKET_GRANTING_SERVICE)) {
      throw new Refusal(SecurityAssistant.ERROR_CODE_INVALID_REQUEST, "Not a ticket-granting ticket");
    }
    return caller;
  }

  private static void requirePrivilege(ServerTickets caller, String privilege) throws Refusal {
    if (!TicketFlagNames.hasPrivilege(caller.getPrivileges(), privilege)) {
      throw new Refusal(SecurityAssistant.ERROR_CODE_NO_PRIVILEGE, caller.getUserName() + " lacks " + privilege);
    }
  }

  /**
   * The credentials of a user for a service: the ticket, its session key, its expiry and the privileges.
   */
  private byte[] credentials(String user, String service, TicketFlags privileges)
      throws IOException, SecurityProtocolException {
    DomainSecretKey session = ServedDomains.newKey();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    NativeTypeOutputStream out = new NativeTypeOutputStream(bytes);
    SecurityAssistant.writeLengthPrefixedString(user, out);
    SecurityAssistant.writeLengthPrefixedString(domain.name.getSimpleName(), out);
    SecurityAssistant.writeFieldMarker(SecurityAssistant.FIELD_TICKET, out);
    SecurityAssistant.writeBlob32(ticket(service, user, session, privileges), out);
    SecurityAssistant.writeFieldMarker(SecurityAssistant.FIELD_SESSION_KEY, out);
    SecurityAssistant.writeBlob32(session.getKey(), out);
    SecurityAssistant.writeFieldMarker(SecurityAssistant.FIELD_EXPIRATION_DATE, out);
    expiry().pack(out);
    SecurityAssistant.writeFieldMarker(SecurityAssistant.FIELD_ATTRIBUTES, out);
    privileges.pack(out);
    out.flush();
    return bytes.toByteArray();
  }

  /**
   * A ticket as {@code DecodedServiceTicket} reads it: the key version, then the fields encrypted with the key of the
   * service after their checksum.
   */
  byte[] ticket(String service, String user, DomainSecretKey session, TicketFlags privileges) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    NativeTypeOutputStream out = new NativeTypeOutputStream(bytes);
    out.writeULong(0);
    SecurityAssistant.writeFieldMarker(SecurityAssistant.FIELD_TICKET, out);
    out.writeStringTerminated(service, NativeTypes.CHARACTER_SET);
    out.writeStringTerminated(domain.name.getSimpleName(), NativeTypes.CHARACTER_SET);
    out.writeStringTerminated(user, NativeTypes.CHARACTER_SET);
    out.writeStringTerminated(domain.name.getSimpleName(), NativeTypes.CHARACTER_SET);
    for (DomainSecretKey key : new DomainSecretKey[] {session, domain.interserverKey}) {
      out.writeULong(key.getKey().length);
      out.write(key.getKey());
    }
    expiry().pack(out);
    privileges.pack(out);
    TicketFlags.EMPTY.pack(out);
    out.flush();
    byte[] plain = bytes.toByteArray();
    System.arraycopy(NativeTypes.encodeULong(SecurityAssistant.calculateChecksum32(plain, 4, plain.length - 4)), 0,
        plain, 0, 4);
    ByteArrayOutputStream ticket = new ByteArrayOutputStream();
    ticket.write(NativeTypes.encodeULong(ServedDomains.KEY_VERSION));
    ticket.write(domain.serviceKey(service).cipher(plain));
    return ticket.toByteArray();
  }

  /**
   * An impersonation ticket as {@code DecodedImpersonationTicket} reads it, encrypted with the interserver key.
   */
  private byte[] impersonationTicket(ServedDomains.User user) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    NativeTypeOutputStream out = new NativeTypeOutputStream(bytes);
    out.writeUShort(0);
    out.writeStringTerminated(user.name, NativeTypes.CHARACTER_SET);
    out.writeStringTerminated(domain.name.getSimpleName(), NativeTypes.CHARACTER_SET);
    SecurityAssistant.writeFieldMarker(SecurityAssistant.FIELD_ATTRIBUTES, out);
    user.privileges.pack(out);
    SecurityAssistant.writeFieldMarker(SecurityAssistant.FIELD_ATTRIBUTES, out);
    TicketFlags.EMPTY.pack(out);
    out.flush();
    byte[] plain = bytes.toByteArray();
    System.arraycopy(NativeTypes.encodeUShort(SecurityAssistant.calculateChecksum16(plain, 2, plain.length - 2)), 0,
        plain, 0, 2);
    return domain.interserverKey.cipher(plain);
  }

  /**
   * The extensions of an NHS user: one, holding its user id and role profile code.
   */
  private static void writeNhsExtension(NativeTypeOutputStream out, ServedDomains.User user) throws IOException {
    List<Attribute> attributes = Arrays.asList(new Attribute(Attributes.ATTRIBUTE_NHS_UID, user.name),
        new Attribute(Attributes.ATTRIBUTE_NHS_ROLE_PROFILE_CODE, user.role));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    NativeTypeOutputStream attributesOut = new NativeTypeOutputStream(bytes);
    Attributes.packSingle(attributesOut, attributes);
    attributesOut.flush();
    out.writeULong(1);
    out.writeULong(EXTENSION_NHS);
    out.writeULong(bytes.size());
    out.write(bytes.toByteArray());
  }

  /**
   * A token field: the data and its checksum, encrypted with a key.
   */
  private static void writeToken(NativeTypeOutputStream out, DomainSecretKey key, boolean checksumFirst,
      byte[] data) throws IOException {
    byte[] checksum = NativeTypes.encodeUShort(SecurityAssistant.calculateChecksum16(data));
    ByteArrayOutputStream token = new ByteArrayOutputStream();
    token.write(checksumFirst ? checksum : data);
    token.write(checksumFirst ? data : checksum);
    SecurityAssistant.writeFieldMarker(SecurityAssistant.FIELD_TOKEN, out);
    SecurityAssistant.writeBlob16(key.cipher(token.toByteArray()), out);
  }

  private static TicketDate expiry() {
    return new TicketDate(new ImmutableDate(System.currentTimeMillis() + TICKET_LIFETIME));
  }
}
