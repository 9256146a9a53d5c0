/*
 * Takes a signed-in type-2 account through the registration profile and a type-3 account through
 * the interest tags. Each test checks the screen started next, the stored user type, and what the
 * stub server recorded for that user. Picker dialogs are accepted with their preselected values
 * through pickerOk. Values that depend on the current date are read back from the screen rather
 * than fixed in the test.
 */
package com.drarivia.bdstudio.login

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.MainActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.ui.RegistrationInfoActivity
import com.drarivia.bdstudio.ui.UserPortraitActivity
import com.drarivia.bdstudio.util.getUserType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs A6 and A7: the steps a new account (type 2, then 3) goes through after logging in. */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    /**
     * A new host for each test instance, so every test has its own server.
     */
    private val host = LoginHost()

    @Before
    fun setUp() = host.start()

    @After
    fun tearDown() = host.stop()

    /** RegistrationInfoActivity once its region list (BRCity.json) has loaded. */
    private fun registration(): RegistrationInfoActivity {
        val reg = host.open(RegistrationInfoActivity::class.java)
        // tv_region gets a hint only once the list has loaded, so the looper runs until the hint
        // is not null.
        waitFor { reg.findViewById<TextView>(R.id.tv_region).hint != null }
        return reg
    }

    @Test
    fun a6_registrationProfile() {
        val user = host.signIn(2)
        val reg = registration()
        type(reg, R.id.et_nickName, "小明")
        // Recorded on the server as sex "2" below.
        click(reg, R.id.rb_girl)
        click(reg, R.id.tv_birthday)
        // Accepts the birthday picker's preselected date; the date is read back from the screen
        // below instead of being fixed.
        pickerOk()
        click(reg, R.id.tv_region)
        // Accepting the preselected region gives the text asserted next, whose three codes the
        // server must receive.
        pickerOk()
        assertEquals("浙江省杭州市上城区", reg.findViewById<TextView>(R.id.tv_region).text.toString())
        val birthday = reg.findViewById<TextView>(R.id.tv_birthday).text.toString()
        click(reg, R.id.tv_submitRegInfo)
        waitFor { reg.isFinishing }
        host.started(reg, UserPortraitActivity::class.java)
        assertEquals("3", getUserType())
        synchronized(host.server.state) {
            // The server's user must hold the typed nickname, sex 2, the picked birthday, the
            // three region codes, and a type raised to 3.
            assertEquals(listOf("小明", "2", birthday, "330000", "330100", "330102", "3"),
                listOf(user.nickname, user.sex, user.birthday, user.province, user.city, user.district, "${user.type}"))
        }
    }

    @Test
    fun a6_nicknameLengthRule() {
        host.signIn(2)
        val reg = registration()
        // 4 to 8 GBK bytes: a Chinese character counts 2, a letter 1; input stops at 8.
        type(reg, R.id.et_nickName, "小明abcdef")
        // Worked count: 小明 is 4 bytes and abcd brings the total to 8, so ef is cut off.
        assertEquals("小明abcd", reg.findViewById<EditText>(R.id.et_nickName).text.toString())
        type(reg, R.id.et_nickName, "abc")
        // "abc" is 3 bytes, under the minimum of 4, so submitting only shows a toast and the
        // screen stays open.
        assertEquals("昵称过短", toastOf { click(reg, R.id.tv_submitRegInfo) })
        assertFalse(reg.isFinishing)
    }

    @Test
    fun a7_interestTags() {
        val user = host.signIn(3)
        val portrait = host.open(UserPortraitActivity::class.java)
        val grid = portrait.findViewById<RecyclerView>(R.id.labelRecyclerView)
        // Waits until at least three tags are laid out; the first and third are then tapped.
        waitFor { grid.childCount > 2 }
        click(grid.getChildAt(0))
        click(grid.getChildAt(2))
        click(portrait, R.id.tv_enter)
        waitFor { portrait.isFinishing }
        host.started(portrait, MainActivity::class.java)
        assertEquals("1", getUserType())
        synchronized(host.server.state) {
            // The server holds the two tapped tags, and the account's type has moved from 3 to 1.
            assertEquals(listOf("绘画", "阅读"), user.likes)
            assertEquals(1, user.type)
        }
    }
}
