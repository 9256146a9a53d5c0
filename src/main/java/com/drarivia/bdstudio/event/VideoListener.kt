/*
 * Playback and recording callbacks; only onRecordButtonShow passes an AudioButton.
 */
package com.drarivia.bdstudio.event

import com.drarivia.bdstudio.ui.CustomView.AudioButton

interface VideoListener {

    fun onCompletion() {}

    fun onRecordQuestion(path: String, time: Float) {}

    fun onRecordButtonShow(questionButton: AudioButton) {}
}
