package com.drarivia.bdstudio

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils

private val PERMISSION_SHOWUPLOADHEADERWINDOW = arrayOf("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

/** The codes in use elsewhere are 0 (LoginActivity), 2 and 3 (the work upload screens). */
private const val REQUEST_SHOWUPLOADHEADERWINDOW = 1

/**
 * Opens the header upload menu once camera and storage permissions are held, showing the
 * rationale first when one is due.
 */
fun MainActivity.showUploadHeaderWindowWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWUPLOADHEADERWINDOW)) {
        showUploadHeaderWindow()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWUPLOADHEADERWINDOW)) {
            onShowRationale(MainActivityShowUploadHeaderWindowPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_SHOWUPLOADHEADERWINDOW, REQUEST_SHOWUPLOADHEADERWINDOW)
        }
    }
}

/**
 * A denial with no rationale left to show means "never ask again".
 */
fun MainActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOWUPLOADHEADERWINDOW -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showUploadHeaderWindow()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWUPLOADHEADERWINDOW)) {
                    onNeverAskAgain()
                } else {
                    onPermissionDenied()
                }
            }
        }
    }
}

private class MainActivityShowUploadHeaderWindowPermissionRequest(target: MainActivity) : PermissionRequest {
    private val weakTarget: WeakReference<MainActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWUPLOADHEADERWINDOW, REQUEST_SHOWUPLOADHEADERWINDOW)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onPermissionDenied()
    }
}
