/*
 * Matrix is a table of counts keyed by row and column. Missing cells read 0, increment and
 * decrement return the new count, and decrement stops at 0. Decrementing a missing cell still
 * creates its row, which is why hasRow(2) is true before removeRow. Rows sort ascending by a
 * column, with a missing cell counted as 0.
 */
package com.belbeza.lucid.mobile.core.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class MatrixTest {

    @Test
    public void countsNeverGoBelowZeroAndMissingCellsReadZero() {
        Matrix<Integer, Integer> m = new Matrix<Integer, Integer>();
        assertEquals(0, m.get(1, 1));
        assertEquals(1, m.increment(1, 1));
        assertEquals(2, m.increment(1, 1));
        assertEquals(1, m.decrement(1, 1));
        assertEquals(0, m.decrement(1, 1));
        assertEquals(0, m.decrement(1, 1));
        assertEquals(0, m.decrement(2, 5));
        assertTrue(m.hasRow(2));
        m.removeRow(2);
        assertFalse(m.hasRow(2));
    }

    @Test
    public void rowsSortByColumnWithMissingAsZero() {
        Matrix<String, Integer> m = new Matrix<String, Integer>();
        m.put("a", 1, 3);
        m.put("b", 2, 7);
        m.put("c", 1, 1);
        // Row b has no column 1, so it counts as 0 and sorts before c (1) and a (3).
        assertEquals(Arrays.asList("b", "c", "a"), m.getRowsSortedByCol(1));
        // Removing a column keeps all three rows but leaves a with no columns.
        m.removeCol(1);
        assertEquals(3, m.getRowCount());
        assertEquals(0, m.getColCount("a"));
        m.clear();
        assertEquals(Collections.emptyList(), m.getRows());
    }
}
