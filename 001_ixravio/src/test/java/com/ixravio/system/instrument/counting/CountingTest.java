/*
 * Creates counters in the process-wide CounterManager and reads them back through the Counting
 * MBean on the platform MBean server. Names are unique within the manager until a counter is
 * destroyed. Because the manager lives for the whole process, each test uses its own name prefix.
 */
package com.ixravio.system.instrument.counting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.util.Arrays;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * Counters of the process-wide manager, read through the Counting MBean on the platform MBean server.
 */
public class CountingTest {

  @Test
  public void countersAreReadThroughTheCountingMBean() throws Exception {
    // The name is registered process-wide; a second newCounter with it in the same JVM throws
    // AlreadyExistsException, as the next test shows.
    Counter calls = CounterManager.getManager().newCounter("CountingTest/calls");
    // 0 + 1 + 5 - 1 gives the value 5 checked below.
    calls.increment();
    calls.increment(5);
    calls.decrement();

    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    ObjectName name = new ObjectName("com.ixravio.system.instrument.counting:type=Counting");
    assertTrue(Arrays.asList((String[]) server.getAttribute(name, "CounterNames")).contains("CountingTest/calls"));
    // The signature array must name the parameter types exactly, and the result comes back boxed,
    // hence 5L.
    assertEquals(5L, server.invoke(name, "getCounterValue", new Object[] { "CountingTest/calls" },
        new String[] { String.class.getName() }));
    // A name with no counter reads as 0 rather than failing the whole call.
    assertArrayEquals(new long[] { 5, 0 }, (long[]) server.invoke(name, "getCounterValues",
        new Object[] { new String[] { "CountingTest/calls", "CountingTest/none" } }, new String[] { String[].class.getName() }));
    // The argument is a regular expression; "CountingTest/c.*" matches "calls" but not "dup" from
    // the other test.
    assertArrayEquals(new String[] { "CountingTest/calls" }, (String[]) server.invoke(name, "findCounterNames",
        new Object[] { "CountingTest/c.*" }, new String[] { String.class.getName() }));
    assertEquals(5, calls.getValue());
  }

  @Test
  public void aSecondCounterOfTheSameNameIsRefusedUntilTheFirstIsDestroyed() throws Exception {
    CounterManager manager = CounterManager.getManager();
    Counter first = manager.newCounter("CountingTest/dup");
    try {
      manager.newCounter("CountingTest/dup");
      fail("a second counter of the same name was created");
    } catch (AlreadyExistsException expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("CountingTest/dup"));
    }

    // The reference is taken before destroy and tracks the live value; after destroy, reading it
    // throws DestroyedException, and the name can be reused.
    CounterReference ref = manager.getCounterReference("CountingTest/dup");
    first.increment();
    assertEquals(1, ref.getValue());
    first.destroy();
    try {
      ref.getValue();
      fail("a destroyed counter was read");
    } catch (DestroyedException expected) {
      // the counter is gone
    }
    assertNotNull(manager.newCounter("CountingTest/dup"));
  }
}
