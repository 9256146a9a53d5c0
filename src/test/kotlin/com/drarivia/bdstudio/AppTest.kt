package com.drarivia.bdstudio

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.network.RetrofitHelper
import com.drarivia.bdstudio.ui.CanyonActivity
import com.drarivia.bdstudio.ui.CustomView.AudioButton
import com.drarivia.bdstudio.ui.CustomView.PeakView
import com.drarivia.bdstudio.ui.LoginActivity
import com.drarivia.bdstudio.ui.PeakLevelActivity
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
import stubserver.storedObject
import java.io.File
import java.time.Duration

/**
 * Shared steps of the area tests: a fresh replacement server per test with a learner registered
 * under [phone], the login from the launcher, moving on to the screen an activity starts, and the
 * user's taps on popups and lists.
 */
abstract class AppTest(val phone: String) {
    lateinit var server: StubServer
    lateinit var user: User

    @Before
    fun startServer() {
        RetrofitHelper.token = null
        RetrofitHelper.id = null
        forgetFileProviderRoots()
        server = StubServer().apply { start() }
        user = synchronized(server.state) { server.state.newUser(phone).apply { type = 1; nickname = "小明" } }
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** From the launcher: skip the video, enter the SMS code the server sent and tap the login button. */
    fun tapLogin() {
        val app = RuntimeEnvironment.getApplication()
        grantPermissions()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val login = build(LoginActivity::class.java, launch).get()
        idle()
        login.findViewById<View>(R.id.tv_skip).performClick()
        login.findViewById<CheckBox>(R.id.cb_allow).isChecked = true
        login.findViewById<View>(R.id.cl_loginPhoneType).performClick()
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<View>(R.id.tv_getVerificationCode).performClick()
        waitFor { login.findViewById<View>(R.id.et_verificationCode).isShown }
        login.findViewById<EditText>(R.id.et_verificationCode).setText(synchronized(server.state) { server.state.codes[phone] })
        login.findViewById<View>(R.id.tv_login).performClick()
    }

    /** Logs in from the launcher; returns MainActivity. */
    fun login(): MainActivity {
        tapLogin()
        return open(MainActivity::class.java).get()
    }

    /** Main, canyon entry: the canyon once its peaks are shown. */
    fun canyon(main: MainActivity): CanyonActivity {
        main.findViewById<View>(R.id.tv_canyon).performClick()
        val canyon = open(CanyonActivity::class.java).get()
        waitFor { canyon.findViewById<PeakView>(R.id.mPeakView0)?.isShown == true }
        return canyon
    }

    /** Taps the first peak, lets its guide end and returns its levels screen once they are loaded. */
    fun peak(canyon: CanyonActivity): PeakLevelActivity {
        canyon.findViewById<PeakView>(R.id.mPeakView0).performClick()
        closeGuide()
        val levels = open(PeakLevelActivity::class.java).get()
        waitFor { levels.list.isNotEmpty() }
        return levels
    }

    fun tapLevel(levels: PeakLevelActivity, i: Int) {
        row(levels.findViewById(R.id.mRecyclerView), i).performClick()
        closeGuide()
    }

    /** Waits until an activity of the class is started, then creates, starts and resumes it. */
    fun <T : Activity> open(cls: Class<T>): ActivityController<T> {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        waitFor {
            intent = generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            intent != null
        }
        return build(cls, intent!!)
    }

    open fun <T : Activity> build(cls: Class<T>, intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup()

    fun waitFor(condition: () -> Boolean) = waitFor(::tick, condition)

    /** One round of waitFor on the main looper. */
    open fun tick() = idle()

    /** The popup shown last (XPopup stand-in popups live in a Dialog). */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Closes the guide popup (its close button ends it as its last step would). */
    fun closeGuide() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.iv_close) != null }
        ?.findViewById<View>(R.id.iv_close)?.performClick()

    /** Taps the view showing this text in the latest popup (e.g. a confirm button). */
    fun tapInDialog(text: String) = find(dialog().window!!.decorView) { it is TextView && it.text == text }!!.performClick()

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

    /** The bytes the app uploaded to the bucket for a remote URL "<host>/<key>". */
    fun uploaded(bucket: String, url: String): ByteArray? = server.storedObject(bucket, url.substringAfter("//").substringAfter('/'))
}

/** The permissions the app asks for at its start, as the user grants them. */
fun grantPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
    Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * FileProvider keeps the roots it read for an authority in a static cache, which outlives the test's own directories
 * when the next test runs in the same sandbox: each test starts with it empty.
 */
fun forgetFileProviderRoots() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/** Waits until Glide shows a picture it fetched in the view (the layouts' placeholder is a shape, not a bitmap). */
fun waitForPicture(view: ImageView) = waitFor { view.drawable is BitmapDrawable }

/** Runs the main looper (where network results arrive) by [tick] until the condition holds, for up to 10 s. */
fun waitFor(tick: () -> Unit = ::idle, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) fail("condition not reached within 10 s")
        tick()
        Thread.sleep(10)
    }
}
