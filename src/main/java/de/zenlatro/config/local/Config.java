/*
 * Reads the program's local settings from Java system properties and derives the program's temp
 * folders from java.io.tmpdir and the program name. SetProgramName changes both the folder name
 * and the name in the log header, so it has to run before the first GetTempDir or LogHelper.Init.
 */
package de.zenlatro.config.local;

import java.io.File;

/**
 * Local settings of the program. Each setting is a Java system property, given with -Dname=value or
 * as a name=value argument of the service's main (XZenlatroBasicService.CheckParams).
 */
public class Config {

    /**
     * Default name, used as the folder name below java.io.tmpdir and in the log header.
     */
    private static String m_program_name = "zenlatro";

    public static void SetProgramName(String program_name) {
        m_program_name = program_name;
    }

    public static String GetProgramName() {
        return m_program_name;
    }

    /// Temp folder of the program below java.io.tmpdir, created if missing.
    public static File GetTempDir() {
        // Spaces become underscores, so the program name "zen latro" gives the folder zen_latro.
        return CreateDir(new File(System.getProperty("java.io.tmpdir"), m_program_name.replace(' ', '_')));
    }

    /// Temp folder of the doc service below the temp folder, created if missing; the service clears it at its end.
    public static File GetDocServiceTempDir() {
        return CreateDir(new File(GetTempDir(), "docservice"));
    }

    private static File CreateDir(File dir) {
        // mkdirs also creates missing parent folders; for a folder that already exists it returns
        // false and changes nothing.
        dir.mkdirs();
        return dir;
    }

    public static void PrintClasspath() {
        System.out.println("classpath: " + System.getProperty("java.class.path"));
    }

    public static boolean IsWindows() {
        // The comparison is in lower case, so any os.name that begins with Windows counts, in any
        // case.
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    /// Setting broker_url: the ActiveMQ broker of the JMS services.
    public static String GetBrokerUrl() {
        return System.getProperty("broker_url", "tcp://localhost:61616");
    }

    /// Setting server_delay: seconds that a service waits before it connects.
    public static int GetServerDelay() {
        // Integer.getInteger gives 0 both when the property is missing and when it is not a
        // decimal number.
        return Integer.getInteger("server_delay", 0);
    }

    /// Setting log2: the detailed log, off unless log2=true.
    public static boolean IsLog2() {
        // Boolean.getBoolean is true only for the text true, in any case; every other value counts
        // as off.
        return Boolean.getBoolean("log2");
    }
}
