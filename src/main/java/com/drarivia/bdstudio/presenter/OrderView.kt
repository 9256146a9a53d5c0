/*
 * Callbacks for OrderPresenter, each with an empty default body. onGetRechargeItemListFailed is
 * the only failure callback, and it covers both error paths of the recharge-item request.
 */
package com.drarivia.bdstudio.presenter

import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.RechargeHistoryBean
import com.drarivia.bdstudio.bean.RechargeItemBean
import com.drarivia.bdstudio.bean.WxOrderBean

import java.util.ArrayList

interface OrderView{
    fun onGetWxOrderInfoSuccess(data: WxOrderBean?){}
    fun onGetAliPayOrderInfoSuccess(data: String?){}
    fun onGetRechargeItemListSuccess(listData: ArrayList<RechargeItemBean>?){}
    fun onGetRechargeItemListFailed(){}
    fun onGetRechargeHistoryListSuccess(listData: BaseListBean<RechargeHistoryBean>?){}
}
