package com.ixravio.system.enterprise.messaging.jms;

import com.ixravio.system.enterprise.messaging.Message;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

import org.apache.commons.io.IOUtils;

/**
 * A message backed by a {@link BytesMessage} based input source. The result
 * {@link Message} remains valid beyond the lifecycle of the backing message;
 * the contents are internally buffered if necessary. This type will attempt
 * to delay buffering as much as possible, allowing the underlying
 * {@link BytesMessage} to be used for reading.
 */
public final class MessageAdaptor extends Message
{
    private final BytesMessageRandomAccessor messageAccessor;

    /**
     * The JMS message is reset on construction. A null message throws NullPointerException.
     */
    public MessageAdaptor(long messageType, BytesMessage jmsMessage)
            throws JMSException
    {
        super(messageType);
        this.messageAccessor = new BytesMessageRandomAccessor(jmsMessage);
    }

    /**
     * Each call opens a new stream at position 0 over the shared accessor, so the payload can be
     * read more than once.
     */
    @Override
    public InputStream getPayloadAsStream() throws IOException
    {
        return new BufferedInputStream(new InputStreamAdaptor(messageAccessor));
    }

    /**
     * Copies the whole payload in 16 KB chunks. The destination stream is left open.
     */
    @Override
    public void writePayload(OutputStream destination) throws IOException
    {
        InputStream is = null;
        try
        {
            is = new InputStreamAdaptor(messageAccessor);
            byte[] buf = new byte[16 * 1024];
            int len;
            while ((len = is.read(buf)) > 0)
                destination.write(buf, 0, len);
            is.close();
            is = null;
        }
        finally
        {
            IOUtils.closeQuietly(is);
        }
    }
}
