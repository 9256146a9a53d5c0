/*
 * Binds each WorksShowBean to an item_works_show cell with a Glide-loaded cover, a praise icon and
 * count, an author label and a play marker, and registers tv_like for item-child clicks.
 */
package com.drarivia.bdstudio.adapter

import android.widget.ImageView
import android.widget.TextView
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.WorksShowBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class WorksShowAdapter(data: MutableList<WorksShowBean>) :
    BaseQuickAdapter<WorksShowBean, BaseViewHolder>(R.layout.item_works_show, data) {


    override fun convert(helper: BaseViewHolder?, item: WorksShowBean?) {
        Glide.with(GLOBAL_CONTEXT).load(item?.cover).into(helper?.getView<ImageView>(R.id.iv_cover)!!)

        val textView = helper.getView<TextView>(R.id.tv_like)
        // The like icon is drawn at the text's start; is_praise equal to 1 picks the filled icon,
        // and any other value picks the plain one.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(if (item?.is_praise == 1) R.mipmap.icon_works_like_yes else R.mipmap.icon_works_like, 0, 0, 0)
        textView.text = item?.praises.toString()

        helper?.setText(R.id.tv_name, item?.nickname + "-作品")
            ?.addOnClickListener(R.id.tv_like)

        // The play icon appears only when work_type is the string "2".
        helper?.setVisible(R.id.iv_play, item?.work_type == "2")
    }
}
