/*
 * Small file-system helpers: emptying a folder recursively and opening a file to every user.
 */
package de.zenlatro.core.helper;

import java.io.File;

public class FileHelper {

    /// Deletes everything in the folder, the folder itself stays.
    public static void ClearDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The recursion runs first, so a subfolder is already empty when it is deleted; for a
            // plain file, listFiles gives null and the call returns at once.
            ClearDir(file);
            file.delete();
        }
    }

    /// Read and write for all users.
    public static void SetAllPermissions(File file) {
        file.setReadable(true, false);
        file.setWritable(true, false);
    }
}
