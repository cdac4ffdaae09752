/*
 * Sends audit events from AuditContext through the AuditLog that getLog() returns and checks the
 * text it prints. audited() swaps System.out for an in-memory stream around one logEvent call and
 * restores it afterwards. It also turns "\r\n" into "\n", so the expected text works on any
 * platform. The tests check the header, the event name and the class-name and value lines of each
 * data item, and that bad input or a class that is no AuditLog, named in the AuditLog system
 * property, is refused.
 */
package com.ixravio.security.auditing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.ixravio.discernabu.utils.millennium_client.impl.config.SimpleAuditLog;
import com.ixravio.security.auditing.data.AuditData;
import com.ixravio.security.auditing.data.AuditSourceHelper;
import com.ixravio.security.auditing.data.EventName;
import com.ixravio.security.auditing.data.Status;
import com.ixravio.security.auditing.data.hl7.ParticipantLifecycle;
import com.ixravio.security.auditing.data.hl7.ParticipantRole;
import com.ixravio.security.auditing.data.hl7.ParticipantType;
import com.ixravio.security.auditing.data.legacy.CRMDataHelper;
import com.ixravio.security.auditing.data.legacy.EventDataHelper;

/**
 * Audit events through the audit log that the META-INF/services entry names (SimpleAuditLog, which prints to
 * System.out).
 */
public class AuditLogTest {

  /**
   * Event name and category used by every call here.
   */
  private static final EventName LOGON = new EventName("Logon Attempt", "Security");

  /** Logs the event in a new context and returns what the audit log printed. */
  private static String audited(AuditData... data) throws Exception {
    // Restoring in finally keeps a failing logEvent from leaving System.out redirected for later
    // tests.
    PrintStream original = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Autoflush makes the printed lines reach the byte buffer before it is read.
    System.setOut(new PrintStream(bytes, true));
    try {
      AuditContext.createInitialContext("jdoe", "Java Application").logEvent(LOGON, Status.SUCCESS, data);
    } finally {
      System.setOut(original);
    }
    return bytes.toString().replace("\r\n", "\n");
  }

  @Test
  public void contextEventWithDataReachesSimpleAuditLog() throws Exception {
    assertEquals(SimpleAuditLog.class, AuditLog.getLog().getClass());

    String out = audited(AuditSourceHelper.createAuditSource("example.test"));

    // Output begins with the marker, then the application name given to createInitialContext, then
    // the event name.
    assertTrue(out, out.startsWith("-- AUDIT --\nJava Application\nLogon Attempt\n"));
    assertTrue(out, out.contains("com.ixravio.security.auditing.data.AuditSource\nexample.test\n"));
    // the log's default source, the host's network name, comes last
    assertTrue(out, out.contains("com.ixravio.security.auditing.data.NetworkId\n"));
    assertTrue(out, out.endsWith("-- /AUDIT --\n"));
  }

  @Test
  public void hl7AndLegacyDataRenderInAnEvent() throws Exception {
    String out = audited(ParticipantType.PERSON, ParticipantRole.USER, ParticipantLifecycle.ACCESS_USE,
        CRMDataHelper.createApplicationNumber(3202004), EventDataHelper.createPrsnlName("Doe, John"));

    // The contiguous expected text shows each data item printed as its class name, then its text,
    // in the order passed.
    assertTrue(out, out.contains("com.ixravio.security.auditing.data.ParticipantType\nPerson\n"
        + "com.ixravio.security.auditing.data.ParticipantRoleCode\nUser\n"
        + "com.ixravio.security.auditing.data.ParticipantLifecycle\nAccess/Use\n"
        + "com.ixravio.security.auditing.data.legacy.ApplicationNumber\n3202004\n"
        + "com.ixravio.security.auditing.data.legacy.PrsnlName\nDoe, John\n"));
  }

  @Test
  public void badEventsAndBadLogClassesAreRefused() throws Exception {
    try {
      // A null status must be refused with IllegalArgumentException.
      AuditContext.createInitialContext("jdoe", "app").logEvent(LOGON, null);
      fail("a null status was logged");
    } catch (IllegalArgumentException expected) {
    }
    try {
      CRMDataHelper.createApplication(null);
      fail("a null legacy value was accepted");
    } catch (IllegalArgumentException expected) {
    }

    // Names String as the AuditLog class, which getLog must reject with IllegalStateException; the
    // property is cleared in finally so later calls do not see it.
    System.setProperty(AuditLog.class.getName(), String.class.getName());
    try {
      AuditLog.getLog();
      fail("a class that is no AuditLog was returned");
    } catch (IllegalStateException expected) {
    } finally {
      System.clearProperty(AuditLog.class.getName());
    }
  }
}
