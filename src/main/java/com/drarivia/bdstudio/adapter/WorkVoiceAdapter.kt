/*
 * Shows each WorkVoiceBean's time followed by a ″ mark in an item_work_voice row, and registers
 * iv_delete so the host's item-child click listener receives delete taps.
 */
package com.drarivia.bdstudio.adapter

import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.WorkVoiceBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class WorkVoiceAdapter(data: MutableList<WorkVoiceBean>) :
    BaseQuickAdapter<WorkVoiceBean, BaseViewHolder>(R.layout.item_work_voice, data) {
    override fun convert(helper: BaseViewHolder?, item: WorkVoiceBean?) {

        helper?.setText(R.id.tv_voiceTime, item?.time.toString() + "″")
            ?.addOnClickListener(R.id.iv_delete)
    }
}
