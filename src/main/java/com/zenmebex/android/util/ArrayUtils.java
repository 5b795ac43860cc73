/*
 * Returns a new array one longer than the input, with value in the last slot, and leaves the input
 * untouched. For example, {"a","b"} plus "c" gives {"a","b","c"}.
 */
package com.zenmebex.android.util;

import java.util.Arrays;

public class ArrayUtils {
    public static String[] append(String[] array, String value) {
        String[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = value;
        return result;
    }
}
