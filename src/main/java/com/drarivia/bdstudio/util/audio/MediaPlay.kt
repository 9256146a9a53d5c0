package com.drarivia.bdstudio.util.audio

import android.media.MediaPlayer
import com.drarivia.bdstudio.GLOBAL_CONTEXT

/**
 * One shared player: starting a new sound releases the previous one, and stop releases it
 * without calling its completion listener.
 */
object MediaPlay {
    private var player: MediaPlayer? = null
    private var pausedByHost = false
    private var preparing = false

    /**
     * Plays rawRes when given, otherwise the file path or URL in path. A path that cannot be
     * opened counts as finished, so chains driven by the listener (guides, queued voices) go on.
     * Playback errors also end in the listener, as MediaPlayer does when no error listener is set.
     */
    fun playAudio(path: String?, listener: MediaPlayer.OnCompletionListener, rawRes: Int? = null) {
        stop()
        if (rawRes != null) {
            val mp = MediaPlayer.create(GLOBAL_CONTEXT, rawRes) ?: return
            player = mp
            mp.setOnCompletionListener(listener)
            mp.start()
            return
        }
        if (path.isNullOrEmpty()) return
        val mp = MediaPlayer()
        player = mp
        mp.setOnCompletionListener(listener)
        // A player replaced before it finished preparing is already released and must not start.
        mp.setOnPreparedListener {
            if (mp === player) {
                preparing = false
                if (!pausedByHost) mp.start()
            }
        }
        try {
            mp.setDataSource(path)
            mp.prepareAsync()
            preparing = true
        } catch (e: Exception) {
            stop()
            listener.onCompletion(mp)
        }
    }

    fun stop() {
        player?.release()
        player = null
        pausedByHost = false
        preparing = false
    }

    /** Pauses with the host screen; onResume carries on only what this paused. */
    fun onPause() {
        val mp = player ?: return
        try {
            if (mp.isPlaying) {
                mp.pause()
                pausedByHost = true
            } else if (preparing) {
                pausedByHost = true
            }
        } catch (e: IllegalStateException) {
        }
    }

    fun onResume() {
        if (!pausedByHost) return
        pausedByHost = false
        // A player still preparing starts from its prepared listener instead.
        if (preparing) return
        try {
            player?.start()
        } catch (e: IllegalStateException) {
        }
    }

    fun onRelease() {
        stop()
    }
}
