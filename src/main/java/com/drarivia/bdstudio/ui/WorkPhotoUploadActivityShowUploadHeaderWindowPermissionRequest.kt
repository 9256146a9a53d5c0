/*
 * Holds the activity weakly so a pending rationale can't keep it alive; proceed asks again, cancel
 * reports denial, and both do nothing once it is gone.
 */
package com.drarivia.bdstudio.ui

import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class WorkPhotoUploadActivityShowUploadHeaderWindowPermissionRequest(target: WorkPhotoUploadActivity) : PermissionRequest {
    private val weakTarget: WeakReference<WorkPhotoUploadActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestShowUploadHeaderWindowPermissions()
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onPermissionDenied()
    }

}
