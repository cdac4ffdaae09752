/*
 * Each test drives tracers from the shared TracerManager and checks either their isEnabled state
 * or the text they print, which printed captures by swapping System.out around an action. Tracers
 * start on when a prefix from the settings file covers them, and the Tracing MBean changes
 * prefixes at run time, over JMX or directly. That MBean state lives in the one manager for the
 * whole JVM, so each test that enables a prefix later disables a prefix covering it.
 */
package com.ixravio.system.instrument.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.util.Arrays;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * Tracing through the basic provider found by the services entry: prefixes from the settings file
 * (test resource properties/ixravio/logging-basic.properties enables "test.traced") and from the Tracing MBean.
 */
public class TracingTest {

  /** Runs the action with System.out captured and returns what it printed. */
  static String printed(Runnable action) {
    // Kept so the finally block can restore it even when the action throws; otherwise every later
    // test's output would go into this buffer.
    PrintStream original = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Autoflush is on so text printed with println is in the buffer before toString reads it.
    System.setOut(new PrintStream(bytes, true));
    try {
      action.run();
    } finally {
      System.setOut(original);
    }
    return bytes.toString();
  }

  @Test
  public void tracerEnabledBySettingsPrintsEnteringExitingAndMessages() {
    // The name lies under the prefix test.traced from the settings file, so no MBean call is
    // needed to turn it on.
    Tracer tracer = TracerManager.getManager().getTracer("test.traced.Worker");
    assertTrue(tracer.isEnabled());
    IOException cause = new IOException("disk gone");

    String text = printed(() -> {
      // The parameter types are rendered by simple name and joined by a comma, giving
      // work(String,int) in the expected text.
      Tracers.entering(tracer, TracingTest.class, "work", String.class, int.class);
      tracer.trace("step {0} of {1}", 2, 3);
      // With a throwable before the arguments, the message and the throwable come out on separate
      // lines, as the two assertions below check.
      tracer.trace("failed at {0}", cause, "step 2");
      Tracers.exiting(tracer, TracingTest.class, "work");
    });

    assertTrue(text, text.contains("[TRACE] [" + Thread.currentThread().getName() + "] [test.traced.Worker]"));
    assertTrue(text, text.contains("+ Message: ENTERING: " + TracingTest.class.getName() + "#work(String,int)"));
    assertTrue(text, text.contains("+ Message: step 2 of 3"));
    assertTrue(text, text.contains("+ Message: failed at step 2"));
    assertTrue(text, text.contains("+ Throwable: java.io.IOException: disk gone"));
    assertTrue(text, text.contains("+ Message: EXITING: " + TracingTest.class.getName() + "#work()"));
  }

  @Test
  public void disabledTracerPrintsNothing() {
    Tracer tracer = TracerManager.getManager().getTracer("test.untraced.Worker");
    assertFalse(tracer.isEnabled());
    // The expected output is exactly empty, so even entering must print nothing on a disabled
    // tracer.
    assertEquals("", printed(() -> {
      tracer.trace("hidden {0}", 1);
      tracer.trace("hidden", new IOException());
      Tracers.entering(tracer, TracingTest.class, "work");
    }));
  }

  @Test
  public void tracingMBeanOverJmxSwitchesTracersOnAndOff() throws Exception {
    // The class overload names the tracer after the class, which lies under
    // com.ixravio.system.instrument but not under test.traced, so it starts off.
    Tracer tracer = TracerManager.getManager().getTracer(TracingTest.class);
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    ObjectName name = new ObjectName(
        "com.ixravio.system.instrument.logging:type=Tracing,impl=com.ixravio.system.instrument.logging.basic");
    // The signature lists one String parameter, which lets the MBean server select the operation.
    String[] signature = { String.class.getName() };
    assertFalse(tracer.isEnabled());

    // Enabling the prefix also switches on this tracer, which was created before the call.
    server.invoke(name, "enableTracers", new Object[] { "com.ixravio.system.instrument" }, signature);
    assertTrue(Arrays.asList((String[]) server.getAttribute(name, "EnabledTracerNames")).contains(TracingTest.class.getName()));
    assertTrue(printed(() -> tracer.trace("now on")).contains("+ Message: now on"));

    server.invoke(name, "disableTracers", new Object[] { "com.ixravio.system.instrument" }, signature);
    // TracerNames still lists the tracer after it is disabled, unlike EnabledTracerNames.
    assertTrue(Arrays.asList((String[]) server.getAttribute(name, "TracerNames")).contains(TracingTest.class.getName()));
    assertEquals("", printed(() -> tracer.trace("off again")));
  }

  @Test
  public void prefixesMatchWholeNameSegments() {
    TracerManager manager = TracerManager.getManager();
    // Prefixes match whole dot-separated segments: test.traced itself is on, test.tracedX is not,
    // and test is shorter than the prefix.
    assertTrue(manager.getTracer("test.traced").isEnabled());
    assertFalse(manager.getTracer("test.tracedX.Worker").isEnabled());
    assertFalse(manager.getTracer("test").isEnabled());

    Tracer inside = manager.getTracer("test.rules.a.B");
    Tracer sibling = manager.getTracer("test.rules.ab.B");
    // The MBean is called here in-process, without going through the MBean server.
    manager.getTracingMBean().enableTracers("test.rules.a");
    assertTrue(inside.isEnabled());
    assertFalse(sibling.isEnabled());
    // a tracer created later inherits its prefix's state
    assertTrue(manager.getTracer("test.rules.a.later.C").isEnabled());

    // disabling a shorter prefix overrides the longer one enabled before
    manager.getTracingMBean().disableTracers("test.rules");
    assertFalse(inside.isEnabled());
  }
}
