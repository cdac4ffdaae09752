/*
 * Computes an 8-byte hash from a password, a salt and a username. Both strings are uppercased and
 * encoded, and their bytes are folded into an 8-byte buffer. That buffer is then read as an
 * unsigned 64-bit number X and mapped through a fixed polynomial modulo P = 2^64 - 59. Each 64-bit
 * value is held as a long[2] of two unsigned 32-bit halves, high first. The modular helpers take
 * no value arguments: they all work on one shared ByteStack, pop their operands from its top and
 * push the result back, so callers must push operands in the order each helper expects.
 */
package com.ixravio.security.enterprise.jaas.internal.client.login;

import com.ixravio.system.util.io.NativeTypes;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

final class Purdy
{
    /**
     * Equals 2^64 mod P, because 2^64 - P = 59. Adding it folds an overflowing carry, or a value
     * at or above P, back into range.
     */
    static final long A = 59L;

    /**
     * Together with P_LOW_32 this gives 0xFFFFFFFF_FFFFFFC5, which is 2^64 - 59.
     */
    static final long P_HIGH_32 = 0x00ffffffffL;

    static final long P_LOW_32 = 0x00ffffffc5L;

    /**
     * Fixed-size byte array used as a stack. Pushes write big-endian at position and advance it;
     * pops read backwards from position, so a value pushed as a whole pops back unchanged. Bounds
     * are checked only by assert and by the array itself.
     */
    static final class ByteStack
    {
        private int position;

        private final byte[] buffer;

        /**
         * Shares the same byte array, so writes through a duplicate are seen by the original; only
         * the position is separate. pqAdd_R0 relies on this to address two operands at once.
         */
        private ByteStack(ByteStack stack)
        {
            assert stack != null;
            this.buffer = stack.buffer;
            this.position = stack.position;
        }

        public ByteStack(int capacity)
        {
            assert capacity > 0;
            this.buffer = new byte[capacity];
            this.position = 0;
        }

        public ByteStack duplicate()
        {
            return new ByteStack(this);
        }

        public ByteStack forward(int skip)
        {
            assert skip >= 0;
            this.position(this.position + skip);
            return this;
        }

        /**
         * Reads the top word without consuming it by restoring position after pop16.
         */
        public int peek16()
        {
            final int _pos = this.position;
            final int result = pop16();
            this.position = _pos;
            return result;
        }

        public long[] peek64()
        {
            final int _pos = this.position;
            final long[] result = pop64();
            this.position = _pos;
            return result;
        }

        /**
         * The byte just below position is the low byte, matching push16's big-endian write; e.g.
         * after push16(0x1234) this returns 0x1234.
         */
        public int pop16()
        {
            int result = 0x00ff & this.buffer[--this.position];
            result |= ((0x00ff & this.buffer[--this.position]) << 8);
            return result;
        }

        public long pop32()
        {
            long result = 0x000000ffL & this.buffer[--this.position];
            result |= ((0x000000ffL & this.buffer[--this.position]) << 8);
            result |= ((0x000000ffL & this.buffer[--this.position]) << 16);
            result |= ((0x000000ffL & this.buffer[--this.position]) << 24);
            return result;
        }

        /**
         * Bytes come off low half first, so the eight bytes written by push64 rebuild the same
         * {high, low} pair.
         */
        public long[] pop64()
        {
            long[] result = new long[2];

            result[Purdy.LOW_32] = (0x000000ffL & buffer[--this.position]);
            result[Purdy.LOW_32] |= (0x000000ffL & buffer[--this.position]) << 8;
            result[Purdy.LOW_32] |= (0x000000ffL & buffer[--this.position]) << 16;
            result[Purdy.LOW_32] |= (0x000000ffL & buffer[--this.position]) << 24;

            result[Purdy.HIGH_32] = (0x000000ffL & buffer[--this.position]);
            result[Purdy.HIGH_32] |= (0x000000ffL & buffer[--this.position]) << 8;
            result[Purdy.HIGH_32] |= (0x000000ffL & buffer[--this.position]) << 16;
            result[Purdy.HIGH_32] |= (0x000000ffL & buffer[--this.position]) << 24;

            return result;
        }

        public ByteStack position(int position)
        {
            assert position < this.buffer.length;
            this.position = position;
            return this;
        }

        public ByteStack push16(int value)
        {
            buffer[this.position++] = (byte)((0x0000ff00 & value) >> 8);
            buffer[this.position++] = (byte)(0x000000ff & value);
            return this;
        }

        public ByteStack push32(long value)
        {
            this.buffer[this.position++] = (byte)((0xff000000L & value) >> 24);
            this.buffer[this.position++] = (byte)((0x00ff0000L & value) >> 16);
            this.buffer[this.position++] = (byte)((0x0000ff00L & value) >> 8);
            this.buffer[this.position++] = (byte)(0x000000ffL & value);
            return this;
        }

        public ByteStack push64(long[] value)
        {
            this.buffer[this.position++] = (byte)((0xff000000L & value[Purdy.HIGH_32]) >> 24);
            this.buffer[this.position++] = (byte)((0x00ff0000L & value[Purdy.HIGH_32]) >> 16);
            this.buffer[this.position++] = (byte)((0x0000ff00L & value[Purdy.HIGH_32]) >> 8);
            this.buffer[this.position++] = (byte)(0x000000ffL & value[Purdy.HIGH_32]);

            this.buffer[this.position++] = (byte)((0xff000000L & value[Purdy.LOW_32]) >> 24);
            this.buffer[this.position++] = (byte)((0x00ff0000L & value[Purdy.LOW_32]) >> 16);
            this.buffer[this.position++] = (byte)((0x0000ff00L & value[Purdy.LOW_32]) >> 8);
            this.buffer[this.position++] = (byte)(0x000000ffL & value[Purdy.LOW_32]);

            return this;
        }

        /**
         * Overwrites the top word in place; position ends where it started.
         */
        public ByteStack replace16(int value)
        {
            this.position -= 2;
            this.push16(value);
            return this;
        }

        /**
         * Overwrites the top 64-bit value in place, leaving the stack depth unchanged.
         */
        public ByteStack replace64(long[] value)
        {
            this.position -= 8;
            this.push64(value);

            return this;
        }

        /**
         * Moves down without clearing bytes; the skipped bytes are simply overwritten by later
         * pushes.
         */
        public ByteStack reverse(int backup)
        {
            assert backup >= 0;
            this.position(this.position - backup);
            return this;
        }
    }

    static final long[] P = { Purdy.P_HIGH_32, Purdy.P_LOW_32 };

    static final long[] ZERO_64 = { 0, 0 };

    /**
     * Index of the high half in every long[2] value; LOW_32 indexes the low half.
     */
    static final int HIGH_32 = 0;

    static final int LOW_32 = 1;

    /**
     * Equals N1 + 60; purdy reaches X^N0 as X^N1 times X^60.
     */
    static final long N0 = 16777213L;

    static final long N1 = 16777153L;

    /**
     * Coefficients read in order by purdy; each entry is a {high, low} pair already below P.
     */
    static final long[][] C = { Purdy.make64(0xffffffffL, 0xffffffADL),
            Purdy.make64(0xffffffffL, 0xffffff4DL), Purdy.make64(0xffffffffL, 0xfffffeffL),
            Purdy.make64(0xffffffffL, 0xfffffebdL), Purdy.make64(0xffffffffL, 0xfffffe95L),
            Purdy.ZERO_64 };

    /** Offset of the low 32 bits within an 8-byte hash. */
    private static final int OFFSET_LOW_32 = 4;

    /** Offset of the high 32 bits within an 8-byte hash. */
    private static final int OFFSET_HIGH_32 = 0;

    /**
     * Adds salt to the 16-bit little-endian word in bytes 3 (low) and 4 (high), dropping any carry
     * past 16 bits. E.g. bytes 0xF0, 0x01 with salt 0x20 give 0x01F0 + 0x20 = 0x0210, stored as
     * 0x10, 0x02.
     */
    static void applySalt(byte[] hash, int salt)
    {
        assert hash.length == 8;
        if (salt == 0)
            return;

        int mid = 0x000000;
        mid |= ((0x000000ff & hash[Purdy.OFFSET_LOW_32]) << 8);
        mid |= (0x000000ff & hash[Purdy.OFFSET_LOW_32 - 1]);
        mid += salt;

        hash[Purdy.OFFSET_LOW_32] = (byte)((0x0000ff00 & mid) >> 8);
        hash[Purdy.OFFSET_LOW_32 - 1] = (byte)(0x000000ff & mid);
    }

    /**
     * Adds each src byte, with byte wraparound, into result at offset (remaining count mod 8), so
     * a 10-byte src lands at offsets 2,1,0,7,6,5,4,3,2,1. Whenever a byte lands on offset 7, both
     * little-endian 32-bit halves rotate left one bit. src must be non-empty, because the loop
     * reads src[0] before testing len. result keeps its prior content, which lets hashPassword
     * chain password, salt and username.
     */
    static void collapse_R2(byte[] src, byte[] result)
    {
        assert result.length == 8;
        int ndx = 0;
        int len = src.length;

        do
        {
            int offset = len & 0x00000007;
            result[offset] += src[ndx++];
            if (offset == 7)
            {
                Purdy.rotate32(result, Purdy.OFFSET_HIGH_32);
                Purdy.rotate32(result, Purdy.OFFSET_LOW_32);
            }
        }
        while (--len != 0);
    }

    /**
     * Replaces the two top 32-bit values with their 64-bit product, so the byte depth is
     * unchanged. Both factors are below 2^32, so the product fits in 64 unsigned bits even when
     * the long is negative, and make64 splits it with an unsigned shift.
     */
    static void eMulQ(ByteStack stack)
    {
        stack.push64(Purdy.make64(stack.pop32() * stack.pop32()));
    }

    public static byte[] hashPassword(char[] password, int salt, String username)
    {
        // Null arguments throw NullPointerException and empty ones IllegalArgumentException before
        // any work is done.
        if (password == null)
            throw new NullPointerException();

        if (username == null)
            throw new NullPointerException();

        if (password.length == 0)
            throw new IllegalArgumentException();

        if (username.length() == 0)
            throw new IllegalArgumentException();

        // Change to upper case
        String _password = new String(password).toUpperCase(Locale.US);
        // Locale.US keeps the uppercasing, and so the hash, independent of the default locale.
        String _username = username.toUpperCase(Locale.US);

        byte[] passBytes;
        byte[] userBytes;
        try
        {
            passBytes = _password.getBytes(NativeTypes.CHARACTER_SET);
            userBytes = _username.getBytes(NativeTypes.CHARACTER_SET);
        }
        catch (UnsupportedEncodingException uee)
        {
            // A missing charset surfaces as an AssertionError instead of a checked exception to
            // callers.
            throw new AssertionError();
        }

        int passLen = passBytes.length;

        // Bytes 0 and 1 start as the password byte count, little-endian; e.g. 300 bytes gives
        // 0x2C, 0x01.
        byte[] _result = new byte[8];
        _result[1] = (byte)((0x0000ff00 & passLen) >> 8);
        _result[0] = (byte)(0x000000ff & passLen);

        Purdy.collapse_R2(passBytes, _result);
        Purdy.applySalt(_result, salt);

        Purdy.collapse_R2(userBytes, _result);

        byte[] result = new byte[8];
        int cur = 0;
        // The buffer is built little-endian but make64 reads big-endian, so reversing it makes
        // byte 7 of _result the most significant byte of X.
        for (int ndx = 7; ndx >= 0; ndx--)
            result[cur++] = _result[ndx];

        result = Purdy.purdy(result);

        cur = 0;
        // Reversing again returns the hash in the same little-endian order as the buffer, reusing
        // _result as the output.
        for (int ndx = 7; ndx >= 0; ndx--)
            _result[cur++] = result[ndx];
        return _result;
    }

    static long low32(long value)
    {
        return value & 0x00000000ffffffffL;
    }

    /**
     * Reads buffer as a big-endian value: byte 0 is the top of the high half and byte 7 the bottom
     * of the low half.
     */
    static long[] make64(byte[] buffer)
    {
        assert buffer.length == 8;
        int position = 7;

        long[] result = new long[2];
        result[Purdy.LOW_32] = 0x00ffL & buffer[position--];
        result[Purdy.LOW_32] |= (0x00ffL & buffer[position--]) << 8;
        result[Purdy.LOW_32] |= (0x00ffL & buffer[position--]) << 16;
        result[Purdy.LOW_32] |= (0x00ffL & buffer[position--]) << 24;

        result[Purdy.HIGH_32] = 0x00ffL & buffer[position--];
        result[Purdy.HIGH_32] |= (0x00ffL & buffer[position--]) << 8;
        result[Purdy.HIGH_32] |= (0x00ffL & buffer[position--]) << 16;
        result[Purdy.HIGH_32] |= (0x00ffL & buffer[position--]) << 24;

        return result;
    }

    /**
     * The unsigned shift keeps the high half non-negative when value is negative.
     */
    static long[] make64(long value)
    {
        return new long[] { (0xffffffff00000000L & value) >>> 32, 0x00000000ffffffffL & value };
    }

    static long[] make64(long high, long low)
    {
        return new long[] { 0x00000000ffffffffL & high, 0x00000000ffffffffL & low };
    }

    /**
     * Inverse of make64(byte[]): writes high then low, each big-endian.
     */
    static byte[] make8(long[] qword)
    {
        byte[] buffer = new byte[8];
        int position = 0;

        buffer[position++] = (byte)((0xff000000L & qword[Purdy.HIGH_32]) >> 24);
        buffer[position++] = (byte)((0x00ff0000L & qword[Purdy.HIGH_32]) >> 16);
        buffer[position++] = (byte)((0x0000ff00L & qword[Purdy.HIGH_32]) >> 8);
        buffer[position++] = (byte)(0x000000ffL & qword[Purdy.HIGH_32]);

        buffer[position++] = (byte)((0xff000000L & qword[Purdy.LOW_32]) >> 24);
        buffer[position++] = (byte)((0x00ff0000L & qword[Purdy.LOW_32]) >> 16);
        buffer[position++] = (byte)((0x0000ff00L & qword[Purdy.LOW_32]) >> 8);
        buffer[position++] = (byte)(0x000000ffL & qword[Purdy.LOW_32]);

        return buffer;
    }

    /**
     * Pops the top value U and replaces the value Y below it with (U + Y) mod P, assuming both are
     * below P. Two duplicates share the buffer: one walks down U and one walks down Y, adding
     * 16-bit words from the least significant end and writing each sum into Y's slot.
     */
    static void pqAdd_R0(ByteStack stack)
    {
        ByteStack U_stack = stack.duplicate();
        ByteStack Y_stack = stack.duplicate().reverse(8);

        int carry = 0;

        for (int ndx = 0; ndx < 4; ndx++)
        {
            int uWord = U_stack.peek16();
            int yWord = Y_stack.peek16();

            carry += uWord + yWord;
            Y_stack.replace16(carry & 0x0000ffff);
            carry >>= 16;

            U_stack.reverse(2);
            Y_stack.reverse(2);
        }

        // A carry out means the sum is 2^64 + r; adding A gives r + 59, the sum mod P. Without a
        // carry, a sum at or above P also needs A: e.g. P + 3 plus 59 is 2^64 + 3, and dropping
        // the carry leaves 3.
        boolean overflow = false;
        if (carry != 0)
        {
            overflow = true;
        }
        else
        {
            // After four reverse(2) steps Y_stack sits 8 bytes below Y's top, so forward(8)
            // returns there to read the stored sum.
            long[] result = Y_stack.forward(8).peek64();
            if (result[Purdy.HIGH_32] == Purdy.P_HIGH_32 && result[Purdy.LOW_32] >= Purdy.P_LOW_32)
                overflow = true;
        }

        if (overflow)
        {
            U_stack = stack.duplicate();
            Y_stack = stack.duplicate().reverse(8);

            // Writes A above the current top as scratch, so U_stack now points at A and the loop
            // adds A into Y's slot; the final carry is discarded, which removes the 2^64.
            U_stack.push64(Purdy.make64(Purdy.A));

            carry = 0;
            for (int ndx = 0; ndx < 4; ndx++)
            {
                int uWord = U_stack.peek16();
                int yWord = Y_stack.peek16();
                carry += uWord + yWord;
                Y_stack.replace16(carry & 0x0000ffff);
                carry >>= 16;

                U_stack.reverse(2);
                Y_stack.reverse(2);
            }
        }

        // Drops U, leaving the sum on top where Y was.
        stack.reverse(8);
    }

    /**
     * Replaces the top value with top^n mod P by square-and-multiply, scanning n from its lowest
     * bit. For n = 5 (binary 101), current takes U, U is squared twice, then current takes U^4,
     * giving U^5. n = 0 yields 1 for any base.
     */
    static void pqExp_R3(ByteStack stack, long n)
    {
        if (n == 0)
        {
            stack.replace64(Purdy.make64(1));
            return;
        }

        long[] U = stack.pop64();
        long[] current = Purdy.make64(1);

        while (true)
        {
            if ((n & 1) != 0)
            {
                stack.push64(U).push64(current);
                Purdy.pqMul_R2(stack);
                current = stack.pop64();

                // Stops once no higher bit remains, skipping a final squaring; the result is
                // pushed where the base was popped.
                if ((n & ~1L) == 0)
                {
                    stack.push64(current);
                    return;
                }
            }

            stack.push64(U).push64(U);
            pqMul_R2(stack);
            U = stack.pop64();
            n >>= 1;
        }
    }

    /**
     * Multiplies the top value U by 2^32 mod P in place. The high half shifts past bit 64, and
     * since 2^64 is 59 mod P it returns as high*59 added to low shifted up. E.g. U = {1, 2}
     * becomes 2*2^32 + 59.
     */
    static void pqLsh_R0(ByteStack stack)
    {
        long[] U = stack.peek64();

        stack.push32(U[Purdy.HIGH_32]);
        stack.push32(59L);
        Purdy.eMulQ(stack);
        long[] Y = stack.pop64();

        stack.replace64(Purdy.make64(U[Purdy.LOW_32], 0));
        stack.push64(Y);

        Purdy.pqAdd_R0(stack);
    }

    /**
     * Subtracts P once if the top value is at or above P. Any such value has an all-ones high
     * half, so the difference fits in the low half. A single step suffices for any 64-bit value,
     * since all are below 2P.
     */
    static boolean pqMod_R0(ByteStack stack)
    {
        long[] U = stack.peek64();

        if (U[Purdy.HIGH_32] != Purdy.P_HIGH_32 || U[Purdy.LOW_32] < Purdy.P_LOW_32)
            return false;

        long[] Y = new long[] { 0, Purdy.low32(U[Purdy.LOW_32] - Purdy.P_LOW_32) };

        stack.replace64(Y);

        return true;
    }

    /**
     * Pops U and Y and pushes U*Y mod P from 32-bit halves as (uh*yh*2^32 + uh*yl + ul*yh) * 2^32
     * + ul*yl. pqLsh_R0 does each *2^32 and pqAdd_R0 each sum, so no intermediate exceeds 64 bits.
     */
    static void pqMul_R2(ByteStack stack)
    {
        long[] U = stack.pop64();
        long[] Y = stack.pop64();

        stack.push32(U[Purdy.HIGH_32]).push32(Y[Purdy.HIGH_32]);
        Purdy.eMulQ(stack);
        Purdy.pqLsh_R0(stack);
        long[] part1 = stack.pop64();

        stack.push32(U[Purdy.HIGH_32]).push32(Y[Purdy.LOW_32]);
        Purdy.eMulQ(stack);
        long[] hold = stack.pop64();

        stack.push32(U[Purdy.LOW_32]).push32(Y[Purdy.HIGH_32]);
        Purdy.eMulQ(stack);
        long[] part2 = stack.pop64();

        stack.push64(hold).push64(part2);
        Purdy.pqAdd_R0(stack);
        long[] part3 = stack.pop64();

        stack.push64(part1).push64(part3);
        Purdy.pqAdd_R0(stack);
        Purdy.pqLsh_R0(stack);
        part1 = stack.pop64();

        stack.push32(U[Purdy.LOW_32]).push32(Y[Purdy.LOW_32]);
        Purdy.eMulQ(stack);

        stack.push64(part1);
        Purdy.pqAdd_R0(stack);
    }

    /**
     * Evaluates X^N0 + C0*X^N1 + C1*X^3 + C2*X^2 + C3*X + C4 mod P for X read big-endian from u,
     * and returns it as 8 big-endian bytes. The high terms are built as (X^60 + C0) * X^N1, and
     * the cubic by Horner's rule.
     */
    static byte[] purdy(byte[] u)
    {
        ByteStack stack = new ByteStack(32);

        stack.push64(Purdy.make64(u));
        int c_index = 0;

        Purdy.pqMod_R0(stack);

        // X is kept so it can be pushed again for each later power and Horner step.
        long[] X = stack.peek64();

        Purdy.pqExp_R3(stack, Purdy.N1);
        long[] hold = stack.pop64();

        stack.push64(X);
        Purdy.pqExp_R3(stack, 60L);
        stack.push64(Purdy.C[c_index++]);
        Purdy.pqAdd_R0(stack);
        stack.push64(hold);
        Purdy.pqMul_R2(stack);
        long[] part1 = stack.pop64();

        stack.push64(X);
        stack.push64(Purdy.C[c_index++]);
        Purdy.pqMul_R2(stack);
        stack.push64(Purdy.C[c_index++]);
        Purdy.pqAdd_R0(stack);
        stack.push64(X);
        Purdy.pqMul_R2(stack);
        stack.push64(Purdy.C[c_index++]);
        Purdy.pqAdd_R0(stack);
        stack.push64(X);
        Purdy.pqMul_R2(stack);
        stack.push64(Purdy.C[c_index++]);
        Purdy.pqAdd_R0(stack);
        stack.push64(part1);
        Purdy.pqAdd_R0(stack);

        return Purdy.make8(stack.pop64());
    }

    /**
     * Rotates the little-endian 32 bit value at the given offset left by one bit.
     */
    static void rotate32(byte[] src, int offset)
    {
        assert src != null;
        assert offset + 4 <= src.length;

        long hold = 0x00ffL & src[offset++];
        hold |= (0x00ffL & src[offset++]) << 8;
        hold |= (0x00ffL & src[offset++]) << 16;
        hold |= (0x00ffL & src[offset]) << 24;

        boolean isMostSigBit = (0x80000000L & hold) != 0;

        hold <<= 1;
        if (isMostSigBit)
            hold |= 1;

        // The left shift can set bit 32; these masks drop it, so the wrapped bit enters only
        // through the |= 1 above.
        src[offset--] = (byte)((0xff000000L & hold) >> 24);
        src[offset--] = (byte)((0x00ff0000L & hold) >> 16);
        src[offset--] = (byte)((0x0000ff00L & hold) >> 8);
        src[offset] = (byte)(0x000000ffL & hold);
    }

    /** Prevent direct instantiation. */
    private Purdy()
    {
    }
}
