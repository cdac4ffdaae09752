package com.ixravio.system.enterprise.client.interceptor.impl;

import com.ixravio.system.enterprise.client.Connection;
import com.ixravio.system.enterprise.client.FundamentalCall;
import com.ixravio.system.enterprise.client.FundamentalDelegate;
import com.ixravio.system.enterprise.client.ScriptCall;
import com.ixravio.system.enterprise.client.ScriptDelegate;
import com.ixravio.system.enterprise.client.ScriptException;
import com.ixravio.system.enterprise.client.ScriptStatus;
import com.ixravio.system.enterprise.client.ServiceCall;
import com.ixravio.system.enterprise.client.ServiceDelegate;
import com.ixravio.system.enterprise.client.interceptor.Interceptor;
import com.ixravio.system.enterprise.data.Formatter;
import com.ixravio.system.enterprise.data.FormatterFactory;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The <code>LoggerInterceptor</code> interceptor logs all enterprise
 * integration calls to text files.
 * <p>
 * This interceptor captures information of interest to both maintenance and
 * contract personnel. The intent of this interceptor is to capture and store
 * enough information to debug integration. In release environments, a properly
 * formed call-report should contain enough information to reproduce the
 * integration problem by replying the enterprise integration call.
 * <p>
 * The <code>LoggerInterceptor<code> must be configured in the
 * enterprise client configuration file. An example revision is provided below:
 * <pre>
 *     &lt;Interceptors&gt;
 *       &lt;Interceptor name='activity-logger'
 *                    class='com.ixravio.system.enterprise.client.interceptor.impl.LoggerInterceptor'&gt;
 *         &lt;Property name='DirectoryPath' value='${use.property:default.value}' /&gt;         (1)
 *         &lt;Property name='Include' value='${use.property:default.value}' /&gt;               (2)
 *         &lt;Property name='Exclude' value='${use.property:default.value}' /&gt;               (3)
 *       &lt;/Interceptor&gt;
 *     &lt;/Interceptors&gt;
 * </pre>
 * (1) If you specify the <code>DirectoryPath</code> property, the interceptor
 * will output all files to the specified directory. If this directory does not
 * exist or cannot be created, the domain initialization process will fail.
 * <p>
 * If the <code>DirectoryPath</code> property is not specified, the interceptor
 * will attempt to output files to the <code>logs</code> sub-directory of the
 * <code>ixravio.application.path</code> system property. If that system
 * property does not exist, this interceptor will output files to the
 * <code>java.io.tmpdir</code> directory.
 * <p>
 * (2) The <code>Include</code> property is a Java regular expression pattern.
 * The pattern is applied to the enterprise integration call name. If the name
 * matches the <code>Include</code> pattern, only then will the interceptor log
 * the enterprise integration call to file. If the <code>Include</code> property
 * is not specified, the interceptor will log all matching calls.
 * <p>
 * (3) The <code>Exclude</code> property is a Java regular expression pattern.
 * The pattern is applied to the enterprise integration call name. If the name
 * matches the <code>Exclude</code> pattern, then the interceptor will not log
 * the enterprise integration call to file. If the <code>Exclude</code> property
 * is not specified, the interceptor will log all matching calls.
 * <p>
 * Integration calls are logged to files named after the call name and the
 * current time in milliseconds. Different integration calls are differentiated
 * by the associated logger call name.
 * <ul>
 * <li>A <b>request.log</b> file is created for one or more logged request
 * properties.</li>
 * <li>A <b>reply.log</b> file is created for one or more logged reply
 * properties.</li>
 * <li>An <b>error.log</b> file is created for client interceptor chain and
 * third party client errors.</li>
 * </ul>
 * <p>
 * Resource file format:
 * <pre>
 *       resource: &lt;resource>@&lt;host>
 *        subject: &lt;subject>
 *           time: &lt;timestamp>
 *         thread: &lt;current thread>
 *
 *       {...message...}
 * </pre>
 * <p>
 * When the <code>LoggerInterceptor</code> encounters an compilation, transport,
 * or reply error, the standard error handlers will be invoked; thus,
 * information associated with this exception will be logged to the associated
 * <b>error.log</b> file.
 */
public class LoggerInterceptor implements Interceptor {
  /**
   * The error reporter key for an unable to write log file error.
   */
  private static final String IO_ERROR = "io_error";

  /**
   * The error reporter for logger-interceptor.
   */
  private static final ErrorReporter errorReporter = ErrorReporterManager
      .getManager().getErrorReporter(LoggerInterceptor.class);
  private static final Tracer tracer = TracerManager.getManager().getTracer(LoggerInterceptor.class);

  //  instance members
  private String name;
  private File dir;
  private Pattern include;
  private Pattern exclude;

  /**
   * Constructing a new LoggerInterceptor.
   * @param name the name of this interceptor.
   * @param policy the interceptor policy properties.
   */
  public LoggerInterceptor(final String name, final Map policy) {
    this.name = name;
    this.dir = getPath(policy);
    String string = (String) policy.get("Include");
    // An invalid Include or Exclude regular expression throws from Pattern.compile, so the
    // interceptor is never built.
    this.include = string == null ? null : Pattern.compile(string);
    string = (String) policy.get("Exclude");
    this.exclude = string == null ? null : Pattern.compile(string);
  }

  /**
   * Returns the name of this interceptor.
   * @return the name of this interceptor.
   */
  public String getName() {
    return this.name;
  }

  /**
   * Attach a logger interceptor to a fundamental delegate.
   * @param delegate the interceptor's delegate.
   * @return its interceptor.
   * @see com.ixravio.system.enterprise.client.FundamentalDelegate
   */
  public FundamentalDelegate attach(FundamentalDelegate delegate) {
    return new Fundamental(delegate);
  }

  /**
   * Attach a logger interceptor to a service delegate.
   * @param delegate the interceptor's delegate.
   * @return its interceptor.
   * @see com.ixravio.system.enterprise.client.ServiceDelegate
   */
  public ServiceDelegate attach(ServiceDelegate delegate) {
    return new Service(delegate);
  }

  /**
   * Attach a logger interceptor to a script delegate.
   * @param delegate the interceptor's delegate.
   * @return its interceptor.
   * @see com.ixravio.system.enterprise.client.ScriptDelegate
   */
  public ScriptDelegate attach(ScriptDelegate delegate) {
    return new Script(delegate);
  }

  /**
   * Is this call enabled?
   * @param name the call name.
   * @return <code>true</code> if the call is enabled.
   */
  private boolean enabled(final String name) {
    // Exclude wins over include. Both patterns use matches(), so they must cover the whole call
    // name, not just part of it. With no patterns at all, every call is enabled.
    return (this.include == null || this.include.matcher(name).matches())
           && (this.exclude == null || this.exclude.matcher(name).matches() == false);
  }

  /**
   * Outputs header and message for the given message instance.
   * @param inst the message instance.
   * @param resource the resource name.
   * @param con the connection attributes.
   * @param path the file name.
   */
  private void log(final Instance inst, final String resource, final Connection con,
                   final String path) {
    this.log(null, inst, resource, con, path);
  }

  /**
   * Outputs header and message for the given message instance.
   * @param warnings the script warnings.
   * @param inst the message instance.
   * @param resource the resource name.
   * @param con the connection attributes.
   * @param path the file name.
   */
  private void log(final ScriptException warnings,
                   final Instance inst,
                   final String resource,
                   final Connection con,
                   final String path) {
    // A null stream means open has already reported the problem. The entry is then dropped without
    // error.
    final PrintStream output = this.open(path);

    if (output == null) {
      return;
    }

    printHeader(output, resource, con);

    if (warnings != null) {
      output.println("script warnings:");
      printScriptException(output, warnings);
    }

    // The instance is formatted after any warnings, so a reply file lists script warnings first
    // and then the reply body.
    printInstance(output, inst);
    // Closing flushes the buffered stream. If printHeader or the formatter throws, the stream is
    // left open and that entry may be lost.
    output.close();
  }

  /**
   * Output header and stack trace for the given exception.
   * @param excep the exception.
   * @param resource the resource name.
   * @param con the connection attributes.
   * @param path the file name.
   */
  private void log(final Exception excep, final String resource, final Connection con,
                   final String path) {
    // This path is used when the call failed. A null stream means the failure could not be
    // recorded, and the exception is not written anywhere else here.
    final PrintStream output = this.open(path);

    if (output == null) {
      return;
    }

    printHeader(output, resource, con);

    // Script exceptions form a chain reached through next(), so they are printed link by link. Any
    // other exception gets one plain stack trace.
    if (excep instanceof ScriptException) {
      output.println("script errors:");
      printScriptException(output, (ScriptException) excep);
    } else {
      output.println("stack trace:");
      printException(output, excep);
    }

    output.close();
  }

  /**
   * Builds a new stream for each write and returns null when the file cannot be opened. The
   * failure is only reported, so an unwritable log never breaks the call. Because a new
   * FileOutputStream is made each time, any file already under this name is overwritten, not
   * appended to.
   */
  private PrintStream open(final String path) {
    // The path is cleaned before it is resolved against the log directory. Any separator or other
    // character outside isFileChar becomes '_', so a call name can never point outside dir.
    final File file = new File(this.dir, toFile(path));

    try {
      // The stream is buffered, so nothing is promised on disk until the caller closes it. Every
      // branch in the log methods that gets a stream must reach close().
      return new PrintStream(new BufferedOutputStream(new FileOutputStream(file)));
    } catch (final IOException e) {
      // The report key is the full class name, a dot, and "io_error", for example
      // "com.ixravio.system.enterprise.client.interceptor.impl.LoggerInterceptor.io_error". The
      // file is passed as the only message argument.
      errorReporter.report(LoggerInterceptor.class.getName() + '.' + IO_ERROR,
                           new Object[] { file },
                           e);
    }

    return null;
  }

  /**
   * Output the log entry header.
   * @param output the output stream.
   * @param resource the resource name.
   * @param con the connection attributes.
   */
  private static void printHeader(final PrintStream output,
                                  final String resource,
                                  final Connection con) {
    //  output the resource name
    output.print("resource: ");
    output.print(resource);
    output.print('@');
    // Writes the first header line as resource@domain. For the Fundamental delegate the resource
    // is already "name/resource", so a line looks like "resource: name/res@domain".
    output.println(con.getCanonicalDomainName());

    //  output the subject name
    output.print("subject: ");
    output.println(con.getSubject());

    //  output the date and time for this log entry
    final DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
    final Date time = new Date();

    output.print("time: ");
    output.println(formatter.format(time));

    //  output the thread name
    output.print("thread: ");
    // The thread name, together with the millisecond prefix in the file name, lets a maintainer
    // match a log file to the thread that made the call.
    output.println(Thread.currentThread().getName());
    output.println();
  }

  /**
   * Format the message instance.
   * @param output the buffer to receive the formatted instance.
   * @param inst the instance.
   * @see com.ixravio.system.enterprise.data.Formatter
   * @see com.ixravio.system.enterprise.data.FormatterFactory
   */
  private static void printInstance(final PrintStream output, final Instance inst) {
    final Formatter formatter = FormatterFactory.getFactory().createFormatter();

    output.println(formatter.format(inst));
    output.println();
  }

  /**
   * Format the exception.
   * @param output the buffer to receive the formatted exception.
   * @param excep the exception.
   */
  private static void printException(final PrintStream output, final Exception excep) {
    output.println(">>");
    excep.printStackTrace(output);
    output.println("<<");
    output.println();
  }

  /**
   * Format the script exception.
   * @param output the buffer to receive the formatted exception.
   * @param excep the script exception.
   */
  private static void printScriptException(final PrintStream output,
                                           ScriptException excep) {
    // Walks the warning or error chain until next() returns null. Each link prints its message,
    // and the cause's stack trace is wrapped in ">>" and "<<" when a cause exists.
    while (excep != null) {
      output.print("> ");
      output.println(excep.getMessage());

      final Throwable cause = excep.getCause();

      if (cause != null) {
        output.println(">>");
        cause.printStackTrace(output);
        output.println("<<");
      }

      excep = excep.next();
    }

    output.println();
  }

  /**
   * Scan a string consisting of alphanumeric character and some punctuation
   * marks.  If a character does not conform to some rule, replace the rogue
   * character with an underscore.
   * @param name the call name.
   * @return the sanitized name.
   */
  private static String toFile(final String name) {
    // The buffer is created only when the first bad character appears. A name that is already
    // valid is returned as the same String with no copy.
    StringBuffer buffer = null;
    final int length = name.length();

    for (int i = 0; i < length; ++i) {
      char c = name.charAt(i);

      if (isFileChar(c) == false) {
        if (buffer == null) {
          buffer = new StringBuffer(length);
          // Copies the valid prefix that was skipped so far. For example, "a/b" becomes "a" + "_"
          // + "b" = "a_b".
          buffer.append(name.substring(0, i));
        }

        c = '_';
      }

      if (buffer != null) {
        buffer.append(c);
      }
    }

    if (buffer == null) {
      return name;
    }

    return buffer.toString();
  }

  /**
   * Is this character allowed in file names?
   * @param c the character.
   * @return <code>true</code> if this character is allowed.
   */
  private static boolean isFileChar(final char c) {
    //  this is a very restrictive policy
    return Character.isLetterOrDigit(c)
           || c == '_'
           || c == '-'
           || c == '.'
           || c == '$'
           || c == '{'
           || c == '}';
  }

  /**
   * Create the logging directory using the configured or default systems.
   * @param policy the interceptor's properties.
   * @return the domain path.
   */
  private static File getPath(final Map policy) {
    String path;
    File _path;

    // Directory choice order: the DirectoryPath policy, then "logs" under ixravio.application.path,
    // then java.io.tmpdir. The first two throw IllegalArgumentException when the path cannot be
    // created or is not a directory, which fails construction.
    path = (String) policy.get("DirectoryPath");

    if (path != null) {
      _path = new File(path);

      if (_path.exists() == false) {
        if (_path.mkdirs() == false) {
          throw new IllegalArgumentException(_path + ": unable to create directory");
        }
      } else if (_path.isDirectory() == false) {
        throw new IllegalArgumentException(_path + ": not a directory");
      }

      return _path;
    }

    path = System.getProperty("ixravio.application.path");

    if (path != null) {
      _path = new File(path, "logs");

      if (_path.exists() == false) {
        if (_path.mkdirs() == false) {
          throw new IllegalArgumentException(_path + ": unable to create directory");
        }
      } else if (_path.isDirectory() == false) {
        throw new IllegalArgumentException(_path + ": not a directory");
      }

      return _path;
    }

    // The temp directory is used as it is, with no exists or mkdirs check, unlike the two
    // configured paths.
    path = System.getProperty("java.io.tmpdir");

    //  output to temporary directory and then notify the user
    if (tracer.isEnabled()) {
      tracer.trace("Intercepted calls will be output to: " + path);
    }

    return new File(path);
  }

  /**
   * The fundamental delegate runs as a next chain link.
   * @see com.ixravio.system.enterprise.client.FundamentalDelegate
   */
  private class Fundamental implements FundamentalDelegate {
    private FundamentalDelegate next;
    private FundamentalCall call;
    private String prefix;
    private String resource;

    /**
     * Constructs a fundamental delegate.
     * @param next the next link in the chain.
     */
    public Fundamental(final FundamentalDelegate next) {
      this.next = next;
    }

    /**
     * The begin phase requests the delegate to reset. If the delegate is reused
     * then it must resets that variables to their initial conditions. This
     * phase is only called once: after construction.
     * @param call information associated with this call.
     * @see com.ixravio.system.enterprise.client.FundamentalCall
     */
    public void begin(final FundamentalCall call) {
      // Leaving call as null for a disabled call is how every later phase knows to skip logging.
      // Fields are only set here, so this depends on begin running once per delegate.
      if (enabled(call.getName())) {
        StringBuffer buffer = new StringBuffer(128);

        buffer.append(call.getName());
        buffer.append('-');
        // The prefix is "name-millis-", for example "order-1700000000000-". The suffix is added
        // later, giving "order-1700000000000-request.log". Two calls with the same name in the
        // same millisecond would write to the same file name.
        buffer.append(System.currentTimeMillis());
        buffer.append('-');
        this.prefix = buffer.toString();

        buffer = new StringBuffer(128);
        buffer.append(call.getName());
        buffer.append('/');
        buffer.append(call.getResource());
        this.resource = buffer.toString();
        this.call = call;
      }

      this.next.begin(call);
    }

    /**
     * The prepare phase allows the delegate to complete all necessary setup
     * activities. This may include ensuring the instances are validity,
     * substituting parameter values, or any other problem check. This phase is
     * only called after begin.
     * @param req the request instance.
     */
    public void prepare(final Instance req) {
      // The request is logged after the next link has prepared it, so the file shows the instance
      // as it is after preparation. If prepare throws, no request file is written.
      this.next.prepare(req);

      if (this.call != null) {
        this._log(req, "request.log");
      }
    }

    /**
     * The translate phase allows the delegate to complete evaluate the response
     * instance translating it into the return result. This object should not be
     * <code>null</code>. This phase is only called after prepare.
     * @param rep the reply instance.
     * @return the return result.
     */
    public Object translate(final Instance rep) {
      // The reply is logged before the next link translates it, so the raw reply is kept even when
      // translate throws.
      if (this.call != null) {
        this._log(rep, "reply.log");
      }

      return this.next.translate(rep);
    }

    /**
     * The error phase is invoked when a delegate encounters a problem. This
     * phase is only called when an error is encountered.
     * @param e the problem encountered.
     */
    public void error(final Exception e) {
      if (this.call != null) {
        // Logs first and then passes the error on, so the log file exists even if a later link
        // throws.
        this._log(e, "error.log");
      }

      this.next.error(e);
    }

    /**
     * The end phase allows the delegates to release resources. When this phase
     * is invoked, the delegate object should take steps to immeditately release
     * transient resources. The call does not mean that the delegate object is
     * no longer useful. This phase is always called whether the delegate
     * succeeds or not.
     */
    public void end() {
      this.next.end();
    }

    /**
     * Helper method.
     */
    private void _log(final Instance inst, final String suffix) {
      LoggerInterceptor.this
          .log(inst, this.resource, this.call.getConnection(), this.prefix + suffix);
    }

    /**
     * Helper method.
     */
    private void _log(final Exception error, final String suffix) {
      LoggerInterceptor.this.log(error, this.resource, this.call.getConnection(),
          this.prefix + suffix);
    }
  }

  /**
   * The service delegate runs as a next chain link.
   * @see com.ixravio.system.enterprise.client.ServiceDelegate
   */
  private class Service implements ServiceDelegate {
    private ServiceDelegate next;
    private ServiceCall call;
    private String prefix;

    /**
     * Constructs a service delegate.
     * @param next the next link in the chain.
     */
    public Service(final ServiceDelegate next) {
      this.next = next;
    }

    /**
     * The begin phase requests the delegate to reset. If the delegate is reused
     * then it must resets that variables to their initial conditions. This
     * phase is only called once: after construction.
     * @param call information associated with this call.
     * @see com.ixravio.system.enterprise.client.ServiceCall
     */
    public void begin(final ServiceCall call) {
      if (enabled(call.getName())) {
        StringBuffer buffer = new StringBuffer(128);

        buffer.append(call.getName());
        buffer.append('-');
        buffer.append(System.currentTimeMillis());
        buffer.append('-');
        this.prefix = buffer.toString();
        this.call = call;
      }

      this.next.begin(call);
    }

    /**
     * The prepare phase allows the delegate to complete all necessary setup
     * activities. This may include ensuring the instances are validity,
     * substituting parameter values, or any other problem check. This phase is
     * only called after begin.
     * @param req the request instance.
     */
    public void prepare(final Instance req) {
      this.next.prepare(req);

      // The check is on prefix rather than call. Both are set together in begin, so the two tests
      // give the same result.
      if (this.prefix != null) {
        this._log(req, "request.log");
      }
    }

    /**
     * The translate phase allows the delegate to complete evaluate the response
     * instance translating it into the return result. This object should not be
     * <code>null</code>. This phase is only called after prepare.
     * @param rep the reply instance.
     * @return the return result.
     */
    public Object translate(final Instance rep) {
      if (this.call != null) {
        this._log(rep, "reply.log");
      }

      return this.next.translate(rep);
    }

    /**
     * The error phase is invoked when a delegate encounters a problem. This
     * phase is only called when an error is encountered.
     * @param e the problem encountered.
     */
    public void error(final Exception e) {
      if (this.call != null) {
        this._log(e, "error.log");
      }

      this.next.error(e);
    }

    /**
     * The end phase allows the delegates to release resources. When this phase
     * is invoked, the delegate object should take steps to immeditately release
     * transient resources. The call does not mean that the delegate object is
     * no longer useful. This phase is always called whether the delegate
     * succeeds or not.
     */
    public void end() {
      this.next.end();
    }

    /**
     * Helper method.
     */
    private void _log(final Instance inst, final String suffix) {
      // Service and Script headers use only the call name as the resource. Fundamental uses
      // "name/resource".
      LoggerInterceptor.this.log(inst,
                                 this.call.getName(),
                                 this.call.getConnection(),
                                 this.prefix + suffix);
    }

    /**
     * Helper method.
     */
    private void _log(final Exception error, final String suffix) {
      LoggerInterceptor.this.log(error,
                                 this.call.getName(),
                                 this.call.getConnection(),
                                 this.prefix + suffix);
    }
  }

  /**
   * The script delegate runs as a next chain link.
   * @see com.ixravio.system.enterprise.client.ScriptDelegate
   */
  private class Script implements ScriptDelegate {
    private ScriptDelegate next;
    private ScriptCall call;
    private String prefix;

    /**
     * Constructs a Script delegate.
     * @param next the next link in the chain.
     */
    public Script(final ScriptDelegate next) {
      this.next = next;
    }

    /**
     * The begin phase requests the delegate to reset. If the delegate is reused
     * then it must resets that variables to their initial conditions. This
     * phase is only called once: after construction.
     * @param call information associated with this call.
     * @see com.ixravio.system.enterprise.client.ScriptCall
     */
    public void begin(final ScriptCall call) {
      if (enabled(call.getName())) {
        StringBuffer buffer = new StringBuffer(128);

        buffer.append(call.getName());
        buffer.append('-');
        buffer.append(System.currentTimeMillis());
        buffer.append('-');
        this.prefix = buffer.toString();
        this.call = call;
      }

      this.next.begin(call);
    }

    /**
     * The prepare phase allows the delegate to complete all necessary setup
     * activities. This may include ensuring the instances are validity,
     * substituting parameter values, or any other problem check. This phase is
     * only called after begin.
     * @param req the request instance.
     */
    public void prepare(final Instance req) {
      this.next.prepare(req);

      if (this.call != null) {
        this._log(req, "request.log");
      }
    }

    /**
     * The translate phase allows the delegate to complete evaluate the response
     * instance translating it into the return result. This object should not be
     * <code>null</code>. This phase is only called after prepare.
     * @param status the script status.
     * @param warnings the script warnings.
     * @param rep the reply instance.
     * @return the return result.
     */
    public Object translate(final ScriptStatus status,
                            final ScriptException warnings,
                            final Instance rep) {
      if (this.call != null) {
        // Warnings may be null. In that case the reply file has no "script warnings:" section.
        this._log(warnings, rep, "reply.log");
      }

      return this.next.translate(status, warnings, rep);
    }

    /**
     * The error phase is invoked when a delegate encounters a problem. This
     * phase is only called when an error is encountered.
     * @param e the problem encountered.
     */
    public void error(final Exception e) {
      if (this.call != null) {
        this._log(e, "error.log");
      }

      this.next.error(e);
    }

    /**
     * The end phase allows the delegates to release resources. When this phase
     * is invoked, the delegate object should take steps to immeditately release
     * transient resources. The call does not mean that the delegate object is
     * no longer useful. This phase is always called whether the delegate
     * succeeds or not.
     */
    public void end() {
      this.next.end();
    }

    /**
     * Helper method.
     */
    private void _log(final Instance inst, final String suffix) {
      LoggerInterceptor.this.log(inst,
                                 this.call.getName(),
                                 this.call.getConnection(),
                                 this.prefix + suffix);
    }

    /**
     * Helper method.
     */
    private void _log(final ScriptException warnings,
                      final Instance inst,
                      final String suffix) {
      LoggerInterceptor.this.log(warnings,
                                 inst,
                                 this.call.getName(),
                                 this.call.getConnection(),
                                 this.prefix + suffix);
    }

    /**
     * Helper method.
     */
    private void _log(final Exception error, final String suffix) {
      LoggerInterceptor.this.log(error,
                                 this.call.getName(),
                                 this.call.getConnection(),
                                 this.prefix + suffix);
    }
  }
}
