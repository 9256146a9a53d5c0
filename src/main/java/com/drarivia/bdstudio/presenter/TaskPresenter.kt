/*
 * Sends task-related requests through RetrofitHelper.dataManager, wraps each in
 * HttpObservable.getObservable, and subscribes an anonymous HttpObserver that reports the outcome
 * to the TaskView given at construction. No method returns anything; results reach the caller only
 * later, through view callbacks. Methods that take an Activity pass it to the HttpObserver
 * constructor, and the rest use its no-argument constructor.
 */
package com.drarivia.bdstudio.presenter

import android.app.Activity

import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.RewardBean
import com.drarivia.bdstudio.bean.SubjectItemBean
import com.drarivia.bdstudio.network.HttpObservable
import com.drarivia.bdstudio.network.RetrofitHelper

import com.drarivia.bdstudio.network.HttpObserver

import java.util.HashMap

/**
 * taskView is the only state, and every request shares it. Nothing here orders, tracks or cancels
 * calls, so several requests can be pending at once.
 */
class TaskPresenter(private val taskView: TaskView) {

    /**
     * Only success reaches the view, with the possibly null body passed through unchanged. With no
     * onFailed or onError override, a failure triggers only HttpObserver's own handling and the
     * view gets no callback.
     */
    fun getSubjectList(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getSubjectList(map))
            .subscribe(object :HttpObserver<BaseListBean<SubjectItemBean>>(){
                override fun onSuccess(t: BaseListBean<SubjectItemBean>?) {
                    taskView.onGetSubjectListSuccess(t)
                }

            })
    }

    fun commitScore(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.commitScore(map))
            .subscribe(object :HttpObserver<RewardBean>(activity){
                override fun onSuccess(t: RewardBean?) {
                    taskView.onCommitGradeSuccess(t)
                }

                // super runs first so HttpObserver's base handling happens before the view is
                // told.
                override fun onFailed() {
                    super.onFailed()
                    taskView.onCommitGradeFailed()
                }

                // A thrown error and a reported failure end in the same callback, so the view
                // cannot tell them apart.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    taskView.onCommitGradeFailed()
                }
            })
    }

    /**
     * Differs from putUserWorkVideo only in passing the activity to HttpObserver.
     */
    fun putUserWork(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.putUserWork(map))
            .subscribe(object :HttpObserver<RewardBean>(activity){
                override fun onSuccess(t: RewardBean?) {
                    taskView.onPutUserWorkSuccess(t)
                }

                override fun onFailed() {
                    super.onFailed()
                    taskView.onPutUserWorkFailed()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    taskView.onPutUserWorkFailed()
                }
            })
    }

    /**
     * The response is typed Any and discarded, so the view learns only that the call succeeded or
     * failed.
     */
    fun updateMyWork(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.updateMyWork(map))
            .subscribe(object :HttpObserver<Any>(activity){
                override fun onSuccess(t: Any?) {
                    taskView.onUpdateMyWorkSuccess()
                }

                override fun onFailed() {
                    super.onFailed()
                    taskView.onUpdateMyWorkFailed()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    taskView.onUpdateMyWorkFailed()
                }
            })
    }

    /**
     * Same endpoint and callbacks as the overload above, without an activity for HttpObserver.
     */
    fun updateMyWork(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.updateMyWork(map))
            .subscribe(object :HttpObserver<Any>(){
                override fun onSuccess(t: Any?) {
                    taskView.onUpdateMyWorkSuccess()
                }

                override fun onFailed() {
                    super.onFailed()
                    taskView.onUpdateMyWorkFailed()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    taskView.onUpdateMyWorkFailed()
                }
            })
    }

    /**
     * Hits the same putUserWork endpoint and fires the same view callbacks as putUserWork, so the
     * view cannot tell which of the two completed.
     */
    fun putUserWorkVideo(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.putUserWork(map))
            .subscribe(object :HttpObserver<RewardBean>(){
                override fun onSuccess(t: RewardBean?) {
                    taskView.onPutUserWorkSuccess(t)
                }

                override fun onFailed() {
                    super.onFailed()
                    taskView.onPutUserWorkFailed()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    taskView.onPutUserWorkFailed()
                }
            })
    }

    /**
     * Follows the commitScore pattern, reporting through the question-specific callbacks.
     */
    fun putUserQuestion(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.putUserQuestion(map))
            .subscribe(object :HttpObserver<RewardBean>(activity){
                override fun onSuccess(t: RewardBean?) {
                    taskView.onPutUserQuestionSuccess(t)
                }

                override fun onFailed() {
                    super.onFailed()
                    taskView.onPutUserQuestionFailed()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    taskView.onPutUserQuestionFailed()
                }
            })
    }
}
