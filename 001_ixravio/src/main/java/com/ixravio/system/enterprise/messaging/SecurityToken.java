package com.ixravio.system.enterprise.messaging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Security Token.
 * <p>
 * The security token carries security data that can be written to and read
 * from a stream.
 * 
 */
public interface SecurityToken {

    /**
     * Write Token Data.
     * 
     * Write the token contents to the output stream.
     * 
     * @param out
     *            the output stream
     * @throws IOException
     *             if an error occurs while writing the token data
     */
    void writeTokenData(OutputStream out) throws IOException;

    /**
     * Obtain Input Stream to read the token contents
     * 
     * @return the input stream
     * @throws IOException
     *             if an error occurs while creating the stream.
     */
    InputStream getTokenAsStream() throws IOException;

    /**
     * Obtain the size of the token.
     * <p>
     * This is the size of the serialized token data.
     * 
     * @return the size of the token.
     */
    int getSize();
}
