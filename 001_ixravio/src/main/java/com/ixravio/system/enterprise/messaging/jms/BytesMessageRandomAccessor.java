package com.ixravio.system.enterprise.messaging.jms;

import com.ixravio.system.util.nio.ByteBufferOutputStream;
import com.ixravio.system.util.nio.NonDirectByteBufferOutputStream;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

import org.apache.commons.io.IOUtils;

/**
 * Allows random access to the bytes in a {@link BytesMessage}. Sequential
 * reads go directly to the message; any other access copies the entire
 * message contents into a byte array, which is then kept for the remainder
 * of the object lifecycle.
 */
final class BytesMessageRandomAccessor
{
    /**
     * The max size that can be "thrown away" on a read using
     * {@link BytesMessage#readBytes(byte[], int)}, that is, read to advance
     * beyond a region that will never be read again. Larger skips switch to
     * the copy instead.
     */
    static final int THROWAWAY_READ_MAX = 1024;

    /**
     * The JMS message.
     */
    private final BytesMessage message;

    /**
     * Tracks where in the message it's currently at. Can be -1 if status is
     * completely undetermined. A negative value indicates that {@link #copy}
     * should be used instead.
     */
    private int messagePos = -1;

    /**
     * A byte array copy of the {@link #message} contents, or null if no
     * copy has yet been made.
     */
    private byte[] copy;

    /**
     * The copy offset for {@link #copy}, when {@link #copy} is not null.
     */
    private int copyOffset;
    
    /**
     * The copy length for {@link #copy}.
     */
    private int copyLength;

    /**
     * Resets the message so the first sequential read starts at offset 0, which is what messagePos
     * is set to.
     */
    BytesMessageRandomAccessor(BytesMessage message) throws JMSException
    {
        super();
        if (message == null)
            throw new NullPointerException();

        this.message = message;
        message.reset();
        messagePos = 0;
    }

    /**
     * IOExceptions pass through unchanged. Any other exception, or null, becomes a new IOException
     * with the original as its cause.
     */
    private static IOException wrapError(Exception e)
    {
        if (e instanceof IOException)
            return (IOException) e;
        if (e == null)
            return new IOException();

        IOException ioe = new IOException();
        ioe.initCause(e);
        return ioe;
    }

    /**
     * Does nothing once a copy exists, so the copy is made at most once. messagePos is set to -1
     * first so that a failed copy never leaves sequential reads at a stale position.
     */
    private void switchToCopy() throws IOException
    {
        if (copy != null)
            return;

        messagePos = -1;

        ByteBufferOutputStream bbos = null;
        try
        {
            bbos = new NonDirectByteBufferOutputStream();

            // Rewinds so the copy holds the whole body, not only the unread tail.
            message.reset();
            byte[] tmpBuf = new byte[16 * 1024];
            int len;
            while ((len = message.readBytes(tmpBuf)) > 0)
                bbos.write(tmpBuf, 0, len);

            ByteBuffer buffer = bbos.toByteBuffer();
            // bbos is nulled after a normal close so the finally block only closes it on failure.
            bbos.close();
            bbos = null;

            // The buffer is private, so we can do this to avoid an extra copy.
            byte[] bufferedCopy = buffer.array();
            // The backing array can be larger than the data, so offset and length come from the
            // buffer's position and remaining.
            int bufferedCopyLength = buffer.remaining();
            int bufferedCopyOffset = buffer.arrayOffset() + buffer.position();

            copy = bufferedCopy;
            copyLength = bufferedCopyLength;
            copyOffset = bufferedCopyOffset;
        }
        catch (JMSException e)
        {
            throw wrapError(e);
        }
        finally
        {
            IOUtils.closeQuietly(bbos);
        }
    }

    /**
     * Returns true when the position can be served directly from the message: either it equals the
     * current read position, or it is 0 and a reset succeeds. In every other case it forces the
     * copy and returns false.
     */
    private boolean shouldReadFromMessage(int position)
            throws IOException
    {
        assert position >= 0;

        if (copy != null)
            return false;

        if (position == messagePos)
            return true;
        else if (position == 0)
        {
            boolean didReset = false;
            try
            {
                message.reset();
                messagePos = 0;
                didReset = true;
                return true;
            }
            catch (JMSException jmse)
            {
                throw wrapError(jmse);
            }
            finally
            {
                // A failed reset leaves the message position unknown.
                if (!didReset)
                    messagePos = -1;
            }
        }

        switchToCopy();
        return false;
    }

    private int readFromMessage(byte[] dest, int len) throws IOException
    {
        assert len > 0;

        int readCount;
        boolean didRead = false;
        try
        {
            readCount = message.readBytes(dest, len);
            didRead = true;
        }
        catch (JMSException jmse)
        {
            throw wrapError(jmse);
        }
        finally
        {
            // A failed read leaves the message position unknown, so later reads use the copy.
            if (!didRead)
                messagePos = -1;
        }

        // -1 marks end of body; 0 is treated the same way.
        if (readCount <= 0)
            return -1;

        messagePos += readCount;
        // A negative value means the running total wrapped past Integer.MAX_VALUE.
        if (messagePos < 0)
            throw new IOException(
                    "Message longer than " + Integer.MAX_VALUE);
        return readCount;
    }

    /**
     * Returns -1 when srcPos is at or past the end of the copy. Otherwise it copies at most len
     * bytes into dest, starting at destPos.
     */
    private int readFromCopy(int srcPos, byte[] dest, int destPos, int len)
    {
        int remaining = copyLength - srcPos;
        if (len > remaining)
            len = remaining;
        if (len <= 0)
            return -1;

        System.arraycopy(copy, srcPos + copyOffset, dest, destPos, len);
        return len;
    }

    synchronized int read(int srcPos, byte[] dest, int len) throws IOException
    {
        if (dest == null)
            throw new NullPointerException();
        // len is checked against dest.length because bytes are always written from index 0.
        if ((srcPos < 0) || (len < 0) || (len > dest.length))
            throw new IndexOutOfBoundsException(
                    "srcPos=" + srcPos + " len=" + len
                    + " dest.length=" + dest.length);
        else if (len == 0)
            return 0;

        if (shouldReadFromMessage(srcPos))
            return readFromMessage(dest, len);
        else
            return readFromCopy(srcPos, dest, 0, len);
    }

    synchronized boolean isUsingCopy()
    {
        return copy != null;
    }

    synchronized void forceCopy() throws IOException
    {
        switchToCopy();
    }

    synchronized long skip(int srcPos, long skipLen)
            throws IOException
    {
        if (srcPos < 0)
            throw new IndexOutOfBoundsException();
        if (skipLen <= 0)
            return 0;
        final int skipLength = (skipLen > Integer.MAX_VALUE)
                               ? Integer.MAX_VALUE : (int) skipLen;

        // Skips under 1024 bytes read and discard from the message when it is at srcPos. Otherwise
        // the copy exists by this point, and the count comes from it. Example: copyLength 100,
        // srcPos 90, skipLen 50 gives 10.
        if (skipLength < THROWAWAY_READ_MAX)
        {
            if (shouldReadFromMessage(srcPos))
            {
                byte[] tmp = new byte[skipLength];
                int cnt = readFromMessage(tmp, skipLength);
                // End of message is reported as 0 bytes skipped, not -1.
                return (cnt < 0) ? 0 : cnt;
            }
        }
        else
            switchToCopy();

        if (srcPos >= copyLength)
            return 0;
        int remaining = copyLength - srcPos;
        return (remaining < skipLength) ? remaining : skipLength;
    }
}
