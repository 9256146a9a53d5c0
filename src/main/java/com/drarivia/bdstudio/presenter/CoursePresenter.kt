/*
 * Sends the course requests: categories, course lists and details, star updates and star lists,
 * purchases, appraisals, and purchase history. Each method passes its request map to a call on
 * RetrofitHelper.dataManager, wraps the result with HttpObservable.getObservable and subscribes an
 * HttpObserver whose onSuccess hands the reply to courseView. Methods that take an Activity give
 * it to the HttpObserver constructor; the rest use the no-argument constructor. The only state is
 * courseView, so the calls can be made in any order, and nothing here orders their replies
 * relative to each other.
 */
package com.drarivia.bdstudio.presenter

import android.app.Activity

import com.drarivia.bdstudio.bean.Appraise
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.BuyCourseHistoryBean
import com.drarivia.bdstudio.bean.CourseCategoryBean
import com.drarivia.bdstudio.bean.CourseDetailBean
import com.drarivia.bdstudio.bean.CourseItemBean
import com.drarivia.bdstudio.bean.StarListBean
import com.drarivia.bdstudio.network.HttpObservable
import com.drarivia.bdstudio.network.RetrofitHelper

import java.util.HashMap

import com.drarivia.bdstudio.network.HttpObserver

/**
 * Every request here reports back to courseView only from onSuccess. Errors reach no CourseView
 * method, so a screen waiting on one of these calls gets no callback when it fails.
 */
class CoursePresenter(val courseView: CourseView) {

    /**
     * The reply may be null and is passed on unchecked, so the view must handle a null list bean.
     */
    fun getCourseCategoryList(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getCategoryCourse(map))
                .subscribe(object : HttpObserver<BaseListBean<CourseCategoryBean>>() {
                    override fun onSuccess(t: BaseListBean<CourseCategoryBean>?) {
                        courseView.onGetCourseCategoryListSuccess(t)
                    }
                })
    }

    /**
     * Unlike the category request, this observer is built with the caller's activity.
     */
    fun getCourseList(map: HashMap<String, Any>, activity: Activity){
        HttpObservable.getObservable(RetrofitHelper.dataManager.getCourse(map))
                .subscribe(object : HttpObserver<CourseItemBean>(activity) {
                    override fun onSuccess(t: CourseItemBean?) {
                        courseView.onGetCourseListSuccess(t)
                    }
                })
    }

    /**
     * A null detail bean is forwarded as is.
     */
    fun getCourseDetail(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getCourseDetail(map))
                .subscribe(object : HttpObserver<CourseDetailBean>() {
                    override fun onSuccess(t: CourseDetailBean?) {
                        courseView.onGetCourseDetailSuccess(t)
                    }
                })
    }

    /**
     * The response body is dropped; the success callback carries only the college_id this request
     * sent, so a view with several requests out knows which course a reply is for. The view must
     * reload star state itself if it needs the new value.
     */
    fun updateCourseStar(map: HashMap<String, Any>, activity: Activity) {
        // Read before the request is sent, so later changes the caller makes to the map cannot
        // change the id that is reported. If the key is absent, Kotlin's nullable toString yields
        // the string "null" rather than throwing.
        val collegeId = map["college_id"].toString()
        HttpObservable.getObservable(RetrofitHelper.dataManager.updateCourseStar(map))
                .subscribe(object : HttpObserver<Any>(activity) {
                    override fun onSuccess(t: Any?) {
                        courseView.onUpdateStarSuccess(collegeId)
                    }
                })
    }

    /**
     * No activity is passed; the list bean is forwarded even when null.
     */
    fun getStarList(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getStarList(map))
                .subscribe(object : HttpObserver<BaseListBean<StarListBean>>() {
                    override fun onSuccess(t: BaseListBean<StarListBean>?) {
                        courseView.onGetStarListBean(t)
                    }
                })
    }

    /**
     * The purchase reply body is ignored, so the view learns only that the call succeeded.
     */
    fun buyCourse(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.buyCourse(map))
                .subscribe(object : HttpObserver<Any>(activity) {
                    override fun onSuccess(t: Any?) {
                        courseView.onBuyCourseSuccess()
                    }
                })
    }

    /**
     * As with buyCourse, the reply is ignored and the view gets an argument-free callback.
     */
    fun commitAppraise(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.commitAppraise(map))
                .subscribe(object : HttpObserver<Any>(activity) {
                    override fun onSuccess(t: Any?) {
                        courseView.onCommitAppraiseSuccess()
                    }
                })
    }

    /**
     * Forwards the appraisal list, which may be null.
     */
    fun getAppraiseList(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getAppraiseList(map))
                .subscribe(object : HttpObserver<BaseListBean<Appraise>>() {
                    override fun onSuccess(t: BaseListBean<Appraise>?) {
                        courseView.onGetAppraiseListSuccess(t)
                    }
                })
    }

    /**
     * Forwards the history list, which may be null; this request takes no activity.
     */
    fun getBuyCourseHistory(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getBuyCourseHistory(map))
                .subscribe(object : HttpObserver<BaseListBean<BuyCourseHistoryBean>>() {
                    override fun onSuccess(t: BaseListBean<BuyCourseHistoryBean>?) {
                        courseView.onGetBuyCourseHistoryListBean(t)
                    }
                })
    }

    /**
     * No data comes back on deletion; the success callback carries the college_id this request
     * sent. The view removes the entry or reloads the history itself.
     */
    fun deleteBuyCourseHistory(map: HashMap<String, Any>, activity: Activity) {
        // Captured the same way as in updateCourseStar, with the same "null" string when the key
        // is missing.
        val collegeId = map["college_id"].toString()
        HttpObservable.getObservable(RetrofitHelper.dataManager.deleteBuyCourseHistory(map))
                .subscribe(object : HttpObserver<Any>(activity) {
                    override fun onSuccess(t: Any?) {
                        courseView.onDeleteBuyCourseHistorySuccess(collegeId)
                    }
                })
    }

}
