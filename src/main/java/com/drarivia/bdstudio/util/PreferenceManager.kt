package com.drarivia.bdstudio.util

import com.drarivia.bdstudio.GLOBAL_CONTEXT

/**
 * Meeting settings in the "meeting" preferences file. Only the audio-push flag is written by the
 * app; the others keep their defaults (no recording, no merged stream, no CDN push).
 */
class PreferenceManager private constructor() {

    fun setPushAudioStream(push: Boolean) =
        SharedPreferencesUtil.setBoolean(GLOBAL_CONTEXT, FILE, "pushAudioStream", push)

    fun isPushAudioStream() = SharedPreferencesUtil.getBoolean(GLOBAL_CONTEXT, FILE, "pushAudioStream", false)

    val isRecordOnServer: Boolean
        get() = SharedPreferencesUtil.getBoolean(GLOBAL_CONTEXT, FILE, "recordOnServer", false)

    val isMergeStream: Boolean
        get() = SharedPreferencesUtil.getBoolean(GLOBAL_CONTEXT, FILE, "mergeStream", false)

    val isPushCDN: Boolean
        get() = SharedPreferencesUtil.getBoolean(GLOBAL_CONTEXT, FILE, "pushCDN", false)

    fun getCDNUrl(): String = SharedPreferencesUtil.get(GLOBAL_CONTEXT, FILE, "cdnUrl") ?: ""

    fun getCurrentUserAvatar(): String = getUserHeader()

    companion object {
        private const val FILE = "meeting"
        private val instance = PreferenceManager()

        fun getInstance() = instance
    }
}
