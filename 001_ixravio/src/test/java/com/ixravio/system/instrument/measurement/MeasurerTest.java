/*
 * Two providers and a measurable all append to one shared event list, and each test compares that
 * list's order. The expected order is every provider's start in lookup order, then the run, then
 * every stop in the same order. The list is cleared before each test, so only the current test's
 * events are compared.
 */
package com.ixravio.system.instrument.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Measurer through the factories found by the lookup: the test resource
 * META-INF/services/com.ixravio.system.instrument.measurement.MeasurementFactory names {@link First} and {@link Second},
 * so every measurement fans out to both.
 */
public class MeasurerTest {

  /**
   * Static because the providers are created by the lookup, not by the test, so a static list is
   * the only place the test can read what they record.
   */
  static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

  /** A provider that records the start and stop of each measurement. */
  public static class First extends MeasurementFactory {
    @Override
    public Measurement newMeasurement(final String name) {
      // The runtime class is used, so Second, which inherits this method unchanged, still records
      // its events as "Second".
      final String label = getClass().getSimpleName() + ' ';
      return new Measurement() {
        public void start() {
          EVENTS.add(label + "start " + name);
        }

        public void stop() {
          EVENTS.add(label + "stop " + name);
        }
      };
    }
  }

  /** The second provider. */
  public static class Second extends First {
  }

  /**
   * Records "run" plus the name, then throws the given failure if there is one, otherwise returns
   * 42.
   */
  private static Measurable<Integer> measurable(final String name, final Exception failure) {
    return new Measurable<Integer>() {
      public String getName() {
        return name;
      }

      public Integer run() throws Exception {
        EVENTS.add("run " + name);
        if (failure != null) {
          throw failure;
        }
        return 42;
      }
    };
  }

  @Before
  public void clear() {
    EVENTS.clear();
  }

  @Test
  public void executeMeasuresTheRunInEveryProvider() throws Exception {
    assertEquals(Integer.valueOf(42), Measurer.execute(measurable("sum", null)));
    assertEquals(Arrays.asList("First start sum", "Second start sum", "run sum", "First stop sum", "Second stop sum"), EVENTS);

    EVENTS.clear();
    // With no measurable there is no run event, and the null parameter type appears as "null" in
    // the measured name.
    Measurements.startMeasurement(MeasurerTest.class, "run", String.class, null).stop();
    String name = MeasurerTest.class.getName() + "#run(String,null)";
    assertEquals(Arrays.asList("First start " + name, "Second start " + name, "First stop " + name, "Second stop " + name), EVENTS);
  }

  @Test
  public void aFailingRunIsStillStopped() {
    IOException failure = new IOException("boom");
    try {
      Measurer.execute(measurable("fails", failure));
      fail("the failure was not thrown");
    } catch (Exception e) {
      // execute rethrows the very instance the measurable threw.
      assertSame(failure, e);
    }
    // executeQuietly returns the failure in the result instead of throwing it, and leaves the
    // value null.
    Measurer.Result<Integer> result = Measurer.executeQuietly(measurable("fails", failure));
    assertTrue(result.hasException());
    assertSame(failure, result.getException());
    assertNull(result.getValue());
    List<String> once = Arrays.asList("First start fails", "Second start fails", "run fails", "First stop fails", "Second stop fails");
    List<String> twice = new ArrayList<String>(once);
    twice.addAll(once);
    // Both calls record the same five events, so the stops are recorded even though each run
    // threw.
    assertEquals(twice, EVENTS);
  }
}
