package com.ixravio.system.util;

import com.ixravio.system.exception.ExceptionAdapter;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Implementation of {@link Collection} that represents a stack of objects of 
 * type &lt;E&gt;. This implementation precisely follows the APIs for the 
 * {@link Collection} Interface and the {@link Stack}<code> class except for add, 
 * iteration, contains, equals, and toString which have been implemented more 
 * like a {@link List} would implement them. All operations are performed with 
 * a cost no greater than amortized constant-time for any operation except 
 * clear().
 * <P>All the stack operations are performed with a cost no 
 * greater than amortized constant-time. For internal-implementation reasons, 
 * the clear() operation is an amortized linear-time operation, since it calls 
 * the Arrays.fill(Object[],int,int,Object) method.
 * <P>The initial capacity of a newly constructed stack is 8. 
 * The stack automatically grows capacity as needed and typically does so by 
 * doubling capacity when a push is attempted and the internal array is full. 
 * Example algorithms demonstrating stack usage:
 * <BR>
 * Depth-first traversal:
 * <PRE>
 * private Set dfs(Node root) {
 *     Stack stack = new Stack();
 *     Set visited = new HashSet();
 *     
 *     // Process the first node.
 *     Node vertex;
 *     stack.push(vertex = root);
 * 
 *     do {
 *         if (visited.contains(vertex)) {
 *             continue;
 *         }
 *     
 *         visited.add(vertex);
 *     
 *         for (Iterator it = vertex.adjacency(); it.hasNext(); ) {
 *             stack.push(vertex = (Node)it.next());
 *         }
 *     } while (!stack.empty() &amp;&amp; (vertex = (Node)stack.pop()) != null);
 *     
 *     return visited;
 * }
 * </PRE>
 * Breadth-first traversal:
 * <PRE>
 * private Set bfs(Node root) {
 *     Queue queue = new LinkedList();
 *     List visited = new ArrayList();
 *     
 *     // Process the first node.
 *     Node vertex;
 *     queue.offer(vertex = root); 
 *     
 *     do {
 *         if (visited.contains(vertex)) {
 *             continue;
 *         }
 *         
 *         visited.add(vertex);
 *         
 *         for (Iterator it = vertex.adjacency(); it.hasNext(); ) {
 *             queue.offer(vertex = (Node)it.next());
 *         }       
 *     } while ((vertex = (Node)queue.poll()) != null);
 *     
 *     return visited;
 * }
 * </PRE>
 * <STRONG>Note:</STRONG> This implementation is not synchronized. If multiple 
 * threads access a stack concurrently, and at least one of the threads modifies 
 * the stack, it must be synchronized externally. This is typically accomplished 
 * by synchronizing on some object that naturally encapsulates the collection. 
 * If no such object exists, the stack should be "wrapped" using the 
 * {@code Collections.synchronizedCollection()} method. Example:
 * <PRE>
 * Collection stack = Collections.synchronizedCollection(new Stack());
 * </PRE>
 * This method should be invoked as soon as the collection is created to prevent 
 * accidental unsynchronized access to the stack: 
 * <PRE>
 * Collection stack = Collections.synchronizedCollection(new Stack());
 * </PRE> 
 * <P>Note also that the iterator returned by the iterator() method is not 
 * <STRONG>fail-fast. 
 * <P>This class implements the {@link        Serializable} interface and is 
 * therefore serializable.
 * @see        Collection
 * @see        List
 * @see        Vector
 * @see        Arrays
 */
public class Stack <E> implements Collection <E>, Cloneable, Serializable {

    /**
     * Method for creating a new array of an arbitrary number of elements of 
     * &lt;E&gt;.
     * @param length 
     *        The length of the array to be returned.
     * @return     
     * 		  The newly created array.
     */
    private E [] newStackArray (int length) {
        // The array's runtime type is Object[], not E[], so it must stay inside this class.
        // array() and toArray() copy into new arrays and never return it.
        return (E [])new Object [length];
    }

    /** The capacity of this stack if not otherwise specified. */
    private static final int DEFAULT_CAPACITY = 8;

    /** The storage for this stack: */
    private transient E [] stack;

    /** The offset of the top element: */
    private transient int top;

    /**
     * Constructs a stack with an initial capacity of {@link        
     * #DEFAULT_CAPACITY}.
     */
    public Stack () {
        this(DEFAULT_CAPACITY);
    }

    /**
     * Constructs a stack with a specified initial capacity. The returned stack 
     * will be empty.
     * @param capacity 
     *        The initial number of potential objects that can be stored 
     *        in the internal stack before being resized. If the specified 
     *        capacity is negative it is treated as 0.
     */
    public Stack (int capacity) {
        // A negative capacity is clamped to 0 instead of failing. push() handles the empty array
        // by jumping straight to DEFAULT_CAPACITY.
        if (capacity < 0) {
            capacity = 0;
        }

        stack = newStackArray(capacity);
    }

    /**
     * Constructs a stack with a specific initial Objects of type &lt;E&gt;.
     * @param objects 
     *        A Collection of objects to add to the internal stack.
     * @throws        
     *         NullPointerException
     * 	       If the specified Collection is null.
     */
    public Stack (Collection<? extends E> objects) {
        // The size has to be computed before the null check because this(...) must be the first
        // statement. A null collection builds a zero-capacity stack and then throws.
        this((objects == null ? 0 : objects.size()));

        if (objects == null) {
            throw new NullPointerException("The Collection parameter is null.");
        }

        addAll(objects);
    }

    /**
     * Pushes the specified object onto the top of the stack.
     * @param object 
     *                The object to be pushed on the stack.
     */
    public void push (E object) {
        // The array grows only when full, by doubling: 8 becomes 16, then 32. The bottom of the
        // stack is at index 0, the top element is at top - 1, and top always equals size().
        if (top == stack.length) {
            // A zero-capacity array cannot grow by doubling.
            int capacity = top == 0 ? DEFAULT_CAPACITY : top << 1;
            E [] _stack = newStackArray(capacity);

            // Only the live prefix [0, top) is copied. The slots above top hold no references.
            System.arraycopy(stack, 0, _stack, 0, top);
            stack = _stack;
        }

        stack[top++] = object;
    }

    /**
     * Adds all the objects in the specified Collection to this object on the 
     * stack, in the order as returned from the iterator of the specified 
     * Collection.
     * @param objects 
     *        The Collection of objects to add to this stack; may not be null.
     * @return 
     *        Always true.
     * @throws        
     *        NullPointerException
     *        If the specified Collection is null.
     */
    public boolean addAll (Collection<? extends E> objects) {
        if (objects == null) {
            throw new NullPointerException("The Collection parameter is null.");
        }

        for (E e:objects) {
            push(e);
        }

        return true;
    }

    /** 
     * Adds a specific object to the top of the stack. This method is included 
     * for compliance with the Collection interface
     * (see<code> Stack(Collection) constructor.
     * @param obj 
     *        The object to add to the stack.
     * @return
     *        Always true.
     */
    public boolean add (E obj) {
        push(obj);
        return true;
    }

    /**
     * Removes the object at the top of the stack and returns that object. This 
     * method is similar to the peek method: The only difference is that this 
     * method does remove the object at the stack's top.
     * @return 
     *        The object from the top of the stack.
     * @throws        
     *        EmptyStackException
     *         If this stack is empty.
     * @see
     *         #peek()
     */
    public E pop () {
        if (top > 0) {
            E object = stack[--top];
            // The vacated slot is nulled so the array does not keep the popped object reachable.
            // This also keeps every slot at or above top null.
            stack[top] = null;
            return object;
        }

        throw new EmptyStackException();
    }

    /**
     * Looks at the top of the stack without removing it (see the pop method). 
     * The object at the top of the stack is returned without making any 
     * modifications to this stack. Repeated calls to this method peek without 
     * pop, with no modifications to the stack between the calls to peek, always 
     * provide the same value.
     * @return 
     *        The object at the top of the stack.
     * @throws 
     *        EmptyStackException
     *        If this stack is empty; it has no top element.
     * @see
     * 		  #pop()
     */
    public E peek () {
        if (top > 0) {
            return stack[top - 1];
        }

        throw new EmptyStackException();
    }

    /**
     * Looks for an object at a specified distance from the top of the stack, 
     * without removing it, and returns that object. Repeated calls to this 
     * method with the same value peek without pop, but do not necessarily 
     * provide the same return value, since the stack will probably be modified 
     * between one call and another.
     * @param distance 
     *        Zero-based offset from the top of the stack to peek of the field.
     * @return
     *        The object at the specified position from the top of the stack.
     * @throws        
     *        IndexOutOfBoundsException
     *	       If the distance is not within the bounds of the stack uses
     *         the following formula: 0 &lt;= distance &lt; size().
     */
    public E peek (int distance) {
        if ((distance < 0) || (distance >= top)) {
            throw new IndexOutOfBoundsException();
        }

        // Distance 0 is the top element. For example, with top = 5, distance 2 reads index 5 - 2 -
        // 1 = 2.
        return stack[top - distance - 1];
    }

    /**
     * Determines if this stack has any objects to pop.
     * @return 
     *        true if and only if this stack is empty; otherwise return false.
     * @see
     * 	      Collections#emptyList()
     * @see
     * 	      List#isEmpty()
     */
    public boolean empty () {
        return this.top == 0;
    }

    /**
     * Determines if this stack has any objects to pop. The implementation of 
     * this method forwards to the empty() method.
     * @return 
     *        true if and only if this stack is empty; otherwise return false.
     * @see
     * 	      #empty()
     * @see
     * 	      Collections#emptyList()
     * @see
     * 	      List#isEmpty()
     */
    public boolean isEmpty () {
        return this.empty();
    }

    /**
     * Returns the number objects in this stack.
     * @return 
     *         The number of objects in this stack.
     */
    public int size () {
        return top;
    }

    /**
     * Removes all of the objects from this stack, leaving it empty. This 
     * implementation will set all the references in the internal stack to null.
     */
    public void clear () {
        // Only [0, top) needs clearing, because pop() and clear() null the slots they vacate and
        // push() fills contiguously. The capacity is kept for reuse.
        Arrays.fill(stack, 0, top, null);
        top = 0;
    }

    /**
     * Returns a Collection of all objects in this stack. The order of the 
     * objects in the Collection corresponds with the stack order, with the top 
     * of the stack in the element 0 of the collection. The returned Collection 
     * is backed by a snapshot of the stack contents. Subsequent manipulations, 
     * including push and pop operations, of the stack are not reflected in the 
     * array returned by this method.
     * @return 
     *        A Collection containing all objects in this stack. If this stack
     *        is empty, the method returns an empty Collection.
     * @see
     * 	      Collections#emptyList()
     */
    public Collection<E> objects () {
        if (top == 0) {
            return Collections.emptyList();
        }

        ArrayList <E> list = new ArrayList <E>(top);
        // This walks from the top down, so element 0 of the result is the top of the stack.
        for (int i = top; i > 0; i--) {
            list.add(stack[i - 1]);
        }

        return list;
    }

    /**
     * Returns an array of all objects in this stack. The order of the objects 
     * in the array corresponds with the stack order, with the top of the stack 
     * in the element 0 of the array. The returned Collection is backed by a 
     * snapshot of the stack contents. Subsequent manipulations, including push 
     * and pop operations, of the stack are not reflected in the array returned 
     * by this method.
     * @return 
     *         An array containing all objects in this stack; if this stack is
     *         empty, then an array of length zero is returned.
     * @see
     * 	      #objects()
     * @see
     * 	      Collection#toArray()
     */
    public Object [] array () {
        if (top == 0) {
            return new Object [0];
        }

        Object [] array = new Object [top];
        int i = top, p = 0;

        while (i > 0) {
            array[p] = stack[i - 1];
            i--;
            p++;
        }

        return array;
    }

    /*
     * (non-Javadoc)
     * @see
     *      java.util.Collection#toArray(T[]) 
     */
    public <T> T [] toArray (T [] a) {
        if (a == null) {
            throw new NullPointerException("The Object[] parameter is null.");
        }

        int size = size();

        if (a.length < size) {
            // A new array of the same component type is made only when the given one is too small.
            // Otherwise the caller's array is filled in place from index 0.
            Class <?> ct = a.getClass().getComponentType();
            a = (T [])Array.newInstance(ct, size);
        }

        // The top of the stack goes into a[0], matching array() and the iterator.
        for (int i = top, p = 0; i > 0; i--, p++) {
            a[p] = (T)stack[i - 1];
        }

        if (a.length > size) {
            a[size] = null;
        }

        return a;
    }

    /**
     * Returns an array of all objects in this stack. This method is the same as 
     * the{@link        #array} method. 
     * @return
     *        An array containing all objects in this stack; if this stack is
     *        empty, then an array of length zero is returned.
     * @see
     * 	      #array()
     * @see
     * 	      Collection#toArray()
     */
    public Object [] toArray () {
        return this.array();
    }

    /**
     * Returns an iterator that iterates over the objects in this stack. The 
     * objects are returned in correct stack order. The remove() operation is 
     * not supported by this iterator and
     * UnsupportedOperationException will be thrown on the calls to this method 
     * of the remove method.
     * @return 
     *        An iterator over the objects in this stack.
     */
    public Iterator <E> iterator () {
        // The iterator gets the live array and the current top. Later pushes and pops are not
        // detected: it keeps reading that array from the captured top downward.
        return new TopIterator <E>(stack, top);
    }

    /**
     * This operation is not supported by this Collection. Invocations of 
     * this method will cause UnsupportedOperationException to be thrown.
     * @param collection 
     *        Ignored by this operation.
     */
    public boolean retainAll (Collection <?> collection) {
        throw new UnsupportedOperationException(
                "The "
                        + "retainAll(Collection) method is not supported by com.ixravio.system.util.Stack.");
    }

    /**
     * This operation is not supported by this Collection. Invocations of 
     * this method will cause UnsupportedOperationException to be thrown.
     * @param collection 
     *        Ignored by this operation.
     */
    public boolean removeAll (Collection <?> collection) {
        throw new UnsupportedOperationException(
                "The "
                        + "removeAll(Collection) method is not supported by com.ixravio.system.util.Stack.");
    }

    /**
     * This operation is not supported by this Collection. Invocations of 
     * this method will cause UnsupportedOperationException to be thrown.
     * @param object 
     *        Ignored by this operation.
     */
    public boolean remove (Object object) {
        throw new UnsupportedOperationException("The " + "remove(Object) method is not supported by com.ixravio.system.util.Stack.");
    }

    /**
     * Returns true if this stack contains the specified object. More formally, 
     * returns true if and only if this stack contains at least one object e 
     * such that (obj==null ? e==null : obj.equals(e)).
     * @param obj 
     * 		  The object to search for in this stack.
     * @return 
     *        If this stack contains the specified object, return true;
     *        otherwise, return false.
     */
    public boolean contains (Object obj) {
        if (top == 0) {
            return false;
        }

        // The search runs from the top down, so a match near the top ends it early.
        for (int i = top - 1; i >= 0; i--) { // Handle null.
            // The identity test matches null against null and avoids calling equals on the same
            // reference. The equals call below then runs only for a non-null obj.
            if (obj == stack[i]) {
                return true;
            }

            if ((obj != null) && (obj.equals(stack[i]))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if this stack contains all objects in the specified 
     * Collection objs. If the collection objs is null, an NullPointerException 
     * will be thrown.
     * @param objs 
     *        The collection of objects being tested for stack membership.
     * @return 
     *        True if this stack contains all objects in the Collection objs.
     *        If the collection objs is null, an NullPointerException will be
     *        thrown.
     */
    public boolean containsAll (Collection <?> objs) {
        if (objs == null) {
            throw new NullPointerException("The Collection parameter is null.");
        }

        if (top == 0) {
            return objs.isEmpty();
        }

        for (Object o:objs) {
            if (!contains(o)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares the specified Object with this stack for equality. Returns true 
     * if and only if the specified Object is also a stack, both stacks are the 
     * same size, and all corresponding pairs of objects in the two stacks in 
     * order are equal.
     * @param object 
     *        The Object to be compared for equality with this stack.
     * @return 
     * 		  true if the specified Object is equal to this stack.
     */
    public boolean equals (Object object) {
        if (object == null) {
            return false;
        }

        if (this == object) {
            return true;
        }

        // This uses getClass() rather than instanceof, so a subclass instance never equals a plain
        // Stack and equals stays symmetric.
        if (this.getClass() != object.getClass()) {
            return false;
        }

        Stack <?> _object = (Stack <?>)object;

        // Equal sizes are required before the loop, which also keeps index i inside both arrays.
        if (this.top != _object.top) {
            return false;
        }

        if (this.top == 0) {
            assert (_object.top == 0);
            return true;
        }

        // Elements are compared position by position from the bottom, so the same elements in a
        // different order are unequal.
        for (int i = 0; i < top; i++) {
            Object left = this.stack[i];
            Object right = _object.stack[i];

            if (left == null) {
                if (right != null) {
                    return false;
                }
            }
            else {
                if (right == null) {
                    return false;
                }

                if (!left.equals(right)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the hash code value for this stack. The hash code of a stack is 
     * defined to be the result of the following calculation:
     * <PRE>
     *   int hashCode = 17;
     *   for (int i = 0; i &lt; size(); i++) {
     *       Object object = get(i);
     *       hashCode = 37 * hashCode + (object == null ? 0 : object.hashCode());
     *   }
     * </PRE>
     * @return 
     *        The hash code value for this stack. If the stack is empty, the 
     *        value returned by for this method is 17; if the stack is not 
     *        empty, the returned value depends on the objects in the stack.
     */
    public int hashCode () {
        // This walks bottom to top like equals, so equal stacks get equal hash codes. For example,
        // one element with hash 5 gives 17 * 37 + 5 = 634.
        int hashCode = 17;

        for (int i = 0; i < top; i++) {
            Object object = stack[i];
            hashCode = 37 * hashCode + (object == null ? 0 : object.hashCode());
        }

        return hashCode;
    }

    /**
     * Returns a clone of this stack. The purpose of the clone method is to 
     * create an object that holds a stack with the same contents.
     * The following expression will return true:
     * <PRE>
     * stack != stack.clone() &amp;&amp; stack.equals(stack.clone())
     * </PRE>
     */
    public Object clone () {
        try {
            // super.clone() copies top but shares the array. A fresh array is needed so a push or
            // pop on either stack leaves the other unchanged; the elements themselves stay shared.
            Stack <E> _this = (Stack <E>)super.clone();

            if (top == 0) {
                _this.stack = newStackArray(0);
            }
            else {
                // The clone's capacity is trimmed to exactly top. Its next push doubles it, or
                // grows it to 8 when top is 0.
                _this.stack = newStackArray(top);
                System.arraycopy(stack, 0, _this.stack, 0, top);
            }

            return _this;
        }
        catch (CloneNotSupportedException e) {
            throw new ExceptionAdapter(e); // Should not happen.
        }
    }

    /**
     * Returns a formatted String representing this stack. The order of the 
     * objects is maintained as the object are popped from the stack, starting 
     * with the top of the stack.
     * @return 
     *        A String representation of this Stack.
     */
    public String toString () {
        StringBuilder string = new StringBuilder(128 * (stack.length + 1));

        string.append('[');
        for (int i = top; i > 0; i--) {
            string.append(stack[i - 1]);

            if (i > 1) {
                string.append(", ");
            }
        }
        string.append(']');

        return string.toString();
    }

    /**
     * Save the state of the Stack instance to a stream. The number of elements 
     * is written, followed by each element from the bottom to the top of the 
     * stack.
     */
    private void writeObject (ObjectOutputStream out) throws IOException {
        // Both fields are transient, so only the count and the live elements are written, from
        // bottom to top. Spare capacity is not stored. readObject relies on this exact order.
        out.writeInt(top);

        for (int i = 0; i < top; i++) {
            out.writeObject(stack[i]);
        }
    }

    /**
     * Restores the value of the Stack instance from a stream.
     */
    private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        top = in.readInt();

        // A negative count is rejected before any array is allocated from it.
        if (top < 0) {
            throw new InvalidObjectException("top less than zero");
        }

        // The restored array is sized exactly to the element count, so the next push grows it.
        stack = newStackArray(top);

        for (int i = 0; i < top; i++) {
            stack[i] = (E)in.readObject();
        }
    }

    private final static long serialVersionUID = 1937012866128815861L;

    /**
     * Class implements an iterator over the objects returned from top to 
     * bottom. The specified stack of objects of type &lt;E&gt; is stored in 
     * this class. This class is used for internal implementation only.
     */
    private static class TopIterator <E> implements Iterator <E> {
        /** The objects on the stack: */
        private E [] stack;
        private int cursor;

        TopIterator (E [] stack, int top) {
            this.stack = stack;
            this.cursor = top;
        }

        public boolean hasNext () {
            return cursor > 0;
        }

        public E next () {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }

            // cursor counts the elements not yet returned. Pre-decrementing makes the first call
            // return stack[top - 1], the top element.
            return stack[--cursor];
        }

        public void remove () {
            throw new UnsupportedOperationException();
        }
    }
}
