/*
 * Gates showUploadHeaderWindow behind camera and storage permissions. If all are held it runs at
 * once. If a rationale is due, a request object goes to onShowRationale. Otherwise the system is
 * asked under request code 3. The activity has to pass its permission results to
 * onRequestPermissionsResult here so that code 3 is routed to the matching outcome.
 */
package com.drarivia.bdstudio.ui

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_SHOWUPLOADHEADERWINDOW = 3

private val PERMISSION_SHOWUPLOADHEADERWINDOW = arrayOf("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

fun WorkPhotoUploadActivity.showUploadHeaderWindowWithPermissionCheck() {
    if ((PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWUPLOADHEADERWINDOW))) {
        showUploadHeaderWindow()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWUPLOADHEADERWINDOW)) {
            onShowRationale(WorkPhotoUploadActivityShowUploadHeaderWindowPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_SHOWUPLOADHEADERWINDOW, REQUEST_SHOWUPLOADHEADERWINDOW)
        }
    }
}

fun WorkPhotoUploadActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOWUPLOADHEADERWINDOW -> {
            // Proceeds only when every entry in grantResults is granted.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showUploadHeaderWindow()
            } else {
                // After a denial, no rationale flag means further prompts are suppressed, so this
                // is the never-ask-again path; any other request code is ignored.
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
internal fun WorkPhotoUploadActivity.requestShowUploadHeaderWindowPermissions() {
    ActivityCompat.requestPermissions(this, PERMISSION_SHOWUPLOADHEADERWINDOW, REQUEST_SHOWUPLOADHEADERWINDOW)
}
