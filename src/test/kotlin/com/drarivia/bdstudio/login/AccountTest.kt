/*
 * Drives the main and Settings screens under Robolectric to check logging out and the child
 * account's create, change-password and SMS-reset flows against the LoginHost's stub server. setUp
 * starts the host and tearDown stops it, so each test gets its own server and RetrofitHelper
 * begins with no token or id. A test seeds the server by signing a parent in and, where needed,
 * giving that account child credentials. It then reaches Settings through MainActivity and the
 * parental gate. Results are read back from stored preferences, toasts, the server's SMS codes and
 * a real login on a new ChildLoginActivity through host.childLogin.
 */
package com.drarivia.bdstudio.login

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.MainActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.gateDialog
import com.drarivia.bdstudio.ui.LoginActivity
import com.drarivia.bdstudio.ui.SettingsActivity
import com.drarivia.bdstudio.util.getChildAccount
import com.drarivia.bdstudio.util.getPhone
import com.drarivia.bdstudio.util.getToken
import com.drarivia.bdstudio.util.getUserId
import com.drarivia.bdstudio.util.isChildLoginModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs A9–A12: logging out, and the child account managed from Settings. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * JUnit builds a new instance for each test, so each test has its own LoginHost, StubServer
     * and list of opened screens for tearDown to destroy.
     */
    private val host = LoginHost()
    /**
     * The parent's phone; a12 sends the reset code to this number, and
     * a12_phoneMustBeTheAccountsOwn checks that another number is refused.
     */
    private val phone = "13700000001"

    @Before
    fun setUp() = host.start()

    @After
    fun tearDown() = host.stop()

    /** A parent signed in whose account has the child account kid01 / pw1111. */
    private fun parentWithChild() = host.signIn(1, phone).also {
        // The child credentials go on the user that signIn returned, set under the server state's
        // lock like every other access to that state here.
        synchronized(host.server.state) { it.childName = "kid01"; it.childPwd = "pw1111" }
    }

    /** Main → parental gate → Settings, once MainActivity has stored the account's details. */
    private fun settings(): SettingsActivity {
        val main = host.open(MainActivity::class.java)
        // Runs the looper until the account's phone is stored; only then is the settings icon
        // tapped.
        waitFor { getPhone().isNotEmpty() }
        click(main, R.id.iv_setting)
        // The gate asks for a product of two numbers written 壹…玖, typed on its keypad.
        val gate = gateDialog()
        val question = gate.findViewById<TextView>(R.id.tv_question).text
        // Each numeral's index plus one is its value, so a question whose first character is 叁 and
        // fourth is 肆 gives (2+1)*(3+1) = 12.
        val product = ("壹贰叁肆伍陆柒捌玖".indexOf(question[0]) + 1) * ("壹贰叁肆伍陆柒捌玖".indexOf(question[3]) + 1)
        val keys = listOf(R.id.tv_num0, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4, R.id.tv_num5,
            R.id.tv_num6, R.id.tv_num7, R.id.tv_num8, R.id.tv_num9)
        // Each decimal digit of the product picks its key by its offset from '0': a product of 12
        // taps tv_num1, then tv_num2.
        product.toString().forEach { click(gate, keys[it - '0']) }
        // Passing the gate must have started SettingsActivity from main; next asserts that and
        // opens the screen from that intent.
        return host.next(main, SettingsActivity::class.java)
    }

    /** Settings on its child-account tab. */
    private fun childTab(): SettingsActivity {
        val settings = settings()
        val tabs = settings.findViewById<RecyclerView>(R.id.recyclerViewSettings)
        // The tab rows exist only after the list has laid out, so the test waits for a third row
        // before tapping the one at index 2.
        waitFor { tabs.childCount > 2 }
        click(tabs.getChildAt(2))
        // The safe call counts a view that cannot be found yet as not shown, so the wait keeps
        // running instead of failing.
        waitFor { settings.findViewById<View>(R.id.tv_childAccountDesc)?.isShown == true }
        return settings
    }

    @Test
    fun a9_logOutFromSettings() {
        host.signIn(1, phone)
        val settings = settings()
        click(settings, R.id.iv_loginOut)
        click(popup(), R.id.iv_ok)
        // Confirming in the popup finishes Settings and clears the stored token, user id and
        // phone.
        assertTrue(settings.isFinishing)
        assertEquals(listOf("", "", ""), listOf(getToken(), getUserId(), getPhone()))
        // The logout must have started LoginActivity; launch opens that intent and plays the
        // splash to its end, so the login choices can be checked.
        val login = host.launch(host.started(settings, LoginActivity::class.java))
        assertTrue(login.findViewById<View>(R.id.cl_loginPhoneType).isShown)
    }

    @Test
    fun a9_childLogOutFromMain() {
        parentWithChild()
        // The child logs in first, so MainActivity opens in child mode; null means no toast
        // appeared and the child screen finished.
        assertNull(host.childLogin("kid01", "pw1111"))
        val main = host.open(MainActivity::class.java)
        click(main, R.id.iv_loginOut)
        assertTrue(main.isFinishing)
        assertEquals(listOf("", ""), listOf(getToken(), getUserId()))
        // Besides the blank token and user id, the child-mode flag must be cleared.
        assertFalse(isChildLoginModel())
        val login = host.launch(host.started(main, LoginActivity::class.java))
        assertTrue(login.findViewById<View>(R.id.cl_loginPhoneType).isShown)
    }

    @Test
    fun a10_createChildAccount() {
        host.signIn(1, phone)
        val settings = childTab()
        click(settings, R.id.iv_addAccount)
        val dialog = popup()
        type(dialog, R.id.et_input0, "kid10")
        type(dialog, R.id.et_input1, "pw1010")
        type(dialog, R.id.et_input2, "pw1010")
        // toastOf runs the looper until the server's answer has produced a toast.
        assertEquals("创建成功", toastOf { click(dialog, R.id.iv_save) })
        assertEquals("kid10", getChildAccount())
        // After an account is created, the tab shows the change-password button and hides the add
        // button.
        assertTrue(settings.findViewById<View>(R.id.iv_modifyPwd).isShown)
        assertFalse(settings.findViewById<View>(R.id.iv_addAccount).isShown)
        // The new credentials must also work for a real child login.
        assertNull(host.childLogin("kid10", "pw1010"))
    }

    @Test
    fun a11_changeChildPassword() {
        parentWithChild()
        val settings = childTab()
        click(settings, R.id.iv_modifyPwd)
        val dialog = popup()
        type(dialog, R.id.et_input0, "pw1111")
        type(dialog, R.id.et_input1, "pw2222")
        type(dialog, R.id.et_input2, "pw2222")
        assertEquals("修改成功", toastOf { click(dialog, R.id.iv_save) })
        // After the change, the old password is refused and the new one logs in.
        assertEquals("账号或密码错误", host.childLogin("kid01", "pw1111"))
        assertNull(host.childLogin("kid01", "pw2222"))
    }

    @Test
    fun a11_wrongOldPasswordIsRefusedByTheServer() {
        parentWithChild()
        val settings = childTab()
        click(settings, R.id.iv_modifyPwd)
        val dialog = popup()
        type(dialog, R.id.et_input0, "pw0000")
        type(dialog, R.id.et_input1, "pw2222")
        type(dialog, R.id.et_input2, "pw2222")
        assertEquals("原密码错误", toastOf { click(dialog, R.id.iv_save) })
        // The refused change leaves the original password working.
        assertNull(host.childLogin("kid01", "pw1111"))
    }

    @Test
    fun a12_resetChildPasswordBySms() {
        parentWithChild()
        val settings = childTab()
        click(settings, R.id.iv_findPwd)
        val dialog = popup()
        type(dialog, R.id.et_phone, phone)
        click(dialog, R.id.tv_sendCode)
        // The server records the code when it handles the send request, so the looper runs until
        // the code appears in the server state.
        waitFor { host.code(phone) != null }
        type(dialog, R.id.et_code, host.code(phone)!!)
        // The first save submits the code; the same dialog then takes the new password, and a
        // second save below sends it.
        click(dialog, R.id.iv_save)
        type(dialog, R.id.et_newPwd, "pw3333")
        type(dialog, R.id.et_newPwdConfirm, "pw3333")
        assertEquals("修改成功", toastOf { click(dialog, R.id.iv_save) })
        assertEquals("账号或密码错误", host.childLogin("kid01", "pw1111"))
        assertNull(host.childLogin("kid01", "pw3333"))
    }

    @Test
    fun a12_phoneMustBeTheAccountsOwn() {
        parentWithChild()
        val settings = childTab()
        click(settings, R.id.iv_findPwd)
        val dialog = popup()
        type(dialog, R.id.et_phone, "13700000099")
        assertEquals("输入的手机号非绑定手机号", toastOf { click(dialog, R.id.tv_sendCode) })
        // The server has stored no code for the number that is not the account's own.
        assertNull(host.code("13700000099"))
    }
}
