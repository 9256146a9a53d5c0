package com.drarivia.bdstudio.question

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.MainActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.network.RetrofitHelper
import com.drarivia.bdstudio.ui.CanyonActivity
import com.drarivia.bdstudio.ui.CustomView.AudioButton
import com.drarivia.bdstudio.ui.CustomView.PeakView
import com.drarivia.bdstudio.ui.LevelDetailActivity
import com.drarivia.bdstudio.ui.LoginActivity
import com.drarivia.bdstudio.ui.PeakLevelActivity
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import stubserver.User
import stubserver.storedObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/**
 * Shared steps of the question, quiz and evaluation tests: a fresh replacement server per test, a
 * learner logging in from the launcher, another child acting on the server, and the user's taps.
 */
abstract class QuestionTest {
    val phone = "13900000007"
    lateinit var server: StubServer
    lateinit var user: User

    @Before
    fun startServer() {
        RetrofitHelper.token = null
        RetrofitHelper.id = null
        server = StubServer().apply { start() }
        user = synchronized(server.state) { server.state.newUser(phone).apply { type = 1; nickname = "小明" } }
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** From the launcher: skip the video, log in with the SMS code the server sent; returns MainActivity. */
    fun login(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        idle()
        login.findViewById<View>(R.id.tv_skip).performClick()
        login.findViewById<CheckBox>(R.id.cb_allow).isChecked = true
        login.findViewById<View>(R.id.cl_loginPhoneType).performClick()
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<View>(R.id.tv_getVerificationCode).performClick()
        waitFor { login.findViewById<View>(R.id.et_verificationCode).isShown }
        login.findViewById<EditText>(R.id.et_verificationCode).setText(synchronized(server.state) { server.state.codes[phone] })
        login.findViewById<View>(R.id.tv_login).performClick()
        return open(MainActivity::class.java)
    }

    /** After login: the canyon, the first peak, its first level (101); every guide on the way closed. */
    fun level(): LevelDetailActivity {
        login().findViewById<View>(R.id.tv_canyon).performClick()
        val canyon = open(CanyonActivity::class.java)
        waitFor { canyon.findViewById<PeakView>(R.id.mPeakView0)?.isShown == true }
        canyon.findViewById<View>(R.id.mPeakView0).performClick()
        closeGuide()
        val levels = open(PeakLevelActivity::class.java)
        waitFor { levels.list.isNotEmpty() }
        closeGuide()
        row(levels.findViewById(R.id.mRecyclerView), 0).performClick()
        closeGuide()
        val level = open(LevelDetailActivity::class.java)
        closeGuide()
        return level
    }

    /** Waits until an activity of the class is started, then creates, starts and resumes it. */
    fun <T : Activity> open(cls: Class<T>): T {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        waitFor {
            intent = generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            intent != null
        }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Runs the main looper (where answers arrive; its clock moves on) until the condition holds, up to 10 s. */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("condition not reached within 10 s")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The popup shown last (XPopup stand-in popups live in a Dialog). */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun closeGuide() = dialog().findViewById<View>(R.id.iv_close)?.performClick()

    /** The reward popups shown so far, by their count text. */
    fun rewards(): List<String> = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(R.id.tv_leafNum)?.text?.toString() }

    /** Row i of a list, laid out first so that it exists. */
    fun row(list: RecyclerView, i: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Holds the button for the given seconds. Robolectric's MediaRecorder writes no file, so the
     * AMR file the device would record appears at the button's output path meanwhile.
     */
    fun record(button: AudioButton, seconds: Long): ByteArray {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        val file = AudioButton::class.java.getDeclaredField("file").apply { isAccessible = true }.get(button) as File
        val clip = "#!AMR\n".toByteArray() + ByteArray(seconds.toInt() * 650) { seconds.toByte() }
        file.writeBytes(clip)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        return clip
    }

    /** The bytes stored under the object key of a file URL (<host>/<key>). */
    fun uploaded(url: String): ByteArray? = server.storedObject("example-bucket", url.substringAfter("//").substringAfter('/'))

    /** Another child with a session of their own. */
    fun otherChild(phone: String, nickname: String): String = synchronized(server.state) {
        server.state.newToken(server.state.newUser(phone).apply { type = 1; this.nickname = nickname })
    }

    /** A signed request to the replacement server as the child holding [token], as their own app sends it. */
    fun call(token: String, method: String, vararg params: Pair<String, String>): String {
        val all = mapOf(*params) + ("token" to token)
        val form = (all + ("sign" to StubServer.sign(all))).entries
            .joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        val http = URL("http://127.0.0.1:${server.port}/api/$method").openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        http.outputStream.use { it.write(form.toByteArray()) }
        return http.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
