/*
 * Returns a list's first element, treating null lists and empty lists alike.
 */
package de.zenlatro.core.helper;

import java.util.List;

public class ListHelper {

    /// The first element, null for an empty or null list.
    public static <T> T GetFirstElement(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
