/*
 * Walks the canyon learning path from MainActivity: the peak overview, a peak's levels, the level
 * home of point 101 with its four tasks, the lesson videos with a recorded question, and the
 * i-Read and i-Explore lists that open web pages. The tests build on the LearningTest helpers.
 * They move the learner between locked, open and finished states by changing the StubServer's
 * Progress under the server.state lock. The level home is then paused and resumed so that it
 * fetches its state again. Activities the app starts are read back from the intents recorded by
 * the shadow application.
 */
package com.drarivia.bdstudio.learning

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.drarivia.bdstudio.MainActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.ui.CanyonActivity
import com.drarivia.bdstudio.ui.ChoiceQuestionActivity
import com.drarivia.bdstudio.ui.CourseDetailActivity
import com.drarivia.bdstudio.ui.CustomView.AudioButton
import com.drarivia.bdstudio.ui.CustomView.PeakView
import com.drarivia.bdstudio.ui.IExploreActivity
import com.drarivia.bdstudio.ui.IReadWebActivity
import com.drarivia.bdstudio.ui.IReaderActivity
import com.drarivia.bdstudio.ui.IVideoActivity
import com.drarivia.bdstudio.ui.LevelDetailActivity
import com.drarivia.bdstudio.ui.OnlyWebActivity
import com.drarivia.bdstudio.ui.WorkPhotoUploadActivity
import com.drarivia.bdstudio.ui.WorkShowVoiceUploadActivity
import com.drarivia.bdstudio.ui.WorkVideoUploadActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Progress
import stubserver.storedObject
import java.io.File
import java.time.Duration

/** The canyon learning path (C1-C6): peaks, levels, the level home, lesson videos, i-Read and i-Explore. */
@RunWith(RobolectricTestRunner::class)
class LearningPathTest : LearningTest() {

    /** Canyon, first peak, first level: the level home of point 101 with its tasks loaded. */
    private fun level(main: MainActivity): ActivityController<LevelDetailActivity> {
        // Level 0 of the first peak is point 101; the test waits until its four tasks have been
        // loaded.
        tapLevel(peak(canyon(main)), 0)
        val detail = open(LevelDetailActivity::class.java)
        waitFor { tasks(detail.get()).adapter!!.itemCount == 4 }
        return detail
    }

    private fun tasks(detail: LevelDetailActivity) = detail.findViewById<RecyclerView>(R.id.taskRecyclerView)

    /**
     * All shown dialogs are counted, not only the latest one, so a second copy of the same guide
     * would also be caught.
     */
    private fun showingGuides(text: String) = ShadowDialog.getShownDialogs()
        .count { it.isShowing && it.findViewById<TextView>(R.id.tv_guideContent)?.text == text }

    /**
     * nextStartedActivity removes the intent it returns, so repeated calls walk the started
     * screens in order and end with null.
     */
    private fun started(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** The page the X5 view's system web view was asked to load. */
    private fun loadedUrl(web: IReadWebActivity) =
        shadowOf(find(web.findViewById(R.id.mWebView)) { it is WebView } as WebView).lastLoadedUrl

    @Test
    fun c1_browseCanyonPeaks() {
        val main = login()
        val canyon = canyon(main)
        val peak = canyon.findViewById<PeakView>(R.id.mPeakView0)
        assertEquals("逻辑峰", peak.findViewById<TextView>(R.id.tv_peakName).text)
        // No level is finished yet out of three in total.
        assertEquals("0", peak.findViewById<TextView>(R.id.tv_finishNum).text)
        assertEquals("/3", peak.findViewById<TextView>(R.id.tv_totalNum).text)
        assertEquals("空间峰", canyon.findViewById<PeakView>(R.id.mPeakView1).findViewById<TextView>(R.id.tv_peakName).text)

        // The first-time guide shows once.
        val guide = "小朋友，这里是白丁峡谷，快进入你感兴趣的山峰冒险吧"
        // The first-time guide appears exactly once.
        assertEquals(1, showingGuides(guide))
        closeGuide()
        canyon.finish()
        // The main looper is advanced by 1.5 s after the canyon closes, so the closed screen's
        // delayed work runs before the canyon is opened again and the guide is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        canyon(main)
        assertEquals(0, showingGuides(guide))
    }

    @Test
    fun canyonRebuiltKeepsItsPeaks() {
        login().findViewById<View>(R.id.tv_canyon).performClick()
        val canyon = open(CanyonActivity::class.java)
        waitFor { canyon.get().findViewById<PeakView>(R.id.mPeakView0)?.isShown == true }
        // After recreate the rebuilt canyon must bind the peak name again.
        val peak = canyon.recreate().get().findViewById<PeakView>(R.id.mPeakView0)
        assertEquals("逻辑峰", peak.findViewById<TextView>(R.id.tv_peakName).text)
    }

    @Test
    fun c2_openPeakAndPickLevel() {
        val levels = peak(canyon(login()))
        tapLevel(levels, 0)
        // The extra is turned into a string before comparing, so the check holds whether pointId
        // was put as a number or as a string.
        assertEquals("101", open(LevelDetailActivity::class.java).intent.extras!!.get("pointId").toString())
    }

    @Test
    fun paidLevelNotBoughtLeadsBehindTheGateToTheCourse() {
        val levels = peak(canyon(login()))
        tapLevel(levels, 1)
        tapInDialog("去购买")
        passGate()
        // The unpaid level, then the purchase offer, then the gate, lead to the detail of course
        // "1".
        assertEquals("1", open(CourseDetailActivity::class.java).intent.getStringExtra("id"))
    }

    @Test
    fun c3_levelHome() {
        val detail = level(login())
        // Opening the level home records a visit to point 101 on the server.
        assertEquals(setOf("101"), synchronized(server.state) { Progress.learner(server.state, user).visits.keys })

        // A locked task sends the learner to the lesson videos first.
        tapRow(tasks(detail.get()), 0)
        closeGuide()
        tapInDialog("去爱播放")
        assertEquals("101", open(IVideoActivity::class.java).intent.getStringExtra("pointId"))

        detail.get().findViewById<View>(R.id.iv_iRead).performClick()
        // i-Read and i-Explore only show a toast here. The reset between the two checks makes the
        // second assertion read the second click's toast, even though the text is the same.
        assertEquals("功能正在开发，敬请期待", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        detail.get().findViewById<View>(R.id.iv_iExplore).performClick()
        assertEquals("功能正在开发，敬请期待", ShadowToast.getTextOfLatestToast())

        // With the videos watched (C4) the tasks open by their model.
        synchronized(server.state) {
            // All of level 101's video ids are marked watched. Pausing and resuming makes the home
            // reload, and the reminder view showing marks the tasks as open.
            Progress.learner(server.state, user).videos.addAll(Progress.content(server.state).levels["101"]!!.videoIds)
        }
        detail.pause().resume()
        waitFor { detail.get().findViewById<View>(R.id.iv_remind).isShown }
        val screens = listOf(WorkPhotoUploadActivity::class.java, WorkShowVoiceUploadActivity::class.java,
            ChoiceQuestionActivity::class.java, WorkVideoUploadActivity::class.java)
        // count() forces the sequence, which drains every queued intent until started() returns
        // null.
        generateSequence { started() }.count() // forget the screens started so far
        // Task i must open screen i: photo upload, voice upload, choice question, then video
        // upload.
        screens.forEachIndexed { i, screen ->
            tapRow(tasks(detail.get()), i)
            assertEquals(screen.name, started()!!.component!!.className)
        }

        // With every task done (F1-F3, D4) the level is finished and the study report opens.
        synchronized(server.state) { (1..4).forEach { Progress.completeTask(server.state, user, "101$it") } }
        detail.pause().resume()
        // On resume with every task done, the home opens the study report page for this learner
        // and point 101, and the server marks 101 finished.
        val report = open(OnlyWebActivity::class.java).intent
        assertTrue(report.getStringExtra("url")!!.endsWith("afterClassStudyReport?id=${user.id}&pointId=101"))
        assertTrue(synchronized(server.state) { "101" in Progress.learner(server.state, user).finished })
        tapRow(tasks(detail.get()), 0)
        // A finished task is refused with a toast instead of being opened again.
        assertEquals("此任务已完成", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun c4_watchLessonVideos() {
        val detail = level(login())
        detail.get().findViewById<View>(R.id.iv_iVideo).performClick()
        val video = open(IVideoActivity::class.java).get()
        val list = video.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { list.adapter!!.itemCount == 2 }

        // A question recorded on the player: the microphone writes the file while the button is held.
        tapRow(list, 0)
        val button = video.window.decorView.findViewById<AudioButton>(R.id.bt_question)
        // Pressing the button starts a recording. The test then writes six bytes into the file
        // held in the button's private file field, reached by reflection.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        (AudioButton::class.java.getDeclaredField("file").apply { isAccessible = true }.get(button) as File)
            .writeBytes(byteArrayOf(35, 33, 65, 77, 82, 10))
        // Three seconds pass between press and release, and the stored question's qtime of "3"
        // reflects that length.
        SystemClock.sleep(3000)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        waitFor { ShadowToast.getTextOfLatestToast() == "提问成功" }
        // The questions area is created empty if missing; single() asserts that exactly one
        // question was stored.
        val question = synchronized(server.state) { server.state.area("questions") { ArrayList<stubserver.Question>() }.single() }
        assertEquals("101", question.pointId)
        assertEquals("3", question.qtime)
        // The object key is the question URL without the file host prefix. Its stored size of 6
        // matches the bytes written during the recording.
        val key = question.url.removePrefix(video.getString(R.string.file_host))
        assertEquals(6, server.storedObject("example-bucket", key)!!.size)

        // Each video watched to the end is reported and rewarded; the player closes, its question button with it.
        for (i in 0..1) {
            if (i == 1) tapRow(list, 1)
            // Finishing the current player reports the video as watched, closes the player and
            // removes its question button. The reward dialog then shows one leaf and is closed
            // before the next video plays.
            Jzvd.CURRENT_JZVD.onCompletion()
            assertNull(video.window.decorView.findViewById<View>(R.id.bt_question))
            waitFor { dialog().isShowing && dialog().findViewById<TextView>(R.id.tv_leafNum)?.text == "×1" }
            dialog().findViewById<View>(R.id.iv_closeDialog).performClick()
        }
        // Back also closes the player and its question button.
        tapRow(list, 0)
        // Back closes the open player, not the activity itself.
        video.onBackPressed()
        assertNull(video.window.decorView.findViewById<View>(R.id.bt_question))
        assertFalse(video.isFinishing)

        // Back on the level home the tasks are open.
        video.finish()
        // Once the videos are watched, the resumed level home shows its reminder, meaning the
        // tasks are open.
        detail.pause().resume()
        waitFor { detail.get().findViewById<View>(R.id.iv_remind).isShown }
    }

    @Test
    fun c5_iRead() {
        login()
        // IReaderActivity is built directly with pointId "101", because the level home's i-Read
        // button only shows a toast.
        val reader = Robolectric.buildActivity(IReaderActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), IReaderActivity::class.java).putExtra("pointId", "101")).setup().get()
        val list = reader.findViewById<RecyclerView>(R.id.iReadRecyclerView)
        waitFor { list.adapter!!.itemCount == 1 }
        tapRow(list, 0)
        val web = open(IReadWebActivity::class.java).get()
        // Tapping the single row opens IReadWebActivity, which loads that entry's page.
        assertEquals("http://cdn.example/read/1.html", loadedUrl(web))
    }

    @Test
    fun c6_iExplore() {
        login()
        // IExploreActivity is built the same way. Its row also opens IReadWebActivity, this time
        // with the explore page.
        val explore = Robolectric.buildActivity(IExploreActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), IExploreActivity::class.java).putExtra("pointId", "101")).setup().get()
        val list = explore.findViewById<RecyclerView>(R.id.iExploreRecyclerView)
        waitFor { list.adapter!!.itemCount == 1 }
        tapRow(list, 0)
        val web = open(IReadWebActivity::class.java).get()
        assertEquals("http://cdn.example/explore/1.html", loadedUrl(web))
    }
}
