package com.ixravio.system.util.io;

import com.ixravio.system.exception.ExceptionAdapter;

import java.io.CharArrayWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.Channel;

/**
 * Collection of commonly used IO related utility method.
 */
public class IOAssistant {

	/**
	 * Closes a stream, wrapping any I/O exception in a RuntimeException.
	 * 
	 * @param closeable stream object to close
	 */
	public static void close(Closeable closeable) {
		// A null argument is silently ignored.
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		}
		catch (IOException e) {
			// The IOException is wrapped unchecked so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Closes a stream, wrapping any I/O exception in an ExceptionAdapter.
	 * 
	 * @param closeable stream object to close
	 * @throws ExceptionAdapter if an I/O occurs
	 * @deprecated use {@link #close(Closeable)}
	 */
	@Deprecated
	private static void _close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		}
		catch (IOException e) {
			throw new ExceptionAdapter(e);
		}
	}

	/**
	 * Closes a stream, wrapping any I/O exception in an ExceptionAdapter.
	 * 
	 * @param is stream object to close
	 * @throws ExceptionAdapter if an I/O occurs
	 * @deprecated use {@link #close(Closeable)}
	 */
	@Deprecated
	public static void close(InputStream is) throws ExceptionAdapter {
		_close(is);
	}

	/**
	 * Closes a stream, wrapping any I/O exception in an ExceptionAdapter.
	 * 
	 * @param os stream object to close
	 * @throws ExceptionAdapter if an I/O occurs
	 * @deprecated use {@link #close(Closeable)}
	 */
	@Deprecated
	public static void close(OutputStream os) throws ExceptionAdapter {
		_close(os);
	}

	/**
	 * Closes a stream, wrapping any I/O exception in an ExceptionAdapter.
	 *
	 * @deprecated use {@link #close(Closeable)}
	 * @throws ExceptionAdapter if an I/O occurs
	 */
	@Deprecated
	public static void close(Channel channel) throws ExceptionAdapter {
		_close(channel);
	}

	/**
	 * Closes a stream, wrapping any I/O exception in an ExceptionAdapter.
	 *
	 * @deprecated use {@link #close(Closeable)}
	 * @throws ExceptionAdapter if an I/O occurs
	 */
	@Deprecated
	public static void close(Reader reader) throws ExceptionAdapter {
		_close(reader);
	}

	/**
	 * Closes a stream, wrapping any I/O exception in an ExceptionAdapter.
	 *
	 * @deprecated use {@link #close(Closeable)}
	 * @throws ExceptionAdapter if an I/O occurs
	 */
	@Deprecated
	public static void close(Writer writer) throws ExceptionAdapter {
		_close(writer);
	}

	/**
	 * Closes a stream quietly ignoring the exception (if any).
	 * 
	 * @param closeable stream object to close
	 * @return exception or null if no exception
	 */
	public static IOException closeQuietly(Closeable closeable) {
		// The close exception is returned instead of thrown, so the caller can decide whether it
		// matters. It returns null on success or when the argument is null.
		if (closeable == null) {
			return null;
		}
		try {
			closeable.close();
		}
		catch (IOException e) {
			return e;
		}
		return null;
	}

	/**
	 * Closes a stream quietly ignoring the exception (if any).
	 * 
	 * @param is stream object to close
	 * @return exception or null if no exception
	 * @deprecated use {@link #closeQuietly(Closeable)}
	 */
	@Deprecated
	public static IOException closeQuietly(InputStream is) {
		// The Closeable cast picks the general overload. Without it, overload resolution would
		// call this same method again and recurse forever.
		return closeQuietly((Closeable) is);
	}

	/**
	 * Closes a stream quietly ignoring the exception (if any).
	 * 
	 * @param os stream object to close
	 * @return exception or null if no exception
	 * @deprecated use {@link #closeQuietly(Closeable)}
	 */
	@Deprecated
	public static IOException closeQuietly(OutputStream os) {
		return closeQuietly((Closeable) os);
	}

	/**
	 * Closes a stream quietly ignoring the exception (if any).
	 * 
	 * @param reader stream object to close
	 * @return exception or null if no exception
	 * @deprecated use {@link #closeQuietly(Closeable)}
	 */
	@Deprecated
	public static IOException closeQuietly(Reader reader) {
		return closeQuietly((Closeable) reader);
	}

	/**
	 * Closes a stream quietly ignoring the exception (if any).
	 * 
	 * @param writer stream object to close
	 * @return exception or null if no exception
	 * @deprecated use {@link #closeQuietly(Closeable)}
	 */
	@Deprecated
	public static IOException closeQuietly(Writer writer) {
		return closeQuietly((Closeable) writer);
	}

	/**
	 * Closes a stream quietly ignoring the exception (if any).
	 * 
	 * @param channel stream object to close
	 * @return exception or null if no exception
	 * @deprecated use {@link #closeQuietly(Closeable)}
	 */
	@Deprecated
	public static IOException closeQuitely(Channel channel) {
		return closeQuietly((Closeable) channel);
	}

	/**
	 * Closes a stream quietly ignoring the exception (if any).
	 * 
	 * @param channel stream object to close
	 * @return exception or null if no exception
	 * @deprecated use {@link #closeQuietly(Closeable)}
	 */
	@Deprecated
	public static IOException closeQuietly(Channel channel) {
		return closeQuietly((Closeable) channel);
	}

	/**
	 * Reads contents of the input stream and returns a byte array.
	 * 
	 * @param is the input stream to read from
	 * @throws ExceptionAdapter if an I/O occurs
	 * @return the contents of input stream as bytes
	 */
	public static byte[] toByteArray(final InputStream is) throws ExceptionAdapter {
		if (is == null) {
			throw new NullPointerException("The InputStream parameter is null.");
		}
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		try {
			// Reading stops only when read returns -1. The 32-byte array just limits how much is
			// read per call.
			byte[] buffer = new byte[32];
			int read;
			// A read of 0 bytes does not end the loop.
			while ((read = is.read(buffer)) != -1) {
				baos.write(buffer, 0, read);
			}
			// The result holds all bytes up to end of stream. The input stream is not closed here.
			return baos.toByteArray();
		}
		catch (IOException exc) {
			throw new ExceptionAdapter(exc);
		}
	}

	/**
	 * Reads contents of the reader and returns a character array.
	 * 
	 * @param reader the reader to read from
	 * @return the contents of reader as character array
	 */
	public static char[] toCharArray(final Reader reader) throws ExceptionAdapter {
		if (reader == null) {
			throw new NullPointerException("The Reader parameter is null.");
		}
		CharArrayWriter caw = new CharArrayWriter();
		try {
			char[] buffer = new char[32];
			int read;
			while ((read = reader.read(buffer)) != -1) {
				caw.write(buffer, 0, read);
			}
			// The input is read to its end, but the reader is left open.
			return caw.toCharArray();
		}
		catch (IOException exc) {
			throw new ExceptionAdapter(exc);
		}
	}

	/** Prevents instantiation. */
	private IOAssistant() {
		super();
	}
}
