package com.ixravio.system.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Used to wrap a throwable so that it can be thrown within 
 * scenarios that require a RuntimeException instance. Any consumers
 * of the ThrowableAdapter must use the original() method to acquire 
 * the wrapped throwable instance.
 * 
 *
 */
public class ThrowableAdapter extends RuntimeException
{
	private static final long serialVersionUID = -6958833725431153694L;

	/**
	 * This may be null, and the printStackTrace methods then throw NullPointerException; the
	 * adapter's own message and cause are never set.
	 */
	private Throwable original;
    
    /**
     * Constructs an adapter instance with the throwable
     * provided.
     * 
     * @param original The original throwable to wrap
     */
    public ThrowableAdapter(Throwable original)
    {
        this.original = original;
    }
    
    /**
     * Obtains the wrapped throwable instance.
     * 
     * @return The wrapped original throwable
     */
    public Throwable original()
    {
        return original;
    }

    /**
     * Prints the stack trace of the original throwable to the
     * standard error stream.
     */
	public void printStackTrace()
	{
		// Goes through the PrintStream overload, so only the wrapped throwable's trace is printed
		// and the adapter's own frames are never shown.
		printStackTrace(System.err);
	}

    /**
     * Prints the stack trace of the original throwable.
     * 
     * @param stream The print stream to use
     */
	public void printStackTrace(PrintStream stream)
	{
		// The wrapped throwable's trace takes the place of the adapter's trace.
		original.printStackTrace(stream);
	}
	
    /**
     * Prints the stack trace of the original throwable.
     * 
     * @param writer The print writer to use
     */	
	public void printStackTrace(PrintWriter writer)
	{
		original.printStackTrace(writer);
	}	
}
