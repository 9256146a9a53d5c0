package com.drarivia.bdstudio.works

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.Camera
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.AppTest
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.network.RetrofitHelper
import com.drarivia.bdstudio.ui.LevelDetailActivity
import com.drarivia.bdstudio.ui.RecorderVideoActivity
import com.drarivia.bdstudio.ui.WorksShowActivity
import com.zhy.base.fileprovider.FileProvider7
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import stubserver.Progress
import stubserver.User
import stubserver.Work
import stubserver.WorksApi
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Random

/**
 * Shared steps of the works tests (the server, login and screens come from AppTest): a learner who
 * has watched level 101's lesson videos (which opens its tasks), the level's task list, works on
 * the server, and recording a video.
 */
abstract class WorksTest : AppTest("13900000008") {
    val pointId = "101"
    private val screens = ArrayList<ActivityController<*>>()

    @Before
    fun watchLessons() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        state { Progress.learner(this, user).videos.addAll(Progress.content(this).levels[pointId]!!.videoIds) }
    }

    /** Screens are closed after each test, so none stays subscribed to the app's RxBus. */
    @After
    fun closeScreens() {
        screens.reversed().forEach { it.close() }
    }

    fun <T> state(block: stubserver.State.() -> T): T = synchronized(server.state) { server.state.block() }

    fun works(): List<Work> = state { WorksApi.works(this).list.toList() }

    /** A work already on the server: type "1" a photo with its story, "2" a video with its cover. */
    fun addWork(owner: User, type: String): Work = state {
        val list = WorksApi.works(this).list
        val host = RuntimeEnvironment.getApplication().getString(R.string.file_host)
        Work((list.size + 1).toString(), owner, pointId + "1", pointId, type).apply {
            workUrl = if (type == "1") "${host}avatar/$id.jpg" else "${host}video/$id.mp4"
            cover = if (type == "1") workUrl else "${host}mobileimage/$id.jpg"
            if (type == "1") url = "${host}audio/$id.amr"
            if (type == "1") qtime = "3"
            area("oss") { LinkedHashMap<String, ByteArray>() }["example-bucket/" + cover.removePrefix(host)] = jpeg()
            list.add(this)
        }
    }

    /**
     * From the launcher: skip the video and log in with the SMS code the server sent; then the
     * level's home as PeakLevelActivity opens it, with its task list loaded.
     */
    fun level(): LevelDetailActivity {
        tapLogin()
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

    override fun <T : Activity> build(cls: Class<T>, intent: Intent): ActivityController<T> =
        super.build(cls, intent).also { screens.add(it) }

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
     * back. The device's recorder writes the file (whose first frame is white, which a JPEG cover
     * keeps exactly); returns its bytes and path.
     */
    fun recordVideo(screen: Activity): Pair<ByteArray, String> {
        val request = shadowOf(screen).nextStartedActivityForResult
        // Robolectric's camera lacks the focus modes a device's camera lists.
        Camera.open(0).apply { shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) }.release()
        val recorder = build(RecorderVideoActivity::class.java, request.intent).get()
        recorder.findViewById<View>(R.id.btnStart).performClick()
        val video = ByteArray(8192) { it.toByte() }
        File(recorder.localPath).writeBytes(video)
        val frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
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

    /** The screen's album choice: the host's gallery answers with [uri]. */
    fun pickFromGallery(screen: Activity, uri: Uri) {
        tapInDialog("相册选择")
        val request = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** A photo file that the host's gallery hands over with its path. */
    fun galleryPicture(screen: Activity): Uri = Uri.fromFile(File(screen.filesDir, "gallery.jpg").apply { writeBytes(jpeg()) })

    /**
     * The host's gallery answers with a picture from a provider that gives no file path (no DATA
     * column): the screen says it could not get the picture and its loading popup goes.
     */
    fun pickPictureWithoutPath(screen: Activity) {
        pickFromGallery(screen, FileProvider7.getUriForFile(screen, File(screen.externalCacheDir, "p.jpg").apply { writeBytes(jpeg()) }))
        waitFor { ShadowToast.getTextOfLatestToast() == "获取本地图片失败" }
        assertFalse(dialog().isShowing)
    }

    /** Closes the reward popup once it shows; the screen closes with it. */
    fun closeReward(screen: Activity) {
        waitFor { dialog().isShowing && dialog().findViewById<View>(R.id.iv_closeDialog) != null }
        dialog().findViewById<View>(R.id.iv_closeDialog).performClick()
        assertTrue(screen.isFinishing)
    }
}
