package com.drarivia.bdstudio.home

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import com.drarivia.bdstudio.MainActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.forgetFileProviderRoots
import com.drarivia.bdstudio.grantPermissions
import com.drarivia.bdstudio.idle
import com.drarivia.bdstudio.waitFor
import com.drarivia.bdstudio.ui.ChildLoginActivity
import com.drarivia.bdstudio.ui.LoginActivity
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import stubserver.User

/** A fresh replacement server per test; the screens a test opened are destroyed after it. */
abstract class HomeTest {
    lateinit var server: StubServer

    @Before
    fun setUp() {
        forgetFileProviderRoots()
        server = StubServer().apply { start() }
    }

    @After
    fun tearDown() {
        Home.close()
        server.stop()
    }
}

/** Shared setup for the home-screen tests: a learner on the replacement server and a login through the screens. */
object Home {
    const val PHONE = "13800000005"
    private val opened = ArrayList<ActivityController<out Activity>>()

    /** Creates, starts and resumes an activity; close() destroys it (dropping its RxBus subscriptions). */
    fun <T : Activity> open(cls: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /** Destroys what open() started, so no later test's events reach these screens. */
    fun close() {
        for (controller in opened.reversed()) runCatching { controller.pause().stop().destroy() }
        opened.clear()
    }

    /** A learner who finished registration and likes earlier (type 1), as the server keeps them. */
    fun learner(server: StubServer): User = synchronized(server.state) {
        server.state.newUser(PHONE).apply {
            type = 1; nickname = "小白"; level = 3; coins = 25; childName = "kid5"; childPwd = "1234"
        }
    }

    /** The home guide was heard on an earlier run (its flag in the "local" preferences). */
    fun guideSeen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("local", Context.MODE_PRIVATE)
            .edit().putBoolean("needShowGuideMain", false).commit()
    }

    /** The README start: launcher intent, the splash video ends, and the login-type step shows. */
    fun launch(): LoginActivity {
        val app = RuntimeEnvironment.getApplication()
        grantPermissions()
        val login = open(LoginActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
        idle()
        shadowOf(login.findViewById<VideoView>(R.id.videoView)).onCompletionListener.onCompletion(null)
        idle()
        login.findViewById<CheckBox>(R.id.cb_allow).isChecked = true
        return login
    }

    /** Phone login with the code the server sent, then MainActivity as LoginActivity starts it. */
    fun phoneLogin(server: StubServer): MainActivity {
        val login = launch()
        login.findViewById<View>(R.id.cl_loginPhoneType).performClick()
        login.findViewById<EditText>(R.id.et_phone).setText(PHONE)
        login.findViewById<View>(R.id.tv_getVerificationCode).performClick()
        waitFor { synchronized(server.state) { server.state.codes[PHONE] } != null }
        waitFor { login.findViewById<View>(R.id.tv_login).isShown }
        login.findViewById<EditText>(R.id.et_verificationCode).setText(synchronized(server.state) { server.state.codes[PHONE] })
        login.findViewById<View>(R.id.tv_login).performClick()
        return main(login)
    }

    /** Child-account login through ChildLoginActivity. */
    fun childLogin(user: User): MainActivity {
        val login = launch()
        login.findViewById<View>(R.id.iv_loginRelation).performClick()
        val child = open(ChildLoginActivity::class.java, shadowOf(login).nextStartedActivity)
        idle()
        child.findViewById<EditText>(R.id.et_childAccount).setText(user.childName)
        child.findViewById<EditText>(R.id.et_childPwd).setText(user.childPwd)
        child.findViewById<View>(R.id.tv_login).performClick()
        return main(login)
    }

    /** Starts the next activity `from` asked for, which must be MainActivity. */
    fun main(from: Activity): MainActivity {
        var next: Intent? = null
        waitFor { next = shadowOf(from).nextStartedActivity; next != null }
        if (next!!.component?.className != MainActivity::class.java.name) fail("started ${next!!.component}")
        val main = open(MainActivity::class.java, next)
        idle()
        return main
    }

    /** The popup on screen now (XPopup shows each popup as a dialog), or null. */
    fun popup(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun popupWith(id: Int): View? = popup()?.findViewById(id)

    /** The view under root showing exactly this text. */
    fun withText(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) withText(root.getChildAt(i), text)?.let { return it }
        return null
    }
}
