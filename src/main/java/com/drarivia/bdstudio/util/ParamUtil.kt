package com.drarivia.bdstudio.util

/**
 * Process-wide flags. IS_FULL_SCREEN_DEVICE is set by App at start-up.
 */
object ParamUtil {
    var IS_FULL_SCREEN_DEVICE = false

    var IS_GUIDE_DIALOG_SHOWING = false
}
