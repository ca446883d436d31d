/*
 * Checks that the numeric-input check and parser agree: each accepted string parses to a method
 * code and an upper bound, a range also to a lower bound, and each rejected string makes the
 * parser return null. The codes expected run from 0 for a plain number, through 1 to 4 for <, <=,
 * > and >=, to 5 for a range.
 */
package com.belbeza.lucid.mobile.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belbeza.lucid.mobile.core.model.NumericInputHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumericInputUtilsTest {

    @Test
    public void acceptedInputParsesToItsMethodAndBounds() {
        // Each row is the input, its expected method code as text for Byte.parseByte, and the
        // upper bound's expected text; "<= 3.5" shows a space may follow the operator, and "3.50"
        // that trailing zeros survive.
        String[][] cases = {
                {"2.5", "0", "2.5"}, {"<3", "1", "3"}, {"<= 3.5", "2", "3.5"},
                {">4", "3", "4"}, {">=4", "4", "4"}, {"2 - 3.50", "5", "3.50"},
        };
        for (String[] c : cases) {
            assertTrue(c[0], NumericInputUtils.isValidInput(c[0]));
            NumericInputHolder holder = NumericInputUtils.parseInput(c[0]);
            assertEquals(c[0], Byte.parseByte(c[1]), holder.getMethod());
            assertEquals(c[0], c[2], holder.getUpper().toString());
        }
        // The table holds only upper bounds, so the range's lower bound is checked here.
        assertEquals("2", NumericInputUtils.parseInput("2 - 3.50").getLower().toString());
        // Without spaces the range still parses, and toString writes it back with spaces around
        // the dash.
        assertEquals("2 - 3.50", NumericInputUtils.parseInput("2-3.50").toString());
    }

    @Test
    public void leadingDotKeepsItsScale() {
        NumericInputHolder holder = NumericInputUtils.parseInput(".5");
        // ".5" keeps one digit after the point and prints with a leading zero.
        assertEquals(1, holder.getUpper().getScale());
        assertEquals("0.5", holder.toString());
    }

    @Test
    public void whatTheCheckRejectsIsWhatTheParserCannotRead() {
        // A lone or doubled operator, a leading or trailing dash, letters, the empty string and a
        // double dot must each both fail the check and give null.
        for (String input : new String[] {"=5", "<>5", "-5", "5-", "abc", "", "5..2"}) {
            assertFalse(input, NumericInputUtils.isValidInput(input));
            assertNull(input, NumericInputUtils.parseInput(input));
        }
    }
}
