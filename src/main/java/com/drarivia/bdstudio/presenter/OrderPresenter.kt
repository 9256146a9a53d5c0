/*
 * Fetches WeChat and Alipay payment order info, the recharge options and the recharge history, and
 * forwards each result to orderView. Only getRechargeItem reports failure: it overrides both
 * onError and onFailed. The other requests call the view only on success.
 */
package com.drarivia.bdstudio.presenter

import android.app.Activity

import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.RechargeHistoryBean
import com.drarivia.bdstudio.bean.RechargeItemBean
import com.drarivia.bdstudio.bean.WxOrderBean
import com.drarivia.bdstudio.network.HttpObservable
import com.drarivia.bdstudio.network.RetrofitHelper

import java.util.ArrayList
import java.util.HashMap

import com.drarivia.bdstudio.network.HttpObserver

class OrderPresenter(val orderView: OrderView){
    fun getWxOrderInfo(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getWxOrderInfo(map))
                .subscribe(object : HttpObserver<WxOrderBean>(activity) {
                    // The WeChat order bean may be null and is passed on unchecked.
                    override fun onSuccess(t: WxOrderBean?) {
                        orderView.onGetWxOrderInfoSuccess(t)
                    }
                })
    }

    fun getAliPayOrderInfo(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getAliPayOrderInfo(map))
                .subscribe(object : HttpObserver<String>(activity) {
                    // The Alipay order info comes back as a plain string and is forwarded
                    // unchanged, null included.
                    override fun onSuccess(t: String?) {
                        orderView.onGetAliPayOrderInfoSuccess(t)
                    }
                })
    }

    fun getRechargeItem(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getRechargeItem(map))
                .subscribe(object : HttpObserver<ArrayList<RechargeItemBean>>(activity) {
                    override fun onSuccess(t: ArrayList<RechargeItemBean>?) {
                        orderView.onGetRechargeItemListSuccess(t)
                    }

                    // The base handling runs first, then the view is told; both failure paths end
                    // in the same callback, so the view cannot tell them apart.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        orderView.onGetRechargeItemListFailed()
                    }

                    override fun onFailed() {
                        super.onFailed()
                        orderView.onGetRechargeItemListFailed()
                    }
                })
    }

    /**
     * No activity is passed here; the history list may be null.
     */
    fun getRechargeHistory(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getRechargeHistory(map))
                .subscribe(object : HttpObserver<BaseListBean<RechargeHistoryBean>>() {
                    override fun onSuccess(t: BaseListBean<RechargeHistoryBean>?) {
                        orderView.onGetRechargeHistoryListSuccess(t)
                    }
                })
    }
}
