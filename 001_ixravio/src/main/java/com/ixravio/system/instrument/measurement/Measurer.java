package com.ixravio.system.instrument.measurement;

/**
 * Provides a level of indirection for the combination of Measurement Instrumentation and execution of Measurables.
 */
public class Measurer
{
	/**
	 * Executes the Measurable specified. Performance measurement is achieved during the execution.
	 * 
	 * @param m The Measurable to execute.
	 * @return the result of running m
	 * @throws Exception As thrown by m
	 * @throws NullPointerException If m is null
	 */
	public static <T> T execute(Measurable<T> m) throws Exception
	{
		// Checked before the name is read, so the reported message comes from here rather than
		// from m.getName().
		if (m == null)
		{
			throw new NullPointerException(Messages.get("nullParameterMeasurable"));
		}

		// The measurement starts before run and the finally below stops it, so it is closed on
		// both normal return and exception.
		Measurement measurement = Measurements.startMeasurement(m.getName());
		try
		{
			return m.run();
		}
		finally
		{
			measurement.stop();
		}
	}

	/**
	 * <p>
	 * Executes the Measurable specified and returns a Result. The Result contains the information that would be produced by invoking the Measurable:
	 * 
	 * <ul>
	 * <li>The return value from invoking the Measurable Method</li>
	 * <li>Quiet failure of the execution of the Measurable</li>
	 * <li>The elapsed time in nanoseconds of the execution of the method.</li>
	 * </ul>
	 * 
	 * Use of this method is helpful for building Measurements for Custom Metric creation.<br/>
	 * <h2>Some examples</h2>
	 * </p>
	 * <p>
	 * <strong>Example 1 - Measuring runtime execution and handling exceptions gracefully</strong><br/>
	 * 
	 * <pre>
	 * public class ExecuteExample1
	 * {
	 * 	public static void main(String[] args)
	 * 	{
	 * 		Result&lt;Integer&gt; result = Measurer.executeQuietly(new AbstractMeasurable&lt;Integer&gt;()
	 * 		{
	 * 			public String getName()
	 * 			{
	 * 				return &quot;ExecuteExample1SumAndNoExceptions&quot;;
	 * 			}
	 * 
	 * 			public Integer run()
	 * 			{
	 * 				int i = 0;
	 * 				int sum = 0;
	 * 				while (i++ != 10000000)
	 * 				{
	 * 					sum += i;
	 * 				}
	 * 				return Integer.valueOf(sum);
	 * 			}
	 * 		});
	 * 		System.out.println(String.format(&quot;Result = %d; Time Nanos Elapsed = %,d; Time Millis Elapsed = %,d&quot;, result.getValue().intValue(), result
	 * 				.getNanosecondsElapsed(), result.getMillisecondsElapsed()));
	 * 	}
	 * }
	 * 
	 * </pre>
	 * 
	 * Measurer.executeQuietly captures the execution time and handles any Exception.</p>
	 * <p>
	 * <strong>Example 2 - Measuring runtime execution on a new Thread</strong><br/>
	 * This example demonstrates the use of executeQuietly from a new thread.<br/>
	 * 
	 * <pre>
	 * public class ExecuteExample2
	 * {
	 * 	public static void main(String[] args)
	 * 	{
	 * 		Thread thread = new Thread()
	 *    		{
	 *    			public void run()
	 *    			{
	 *    				Result&lt;Integer&gt; result = Measurer.executeQuietly(new AbstractMeasurable&lt;Integer&gt;()
	 *    				{
	 *    					public String getName()
	 *    					{
	 *    						return &quot;ExecuteExample2SumAndNoExceptions&quot;;
	 *    					}
	 * 
	 *    					public Integer run()
	 *    					{
	 *    						int i = 0;
	 *    						int sum = 0;
	 *    						while (i++ != 10000000)
	 *    						{
	 *    							sum += i;
	 *    						}
	 *    						return Integer.valueOf(sum);
	 *    					}
	 *    			});
	 *    			System.out.println( ...);
	 *    		}
	 *    	};
	 *    	thread.start();
	 *    }
	 * }
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @param m The Measurable to execute.
	 * @return the result of running m and any exception thrown during execution of m
	 * @see Result
	 */
	public static <T> Result<T> executeQuietly(Measurable<T> m)
	{
		// Every Exception thrown by m, including the NullPointerException for a null m, is
		// captured in the Result instead of propagating; Errors still propagate.
		T result = null;
		Exception exception = null;
		// This timing wraps execute, so it includes starting and stopping the measurement, not
		// only m.run().
		long start = System.nanoTime();
		try
		{
			result = execute(m);
		}
		catch (Exception x)
		{
			exception = x;
			// A failed run always has a null value, so callers must check hasException to tell a
			// failure from a run that returned null.
			result = null;
		}
		long nanosElapsed = System.nanoTime() - start;
		return new Result<T>(result, exception, nanosElapsed);
	}

	/**
	 * <p>
	 * A light weight container.<br/>
	 * <strong>Instances are immutable</strong>
	 * </p>
	 * <p>
	 * The semantics of a Result is:
	 * <ol>
	 * <li>An execution of the Measurable will produce either a return value or throw an Exception.</li>
	 * <li>The time taken to run the Measurable for either case.</li>
	 * </ol>
	 * E.g Result.getException() !=null the Measurable threw an Exception<br/>
	 * Result.hasException()==true the Measurable threw an Exception
	 * </p>
	 */
	public static final class Result<T>
	{

		private final T value;
		private final Exception exception;
		private final long nanosecondsElapsed;

		/**
		 * Package private constructor
		 */
		Result(T value, Exception exception, long nanosecondsElapsed)
		{
			this.value = value;
			this.exception = exception;
			this.nanosecondsElapsed = nanosecondsElapsed;
		}

		/**
		 * @return the value produced by a measured method. This can also be null if the method returns null
		 */
		public T getValue()
		{
			return this.value;
		}

		/**
		 * @return true if the execution threw an Exception.
		 * @see #getException()
		 */
		public boolean hasException()
		{
			return this.exception != null;
		}

		/**
		 * @return the Exception thrown during execution, or null if no Exception is thrown.
		 * @see #hasException()
		 */
		public Exception getException()
		{
			return this.exception;
		}

		/**
		 * @return the number of nanoseconds elapsed during execution (In other words the 'Execution Time' spent).
		 */
		public long getNanosecondsElapsed()
		{
			return this.nanosecondsElapsed;
		}

		/**
		 * @return The full conversion from count of nanoseconds to milliseconds. E.g, given an elapsed nanoseconds of 1000000 the result is 1 millisecond
		 *         ( 1000000 / 1000000 = 1 millisecond).
		 */
		public long getMillisecondsElapsed()
		{
			// Integer division truncates, e.g. 1999999 ns gives 1 ms and anything under 1000000 ns
			// gives 0.
			return this.nanosecondsElapsed / 1000000L;
		}

		@Override
		public String toString()
		{
			return "Result[value=" + this.value + ",nanosecondsElapsed=" + this.nanosecondsElapsed + ",exception=" + this.exception + ']';
		}

	}

	/**
	 * Only static methods are offered; the private constructor blocks instances.
	 */
	private Measurer()
	{
		super();
	}

}
