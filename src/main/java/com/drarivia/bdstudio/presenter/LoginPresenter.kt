/*
 * Runs the sign-in flows: phone login, WeChat login with phone binding, child-account login, plus
 * verification codes, registration, profile updates and likes. On a successful login the token and
 * id are written to RetrofitHelper's fields and saved with the save* helpers before the view is
 * told. Both are therefore already set when onLoginSuccess runs. wxLogin either completes the
 * login itself or gives the view an openid through onWxBindPhone; a later bindPhone success then
 * finishes the login with the same steps as login.
 */
package com.drarivia.bdstudio.presenter

import android.app.Activity

import com.drarivia.bdstudio.bean.LikeBean
import com.drarivia.bdstudio.bean.LoginBean
import com.drarivia.bdstudio.bean.WxLoginBean
import com.drarivia.bdstudio.network.HttpObservable
import com.drarivia.bdstudio.network.RetrofitHelper
import com.drarivia.bdstudio.util.saveOpenId
import com.drarivia.bdstudio.util.saveToken
import com.drarivia.bdstudio.util.saveUserId
import com.drarivia.bdstudio.util.saveUserType
import com.drarivia.bdstudio.util.setChildLoginModel

import java.util.HashMap

import com.drarivia.bdstudio.network.HttpObserver

class LoginPresenter(val loginView: LoginView) {

    /**
     * The reply is ignored; only success is signalled.
     */
    fun getVerificationCode(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getVerifyCode(map))
                .subscribe(object : HttpObserver<Any>(activity) {
                    override fun onSuccess(t: Any?) {
                        loginView.onGetVerificationCodeSuccess()
                    }
                })
    }

    /**
     * If the reply is null, nothing is stored and the view gets no callback.
     */
    fun login(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.login(map))
                .subscribe(object : HttpObserver<LoginBean>(activity) {
                    override fun onSuccess(t: LoginBean?) {
                        if (t != null) {
                            // Sets the in-memory token and id first, then saves them, so both
                            // copies match before onLoginSuccess.
                            RetrofitHelper.token = t.token
                            RetrofitHelper.id = t.id
                            saveUserId(t.id)
                            saveToken(t.token)
                            // The numeric type is saved in its string form.
                            saveUserType(t.type.toString())
                            loginView.onLoginSuccess(t)
                        }
                    }
                })
    }

    fun wxLogin(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.wxLogin(map))
                .subscribe(object : HttpObserver<WxLoginBean>(activity) {
                    override fun onSuccess(t: WxLoginBean?) {

                        if (t != null) {
                            // Only isbind equal to 2 takes the login path; every other value goes
                            // to phone binding.
                            if (t.isbind == 2) {

                                RetrofitHelper.token = t.token
                                RetrofitHelper.id = t.user_id
                                saveUserId(t.user_id)
                                saveToken(t.token)
                                saveUserType(t.type.toString())
                                // Repackages the WeChat reply as a LoginBean, with user_id as the
                                // id, so every login path gives onLoginSuccess the same type.
                                val bean = LoginBean(t.user_id, t.token, t.type)
                                loginView.onLoginSuccess(bean)

                            } else {
                                // The openid is both saved and passed to the view, which then
                                // starts the binding step.
                                saveOpenId(t.openid)
                                loginView.onWxBindPhone(t.openid)
                            }
                        }
                    }
                })
    }

    /**
     * Finishes the same way as login: a non-null reply stores token, id and type, then notifies
     * the view.
     */
    fun bindPhone(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.bindPhone(map))
                .subscribe(object : HttpObserver<LoginBean>(activity) {
                    override fun onSuccess(t: LoginBean?) {
                        if (t != null) {
                            RetrofitHelper.token = t.token
                            RetrofitHelper.id = t.id
                            saveUserId(t.id)
                            saveToken(t.token)
                            saveUserType(t.type.toString())
                            loginView.onLoginSuccess(t)
                        }
                    }
                })
    }

    fun registration(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.registration(map))
                .subscribe(object : HttpObserver<Any>(activity) {
                    override fun onSuccess(t: Any?) {
                        loginView.onRegistrationSuccess()
                    }
                })
    }

    fun updateUserMessage(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.updateUserMessage(map))
                .subscribe(object : HttpObserver<Any>(activity) {
                    override fun onSuccess(t: Any?) {
                        loginView.onUpdateUserMessageSuccess()
                    }
                })
    }

    fun getUserLike(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getUserLike(map))
                .subscribe(object : HttpObserver<LikeBean>(activity) {
                    override fun onSuccess(t: LikeBean?) {
                        // Null replies are dropped, so onGetUserLikeSuccess is only ever called
                        // with a bean.
                        if (t != null) loginView.onGetUserLikeSuccess(t)
                    }
                })
    }

    fun addUserLike(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.addUserLike(map))
                .subscribe(object : HttpObserver<Any>(activity) {
                    override fun onSuccess(t: Any?) {
                        loginView.onAddUserLikeSuccess()
                    }
                })
    }

    fun childLogin(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.childLogin(map))
                .subscribe(object : HttpObserver<LoginBean>(activity) {
                    override fun onSuccess(t: LoginBean?) {
                        if (t != null) {
                            RetrofitHelper.token = t.token
                            RetrofitHelper.id = t.id
                            saveUserId(t.id)
                            saveToken(t.token)
                            // Stores the fixed string "childAccountLogin" as the user type instead
                            // of the server's type, then calls setChildLoginModel before notifying
                            // the view.
                            saveUserType("childAccountLogin")
                            setChildLoginModel()
                            loginView.onLoginSuccess(t)
                        }
                    }
                })
    }

}
