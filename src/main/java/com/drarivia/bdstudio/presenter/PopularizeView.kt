/*
 * Callbacks for the enrolment activity screens. Every method has an empty default body, so a view
 * overrides only the results it shows, and the list and detail loads have no failure callback
 * here.
 */
package com.drarivia.bdstudio.presenter

import com.drarivia.bdstudio.bean.ActivityDetailBean
import com.drarivia.bdstudio.bean.ActivityItemBean
import com.drarivia.bdstudio.bean.BaseListBean

/**
 *    desc   : 招生营销页面业务接口
 */
interface PopularizeView {

    fun onGetPopularizeListSuccess(listData: BaseListBean<ActivityItemBean>?) {}

    fun onGetPopularizeDetailSuccess(data : ActivityDetailBean?) {}

    fun onPutActivitySignUpSuccess() {}

    fun onPutActivitySignUpFailed() {}

    fun onPutActivitySignOutSuccess() {}

    fun onPutActivitySignOutFailed() {}
}
