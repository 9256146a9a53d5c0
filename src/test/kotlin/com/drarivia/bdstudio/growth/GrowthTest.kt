package com.drarivia.bdstudio.growth

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.MainActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.network.RetrofitHelper
import com.drarivia.bdstudio.sentToWechat
import com.drarivia.bdstudio.ui.LoginActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Learner
import stubserver.Progress
import stubserver.State
import stubserver.StubServer
import stubserver.User

/**
 * Shared steps of the activity-centre, sharing and growth tests: a fresh replacement server per test,
 * a registered learner logging in from the launcher, the screens an activity starts, and WeChat as
 * the host installs it.
 */
abstract class GrowthTest {
    val phone = "13900000011"
    val app get() = RuntimeEnvironment.getApplication()
    lateinit var server: StubServer
    lateinit var user: User

    @Before
    fun startServer() {
        RetrofitHelper.token = null
        RetrofitHelper.id = null
        server = StubServer().apply { start() }
        user = state { newUser(phone).apply { type = 1; nickname = "小明" } }
    }

    @After
    fun stopServer() {
        server.stop()
    }

    fun <T> state(block: State.() -> T): T = synchronized(server.state) { server.state.block() }

    fun <T> learner(block: Learner.() -> T): T = state { Progress.learner(this, user).block() }

    /** From the launcher: skip the video, log in with the SMS code the server sent; returns MainActivity. */
    fun login(): MainActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val login = launch()
        login.findViewById<View>(R.id.tv_skip).performClick()
        login.findViewById<CheckBox>(R.id.cb_allow).isChecked = true
        login.findViewById<View>(R.id.cl_loginPhoneType).performClick()
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<View>(R.id.tv_getVerificationCode).performClick()
        waitFor { login.findViewById<View>(R.id.et_verificationCode).isShown }
        login.findViewById<EditText>(R.id.et_verificationCode).setText(state { codes[phone] })
        login.findViewById<View>(R.id.tv_login).performClick()
        return open(MainActivity::class.java).get()
    }

    fun launch(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get().also { idle() }

    /** Waits until an activity of the class is started, then creates, starts and resumes it. */
    fun <T : Activity> open(cls: Class<T>): ActivityController<T> {
        var intent: Intent? = null
        waitFor {
            intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            intent != null
        }
        return Robolectric.buildActivity(cls, intent).setup().also { idle() }
    }

    /** Opens a screen directly, as the screen before it would start it. */
    fun <T : Activity> screen(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    /** Runs the main looper (where network results arrive) until the condition holds, for up to 10 s. */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("condition not reached within 10 s")
            idle()
            Thread.sleep(10)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun tapInDialog(text: String) = find(dialog().window!!.decorView) { it is TextView && it.text == text }!!.performClick()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Row i of a list, laid out afresh (so changed rows are bound again). */
    fun row(list: RecyclerView, i: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1920, 1080)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    fun find(view: View, test: (View) -> Boolean): View? = when {
        test(view) -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), test) }.firstOrNull()
        else -> null
    }

    /** Picks an entry of the share list, then reads back the message the SDK handed to WeChat. */
    fun shareTo(entry: String): SendMessageToWX.Req {
        tapInDialog(entry)
        var sent: Intent? = null
        waitFor { sent = sentToWechat(); sent != null }
        return SendMessageToWX.Req().apply { fromBundle(sent!!.extras) }
    }

    fun assertWebPage(url: String, title: String, req: SendMessageToWX.Req) {
        assertEquals(url, (req.message.mediaObject as WXWebpageObject).webpageUrl)
        assertEquals(title, req.message.title)
    }
}
