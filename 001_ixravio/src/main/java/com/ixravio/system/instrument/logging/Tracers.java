package com.ixravio.system.instrument.logging;

/**
 * Utility for trace operations.
 */
public class Tracers {
	/**
	 * Indicate the method is being entered.
	 * <p>
	 * To reduce the performance impact, first check to see if the tracer is enabled before calling this method. For
	 * example,
	 * </p>
	 * 
	 * <pre>
	 * if (myTracer.isEnabled()) {
	 * 	Tracers.entering(myTracer, this.getClass(), &quot;myMethod&quot;, Long.TYPE, String.class, Integer.TYPE, this.getClass());
	 * }
	 * </pre>
	 * 
	 * @param tracer The tracer.
	 * @param clazz The class containing the method invoked. If the method is an instance method, then the {@link Object#getClass()} method should be
	 *            leveraged in case the method belongs to a subclass of the declaring class. If the method is a static method, then the
	 *            <code>ExampleClass.class</code> should be used.
	 * @param methodName The name of the method.
	 * @param paramTypes The parameter types for the method signature being invoked to allow for distinguishing between overloaded methods.
	 * @throws NullPointerException If either of the parameters <code>tracer</code>, <code>clazz</code>, or <code>methodName</code> are null.
	 * @see {@link com.ixravio.system.instrument.logging.Tracer#isEnabled()}
	 */
	public static void entering(Tracer tracer, Class<?> clazz, String methodName, Class<?>... paramTypes) {
		if (tracer == null) {
			throw new NullPointerException(Messages.get("nullParameterTracer")); //$NON-NLS-1$
		}
		if (clazz == null) {
			throw new NullPointerException(Messages.get("nullParameterClass")); //$NON-NLS-1$
		}
		if (methodName == null) {
			throw new NullPointerException(Messages.get("nullParameterMethodName")); //$NON-NLS-1$
		}

		// The null checks run even when tracing is off, so bad arguments always fail.
		if (tracer.isEnabled()) {
			String msg = buildString("ENTERING: ", clazz, methodName, paramTypes); //$NON-NLS-1$
			tracer.trace(msg);
		}
	}

	/**
	 * Indicate the method is being exited.
	 * <p>
	 * To reduce the performance impact, first check to see if the tracer is enabled before calling this method. For
	 * example,
	 * </p>
	 * 
	 * <pre>
	 * if (myTracer.isEnabled()) {
	 * 	Tracers.exiting(myTracer, this.getClass(), &quot;myMethod&quot;, Long.TYPE, String.class, Integer.TYPE, this.getClass());
	 * }
	 * </pre>
	 * 
	 * @param tracer The tracer.
	 * @param clazz The class containing the method invoked. If the method is an instance method, then the {@link Object#getClass()} method should be
	 *            leveraged in case the method belongs to a subclass of the declaring class. If the method is a static method, then the
	 *            <code>ExampleClass.class</code> should be used.
	 * @param methodName The name of the method.
	 * @param paramTypes The parameter types for the method signature being invoked to allow for distinguishing between overloaded methods.
	 * @throws NullPointerException If either of the parameters <code>tracer</code>, <code>clazz</code>, or <code>methodName</code> are null.
	 * @see {@link com.ixravio.system.instrument.logging.Tracer#isEnabled()}
	 */
	public static void exiting(Tracer tracer, Class<?> clazz, String methodName, Class<?>... paramTypes) {
		if (tracer == null) {
			throw new NullPointerException(Messages.get("nullParameterTracer")); //$NON-NLS-1$
		}
		if (clazz == null) {
			throw new NullPointerException(Messages.get("nullParameterClass")); //$NON-NLS-1$
		}
		if (methodName == null) {
			throw new NullPointerException(Messages.get("nullParameterMethodName")); //$NON-NLS-1$
		}

		if (tracer.isEnabled()) {
			final String msg = buildString("EXITING: ", clazz, methodName, paramTypes); //$NON-NLS-1$
			tracer.trace(msg);
		}
	}

	/**
	 * Indicate the method is being entered.
	 * <p>
	 * To reduce the performance impact, first check to see if the tracer is enabled before calling this method. For example,
	 * </p>
	 * 
	 * <pre>
	 * if (myTracer.isEnabled()) {
	 * 	Tracers.entering(myTracer, this.getClass(), &quot;myMethod&quot;);
	 * }
	 * </pre>
	 * 
	 * @param tracer The tracer.
	 * @param clazz The class containing the method invoked. If the method is an instance method, then the {@link Object#getClass()} method should be
	 *            leveraged in case the method belongs to a subclass of the declaring class. If the method is a static method, then the
	 *            <code>ExampleClass.class</code> should be used.
	 * @param methodName The name of the method.
	 * @throws NullPointerException If either of the parameters <code>tracer</code>, <code>clazz</code>, or <code>methodName</code> are null.
	 * @see {@link com.ixravio.system.instrument.logging.Tracer#isEnabled()}
	 */
	public static void entering(Tracer tracer, Class<?> clazz, String methodName) {
		// A null array takes the path that prints empty parentheses, for example "ENTERING:
		// a.B#m()".
		Tracers.entering(tracer, clazz, methodName, (Class[]) null);
	}

	/**
	 * Indicate the method is being exited.
	 * <p>
	 * To reduce the performance impact, first check to see if the tracer is enabled before calling this method. For example,
	 * </p>
	 * 
	 * <pre>
	 * if (myTracer.isEnabled()) {
	 * 	Tracers.exiting(myTracer, this.getClass(), &quot;myMethod&quot;);
	 * }
	 * </pre>
	 * 
	 * @param tracer The tracer.
	 * @param clazz The class containing the method invoked. If the method is an instance method, then the {@link Object#getClass()} method should be
	 *            leveraged in case the method belongs to a subclass of the declaring class. If the method is a static method, then the
	 *            <code>ExampleClass.class</code> should be used.
	 * @param methodName The name of the method.
	 * @throws NullPointerException If either of the parameters <code>tracer</code>, <code>clazz</code>, or <code>methodName</code> are null.
	 * @see {@link com.ixravio.system.instrument.logging.Tracer#isEnabled()}
	 */
	public static void exiting(Tracer tracer, Class<?> clazz, String methodName) {
		Tracers.exiting(tracer, clazz, methodName, (Class[]) null);
	}

	/**
	 * Indicate this class is being constructed.
	 * <p>
	 * To reduce the performance impact, first check to see if the tracer is enabled before calling this method. For example,
	 * </p>
	 * 
	 * <pre>
	 * if (myTracer.isEnabled()) {
	 * 	Tracers.enteringInitializer(myTracer, this.getClass());
	 * }
	 * </pre>
	 * 
	 * @param tracer The tracer.
	 * @param clazz The class being instantiated.
	 * @throws NullPointerException If either of the parameters <code>tracer</code>, or <code>clazz</code> are null.
	 * @see {@link com.ixravio.system.instrument.logging.Tracer#isEnabled()}
	 */
	public static void enteringInitializer(Tracer tracer, Class<?> clazz) {
		// "<init>" is the name the JVM uses for constructors; it is used here to mark constructor
		// entry.
		Tracers.entering(tracer, clazz, "<init>"); //$NON-NLS-1$
	}

	/**
	 * Indicate this class has been constructed.
	 * <p>
	 * To reduce the performance impact, first check to see if the tracer is enabled before calling this method. For example,
	 * </p>
	 * 
	 * <pre>
	 * if (myTracer.isEnabled()) {
	 * 	Tracers.exitingInitializer(myTracer, this.getClass());
	 * }
	 * </pre>
	 * 
	 * @param tracer The tracer.
	 * @param clazz The class being instantiated.
	 * @throws NullPointerException If either of the parameters <code>tracer</code>, or <code>clazz</code> are null.
	 * @see {@link com.ixravio.system.instrument.logging.Tracer#isEnabled()}
	 */
	public static void exitingInitializer(Tracer tracer, Class<?> clazz) {
		Tracers.exiting(tracer, clazz, "<init>"); //$NON-NLS-1$
	}

	/**
	 * Indicate this class static constructor is being constructed.
	 * <p>
	 * To reduce the performance impact, first check to see if the tracer is enabled before calling this method. For example,
	 * </p>
	 * 
	 * <pre>
	 * if (myTracer.isEnabled()) {
	 * 	Tracers.enteringStaticInitializer(myTracer, ExampleClass.class);
	 * }
	 * </pre>
	 * 
	 * @param tracer The tracer.
	 * @param clazz The class being instantiated.
	 * @throws NullPointerException If either of the parameters <code>tracer</code>, or <code>clazz</code> are null.
	 * @see {@link com.ixravio.system.instrument.logging.Tracer#isEnabled()}
	 */
	public static void enteringStaticInitializer(Tracer tracer, Class<?> clazz) {
		// "<clinit>" is the name the JVM uses for the static initializer.
		Tracers.entering(tracer, clazz, "<clinit>"); //$NON-NLS-1$
	}

	/**
	 * Indicate this class static constructor has been constructed.
	 * <p>
	 * To reduce the performance impact, first check to see if the tracer is enabled before calling this method. For example,
	 * </p>
	 * 
	 * <pre>
	 * if (myTracer.isEnabled()) {
	 * 	Tracers.exitingStaticInitializer(myTracer, ExampleClass.class);
	 * }
	 * </pre>
	 * 
	 * @param tracer The tracer.
	 * @param clazz The class being instantiated.
	 * @throws NullPointerException If either of the parameters <code>tracer</code>, or <code>clazz</code> are null.
	 * @see {@link com.ixravio.system.instrument.logging.Tracer#isEnabled()}
	 */
	public static void exitingStaticInitializer(Tracer tracer, Class<?> clazz) {
		Tracers.exiting(tracer, clazz, "<clinit>"); //$NON-NLS-1$
	}

	/**
	 * Builds the string containing the method signature along with the appropriate action being traced.
	 * 
	 * @param prefix The text to display before the fully qualified method signature.
	 * @param clazz The class containing the method invoked. If the method is an instance method, then the {@link Object#getClass()} method should be
	 *            leveraged in case the method belongs to a subclass of the declaring class.If the method is a static method, then the
	 *            <code>ExampleClass.class</code> should be used.
	 * @param methodName The name of the method.
	 * @param paramTypes The method signature's parameter classes.
	 * @return The traced message.
	 */
	private static String buildString(String prefix, Class<?> clazz, String methodName, Class<?>... paramTypes) {
		// 1024 is only an initial capacity; the builder grows if the signature is longer.
		StringBuilder sb = new StringBuilder(1024);
		sb.append(prefix);
		sb.append(clazz.getName());
		sb.append('#');
		sb.append(methodName);
		sb.append('(');

		// A null varargs array means no parameter list, so only "()" is printed.
		if (paramTypes != null) {
			for (int i = 0; i < paramTypes.length; i++) {
				// Simple names are used, so the example call prints "ENTERING:
				// a.B#myMethod(long,String,int,B)". A null element prints as "null".
				sb.append(getTypeName(paramTypes[i]));
				if (i + 1 < paramTypes.length) {
					sb.append(',');
				}
			}
		}

		sb.append(')');
		return sb.toString();
	}

	/**
	 * Gets the type name from the class. The name will be the simple name except when the value is null.
	 * 
	 * <p>If the param is null, then the string returned will be the word "null".</p>
	 * 
	 * @param clazz The param to use to describe its type as a string.
	 * @return The string representation of the class.
	 */
	private static String getTypeName(Class<?> clazz) {
		if (clazz == null) {
			return "null"; //$NON-NLS-1$
		} else {
			return clazz.getSimpleName();
		}
	}

	/**
	 * Private constructor to prevent instantiation.
	 */
	private Tracers() {
	}

}
