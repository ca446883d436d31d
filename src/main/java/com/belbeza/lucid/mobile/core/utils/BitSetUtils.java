package com.belbeza.lucid.mobile.core.utils;

import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

/**
 * BitSet helpers.
 */
public class BitSetUtils {

    /**
     * The indexes of the set bits.
     */
    public static Set<Integer> set(BitSet bits) {
        Set<Integer> result = new HashSet<Integer>();
        for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
            result.add(i);
        }
        return result;
    }

    /**
     * The number of set bits.
     */
    public static int count(BitSet bits) {
        return bits.cardinality();
    }
}
