/*
 * Renders each ReQuestion as either a question row or an answer row in one item_question layout.
 * The two are switched by toggling the groupQ and groupA constraint groups, and each kind
 * registers its own clickable views.
 */
package com.drarivia.bdstudio.adapter

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.Group
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.ReQuestion
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class QuestionAdapter(data: List<ReQuestion>) :
    BaseQuickAdapter<ReQuestion, BaseViewHolder>(R.layout.item_question, data) {

    override fun convert(helper: BaseViewHolder?, item: ReQuestion?) {
        val questionGroup = helper!!.getView<Group>(R.id.groupQ)
        val answerGroup = helper.getView<Group>(R.id.groupA)

        val iv_push = helper.getView<ImageView>(R.id.iv_push)
        // A type of 1 means a question row. Every other type, and a null item, falls to the answer
        // branch.
        if (item?.type == 1) {
            questionGroup?.visibility = View.VISIBLE
            answerGroup?.visibility = View.GONE
            // The duration is qtime followed by two single quotes. For example, a qtime of 12
            // shows 12''.
            helper.setText(R.id.tv_timeQ, "${item.qtime}''")
            helper.addOnClickListener(R.id.ll_voiceQ,R.id.iv_push)
            // When is_help is "1", the push button becomes INVISIBLE, so it keeps its space in the
            // layout. Otherwise it is shown.
            if (item.is_help=="1")
                iv_push?.visibility=View.INVISIBLE
            else
                iv_push?.visibility=View.VISIBLE
        } else {
            questionGroup?.visibility = View.GONE
            answerGroup?.visibility = View.VISIBLE
            // The answer branch must hide iv_push explicitly, because a recycled row may have
            // shown it as a question.
            iv_push?.visibility=View.GONE
            Glide
                .with(GLOBAL_CONTEXT)
                .load(item?.avatar)
                .into(helper.getView<ImageView>(R.id.iv_headerA))
            // A null item or nickname prints "null" inside the fixed title. ll_voiceR is
            // registered for child clicks here, as ll_voiceQ and iv_push are for questions.
            helper.setText(R.id.tv_timeA, "${item?.qtime}''")
                ?.setText(R.id.tv_titleA, "听听“${item?.nickname}”小朋友的解答")
                ?.addOnClickListener(R.id.ll_voiceR)
        }
    }

}
