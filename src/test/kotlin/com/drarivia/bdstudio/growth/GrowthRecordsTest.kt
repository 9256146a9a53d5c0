/*
 * Checks the study centre's star and purchase tabs, the study history, the thinking tree and its
 * honours tab, driving the screens under Robolectric against learner data seeded in the stub
 * server. Each test seeds the learner through learner or state before login, opens a screen and
 * waits for its list to reach a known row count before reading any rows. The tab and opensCourse
 * helpers share one path: study centre, the StarAndHistoryActivity list, then the first row into
 * the course detail. Deletes are checked both on the list and in the server's learner record.
 */
package com.drarivia.bdstudio.growth

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.StudyHistoryAdapter
import com.drarivia.bdstudio.bean.StudyHistoryBean
import com.drarivia.bdstudio.ui.CourseDetailActivity
import com.drarivia.bdstudio.ui.OnlyWebActivity
import com.drarivia.bdstudio.ui.StarAndHistoryActivity
import com.drarivia.bdstudio.ui.StudyCenterActivity
import com.drarivia.bdstudio.ui.StudyHistoryActivity
import com.drarivia.bdstudio.ui.ThinkingTreeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.CourseApi
import stubserver.Learner

/** Starred courses, bought-course history, study records, the thinking tree and honours (K1-K5). */
@RunWith(RobolectricTestRunner::class)
class GrowthRecordsTest : GrowthTest() {

    /** The study centre's star (tab 0) or history (tab 1) entry, with the list loaded. */
    private fun tab(entry: Int, rows: Int): RecyclerView {
        login()
        screen(StudyCenterActivity::class.java).findViewById<View>(entry).performClick()
        val list = open(StarAndHistoryActivity::class.java).get().findViewById<RecyclerView>(R.id.mRecyclerView)
        // Waits for exactly the seeded row count, so a list that is still loading, or that shows
        // extra rows, never passes.
        waitFor { list.adapter!!.itemCount == rows }
        return list
    }

    private fun rowText(list: RecyclerView, i: Int, id: Int) = row(list, i).findViewById<TextView>(id).text.toString()

    /**
     * Taps the first row and checks that the course detail it starts gets this course id; after
     * the deletes in k1 and k2, the first row is the one left.
     */
    private fun opensCourse(list: RecyclerView, id: String) {
        row(list, 0).findViewById<View>(R.id.cl_content).performClick()
        assertEquals(id, open(CourseDetailActivity::class.java).get().intent.getStringExtra("id"))
    }

    @Test
    fun k1_starredCourses() {
        // Three starred courses; the test then deletes the first two rows of the list.
        learner { stars.add("1"); stars.add("2"); stars.add("3") }
        val list = tab(R.id.iv_star, 3)
        assertEquals("色彩王国", rowText(list, 0, R.id.tv_lesson_name))
        assertEquals("去购买", rowText(list, 0, R.id.tv_status))
        // Two stars tapped before the first reply: each reply takes its own row.
        row(list, 0).findViewById<View>(R.id.tv_delete).performClick()
        row(list, 1).findViewById<View>(R.id.tv_delete).performClick()
        // Three rows less the two deleted leaves one, and the server must keep only course 1, so
        // course 1 was the last of the three rows.
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals(setOf("1"), learner { stars.toSet() })
        opensCourse(list, "1")
    }

    @Test
    fun k2_boughtCourseHistory() {
        state { CourseApi.own(this, user, "1", 30); CourseApi.own(this, user, "3", 20) }
        val list = tab(R.id.iv_buyHistory, 2)
        assertEquals("色彩王国", rowText(list, 0, R.id.tv_courseName))
        assertEquals("去评价", rowText(list, 0, R.id.tv_status))
        // The delete hides the purchase instead of dropping it: the server's purchases keep a
        // hidden flag, and only course 1 stays unhidden.
        row(list, 0).findViewById<View>(R.id.tv_delete).performClick()
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("1"), learner { purchases.filter { !it.hidden }.map { it.collegeId } })
        opensCourse(list, "1")
    }

    @Test
    fun k3_studyRecords() {
        // Visits to points 101 and 102 fall in one peak, so the peaks list has one row holding two
        // point rows.
        learner { visits["101"] = Learner.Visit(1, "2024-07-01 10:00"); visits["102"] = Learner.Visit(2, "2024-07-02 10:00") }
        login()
        val peaks = screen(StudyHistoryActivity::class.java).findViewById<RecyclerView>(R.id.mGravitySnapRecyclerView)
        waitFor { peaks.adapter!!.itemCount == 1 }
        assertEquals("[逻辑峰]", rowText(peaks, 0, R.id.tv_title))
        assertEquals("已经闯至第二关", rowText(peaks, 0, R.id.tv_curStep))
        val points = row(peaks, 0).findViewById<RecyclerView>(R.id.rv_child)
        assertEquals("第2关数据", rowText(points, 1, R.id.tv_pointData))
        // Point row 1 is point 102: the report screen gets a URL with the user id and that point
        // id, plus the point id as its own extra.
        row(points, 1).findViewById<View>(R.id.tv_pointData).performClick()
        val report = open(OnlyWebActivity::class.java).get().intent
        assertEquals(" http://wap.school.example/afterClassStudyReport?id=${user.id}&pointId=102", report.getStringExtra("url"))
        assertEquals("102", report.getStringExtra("point_id"))
        // The row bound again to a record without points keeps none of the old ones.
        val history = peaks.context as StudyHistoryActivity
        // A new adapter with a record whose point list is empty; false leaves the existing row
        // views in place, so the new adapter rebinds a row that already had a child list.
        peaks.swapAdapter(StudyHistoryAdapter(mutableListOf(StudyHistoryBean("", "2", 1, "2", "空间峰", emptyList())), history), false)
        // The rebound row's nested list must be left with no adapter.
        assertNull(row(peaks, 0).findViewById<RecyclerView>(R.id.rv_child).adapter)
    }

    @Test
    fun k4_thinkingTree() {
        // Copies five quality scores into the learner's array from index 0.
        learner { intArrayOf(10, 4, 6, 2, 8).copyInto(qualities) }
        login().findViewById<View>(R.id.clickView1).performClick()
        val tree = open(ThinkingTreeActivity::class.java).get()
        waitFor { text(tree, R.id.tv_level).isNotEmpty() }
        // The first total is 18, qualities 0 and 4 added (10 + 8); the other three show qualities
        // 1, 2 and 3 as they stand (4, 6, 2).
        assertEquals(listOf("定18", "先4", "正6", "奇2"), listOf(R.id.tv_ding, R.id.tv_xian, R.id.tv_zheng, R.id.tv_qi).map { text(tree, it) })
        assertEquals("成长等级Lv2", text(tree, R.id.tv_level))
        assertEquals("思维嫩芽", text(tree, R.id.tv_treeTitle))
        // The radar's labels go round in the order 0, 4, 3, 2, 1.
        val labels = listOf(R.id.label0, R.id.label1, R.id.label2, R.id.label3, R.id.label4).map {
            tree.findViewById<View>(it).let { l -> l.findViewById<TextView>(R.id.tv_label).text.toString() + l.findViewById<TextView>(R.id.tv_value).text }
        }
        // With qualities 10, 4, 6, 2, 8, label i shows quality (5 - i) % 5, so the values read 10,
        // 8, 2, 6, 4.
        assertEquals(listOf("观察力10", "专注力8", "创造力2", "逻辑力6", "表达力4"), labels)
    }

    @Test
    fun k5_honours() {
        learner { finished.add("101"); qualities[0] = 12 }
        login().findViewById<View>(R.id.clickView1).performClick()
        val tree = open(ThinkingTreeActivity::class.java).get()
        tree.findViewById<View>(R.id.iv_honor).performClick()
        // The honour tap swaps the header icons: the tree icon to its unselected resource and the
        // honour icon to its selected one.
        assertEquals(listOf(R.mipmap.title_tree_unselected, R.mipmap.title_honor_selected),
            listOf(R.id.iv_tree, R.id.iv_honor).map { shadowOf(tree.findViewById<ImageView>(it).drawable).createdFromResId })
        assertTrue(tree.findViewById<View>(R.id.group_honor).visibility == View.VISIBLE)
        val series = tree.findViewById<RecyclerView>(R.id.recyclerviewSeries)
        val items = tree.findViewById<RecyclerView>(R.id.recyclerViewItem)
        // Before any series is tapped, the honours tab shows three series and two items.
        waitFor { series.adapter!!.itemCount == 3 && items.adapter!!.itemCount == 2 }
        assertEquals("思维荣耀", rowText(series, 2, R.id.tv_seriesName))
        // Tapping series row 2 reloads the item list with that series' one medal.
        row(series, 2).performClick()
        waitFor { items.adapter!!.itemCount == 1 }
        assertEquals("思维小能手", rowText(items, 0, R.id.tv_medalName))
    }
}
