/*
 * Lists the outcome callbacks that TaskPresenter invokes for each of its requests.
 */
package com.drarivia.bdstudio.presenter

import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.RewardBean
import com.drarivia.bdstudio.bean.SubjectItemBean

/**
 * Every method has an empty default body, so an implementer overrides only the outcomes it
 * handles.
 */
interface TaskView {

    fun onGetSubjectListSuccess( listData: BaseListBean<SubjectItemBean>?){}

    fun onCommitGradeSuccess(rewardBean: RewardBean?){}

    fun onCommitGradeFailed(){}

    fun onPutUserWorkSuccess(rewardBean: RewardBean?){}

    fun onPutUserWorkFailed(){}

    fun onPutUserQuestionSuccess(rewardBean: RewardBean?){}

    fun onPutUserQuestionFailed(){}
    fun onUpdateMyWorkFailed(){}

    fun onUpdateMyWorkSuccess(){}
}
