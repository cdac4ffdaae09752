package com.ixravio.system.enterprise.data.util;

import java.util.LinkedList;

/**
 * <p>
 * Utility methods and constants used to handle Original Compression Format compression routines
 * </p>
 * 
 */
final class OCFCompressUtility {

    /* maximum code width in bits */
    static final int MAX_BITS = 13;
    /**
     * This is not read by the decompressor.
     */
    static final int HASH_SHIFT = 5;
    /* starting code width in bits */
    static final int INIT_BITS = 9;
    /* code that resets the table */
    static final int CLEAR_TABLE = 256;
    /* code that marks the end of the data */
    static final int TERMINATOR = 257;
    /* first code available for table entries */
    static final int FIRST_CODE = 258;
    /* upper bound on the number of entries in the decode stack */
    static final int MAX_STACK_SIZE = 8191;
    /* size of the code tables */
    static final int TABLE_SIZE = 9029;
    /**
     * This is not read by the decompressor.
     */
    static final int CHECK_TIME = 100;

    private OCFCompressUtility() {
    }

    /**
     * <p>A stack of ints that grows by chaining fixed-size chunks.</p>
     * 
     */
    static class OCFIntStack {
        /**
         * Full chunks are stacked most recent first, so removeFirst restores the chunk that was
         * filled last.
         */
        private final LinkedList<int[]> backup = new LinkedList<int[]>();
        /** the current chunk of the stack */
        private int[] stack;
        /** the number of elements in the current chunk */
        private int pos = 0;
        /**
         * The total element count across all chunks, not just the current one.
         */
        private int size;

        /**
         * Construct a new <code>OCFIntStack</code> instance
         * 
         * @param size
         *            the size of each chunk of the stack
         */
        public OCFIntStack(final int size) {
            this.stack = new int[ size ];
        }

        /**
         * When the current chunk is drained, the most recent full chunk is restored. On an empty
         * stack removeFirst throws NoSuchElementException, so callers must check isEmpty first.
         */
        private void checkRetrieve() {
            if (this.pos == 0) {
                this.stack = this.backup.removeFirst();
                this.pos = this.stack.length;
            }
        }

        /**
         * <p>
         * Determine if this stack is empty
         * </p>
         * 
         * @return <code>true</code> if the stack is empty, otherwise <code>false</code>
         */
        public boolean isEmpty() {
            return this.size == 0;
        }

        /**
         * <p>
         * Return the next element in the stack without removing it
         * </p>
         * 
         * @return the next element in the stack
         */
        public int peek() {
            this.checkRetrieve();
            return this.stack[ this.pos - 1 ];
        }

        /**
         * <p>
         * Remove a single element from the stack
         * </p>
         * 
         * @return the element on the stack
         */
        public int pop() {
            this.checkRetrieve();
            this.size--;
            return this.stack[ --this.pos ];
        }

        public void push(final int value) {
            // A full chunk is saved and a new chunk of the same length is started; no elements are
            // copied. For example, with size 256 the 257th push starts the second chunk.
            if (this.pos == this.stack.length) {
                this.backup.addFirst(this.stack);
                this.stack = new int[ this.stack.length ];
                this.pos = 0;
            }
            this.size++;
            this.stack[ this.pos++ ] = value;
        }

        public int size() {
            return this.size;
        }

    }

}
