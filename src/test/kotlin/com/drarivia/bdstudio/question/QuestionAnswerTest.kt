/*
 * Exercises the i-Question screens. A child records a voice question from a lesson video, lists
 * their own questions with replies, pushes one for help, and answers another child's pushed
 * question. Setup for other children goes straight to the stub server through call. questions()
 * reads back what the server stored, so assertions check both the UI rows and the stored records.
 * Recordings are compared byte for byte with the uploaded objects. Playback needs playable to
 * register the URL with Robolectric's media player before the tap.
 */
package com.drarivia.bdstudio.question

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.idle
import com.drarivia.bdstudio.network.RetrofitHelper
import com.drarivia.bdstudio.ui.CustomView.AudioButton
import com.drarivia.bdstudio.ui.IAnswerFragment
import com.drarivia.bdstudio.ui.IQuestionActivity
import com.drarivia.bdstudio.ui.IQuestionFragment
import com.drarivia.bdstudio.ui.IVideoActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.Question
import java.time.Duration

/** i-Question (D1-D3): asking, my questions and their replies, answering other children's questions. */
@RunWith(RobolectricTestRunner::class)
class QuestionAnswerTest : QuestionTest() {

    /**
     * Copies the list while holding the lock, so callers iterate a snapshot that later server
     * writes cannot change. The area is created empty on first use.
     */
    private fun questions(): List<Question> = synchronized(server.state) { server.state.area("questions") { ArrayList<Question>() }.toList() }

    private fun iQuestion(level: Activity): IQuestionActivity {
        level.findViewById<View>(R.id.iv_iQuestion).performClick()
        return open(IQuestionActivity::class.java).get()
    }

    /**
     * Idles the looper after the tab switch so the answer fragment is attached before its list is
     * looked up. first throws if no IAnswerFragment is present.
     */
    private fun answerList(screen: IQuestionActivity): RecyclerView {
        screen.findViewById<View>(R.id.tv_tabAnswer).performClick()
        idle()
        return screen.supportFragmentManager.fragments.first { it is IAnswerFragment }.requireView().findViewById(R.id.mRecyclerView)
    }

    /** The device can play this address (Robolectric's player knows its length). */
    private fun playable(url: String) = ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(3000, 0))

    /** Another child asked a question at level 101 and pushed it for help. */
    private fun othersQuestion() {
        // The question is added and then pushed by its server id. last() picks the question just
        // added.
        val token = otherChild("13900000008", "小红")
        call(token, "addQuestion", "point_id" to "101", "url" to "http://cdn.app.example/audio/q.amr", "qtime" to "5")
        call(token, "pushQuestion", "item_id" to questions().last().id)
    }

    @Test
    fun d1_askVoiceQuestion() {
        val level = level()
        level.findViewById<View>(R.id.iv_iVideo).performClick()
        val video = open(IVideoActivity::class.java).get()
        val videos = video.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The level lists two lesson videos, and the first one is opened before recording.
        waitFor { videos.adapter!!.itemCount == 2 }
        row(videos, 0).performClick()
        // The clip returned here is later compared with the bytes stored at the question's URL.
        val clip = record(video.window.decorView.findViewById<AudioButton>(R.id.bt_question), 3)
        waitFor { ShadowToast.getTextOfLatestToast() == "提问成功" }
        video.finish()

        val list = iQuestion(level).findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { list.adapter!!.itemCount == 1 }
        // The 3-second length shows as 3 followed by two apostrophes. The push icon is visible
        // because the new question has not been pushed yet.
        assertEquals("3''", row(list, 0).findViewById<TextView>(R.id.tv_timeQ).text)
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.iv_push).visibility)
        assertArrayEquals(clip, uploaded(questions().single().url))
    }

    @Test
    fun d2_myQuestionsListenAndPush() {
        val level = level()
        // Uses the logged-in child's own token, so these server calls count as this child's
        // questions.
        val mine = RetrofitHelper.token!!
        call(mine, "addQuestion", "point_id" to "101", "url" to "http://cdn.app.example/audio/1.amr", "qtime" to "4")
        call(mine, "pushQuestion", "item_id" to questions().single().id)
        // A reply from another child to question 1. It appears as its own row under that question.
        call(otherChild("13900000008", "小红"), "addAnswer", "question_id" to questions().single().id, "url" to "http://cdn.app.example/audio/r.amr", "qtime" to "6")
        call(mine, "addQuestion", "point_id" to "101", "url" to "http://cdn.app.example/audio/2.amr", "qtime" to "2")

        // Newest first: question 2, question 1, then the reply to question 1.
        val list = iQuestion(level).findViewById<RecyclerView>(R.id.mRecyclerView)
        // Three rows: two questions plus one reply.
        waitFor { list.adapter!!.itemCount == 3 }
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.iv_push).visibility)
        // Question 1 was already pushed, so its push icon is hidden but keeps its space.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById<View>(R.id.iv_push).visibility)
        assertEquals("听听“小红”小朋友的解答", row(list, 2).findViewById<TextView>(R.id.tv_titleA).text)

        // The reply plays from its voice bubble, the row's one listen control (no "听解答" button that does nothing).
        assertNull(find(row(list, 2)) { it.isShown && (it as? TextView)?.text == "听解答" })
        // Registered before the tap, because Robolectric's player otherwise has no media info for
        // the URL.
        playable("http://cdn.app.example/audio/r.amr")
        row(list, 2).findViewById<View>(R.id.ll_voiceR).performClick()
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast())
        // The bubble's background is the playing animation only while playback runs, and the
        // second tap swaps it back.
        assertTrue(row(list, 2).findViewById<View>(R.id.v_animeR).background is AnimationDrawable)
        // A second tap stops it.
        row(list, 2).findViewById<View>(R.id.ll_voiceR).performClick()
        assertFalse(row(list, 2).findViewById<View>(R.id.v_animeR).background is AnimationDrawable)

        // Question 2 is pushed for help.
        row(list, 0).findViewById<View>(R.id.iv_push).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "发布成功" }
        assertTrue(questions().last().help)
        assertEquals(View.INVISIBLE, row(list, 0).findViewById<View>(R.id.iv_push).visibility)
    }

    @Test
    fun d3_answerOthersQuestion() {
        othersQuestion()
        val screen = iQuestion(level())
        val list = answerList(screen)
        waitFor { list.adapter!!.itemCount == 1 }
        // The first-time guide points at the answer button.
        waitFor { dialog().isShowing && dialog().findViewById<TextView>(R.id.tv_guideContent)?.text == "点这里，回答小朋友的问题" }
        // The guide dialog must be closed before the row underneath can be tapped.
        closeGuide()

        row(list, 0).findViewById<View>(R.id.iv_ask).performClick()
        assertEquals("回答“小红”小朋友遇到的问题", dialog().findViewById<TextView>(R.id.tv_desc).text)
        val clip = record(dialog().findViewById<AudioButton>(R.id.iv_Answer), 4)
        // Answering earns a reward popup whose count text contains ×2.
        waitFor { "×2" in rewards() }

        // The list now holds my reply under the question, and it plays.
        waitFor { list.adapter!!.itemCount == 2 }
        // My answer row carries the answering child's nickname and its 4-second length.
        assertEquals("小明", row(list, 1).findViewById<TextView>(R.id.tv_titleA).text)
        assertEquals("4''", row(list, 1).findViewById<TextView>(R.id.tv_timeA).text)
        // single() fails if the question has no answer or more than one.
        val answer = questions().single().answers.single()
        assertArrayEquals(clip, uploaded(answer.url))
        playable(answer.url)
        row(list, 1).findViewById<View>(R.id.ll_voiceA).performClick()
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast())
        // Answer rows use their own ids for the bubble and animation, separate from the reply rows
        // checked in d2.
        assertTrue(row(list, 1).findViewById<View>(R.id.v_animeB).background is AnimationDrawable)
        row(list, 1).findViewById<View>(R.id.ll_voiceA).performClick()
        assertFalse(row(list, 1).findViewById<View>(R.id.v_animeB).background is AnimationDrawable)
    }

    @Test
    fun d2_screenRebuiltAfterRecreation() {
        level().findViewById<View>(R.id.iv_iQuestion).performClick()
        val screen = open(IQuestionActivity::class.java)
        answerList(screen.get())
        // After recreation only the question fragment is attached. The answer fragment added by
        // the tab switch is not restored alongside it.
        screen.recreate()
        idle()
        assertEquals(listOf(IQuestionFragment::class.java), screen.get().supportFragmentManager.fragments.map { it.javaClass })
    }

    @Test
    fun answerGuideShowsOnlyTheFirstTime() {
        othersQuestion()
        val level = level()
        answerList(iQuestion(level))
        waitFor { dialog().isShowing && dialog().findViewById<View>(R.id.tv_guideContent) != null }
        closeGuide()
        // Counts the dialogs shown so far, the closed guide included. The second visit must add
        // none.
        val guides = ShadowDialog.getShownDialogs().size

        val list = answerList(iQuestion(level))
        waitFor { list.adapter!!.itemCount == 1 }
        // Moves the main clock on a second, so a delayed guide would have had time to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(guides, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun answerGuideSkippedWhenTheFirstRowIsScrolledAway() {
        val token = otherChild("13900000008", "小红")
        // Twelve pushed questions make the list long enough that scrolling to the last row moves
        // the first one off screen.
        repeat(12) {
            call(token, "addQuestion", "point_id" to "101", "url" to "http://cdn.app.example/audio/q.amr", "qtime" to "5")
            call(token, "pushQuestion", "item_id" to questions().last().id)
        }
        val list = answerList(iQuestion(level()))
        waitFor { list.adapter!!.itemCount == 12 }
        list.scrollToPosition(11)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // With the first row scrolled away the guide has nothing to point at, so no dialog shows.
        assertFalse(dialog().isShowing)
    }
}
