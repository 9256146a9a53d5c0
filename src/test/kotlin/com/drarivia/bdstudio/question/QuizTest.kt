/*
 * Runs the choice-question task of level 101. quiz() first records the level's lesson videos as
 * watched in the server's progress, then enters the level and taps its third task. The tests
 * answer through the option views and idle the looper after each tap so the screen settles. They
 * then check the title, the score shown, the reward popup and the score the server stored.
 */
package com.drarivia.bdstudio.question

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.idle
import com.drarivia.bdstudio.ui.ChoiceQuestionActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubserver.Progress

/** The choice-question task (D4): one question at a time, points by attempts, the score and its reward. */
@RunWith(RobolectricTestRunner::class)
class QuizTest : QuestionTest() {

    /** Level 101 with its lesson videos watched (C4), then its third task (model 3) tapped. */
    private fun quiz(): ChoiceQuestionActivity {
        synchronized(server.state) {
            // Changes progress under the server's state lock before the level screen loads, so the
            // level sees the videos as watched when it asks the server.
            Progress.learner(server.state, user).videos.addAll(Progress.content(server.state).levels["101"]!!.videoIds)
        }
        val level = level()
        val tasks = level.findViewById<RecyclerView>(R.id.taskRecyclerView)
        // The level lists four tasks, and index 2 is the third.
        waitFor { tasks.adapter!!.itemCount == 4 }
        row(tasks, 2).performClick()
        val quiz = open(ChoiceQuestionActivity::class.java).get()
        // Waits for the first question's title as the sign that the quiz loaded, then closes the
        // first-time guide.
        waitFor { title(quiz) == "哪一个和其他的不一样？" }
        closeGuide()
        return quiz
    }

    private fun title(quiz: ChoiceQuestionActivity) = quiz.findViewById<TextView>(R.id.tv_subjectTitle).text.toString()

    /**
     * Clicks, then idles so the screen's reaction is finished before the next assertion.
     */
    private fun tap(quiz: ChoiceQuestionActivity, id: Int) {
        quiz.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun d4_choiceQuiz() {
        val quiz = quiz()
        tap(quiz, R.id.tv_option3)
        tap(quiz, R.id.iv_nextOption)
        assertEquals("三角形有几条边？", title(quiz))
        closeGuide()
        tap(quiz, R.id.tv_option1)
        // After a wrong pick on the last question, the submit button stays hidden but keeps its
        // space.
        assertEquals(View.INVISIBLE, quiz.findViewById<View>(R.id.iv_submit).visibility)
        tap(quiz, R.id.tv_option2)
        tap(quiz, R.id.iv_submit)

        // 3 points for the first question right at once, 2 for the second right at the second try.
        waitFor { title(quiz) == "评测得分" }
        assertEquals("5分", quiz.findViewById<TextView>(R.id.tv_score).text)
        // The reward popup for this score shows ×3.
        waitFor { "×3" in rewards() }
        // The server keeps the same 5 under the key 1013.
        assertEquals(5, synchronized(server.state) { Progress.learner(server.state, user).scores["1013"] })
    }

    @Test
    fun wrongAnswerHoldsTheQuestion() {
        val quiz = quiz()
        tap(quiz, R.id.tv_option1)
        tap(quiz, R.id.iv_nextOption)
        // A wrong answer blocks moving on: a toast appears and the title stays on the first
        // question.
        assertEquals("答对后才能继续答题", ShadowToast.getTextOfLatestToast())
        assertEquals("哪一个和其他的不一样？", title(quiz))
    }
}
