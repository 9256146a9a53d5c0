/*
 * Runs MyWorkShowPhotoActivity.showUploadHeaderWindow only once camera and storage permissions are
 * granted, using request code 2. It runs the method at once, shows a rationale, or asks the
 * system, and onRequestPermissionsResult handles the answer. The permission array and request code
 * are private, so the rationale's PermissionRequest asks again through
 * requestShowUploadHeaderWindowPermissions.
 */
package com.drarivia.bdstudio.ui

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private val PERMISSION_SHOWUPLOADHEADERWINDOW = arrayOf("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

private const val REQUEST_SHOWUPLOADHEADERWINDOW = 2

fun MyWorkShowPhotoActivity.showUploadHeaderWindowWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWUPLOADHEADERWINDOW)) {
        showUploadHeaderWindow()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWUPLOADHEADERWINDOW)) {
            onShowRationale(MyWorkShowPhotoActivityShowUploadHeaderWindowPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_SHOWUPLOADHEADERWINDOW,
                    REQUEST_SHOWUPLOADHEADERWINDOW)
        }
    }
}

fun MyWorkShowPhotoActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        // Results for any other request code are ignored.
        REQUEST_SHOWUPLOADHEADERWINDOW -> {
            // verifyPermissions needs every entry in grantResults to be granted, so one denial out
            // of three takes the else branch.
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

/** Lets the file's PermissionRequest ask again with this file's private permissions and code. */
internal fun MyWorkShowPhotoActivity.requestShowUploadHeaderWindowPermissions() {
    ActivityCompat.requestPermissions(this, PERMISSION_SHOWUPLOADHEADERWINDOW, REQUEST_SHOWUPLOADHEADERWINDOW)
}
