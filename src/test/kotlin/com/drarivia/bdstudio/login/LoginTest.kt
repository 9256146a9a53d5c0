/*
 * Checks the login jobs from the launcher start against the stub server: the choice screen,
 * routing of a stored session by user type, and phone, WeChat and child-account login. It also
 * covers the agreement links and the forced re-login when the server no longer knows the token.
 * Each test launches or opens screens through its own LoginHost, types and taps with the shared
 * helpers, and waits on the main looper for server answers. Outcomes are checked three ways: the
 * screen started next, the stored session values, and the server state, which is always read under
 * its lock.
 */
package com.drarivia.bdstudio.login

import android.content.Intent
import android.view.View
import com.drarivia.bdstudio.MainActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.installWechat
import com.drarivia.bdstudio.network.RetrofitHelper
import com.drarivia.bdstudio.sentToWechat
import com.drarivia.bdstudio.ui.ChildLoginActivity
import com.drarivia.bdstudio.ui.LoginActivity
import com.drarivia.bdstudio.ui.OnlyWebActivity
import com.drarivia.bdstudio.ui.RegistrationInfoActivity
import com.drarivia.bdstudio.ui.UserPortraitActivity
import com.drarivia.bdstudio.util.getOpenId
import com.drarivia.bdstudio.util.getToken
import com.drarivia.bdstudio.util.getUserType
import com.drarivia.bdstudio.util.isChildLoginModel
import com.drarivia.bdstudio.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs A1–A5 and A8 from the README start, LoginActivity, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * A new host for each test instance, so every test starts with an empty server and no screens
     * open.
     */
    private val host = LoginHost()
    /**
     * The exact toast expected when a login choice is tapped before the agreement box is ticked.
     */
    private val agree = "请同意《用户协议》、《隐私政策》和《儿童隐私保护政策》，"

    @Before
    fun setUp() = host.start()

    @After
    fun tearDown() = host.stop()

    private fun shown(login: LoginActivity, id: Int) = login.findViewById<View>(id).isShown

    /**
     * True only when all six choice views are visible and the splash video is gone, which is the
     * state after the splash has finished.
     */
    private fun choicesShown(login: LoginActivity) =
        listOf(R.id.cl_loginPhoneType, R.id.cl_loginWechatType, R.id.iv_loginRelation, R.id.tv_userAgreement,
            R.id.tv_privacyPolicy, R.id.tv_childPrivacyPolicy).all { shown(login, it) } && !shown(login, R.id.videoView)

    /** Ticks the agreement box on the login choices. */
    private fun launchAgreed() = host.launch().also { click(it, R.id.cb_allow) }

    @Test
    fun a1_noStoredSessionShowsTheLoginChoices() {
        val login = host.launch()
        assertTrue(choicesShown(login))
        assertFalse(login.isFinishing)
        // Without a stored session, nothing else is started and the app stays on the login screen.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun a1_storedSessionRoutesByUserType() {
        val routes = mapOf(1 to MainActivity::class.java, 2 to RegistrationInfoActivity::class.java,
            3 to UserPortraitActivity::class.java)
        for ((type, screen) in routes) {
            // Each type gets its own phone, for example 13900000002 for type 2, so the three
            // accounts in the loop stay separate on the server.
            host.signIn(type, "1390000000$type")
            // Clearing the in-memory token means the last assertion can only pass if the screen
            // loaded the stored token again.
            RetrofitHelper.token = null
            // Opened with the launcher intent but not through launch, so the end of the video is
            // never simulated; tv_skip ends the splash instead.
            val login = host.open(LoginActivity::class.java, host.launcher)
            click(login, R.id.tv_skip)
            host.started(login, screen)
            assertTrue(login.isFinishing)
            assertEquals(getToken(), RetrofitHelper.token)
        }
    }

    @Test
    fun a2_phoneLogin() {
        val phone = "13800000002"
        val login = launchAgreed()
        click(login, R.id.cl_loginPhoneType)
        type(login, R.id.et_phone, phone)
        click(login, R.id.tv_getVerificationCode)
        // tv_login appears only after the server has answered the code request.
        waitFor { shown(login, R.id.tv_login) }
        assertFalse(login.findViewById<View>(R.id.tv_reSendVerificationCode).isEnabled)
        // The code is read from the server state, where an SMS would otherwise bring it.
        type(login, R.id.et_verificationCode, host.code(phone)!!)
        click(login, R.id.tv_login)
        waitFor { login.isFinishing }
        // A new number is a new account (type 2): it goes on to the registration profile.
        host.started(login, RegistrationInfoActivity::class.java)
        assertEquals("2", getUserType())
        // Finds the stored token in the server's token table, which proves the session belongs to
        // the user created for this phone.
        val user = synchronized(host.server.state) { host.server.state.tokens[getToken()]!!.user }
        assertEquals(phone, user.phone)
        assertEquals(getToken(), RetrofitHelper.token)
    }

    @Test
    fun a2_agreementAndPhoneNumberAreChecked() {
        val login = host.launch()
        // Before the box is ticked, tapping phone login only shows the toast, and the phone field
        // stays hidden.
        assertEquals(agree, toastOf { click(login, R.id.cl_loginPhoneType) })
        assertFalse(shown(login, R.id.et_phone))
        click(login, R.id.cb_allow)
        click(login, R.id.cl_loginPhoneType)
        // Two bad numbers: one with ten digits, and one with eleven digits that does not start
        // with 1.
        for (phone in listOf("1380000000", "23800000000")) {
            type(login, R.id.et_phone, phone)
            assertEquals("请输入正确格式的手机号", toastOf { click(login, R.id.tv_getVerificationCode) })
        }
        // Neither bad number reached the server, because no code was recorded for either.
        assertTrue(synchronized(host.server.state) { host.server.state.codes.isEmpty() })
        assertFalse(shown(login, R.id.tv_login))
    }

    @Test
    fun a2_wrongCodeIsRefusedByTheServer() {
        val phone = "13800000003"
        val login = launchAgreed()
        click(login, R.id.cl_loginPhoneType)
        type(login, R.id.et_phone, phone)
        click(login, R.id.tv_getVerificationCode)
        waitFor { host.code(phone) != null && shown(login, R.id.tv_login) }
        // Types whichever of 0000 and 1111 differs from the real code, so the code is wrong
        // whatever the server generated.
        type(login, R.id.et_verificationCode, if (host.code(phone) == "0000") "1111" else "0000")
        assertEquals("验证码错误", toastOf { click(login, R.id.tv_login) })
        assertFalse(login.isFinishing)
        // The refused login leaves no stored token.
        assertEquals("", getToken())
    }

    @Test
    fun a3_wechatLoginBindsAPhone() {
        val phone = "13800000004"
        // Makes WeChat appear installed, so the tap sends an auth request instead of the toast
        // checked in a3_withoutWechatInstalledTheAppSaysSo.
        installWechat()
        val login = launchAgreed()
        click(login, R.id.cl_loginWechatType)
        // Rebuilds the SendAuth request from the intent sent to WeChat and checks the scope it
        // asks for.
        assertEquals("snsapi_userinfo", SendAuth.Req().apply { fromBundle(sentToWechat()!!.extras) }.scope)
        // The user granted the login in WeChat; WeChat answers through wxapi.WXEntryActivity.
        val entry = host.open(WXEntryActivity::class.java, host.wechatReply("auth-1"))
        // WXEntryActivity finishes as soon as it has handled the reply; the login screen then
        // shows the phone field for binding.
        assertTrue(entry.isFinishing)
        waitFor { shown(login, R.id.et_phone) }
        // The openid the app stores comes from the server's answer to code auth-1.
        assertEquals("wx-auth-1", getOpenId())
        type(login, R.id.et_phone, phone)
        click(login, R.id.tv_getVerificationCode)
        waitFor { shown(login, R.id.tv_login) }
        type(login, R.id.et_verificationCode, host.code(phone)!!)
        click(login, R.id.tv_login)
        waitFor { login.isFinishing }
        host.started(login, RegistrationInfoActivity::class.java)
        // After the phone login, the server's user for this phone carries the same openid.
        assertEquals("wx-auth-1", synchronized(host.server.state) { host.server.state.userByPhone(phone)!!.openid })
    }

    @Test
    fun a3_withoutWechatInstalledTheAppSaysSo() {
        val login = launchAgreed()
        assertEquals("未安装微信", toastOf { click(login, R.id.cl_loginWechatType) })
    }

    @Test
    fun a4_childAccountLogin() {
        // A finished parent account (type 1) with child credentials, created under the server
        // state's lock.
        synchronized(host.server.state) {
            host.server.state.newUser("13800000005").apply { type = 1; childName = "kid01"; childPwd = "pw1234" }
        }
        val login = launchAgreed()
        click(login, R.id.iv_loginRelation)
        val child = host.next(login, ChildLoginActivity::class.java)
        type(child, R.id.et_childAccount, "kid01")
        type(child, R.id.et_childPwd, "pw1234")
        click(child, R.id.tv_login)
        waitFor { child.isFinishing }
        // A successful child login finishes both the child screen and the login screen behind it.
        assertTrue(login.isFinishing)
        assertEquals("childAccountLogin", getUserType())
        assertTrue(isChildLoginModel())
        // The server marks the token it issued for this login as a child session.
        assertTrue(synchronized(host.server.state) { host.server.state.tokens[getToken()]!!.child })
        // MainActivity opens in child mode: the parent, coin and settings entries are hidden.
        val main = host.next(login, MainActivity::class.java)
        // Each of the four parent entries must be GONE, not merely hidden.
        for (id in listOf(R.id.iv_parentHeader, R.id.iv_coin, R.id.tv_coinNum, R.id.iv_setting)) {
            assertEquals(View.GONE, main.findViewById<View>(id).visibility)
        }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.iv_loginOut).visibility)
    }

    @Test
    fun a4_wrongChildPasswordIsRefused() {
        synchronized(host.server.state) {
            // Only the child credentials matter here; the user's type is left as newUser sets it.
            host.server.state.newUser("13800000006").apply { childName = "kid02"; childPwd = "pw1234" }
        }
        assertEquals("账号或密码错误", host.childLogin("kid02", "pw9999"))
        // The refused child login stores no token.
        assertEquals("", getToken())
    }

    @Test
    fun a5_agreementsOpenInOnlyWebActivity() {
        val login = host.launch()
        // Each link is paired with the page name expected at the end of the URL passed to
        // OnlyWebActivity.
        val pages = mapOf(R.id.tv_userAgreement to "userSeviceAgreement", R.id.tv_privacyPolicy to "privacyPolicy",
            R.id.tv_childPrivacyPolicy to "childrenProtectPolicy")
        for ((id, page) in pages) {
            click(login, id)
            val intent = host.started(login, OnlyWebActivity::class.java)
            assertEquals(" http://wap.learning.example/$page", intent.getStringExtra("url"))
            // All three pages are opened with webType "0".
            assertEquals("0", intent.getStringExtra("webType"))
        }
    }

    @Test
    fun a8_unknownTokenForcesReLogin() {
        // A type-3 account, the one that routes to UserPortraitActivity.
        host.signIn(3)
        // The home and profile screens stay behind the portrait screen.
        val behind = listOf(host.open(MainActivity::class.java), host.open(RegistrationInfoActivity::class.java))
        // UserPortraitActivity asks for the tags at once; the server no longer knows the token. It
        // answers once the screen is up, as on a device (a first start under Robolectric is slower).
        val portrait = synchronized(host.server.state) {
            host.server.state.tokens.clear()
            host.open(UserPortraitActivity::class.java)
        }
        // Each screen opens the login screen in a new task that replaces the old one.
        val task = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // For each of the three screens, the test waits until it finishes and checks that it
        // started LoginActivity; the last intent, from the portrait screen, is the one reopened
        // below.
        val intent = (behind + portrait).map { screen ->
            waitFor { screen.isFinishing }
            // The AND keeps only the two task bits, so other flags on the intent do not affect the
            // check.
            host.started(screen, LoginActivity::class.java).also { assertEquals(task, it.flags and task) }
        }.last()
        // The intent carries isReLogin as true.
        assertTrue(intent.getBooleanExtra("isReLogin", false))
        val login = host.open(LoginActivity::class.java, intent)
        // Opened without simulating the end of the video, yet the choices are up and the video is
        // hidden, so a re-login skips the splash.
        assertTrue(choicesShown(login))
    }
}
