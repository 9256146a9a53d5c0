package com.drarivia.bdstudio.ui

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest

/**
 * Lets the rationale continue or stop the upload-header permission request: proceed asks again and
 * cancel reports a denial. The activity is held only weakly, so both calls do nothing once it is
 * gone.
 */
internal class MyWorkShowPhotoActivityShowUploadHeaderWindowPermissionRequest(target: MyWorkShowPhotoActivity) : PermissionRequest {
    private val weakTarget: WeakReference<MyWorkShowPhotoActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestShowUploadHeaderWindowPermissions()
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onPermissionDenied()
    }
}
