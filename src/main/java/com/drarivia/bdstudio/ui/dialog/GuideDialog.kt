/*
 * Walks the user through a list of guide steps one at a time, each with text, optional character
 * images, an optional pointer arrow and a voice clip. showGuide renders the step at curIndex and
 * starts its audio through MediaPlay. The clip's completion callback removes that step's arrow,
 * advances curIndex and calls showGuide again, so steps advance only when audio finishes. Past the
 * last step the popup dismisses, and onDismiss notifies dialogDismissListener and releases the
 * player.
 */
package com.drarivia.bdstudio.ui.dialog

import android.app.Activity
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.GuideBean
import com.drarivia.bdstudio.event.DialogDismissListener
import com.drarivia.bdstudio.util.audio.MediaPlay
import com.lxj.xpopup.impl.FullScreenPopupView

/**
 * @param dataList 如果voiceRemotePath和 voiceRes 既存在又为空则`IllegalArgumentException`
 */
class GuideDialog(
    context: Activity,
    private var dataList: ArrayList<GuideBean>,
    private var dialogDismissListener: DialogDismissListener? = null
) : FullScreenPopupView(context) {

    /**
     * Selects which character images a step shows; NONE keeps the text and background, while
     * NO_VIEW hides those too.
     */
    enum class TYPE {
        ELEPHANT, RABBIT, NONE,
        NO_VIEW // 不显示任何控件
    }

    /**
     * Side of positionView where the pointer arrow goes; only LEFT and RIGHT set an image and
     * position for it.
     */
    enum class Direction {
        LEFT,RIGHT,
        UP,DOWN
    }


    /**
     * Index of the step being shown; it only grows, from the audio completion callback.
     */
    private var curIndex = 0

    override fun onCreate() {
        super.onCreate()
        showGuide()
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }


    private fun showGuide() {
        // An empty list, or an index past the end, goes straight to dismiss.
        if (dataList.size > curIndex) {
            // 检查argument，如果两个参数都存在或者都为空则抛异常
            if (dataList[curIndex].voiceRemotePath == null ||
                dataList[curIndex].voiceRes == null
            ) {
                // condition correct
            } else throw IllegalArgumentException("argument 'voiceRemotePath' and 'voiceRes' can't set both")
            // Together with the check above, this requires exactly one audio source per step.
            if (dataList[curIndex].voiceRemotePath != null ||
                dataList[curIndex].voiceRes != null
            ) {
                // condition correct
            } else throw IllegalArgumentException("argument 'voiceRemotePath' and 'voiceRes' can't set null both")

            // Resets all four views to visible first, because an earlier NONE or NO_VIEW step may
            // have hidden them.
            findViewById<ImageView>(R.id.iv_ipName).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_ip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_guideContent).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.bg_guide).visibility = View.VISIBLE
            when (dataList[curIndex].type) {
                TYPE.ELEPHANT -> {
                    findViewById<ImageView>(R.id.iv_ipName).setImageResource(R.mipmap.ic_title_elephant)
                    findViewById<ImageView>(R.id.iv_ip).setImageResource(R.mipmap.ip_elephant)
                }
                TYPE.RABBIT -> {
                    findViewById<ImageView>(R.id.iv_ipName).setImageResource(R.mipmap.ic_title_rabbit)
                    findViewById<ImageView>(R.id.iv_ip).setImageResource(R.mipmap.ip_rabbit)
                }
                TYPE.NONE -> {
                    findViewById<ImageView>(R.id.iv_ipName).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_ip).visibility = View.GONE

                }
                TYPE.NO_VIEW -> {
                    findViewById<ImageView>(R.id.iv_ipName).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_ip).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_guideContent).visibility = View.GONE
                    findViewById<ImageView>(R.id.bg_guide).visibility = View.GONE
                }
            }
            findViewById<TextView>(R.id.tv_guideContent).text = dataList[curIndex].guideContent ?: ""
            // 用来指向
            var imageView: ImageView? = null

            // The arrow is created with GLOBAL_CONTEXT and added to fl_container. It is kept in
            // imageView so the completion listener removes the same view later.
            if (dataList[curIndex].positionView != null) {
                imageView = dataList[curIndex].positionView?.let {
                    val view = ImageView(GLOBAL_CONTEXT)
                    when (dataList[curIndex].direction) {
                        Direction.LEFT -> {
                            view.setImageResource(R.mipmap.icon_guide_left)
                            // For example, with positionView.left at 300 and offsetX 10, x is 300
                            // - 117 - 10 = 173. In both directions, y is the target's y plus 80
                            // plus offsetY.
                            view.x = it.left - 117f - dataList[curIndex].offsetX
                            view.y = it.y + 80f + dataList[curIndex].offsetY
                        }
                        Direction.RIGHT -> {
                            view.setImageResource(R.mipmap.icon_guide_right)
                            view.x = it.right + dataList[curIndex].offsetX
                            view.y = it.y + 80f + dataList[curIndex].offsetY

                        }
                        else -> {}
                    }

                    findViewById<ConstraintLayout>(R.id.fl_container).addView(view)
                    view
                }

            }
            // Checks positionView before curIndex is incremented, so it refers to the step whose
            // arrow was added, then shows the next step.
            val listener = MediaPlayer.OnCompletionListener {
                if (dataList[curIndex].positionView != null) {
                    findViewById<ConstraintLayout>(R.id.fl_container).removeView(
                        imageView
                    )
                }

                curIndex++
                showGuide()
            }
            MediaPlay.playAudio(
                dataList[curIndex].voiceRemotePath,
                listener,
                dataList[curIndex].voiceRes
            )


        } else {
            dismiss()
        }
    }

    /**
     * Reached from the close icon or after the last step, and stops playback with
     * MediaPlay.onRelease.
     */
    override fun onDismiss() {
        super.onDismiss()
        dialogDismissListener?.onEndListener()
        MediaPlay.onRelease()

    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_guide
    }
}
