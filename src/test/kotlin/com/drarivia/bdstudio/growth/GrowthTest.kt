package com.drarivia.bdstudio.growth

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.drarivia.bdstudio.AppTest
import com.drarivia.bdstudio.idle
import com.drarivia.bdstudio.sentToWechat
import com.drarivia.bdstudio.ui.LoginActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubserver.Learner
import stubserver.Progress
import stubserver.State

/**
 * Shared steps of the activity-centre, sharing and growth tests: a fresh replacement server per test,
 * a registered learner logging in from the launcher, the screens an activity starts, and WeChat as
 * the host installs it.
 */
abstract class GrowthTest : AppTest("13900000011") {
    val app get() = RuntimeEnvironment.getApplication()

    fun <T> state(block: State.() -> T): T = synchronized(server.state) { server.state.block() }

    fun <T> learner(block: Learner.() -> T): T = state { Progress.learner(this, user).block() }

    override fun <T : Activity> build(cls: Class<T>, intent: Intent): ActivityController<T> =
        super.build(cls, intent).also { idle() }

    fun launch(): LoginActivity = screen(LoginActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** Opens a screen directly, as the screen before it would start it. */
    fun <T : Activity> screen(cls: Class<T>, intent: Intent = Intent(app, cls)): T = build(cls, intent).get()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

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
