/*
 * Runs LoginActivity.checkPermission only once five runtime permissions are granted.
 * checkPermissionWithPermissionCheck runs it at once if all five are held, shows a rationale if
 * one is due, or else asks the system under code 0. The activity must pass that request's result
 * to onRequestPermissionsResult to finish the flow.
 */
package com.drarivia.bdstudio.ui

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

internal val PERMISSION_CHECKPERMISSION = arrayOf("android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

internal const val REQUEST_CHECKPERMISSION = 0

fun LoginActivity.checkPermissionWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_CHECKPERMISSION)) {
        checkPermission()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_CHECKPERMISSION)) {
            onShowRationale(LoginActivityCheckPermissionPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_CHECKPERMISSION, REQUEST_CHECKPERMISSION)
        }
    }
}

fun LoginActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_CHECKPERMISSION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                checkPermission()
            } else {
                // A denial with no rationale due means the user has blocked further prompts, so
                // this goes to onNeverAskAgain and not to onPermissionDenied.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_CHECKPERMISSION)) {
                    onNeverAskAgain()
                } else {
                    onPermissionDenied()
                }
            }
        }
    }
}
