/*
 * Callbacks for LoginPresenter. Each has an empty default body, so a screen overrides only the
 * ones it needs and any other result is ignored.
 */
package com.drarivia.bdstudio.presenter

import com.drarivia.bdstudio.bean.LikeBean
import com.drarivia.bdstudio.bean.LoginBean

interface LoginView {
    fun onGetVerificationCodeSuccess() {}
    fun onGetVerificationCodeFailed() {}
    fun onLoginSuccess(loginBean: LoginBean) {}
    fun onLoginFailed() {}
    fun onWxBindPhone(openId: String) {}
    fun onRegistrationSuccess() {}
    fun onUpdateUserMessageSuccess() {}
    fun onGetUserLikeSuccess(likeBean: LikeBean) {}
    fun onAddUserLikeSuccess() {}
}
