/*
 * Fills each item_course_appraise row from an Appraise: Glide loads the avatar into iv_userLogo,
 * and three text views show the user name, the time and the appraise text.
 */
package com.drarivia.bdstudio.adapter

import android.widget.ImageView
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.Appraise
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AppraiseListAdapter(data: MutableList<Appraise>)
    : BaseQuickAdapter<Appraise, BaseViewHolder>(R.layout.item_course_appraise, data) {
    override fun convert(helper: BaseViewHolder?, item: Appraise?) {
        Glide.with(GLOBAL_CONTEXT).load(item?.avatar).into(helper!!.getView<ImageView>(R.id.iv_userLogo))
        // When the item is null, each text field is null and its view shows no text.
        helper.setText(R.id.tv_user, item?.user_name)
            .setText(R.id.tv_appraiseTime, item?.ctime)
            .setText(R.id.tv_appraiseContent, item?.appraise)
    }
}
