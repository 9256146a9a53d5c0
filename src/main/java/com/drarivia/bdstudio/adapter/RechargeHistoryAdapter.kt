/*
 * Fills each item_recharge_history row from a RechargeHistoryBean: title, coin count, price text
 * and time.
 */
package com.drarivia.bdstudio.adapter

import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.RechargeHistoryBean
import com.drarivia.bdstudio.util.getYuanFromFen
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RechargeHistoryAdapter(data: List<RechargeHistoryBean>) :
    BaseQuickAdapter<RechargeHistoryBean,BaseViewHolder>(R.layout.item_recharge_history, data) {

    override fun convert(helper: BaseViewHolder?, item: RechargeHistoryBean?) {
        // The price text is the result of getYuanFromFen applied to item_price. coin_nums is
        // templated, so a null value shows "null".
        helper?.setText(R.id.tv_name,item?.item_title)
                ?.setText(R.id.tv_rechargeNum,"${item?.coin_nums}")
                ?.setText(R.id.tv_price, getYuanFromFen(item?.item_price))
                ?.setText(R.id.tv_rechargeTime,item?.ctime)
    }

}
