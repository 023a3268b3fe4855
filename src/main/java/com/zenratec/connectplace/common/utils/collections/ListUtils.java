/*
 * Helpers that build mutable lists and compare two lists by membership, ignoring order.
 */
package com.zenratec.connectplace.common.utils.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListUtils {

    /**
     * Two nulls are equal and one null is not. After sizes match, each element of list1 must equal
     * some element of list2, so [a,a,b] and [a,b,b] count as equal. A null element in list1 throws
     * NullPointerException.
     */
    public static boolean isEquals(List<?> list1, List<?> list2) {
        if (list1 == null && list2 == null) {
            return true;
        }

        if (list1 == null || list2 == null) {
            return false;
        }

        if (list1.size() != list2.size()) {
            return false;
        }

        for (Object o1 : list1) {
            boolean found = false;
            for (Object o2 : list2) {
                if (o1.equals(o2)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }

        return true;
    }

    /**
     * Copies the arguments into a new ArrayList, which can grow and shrink.
     */
    public static <T> List<T> listOf(T... elements) {
        List<T> result = new ArrayList<>();
        Collections.addAll(result, elements);
        return result;
    }
}
