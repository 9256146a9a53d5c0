/*
 * Drives phone login from start to finish through LoginPresenter and the app's network layer,
 * against a StubServer started fresh for each test. Each test first asks the presenter for an SMS
 * code and reads that code straight out of the server's state. It then logs in with that code or
 * with a different one. Results come back on the main looper, so every wait goes through
 * idleUntil, which runs that looper while it polls the RecordingView or local flags.
 */
package com.drarivia.bdstudio.network

import android.app.Activity
import android.os.Looper

import com.drarivia.bdstudio.bean.LoginBean
import com.drarivia.bdstudio.bean.UserBean
import com.drarivia.bdstudio.presenter.LoginPresenter
import com.drarivia.bdstudio.presenter.LoginView

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import stubserver.StubServer

import java.util.HashMap

/**
 * Phone login through the real presenter, DataManager and RetrofitHelper against the replacement
 * server: the SMS code it issued logs in, and the token it returned is sent afterwards.
 */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    private val phone = "13800000001"
    private lateinit var server: StubServer
    private lateinit var activity: Activity
    private lateinit var view: RecordingView
    private lateinit var presenter: LoginPresenter

    /**
     * Stands in for the login screen: the presenter's two success callbacks only set these fields,
     * which idleUntil polls.
     */
    private class RecordingView : LoginView {
        var codeSent = false
        var loginBean: LoginBean? = null
        override fun onGetVerificationCodeSuccess() { codeSent = true }
        override fun onLoginSuccess(loginBean: LoginBean) { this.loginBean = loginBean }
    }

    @Before
    fun setUp() {
        // The Application class sets GLOBAL_CONTEXT and initialises ToastUtil.
        RuntimeEnvironment.getApplication()
        // The token and id are static, so a login from an earlier test would otherwise still be
        // set; wrongCodeIsRefused depends on the token starting as null.
        RetrofitHelper.token = null
        RetrofitHelper.id = null
        server = StubServer()
        server.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = RecordingView()
        presenter = LoginPresenter(view)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun codeFromServerLogsInAndTheTokenIsSentNext() {
        val code = requestCode()
        presenter.login(loginMap(code), activity)
        idleUntil { view.loginBean != null }

        val bean = view.loginBean!!
        assertEquals(2, bean.type)
        assertEquals(bean.token, RetrofitHelper.token)
        assertEquals(bean.id, RetrofitHelper.id)

        // getUserInfo is answered only for a valid token, with the record of the token's user.
        var user: UserBean? = null
        // The parameter map is empty, so the server can only find the user if the request carries
        // the stored token on its own.
        HttpObservable.getObservable(RetrofitHelper.dataManager.getUserInfo(HashMap()))
                .subscribe(object : HttpObserver<UserBean>(activity) {
                    override fun onSuccess(t: UserBean?) { user = t }
                })
        idleUntil { user != null }
        assertEquals(bean.id, user!!.id)
        assertEquals(phone, user!!.phone)
        assertEquals("0", user!!.bai_ding_coin_num)
    }

    @Test
    fun wrongCodeIsRefused() {
        val code = requestCode()
        // Any code other than the one issued: an issued 0000 gives 1111, and any other code, say
        // 4821, gives 0000.
        val wrong = if (code == "0000") "1111" else "0000"

        presenter.login(loginMap(wrong), activity)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())

        var failed = false
        // The same wrong login again, sent without the presenter, so the HttpObserver's failure
        // path can be seen directly.
        HttpObservable.getObservable(RetrofitHelper.dataManager.login(loginMap(wrong)))
                .subscribe(object : HttpObserver<LoginBean>(activity) {
                    override fun onSuccess(t: LoginBean?) { fail("a wrong code was accepted") }
                    override fun onFailed() {
                        super.onFailed()
                        failed = true
                    }
                })
        idleUntil { failed }
        assertTrue(failed)
        assertNull(view.loginBean)
        // Still null, as setUp left it, since neither refused login stored a token.
        assertNull(RetrofitHelper.token)
    }

    private fun requestCode(): String {
        presenter.getVerificationCode(hashMapOf<String, Any>("phone" to phone), activity)
        idleUntil { view.codeSent }
        // The server keeps the issued code for each phone, and this read takes the lock that
        // guards the server's state; !! fails the test if no code was stored.
        return synchronized(server.state) { server.state.codes[phone] }!!
    }

    private fun loginMap(code: String): HashMap<String, Any> = hashMapOf(
            "phone" to phone, "code" to code, "diviceType" to "android",
            "deviceToken" to "23123213123132", "systemVersion" to "test", "version" to "1.0")

    /** Runs the main looper (where results arrive) until the condition holds, for up to 10 s. */
    private fun idleUntil(condition: () -> Boolean) {
        // The deadline uses wall-clock time, and fail throws, which ends the loop. Each pass runs
        // whatever the main looper has queued, then sleeps briefly so network threads can post
        // their answers.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("no answer within 10 s")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
