/*
 * Sends a log entry and an error report through the basic providers and checks the output against
 * the key texts and the diagnostic context. Error output is captured by swapping System.err, and
 * log output through TracingTest.printed. The context is set under "user" on the current thread
 * and removed afterwards. A second test shows what a key with no text produces, and that a context
 * set on another thread does not appear.
 */
package com.ixravio.system.instrument.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Test;

import com.ixravio.system.instrument.diagnosticcontext.DiagnosticContextManager;
import com.ixravio.system.instrument.diagnosticcontext.StringDiagnosticContext;

/**
 * Logging and error reporting through the basic providers found by the services entries; the texts of the keys
 * come from the test resource properties/ixravio/i18n-resources.properties.
 */
public class LoggingTest {

  /**
   * Resource keys are this class name plus a suffix such as ".saved" or ".failed".
   */
  private static final String KEY = LoggingTest.class.getName();

  /** Runs the action with System.err captured and returns what it printed. */
  private static String reported(Runnable action) {
    // System.err is process-wide, so it is restored in finally even if the action throws.
    PrintStream original = System.err;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setErr(new PrintStream(bytes, true));
    try {
      action.run();
    } finally {
      System.setErr(original);
    }
    return bytes.toString();
  }

  @Test
  public void loggerAndErrorReporterWriteKeyTextsWithTheDiagnosticContext() {
    Logger logger = LoggerManager.getManager().getLogger(LoggingTest.class);
    ErrorReporter reporter = ErrorReporterManager.getManager().getErrorReporter(LoggingTest.class);
    DiagnosticContextManager contexts = DiagnosticContextManager.getManager();
    // Put on the calling thread and removed in finally, so later tests on this thread do not print
    // "user=alice".
    contexts.put("user", new StringDiagnosticContext("user=alice"));
    String logged;
    String error;
    try {
      // The arguments "report.txt" and 3 fill the key text, giving "Saved report.txt in 3 parts".
      logged = TracingTest.printed(() -> logger.log(KEY + ".saved", "report.txt", 3));
      // The reporter takes its arguments as an array plus a Throwable, whose class and message
      // appear in the report.
      error = reported(() -> reporter.report(KEY + ".failed", new Object[] { "report.txt" }, new IOException("disk gone")));
    } finally {
      contexts.remove("user");
    }

    // The header shows level, thread name and logger class in brackets.
    assertTrue(logged, logged.contains("[LOG] [" + Thread.currentThread().getName() + "] [" + LoggingTest.class.getName() + "]"));
    assertTrue(logged, logged.contains("+ Message: Saved report.txt in 3 parts"));
    assertTrue(logged, logged.contains("+ Diagnostic Text: user=alice"));
    assertTrue(error, error.contains("[ERROR]"));
    assertTrue(error, error.contains("+ Message: Could not save report.txt"));
    assertTrue(error, error.contains("+ Diagnostic Text: user=alice"));
    assertTrue(error, error.contains("+ Throwable: java.io.IOException: disk gone"));
  }

  @Test
  public void missingKeysAndOtherThreadsContextsAreNotResolved() throws Exception {
    Logger logger = LoggerManager.getManager().getLogger(LoggingTest.class);
    // The thread is joined before logging, so its put has finished; the missing Diagnostic Text
    // then shows that contexts belong to the thread that set them.
    Thread other = new Thread(() -> DiagnosticContextManager.getManager().put("user", new StringDiagnosticContext("user=bob")));
    other.start();
    other.join();

    String logged = TracingTest.printed(() -> logger.log(KEY + ".unknown", 7));
    // A key with no text prints a placeholder with the key and the argument list, here [7].
    assertTrue(logged, logged.contains("+ Message: {ERROR - MISSING RESOURCE}{RESOURCE KEY - " + KEY + ".unknown}{ARGUMENTS - [7]}"));
    assertFalse(logged, logged.contains("Diagnostic Text"));
  }
}
