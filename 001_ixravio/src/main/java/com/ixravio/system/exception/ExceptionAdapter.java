package com.ixravio.system.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Used to wrap an exception so that it can be thrown within 
 * scenarios that require a RuntimeException instance. Any consumers
 * of the ExceptionAdapter must use the original() method to acquire 
 * the wrapped exception instance.
 * 
 *
 */
public class ExceptionAdapter extends RuntimeException
{    
	private static final long serialVersionUID = -8252405686210487140L;
	
	/**
	 * This may be null, and the printStackTrace methods then throw NullPointerException; the
	 * adapter's own message and cause are never set.
	 */
	private Exception original;
    
    /**
     * Constructs an adapter instance with the exception
     * provided.
     * 
     * @param original The original exception to wrap
     */
    public ExceptionAdapter(Exception original)
    {
        this.original = original;
    }
    
    /**
     * Obtains the wrapped exception instance.
     * 
     * @return The wrapped original exception
     */
    public Exception original()
    {
        return original;
    }

    /**
     * Prints the stack trace of the original exception to the
     * standard error stream.
     */
	public void printStackTrace()
	{
		// Goes through the PrintStream overload, so only the wrapped exception's trace is printed
		// and the adapter's own frames are never shown.
		printStackTrace(System.err);
	}

    /**
     * Prints the stack trace of the original exception.
     * 
     * @param stream The print stream to use
     */
	public void printStackTrace(PrintStream stream)
	{
		// The wrapped exception's trace takes the place of the adapter's trace.
		original.printStackTrace(stream);		
	}
	
    /**
     * Prints the stack trace of the original exception.
     * 
     * @param writer The print writer to use
     */	
	public void printStackTrace(PrintWriter writer)
	{
		original.printStackTrace(writer);
	}	
}
