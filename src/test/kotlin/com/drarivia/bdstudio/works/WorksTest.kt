package com.drarivia.bdstudio.works

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.Camera
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.network.RetrofitHelper
import com.drarivia.bdstudio.ui.CustomView.AudioButton
import com.drarivia.bdstudio.ui.LevelDetailActivity
import com.drarivia.bdstudio.ui.LoginActivity
import com.drarivia.bdstudio.ui.RecorderVideoActivity
import com.drarivia.bdstudio.ui.WorksShowActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import stubserver.Progress
import stubserver.StubServer
import stubserver.User
import stubserver.Work
import stubserver.WorksApi
import stubserver.storedObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.Random

/**
 * Shared steps of the works tests: a fresh replacement server per test with a learner who has
 * watched level 101's lesson videos (which opens its tasks), the login from the launcher, the
 * level's task list, recording with AudioButton, and reading uploads back from the server.
 */
abstract class WorksTest {
    val phone = "13900000008"
    val pointId = "101"
    lateinit var server: StubServer
    lateinit var user: User
    private val screens = ArrayList<ActivityController<*>>()

    @Before
    fun startServer() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        RetrofitHelper.token = null
        RetrofitHelper.id = null
        server = StubServer().apply { start() }
        user = state { newUser(phone).apply { type = 1; nickname = "小明" } }
        state { Progress.learner(this, user).videos.addAll(Progress.content(this).levels[pointId]!!.videoIds) }
    }

    /** Screens are closed after each test, so none stays subscribed to the app's RxBus. */
    @After
    fun stopServer() {
        screens.reversed().forEach { it.close() }
        server.stop()
    }

    fun <T> state(block: stubserver.State.() -> T): T = synchronized(server.state) { server.state.block() }

    fun works(): List<Work> = state { WorksApi.works(this).list.toList() }

    /** A work already on the server: type "1" a photo with its story, "2" a video with its cover. */
    fun addWork(owner: User, type: String): Work = state {
        val list = WorksApi.works(this).list
        Work((list.size + 1).toString(), owner, pointId + "1", pointId, type).apply {
            workUrl = if (type == "1") "http://apicdn.example/avatar/$id.jpg" else "http://cdn.example/video/$id.mp4"
            cover = if (type == "1") workUrl else "http://cdn.example/mobileimage/$id.jpg"
            if (type == "1") url = "http://apicdn.example/audio/$id.amr"
            if (type == "1") qtime = "3"
            list.add(this)
        }
    }

    /** The bytes the app uploaded to the bucket for a remote URL "<host>/<key>". */
    fun uploaded(bucket: String, url: String): ByteArray? = server.storedObject(bucket, url.substringAfter("//").substringAfter('/'))

    /**
     * From the launcher: skip the video and log in with the SMS code the server sent; then the
     * level's home as PeakLevelActivity opens it, with its task list loaded.
     */
    fun level(): LevelDetailActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val login = build(LoginActivity::class.java, launch).get()
        idle()
        login.findViewById<View>(R.id.tv_skip).performClick()
        login.findViewById<CheckBox>(R.id.cb_allow).isChecked = true
        login.findViewById<View>(R.id.cl_loginPhoneType).performClick()
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<View>(R.id.tv_getVerificationCode).performClick()
        waitFor { login.findViewById<View>(R.id.et_verificationCode).isShown }
        login.findViewById<EditText>(R.id.et_verificationCode).setText(state { codes[phone] })
        login.findViewById<View>(R.id.tv_login).performClick()
        waitFor { RetrofitHelper.token != null }
        val intent = Intent(RuntimeEnvironment.getApplication(), LevelDetailActivity::class.java)
            .putExtra("pointId", pointId).putExtra("peakId", "1").putExtra("url", "").putExtra("des", "")
            .putExtra("gender", "1")
        val level = build(LevelDetailActivity::class.java, intent).get()
        closeGuide()
        waitFor { level.findViewById<RecyclerView>(R.id.taskRecyclerView).adapter!!.itemCount == 4 }
        return level
    }

    /** Taps task row i on the level's home and opens the screen it starts (its guide closed). */
    fun <T : Activity> task(i: Int, cls: Class<T>): T {
        row(level().findViewById(R.id.taskRecyclerView), i).performClick()
        return open(cls).get().also { closeGuide() }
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

    fun <T : Activity> build(cls: Class<T>, intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { screens.add(it) }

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

    /** WorksShowActivity from the level's home, on its "my works" tab once it lists n works. */
    fun myWorks(n: Int): RecyclerView {
        level().findViewById<View>(R.id.iv_show).performClick()
        val show = open(WorksShowActivity::class.java).get()
        show.findViewById<View>(R.id.iv_myWorks).performClick()
        val list = show.findViewById<RecyclerView>(R.id.myWorksRecyclerView)
        waitFor { list.isShown && list.adapter!!.itemCount == n }
        return list
    }

    /**
     * Records a video in the RecorderVideoActivity the screen just started and hands its result
     * back. The device's recorder writes the file (whose first frame is red); returns its bytes and path.
     */
    fun recordVideo(screen: Activity): Pair<ByteArray, String> {
        val request = shadowOf(screen).nextStartedActivityForResult
        // Robolectric's camera lacks the focus modes a device's camera lists.
        Camera.open(0).apply { shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) }.release()
        val recorder = build(RecorderVideoActivity::class.java, request.intent).get()
        recorder.findViewById<View>(R.id.btnStart).performClick()
        val video = ByteArray(8192) { it.toByte() }
        File(recorder.localPath).writeBytes(video)
        val frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        ShadowMediaMetadataRetriever.addFrame(recorder.localPath, 1, frame)
        recorder.findViewById<View>(R.id.btnStop).performClick()
        tapInDialog("确定")
        shadowOf(screen).receiveResult(request.intent, shadowOf(recorder).resultCode, shadowOf(recorder).resultIntent)
        return video to recorder.localPath
    }

    /** A camera-sized photo as JPEG (noise, so it is well over Luban's 100 KB). */
    fun jpeg(): ByteArray {
        val random = Random(7)
        val pixels = IntArray(1200 * 900) { random.nextInt() or 0xff000000.toInt() }
        val photo = Bitmap.createBitmap(pixels, 1200, 900, Bitmap.Config.ARGB_8888)
        return ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
    }

    fun decode(bytes: ByteArray?): Bitmap? = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }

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

    /** Closes the guide popup with its close button. */
    fun closeGuide() = dialog().findViewById<View>(R.id.iv_close)?.performClick()

    /** Taps the view showing this text in the latest popup (e.g. a list entry). */
    fun tapInDialog(text: String) = find(dialog().window!!.decorView) { it is TextView && it.text == text }!!.performClick()

    /** Closes the reward popup once it shows; the screen closes with it. */
    fun closeReward(screen: Activity) {
        waitFor { dialog().isShowing && dialog().findViewById<View>(R.id.iv_closeDialog) != null }
        dialog().findViewById<View>(R.id.iv_closeDialog).performClick()
        assertTrue(screen.isFinishing)
    }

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
}
