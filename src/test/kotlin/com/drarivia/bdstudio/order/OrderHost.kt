package com.drarivia.bdstudio.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.drarivia.bdstudio.MainActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.grantPermissions
import com.drarivia.bdstudio.WECHAT
import com.drarivia.bdstudio.gateDialog
import com.drarivia.bdstudio.idle
import com.drarivia.bdstudio.network.RetrofitHelper
import com.drarivia.bdstudio.sentToWechat
import com.drarivia.bdstudio.waitFor
import com.drarivia.bdstudio.ui.LoginActivity
import com.drarivia.bdstudio.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.State
import stubserver.StubServer
import stubserver.User
import stubserver.lastOrderNo
import stubserver.paymentNotice

/**
 * What the order and settings tests share: a fresh replacement server with a parent account, the login
 * from the launcher, taps on screens and popups, and the billing host's side (the Alipay cashier's
 * answer, WeChat installed on the device and its pay replies).
 */
class OrderHost {
    val server = StubServer()
    val app = RuntimeEnvironment.getApplication()
    lateinit var user: User
    private val opened = ArrayList<ActivityController<out Activity>>()

    fun start() {
        RetrofitHelper.token = null
        RetrofitHelper.id = null
        grantPermissions()
        server.start()
        user = state { newUser(PHONE).apply { type = 1; nickname = "小白"; sex = "1"; coins = 25 } }
    }

    fun stop() {
        PayTask.answerNext(null)
        opened.asReversed().forEach { runCatching { it.destroy() } }
        server.stop()
    }

    fun <T> state(block: State.() -> T): T = synchronized(server.state) { server.state.block() }

    fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        opened.add(controller)
        idle()
        return controller.get()
    }

    /** The README start, then phone login with the code the server sent; MainActivity as the login starts it. */
    fun login(): MainActivity {
        val login = open(LoginActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        shadowOf(login.findViewById<VideoView>(R.id.videoView)).onCompletionListener.onCompletion(null)
        idle()
        login.findViewById<CheckBox>(R.id.cb_allow).isChecked = true
        click(login.findViewById(R.id.cl_loginPhoneType))
        login.findViewById<EditText>(R.id.et_phone).setText(PHONE)
        click(login.findViewById(R.id.tv_getVerificationCode))
        waitFor { state { codes[PHONE] } != null && login.findViewById<View>(R.id.tv_login).isShown }
        login.findViewById<EditText>(R.id.et_verificationCode).setText(state { codes[PHONE] })
        click(login.findViewById(R.id.tv_login))
        return next(MainActivity::class.java)
    }

    /** Opens the screen of [type] once the app has started it. */
    fun <T : Activity> next(type: Class<T>): T {
        var intent: Intent? = null
        waitFor {
            intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            intent != null
        }
        return open(type, intent!!)
    }

    /** Answers the parental gate (CertificationDialog) on screen: the product of its two numerals on its keypad. */
    fun passGate() {
        val gate = gateDialog()
        val question = gate.findViewById<TextView>(R.id.tv_question).text
        val product = (NUMERALS.indexOf(question[0]) + 1) * (NUMERALS.indexOf(question[3]) + 1)
        product.toString().forEach { click(gate.findViewById<View>(KEYS[it - '0'])) }
    }

    /** The cashier's answer to the next Alipay payment: paid, so the payment service notifies the server first. */
    fun alipayPays() = PayTask.answerNext {
        server.paymentNotice(server.lastOrderNo()!!)
        mapOf("resultStatus" to "9000", "result" to "", "memo" to "")
    }

    /**
     * WeChat's answer to the pay request the app handed it: when [paid], the payment service notifies the
     * server, then WeChat opens wxapi.WXPayEntryActivity with the PayResp (errCode 0, else -2 cancelled).
     */
    fun wechatPayReply(paid: Boolean) {
        waitFor { sentToWechat() != null }
        if (paid) server.paymentNotice(server.lastOrderNo()!!)
        val resp = PayResp().also { it.errCode = if (paid) 0 else -2 }
        val content = "weixin://sendresp"
        open(WXPayEntryActivity::class.java, Intent(app, WXPayEntryActivity::class.java)
            .putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 1)
            .putExtra("_mmessage_appPackage", WECHAT)
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, WECHAT)))
    }

    companion object {
        const val PHONE = "13900000010"
        private const val NUMERALS = "壹贰叁肆伍陆柒捌玖"
        private val KEYS = intArrayOf(R.id.tv_num0, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4,
            R.id.tv_num5, R.id.tv_num6, R.id.tv_num7, R.id.tv_num8, R.id.tv_num9)
    }
}

fun click(view: View) {
    view.performClick()
    idle()
}

/** The view [id] of the popup shown last. */
fun <T : View> popupView(id: Int): T = ShadowDialog.getLatestDialog().findViewById(id)

/** Row [i] of a list, laid out first. */
fun row(list: RecyclerView, i: Int): View {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    return list.findViewHolderForAdapterPosition(i)!!.itemView
}

/** Runs [action] and waits for the toast it leads to. */
fun toastOf(action: () -> Unit): String {
    val before = ShadowToast.shownToastCount()
    action()
    waitFor { ShadowToast.shownToastCount() > before }
    return ShadowToast.getTextOfLatestToast()
}

/** The text view of the popup shown last whose text is [text], or null. */
fun popupWithText(text: String): TextView? = withText(ShadowDialog.getLatestDialog()?.window?.decorView, text)

private fun withText(view: View?, text: String): TextView? = when (view) {
    is TextView -> view.takeIf { it.text.toString() == text }
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { withText(view.getChildAt(it), text) }
    else -> null
}
