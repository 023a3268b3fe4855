/*
 * Walks an array from a start index up to its end, returning each element once. next() throws
 * NoSuchElementException past the end, and the array length is read once at construction.
 */
package com.zenratec.connectplace.common.utils.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayIterator<T> implements Iterator<T> {

    private final T[] array;
    private final int length;
    private int index;

    public ArrayIterator(T[] array) {
        this(array, 0);
    }

    public ArrayIterator(T[] array, int index) {
        this.array = array;
        this.length = array.length;
        this.index = index;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.length;
    }

    @Override
    public T next() {
        if (this.index >= this.length) {
            throw new NoSuchElementException("No more element to iterate");
        }

        T e = this.array[this.index];
        this.index++;
        return e;
    }

}
