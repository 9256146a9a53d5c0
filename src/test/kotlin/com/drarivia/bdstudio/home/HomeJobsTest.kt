/*
 * Drives the home screen in Robolectric after a real login flow against a fresh StubServer. It
 * checks what MainActivity shows, what it saves to the "userInfo" and "local" preferences, which
 * popups it raises and which activities it asks to start. Each test first seeds a learner with
 * Home.learner and then logs in through Home.phoneLogin or Home.childLogin. After that it drives
 * views and reads dialogs through Home.popup and Home.popupWith. Server data is read and changed
 * only while holding the server.state lock, the same lock the login helpers use. product and
 * answer together solve the parental gate's multiplication question by tapping its keypad.
 */
package com.drarivia.bdstudio.home

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.rxbus.RxBus
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.idle
import com.drarivia.bdstudio.waitFor
import com.drarivia.bdstudio.home.Home.popup
import com.drarivia.bdstudio.home.Home.popupWith
import com.drarivia.bdstudio.ui.FutureStudentsActivity
import com.drarivia.bdstudio.ui.ParentActivity
import com.drarivia.bdstudio.ui.StudyHistoryActivity
import com.drarivia.bdstudio.ui.ThinkingTreeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Home screen jobs B1, B3, B7, B8 from MainActivity reached through the start and a login. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : HomeTest() {
    @Test
    fun b1_homeLoad() {
        // The learner must exist before login, because the values asserted below (25 coins, 小白,
        // Lv3, kid5) come from the record Home.learner builds.
        val user = Home.learner(server)
        // The learner's avatar is a picture in the server's storage.
        val picture = "http://127.0.0.1:18080/example-bucket/avatar/20260101/1.png"
        (URL(picture).openConnection() as HttpURLConnection).run {
            requestMethod = "PUT"
            doOutput = true
            // PNG is lossless, so the quality argument of 100 has no effect on the bytes written.
            outputStream.use { Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            assertEquals(200, responseCode)
        }
        // The avatar is set under the server's state lock, so a request being handled at the same
        // time cannot see a half-updated user.
        synchronized(server.state) { user.avatar = picture }
        val main = Home.phoneLogin(server)
        val coins = main.findViewById<TextView>(R.id.tv_coinNum)
        // The coin view is filled once the profile request returns, so the test waits for "25"
        // before reading the other fields, which are set from the same response.
        waitFor { coins.text.toString() == "25" }
        assertEquals("小白", main.findViewById<TextView>(R.id.tv_nickName).text.toString())
        assertEquals("Lv3", main.findViewById<TextView>(R.id.tv_lv).text.toString())
        // The login saves the profile in the "userInfo" preferences; each key checked here mirrors
        // one field of the seeded learner.
        val saved = main.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
        assertEquals("25", saved.getString("coinNum", null))
        assertEquals(Home.PHONE, saved.getString("phone", null))
        assertEquals("kid5", saved.getString("childAccount", null))
        assertEquals(picture, saved.getString("userHeader", null))
        val header = main.findViewById<ImageView>(R.id.iv_childHeader)
        // The header loads asynchronously; a BitmapDrawable shows that the uploaded PNG was
        // actually downloaded and decoded.
        waitFor { header.drawable is BitmapDrawable }
        // The server's version is the installed one: no update dialog.
        assertNull(popupWith(R.id.tv_update))

        // A recharge elsewhere posts refreshBalance; the new balance shows and is rebroadcast.
        var balance: String? = null
        // The subscription is tagged with the test object, so unregister(this) at the end removes
        // exactly this callback, which records the balance the home screen rebroadcasts.
        RxBus.getDefault().subscribe(this, "getBalance", object : RxBus.Callback<String>() {
            override fun onEvent(t: String) { balance = t }
        })
        // The server balance changes before refreshBalance is posted, so the view can only show 40
        // by fetching the balance again.
        synchronized(server.state) { user.coins = 40 }
        RxBus.getDefault().post("", "refreshBalance")
        // Both the rebroadcast value and the view must reach "40"; waiting on one alone could pass
        // before the other has updated.
        waitFor { balance == "40" && coins.text.toString() == "40" }
        assertEquals("40", coins.text.toString())
        assertEquals("40", saved.getString("coinNum", null))
        RxBus.getDefault().unregister(this)
    }

    @Test
    fun b3_firstRunVoiceGuide() {
        // The host plays each of the four guide sounds for one second.
        val app = RuntimeEnvironment.getApplication()
        // Registers each raw guide sound with ShadowMediaPlayer (1000 ms duration, no preparation
        // delay), so the player can prepare them and completes each one after one second of looper
        // time.
        for (raw in listOf(R.raw.home01, R.raw.home02, R.raw.home03, R.raw.home04)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/$raw"),
                ShadowMediaPlayer.MediaInfo(1000, 0))
        }
        Home.learner(server)
        val main = Home.phoneLogin(server)
        waitFor { popupWith(R.id.tv_guideContent) != null }
        val texts = ArrayList<String>()
        // Five one-second rounds: the first four each find a guide popup and record its text, and
        // the fifth finds none because the fourth sound has ended. That yields four texts and no
        // popup left.
        repeat(5) {
            (popupWith(R.id.tv_guideContent) as TextView?)?.let { texts.add(it.text.toString()) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        }
        assertNull(popup())
        assertEquals(4, texts.size)
        assertTrue(texts[1].contains("白丁峡谷") && texts[2].contains("思维树") && texts[3].contains("活动中心"))
        // The default of true means that a missing key would fail here; the guide itself must have
        // written false.
        assertFalse(app.getSharedPreferences("local", Context.MODE_PRIVATE).getBoolean("needShowGuideMain", true))

        // Next start: the flag stops the guide and the chain goes on to the advert.
        Home.open(main.javaClass, main.intent)
        waitFor { popupWith(R.id.iv_advert) != null }
        assertNull(popupWith(R.id.tv_guideContent))
    }

    @Test
    fun b7_parentCentre() {
        Home.learner(server)
        val main = Home.phoneLogin(server)
        // Tapping the parent title raises the parental gate dialog with its multiplication
        // question.
        main.findViewById<View>(R.id.iv_parentTitle).performClick()
        // Reading both numerals and typing their product on the keypad passes the gate, after
        // which MainActivity asks to start ParentActivity.
        answer(product(popupWith(R.id.tv_question) as TextView))
        val parent = Home.open(ParentActivity::class.java, shadowOf(main).nextStartedActivity)
        idle()
        parent.findViewById<View>(R.id.iv_recharge).performClick()
        waitFor { popupWith(R.id.tv_coinBalance) != null }
        popup()!!.dismiss()
        val opened = ArrayList<String?>()
        // Five buttons are clicked but four entries are expected, so one click starts nothing and
        // let skips its null intent. Each entry is the class name joined to the showHonor flag, so
        // the two ThinkingTreeActivity entries differ only by their trailing false or true.
        for (id in listOf(R.id.iv_study, R.id.iv_growUp, R.id.iv_progress, R.id.iv_tree, R.id.iv_honor)) {
            parent.findViewById<View>(id).performClick()
            // nextStartedActivity removes the intent it returns, so reading it right after each
            // click pairs every intent with its button.
            shadowOf(parent).nextStartedActivity?.let { opened.add(it.component?.className + it.getBooleanExtra("showHonor", false)) }
        }
        assertEquals(listOf(FutureStudentsActivity::class.java.name + false, StudyHistoryActivity::class.java.name + false,
            ThinkingTreeActivity::class.java.name + false, ThinkingTreeActivity::class.java.name + true), opened)
        assertEquals("孩子成长", parent.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun b7_wrongCertificationAnswerIsRefused() {
        Home.learner(server)
        val main = Home.phoneLogin(server)
        main.findViewById<View>(R.id.tv_coinNum).performClick()
        val question = popupWith(R.id.tv_question) as TextView
        // This always gives a wrong answer. For a product p from 1 to 80 it types p+1 (12 becomes
        // 13), and for 81 it types 1.
        answer(product(question) % 81 + 1)
        // No activity is started, and the question is still on screen for another try.
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(question.isShown)
    }

    @Test
    fun b7_parentEntriesHiddenInChildMode() {
        val user = Home.learner(server)
        val main = Home.childLogin(user)
        // In child mode all five parent and coin entries are removed from the layout, while the
        // logout button stays available.
        for (id in listOf(R.id.iv_parentTitle, R.id.iv_parentHeader, R.id.iv_coin, R.id.tv_coinNum, R.id.iv_setting)) {
            assertEquals(View.GONE, main.findViewById<View>(id).visibility)
        }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.iv_loginOut).visibility)
    }

    @Test
    fun b8_exit() {
        Home.learner(server)
        val main = Home.phoneLogin(server)
        // Any guide or advert popup is dismissed first, so the latest dialog after Back is the
        // exit confirmation.
        popup()?.dismiss()
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // The confirm button is found by its string text anywhere in the dialog's view tree.
        val confirm = Home.withText(popup()!!.window!!.decorView, main.getString(R.string.confirm))!!
        // The host refuses to end this JVM and records the exit status instead.
        val previous = System.getSecurityManager()
        var status: Int? = null
        // checkPermission accepts everything, so installing and later restoring the manager is
        // allowed. checkExit records the status and throws, so System.exit returns control to the
        // test instead of ending the JVM.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(code: Int) { status = code; throw SecurityException("exit $code") }
        })
        try {
            // The SecurityException thrown from checkExit propagates out of performClick and is
            // deliberately swallowed; finally then restores the previous manager even if something
            // else is thrown.
            confirm.performClick()
        } catch (e: SecurityException) {
        } finally {
            System.setSecurityManager(previous)
        }
        assertTrue(main.isFinishing)
        assertEquals(0, status)
    }

    /** The product asked for, read from the question's numerals (壹 = 1 … 玖 = 9). */
    private fun product(question: TextView): Int {
        // The index of a numeral plus one is its value, and a character not in the string yields
        // index -1 and therefore a factor of 0.
        val digits = "壹贰叁肆伍陆柒捌玖"
        val text = question.text.toString()
        // The first factor is the first character, and the second is the character just after the
        // two-character "乘以". For "叁乘以肆…" this gives (2+1)×(3+1) = 12.
        return (digits.indexOf(text[0]) + 1) * (digits.indexOf(text[text.indexOf("乘以") + 2]) + 1)
    }

    /** Types the number on the dialog's keypad. */
    private fun answer(value: Int) {
        // The list is ordered so that the index equals the digit each key types.
        val keys = listOf(R.id.tv_num0, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4,
            R.id.tv_num5, R.id.tv_num6, R.id.tv_num7, R.id.tv_num8, R.id.tv_num9)
        val dialog = popup()!!
        // Each character minus '0' is its digit, so 12 taps tv_num1 and then tv_num2.
        for (c in value.toString()) dialog.findViewById<View>(keys[c - '0']).performClick()
        // Running pending main-thread work lets the gate act on the full answer before the caller
        // checks what was started.
        idle()
    }
}
