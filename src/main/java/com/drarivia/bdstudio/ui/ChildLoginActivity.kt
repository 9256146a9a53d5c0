/*
 * Handles the child-account login screen. The login tap checks that both fields are filled, builds
 * a request map from them plus device details, and passes it to LoginPresenter.childLogin. When
 * the presenter reports success through onLoginSuccess, the screen posts a tagged RxBus event and
 * closes. The presenter is created in initDelay, so the login flow only works once that method has
 * run.
 */
package com.drarivia.bdstudio.ui

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.LoginBean
import com.drarivia.bdstudio.presenter.LoginPresenter
import com.drarivia.bdstudio.presenter.LoginView
import com.drarivia.bdstudio.util.getPhoneAndSystemInfo
import com.drarivia.bdstudio.util.ToastUtil
import com.blankj.rxbus.RxBus

class ChildLoginActivity : BaseActivity(), LoginView {

    private lateinit var presenter: LoginPresenter

    override fun init() {
        findViewById<TextView>(R.id.tv_title).text="亲子登录"

    }

    override fun initDelay() {
        super.initDelay()
        // The presenter is created in the same method that registers the login listener, so no
        // click can reach it before it is assigned.
        presenter= LoginPresenter(this)
        findViewById<ImageView>(R.id.iv_loginBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_login).setOnClickListener {
            // The account is checked before the password, and the first empty field stops the
            // click with a toast before any request is built.
            if (findViewById<EditText>(R.id.et_childAccount).text.isEmpty()){
                ToastUtil.showToastOne("请输入亲子账号")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_childPwd).text.isEmpty()){
                ToastUtil.showToastOne("请输入密码")
                return@setOnClickListener
            }
            val map = HashMap<String, Any>()
            map["userName"]=findViewById<EditText>(R.id.et_childAccount).text.toString()
            map["passWord"]=findViewById<EditText>(R.id.et_childPwd).text.toString()
            map["diviceType"]="android"
            map["deviceToken"]="23123213123132"
            map["systemVersion"]= getPhoneAndSystemInfo()
            presenter.childLogin(map,this)
        }
    }

    override fun onLoginSuccess(loginBean: LoginBean) {
        super.onLoginSuccess(loginBean)
        // Subscribers pick this up by the "childAccountLogin" tag and the String type. The payload
        // text itself carries nothing.
        RxBus.getDefault().post("any Str", "childAccountLogin")
        finish()
    }
    override fun setView(): Int = R.layout.activity_child_login
}
