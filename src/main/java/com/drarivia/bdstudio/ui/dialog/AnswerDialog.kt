/*
 * Shows a full-screen popup asking the user to record an audio answer to another user's question,
 * with the asker's avatar and a prompt that names them. Tapping the background or the close icon
 * dismisses it, and clicks on the card are consumed. Each recording the AudioButton finishes goes
 * to the AskListener along with the question id, the file path and the time.
 */
package com.drarivia.bdstudio.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.event.AskListener
import com.drarivia.bdstudio.ui.CustomView.AudioButton
import com.bumptech.glide.Glide
import com.lxj.xpopup.impl.FullScreenPopupView
import com.makeramen.roundedimageview.RoundedImageView

@SuppressLint("ViewConstructor")
class AnswerDialog(context: Context, questionId: String?, header: String?, askUser: String?, fromContent: String?, finishListener: AskListener) : FullScreenPopupView(context) {
    private var header: String? = null
    private var askUser: String? = null
    private var questionId: String? = null
    private var finishListener: AskListener? = null
    private var fromContent: String? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_answer
    }


    /**
     * The property initializers run first and store nulls, then this block overwrites them with
     * the constructor values; onCreate can only read these fields.
     */
    init {
        this.header = header
        this.askUser = askUser
        this.questionId = questionId
        this.finishListener = finishListener
        this.fromContent = fromContent
    }
    override fun onCreate() {
        super.onCreate()
        findViewById<ConstraintLayout>(R.id.bgClick).setOnClickListener(OnClickListener { dismiss() })
        findViewById<ImageView>(R.id.iv_closeDialog).setOnClickListener(OnClickListener {
            dismiss()

        })
        // Swallow clicks on the card so they don't reach the background
        findViewById<CardView>(R.id.cardView).setOnClickListener(OnClickListener {
        })
        Glide.with(GLOBAL_CONTEXT).load(header).into(
            findViewById<RoundedImageView>(R.id.iv_header)
        )
        val tv_desc = findViewById<TextView>(R.id.tv_desc)
        // A null askUser is put into the prompt as the literal text null.
        tv_desc.text = "回答“$askUser”小朋友遇到的问题"

        val iv_Answer = findViewById<AudioButton>(R.id.iv_Answer)
        // Each finished recording is passed on with questionId. The dialog is not dismissed here, so
        // several answers can be sent before it closes.
        iv_Answer.setOnFinishListener({ path, time ->
            finishListener?.onAnswerQuestion(questionId,path,time)
        })

    }
}
