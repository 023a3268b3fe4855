/*
 * Wraps an ArrayList behind AbstractList: reads pass straight through, and each mutator checks the
 * sealed flag first. AbstractList routes add, addAll, clear, iterator removal and sub-list changes
 * through set, add(int, T), remove(int) and removeRange, so overriding these four blocks every
 * change once sealed.
 */
package com.zenratec.connectplace.common.utils.collections;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

/**
 * A list that can be filled and then sealed. After seal() every change, also through its
 * iterators and sub-lists, throws UnsupportedOperationException.
 */
public class SealList<T> extends AbstractList<T> implements RandomAccess {

    private final List<T> list = new ArrayList<>();
    private boolean sealed;

    public SealList() {
    }

    /**
     * Makes the list read-only for good.
     */
    public void seal() {
        sealed = true;
    }

    public boolean isSealed() {
        return sealed;
    }

    private void checkNotSealed() {
        if (sealed) {
            throw new UnsupportedOperationException("The list is sealed");
        }
    }

    @Override
    public T get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public T set(int index, T element) {
        checkNotSealed();
        return list.set(index, element);
    }

    @Override
    public void add(int index, T element) {
        checkNotSealed();
        // modCount is raised on each structural change so that iterators and sub-lists made
        // earlier fail fast with ConcurrentModificationException.
        modCount++;
        list.add(index, element);
    }

    @Override
    public T remove(int index) {
        checkNotSealed();
        modCount++;
        return list.remove(index);
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        checkNotSealed();
        modCount++;
        // Clearing a view of the backing list removes the range from fromIndex inclusive to
        // toIndex exclusive in one shift.
        list.subList(fromIndex, toIndex).clear();
    }
}
