package com.zenratec.connectplace.common.utils.collections;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Limited size list, kept sorted with a comparator; elements that fall beyond the size limit are dropped
 */
public class LimitedSizeSortedList<T> implements Iterable<T> {
    private final int sizeLimit;
    private final T[] list;
    private final Comparator<T> comparator;
    private int size = 0;

    public LimitedSizeSortedList(int sizeLimit, Class<T> clazz, Comparator<T> comparator) {
        // The limit is at least 1 so that list[0] always exists. For example, a limit of 0 becomes
        // 1.
        this.sizeLimit = Math.max(1, sizeLimit);

        // array created with the element class
        @SuppressWarnings("unchecked")
        final T[] newList = (T[]) Array.newInstance(clazz, this.sizeLimit);

        this.list = newList;
        this.comparator = comparator;
    }

    /**
     * Requires size >= 1, which add() guarantees. Returns a position in [0, size]. Example with
     * [1, 3, 5]: inserting 4 checks mid 1 (3 < 4), the loop stops with start 1 and end 2, and 2 is
     * returned.
     */
    private int insertIndex(T element) {
        // compare first element
        if (comparator.compare(element, list[0]) <= 0) {
            return 0;
        }

        // compare last element
        int range = size - 1;
        if (comparator.compare(element, list[range]) > 0) {
            return size;
        }

        int indexStart = 0;
        int indexEnd = range;

        // when range is less than 2 (there is no mid more) the loop end and return indexEnd (the upper bound)
        while (indexStart + 1 < indexEnd) {
            int indexMid = (indexStart + indexEnd) / 2;
            int compare = comparator.compare(element, list[indexMid]);
            if (compare == 0) {
                return indexMid;
            } else if (compare > 0) {
                indexStart = indexMid;

            } else {
                indexEnd = indexMid;
            }
        }

        return indexEnd;
    }

    @SuppressWarnings("SuspiciousSystemArraycopy")
    public void add(T element) {
        // if empty, add element at first index
        if (size == 0) {
            list[0] = element;
            size = 1;
            return;
        }

        int insertIndex = insertIndex(element);

        // if there is a place in the array to insert the element
        if (insertIndex < sizeLimit) {
            int nextInsertIndex = insertIndex + 1;
            if (nextInsertIndex < sizeLimit) {
                // we shift the end of the tab to the right
                System.arraycopy(list, insertIndex, list, nextInsertIndex, sizeLimit - insertIndex - 1);
            }

            list[insertIndex] = element;
            size = Math.min(size + 1, this.sizeLimit);
        }
    }

    public void clear() {
        // Only resets the count. Old references stay in the array until they are overwritten.
        size = 0;
    }

    public int size() {
        return size;
    }

    public T get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(index + " not inside [0, " + size + "[");
        }
        return list[index];
    }

    public boolean empty() {
        return size == 0;
    }


    @Override
    public Iterator<T> iterator() {
        // iterate on a copy of the array
        return new ArrayIterator<>(Arrays.copyOf(list, size));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LimitedSizeSortedList[");
        if (size > 0) {
            builder.append(list[0]);

            for (int i = 1; i < size; ++i) {
                builder.append(", ").append(list[i]);
            }
        }

        return builder.append("]").toString();
    }
}
