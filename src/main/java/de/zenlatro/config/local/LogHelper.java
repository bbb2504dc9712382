/*
 * Writes log lines stamped with the current local date and time in the pattern dd.MM.yyyy
 * HH:mm:ss. Normal lines go to standard output, and errors go to standard error followed by their
 * stack trace.
 */
package de.zenlatro.config.local;

import de.zenlatro.core.helper.MyCalendar;

/**
 * Log of the program on the console, each line with date and time.
 */
public class LogHelper {

    public static void Init() {
        Log("log of " + Config.GetProgramName());
    }

    public static void Log(String text) {
        System.out.println(MyCalendar.currentDateTime().GetDatumZeit() + " " + text);
    }

    public static void Error(Throwable error) {
        System.err.println(MyCalendar.currentDateTime().GetDatumZeit() + " error: " + error);
        error.printStackTrace();
    }

    public static boolean IsLog2() {
        return Config.IsLog2();
    }

    /// Detailed log, written only when the setting log2 is on.
    public static void Log2(String text) {
        // The setting is read again on every call, so changing the property at run time takes
        // effect at once.
        if (IsLog2()) {
            Log(text);
        }
    }
}
