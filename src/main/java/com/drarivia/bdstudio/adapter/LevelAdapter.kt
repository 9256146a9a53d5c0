/*
 * Shows one item_level row per LevelBean. Each row has a 1-based number, a lock icon for paid
 * levels that have not been bought, and at most one of two state markers chosen from pass_state.
 */
package com.drarivia.bdstudio.adapter

import android.view.View
import android.widget.ImageView
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.LevelBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class LevelAdapter(data: List<LevelBean>) :
    BaseQuickAdapter<LevelBean, BaseViewHolder>(R.layout.item_level, data) {

    override fun convert(helper: BaseViewHolder?, item: LevelBean?) {
        // The number comes from the row position, not the bean. For example, layoutPosition 0
        // shows "1".
        helper?.setText(R.id.tv_levelNum,"${helper.layoutPosition+1}")

        val pass = item?.pass_state
        val lock = helper?.getView<ImageView>(R.id.iv_lock)
        // The lock is shown only when charge is "1" and is_buy is anything other than "1". A null
        // item makes item?.charge null, so the lock is hidden.
        if (item?.charge=="1"&&item.is_buy!="1"){
            lock
                .run {
                    this!!.visibility = View.VISIBLE
                }
        }else{
            lock
                .run {
                    this!!.visibility = View.GONE
                }
        }
        val light = helper?.getView<ImageView>(R.id.iv_light)
        val finished = helper?.getView<ImageView>(R.id.iv_finished)
        // Both markers are reset to GONE before the check, so a recycled row cannot keep the
        // marker of the level it showed before.
        light
            .run{
                this!!.visibility = View.GONE
            }
        finished
            .run{
                this!!.visibility = View.GONE
            }
        // A pass_state of 2 shows the light marker and 3 shows the finished marker. Any other
        // value, including null, leaves both hidden.
        if (pass == 2)
        light
            .run{
                this!!.visibility = View.VISIBLE
            }
        else if (pass == 3)
        finished
            .run{
                this!!.visibility = View.VISIBLE
            }
    }

}
