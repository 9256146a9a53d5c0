/*
 * Binds each RechargeItemBean to an item_recharge row. The row shows the title, the coin count
 * after a fixed prefix, a price derived from item_price, and a Glide-loaded image. A bonus badge
 * appears only when get_coin is positive.
 */
package com.drarivia.bdstudio.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.RechargeItemBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.math.BigDecimal

class RechargeItemAdapter(data: List<RechargeItemBean>) :
    BaseQuickAdapter<RechargeItemBean, BaseViewHolder>(R.layout.item_recharge, data) {

    override fun convert(helper: BaseViewHolder?, item: RechargeItemBean?) {
        helper?.setText(R.id.tv_name, item?.item_title)
                ?.setText(R.id.tv_rechargeNum, "白丁币${item?.coin_nums}")
                ?.setText(R.id.tv_money, "${item?.item_price!!.toBigDecimal().divide(BigDecimal(100)).toString()}元")


        Glide
                .with(GLOBAL_CONTEXT)
                .load(item?.url)
                .into(helper!!.getView<ImageView>(R.id.iv_goods))


        val give = helper.getView<ImageView>(R.id.iv_give)
        val give_num = helper.getView<TextView>(R.id.tv_give)

        // get_coin is parsed as a BigDecimal and truncated by toInt. So "0.5" becomes 0 and hides
        // the badge, "3" shows it with the raw text, and a non-numeric string throws
        // NumberFormatException.
        if (item?.get_coin!!.toBigDecimal().toInt() >0){
            give?.visibility = View.VISIBLE
            give_num?.visibility = View.VISIBLE
            give_num?.text = item?.get_coin
        }else{
            give?.visibility = View.GONE
            give_num?.visibility = View.GONE
        }

    }
}
