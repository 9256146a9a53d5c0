// Stand-in for the unserved XUpdate library (com.xuexiang.xupdate): only the members the app calls.
package com.xuexiang.xupdate.utils;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** The file at path, or null for a null or blank path. */
    public static File getFileByPath(String path) {
        return path == null || path.trim().isEmpty() ? null : new File(path);
    }
}
