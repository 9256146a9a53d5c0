/*
 * Binds each ReQuestion to an item_multiple_answer row that holds two view groups, one for the
 * question layout and one for the answer layout. The item's type picks the group: type 1 shows the
 * question side, and any other value, including a null item, shows the answer side. Child views
 * are registered for clicks and long clicks, so the owning screen gets them through the adapter's
 * child listeners.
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

class AnswerAdapter(data: List<ReQuestion>) :
    BaseQuickAdapter<ReQuestion, BaseViewHolder>(R.layout.item_multiple_answer, data) {
    override fun convert(helper: BaseViewHolder?, item: ReQuestion?) {
        val groupQ = helper!!.getView<Group>(R.id.groupQ)
        val groupA = helper.getView<Group>(R.id.groupA)
        // Rows are recycled, so both groups get their visibility set on every bind; otherwise a
        // previous row's layout could stay on screen.
        if (item != null && item.type == 1) {
            groupQ.visibility = View.VISIBLE
            groupA.visibility = View.GONE
            Glide.with(GLOBAL_CONTEXT)
                .load(item.avatar)
                .into(helper.getView<ImageView>(R.id.iv_headerQ))
            // Two apostrophes follow the qtime value, so a qtime of 12 shows as 12''.
            helper.setText(R.id.tv_timeQ, "${item.qtime}''")
                ?.setText(R.id.tv_titleQ, item.title)
            helper.addOnClickListener(R.id.ll_voiceQ, R.id.iv_ask)
        } else {
            groupQ.visibility = View.GONE
            groupA.visibility = View.VISIBLE
            Glide.with(GLOBAL_CONTEXT)
                .load(item?.avatar)
                .into(helper.getView<ImageView>(R.id.iv_headerA))
            helper.setText(R.id.tv_timeA, "${item?.qtime}''")
                ?.setText(R.id.tv_titleA, item?.nickname)
            helper.addOnClickListener(R.id.ll_voiceA)
            // On the answer side, iv_ask responds to a long press instead of a click.
            helper.addOnLongClickListener(R.id.iv_ask)
        }
    }
}
