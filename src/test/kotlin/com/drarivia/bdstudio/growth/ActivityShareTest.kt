/*
 * Drives the activity centre and the WeChat share flows through the real screens under
 * Robolectric, against the stub server state that state and learner lock and edit. Each
 * activity-centre test goes home, to the centre list and to one detail through detail(i), then
 * acts on the form and checks both the screen and the server's sign-ups for activity "1". The
 * share tests first install a WeChat package with installWechat so the SDK finds it. They then tap
 * a share icon, pick a list entry with shareTo, and rebuild the request the SDK started, checking
 * its web page URL, title and scene. The one share test without installWechat checks that nothing
 * is started toward WeChat.
 */
package com.drarivia.bdstudio.growth

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.idle
import com.drarivia.bdstudio.installWechat
import com.drarivia.bdstudio.sentToWechat
import com.drarivia.bdstudio.waitForPicture
import com.drarivia.bdstudio.ui.CourseDetailActivity
import com.drarivia.bdstudio.ui.MyWorkShowPhotoActivity
import com.drarivia.bdstudio.ui.OnlyWebActivity
import com.drarivia.bdstudio.ui.PopularizeActivity
import com.drarivia.bdstudio.ui.PopularizeDetailActivity
import com.drarivia.bdstudio.ui.StudyHistoryActivity
import com.drarivia.bdstudio.ui.ThinkingTreeActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.Activities
import stubserver.SignUp

/** The activity centre (J1-J3) and sharing to WeChat (J4-J7). */
@RunWith(RobolectricTestRunner::class)
class ActivityShareTest : GrowthTest() {

    /**
     * Reads the sign-ups for activity "1" under the server's lock, creating the activities area if
     * it is missing; toMap copies them, so later server changes don't show through. An empty map
     * means nobody is signed up.
     */
    private fun signUps() = state { area("activities") { Activities() }.signUps["1"].orEmpty().toMap() }

    /** Home, activity centre, then activity i's detail once it has loaded. */
    private fun detail(i: Int): PopularizeDetailActivity {
        login().findViewById<View>(R.id.iv_activitiesCenter).performClick()
        val centre = open(PopularizeActivity::class.java).get()
        val list = centre.findViewById<RecyclerView>(R.id.mGravitySnapRecyclerView)
        // Both activities must be listed before a row is tapped: row 0 opens the sign-up activity
        // "1" and row 1 the one with a QR code.
        waitFor { list.adapter!!.itemCount == 2 }
        row(list, i).findViewById<View>(R.id.iv_clickView).performClick()
        val detail = open(PopularizeDetailActivity::class.java).get()
        // The detail counts as loaded once the name is filled in or the QR-code group shows, so
        // one wait covers both kinds of activity.
        waitFor { text(detail, R.id.tv_popularizeName).isNotEmpty() || shown(detail, R.id.groupQRCode) }
        return detail
    }

    /**
     * Checks the view's own visibility flag only, not whether its parents are shown.
     */
    private fun shown(detail: PopularizeDetailActivity, id: Int) = detail.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun j1_activityCentre() {
        val detail = detail(0)
        // Row 0 carries activity id "1", the key signUps reads the server's records by.
        assertEquals("1", detail.intent.getStringExtra("activity_id"))
        assertEquals("亲子科学实验课", text(detail, R.id.tv_popularizeName))
        assertEquals("2024-07-01至2024-07-31", text(detail, R.id.tv_time))
        assertTrue(shown(detail, R.id.tv_address))
        assertEquals("北京市朝阳区", text(detail, R.id.tv_address))
        assertTrue(shown(detail, R.id.groupSignUp))
    }

    @Test
    fun j2_signUp() {
        val detail = detail(0)
        detail.findViewById<EditText>(R.id.et_name).setText("张三")
        detail.findViewById<EditText>(R.id.et_phone).setText("13912345678")
        detail.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        // With a name, an 11-digit phone and the agreement ticked, the request goes out; the
        // screen then swaps to the sign-out group and locks the name field.
        detail.findViewById<View>(R.id.tv_signUp).performClick()
        waitFor { shown(detail, R.id.groupSignOut) }
        assertFalse(detail.findViewById<View>(R.id.et_name).isEnabled)
        // The server keeps the record under the logged-in user's id, with the phone exactly as
        // typed.
        assertEquals("13912345678", signUps()[user.id]!!.phone)

        // Opened again, the detail shows the signed-up state with what was sent.
        val again = screen(PopularizeDetailActivity::class.java, detail.intent)
        // A new screen built from the same intent must show the signed-up state again, with the
        // name refilled from the server's record.
        waitFor { shown(again, R.id.groupSignOut) }
        assertEquals("张三", text(again, R.id.et_name))
    }

    @Test
    fun j2_signUpFormIsChecked() {
        val detail = detail(0)
        val name = detail.findViewById<EditText>(R.id.et_name)
        val phone = detail.findViewById<EditText>(R.id.et_phone)
        // Taps sign up, drains the main looper and returns the latest toast. Each step below fixes
        // one field, so the next rule in the form's order is the one reported.
        fun tap(): String? { detail.findViewById<View>(R.id.tv_signUp).performClick(); idle(); return toast() }
        assertEquals("请输入姓名", tap())
        name.setText("张三")
        assertEquals("预约电话", tap())
        // Ten digits, one short of the 11 the form needs.
        phone.setText("1391234567")
        assertEquals("请输入11位的手机号", tap())
        phone.setText("13912345678")
        assertEquals("请同意“预约须知”", tap())
        // The pause and the extra idle give any request that went out anyway time to reach the
        // server before its sign-ups are read.
        Thread.sleep(300)
        idle()
        assertTrue(signUps().isEmpty())
        assertTrue(shown(detail, R.id.groupSignUp))
    }

    @Test
    fun j2_qrCodeActivityShowsItsCode() {
        val detail = detail(1)
        // Activity row 1 shows its QR-code group in place of the input form.
        assertTrue(shown(detail, R.id.groupQRCode))
        assertFalse(shown(detail, R.id.cl_infoInput))
        waitForPicture(detail.findViewById(R.id.iv_QRCode))
    }

    @Test
    fun j3_cancelSignUp() {
        // Seeds this user's sign-up for activity "1", creating that activity's map if it is
        // missing, so the detail opens already signed up.
        state { area("activities") { Activities() }.signUps.getOrPut("1") { HashMap() }[user.id] = SignUp("张三", "13912345678") }
        val detail = detail(0)
        waitFor { shown(detail, R.id.groupSignOut) }
        // The phone shown comes from the seeded record, not from typing.
        assertEquals("13912345678", text(detail, R.id.et_phone))
        detail.findViewById<View>(R.id.tv_signOut).performClick()
        waitFor { shown(detail, R.id.groupSignUp) }
        assertTrue(detail.findViewById<View>(R.id.et_name).isEnabled)
        // Signing out must remove the record on the server and re-enable the form.
        assertTrue(signUps().isEmpty())
    }

    @Test
    fun j4_shareCourse() {
        // Without this package the SDK finds no WeChat, and the share stops at a toast, as
        // j4_withoutWechatTheAppSaysSo checks.
        installWechat()
        login()
        val course = screen(CourseDetailActivity::class.java, Intent(app, CourseDetailActivity::class.java).putExtra("id", "1"))
        course.findViewById<View>(R.id.iv_share).performClick()
        // The chat entry must send its request with the session scene.
        val req = shareTo("分享到微信聊天")
        assertWebPage(" http://wap.school.example/courseShare?collegeId=1", "星火学习", req)
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
    }

    @Test
    fun j4_withoutWechatTheAppSaysSo() {
        login()
        val course = screen(CourseDetailActivity::class.java, Intent(app, CourseDetailActivity::class.java).putExtra("id", "1"))
        val before = dialog()
        course.findViewById<View>(R.id.iv_share).performClick()
        assertEquals("未安装微信", toast())
        // The latest dialog must be the same object as before the tap, so no share list was
        // opened.
        assertTrue(before === dialog())
        // Nothing was started toward the WeChat package.
        assertNull(sentToWechat())
    }

    @Test
    fun j5_shareThinkingTree() {
        installWechat()
        login().findViewById<View>(R.id.tv_thinkingTree).performClick()
        open(ThinkingTreeActivity::class.java).get().findViewById<View>(R.id.iv_share).performClick()
        // The timeline entry of the share list; the thinking-tree page's URL carries the user's
        // id.
        val req = shareTo("分享到微信朋友圈")
        assertWebPage(" http://wap.learning-site.example/thinKingTree?id=${user.id}", "乐学课堂", req)
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
    }

    @Test
    fun j6_shareMyWork() {
        installWechat()
        login()
        // The extras match what the works list passes; only the work id 7 appears in the shared
        // URL, next to the user's id.
        val work = screen(MyWorkShowPhotoActivity::class.java, Intent(app, MyWorkShowPhotoActivity::class.java)
            .putExtra("id", "7").putExtra("cover", "http://apicdn.example/avatar/7.jpg").putExtra("voice", "http://apicdn.example/audio/7.amr")
            .putExtra("qTime", "3").putExtra("task_id", "1011").putExtra("workUrl", "http://apicdn.example/avatar/7.jpg"))
        work.findViewById<View>(R.id.iv_share).performClick()
        assertWebPage(" http://wap.learnhub.example/studyReport?id=${user.id}&worksId=7", "知识乐园", shareTo("分享到微信聊天"))
    }

    @Test
    fun j7_shareStudyReport() {
        installWechat()
        // One visit to point 101 gives the history one peak with one point row to tap.
        learner { visits["101"] = stubserver.Learner.Visit(1, "2024-07-01 10:00") }
        login()
        val history = screen(StudyHistoryActivity::class.java)
        val peaks = history.findViewById<RecyclerView>(R.id.mGravitySnapRecyclerView)
        // The peaks list must have its row before the nested points list inside it is read.
        waitFor { peaks.adapter!!.itemCount == 1 }
        val points = row(peaks, 0).findViewById<RecyclerView>(R.id.rv_child)
        row(points, 0).findViewById<View>(R.id.tv_pointData).performClick()
        open(OnlyWebActivity::class.java).get().findViewById<View>(R.id.iv_share).performClick()
        // The report's URL carries the user id and the tapped point id 101.
        assertWebPage(" http://share.example/worksShow?id=${user.id}&pointId=101", "课程学习报告", shareTo("分享到微信聊天"))
    }
}
