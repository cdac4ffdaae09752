/*
 * Decompresses a stream of variable-width codes into bytes by rebuilding a string table as codes
 * arrive. read pulls codes through readCode and expands each table code onto decodeStack through
 * decodeString, pushing its last character first so pops return the string in order.
 * handleDecodeStack returns one byte per call and adds a table entry once a string is fully
 * emitted. Code width starts at nine bits and grows to at most thirteen; CLEAR_TABLE resets the
 * table and width, while TERMINATOR or exhausted input ends the stream.
 */
package com.ixravio.system.enterprise.data.util;

import java.io.IOException;
import java.io.InputStream;

public class OCFDecompressInputStream extends InputStream {

    private final InputStream is;
    private final int[] prefixCode = new int[OCFCompressUtility.TABLE_SIZE];
    private final int[] appendCharacter = new int[OCFCompressUtility.TABLE_SIZE];
    /**
     * True at construction and after CLEAR_TABLE; the next literal code is returned directly, with
     * no table entry built for it.
     */
    private boolean clearFlag = true;
    /**
     * Bit reservoir kept left-aligned: the next unread bit is bit 31, and bufferBitCount counts
     * the valid bits.
     */
    private int buffer;
    private int newCode;
    private int bufferBitCount;
    private int maxCode = 511;
    private int nextCode = OCFCompressUtility.FIRST_CODE;
    private int numBits = OCFCompressUtility.INIT_BITS;
    private boolean eof;
    private final OCFCompressUtility.OCFIntStack decodeStack = new OCFCompressUtility.OCFIntStack(OCFCompressUtility.CLEAR_TABLE);
    private int oldCode;
    /** the current character */
    private int character;

    public OCFDecompressInputStream(final InputStream is) {
        this.is = is;
    }

    @Override
    public void close() throws IOException {
        this.is.close();
    }

    @Override
    public int read() throws IOException {
        if (this.eof) {
            return -1;
        } else {
            while (this.decodeStack.isEmpty()) {
                this.newCode = this.readCode();

                if (this.newCode == -1) {
                    this.eof = true;
                    return -1;
                } else if (this.newCode == OCFCompressUtility.TERMINATOR) {
                    this.eof = true;
                    return -1;
                } else if (this.clearFlag) {
                    // The first code after a clear seeds oldCode and character, which the next
                    // table entry uses.
                    this.character = this.oldCode = this.newCode;
                    if (this.newCode <= 255) {
                        this.clearFlag = false;
                        return this.newCode;
                    }
                }

                if (this.newCode == OCFCompressUtility.CLEAR_TABLE) {
                    this.clearFlag = true;
                    this.numBits = OCFCompressUtility.INIT_BITS;
                    this.nextCode = OCFCompressUtility.FIRST_CODE;
                    this.maxCode = ( 1 << this.numBits ) - 1;
                } else {
                    // A code not yet in the table stands for the previous string plus that
                    // string's first character, so that character is pushed underneath and pops
                    // last.
                    if (this.newCode >= this.nextCode) {
                        this.decodeStack.push(this.character);

                        this.decodeString(this.oldCode);
                    } else {
                        this.decodeString(this.newCode);
                    }

                    // peek gives the decoded string's first character, which becomes the appended
                    // character of the next table entry.
                    this.character = this.decodeStack.peek();
                }
            }
            return this.handleDecodeStack();
        }
    }

    /**
     * <p>
     * Push the characters of the string for the given code onto the decode stack.
     * </p>
     * 
     * @param code
     *            the code to decode
     * @throws OCFCompressionException
     *             if the decode stack exceeds its maximum size
     */
    private void decodeString( int code ) throws OCFCompressionException {
        while ( code > 255 ) {
            if (code >= OCFCompressUtility.TABLE_SIZE) {
                return;
            }

            // Caps the stack so a corrupt, cyclic prefix chain cannot grow it without bound.
            if (this.decodeStack.size() >= OCFCompressUtility.MAX_STACK_SIZE) {
                throw new OCFCompressionException();
            }

            this.decodeStack.push(this.appendCharacter[ code ]);

            code = this.prefixCode[ code ];
        }
        this.decodeStack.push(code);
    }

    private int handleDecodeStack() {
        final int first = this.decodeStack.pop();
        // A table entry is added only after the whole string has been returned, once the stack is
        // empty.
        if (this.decodeStack.isEmpty()) {
            /* Table building */
            if (!this.clearFlag) {
                if (this.nextCode <= this.maxCode) {
                    this.prefixCode[ this.nextCode ] = this.oldCode;
                    this.appendCharacter[ this.nextCode ] = this.character;
                    this.nextCode++;

                    // Width grows as nextCode reaches maxCode; e.g. after entry 510 is added,
                    // nextCode is 511, so width becomes 10 and maxCode 1023.
                    if (this.nextCode == this.maxCode && this.numBits < OCFCompressUtility.MAX_BITS) {
                        this.numBits++;
                        this.maxCode = ( 1 << this.numBits ) - 1;
                    }
                }
            } else {
                this.clearFlag = false;
            }
            this.oldCode = this.newCode;
        }
        return first;
    }

    private int readCode() throws IOException {
        int c;
        int ret;
        // Filling stops above 24 bits so another byte always fits in the 32-bit reservoir.
        while (this.bufferBitCount <= 24) {
            c = this.is.read();
            // Input exhaustion stops filling; codes still fully buffered are returned first.
            if (c == -1) {
                break;
            }
            // Each byte lands just below the bits already held; e.g. with 9 bits held it shifts by
            // 15 and fills bits 22 down to 15.
            this.buffer |= c << 24 - this.bufferBitCount;
            this.bufferBitCount += 8;
        }
        if (this.bufferBitCount >= this.numBits) {
            ret = this.buffer >>> 32 - this.numBits;
            this.buffer <<= this.numBits;
            this.bufferBitCount -= this.numBits;
            return ret;
        } else {
            // Fewer than numBits bits left means the input is exhausted, which read treats as end
            // of stream.
            return -1;
        }
    }
}
