package com.drarivia.bdstudio.media

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.view.Surface
import cn.jzvd.JZMediaInterface
import cn.jzvd.Jzvd

/**
 * Playback engine for the JiaoZi player (set by MyJzvd). Despite the name, no Aliyun player
 * library is available to the build, so this plays through Android's own MediaPlayer on the main
 * thread and reports each player event back to the Jzvd.
 */
class JZMediaAliyun(jzvd: Jzvd) : JZMediaInterface(jzvd) {
    private var player: MediaPlayer? = null

    override fun prepare() {
        releasePlayer()
        val mp = MediaPlayer()
        player = mp
        val source = jzvd.jzDataSource
        mp.isLooping = source.looping
        mp.setOnPreparedListener { jzvd.onPrepared() }
        mp.setOnCompletionListener { jzvd.onCompletion() }
        mp.setOnBufferingUpdateListener { _, percent -> jzvd.setBufferProgress(percent) }
        mp.setOnSeekCompleteListener { jzvd.onSeekComplete() }
        mp.setOnErrorListener { _, what, extra ->
            jzvd.onError(what, extra)
            true
        }
        mp.setOnInfoListener { _, what, extra ->
            jzvd.onInfo(what, extra)
            false
        }
        mp.setOnVideoSizeChangedListener { _, width, height -> jzvd.onVideoSizeChanged(width, height) }
        try {
            // A plain file path parses to a Uri without scheme, which MediaPlayer opens as a file.
            mp.setDataSource(jzvd.context, Uri.parse(source.currentUrl.toString()), source.headerMap)
            JZMediaInterface.SAVED_SURFACE?.let { mp.setSurface(Surface(it)) }
            mp.prepareAsync()
        } catch (e: Exception) {
            jzvd.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
        }
    }

    override fun start() {
        player?.start()
    }

    override fun pause() {
        player?.pause()
    }

    override fun isPlaying(): Boolean {
        return player?.isPlaying ?: false
    }

    override fun seekTo(time: Long) {
        player?.seekTo(time.toInt())
    }

    override fun release() {
        releasePlayer()
        JZMediaInterface.SAVED_SURFACE = null
    }

    private fun releasePlayer() {
        player?.release()
        player = null
    }

    override fun getCurrentPosition(): Long {
        return player?.currentPosition?.toLong() ?: 0
    }

    override fun getDuration(): Long {
        return player?.duration?.toLong() ?: 0
    }

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        player?.setVolume(leftVolume, rightVolume)
    }

    override fun setSpeed(speed: Float) {
        val mp = player ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mp.playbackParams = mp.playbackParams.setSpeed(speed)
        }
    }

    override fun setSurface(surface: Surface) {
        player?.setSurface(surface)
    }

    /**
     * The first texture starts the player. Later textures (after a switch to or from full screen)
     * take over the saved one, so the picture carries on without preparing again.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        val saved = JZMediaInterface.SAVED_SURFACE
        if (saved == null) {
            JZMediaInterface.SAVED_SURFACE = surface
            prepare()
        } else {
            jzvd.textureView.setSurfaceTexture(saved)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    // Keeping the texture lets the next view reuse it.
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = false

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
