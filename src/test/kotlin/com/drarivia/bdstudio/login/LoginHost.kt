package com.drarivia.bdstudio.login

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.VideoView
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.grantPermissions
import com.drarivia.bdstudio.idle
import com.drarivia.bdstudio.network.RetrofitHelper
import com.drarivia.bdstudio.ui.ChildLoginActivity
import com.drarivia.bdstudio.ui.LoginActivity
import com.drarivia.bdstudio.util.saveToken
import com.drarivia.bdstudio.util.saveUserId
import com.drarivia.bdstudio.util.saveUserType
import com.drarivia.bdstudio.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.User
import java.time.Duration

/**
 * What the login tests share: a fresh replacement server, the screens a test opens (destroyed at the
 * end, so their bus subscriptions go), and the user's taps.
 */
class LoginHost {
    val server = StubServer()
    val app = RuntimeEnvironment.getApplication()
    private val opened = ArrayList<ActivityController<out Activity>>()

    fun start() {
        RetrofitHelper.token = null
        RetrofitHelper.id = null
        grantPermissions()
        server.start()
    }

    fun stop() {
        opened.asReversed().forEach { runCatching { it.destroy() } }
        server.stop()
    }

    fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        opened.add(controller)
        idle()
        return controller.get()
    }

    val launcher: Intent get() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** The README start (or [intent]): LoginActivity; the splash video plays to its end. */
    fun launch(intent: Intent = launcher): LoginActivity {
        val login = open(LoginActivity::class.java, intent)
        shadowOf(login.findViewById<VideoView>(R.id.videoView)).onCompletionListener.onCompletion(null)
        idle()
        return login
    }

    /** The intent of the screen [from] started last, which must open [type]. */
    fun started(from: Activity, type: Class<*>): Intent {
        val intent = shadowOf(from).nextStartedActivity ?: fail("no screen started") as Nothing
        assertEquals(type.name, intent.component?.className)
        return intent
    }

    fun <T : Activity> next(from: Activity, type: Class<T>): T = open(type, started(from, type))

    /** A server account of [type] (2 new, 3 registered, 1 done) whose session the app has stored. */
    fun signIn(type: Int, phone: String = "13900000001"): User {
        val (user, token) = synchronized(server.state) {
            val user = server.state.newUser(phone).also { it.type = type }
            user to server.state.newToken(user)
        }
        saveUserId(user.id)
        saveToken(token)
        saveUserType(type.toString())
        RetrofitHelper.token = token
        RetrofitHelper.id = user.id
        return user
    }

    /** A4 on ChildLoginActivity: null when it logged in, else the toast it showed. */
    fun childLogin(name: String, pwd: String): String? {
        val child = open(ChildLoginActivity::class.java)
        type(child, R.id.et_childAccount, name)
        type(child, R.id.et_childPwd, pwd)
        return toastOf({ child.isFinishing }) { click(child, R.id.tv_login) }
    }

    /**
     * WeChat's answer to the login request granted with [code], as the WeChat app hands it to
     * wxapi.WXEntryActivity: the response bundle plus the sender fields the SDK's handleIntent checks.
     */
    fun wechatReply(code: String): Intent {
        val resp = SendAuth.Resp().also { it.errCode = BaseResp.ErrCode.ERR_OK; it.code = code }
        val content = "weixin://sendresp"
        val sdkVersion = 1
        return Intent(app, WXEntryActivity::class.java).putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", sdkVersion)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
    }

    /** The last SMS code the server sent to [phone]. */
    fun code(phone: String): String? = synchronized(server.state) { server.state.codes[phone] }
}

/** Main-looper time passes (layout frames run). */
fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

/** Runs the main looper (where server answers arrive) in frames until [condition] holds, for up to 10 s. */
fun waitFor(condition: () -> Boolean) = com.drarivia.bdstudio.waitFor(::frame, condition)

fun click(view: View) {
    view.performClick()
    idle()
}

fun click(activity: Activity, id: Int) = click(activity.findViewById<View>(id))

fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

fun click(dialog: Dialog, id: Int) = click(dialog.findViewById<View>(id))

fun type(dialog: Dialog, id: Int, text: String) = dialog.findViewById<EditText>(id).setText(text)

/** The popup or picker shown last. */
fun popup(): Dialog = ShadowDialog.getLatestDialog()

/** Taps the OK button of the picker dialog shown last. */
fun pickerOk() = click(findButton(popup().window!!.decorView)!!)

private fun findButton(view: View): Button? = when (view) {
    is Button -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findButton(view.getChildAt(it)) }
    else -> null
}

/** Runs [action] and waits for the toast it leads to (a server answer comes later) or for [done]. */
fun toastOf(done: () -> Boolean = { false }, action: () -> Unit): String? {
    val before = ShadowToast.shownToastCount()
    action()
    waitFor { ShadowToast.shownToastCount() > before || done() }
    return if (ShadowToast.shownToastCount() > before) ShadowToast.getTextOfLatestToast() else null
}
