package com.ixravio.system.instrument.measurement;

/**
 * Produces {@link Measurement} instances from the perspective of
 * methods on classes. The name of the measurement is created from the class
 * and method so that humans can easily identify the measurement within a system's instruments.
 * The name has the form <code>className#methodName(ParameterType1,ParameterType2)</code>,
 * where the parameter types are written with their simple names and a null parameter type
 * is written as <code>null</code>.
 * Constructors and static initializers can be named the way the JVM names them,
 * <code>&lt;init&gt;</code> and <code>&lt;clinit&gt;</code>.
 * 
 * <p>
 * For example, each of the following three calls produces the name shown:
 * Example 1 is an instance constructor, named
 * <code>com.ixravio.system.SomeClass#&lt;init&gt;()</code>
 * Example 2 is a static initializer, named
 * <code>com.ixravio.system.SomeClass#&lt;clinit&gt;()</code>
 * Example 3 is a method with two parameters, named
 * <code>com.ixravio.system.SomeClass#someMethod(ParameterClass1,ParameterClass2)</code>
 * 
 * <pre>
 * 
 * // Example 1: constructor with no parameters.
 * Measurement m = Measurements.<span></span>startMeasurement(SomeClass.class, &quot;&lt;init&gt;&quot;);
 * 
 * // Example 2: static initializer with no parameters.
 * Measurement m = Measurements.<span></span>startMeasurement(SomeClass.class, &quot;&lt;clinit&gt;&quot;);
 * 
 * // Example 3: method with two parameters.
 * Measurement m = Measurements.<span></span>startMeasurement(SomeClass.class, &quot;someMethod&quot;,
 * 		ParameterClass1.class,ParameterClass2.class);
 * 
 * &lt;..do some work here..&gt;
 * 
 * // must call stop to end the measurement
 * m.stop();
 * 
 * </pre>
 * 
 * @see MeasurementFactory
 */
public class Measurements
{
	/**
	 * Construct and start a Measurement with the given name, using the current MeasurementFactory.
	 * 
	 * @param name The name of the measurement.
	 * @return The measurement constructed and started
	 */
	public static Measurement startMeasurement(String name)
	{
		// The measurement is started before it is returned, so callers only need to call stop.
		Measurement m = MeasurementFactory.getInstance().newMeasurement(name);
		m.start();
		return m;
	}

	/**
	 * Utility method to start a measurement for a given method.
	 * 
	 * @param clazz The class the method is being called on.
	 * @param methodName The name of the method.
	 * @return The measurement started.
	 * @throws NullPointerException if the clazz parameter is null.
	 * @throws NullPointerException if the methodName parameter is null.
	 */

	public static Measurement startMeasurement(Class<?> clazz, String methodName)
	{
		// The explicit null array selects the varargs overload with no types, giving an empty
		// parameter list such as "SomeClass#<init>()".
		return startMeasurement(createName(clazz, methodName, (Class<?>[]) null));
	}

	/**
	 * Utility method to start a Measurement on a method
	 * 
	 * @param clazz The class the method is being called on.
	 * @param methodName The name of the method.
	 * @param types The types of the parameters for the method.
	 * @return The measurement started.
	 * @throws NullPointerException if the clazz parameter is null.
	 * @throws NullPointerException if the methodName parameter is null.
	 * 
	 */
	public static Measurement startMeasurement(Class<?> clazz, String methodName, Class<?>... types)
	{
		return startMeasurement(createName(clazz, methodName, types));
	}

	/*
	 * Creates a measurement name for the context of the method on a class.
	 */
	public static String createName(Class<?> clazz, String methodName, Class<?>... types)
	{
		// Both null checks run before any building, so a bad argument never yields a partial name.
		if (clazz == null)
		{
			throw new NullPointerException(Messages.get("nullParameterClass"));
		}

		if (methodName == null)
		{
			throw new NullPointerException(Messages.get("nullParameterName"));
		}

		// The capacity is only an initial size; longer names still grow the builder.
		StringBuilder name = new StringBuilder(1024);
		name.append(clazz.getName());
		name.append('#');
		name.append(methodName);
		name.append('(');
		// A null types array and an empty one both produce "()".
		if (types != null)
		{
			for (int i = 0; i < types.length; i++)
			{
				// Simple names are used, so two parameter types with the same simple name in
				// different packages give the same text.
				name.append(getTypeName(types[i]));
				// A comma goes only between types, e.g. (A,B) and never (A,B,).
				if ((i + 1) < types.length)
				{
					name.append(',');
				}
			}
		}
		name.append(')');

		return name.toString();
	}

	/**
	 * A null element in types is written as "null", e.g. "C#m(String,null)".
	 */
	private static String getTypeName(Class<?> clazz)
	{
		if (clazz == null)
		{
			return "null";
		}

		return clazz.getSimpleName();
	}

	/**
	 * Only static methods are offered; the private constructor blocks instances.
	 */
	private Measurements()
	{
		super();
	}
}
