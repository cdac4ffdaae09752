package com.ixravio.security.enterprise.jaas.internal;

import com.ixravio.system.util.io.NativeTypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Provides access to information delivered in an error attribute returned from the security servers.
 * When a call to a security server fails, it will return a message containing error details. 
 * Depending on the server and the nature of the error, the error details that can be decoded may vary.  Error
 * messages that carry an error code begin with a packed {@code long} (4 bytes) that represents the
 * {@link #getErrorCode() error code}.  The remaining data in the reply is defined differently depending on the server
 * and the returned error.
 */
public class SecurityServerErrorReply {
	
	/**
	 * Layout is a 4-byte code, then an optional zero-terminated message, then any remaining data.
	 * Fewer than 4 bytes yields a reply with no error code.
	 */
	private static SecurityServerErrorReply parse(byte data[]) {
		final int len = data.length;
		
		if(len < 4) {
			return new SecurityServerErrorReply();
		}
		
		final int code = NativeTypes.toLong(data[0], data[1], data[2], data[3]);
		
		if(len == 4) {
			return new SecurityServerErrorReply(code);
		}
		
		int termPos = 4;
		
		// Scans for the terminator; if none is found the message runs to the end of the data.
		while(termPos < len && data[termPos] != 0) {
			++termPos;
		}
		
		Charset cs = Charset.forName(NativeTypes.CHARACTER_SET);
		
		String msg = cs.decode(ByteBuffer.wrap(data, 4, termPos - 4)).toString();
		
		// Remaining data starts just past the terminator. With data of 10 bytes and a terminator
		// at 7, it starts at 8 and holds 2 bytes; if no terminator exists, the start passes the
		// end and no remaining data is kept.
		return new SecurityServerErrorReply(code, msg, data, termPos + 1);
	}
	
	/**
	 * Reads and parses the given input stream into full error details
	 * @param input the errors to be parsed
	 * @return an error reply object
	 * @throws IOException
	 */
	public static SecurityServerErrorReply parse(InputStream input) throws IOException {
        ByteArrayOutputStream dataBuilder = new ByteArrayOutputStream();
        
        byte buf[] = new byte[1024];
        int len;
        
        // Reads until end of stream; a read returning 0 also stops the loop.
        while((len = input.read(buf)) > 0) {
        	dataBuilder.write(buf, 0, len);
        }
        
        return parse(dataBuilder.toByteArray());
	}
	
	private final int errorCode;
	private final boolean hasErrorCode;
	private final String errorMessage;
	private final byte[]  remainingData;
	private final int remainingDataStart;
	
	/**
	 * Used when the data is too short to hold an error code; the code then reads as -1.
	 */
	private SecurityServerErrorReply() {
		this.hasErrorCode = false;
		this.errorCode = -1;
		this.errorMessage = "";
		this.remainingData = null;
		this.remainingDataStart = 0;
	}
	
	private SecurityServerErrorReply(int errCode) {
		this(errCode, null, null, 0);
	}
	
	private SecurityServerErrorReply(int errCode, String errMsg, byte[] remainingData, int remainingDataStart) {
		this.errorCode = errCode;
		this.hasErrorCode = true;
		// Null and empty messages both normalize to "", so getErrorMessage never returns null.
		this.errorMessage = (errMsg != null && errMsg.length() != 0) ? errMsg : "";
		// A start at or past the end means nothing is left, so the data reference is dropped.
		if(remainingData == null || remainingDataStart >= remainingData.length) {
			this.remainingData = null;
			this.remainingDataStart = 0;
		} else {
			assert(remainingDataStart >= 0);
			this.remainingData = remainingData;
			this.remainingDataStart = remainingDataStart;
		}
	}
	
	/**
	 * @return {@link int}  The error code returned from the server. Use {@link #hasErrorCode()} to determine if an
	 *           error code is included in the error message data.
	 */
	public int getErrorCode() {
		return this.errorCode;
	}
	
	/**
	 * @return {@link String}  The error message returned from the server. Use {@link #hasErrorMessage()} to determine
	 *           if an error message is included in the error message data. {@code null} will never be returned from
	 *           this method, if there is no error message then a zero-length {@link String} will be returned.
	 */
	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	/**
	 * @return {@link InputStream}  A new input stream backed by the data portion of the error message data. Use
	 *           {@link #hasRemainingData()} to determine if there is additional data in the error message.
	 */
	public InputStream getRemainingData() {
		return !hasRemainingData() ? new ByteArrayInputStream(new byte[0]) : 
			new ByteArrayInputStream(this.remainingData, this.remainingDataStart, this.remainingData.length -
				this.remainingDataStart);
	}
	
	/**
	 * @return {@code boolean}  {@code True} if {@link #getErrorCode()} may be called. {@code False} if
	 *           {@link #getErrorCode()} will return {@code -1}.
	 */
	public boolean hasErrorCode() {
		return this.hasErrorCode;
	}
	
	/**
	 * @return {@code boolean}  {@code True} if {@link #getErrorMessage()} will contain more than a zero-length string.
	 *           {@code False} if {@link #getErrorMessage()} will return an empty {@link String}.
	 */
	public boolean hasErrorMessage() {
		return this.errorMessage.length() > 0;
	}
	
	/**
	 * @return {@code boolean}  {@code True} if {@link #getRemainingData()} will contain more than a zero-length
	 *           message. {@code False} if {@link #getRemainingData()} will return a valid, open and empty
	 *           {@link InputStream}.
	 */
	public boolean hasRemainingData() {
		return this.remainingData != null && this.remainingDataStart < this.remainingData.length;
	}
	
	@Override
	public String toString() {
		return "errorCode=" + (hasErrorCode ? String.valueOf(errorCode) : "<unknown>") + "; message=" + errorMessage;
	}
}
