package com.drarivia.bdstudio.learning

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
import com.drarivia.bdstudio.gateDialog
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.network.RetrofitHelper
import com.drarivia.bdstudio.ui.CanyonActivity
import com.drarivia.bdstudio.ui.CustomView.PeakView
import com.drarivia.bdstudio.ui.PeakLevelActivity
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

/**
 * Shared steps of the learning-path and course-store tests: a fresh replacement server per test, a
 * registered learner logging in through LoginActivity from the launcher, and moving on to the
 * screen an activity starts.
 */
abstract class LearningTest {
    val phone = "13900000006"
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
        tapRow(levels.findViewById(R.id.mRecyclerView), i)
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
        return Robolectric.buildActivity(cls, intent).setup()
    }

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

    /** The popup shown last (XPopup stand-in popups live in a Dialog). */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Taps the view showing this text in the latest popup (e.g. a confirm button). */
    fun tapInDialog(text: String) = find(dialog().window!!.decorView) { it is TextView && it.text == text }!!.performClick()

    /** Closes the guide popup (its close button ends it as its last step would). */
    fun closeGuide() = dialog().findViewById<View>(R.id.iv_close)?.performClick()

    /** Answers the parental gate: the product of the two numerals in its question. */
    fun passGate() {
        val numerals = "壹贰叁肆伍陆柒捌玖"
        val gate = gateDialog()
        val question = gate.findViewById<TextView>(R.id.tv_question).text
        val product = (numerals.indexOf(question[0]) + 1) * (numerals.indexOf(question[3]) + 1)
        val keys = listOf(R.id.tv_num0, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4,
            R.id.tv_num5, R.id.tv_num6, R.id.tv_num7, R.id.tv_num8, R.id.tv_num9)
        product.toString().forEach { gate.findViewById<View>(keys[it - '0']).performClick() }
    }

    /** Taps row i of a list, after laying it out. */
    fun tapRow(list: RecyclerView, i: Int): Boolean {
        list.findViewHolderForAdapterPosition(i)?.let { return it.itemView.performClick() }
        list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1920, 1080)
        return list.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    fun find(view: View, test: (View) -> Boolean): View? = when {
        test(view) -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), test) }.firstOrNull()
        else -> null
    }
}
