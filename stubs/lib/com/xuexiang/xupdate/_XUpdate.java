// Stand-in for the unserved XUpdate library (com.xuexiang.xupdate): only the members the app calls.
package com.xuexiang.xupdate;

import android.content.Context;
import android.content.Intent;

import com.zhy.base.fileprovider.FileProvider7;

import java.io.File;

public final class _XUpdate {
    private _XUpdate() {
    }

    /** Opens the system installer for the apk. */
    public static void startInstallApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider7.getUriForFile(context, apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
