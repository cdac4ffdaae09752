package com.ixravio.system.enterprise.client.interceptor.impl;

import com.ixravio.system.enterprise.client.FundamentalCall;
import com.ixravio.system.enterprise.client.FundamentalDelegate;
import com.ixravio.system.enterprise.client.ScriptCall;
import com.ixravio.system.enterprise.client.ScriptDelegate;
import com.ixravio.system.enterprise.client.ScriptException;
import com.ixravio.system.enterprise.client.ScriptStatus;
import com.ixravio.system.enterprise.client.ServiceCall;
import com.ixravio.system.enterprise.client.ServiceDelegate;
import com.ixravio.system.enterprise.client.interceptor.Interceptor;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.instrument.measurement.Measurement;
import com.ixravio.system.instrument.measurement.Measurements;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * The <code>MeasurementInterceptor</code> measure latencies on a per-call
 * basis. A <code>Measurement</code> object is associated with the invocation of
 * the delegate for every point of invocation:
 *
 * <ul>
 * <li><span style="white-space: nowrap;"><i>call</i>[<i>class</i>]</span> -
 *     measures the total time of the invocation(s)</li>
 * <li><span style="white-space: nowrap;"><i>call</i>[<i>class</i>#prepare]</span>
 *     - measures the time taken to prepare a single invocation of the <i>call</i>
 *     </li>
 * <li><span style="white-space: nowrap;"><i>call</i>[<i>class</i>#call]</span> -
 *     measures the time taken to invoke the <i>call</i></li>
 * <li><span style="white-space: nowrap;"><i>call</i>[<i>class</i>#translate]</span>
 *     - measures the time taken to evaluate response result using the
 *     associated <i>call</i></li>
 * </ul>
 *
 * <pre>
 *     &lt;Interceptors&gt;
 *       &lt;Interceptor name='measurements'
 *                    class='com.ixravio.system.enterprise.client.interceptor.impl.MeasurementInterceptor'&gt;
 *         &lt;Property name='Include' value='${use.property:default.value}' /&gt;               (1)
 *         &lt;Property name='Exclude' value='${use.property:default.value}' /&gt;               (2)
 *       &lt;/Interceptor&gt;
 *     &lt;/Interceptors&gt;
 * </pre>
 *
 * (1) The <code>Include</code> property is a Java regular expression pattern
 * applied to the enterprise integration call name. If the name matches the
 * <code>Include</code> pattern, only then will the interceptor measure the
 * enterprise integration call. If the <code>Include</code> property is
 * not specified, the interceptor will measure all matching calls.
 * <p>
 * (2) The <code>Exclude</code> property is a Java regular expression pattern
 * applied to the enterprise integration call name. If the name matches the
 * <code>Exclude</code> pattern, then the interceptor will not measure the
 * enterprise integration call. If the <code>Exclude</code> property is
 * not specified, the interceptor will measure all matching calls.  If neither
 * the include nor exclude pattern is specified, then the interceptor will
 * measure the latencies of all calls.
 *
 * @see java.util.regex.Pattern
 */
public class MeasurementInterceptor implements Interceptor {
  private String name;
  private Pattern include;
  private Pattern exclude;

  /**
   * Construct a new measurement interceptor.
   * @param name the name of this interceptor.
   * @param policy the interceptor policy properties.
   */
  public MeasurementInterceptor(final String name, final Map policy) {
    this.name = name;

    String string = (String) policy.get("Include");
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
   * Attach a measurement interceptor to a fundamental delegate.
   * @param delegate the interceptor's delegate.
   * @return its interceptor.
   * @see com.ixravio.system.enterprise.client.FundamentalDelegate
   */
  public FundamentalDelegate attach(FundamentalDelegate delegate) {
    return new Fundamental(delegate);
  }

  /**
   * Attach measurement interceptor to a service delegate.
   * @param delegate the interceptor's delegate.
   * @return its interceptor.
   * @see com.ixravio.system.enterprise.client.ServiceDelegate
   */
  public ServiceDelegate attach(ServiceDelegate delegate) {
    return new Service(delegate);
  }

  /**
   * Attach measurement interceptor to a script delegate.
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
    return (this.include == null || this.include.matcher(name).matches())
           && (this.exclude == null || this.exclude.matcher(name).matches() == false);
  }

  /**
   * The Fundamental method interceptor measures fundamental methods on the
   * delegate.
   * @see com.ixravio.system.enterprise.client.FundamentalDelegate
   */
  private class Fundamental implements FundamentalDelegate {
    private FundamentalDelegate next;
    private String prefix;
    private Measurement totalTimer;
    private Measurement callTimer;

    /**
     * Constructs a Fundamental delegate.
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
      // For a disabled call, prefix stays null, which makes every later phase pass straight
      // through. The measurement names are built from "name[delegateClass", and each phase closes
      // them, for example "name[pkg.Cls#prepare]".
      if (enabled(call.getName())) {
        //  initialize the total time measurement
        StringBuffer buffer = new StringBuffer();

        buffer.append(call.getName());
        buffer.append('[');
        buffer.append(call.getDelegate().getClass().getName());
        this.prefix = buffer.toString();
        // The total timer starts before the next link's begin, so the work done by later links in
        // begin counts toward the total.
        this.totalTimer = Measurements.startMeasurement(this.prefix + ']');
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
      if (this.prefix == null) {
        this.next.prepare(req);
      } else {
        final Measurement timer = Measurements.startMeasurement(this.prefix + "#prepare]");

        try {
          this.next.prepare(req);
        } finally {
          // The prepare timer is stopped in finally, so a failing prepare still ends its
          // measurement. In that case the call timer is never started.
          timer.stop();
        }

        // The call timer starts only after prepare returns. It measures the gap until translate or
        // error, which is the invocation itself.
        this.callTimer = Measurements.startMeasurement(this.prefix + "#call]");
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
      if (this.prefix == null) {
        return this.next.translate(rep);
      }

      //  stop the invocation measurement and start the translate measurement
      this.callTimer.stop();

      final Measurement timer = Measurements.startMeasurement(this.prefix + "#translate]");

      try {
        return this.next.translate(rep);
      } finally {
        timer.stop();
      }
    }

    /**
     * The error phase is invoked when a delegate encounters a problem. This
     * phase is only called when an error is encountered.
     * @param e the problem encountered.
     */
    public void error(Exception e) {
      if (this.prefix != null && this.callTimer != null) {
        //  stop the invocation measurement
        this.callTimer.stop();
        this.callTimer = null;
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
      if (this.prefix == null) {
        this.next.end();
      } else {
        try {
          this.next.end();
        } finally {
          // The total timer is stopped in finally, so it is recorded even if a later link's end
          // throws.
          this.totalTimer.stop();
        }
      }
    }
  }

  /**
   * The Service method interceptor measures multiple invocations of a single
   * service enterprise integration call reusing the call object.
   * @see com.ixravio.system.enterprise.client.ServiceDelegate
   */
  private class Service implements ServiceDelegate {
    private ServiceDelegate next;
    private String prefix;
    private Measurement totalTimer;
    private Measurement callTimer;

    /**
     * Constructs a Service delegate.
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
        //  initialize the total time measurement
        StringBuffer buffer = new StringBuffer();

        buffer.append(call.getName());
        buffer.append('[');
        buffer.append(call.getDelegate().getClass().getName());
        this.prefix = buffer.toString();
        this.totalTimer = Measurements.startMeasurement(this.prefix + ']');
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
      if (this.prefix == null) {
        this.next.prepare(req);
      } else {
        final Measurement timer = Measurements.startMeasurement(this.prefix + "#prepare]");

        this.callTimer = null;

        try {
          this.next.prepare(req);
        } finally {
          timer.stop();
        }

        // A Service call may reuse the delegate for several invocations. Each prepare replaces
        // callTimer, so only the latest invocation's timer is stopped by translate or error.
        this.callTimer = Measurements.startMeasurement(this.prefix + "#call]");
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
      if (this.prefix == null) {
        return this.next.translate(rep);
      }

      //  stop the invocation measurement and start the translate measurement
      this.callTimer.stop();

      final Measurement timer = Measurements.startMeasurement(this.prefix + "#translate]");

      try {
        return this.next.translate(rep);
      } finally {
        timer.stop();
      }
    }

    /**
     * The error phase is invoked when a delegate encounters a problem. This
     * phase is only called when an error is encountered.
     * @param e the problem encountered.
     */
    public void error(Exception e) {
      if (this.prefix != null && this.callTimer != null) {
        //  stop the invocation measurement
        this.callTimer.stop();
        this.callTimer = null;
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
      if (this.prefix == null) {
        this.next.end();
      } else {
        try {
          this.next.end();
        } finally {
          this.totalTimer.stop();
        }
      }
    }
  }

  /**
   * The Script method interceptor measures multiple invocations of a single
   * script enterprise integration call reusing the call object.
   * @see com.ixravio.system.enterprise.client.ScriptDelegate
   */
  private class Script implements ScriptDelegate {
    private ScriptDelegate next;
    private String prefix;
    private Measurement totalTimer;
    private Measurement callTimer;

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
        //  initialize the total time measurement
        StringBuffer buffer = new StringBuffer();

        buffer.append(call.getName());
        buffer.append('[');
        buffer.append(call.getDelegate().getClass().getName());
        this.prefix = buffer.toString();
        this.totalTimer = Measurements.startMeasurement(this.prefix + ']');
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
      if (this.prefix == null) {
        this.next.prepare(req);
      } else {
        final Measurement timer = Measurements.startMeasurement(this.prefix + "#prepare]");

        this.callTimer = null;

        try {
          this.next.prepare(req);
        } finally {
          timer.stop();
        }

        // As in Service, each prepare starts a new call timer that the next translate or error
        // stops.
        this.callTimer = Measurements.startMeasurement(this.prefix + "#call]");
      }
    }

    /**
     * The translate phase allows the delegate to complete evaluate the response
     * instance translating it into the return result. This object should not be
     * <code>null</code>. This phase is only called after prepare.
     * @param status the return status.
     * @param exception the warning exception.
     * @param rep the reply instance.
     * @return the return result.
     */
    public Object translate(final ScriptStatus status,
                            final ScriptException exception,
                            final Instance rep) {
      if (this.prefix == null) {
        return this.next.translate(status, exception, rep);
      }

      //  stop the invocation measurement and start the translate measurement
      this.callTimer.stop();

      final Measurement timer = Measurements.startMeasurement(this.prefix + "#translate]");

      try {
        return this.next.translate(status, exception, rep);
      } finally {
        timer.stop();
      }
    }

    /**
     * The error phase is invoked when a delegate encounters a problem. This
     * phase is only called when an error is encountered.
     * @param e the problem encountered.
     */
    public void error(Exception e) {
      if (this.prefix != null && this.callTimer != null) {
        //  stop the invocation measurement
        this.callTimer.stop();
        this.callTimer = null;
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
      if (this.prefix == null) {
        this.next.end();
      } else {
        try {
          this.next.end();
        } finally {
          this.totalTimer.stop();
        }
      }
    }
  }
}
