package com.eltanix.bf_core.collections;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Collection extensions to deal with type erasure.
 *
 */
public class MapExtensions {
    /**
     * Arrays are wrapped as lists so lengths are checked by the iterable overload.
     */
    public static <A,B> HashMap<A,B> ToHashMap(A[] keys, B[] values) throws IllegalArgumentException {
        return MapExtensions.ToHashMap(Arrays.asList(keys), Arrays.asList(values));
    }

    /**
     * Create a hash map out of two lists/iterables/whatever
     * @param keys   List of keys.
     * @param values List of values.
     * @param <A>    Type of the keys.
     * @param <B>    Type of the values.
     * @return The constructed hash map.
     * @throws IllegalArgumentException Is thrown if the length of the two lists did not match.
     */
    public static <A,B> HashMap<A,B> ToHashMap(Iterable<A> keys, Iterable<B> values) throws IllegalArgumentException {
        HashMap<A,B> retVal = new HashMap<>();

        Iterator<A> keyIterator   = keys.iterator();
        Iterator<B> valueIterator = values.iterator();
        // Pairs are taken in order; a duplicate key keeps the value of its last occurrence.
        while (keyIterator.hasNext() && valueIterator.hasNext())
            retVal.put(keyIterator.next(), valueIterator.next());
        // Thrown only after every matching pair was inserted, and the partly filled map is
        // discarded.
        if (keyIterator.hasNext() || valueIterator.hasNext())
            throw new IllegalArgumentException("keys and values' did length did not match!");

        return retVal;
    }
}
