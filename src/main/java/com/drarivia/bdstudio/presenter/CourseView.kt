/*
 * Callbacks through which CoursePresenter reports results. Every method has an empty default body,
 * so a screen overrides only the replies it cares about, and any reply it does not override is
 * silently dropped.
 */
package com.drarivia.bdstudio.presenter

import com.drarivia.bdstudio.bean.Appraise
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.BuyCourseHistoryBean
import com.drarivia.bdstudio.bean.CourseCategoryBean
import com.drarivia.bdstudio.bean.CourseDetailBean
import com.drarivia.bdstudio.bean.CourseItemBean
import com.drarivia.bdstudio.bean.StarListBean

interface CourseView {
    fun onGetCourseCategoryListSuccess(listData: BaseListBean<CourseCategoryBean>?) {}
    fun onGetCourseListSuccess(data: CourseItemBean?) {}
    fun onGetCourseDetailSuccess(data: CourseDetailBean?) {}
    /**
     * Receives the college_id string read from the request map, not data from the server.
     */
    fun onUpdateStarSuccess(collegeId: String) {}
    fun onGetStarListBean(listData: BaseListBean<StarListBean>?) {}
    fun onBuyCourseSuccess() {}
    fun onCommitAppraiseSuccess() {}
    fun onGetAppraiseListSuccess(listData: BaseListBean<Appraise>?) {}
    fun onGetBuyCourseHistoryListBean(listData: BaseListBean<BuyCourseHistoryBean>?) {}
    fun onDeleteBuyCourseHistorySuccess(collegeId: String) {}
}
