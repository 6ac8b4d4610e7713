package com.seltevel.tools.utils;

import com.seltevel.utils.Logger;
import java.io.File;

/**
 * Deletes cached files, logging what was deleted under the caller's name and tag.
 */
public class FileUtils {

    /**
     * Deletes the file or empty folder at the path; false when it is missing or can't be deleted.
     */
    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean delete(String path, String caller, String tag) {
        boolean deleted = delete(path);
        Logger.d(tag, caller + ": " + (deleted ? "deleted " : "could not delete ") + path);
        return deleted;
    }

    /**
     * Deletes the folder name inside parent with everything in it.
     */
    public static void deleteRecursive(File parent, String name, String caller, String tag) {
        if (parent == null) return;
        File folder = new File(parent, name);
        deleteRecursive(folder);
        Logger.d(tag, caller + ": deleted " + folder.getAbsolutePath());
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursive(child);
        }
        file.delete();
    }
}
