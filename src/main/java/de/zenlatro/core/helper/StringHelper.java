/*
 * Null-tolerant string checks; a string of spaces counts as not empty.
 */
package de.zenlatro.core.helper;

public class StringHelper {

    public static boolean IsEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /// The text, "" for null.
    public static String GetText(String text) {
        return text == null ? "" : text;
    }
}
