/*
 * Plays a video fullscreen by attaching a new player directly to the activity's decor view,
 * optionally with a question-recording overlay above it. State lives in the companion and is
 * shared by every instance. The listener passed to the five-argument entry point also receives
 * completion events from any MyJzvd. curState carries the playback state from the start of a
 * recording to its end so that playback can be restored afterwards.
 */
package com.drarivia.bdstudio.ui.CustomView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import cn.jzvd.JZDataSource
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.event.VideoListener
import com.drarivia.bdstudio.media.JZMediaAliyun

class MyJzvd:JzvdStd{
    companion object {
        var videoListener: VideoListener? = null
        var curState: Int = 0
        //调用这个方法全屏
        fun startFullscreenDirectly(context: Context?, _class: Class<*>, url: String?, title: String?,videoListener: VideoListener?) {
            // The listener stays stored until the next call through this overload, and the
            // two-argument overload reuses whatever is stored.
            this.videoListener = videoListener
            startFullscreenDirectly(context, _class, JZDataSource(url, title))
        }

        fun startFullscreenDirectly(context: Context?, _class: Class<*>,
                                    jzDataSource: JZDataSource?) {

            JZUtils.hideStatusBar(context)
            JZUtils.setRequestedOrientation(context, Jzvd.FULLSCREEN_ORIENTATION)
            JZUtils.hideSystemUI(context)

            val vg = JZUtils.scanForActivity(context).window.decorView as ViewGroup
            try {
                // The class must expose a constructor that takes only a Context; otherwise
                // reflection throws, and the catch below only prints the trace after the screen
                // has already been switched to fullscreen.
                val constructor = _class.getConstructor(Context::class.java)
                val jzvd = constructor.newInstance(context) as Jzvd
                vg.addView(jzvd, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                if(videoListener!=null) {
                    val question = LayoutInflater.from(context).inflate(R.layout.view_my_video, null)
                    // Added after the player, so the overlay is drawn on top of it.
                    vg.addView(question, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    videoListener?.onRecordButtonShow(question.findViewById<AudioButton>(R.id.bt_question))
                    question.findViewById<AudioButton>(R.id.bt_question).setOnStartListener(object : AudioButton.onStartListener {
                        override fun startRecord() {
                            if(Jzvd.CURRENT_JZVD!=null){
                                // Saves the state at the start of recording; if the video was not
                                // paused, clicking the start button toggles it to paused for the
                                // recording.
                                curState = Jzvd.CURRENT_JZVD.state
                                if(curState != Jzvd.STATE_PAUSE){
                                    jzvd.startButton .performClick()
                                }
                            }
                        }
                    })
                    question.findViewById<AudioButton>(R.id.bt_question).setOnFinishListener(object :AudioButton.onFinishListener{
                        override fun finishRecord(url: String, length: Float) {
                            if(Jzvd.CURRENT_JZVD!=null){
                                // Clicks again only when the earlier click paused playback, which
                                // resumes it, while a video the user had paused stays paused. The
                                // recording is reported only while a current player exists.
                                if(curState != Jzvd.STATE_PAUSE){
                                    jzvd.startButton .performClick()
                                }
                                videoListener?.onRecordQuestion(url,length)
                            }
                        }

                    })
                }
                jzvd.setMediaInterface(JZMediaAliyun::class.java)
                // The player is set up in fullscreen mode with the Aliyun media class, and its
                // progress is reset before playback starts.
                jzvd.setUp(jzDataSource, Jzvd.SCREEN_FULLSCREEN, JZMediaAliyun::class.java)
                jzvd.resetProgressAndTime()
                jzvd.startVideo()
            } catch (e: java.lang.InstantiationException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    constructor(context: Context):super(context)

    constructor(context: Context, attrs: AttributeSet?):super(context,attrs)


    override fun onCompletion() {
        super.onCompletion()
        videoListener?.onCompletion()
    }

    override fun reset() {
        super.reset()

    }
}
