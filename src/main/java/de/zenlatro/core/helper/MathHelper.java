/*
 * Math.round rounds half toward positive infinity: 2.5 gives 3 and -2.5 gives -2.
 */
package de.zenlatro.core.helper;

public class MathHelper {

    public static long Round(double value) {
        return Math.round(value);
    }
}
