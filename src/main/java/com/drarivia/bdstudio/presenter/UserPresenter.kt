/*
 * Sends user, account, honor, study-history, evaluation, advert and payment requests, and reports
 * each result to a UserView. Each method passes a request from RetrofitHelper.dataManager through
 * HttpObservable.getObservable. It then subscribes an anonymous HttpObserver whose onSuccess hands
 * the possibly null result to the matching view callback. Only some methods override onFailed and
 * onError to send a failure callback. In the rest, failure handling is left to the HttpObserver
 * base class. The caller builds the request map, and the methods that take an Activity pass it to
 * the observer's constructor.
 */
package com.drarivia.bdstudio.presenter

import android.app.Activity

import com.drarivia.bdstudio.bean.AdvertBean
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.EvaluatingOrderBean
import com.drarivia.bdstudio.bean.HonorItemBean
import com.drarivia.bdstudio.bean.HonorSeriesBean
import com.drarivia.bdstudio.bean.StepBean
import com.drarivia.bdstudio.bean.StudyHistoryBean
import com.drarivia.bdstudio.bean.ThinkingTreeBean
import com.drarivia.bdstudio.bean.UserBean
import com.drarivia.bdstudio.bean.VersionBean
import com.drarivia.bdstudio.bean.WxOrderBean
import com.drarivia.bdstudio.network.HttpObservable
import com.drarivia.bdstudio.network.RetrofitHelper

import java.util.HashMap

import com.drarivia.bdstudio.network.HttpObserver

/**
 * The only state is the view reference. No subscription is stored, so nothing in this class can
 * cancel a request once it is sent.
 */
class UserPresenter(private val userView: UserView) {

    /**
     * The view is told only about success. On failure or error, whatever the base observer does is
     * the only effect.
     */
    fun getUserInfo(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getUserInfo(map))
                .subscribe(object : HttpObserver<UserBean>() {
                    override fun onSuccess(t: UserBean?) {
                        userView.onGetUserInfoSuccess(t)
                    }
                })
    }

    fun getAppVersion(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getAppVersion(map))
                .subscribe(object : HttpObserver<BaseListBean<VersionBean>>() {
                    override fun onSuccess(t: BaseListBean<VersionBean>?) {
                        // The first entry counts as the current version only when the list reports
                        // a positive total. For example, total 0 or a null body goes to the failed
                        // callback, and total 3 delivers data[0].
                        if (t != null && t.total > 0) {
                            userView.onGetAppVersionSuccess(t.data[0])
                        } else {
                            userView.onGetAppVersionFailed()
                        }
                    }

                    // Server-side failure and transport error both call super first and then the
                    // same failed callback, so the view cannot tell them apart.
                    override fun onFailed() {
                        super.onFailed()
                        userView.onGetAppVersionFailed()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        userView.onGetAppVersionFailed()
                    }
                })
    }

    /**
     * The response is typed Any and its value is ignored. The view gets only a success or failure
     * signal, with no data.
     */
    fun setUserHeader(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.setUserHeader(map))
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSuccess(t: Any?) {
                        userView.onSetUserHeaderSuccess()
                    }

                    override fun onFailed() {
                        super.onFailed()
                        userView.onSetUserHeaderFailed()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        userView.onSetUserHeaderFailed()
                    }
                })
    }

    /**
     * Success only. A failed step request sends no callback to the view.
     */
    fun getStep(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getStep(map))
                .subscribe(object : HttpObserver<BaseListBean<StepBean>>() {
                    override fun onSuccess(t: BaseListBean<StepBean>?) {
                        userView.onGetStepSuccess(t)
                    }
                })
    }

    /**
     * Success only. The possibly null ThinkingTreeBean is forwarded unchanged.
     */
    fun getThinkingTreeInfo(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getThinkingTreeInfo(map))
                .subscribe(object : HttpObserver<ThinkingTreeBean>() {
                    override fun onSuccess(t: ThinkingTreeBean?) {
                        userView.onGetThinkingTreeInfoSuccess(t)
                    }
                })
    }

    /**
     * Success only, unlike getHonorItemList below, which also reports failures.
     */
    fun getHonorSeriesList(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getHonorSeriesList(map))
                .subscribe(object : HttpObserver<BaseListBean<HonorSeriesBean>>() {
                    override fun onSuccess(t: BaseListBean<HonorSeriesBean>?) {
                        userView.onGetHonorSeriesListSuccess(t)
                    }
                })
    }

    /**
     * Unlike the series list, this request reports both failure paths, so the view can react when
     * the item list does not load.
     */
    fun getHonorItemList(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getHonorItemList(map))
                .subscribe(object : HttpObserver<BaseListBean<HonorItemBean>>() {
                    override fun onSuccess(t: BaseListBean<HonorItemBean>?) {
                        userView.onGetHonorItemListSuccess(t)
                    }

                    override fun onFailed() {
                        super.onFailed()
                        userView.onGetHonorItemListFailed()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        userView.onGetHonorItemListFailed()
                    }
                })
    }

    /**
     * The Activity goes to the HttpObserver constructor, unlike the requests above that use the
     * no-argument constructor. Both failure paths report onCreateChildAccountFailed.
     */
    fun createChildAccount(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.createChildAccount(map))
                .subscribe(object : HttpObserver<Any>(activity) {
                    override fun onSuccess(t: Any?) {
                        userView.onCreateChildAccountSuccess()
                    }

                    override fun onFailed() {
                        super.onFailed()
                        userView.onCreateChildAccountFailed()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        userView.onCreateChildAccountFailed()
                    }
                })
    }

    /**
     * The onFailed and onError overrides only call super, so they behave the same as not
     * overriding them. The view hears about success and nothing else.
     */
    fun modifyChildPwd(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.modifyChildPwd(map))
                .subscribe(object : HttpObserver<Any>(activity) {
                    override fun onSuccess(t: Any?) {
                        userView.onModifyChildPwdSuccess()
                    }

                    override fun onFailed() {
                        super.onFailed()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    /**
     * Same pattern as modifyChildPwd: the failure overrides only call super, and only success
     * reaches the view.
     */
    fun findChildPwd(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.findChildPwd(map))
                .subscribe(object : HttpObserver<Any>(activity) {
                    override fun onSuccess(t: Any?) {
                        userView.onFindChildPwdSuccess()
                    }

                    override fun onFailed() {
                        super.onFailed()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    /**
     * This request is built without an Activity. Its failure overrides only delegate to super, so
     * the view sees success alone.
     */
    fun getStudyHistory(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getStudyHistory(map))
                .subscribe(object : HttpObserver<BaseListBean<StudyHistoryBean>>() {
                    override fun onSuccess(t: BaseListBean<StudyHistoryBean>?) {
                        userView.onGetStudyHistorySuccess(t)
                    }

                    override fun onFailed() {
                        super.onFailed()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    /**
     * The response value is ignored, and only success is signalled to the view.
     */
    fun exchangeCourse(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.exchangeCourse(map))
                .subscribe(object : HttpObserver<Any>(activity) {
                    override fun onSuccess(t: Any?) {
                        userView.onExchangeCourseSuccess()
                    }
                })
    }

    /**
     * The String result is passed through unparsed. Interpreting it is up to the view.
     */
    fun getEvaluationPurchased(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getEvaluationPurchased(map))
                .subscribe(object : HttpObserver<String>(activity) {
                    override fun onSuccess(t: String?) {
                        userView.onGetEvaluationPurchasedSuccess(t)
                    }
                })
    }

    /**
     * The service method called is getEvaluatingOrderInfo, while the presenter and view callback
     * use the name getEvaluationOrderInfo.
     */
    fun getEvaluationOrderInfo(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getEvaluatingOrderInfo(map))
                .subscribe(object : HttpObserver<EvaluatingOrderBean>(activity) {
                    override fun onSuccess(t: EvaluatingOrderBean?) {
                        userView.onGetEvaluationOrderInfoSuccess(t)
                    }
                })
    }

    /**
     * This reports to the same callback as payActivityOrderAlipay. The view cannot tell from the
     * callback which kind of order produced the String.
     */
    fun payEvaluatingOrderAlipay(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.payEvaluatingOrderAlipay(map))
                .subscribe(object : HttpObserver<String>(activity) {
                    override fun onSuccess(t: String?) {
                        userView.onGetEvaluationOrActivityAliPayOrderInfoSuccess(t)
                    }
                })
    }

    /**
     * This reports to the same Wx callback as payActivityOrderWx, so both order kinds arrive at
     * one handler.
     */
    fun payEvaluatingOrderWx(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.payEvaluatingOrderWx(map))
                .subscribe(object : HttpObserver<WxOrderBean>(activity) {
                    override fun onSuccess(t: WxOrderBean?) {
                        userView.onGetEvaluationOrActivityWxOrderInfoSuccess(t)
                    }
                })
    }

    /**
     * Success only. The String is forwarded as is.
     */
    fun getEvaluationCode(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getEvaluationCode(map))
                .subscribe(object : HttpObserver<String>(activity) {
                    override fun onSuccess(t: String?) {
                        userView.onGetEvaluationCodeSuccess(t)
                    }
                })
    }

    /**
     * This has no Activity, while getAdvertDetail has one. Both report to the same
     * onGetAdvertSuccess and onGetAdvertFailed pair.
     */
    fun getAdvert(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getAdvert(map))
                .subscribe(object : HttpObserver<AdvertBean>() {
                    override fun onSuccess(t: AdvertBean?) {
                        userView.onGetAdvertSuccess(t)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        userView.onGetAdvertFailed()
                    }

                    override fun onFailed() {
                        super.onFailed()
                        userView.onGetAdvertFailed()
                    }
                })
    }

    /**
     * The detail response uses the same view callbacks as the advert list request. A view that
     * issues both must track which request is outstanding.
     */
    fun getAdvertDetail(map: HashMap<String, Any>,activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getAdvertDetail(map))
                .subscribe(object : HttpObserver<AdvertBean>(activity) {
                    override fun onSuccess(t: AdvertBean?) {
                        userView.onGetAdvertSuccess(t)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        userView.onGetAdvertFailed()
                    }

                    override fun onFailed() {
                        super.onFailed()
                        userView.onGetAdvertFailed()
                    }
                })
    }


    /**
     * The String result goes to the callback shared with payEvaluatingOrderAlipay.
     */
    fun payActivityOrderAlipay(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.payActivityOrderAlipay(map))
                .subscribe(object : HttpObserver<String>(activity) {
                    override fun onSuccess(t: String?) {
                        userView.onGetEvaluationOrActivityAliPayOrderInfoSuccess(t)
                    }
                })
    }

    /**
     * The WxOrderBean goes to the callback shared with payEvaluatingOrderWx.
     */
    fun payActivityOrderWx(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.payActivityOrderWx(map))
                .subscribe(object : HttpObserver<WxOrderBean>(activity) {
                    override fun onSuccess(t: WxOrderBean?) {
                        userView.onGetEvaluationOrActivityWxOrderInfoSuccess(t)
                    }
                })
    }

    /**
     * The response value is ignored, and only success is reported.
     */
    fun exchangeActivityCard(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.exchangeActivityCard(map))
                .subscribe(object : HttpObserver<Any>(activity) {
                    override fun onSuccess(t: Any?) {
                        userView.onExchangeActivityCardSuccess()
                    }
                })
    }
}
