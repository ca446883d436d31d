package com.belbeza.lucid.mobile.core.utils;

import com.belbeza.lucid.mobile.core.model.NumericInput;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumericInputUtils {

    public static final String LOG_TAG = NumericInputUtils.class.getSimpleName();

    // TODO: move to Constants class? localize?
    private interface Patterns {
        /**
         * With matches() this rejects only input made wholly of other characters. Mixed input is
         * left to the NUMERIC_INPUT check.
         */
        String INVALID_CHARS = "[^\\s\\d\\.\\-<>=]+";
        //"2.5", ".5", "2.5 - 3.5", "<3", or "<= 3.5"
        // A range needs its lower number, and the operators are only those parseMethod reads.
        String NUMERIC_INPUT = "((\\d*\\.?\\d+)?\\s{0,1}([<>]=?|(?<=\\d\\s?)-)\\s{0,1})?(\\d*\\.?\\d+)";
    }

    private static Pattern sPattern = Pattern.compile(Patterns.NUMERIC_INPUT);

    /**
     * @param input
     */
    public static boolean isValidInput(String input) {
        L.d(LOG_TAG, "isValidInput: " + input);
        // The input isn't trimmed here, unlike in parseInput, so " 3" fails this check yet still
        // parses.
        return (
                StringUtils.isNotEmpty(input)
                && !input.matches(Patterns.INVALID_CHARS)
                && sPattern.matcher(input).matches()
        );
    }

    /**
     * Parse the input string into a {@link NumericInputHolder}, or null if it doesn't match.
     *
     * @param input
     */
    public static NumericInputHolder parseInput(String input) {
        L.d(LOG_TAG, "parseInput: " + input);
        NumericInputHolder result = null;
        if (StringUtils.isNotEmpty(input)) {
            input = input.trim();
            Matcher m = sPattern.matcher(input);
            if (m.matches()) {
                // The last number is always the operand, so "<3" compares against 3.
                NumericInput num1 = parseNumericInput(m.group(4));
                // get the method or defaults to 'equal'
                if (m.group(1) != null) {
                    NumericInput num2 = parseNumericInput(m.group(2));
                    switch (parseMethod(m.group(3))) {
                        case NumericInputHolder.Method.LT:
                            result = NumericInputHolder.lt(num1);
                            break;
                        case NumericInputHolder.Method.LTE:
                            result = NumericInputHolder.lte(num1);
                            break;
                        case NumericInputHolder.Method.GT:
                            result = NumericInputHolder.gt(num1);
                            break;
                        case NumericInputHolder.Method.GTE:
                            result = NumericInputHolder.gte(num1);
                            break;
                        case NumericInputHolder.Method.RANGE:
                            // The left number is used only for ranges. "2 < 3" yields lt(3), with
                            // the 2 dropped.
                            result = NumericInputHolder.range(num2, num1);
                            break;
                    }
                } else {
                    // no method, assume 'equals'
                    result = NumericInputHolder.eq(num1);
                }
            }
        }
        return result;
    }

    /**
     * Parse the method string: 1 '&lt;', 2 '&lt;=', 3 '&gt;', 4 '&gt;=', 5 '-' (range), otherwise 0.
     *
     * @param input
     * @return the parsed method
     */
    public static byte parseMethod(String input) {
        L.d(LOG_TAG, "parseMethod: " + input);
        // 0 means empty or unrecognised input.
        byte result = NumericInputHolder.Method.NONE;
        if (StringUtils.isNotEmpty(input)) {
            input = input.trim();
            if ("<".equals(input)) {
                result = NumericInputHolder.Method.LT;
            } else if ("<=".equals(input)) {
                result = NumericInputHolder.Method.LTE;
            } else if (">".equals(input)) {
                result = NumericInputHolder.Method.GT;
            } else if (">=".equals(input)) {
                result = NumericInputHolder.Method.GTE;
            } else if ("-".equalsIgnoreCase(input)) {
                result = NumericInputHolder.Method.RANGE;
            } else {
                // unrecognised method?
                L.w(LOG_TAG, "unrecognised: " + input);
            }
        }
        return result;
    }

    /**
     * Parse the input string into a {@link NumericInput} model
     *
     * @param input
     * @return the parsed input
     */
    public static NumericInput parseNumericInput(String input) {
        L.d(LOG_TAG, "parseNumericInput: " + input);
        // Empty or unparsable input yields NaN with scale 0, never null.
        double decimal = Double.NaN;
        int scale = 0;
        if (StringUtils.isNotEmpty(input)) {
            // cut out any whitespace
            input = input.trim();
            try {
                // value
                decimal = Double.parseDouble(input);
                // determine the scale based on the string value ...
                int idxdp = input.indexOf(".");
                // Scale is the count of digits after the first '.', so "2.50" gives 2 and ".5"
                // gives 1.
                if (idxdp >= 0) {
                    int dps = (input.length() - (idxdp + 1));
                    scale = (dps >= 0 ? dps : 0);
                }
            } catch (NumberFormatException nfe) {
                L.e(LOG_TAG, "exception parsing input: " + nfe.getMessage(), nfe);
            }
        }
        return new NumericInput(decimal, scale);
    }
}
