// Stand-in for the unserved com.zhy.base:fileprovider library: only the members the app calls.
package com.zhy.base.fileprovider;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * A content:// uri from the manifest's FileProvider (authority package name +
 * ".android7.fileprovider", paths in res/xml/file_paths.xml) on API 24+, a file:// uri below.
 */
public final class FileProvider7 {
    private FileProvider7() {
    }

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".android7.fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
