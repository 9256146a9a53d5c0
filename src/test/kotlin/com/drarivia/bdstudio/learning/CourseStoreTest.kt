/*
 * Exercises the course store on top of the LearningTest helpers. It goes from MainActivity through
 * the parental gate and parent centre to the study centre, then to a course's detail, buying with
 * coins after a scripted recharge, starring, writing and reading reviews, and redeeming codes in
 * settings. Server data such as the catalogue, reviews and ownership is seeded through the state
 * helper, which holds the server.state lock. Because the screens fetch this data when they open,
 * seeding happens before navigation. Each screen the app starts is opened with open(cls), and
 * results are checked on views, toasts and the server's records. The After hook clears any
 * scripted cashier answer, so it cannot reach the next test.
 */
package com.drarivia.bdstudio.learning

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alipay.sdk.app.PayTask
import com.google.gson.JsonArray
import com.drarivia.bdstudio.MainActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.idle
import com.drarivia.bdstudio.waitForPicture
import com.drarivia.bdstudio.ui.AppraiseActivity
import com.drarivia.bdstudio.ui.AppraiseListActivity
import com.drarivia.bdstudio.ui.CourseDetailActivity
import com.drarivia.bdstudio.ui.FutureStudentsActivity
import com.drarivia.bdstudio.ui.ParentActivity
import com.drarivia.bdstudio.ui.SettingsActivity
import com.drarivia.bdstudio.ui.StudyCenterActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Appraisal
import stubserver.CourseApi
import stubserver.Progress
import stubserver.lastOrderNo
import stubserver.paymentNotice

/** The course store (C7-C13): catalogue, detail, buying with coins, stars, reviews and redeem codes. */
@RunWith(RobolectricTestRunner::class)
class CourseStoreTest : LearningTest() {

    @After
    fun noCashier() = PayTask.answerNext(null)

    /** Main, parental gate, parent centre, Future Academy: the study centre with its first courses shown. */
    private fun studyCenter(main: MainActivity): StudyCenterActivity {
        // Path to the study centre: tap the parent title, pass the gate, open the study entry in
        // the parent centre, then open the study centre from Future Academy.
        main.findViewById<View>(R.id.iv_parentTitle).performClick()
        passGate()
        open(ParentActivity::class.java).get().findViewById<View>(R.id.iv_study).performClick()
        val future = open(FutureStudentsActivity::class.java).get()
        // Future Academy must show its two pager pages before the study centre button is used.
        assertEquals(2, future.findViewById<ViewPager2>(R.id.mViewPager).adapter!!.itemCount)
        future.findViewById<View>(R.id.iv_studyCenter).performClick()
        val center = open(StudyCenterActivity::class.java).get()
        // The course list loads asynchronously; callers rely on at least one card being present so
        // they can tap row 0.
        waitFor { center.findViewById<RecyclerView>(R.id.recyclerViewCourse).adapter!!.itemCount > 0 }
        return center
    }

    /** The detail of course 1 (from the study centre's first card), loaded. */
    private fun detail(): CourseDetailActivity {
        // The first card of the default category is course 1; its detail is opened from the intent
        // the study centre started.
        tapRow(studyCenter(login()).findViewById(R.id.recyclerViewCourse), 0)
        return loaded(open(CourseDetailActivity::class.java).get())
    }

    private fun loaded(detail: CourseDetailActivity): CourseDetailActivity {
        // The detail fills in after its request returns; a non-empty course name marks that the
        // load is done.
        waitFor { detail.findViewById<TextView>(R.id.tv_courseName).text.isNotEmpty() }
        return detail
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * All reads and writes of the server's data go through this one lock, the same one the server
     * state is guarded by elsewhere.
     */
    private fun <T> state(block: () -> T): T = synchronized(server.state) { block() }

    /** Reviews of course 1 written by another learner, oldest first. */
    private fun othersReview(vararg texts: String) = state {
        // A second phone number makes the reviews belong to another learner. Each review is
        // appended for course "1" with the current time, so the last text added is the newest.
        val other = server.state.newUser("13900000007")
        texts.forEach { Progress.learning(server.state).appraisals.add(Appraisal(other, "1", it, Progress.now())) }
    }

    @Test
    fun c7_browseCourseCatalogue() {
        // The second top-level category gets an empty course_type list, and at the end the test
        // expects it to show no courses.
        state { server.state.catalogue.getAsJsonArray("courseCategories")[1].asJsonObject.add("course_type", JsonArray()) }
        val center = studyCenter(login())
        val menu2 = center.findViewById<RecyclerView>(R.id.recyclerViewMenu2)
        val courses = center.findViewById<RecyclerView>(R.id.recyclerViewCourse)
        // Two top-level categories, and two subcategories under the first one.
        assertEquals(2, center.findViewById<RecyclerView>(R.id.recyclerViewMenu1).adapter!!.itemCount)
        assertEquals(2, menu2.adapter!!.itemCount)
        val card = courses.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("逻辑小侦探", text(card, R.id.tv_courseName))
        assertEquals("共3节", text(card, R.id.tv_chapterNums))

        // Choosing the second subcategory reloads the course list asynchronously, so the test
        // waits for its first card to change name.
        tapRow(menu2, 1)
        waitFor { courses.findViewHolderForAdapterPosition(0)?.itemView?.let { text(it, R.id.tv_courseName) } == "空间小建筑师" }
        tapRow(courses, 0)
        // The card's course id reaches the detail screen as the string extra "id".
        assertEquals("2", open(CourseDetailActivity::class.java).intent.getStringExtra("id"))
        // A category without subcategories shows no courses.
        tapRow(center.findViewById(R.id.recyclerViewMenu1), 1)
        assertEquals(0, courses.adapter!!.itemCount)
    }

    @Test
    fun c8_viewCourseDetail() {
        // Four reviews are seeded, yet the detail lists three, so its preview is capped; the full
        // list is checked in c12.
        othersReview("一", "二", "三", "四")
        tapRow(studyCenter(login()).findViewById(R.id.recyclerViewCourse), 0)
        val screen = open(CourseDetailActivity::class.java)
        val detail = loaded(screen.get())
        assertEquals("逻辑小侦探", text(detail.window.decorView, R.id.tv_courseName))
        assertEquals("共3节课", text(detail.window.decorView, R.id.tv_desc))
        assertEquals("逻辑峰", text(detail.window.decorView, R.id.tv_label))
        // The 30 shown here matches the 30 coins the server takes when c9 buys the same course.
        assertEquals("30", text(detail.window.decorView, R.id.tv_coinBalance))
        assertEquals("去购买", text(detail.window.decorView, R.id.tv_buyOrAppraise))
        assertEquals(3, detail.findViewById<RecyclerView>(R.id.recyclerViewAppraise).adapter!!.itemCount)

        val tabs = detail.supportFragmentManager
        // fragments[0] is the first tab, whose list has two items. After tv_chapter is tapped,
        // fragments[1] lists three chapters, which matches the "共3节" on the card.
        val content = tabs.fragments[0].requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        assertEquals(2, content.adapter!!.itemCount)
        waitForPicture(row(content, 0).findViewById(R.id.iv_courseImg))
        detail.findViewById<View>(R.id.tv_chapter).performClick()
        idle()
        assertEquals(3, tabs.fragments[1].requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount)
        // Rebuilt by the system (a rotation), both tabs keep their lists.
        val rebuilt = screen.recreate().get().supportFragmentManager.fragments.take(2)
        assertEquals(listOf(2, 3), rebuilt.map { it.requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount })
    }

    @Test
    fun c9_buyCourseWithCoins() {
        // Level 1 of the first peak is paid, so tapping it offers a purchase; the gate then leads
        // to course 1's detail.
        val levels = peak(canyon(login()))
        tapLevel(levels, 1)
        tapInDialog("去购买")
        passGate()
        val detail = loaded(open(CourseDetailActivity::class.java).get())
        val buy = detail.findViewById<TextView>(R.id.tv_buyOrAppraise)

        // A new account has no coins: the learner is asked to recharge and pays 60 coins with Alipay.
        buy.performClick()
        tapInDialog("确定")
        // The recharge dialog is recognised by its history button, which tells it apart from the
        // confirmation dialog that precedes it.
        waitFor { dialog().isShowing && dialog().findViewById<View>(R.id.iv_rechargeHistory) != null }
        // This scripts the next pay call. Before returning its result map, it marks the server's
        // latest order as paid, so the balance the app then fetches already includes the new
        // coins.
        PayTask.answerNext {
            server.paymentNotice(server.lastOrderNo()!!)
            mapOf("resultStatus" to "9000", "result" to "", "memo" to "")
        }
        val recharge = dialog()
        // The first recharge option gives 60 coins, as the balance checked just after shows.
        tapRow(recharge.findViewById(R.id.mRecyclerView), 0)
        dialog().findViewById<View>(R.id.tv_pay).performClick()
        waitFor { text(recharge.window!!.decorView, R.id.tv_coinBalance) == "60" }
        recharge.findViewById<View>(R.id.iv_closeDialog).performClick()

        // Enough coins now: confirm, and the server takes 30 of them.
        buy.performClick()
        tapInDialog("确定")
        // Once the course is owned, the same button switches from buying to reviewing.
        waitFor { buy.text == "去评价" }
        // 60 coins after the recharge minus the 30-coin price leaves 30 on the server.
        assertEquals(30, state { user.coins })
        assertTrue(state { CourseApi.owns(server.state, user, "1") })

        // The peak's paid levels are unlocked; the next one still waits for the first to be finished.
        ShadowToast.reset()
        tapLevel(levels, 1)
        assertEquals("上一关还未完成", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun c10_starAndUnstarCourse() {
        val detail = detail()
        val star = detail.findViewById<ImageView>(R.id.iv_star)
        star.performClick()
        // createdFromResId tells the filled and empty star icons apart; after each toggle the
        // server's star set is checked too.
        waitFor { shadowOf(star.drawable).createdFromResId == R.mipmap.icon_collect_yes }
        assertEquals(setOf("1"), state { Progress.learner(server.state, user).stars })
        star.performClick()
        waitFor { shadowOf(star.drawable).createdFromResId == R.mipmap.icon_collect_no }
        assertTrue(state { Progress.learner(server.state, user).stars.isEmpty() })
    }

    @Test
    fun c11_reviewBoughtCourse() {
        // Owning the course before the detail opens makes the detail offer a review instead of a
        // purchase.
        state { CourseApi.own(server.state, user, "1") }
        val detail = detail()
        val button = detail.findViewById<TextView>(R.id.tv_buyOrAppraise)
        assertEquals("去评价", button.text)
        button.performClick()
        val appraise = open(AppraiseActivity::class.java).get()
        appraise.findViewById<View>(R.id.tv_commitAppraise).performClick()
        // An empty review is refused with a toast, and nothing is sent to the server.
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast())
        appraise.findViewById<EditText>(R.id.et_appraise).setText("很有趣")
        appraise.findViewById<View>(R.id.tv_commitAppraise).performClick()
        // AppraiseActivity closes after a successful submit; idling lets the detail refresh, after
        // which the review button is removed.
        waitFor { appraise.isFinishing }
        idle()
        assertEquals(View.GONE, button.visibility)
        // single() also proves that exactly one review was stored.
        assertEquals("很有趣", state { Progress.learning(server.state).appraisals.single().text })
    }

    @Test
    fun c12_readAllReviews() {
        othersReview("一", "二", "三", "四")
        detail().findViewById<View>(R.id.tv_showMore).performClick()
        val list = open(AppraiseListActivity::class.java).get().findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { list.adapter!!.itemCount == 4 }
        // The list is newest first, so "四", the last review seeded, is at position 0.
        assertEquals("四", text(list.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tv_appraiseContent))
    }

    @Test
    fun c13_redeemCourseCode() {
        login().findViewById<View>(R.id.iv_setting).performClick()
        passGate()
        val settings = open(SettingsActivity::class.java).get()
        // Row 3 of the settings list opens the redeem-code panel; idling lets its input field
        // appear.
        tapRow(settings.findViewById(R.id.recyclerViewSettings), 3)
        idle()
        val input = settings.findViewById<EditText>(R.id.et_input0)
        input.setText("BD-NOPE")
        settings.findViewById<View>(R.id.iv_exchange).performClick()
        // An unknown code gets a toast, and course 1 stays unowned.
        waitFor { ShadowToast.getTextOfLatestToast() == "兑换码不存在" }
        assertFalse(state { CourseApi.owns(server.state, user, "1") })

        // A code the server knows grants course 1.
        input.setText("BD-LOGIC-2024")
        settings.findViewById<View>(R.id.iv_exchange).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "兑换成功" }
        assertTrue(state { CourseApi.owns(server.state, user, "1") })
    }
}
