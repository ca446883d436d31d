/*
 * MappedList keeps every value put under a key, duplicates included, in a list per key. size
 * counts keys rather than values, an unknown key reads as an empty list, and remove returns the
 * removed key's list.
 */
package com.belbeza.lucid.mobile.core.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class MappedListTest {

    @Test
    public void keepsEveryValueUnderItsKeyAndCountsKeys() {
        MappedList<Integer> list = new MappedList<Integer>();
        list.put(1, 10);
        list.put(1, 10);
        list.put(2, 20);
        assertEquals(2, list.size());
        assertEquals(Arrays.asList(10, 10), list.get(1));
        assertTrue(list.get(3).isEmpty());
        assertEquals(Arrays.asList(20), list.remove(2));
        assertEquals(1, list.size());
    }
}
