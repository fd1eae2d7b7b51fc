package com.obvaza.dada.utils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Null-safe helpers for lists, arrays, maps, numbers and strings.
 */
public class BaseTypeUtils {

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isArrayEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Null for a null list or an index outside it.
     */
    public static <T> T getElementFromList(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /**
     * 0 for null or a string that is not an integer.
     */
    public static int stoi(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 0 for null or a string that is not a number.
     */
    public static float stof(String str) {
        if (str == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Two decimals, for example 3.5f gives "3.50".
     */
    public static String getTwoDecimal(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * null becomes "".
     */
    public static String ensureStringValidate(String str) {
        return str == null ? "" : str;
    }
}
