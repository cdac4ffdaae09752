package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.Instance;

/**
 * This class represents an "essentially quiescent" formatter for use with "parse" versions of SRV-0
 * and SRV-1 data declarations and instances.
 *
 * <p>A quiescent formatter is one that produces no output of its own: the given buffer (or a new,
 * empty one) is returned unchanged.  This is useful for quickly parsing data structures without
 * incurring the additional costs associated with formatting all the declaration details or
 * instance values and displaying them in a prefixed format.</p>
 */
class QuiescentFormatter
    extends AbstractFormatter
{
    /**
     * Formats a declaration model element.
     *
     * @param decl the declaration model element to format.
     * @param buffer the buffer to format the declaration into or null to let this formatter select
     *              the appropriate buffer.
     * @return the formatted declaration model element.
     * @throws NullPointerException if the declaration is null.
     */
    public StringBuffer format(Declaration decl, StringBuffer buffer)
    {
        // Confirm the argument.
        if (decl == null) {
            // The declaration is checked even though it is never formatted, so a null still fails
            // here.
            throw new NullPointerException("decl");
        }

        // TODO: Simply return an "empty" buffer always?
        return (buffer == null) ? new StringBuffer() : buffer;
    }

    /**
     * Formats the top-level instance model element.
     *
     * @param inst the instance model element to format.
     * @param buffer the buffer to format the instance into or null to let this formatter select the
     *              appropriate buffer.
     * @return the formatted instance model element.
     * @throws NullPointerException if the instance is null.
     */
    public StringBuffer format(Instance inst, StringBuffer buffer)
    {
        // Confirm the argument.
        if (inst == null) {
            // The instance is checked only for null; its contents are never read.
            throw new NullPointerException("inst");
        }

        // TODO: Simply return an "empty" buffer always?
        return (buffer == null) ? new StringBuffer() : buffer;
    }
}
