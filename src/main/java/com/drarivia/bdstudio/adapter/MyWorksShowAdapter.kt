/*
 * Binds each WorksShowBean to an item_works_show card. Glide loads the cover image, and the card
 * shows a like icon and count, the nickname with a fixed suffix, and a play icon for one work
 * type.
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

class MyWorksShowAdapter(data: List<WorksShowBean>) :
    BaseQuickAdapter<WorksShowBean,BaseViewHolder>(R.layout.item_works_show, data) {

    override fun convert(helper: BaseViewHolder?, item: WorksShowBean?) {
        val cover = helper?.getView<ImageView>(R.id.iv_header)
        Glide
            .with(GLOBAL_CONTEXT)
            .load(item?.cover)
            .into(cover!!)
        // An is_praise of 1 picks the icon_works_like_yes drawable and any other value picks
        // icon_works_like. The drawable goes at the start side, with none elsewhere.
        helper!!.getView<TextView>(R.id.tv_like)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(if (item?.is_praise==1) R.mipmap.icon_works_like_yes else R.mipmap.icon_works_like,0,0,0)
        helper.getView<TextView>(R.id.tv_like)
            .text = "${item?.praises}"
        // The nickname is templated, so a null item or nickname shows the text "null" before the
        // suffix.
        helper.setText(R.id.tv_name,"${item?.nickname}-作品")
        // The play icon is visible only when work_type is the string "2".
        helper.setVisible(R.id.iv_playIcon,item?.work_type=="2")
    }

}
