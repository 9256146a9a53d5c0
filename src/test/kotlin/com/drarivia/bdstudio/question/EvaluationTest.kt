/*
 * Drives the evaluation purchase through the app's screens against the stub server. buyScreen logs
 * in and opens the buy screen, payWithAlipay walks the pay dialog, and PayTask.answerNext queues
 * the reply the cashier gives. Whether the purchase counts is read from the server's order state
 * under a lock on server.state. The After hook clears any queued cashier answer before the next
 * test runs.
 */
package com.drarivia.bdstudio.question

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.ui.EvaluatingActivity
import com.drarivia.bdstudio.ui.EvaluatingBuyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.OrderApi
import stubserver.lastOrderNo
import stubserver.paymentNotice

/** The evaluation (E1-E2): buying it from the home screen and, once bought, opening it. */
@RunWith(RobolectricTestRunner::class)
class EvaluationTest : QuestionTest() {

    /**
     * Starts from a fresh login on each call, so every test reaches the buy screen from the home
     * screen.
     */
    private fun buyScreen(): EvaluatingBuyActivity {
        login().findViewById<View>(R.id.iv_evaluating).performClick()
        return open(EvaluatingBuyActivity::class.java).get()
    }

    /**
     * Depth-first search of a view tree for the first WebView. A view that is one returns itself,
     * and a group tries each child in order. Anything else yields null.
     */
    private fun webView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    /**
     * True once the server has issued an evaluation code for this user. The code map is keyed by
     * user id.
     */
    private fun bought() = synchronized(server.state) { user.id in OrderApi.orders(server.state).evaluationCodes }

    /**
     * Clears the queued answer after each test, so an answer that a test never used is not still
     * pending for the next one.
     */
    @After
    fun noCashierAnswer() = PayTask.answerNext(null)

    /** Opens the pay choice for the evaluation and pays with Alipay (the default choice). */
    private fun payWithAlipay(screen: EvaluatingBuyActivity) {
        // Waits until the option entry is hidden. The buy screen shows that entry for an
        // evaluation already bought (see e2).
        waitFor { screen.findViewById<View>(R.id.tv_option).visibility == View.GONE }
        screen.findViewById<View>(R.id.tv_pay).performClick()
        // The dialog's pay button shares its id with the screen's button, so it is looked up on
        // the dialog. It must show the 99.00 price before it is tapped.
        waitFor { dialog().isShowing && dialog().findViewById<TextView>(R.id.tv_pay)?.text == "支付99.00元" }
        dialog().findViewById<View>(R.id.tv_pay).performClick()
    }

    @Test
    fun e1_buyEvaluation() {
        // The cashier takes the money; the payment service tells the server first.
        PayTask.answerNext {
            // The notice runs inside the cashier answer, so the server marks the latest order paid
            // before the app hears the result. The order number exists only once the app has
            // created the order.
            server.paymentNotice(server.lastOrderNo()!!)
            mapOf("resultStatus" to "9000", "result" to "", "memo" to "")
        }
        val screen = buyScreen()
        payWithAlipay(screen)
        waitFor { ShadowToast.getTextOfLatestToast() == "支付成功" }
        // After success the pay button reads as bought and is disabled, so it cannot start a
        // second purchase.
        assertEquals("已购买", screen.findViewById<TextView>(R.id.tv_pay).text)
        assertFalse(screen.findViewById<View>(R.id.tv_pay).isEnabled)
        assertTrue(bought())
        // Paid, the evaluation opens by itself.
        assertTrue(open(EvaluatingActivity::class.java).intent.getStringExtra("url")!!.startsWith("http://wap.learning.example/evaluation?code="))
    }

    @Test
    fun unpaidEvaluationStaysLocked() {
        val screen = buyScreen()
        payWithAlipay(screen)
        // The cashier answers that nothing was paid.
        waitFor { ShadowToast.getTextOfLatestToast() == "支付失败" }
        // The pay button stays enabled so the learner can try again, and the option entry stays
        // hidden.
        assertTrue(screen.findViewById<View>(R.id.tv_pay).isEnabled)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_option).visibility)
        assertFalse(bought())
    }

    @Test
    fun e2_takeEvaluation() {
        // Bought earlier: the order was paid and the payment service told the server.
        call(synchronized(server.state) { server.state.newToken(user) }, "getEvaluatingOrderInfo")
        // Marks as paid the order that the direct getEvaluatingOrderInfo call just created, so the
        // server holds a code before the screen opens.
        server.paymentNotice(server.lastOrderNo()!!)

        val screen = buyScreen()
        // A bought evaluation shows the option entry. The wait covers the screen's own order check
        // coming back.
        waitFor { screen.findViewById<View>(R.id.tv_option).visibility == View.VISIBLE }
        assertEquals("已购买", screen.findViewById<TextView>(R.id.tv_pay).text)
        screen.findViewById<View>(R.id.tv_option).performClick()
        val page = open(EvaluatingActivity::class.java).get()
        // The URL loaded into the page's WebView must carry the very code the server keeps for
        // this user.
        val code = synchronized(server.state) { OrderApi.orders(server.state).evaluationCodes[user.id] }
        assertEquals("http://wap.learning.example/evaluation?code=$code", shadowOf(webView(page.window.decorView)).lastLoadedUrl)
    }
}
