/*
 * Drives the enrolment activity screens: it loads the activity list and one activity's detail, and
 * submits sign-up or sign-out, forwarding each result to the PopularizeView. Each method wraps a
 * data manager call in HttpObservable and subscribes with an HttpObserver whose overrides call the
 * matching view method. Only the two submit methods report failure to the view and pass an
 * Activity to the observer.
 */
package com.drarivia.bdstudio.presenter

import android.app.Activity

import com.drarivia.bdstudio.bean.ActivityDetailBean
import com.drarivia.bdstudio.bean.ActivityItemBean
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.network.HttpObservable
import com.drarivia.bdstudio.network.RetrofitHelper

import java.util.HashMap

import com.drarivia.bdstudio.network.HttpObserver

/**
 *    desc   : 招生信息页面逻辑处理类
 */
class PopularizePresenter(private val popularizeView: PopularizeView) {

    /**
     * Failures here reach only the base observer's handling; the view is called on success alone,
     * possibly with null.
     */
    fun getPopularizeList(map: HashMap<String, Any>) {
        HttpObservable
                .getObservable(RetrofitHelper.dataManager.getActivityList(map))
                .subscribe(object : HttpObserver<BaseListBean<ActivityItemBean>>() {
                    override fun onSuccess(t: BaseListBean<ActivityItemBean>?) {
                        popularizeView.onGetPopularizeListSuccess(t)
                    }
                })
    }

    fun getPopularizeDetail(map: HashMap<String, Any>) {
        HttpObservable
                .getObservable(RetrofitHelper.dataManager.getActivityDetail(map))
                .subscribe(object : HttpObserver<ActivityDetailBean>() {
                    override fun onSuccess(t: ActivityDetailBean?) {
                        popularizeView.onGetPopularizeDetailSuccess(t)
                    }
                })
    }

    /**
     * The response body is ignored; the view only learns whether the call succeeded.
     */
    fun putActivitySignUp(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable
                .getObservable(RetrofitHelper.dataManager.putActivitySign(map))
                .subscribe(object : HttpObserver<Any>(activity) {
                    override fun onSuccess(t: Any?) {
                        popularizeView.onPutActivitySignUpSuccess()
                    }

                    override fun onFailed() {
                        super.onFailed()
                        popularizeView.onPutActivitySignUpFailed()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        popularizeView.onPutActivitySignUpFailed()
                    }
                })
    }

    /**
     * Uses the same putActivitySign request as sign-up, so the map contents decide the action;
     * this method differs only in which view callbacks it fires.
     */
    fun putActivitySignOut(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable
                .getObservable(RetrofitHelper.dataManager.putActivitySign(map))
                .subscribe(object : HttpObserver<Any>(activity) {
                    override fun onSuccess(t: Any?) {
                        popularizeView.onPutActivitySignOutSuccess()
                    }

                    override fun onFailed() {
                        super.onFailed()
                        popularizeView.onPutActivitySignOutFailed()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        popularizeView.onPutActivitySignOutFailed()
                    }
                })
    }
}
