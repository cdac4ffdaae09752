package com.ixravio.system.enterprise.messaging.internal.util;

import java.util.LinkedList;

/**
 * A utility class for ensuring that objects considered <i>non-optional</i> are actually non-{@code null}. Some
 * benefits of using this approach are its ability to:
 * <ul>
 * <li>Chain checks for multiple properties in one single expression
 * <li>Defer the throwing of an exception as long as possible (allowing multiple pieces of information to be supplied)
 * <li>Provide access to multiple named objects that were null as state for the exception, as opposed to just a message
 * </ul>
 * Clients should begin using this via the {@link NullCheck#start()} method. This returns an instance that can be used
 * to verify the members of a type. If that instance detects that any members are null, it will actually contain a nested
 * instance of the same type (though this is invisible to the client). When finished checking for nulls, the client
 * should call {@link #verify()} on the <i>last</i> NullCheck that was returned. Example usage:
 * <pre>
 * NullCheck.start().check( "userId", userId ).check( "lastHomeId", lastHomeId ).verify();
 * </pre>
 */
public final class NullCheck
{

    /*
     * Pre-instantiate a static instance that is used to avoid instantiating many NullCheck objects in the case that
     * there are no errors.
     */
    @SuppressWarnings( "all" )
    private static final NullCheck NO_ERRORS = new NullCheck();

    private final String lastError;

    private final NullCheck priorErrors;


    /**
     * Do not allow clients to instantiate this type--they should begin by calling {@link #start()} to obtain an instance
     * in the no-error state.
     */
    private NullCheck()
    {
        this.lastError = null;
        this.priorErrors = null;
    }


    /**
     * Create a new NullCheck instance with an error that resulted from chaining some more checks as a result of a
     * {@code null} reference having been detected in the chain.
     * 
     * @param err
     *            - a non-null {@code String} representing some error detected.
     * @param priors
     *            - some non-null prior NullCheck state.
     */
    private NullCheck( String err, NullCheck priors )
    {
        this.lastError = err;
        this.priorErrors = priors;
    }


    /**
     * Begin checks for null references. This returns a {@code NullCheck} instance that can then be used to check the
     * values of objects. If any of the values are {@code null} (or check if a new instance is created and an exception
     * is not thrown) then this instance will contain a nested state that can be used to store additional checks.
     * <p>
     * When finished making checks, the client should call {@link #verify()} on the last NullCheck that was returned to
     * throw an exception if any checks detected null references.
     * <p>
     * By using this as a starting point, the client's code does not have to have explicit checks any time a NullCheck is
     * returned, as the NullCheck will never return {@code null}.
     * 
     * @return Some non-{@code null} object.
     */
    public static NullCheck start()
    {
        // The shared instance is safe to hand out because it is immutable and check() never
        // changes it.
        return NO_ERRORS;
    }


    /**
     * If the provided value is {@code null}, create (and return) some {@code NullCheck} instance that will contain the
     * provided <code>name</code> in error state. If the provided value is non-{@code null} return this instance with
     * no additional information.
     * 
     * @param name
     *            - the name of some member. If the <code>value</code> is {@code null}, this will be used to keep track
     *            of which error was found.
     * @param value
     *            - some object that may be {@code null} that this method will test.
     * @return This {@code NullCheck} instance (which may be the return of a prior {@code check}) with state representing
     *         all of the prior errors or, if <code>value</code> was {@code null}, a nested {@code NullCheck} object
     *         representing both the prior errors and this error.
     */
    @SuppressWarnings( "all" )
    public NullCheck check( String name, Object value )
    {
        // A passing check returns the same instance, so a chain with no nulls allocates nothing.
        return value != null ? this : new NullCheck( name, this );
    }


    /**
     * Determine whether any of the prior {@code check} invocations resulted in any {@code null} {@code check}-ed
     * objects. If any checks resulted in {@code null}, then this method will throw an exception--otherwise it will
     * simply return.
     * 
     * @throws NullPointerException
     *             - if any of the provided objects were {@code null}.
     */
    public void verify()
    {
        // Only NO_ERRORS has null priorErrors; every error node links back toward it.
        if ( priorErrors != null )
            throwNpe();
    }

    /*
     * Collects the names of all failed checks, oldest first, and throws them as one exception.
     */
    private void throwNpe()
    {
        LinkedList<String> errs = new LinkedList<>();

        // Walks back from the newest error and stops at NO_ERRORS; addFirst keeps the order of the
        // checks, e.g. "[userId, lastHomeId]".
        for ( NullCheck cur = this; cur.priorErrors != null; cur = cur.priorErrors )
        {
            errs.addFirst( cur.lastError );
        }

        throw new NullPointerException( errs.toString() );
    }

}
