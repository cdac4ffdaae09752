package com.ixravio.system.automaton;

import com.ixravio.system.exception.ExceptionAdapter;

/**
 * A CharacterSet provides fast character membership testing, and stores a set of characters in a
 * memory-efficient manner.
 * It also provides some convenience methods for common character set operations, such as union, negation,
 * and intersection.
 */
public class CharacterSet implements Cloneable {
    public static final CharacterSet ASCII = constant(new CharacterSet('\u0000', '\u007f'));
    public static final CharacterSet UNICODE = constant(new CharacterSet('\u0000', '\uffff'));
    public static final CharacterSet DIGIT = constant(new CharacterSet('0', '9'));
    public static final CharacterSet WHITESPACE = constant(whitespace());
    public static final CharacterSet WORD = constant(word());

    public static CharacterSet constant(CharacterSet chars) {
        return new ConstantCharacterSet(chars);
    }

    private static CharacterSet whitespace() {
        CharacterSet set = new CharacterSet();
        set.add(' ');
        set.add('\t');
        set.add('\n');
        set.add('\u000B');
        set.add('\f');
        set.add('\r');
        return set;
    }

    private static CharacterSet word() {
        CharacterSet set = new CharacterSet();
        set.add('a', 'z');
        set.add('A', 'Z');
        set.add('0', '9');
        set.add('_');
        return set;
    }

    /**
     * Constructs an empty CharacterSet.
     */
    public CharacterSet() {
    }

    /**
     * Convenience constructor that delegates to {@link #add(char)}
     *
     * @param c The only value in this CharacterSet
     */
    public CharacterSet(char c) {
        add(c);
    }

    /**
     * Convenience constructor that delegates to {@link #add(char,char)}
     *
     * @param first The first character to add
     * @param last  The last character to add
     */
    public CharacterSet(char first, char last) {
        add(first, last);
    }

    /**
     * Convenience constructor that delegates to {@link #add(char[])}
     *
     * @param chars The chars to add
     */
    public CharacterSet(char[] chars) {
        add(chars);
    }

    /**
     * Convenience constructor that delegates to {@link #add(String)}
     *
     * @param string The chars in the string to add
     */
    public CharacterSet(String string) {
        add(string);
    }

    /**
     * Convenience constructor that delegates to {@link #add(CharacterSet)}
     *
     * @param chars The chars to add
     */
    public CharacterSet(CharacterSet chars) {
        add(chars);
    }

    /**
     * Adds a character to this CharacterSet. If the
     * character has already been added, returns false and
     * no state is changed.
     *
     * @param c The character to be added
     * @return true if the character has been added, false otherwise
     */
    public boolean add(char c) {
        if (bits == null)
            bits = new long[FIRST_SIZE][][];
        long[][] second = bits[c >>> FIRST_SHIFT_BITS];
        if (second == null)
            second = bits[c >>> FIRST_SHIFT_BITS] = new long[SECOND_SIZE][];
        long[] third = second[(c >>> SECOND_SHIFT_BITS) & SECOND_SHIFT_MASK];
        if (third == null)
            third = second[(c >>> SECOND_SHIFT_BITS) & SECOND_SHIFT_MASK] = new long[THIRD_SIZE];
        int bitpos = c >>> THIRD_SHIFT_BITS & THIRD_SHIFT_MASK;
        int band = c & OFFSET_MASK;
        long mask = 1L << band;
        long word = third[bitpos];
        if ((word & mask) != 0)
            return false;
        word |= mask;
        third[bitpos] = word;
        size++;
        return true;
    }

    /**
     * Adds a range of characters to this CharacterSet. The range
     * is inclusive, so 'a' to 'z' includes both 'a' and 'z'. The values 
     * of the parameters can be in either order. Characters that
     * have already been added are left unchanged.
     *
     * @param first The first value in the range
     * @param last  The last value in the range
     * @return true if some portion of the character range has been added, false otherwise
     */
    public boolean add(char first, char last) {
        boolean added = false;
        int start, end;
        if (first < last) {
            start = first;
            end = last;
        } else {
            start = last;
            end = first;
        }
        for (int i = start; i <= end; i++)
            added |= add((char) i);
        return added;
    }

    /**
     * Adds a collection of characters to this CharacterSet. Characters
     * that have already been added are left unchanged.
     *
     * @param chars The characters to add
     * @return true if some portion of the character collection has been added, false otherwise
     */
    public boolean add(char[] chars) {
        boolean added = false;
        for (int i = 0, length = chars.length; i < length; i++)
            added |= add(chars[i]);
        return added;
    }

    /**
     * Adds a collection of characters to this CharacterSet. Characters
     * that have already been added are left unchanged.
     *
     * @param string The characters to add
     * @return true if some portion of the character collection has been added, false otherwise
     */
    public boolean add(String string) {
        boolean added = false;
        for (int i = 0, length = string.length(); i < length; i++)
            added |= add(string.charAt(i));
        return added;
    }

    /**
     * Adds a collection of characters to this CharacterSet. Characters
     * that have already been added are left unchanged. Delegates to {@link #add(char[])}
     *
     * @param chars The characters to add
     * @return true if some portion of the character collection has been added, false otherwise
     */
    public boolean add(CharacterSet chars) {
        return add(chars.chars());
    }

    /**
     * Determines if a character is contained in this CharacterSet.
     *
     * @param c The character to test
     * @return true if the character is contained in this CharacterSet, false otherwise
     */
    public boolean contains(char c) {
        if (bits == null)
            return false;
        long[][] second = bits[c >>> FIRST_SHIFT_BITS];
        if (second == null)
            return false;
        long[] third = second[(c >>> SECOND_SHIFT_BITS) & SECOND_SHIFT_MASK];
        if (third == null)
            return false;
        int bitpos = c >>> THIRD_SHIFT_BITS & THIRD_SHIFT_MASK;
        int band = c & OFFSET_MASK;
        long mask = 1L << band;
        return (third[bitpos] & mask) != 0;
    }

    /**
     * Removes a character from this CharacterSet. If the character is not contained in
     * this CharacterSet, no state is changed and false is returned.
     *
     * @param c The character to remove
     * @return true if the character was removed from this CharacterSet, false otherwise
     */
    public boolean remove(char c) {
        if (bits == null)
            return false;
        long[][] second = bits[c >>> FIRST_SHIFT_BITS];
        if (second == null)
            return false;
        long[] third = second[(c >>> SECOND_SHIFT_BITS) & SECOND_SHIFT_MASK];
        if (third == null)
            return false;
        int bitpos = c >>> THIRD_SHIFT_BITS & THIRD_SHIFT_MASK;
        int band = c & OFFSET_MASK;
        long mask = 1L << band;
        long word = third[bitpos];
        if ((word & mask) != 0) {
            third[bitpos] = word &= ~mask;
            size--;
            return true;
        }
        return false;
    }

    /**
     * Generates a new CharacterSet that is the complement
     * of this CharacterSet over the range Character.MIN_VALUE to
     * Character.MAX_VALUE.
     *
     * @return The negation of this CharacterSet.
     */
    public CharacterSet negate() {
        CharacterSet chars = new CharacterSet();
        for (int f = 0; f < FIRST_SIZE; f++) {
            long[][] first = bits == null ? null : bits[f];
            for (int s = 0; s < SECOND_SIZE; s++) {
                long[] second = first == null ? null : first[s];
                for (int t = 0; t < THIRD_SIZE; t++) {
                    long word = second == null ? 0 : second[t];
                    if (word == LONG_MASK)
                        continue;
                    if (chars.bits == null)
                        chars.bits = new long[FIRST_SIZE][][];
                    long[][] cfirst = chars.bits[f];
                    if (cfirst == null)
                        cfirst = chars.bits[f] = new long[SECOND_SIZE][];
                    long[] csecond = cfirst[s];
                    if (csecond == null)
                        csecond = cfirst[s] = new long[THIRD_SIZE];
                    csecond[t] = ~word;
                }
            }
        }
        chars.size = CHAR_SIZE - size;
        return chars;
    }

    /**
     * Generates a new CharacterSet that is the union
     * of this CharacterSet and an argument CharacterSet. The
     * existing this and argument CharacterSets are unchanged.
     *
     * @param chars The CharacterSet to union with this CharacterSet
     * @return The union result
     */
    public CharacterSet union(CharacterSet chars) {
        CharacterSet set = new CharacterSet();
        if (size > 0 || chars.size > 0) {
            int length = 0;
            for (int f = 0; f < FIRST_SIZE; f++) {
                long[][] lfirst = bits == null ? null : bits[f];
                long[][] rfirst = chars.bits == null ? null : chars.bits[f];
                if (lfirst != null || rfirst != null) {
                    for (int s = 0; s < SECOND_SIZE; s++) {
                        long[] lsecond = lfirst == null ? null : lfirst[s];
                        long[] rsecond = rfirst == null ? null : rfirst[s];
                        if (lsecond != null || rsecond != null) {
                            for (int t = 0; t < THIRD_SIZE; t++) {
                                long lword = lsecond == null ? 0 : lsecond[t];
                                long rword = rsecond == null ? 0 : rsecond[t];
                                long uword = lword | rword;
                                if (uword == 0)
                                    continue;
                                if (set.bits == null)
                                    set.bits = new long[FIRST_SIZE][][];
                                long[][] ufirst = set.bits[f];
                                if (ufirst == null)
                                    ufirst = set.bits[f] = new long[SECOND_SIZE][];
                                long[] usecond = ufirst[s];
                                if (usecond == null)
                                    usecond = ufirst[s] = new long[THIRD_SIZE];
                                usecond[t] = uword;
                                long lo = 1L;
                                for (int o = 0; o < OFFSET_SIZE; o++, uword >>>= 1)
                                    if ((uword & lo) == lo)
                                        length++;
                            }
                        }
                    }
                }
            }
            set.size = length;
        }
        return set;
    }

    /**
     * Generates a new CharacterSet that is the intersection
     * of this CharacterSet and an argument CharacterSet. The
     * existing this and argument CharacterSets are unchanged.
     *
     * @param chars The CharacterSet to intersect with this CharacterSet
     * @return The intersection result
     */
    public CharacterSet intersect(CharacterSet chars) {
        CharacterSet set = new CharacterSet();
        if (size > 0 && chars.size > 0) {
            int length = 0;
            for (int f = 0; f < FIRST_SIZE; f++) {
                long[][] lfirst = bits[f];
                long[][] rfirst = chars.bits[f];
                if (lfirst != null && rfirst != null) {
                    for (int s = 0; s < SECOND_SIZE; s++) {
                        long[] lsecond = lfirst[s];
                        long[] rsecond = rfirst[s];
                        if (lsecond != null && rsecond != null) {
                            for (int t = 0; t < THIRD_SIZE; t++) {
                                long lword = lsecond[t];
                                long rword = rsecond[t];
                                long uword = lword & rword;
                                if (uword == 0)
                                    continue;
                                if (set.bits == null)
                                    set.bits = new long[FIRST_SIZE][][];
                                long[][] ufirst = set.bits[f];
                                if (ufirst == null)
                                    ufirst = set.bits[f] = new long[SECOND_SIZE][];
                                long[] usecond = ufirst[s];
                                if (usecond == null)
                                    usecond = ufirst[s] = new long[THIRD_SIZE];
                                usecond[t] = uword;
                                long lo = 1L;
                                for (int o = 0; o < OFFSET_SIZE; o++, uword >>>= 1)
                                    if ((uword & lo) == lo)
                                        length++;
                            }
                        }
                    }
                }
            }
            set.size = length;
        }
        return set;
    }

    /**
     * Returns an array of this CharacterSet. The value
     * and the length of the array are independent from the
     * internal functioning of this CharacterSet.
     *
     * @return The array contents of this CharacterSet
     */
    public char[] chars() {
        if (size == 0)
            return new char[0];
        char[] chars = new char[size];
        int index = 0;
        for (int f = 0; f < FIRST_SIZE; f++) {
            long[][] first = bits[f];
            if (first == null)
                continue;
            int field = f << FIRST_SHIFT_BITS;
            for (int s = 0; s < SECOND_SIZE; s++) {
                long[] second = first[s];
                if (second == null)
                    continue;
                int fs = field | (s << SECOND_SHIFT_BITS);
                for (int t = 0; t < THIRD_SIZE; t++) {
                    long word = second[t];
                    int offs = fs | (t << THIRD_SHIFT_BITS);
                    long lo = 1L;
                    for (int o = 0; o < OFFSET_SIZE; o++, word >>>= 1)
                        if ((word & lo) == lo)
                            chars[index++] = (char) (offs | o);
                }
            }
        }
        return chars;
    }

    /**
     * Removes all characters from this CharacterSet.
     * All internal state is reset to the defaults.
     */
    public void clear() {
        bits = null;
        size = 0;
    }

    /**
     * Returns the number of characters in this CharacterSet.
     *
     * @return The size of this CharacterSet
     */
    public int size() {
        return size;
    }

    /**
     * Compares this Object to another Object for equality. A CharacterSet is equal to another
     * if it contains the same characters, regardless of the order the
     * characters were added.
     *
     * @param object The Object to compare
     * @return true if the object is equal to this CharacterSet, false otherwise
     */
    public boolean equals(Object object) {
        if (object == null)
            return false;
        if (this == object)
            return true;
        if (!(object instanceof CharacterSet))
            return false;
        CharacterSet o = (CharacterSet) object;
        if (size != o.size)
            return false;
        if (size == 0)
            return true;
        char[] l = chars(), r = o.chars();
        for (int i = 0; i < size; i++)
            if (l[i] != r[i])
                return false;
        return true;
    }

    /**
     * Returns a hash code for this Object.
     *
     * @return The hash code for this CharacterSet
     */
    public int hashCode() {
        int hash = 17;
        if (size > 0) {
            char[] cs = chars();
            for (int i = 0; i < size; i++)
                hash = 37 * hash + cs[i];
        }
        return hash;
    }

    /**
     * Returns a cloned copy of this CharacterSet.
     *
     * @return A cloned copy of this CharacterSet
     */
    public Object clone() {
        try {
            CharacterSet clone = (CharacterSet) super.clone();
            if (bits != null) {
                clone.bits = new long[FIRST_SIZE][][];
                for (int f = 0; f < FIRST_SIZE; f++) {
                    long[][] first = bits[f];
                    if (first == null)
                        continue;
                    clone.bits[f] = new long[SECOND_SIZE][];
                    for (int s = 0; s < SECOND_SIZE; s++) {
                        long[] second = first[s];
                        if (second == null)
                            continue;
                        clone.bits[f][s] = new long[THIRD_SIZE];
                        System.arraycopy(second, 0, clone.bits[f][s], 0, THIRD_SIZE);
                    }
                }
            }
            return clone;
        } catch (CloneNotSupportedException cnse) {
            throw new ExceptionAdapter(cnse);
        }
    }

    /**
     * Returns a String representation of the CharacterSet, with
     * the characters in order from least to greatest.
     *
     * @return The String value
     */
    public String toString() {
        StringBuffer string = new StringBuffer(size << 1);
        string.append('[');
        if (size > 0) {
            char[] chars = chars();
            for (int i = 0; i < size; i++)
                string.append(chars[i]);
        }
        string.append(']');
        return string.toString();
    }

    private static class ConstantCharacterSet extends CharacterSet {
        ConstantCharacterSet(CharacterSet chars) {
            bits = chars.bits;
            size = chars.size;
        }

        public boolean add(char c) {
            throw new UnsupportedOperationException();
        }

        public boolean add(char first, char last) {
            throw new UnsupportedOperationException();
        }

        public boolean add(char[] chars) {
            throw new UnsupportedOperationException();
        }

        public boolean add(String string) {
            throw new UnsupportedOperationException();
        }

        public boolean add(CharacterSet chars) {
            throw new UnsupportedOperationException();
        }

        public boolean remove(char c) {
            throw new UnsupportedOperationException();
        }

        public void clear() {
            throw new UnsupportedOperationException();
        }
    }

    private static final int CHAR_BITS = 16;     // Bits per char
    private static final int CHAR_SIZE = 65536;  // Number of chars

    // Bit shifts, used for calculating indices within the bitmap
    private static final int FIRST_BITS = 4;
    private static final int FIRST_SIZE = 16;
    private static final int FIRST_SHIFT_BITS = 12;
    private static final int SECOND_BITS = 4;
    private static final int SECOND_SIZE = 16;
    private static final int SECOND_SHIFT_BITS = 8;
    private static final int SECOND_SHIFT_MASK = 15;
    private static final int THIRD_BITS = 2;
    private static final int THIRD_SIZE = 4;
    private static final int THIRD_SHIFT_BITS = 6;
    private static final int THIRD_SHIFT_MASK = 3;
    private static final int OFFSET_BITS = 6;
    private static final int OFFSET_SIZE = 64;
    private static final int OFFSET_MASK = 63;

    // Local static data members
    private static final long LONG_MASK = 0xFFFFFFFFFFFFFFFFL;

    // Local data members
    long[][][] bits;
    int size;
}
