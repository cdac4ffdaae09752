/*
 * Holds an ordered, growable list of struct instances that all come from one struct declaration.
 * The add methods ask that declaration to create each new instance, so callers never pass
 * instances in. Indexed access checks bounds first and reports a bad index as
 * IndexOutOfRangeException instead of the list's own exception. Without a declaration, the
 * sequence uses a shared empty struct, so add still works and yields instances with no elements.
 */
package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.IndexOutOfRangeException;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.Sequence;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class SequenceImpl implements Sequence {

    private static final int DEFAULT_CAPACITY = 10;
    /**
     * Shared by every sequence built without a declaration; it has no elements.
     */
    private static final StructDeclarationImpl EMPTY_STRUCT = new StructDeclarationImpl();

    protected List<Instance> values;
    protected StructDeclarationImpl decl;

    SequenceImpl() {
        this(DEFAULT_CAPACITY);
    }

    SequenceImpl(int capacity) {
        this((StructDeclaration) null, capacity);
    }

    SequenceImpl(StructDeclaration decl) {
        this(decl, DEFAULT_CAPACITY);
    }

    SequenceImpl(StructDeclaration decl, int capacity) {
        // A declaration from another StructDeclaration class fails this cast with
        // ClassCastException.
        this.decl = (StructDeclarationImpl) (decl == null ? EMPTY_STRUCT : decl);
        values = new ArrayList<>(capacity);
    }

    SequenceImpl(StructDeclaration decl, List<Instance> values) {
        // Keeps the given list itself, not a copy, so changes made through this sequence and
        // through the caller's list are seen by both; decl is used as given.
        this.decl = (StructDeclarationImpl) decl;
        this.values = values;
    }

    /*
     * Interface: Sequence
     */

    /**
     * @return the instance created and added to the tail.
     */
    @Override
    public Instance add() {
        Instance inst = decl.createInstance();
        values.add(inst);
        return inst;
    }

    @Override
    public Instance add(int index) throws IndexOutOfRangeException {
        // The index may equal size, which appends: with 3 elements, 0 to 3 are accepted here, but
        // only 0 to 2 by get and remove.
        if (verifyAdd(index)) {
            Instance inst = decl.createInstance();
            values.add(index, inst);
            return inst;
        } else {
            throw new IndexOutOfRangeException(index);
        }
    }

    @Override
    public void clear() {
        values.clear();
    }

    @Override
    public Instance get(int index) throws IndexOutOfRangeException {
        if (verifyGet(index)) {
            return values.get(index);
        } else {
            throw new IndexOutOfRangeException(index);
        }
    }

    @Override
    public StructDeclaration getDeclaration() {
        return decl;
    }

    @Override
    public Iterator<Instance> iterator() {
        // Iterates the backing list directly, so a removal through the iterator, where the list
        // allows it, changes the sequence.
        return values.iterator();
    }

    @Override
    public void remove(int index) throws IndexOutOfRangeException {
        if (verifyGet(index)) {
            values.remove(index);
        } else {
            throw new IndexOutOfRangeException(index);
        }
    }

    @Override
    public int size() {
        return values.size();
    }

    /*
     * Inspectors and Mutators
     */

    /**
     * @return the array of instances in the sequence.
     */
    @Deprecated
    public Instance[] toArray() {
        return values.toArray(new Instance[this.values.size()]);
    }

    /**
     * @return an unmodifiable view of the values in the sequence. Changes in the sequence are reflected in the
     * list.
     */
    public List<Instance> values() {
        return Collections.unmodifiableList(values);
    }

    /*
     * Private Helpers
     */

    private boolean verifyGet(int index) {
        return index >= 0 && index < values.size();
    }

    private boolean verifyAdd(int index) {
        return index >= 0 && index <= values.size();
    }
}
