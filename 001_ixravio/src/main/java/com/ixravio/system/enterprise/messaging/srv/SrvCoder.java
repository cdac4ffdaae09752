package com.ixravio.system.enterprise.messaging.srv;

import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.enterprise.messaging.CodingException;
import com.ixravio.system.enterprise.messaging.Message;

/**
 * <tt>SrvCoder</tt> defines a set of methods which allow for various SRV
 * coding forms to be serialized to and created from byte arrays.
 */
public interface SrvCoder {
    /**
     * Decodes the specified raw message with an optional data type hint.
     * 
     * @param raw The raw message to decode. Must not be <code>null</code> and
     *        payload must be a SRV 2.0 message.
     * @param typeHint The type hint to be used to decode the data payload of
     *        the message. This parameter must be used in case the data payload
     *        of the message is present but the data type descriptor has been
     *        omitted. In all other cases, this parameter is optional. In
     *        general, it is preferred over structure alignment.
     * @return An instance of {@link SrvMessage}.
     * @throws CodingException If the specified raw message is invalid or is not
     *         a compliant SRV 2.0 message or if the coding form [SRV 2.0] does
     *         not match the specified coding form.
     */
    SrvMessage decode(Message raw, StructDeclaration typeHint)
            throws CodingException;

    /**
     * Encodes the specified SRV message.
     * 
     * @param message The SRV message to encode.
     * @return A new instance of <tt>Message</tt>.
     * @throws CodingException If the specified message could not be coded.
     */
    Message encode(SrvMessage message) throws CodingException;
}
