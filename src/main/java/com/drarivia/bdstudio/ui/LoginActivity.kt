/*
 * Drives the app's entry screen through four steps kept in curStep: an intro video, a choice of
 * login type, phone-number entry and verification-code entry, each shown by toggling a layout
 * Group. init decides whether the video plays or is skipped on a re-login. initDelay wires the
 * login-type buttons, creates the presenter, registers with the WeChat SDK and subscribes to RxBus
 * events. Clicks call LoginPresenter methods, whose results come back through the LoginView
 * callbacks here and either advance the step or finish this activity and open the next screen by
 * user type. The back key walks the steps in reverse, and a 60-second countdown gates resending a
 * code.
 */
package com.drarivia.bdstudio.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.MainActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.LoginBean
import com.drarivia.bdstudio.bean.WeiXinBean
import com.drarivia.bdstudio.network.RetrofitHelper
import com.drarivia.bdstudio.presenter.LoginPresenter
import com.drarivia.bdstudio.presenter.LoginView
import com.drarivia.bdstudio.ui.CustomView.FullScreenVideoView
import com.drarivia.bdstudio.util.ParamUtil
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.goSystemPermissionSetting
import com.drarivia.bdstudio.util.getPhoneAndSystemInfo
import com.drarivia.bdstudio.util.getToken
import com.drarivia.bdstudio.util.getUserId
import com.drarivia.bdstudio.util.getUserType
import com.blankj.rxbus.RxBus
import com.lxj.xpopup.XPopup
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlin.system.exitProcess

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

/**
 * The same id is given to createWXAPI and to every registerApp call, including the one repeated
 * from the refresh broadcast.
 */
private const val APP_ID = "YOUR_WECHAT_APP_ID"

//启动页
@RuntimePermissions
class LoginActivity : BaseActivity(), LoginView {

    /**
     * Video position saved in onPause and sought back to in onResume; it starts at 0, so the first
     * resume plays from the beginning.
     */
    private var pausePosition = 0
    /**
     * Null until initDelay runs, so any ?. call on it before then does nothing.
     */
    private var loginPresenter: LoginPresenter? = null
    /**
     * Steps in display order; onBack moves one step back, except that STEP_LOGIN_TYPE exits the
     * app and STEP_VIDEO ignores back.
     */
    enum class LoginStep {
        STEP_VIDEO,
        STEP_LOGIN_TYPE,
        STEP_PHONE_INPUT,
        STEP_LOGIN
    }
    /**
     * Every method that swaps the visible Group updates this, and onBack, the WeChat button and
     * the code callbacks branch on it.
     */
    private var curStep = LoginStep.STEP_VIDEO

    override fun setView() = R.layout.activity_login_new

    override fun init() {
        // When the activity is not the task root and was started by a launcher MAIN intent, it
        // finishes at once instead of opening a second copy of this screen on top of the running
        // task.
        if (!this.isTaskRoot) {
            val intent = this.intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }

        // A re-login skips the video entirely: its listeners are never set and the login-type step
        // is shown directly.
        if (this.intent != null && intent.getBooleanExtra("isReLogin", false)) {
            isReLogin = true

            findViewById<Group>(R.id.group_video).visibility = View.GONE
            findViewById<Group>(R.id.group_login_type).visibility = View.VISIBLE
            curStep = LoginStep.STEP_LOGIN_TYPE
        } else {
            // Picks the full-screen or regular raw video through an android.resource URI built
            // from the package name and the raw resource id.
            val uri =
                if (ParamUtil.IS_FULL_SCREEN_DEVICE) Uri.parse("android.resource://" + packageName + "/" + R.raw.start_movie_fullscreen)
                else Uri.parse("android.resource://" + packageName + "/" + R.raw.start_movie)

            findViewById<FullScreenVideoView>(R.id.videoView).setVideoPath(uri.toString())
            // Both natural completion and the skip button end the video step through hideVideo.
            findViewById<FullScreenVideoView>(R.id.videoView).setOnCompletionListener {
                hideVideo()
            }

            findViewById<ImageView>(R.id.tv_skip).setOnClickListener {
                hideVideo()
            }
        }
    }

    override fun initDelay() {
        super.initDelay()
        // Each login entry checks the cb_allow agreement box first; when it is unchecked, the
        // entry only shows a toast naming the three policies.
        findViewById<ImageView>(R.id.iv_loginRelation).setOnClickListener {
            if (findViewById<CheckBox>(R.id.cb_allow).isChecked)
                startActivity(Intent(this, ChildLoginActivity::class.java))
            else
                ToastUtil.showToastOne("请同意" + getString(R.string.user_agreement) + "、" + getString(R.string.privacy_policy) + "和" + getString(R.string.child_privacy_policy) + "，")
        }


        findViewById<ConstraintLayout>(R.id.cl_loginPhoneType).setOnClickListener {
            if (findViewById<CheckBox>(R.id.cb_allow).isChecked) {
                // Plain phone login: clearing isBindingPhone makes the code screen send login
                // rather than bindPhone.
                isBindingPhone = false
                findViewById<TextView>(R.id.tv_title).text = "登录"
                showGetVerificationCode()
            } else {
                ToastUtil.showToastOne("请同意" + getString(R.string.user_agreement) + "、" + getString(R.string.privacy_policy) + "和" + getString(R.string.child_privacy_policy) + "，")
            }
        }

        findViewById<ImageView>(R.id.iv_loginBack).setOnClickListener {
            onBack()
        }

        loginPresenter = LoginPresenter(this)

        // Creates the WeChat API object and sets isWXAppInstalled, which the WeChat button below
        // reads.
        regToWx()


        // A WeiXinBean posted on the "wxLogin" tag carries the authorization code, which is kept
        // in wxLoginCode and sent to the presenter; the openid used for binding arrives separately
        // through onWxBindPhone.
        RxBus.getDefault().subscribe(this, "wxLogin", object : RxBus.Callback<WeiXinBean>() {
            override fun onEvent(weiXinBean: WeiXinBean) {
                wxLoginCode = weiXinBean.code
                val params = HashMap<String, Any>()
                params["code"] = wxLoginCode
                loginPresenter?.wxLogin(params, this@LoginActivity)
            }
        })
        // Any String posted on "childAccountLogin" closes this screen and opens MainActivity; both
        // subscriptions are tied to this activity and removed in onDestroy.
        RxBus.getDefault().subscribe(
            this,
            "childAccountLogin",
            object : RxBus.Callback<String>() {
                override fun onEvent(bean: String) {
                    finish()
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                }
            })


        // Without an openId, the first tap starts WeChat authorization. Once onWxBindPhone has
        // stored one, a tap goes straight to phone input unless the code step is already showing.
        findViewById<ConstraintLayout>(R.id.cl_loginWechatType).setOnClickListener {
            if (findViewById<CheckBox>(R.id.cb_allow).isChecked) {
                if (isWXAppInstalled) {
                    findViewById<TextView>(R.id.tv_title).text = "绑定手机"
                    if (openId == null) {
                        weChatLogin()
                    } else {
                        if (curStep != LoginStep.STEP_LOGIN) showGetVerificationCode()
                    }
                } else
                    ToastUtil.showToastOne("未安装微信")
            } else {
                ToastUtil.showToastOne("请同意" + getString(R.string.user_agreement) + "、" + getString(R.string.privacy_policy) + "和" + getString(R.string.child_privacy_policy) + "，")
            }
        }

        // The three policy links each open OnlyWebActivity with a url, a title and webType "0".
        findViewById<TextView>(R.id.tv_userAgreement).setOnClickListener {
            startActivity(
                Intent(
                    this@LoginActivity,
                    OnlyWebActivity::class.java
                ).putExtra("url", " http://wap.learning.example/userSeviceAgreement")
                    .putExtra("title", "用户协议").putExtra("webType", "0")
            )
        }
        findViewById<TextView>(R.id.tv_privacyPolicy).setOnClickListener {
            startActivity(
                Intent(this@LoginActivity, OnlyWebActivity::class.java).putExtra(
                    "url",
                    " http://wap.learning.example/privacyPolicy"
                ).putExtra("title", "隐私政策").putExtra("webType", "0")
            )
        }

        findViewById<TextView>(R.id.tv_childPrivacyPolicy).setOnClickListener {
            startActivity(
                Intent(this@LoginActivity, OnlyWebActivity::class.java).putExtra(
                    "url",
                    " http://wap.learning.example/childrenProtectPolicy"
                )
                    .putExtra("title", "儿童隐私").putExtra("webType", "0")
            )
        }
    }

    /**
     * Last authorization code received on the "wxLogin" tag; empty until then.
     */
    private var wxLoginCode: String = ""

    /**
     * Asks the installed WeChat app for authorization with the snsapi_userinfo scope, using the
     * current time in milliseconds as state; api?.sendReq does nothing while api is null.
     */
    private fun weChatLogin() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = System.currentTimeMillis().toString()
        api?.sendReq(req)
    }

    private fun hideVideo() {
        // Requests the runtime permissions through the generated wrapper; the annotated callbacks
        // below handle the answer, and the request does not hold up the rest of this method.
        checkPermissionWithPermissionCheck()
        // A stored session needs user id, user type and token all non-empty; then the activity
        // finishes and routes by type, e.g. "2" opens RegistrationInfoActivity. Any other type
        // value still finishes without starting another screen.
        if (com.drarivia.bdstudio.util.getUserId().isNotEmpty() && getUserType().isNotEmpty() && getToken().isNotEmpty()) {
            //直接保存全局静态变量
            RetrofitHelper.token = getToken()
            RetrofitHelper.id = com.drarivia.bdstudio.util.getUserId()
            finish()
            when (getUserType()) {
                "1" -> {
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                }
                "2" -> {
                    startActivity(
                        Intent(
                            this@LoginActivity,
                            RegistrationInfoActivity::class.java
                        )
                    )
                }
                "3" -> {
                    startActivity(
                        Intent(
                            this@LoginActivity,
                            UserPortraitActivity::class.java
                        )
                    )
                }
                "childAccountLogin" -> {
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                }
            }
        }
        // Runs whether or not a session was found, moving to the login-type step.
        findViewById<Group>(R.id.group_video).visibility = View.GONE
        findViewById<Group>(R.id.group_login_type).visibility = View.VISIBLE
        curStep = LoginStep.STEP_LOGIN_TYPE
    }

    /**
     * Runs each time phone entry is shown, so the hasOnClickListeners checks attach each listener
     * only on the first visit.
     */
    private fun showGetVerificationCode() {
        findViewById<Group>(R.id.group_login_type).visibility = View.GONE
        findViewById<Group>(R.id.group_getVerificationCode).visibility = View.VISIBLE
        curStep = LoginStep.STEP_PHONE_INPUT

        if (!findViewById<TextView>(R.id.tv_getVerificationCode).hasOnClickListeners()) {
            findViewById<TextView>(R.id.tv_getVerificationCode).setOnClickListener {
                // A valid number is exactly 11 characters starting with "1": a "1" followed by ten
                // digits passes, while 10 characters or a leading "2" gets the format toast.
                if (findViewById<EditText>(R.id.et_phone).text.toString().length == 11 && findViewById<EditText>(
                        R.id.et_phone
                    ).text[0].toString() == "1") {
                    // The resend view doubles as the countdown flag: countDown disables it, so
                    // while the countdown runs a request is refused with the remaining seconds
                    // from countDownTimes.
                    if (findViewById<TextView>(R.id.tv_reSendVerificationCode).isEnabled) {
                        val params = HashMap<String, Any>()
                        params["phone"] =
                            findViewById<EditText>(R.id.et_phone).text.toString()
                        loginPresenter?.getVerificationCode(params, this@LoginActivity)
                    } else {
                        ToastUtil.showToastOne("$countDownTimes" + "秒后可再次发送")
                    }
                } else {
                    ToastUtil.showToastOne("请输入正确格式的手机号")
                }
            }
        }

        if (!findViewById<ImageView>(R.id.ic_phone_clear).hasOnClickListeners()) {
            findViewById<ImageView>(R.id.ic_phone_clear).setOnClickListener {
                findViewById<EditText>(R.id.et_phone).setText("")
            }
        }
    }

    /**
     * Starts the 60-second countdown at once, because the only caller is
     * onGetVerificationCodeSuccess, after a code was successfully requested.
     */
    private fun showVerificationCodeLogin() {
        findViewById<Group>(R.id.group_getVerificationCode).visibility = View.GONE
        findViewById<Group>(R.id.group_loginVerificationCode).visibility = View.VISIBLE
        countDown(maxTime)
        curStep = LoginStep.STEP_LOGIN


        if (!findViewById<ImageView>(R.id.ic_verificationCode_clear).hasOnClickListeners()) {
            findViewById<ImageView>(R.id.ic_verificationCode_clear).setOnClickListener {
                findViewById<EditText>(R.id.et_verificationCode).setText("")
            }
        }

        if (!findViewById<TextView>(R.id.tv_login).hasOnClickListeners()) {
            findViewById<TextView>(R.id.tv_login).setOnClickListener {
                // Codes shorter than 4 characters are refused; isBindingPhone picks the request,
                // and bindPhone adds the stored openid to the same fields that login sends.
                if (findViewById<EditText>(R.id.et_verificationCode).text.toString().length >= 4) {
                    if (!isBindingPhone) {
                        val params = HashMap<String, Any>()
                        params["phone"] = findViewById<EditText>(R.id.et_phone).text.toString()
                        params["code"] =
                            findViewById<EditText>(R.id.et_verificationCode).text.toString()
                        params["diviceType"] = "android"
                        params["deviceToken"] = "23123213123132"
                        params["systemVersion"] = getPhoneAndSystemInfo()
                        params["version"] = "1.0"
                        loginPresenter?.login(params, this@LoginActivity)
                    } else {
                        val params = HashMap<String, Any>()
                        params["phone"] = findViewById<EditText>(R.id.et_phone).text.toString()
                        params["code"] =
                            findViewById<EditText>(R.id.et_verificationCode).text.toString()
                        params["diviceType"] = "android"
                        params["deviceToken"] = "23123213123132"
                        params["systemVersion"] = getPhoneAndSystemInfo()
                        params["version"] = "1.0"
                        params["openid"] = openId.toString()
                        loginPresenter?.bindPhone(params, this@LoginActivity)
                    }
                } else ToastUtil.showToastOne("请输入验证码")
            }
        }

        // No enabled check is needed here, because the view is disabled during the countdown and
        // Android does not deliver clicks to a disabled view.
        if (!findViewById<TextView>(R.id.tv_reSendVerificationCode).hasOnClickListeners()) {
            findViewById<TextView>(R.id.tv_reSendVerificationCode).setOnClickListener {
                val params = HashMap<String, Any>()
                params["phone"] = findViewById<EditText>(R.id.et_phone).text.toString()
                loginPresenter?.getVerificationCode(params, this@LoginActivity)
            }
        }
    }


    /**
     * Finishes, then routes by the numeric type: 1 opens MainActivity, 2 RegistrationInfoActivity
     * and 3 UserPortraitActivity; any other value leaves no screen started.
     */
    override fun onLoginSuccess(loginBean: LoginBean) {
        super.onLoginSuccess(loginBean)
        finish()
        when (loginBean.type) {
            1 -> {
                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
            }
            2 -> {
                startActivity(Intent(this@LoginActivity, RegistrationInfoActivity::class.java))
            }
            3 -> {
                startActivity(Intent(this@LoginActivity, UserPortraitActivity::class.java))
            }
        }
    }

    override fun onGetVerificationCodeSuccess() {
        // Only the first successful request moves to the code screen. While already at STEP_LOGIN,
        // a later success (such as a resend) leaves the screen as it is and restarts the countdown.
        if (curStep != LoginStep.STEP_LOGIN) showVerificationCodeLogin() else countDown(maxTime)
    }

    override fun onGetVerificationCodeFailed() {
        super.onGetVerificationCodeFailed()
    }

    /**
     * Only onWxBindPhone sets this, and only with a non-empty value; isBindingPhone becomes true
     * only at the same point, so the bind request always has a stored openid.
     */
    private var openId: String? = null
    override fun onWxBindPhone(openId: String) {
        super.onWxBindPhone(openId)
        // An empty openid cannot be bound, so it only produces a toast and the step is left
        // unchanged.
        if (openId.isNotEmpty()) {
            this.openId = openId
            isBindingPhone = true
            if (curStep != LoginStep.STEP_LOGIN) showGetVerificationCode()
        } else {
            ToastUtil.showToastOne("openId为空")
        }
    }

    /**
     * Countdown length in seconds, used both on entering code entry and on each later successful
     * request.
     */
    private val maxTime: Long = 60
    /**
     * Seconds left as last emitted by countDown, shown in the toast when a request is refused.
     */
    private var countDownTimes: Int = 0
    /**
     * Handle of the running countdown, disposed in onDestroy so the timer stops touching views
     * once the activity is gone.
     */
    private var countDownDisposable: Disposable? = null
    /**
     * Chooses between login and bindPhone on the code screen; set by onWxBindPhone and cleared by
     * the phone-login button.
     */
    private var isBindingPhone = false

    private fun countDown(mTime: Long) {
        findViewById<TextView>(R.id.tv_reSendVerificationCode).isEnabled = false

        // interval emits 0, 1, 2 and so on, one per second; take keeps mTime of them and map turns
        // each into the seconds left. With mTime 60 the label shows 59 after the first second and
        // reaches 0 after 60 seconds, when the view is re-enabled and its text reset. Results are
        // observed on the main thread so the views can be updated.
        countDownDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .take(mTime)
            .map { aLong ->
                mTime - 1 - aLong
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { aLong ->
                countDownTimes = aLong.toInt()
                if (aLong.toInt() == 0) {
                    findViewById<TextView>(R.id.tv_reSendVerificationCode).isEnabled = true
                    findViewById<TextView>(R.id.tv_reSendVerificationCode).text =
                        getString(R.string.reSend_verificationCode)
                } else {
                    findViewById<TextView>(R.id.tv_reSendVerificationCode).text =
                        aLong.toString() + "秒后重新获取验证码"
                }
            }

    }


    private var isReLogin = false

    /**
     * Walks one step back by swapping Groups. From the login-type step it finishes and ends the
     * process with exitProcess(0), and during the video it does nothing.
     */
    private fun onBack() {
        when (curStep) {
            LoginStep.STEP_LOGIN_TYPE -> {
                finish()
                exitProcess(0)
            }
            LoginStep.STEP_PHONE_INPUT -> {
                findViewById<Group>(R.id.group_getVerificationCode).visibility = View.GONE
                findViewById<Group>(R.id.group_login_type).visibility = View.VISIBLE
                curStep = LoginStep.STEP_LOGIN_TYPE
            }
            LoginStep.STEP_LOGIN -> {
                findViewById<Group>(R.id.group_loginVerificationCode).visibility = View.GONE
                findViewById<Group>(R.id.group_getVerificationCode).visibility = View.VISIBLE
                curStep = LoginStep.STEP_PHONE_INPUT
            }
            else -> {
            }
        }
    }

    /**
     * Stops the countdown and drops both RxBus subscriptions made in initDelay.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownDisposable?.dispose()
        RxBus.getDefault().unregister(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is always consumed and routed to onBack, so back never finishes this
        // activity through the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Assumed true until regToWx asks the SDK.
     */
    private var isWXAppInstalled = true

    private var api: IWXAPI? = null

    /**
     * Re-registers the app id whenever the SDK's refresh broadcast arrives; created only when
     * WeChat is installed.
     */
    private var receiver: BroadcastReceiver? = null

    /**
     * 微信注册
     */
    private fun regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        if (api != null) return
        // Reached only on the first call, because the null check above returns early once api
        // exists.
        api = WXAPIFactory.createWXAPI(GLOBAL_CONTEXT, APP_ID, true)
        isWXAppInstalled = api?.isWXAppInstalled!!

        if (isWXAppInstalled) {
            // 将应用的appId注册到微信
            api?.registerApp(APP_ID)
            // 动态监听微信启动广播进行注册到微信
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) { // 将该app注册到微信
                    api?.registerApp(APP_ID)
                }
            }
            // The filter matches only ConstantsAPI.ACTION_REFRESH_WXAPP.
            registerReceiver(
                receiver,
                IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP)
            )
        }
    }

    //申请权限
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The two-argument call is the PermissionsDispatcher-generated handler that passes the
        // result on to the annotated methods below.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    @NeedsPermission(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Empty because nothing has to run after the grant; hideVideo only needs the request to be
     * made.
     */
    fun checkPermission() {
    }

    //权限说明回调
    @OnShowRationale(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Explains the request in a confirm dialog; the first lambda, on confirm, re-issues it with
     * proceed, and the second, on cancel, drops it with cancel.
     */
    fun onShowRationale(request: PermissionRequest) {

        XPopup.Builder(this)
            .asConfirm(
                "提示",
                getString(R.string.needPermission),
                getString(R.string.cancel),
                getString(R.string.confirm),
                {
                    request.proceed()
                },
                {
                    request.cancel()
                },
                false
            )
            .show()

    }

    //拒绝权限回调
    @OnPermissionDenied(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Only a toast, so the login flow carries on without the permissions.
     */
    fun onPermissionDenied() {
        ToastUtil.showToastOne(getString(R.string.onPermissionDenied))
    }

    @OnNeverAskAgain(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    fun onNeverAskAgain() {
        // Once the user has chosen never to be asked again, the system no longer shows the dialog,
        // so this hands off to goSystemPermissionSetting.
        goSystemPermissionSetting(this)
    }

    override fun onPause() {
        //记录下video的位置
        pausePosition = findViewById<FullScreenVideoView>(R.id.videoView).currentPosition
        findViewById<FullScreenVideoView>(R.id.videoView).pause()
        super.onPause()
    }

    override fun onResume() {
        //回到暂停时的位置继续播放
        findViewById<FullScreenVideoView>(R.id.videoView).seekTo(pausePosition)
        findViewById<FullScreenVideoView>(R.id.videoView).start()
        super.onResume()
    }
}
