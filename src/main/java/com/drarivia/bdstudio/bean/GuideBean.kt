/*
 * Carries one guide step: its text, an optional local or remote voice, the view it points at and
 * its direction.
 */
package com.drarivia.bdstudio.bean

import android.view.View
import com.drarivia.bdstudio.ui.dialog.GuideDialog

/**
 * When not given, type defaults to ELEPHANT and both offsets to zero.
 */
data class GuideBean(
    val voiceRes: Int?,
    val voiceRemotePath: String?,
    val guideContent: String,
    val positionView: View?,
    val direction: GuideDialog.Direction?,
    val type: GuideDialog.TYPE = GuideDialog.TYPE.ELEPHANT,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f
)
