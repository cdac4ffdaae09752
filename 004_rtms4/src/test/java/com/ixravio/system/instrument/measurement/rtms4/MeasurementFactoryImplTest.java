/*
 * Checks that the measurement factory in use is MeasurementFactoryImpl, and that its measurements
 * send start and stop checkpoints to MeasurementManager. Each test first notes the size of the
 * collector's checkpoint list, then looks only at checkpoints added after it, so earlier
 * checkpoints don't count. The first test runs a measurable inside a Subject with a diagnostic
 * context set, then compares each checkpoint's process fields with what the JVM reports. The
 * second covers a failing run and the call order a bare Measurement requires.
 */
package com.ixravio.system.instrument.measurement.rtms4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.List;

import javax.security.auth.Subject;

import org.junit.Test;

import com.ixravio.management.measurement.Checkpoint;
import com.ixravio.management.measurement.MeasurementManager;
import com.ixravio.system.instrument.diagnosticcontext.DiagnosticContextManager;
import com.ixravio.system.instrument.diagnosticcontext.StringDiagnosticContext;
import com.ixravio.system.instrument.measurement.Measurable;
import com.ixravio.system.instrument.measurement.Measurement;
import com.ixravio.system.instrument.measurement.MeasurementFactory;
import com.ixravio.system.instrument.measurement.Measurer;

/**
 * Measurer through 004's provider, found by its services entry, into the measurement collector's client API.
 */
public class MeasurementFactoryImplTest {

  /**
   * Returns 42, or throws the given failure when it isn't null, so one helper serves both the
   * passing and the failing run.
   */
  private static Measurable<Integer> measurable(final String name, final Exception failure) {
    return new Measurable<Integer>() {
      public String getName() {
        return name;
      }

      public Integer run() throws Exception {
        if (failure != null) {
          throw failure;
        }
        return 42;
      }
    };
  }

  /** @return the checkpoints the collector received after the first <code>from</code>. */
  private static List<Checkpoint> since(int from) {
    List<Checkpoint> all = MeasurementManager.getCheckpoints();
    // With from at 3 and five checkpoints in all, this yields the last two.
    return all.subList(from, all.size());
  }

  @Test
  public void eachStartAndStopReachesTheCollectorWithTheProcessData() throws Exception {
    assertTrue(MeasurementFactory.getInstance() instanceof MeasurementFactoryImpl);
    int from = MeasurementManager.getCheckpoints().size();
    Subject subject = new Subject();
    Principal alice = () -> "alice";
    subject.getPrincipals().add(alice);
    DiagnosticContextManager.getManager().put("user", new StringDiagnosticContext("user=alice"));
    Integer value;
    try {
      // Running under Subject.doAs lets the checkpoints carry the principal alice; the context is
      // removed in finally so it can't reach the other test.
      value = Subject.doAs(subject, (PrivilegedExceptionAction<Integer>) () -> Measurer.execute(measurable("rtms4.test", null)));
    } finally {
      DiagnosticContextManager.getManager().remove("user");
    }

    assertEquals(Integer.valueOf(42), value);
    List<Checkpoint> checkpoints = since(from);
    assertEquals(2, checkpoints.size());
    assertEquals("start", checkpoints.get(0).getSubeventName());
    assertEquals("stop", checkpoints.get(1).getSubeventName());
    // The stop's offset must not be earlier than the start's.
    assertTrue(checkpoints.get(1).getOffset() >= checkpoints.get(0).getOffset());
    for (Checkpoint c : checkpoints) {
      assertEquals("rtms4.test", c.getEventName());
      assertEquals(ManagementFactory.getRuntimeMXBean().getName(), c.getPid());
      assertEquals(InetAddress.getLocalHost().getCanonicalHostName(), c.getNodeName());
      assertArrayEquals(InetAddress.getLocalHost().getAddress(), c.getNodeIP());
      assertEquals(String.valueOf(Thread.currentThread().getId()), c.getTid());
      assertEquals(System.getProperty("user.name"), c.getOSUserName());
      assertArrayEquals(new String[] { "alice" }, c.getUserPrincipals());
      // The context stored as "user=alice" under the key "user" reaches the collector as the
      // metadata entry user to alice.
      assertEquals(Collections.singletonMap("user", "alice"), c.getMetaData());
    }
  }

  @Test
  public void aFailingRunIsStoppedAndAMeasurementRunsOnce() {
    int from = MeasurementManager.getCheckpoints().size();
    Exception failure = new IllegalArgumentException("boom");
    // executeQuietly hands the thrown failure back in the result rather than throwing it, and the
    // run still yields two checkpoints.
    Measurer.Result<Integer> result = Measurer.executeQuietly(measurable("rtms4.fails", failure));
    assertEquals(failure, result.getException());
    assertEquals(2, since(from).size());
    assertEquals("stop", since(from).get(1).getSubeventName());

    Measurement measurement = MeasurementFactory.getInstance().newMeasurement("rtms4.once");
    try {
      // Stopping a measurement that never started must throw IllegalStateException.
      measurement.stop();
      fail("stopped before it started");
    } catch (IllegalStateException expected) {
      // not started
    }
    measurement.start();
    try {
      measurement.start();
      fail("started twice");
    } catch (IllegalStateException expected) {
      // already started
    }
    measurement.stop();
    // The failing run's two checkpoints plus the start and stop of rtms4.once make four; the two
    // refused calls add none.
    assertEquals(4, since(from).size());
  }
}
