/*
 * Lists the callbacks that UserPresenter reports results to. Every method has an empty default
 * body, so a screen overrides only the callbacks for the requests it makes. Data parameters are
 * nullable because the presenter forwards the observer's nullable result unchanged.
 */
package com.drarivia.bdstudio.presenter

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

interface UserView {

    fun onGetUserInfoSuccess(userBean: UserBean?) {}

    /**
     * This receives only the first list entry, and only after the presenter has checked that the
     * total is positive.
     */
    fun onGetAppVersionSuccess(data: VersionBean?) {}

    /**
     * This is called for an empty or null version list as well as for failure or error.
     */
    fun onGetAppVersionFailed() {}

    fun onSetUserHeaderSuccess() {}

    fun onSetUserHeaderFailed() {}

    fun onGetStepSuccess(listData: BaseListBean<StepBean>?) {}

    fun onGetThinkingTreeInfoSuccess(data: ThinkingTreeBean?) {}

    fun onGetHonorSeriesListSuccess(listData: BaseListBean<HonorSeriesBean>?) {}

    fun onGetHonorItemListSuccess(listData: BaseListBean<HonorItemBean>?) {}

    fun onGetHonorItemListFailed() {}

    fun onCreateChildAccountSuccess() {}

    fun onCreateChildAccountFailed() {}

    fun onModifyChildPwdSuccess() {}

    fun onFindChildPwdSuccess() {}

    fun onGetStudyHistorySuccess(listData: BaseListBean<StudyHistoryBean>?) {}

    fun onExchangeCourseSuccess() {}

    fun onGetEvaluationPurchasedSuccess(result: String?) {}

    fun onGetEvaluationOrderInfoSuccess(result: EvaluatingOrderBean?) {}

    /**
     * This is shared by the evaluation and activity Alipay requests.
     */
    fun onGetEvaluationOrActivityAliPayOrderInfoSuccess(result: String?) {}

    /**
     * This is shared by the evaluation and activity Wx payment requests.
     */
    fun onGetEvaluationOrActivityWxOrderInfoSuccess(result: WxOrderBean?) {}

    fun onGetEvaluationCodeSuccess(result: String?) {}

    /**
     * This is shared by getAdvert and getAdvertDetail.
     */
    fun onGetAdvertSuccess(advertBean: AdvertBean?) {}

    fun onGetAdvertFailed() {}

    fun onExchangeActivityCardSuccess() {}

}
