/*
 * Tests recharge, recharge history, the advert's course package, activity cards and the settings
 * screens by tapping through the app as a user would. Each test gets a new OrderHost, whose start
 * registers the parent account with 25 coins and whose stop destroys the opened screens and stops
 * the server. The private helpers walk from the home screen to the recharge dialog, the advert or
 * settings, passing the parental gate on the way. Payments are answered from the host's side
 * through alipayPays and wechatPayReply. Results are checked both on screen and in the server's
 * state, which is read under its lock.
 */
package com.drarivia.bdstudio.order

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.MainActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.waitFor
import com.drarivia.bdstudio.waitForPicture
import com.drarivia.bdstudio.installWechat
import com.drarivia.bdstudio.ui.AdvertActivity
import com.drarivia.bdstudio.ui.CanyonActivity
import com.drarivia.bdstudio.ui.ChildAccountFragment
import com.drarivia.bdstudio.ui.CopyrightFragment
import com.drarivia.bdstudio.ui.ExchangeCourseFragment
import com.drarivia.bdstudio.ui.ParentActivity
import com.drarivia.bdstudio.ui.RechargeHistoryActivity
import com.drarivia.bdstudio.ui.SettingPersonInfoFragment
import com.drarivia.bdstudio.ui.SettingsActivity
import com.drarivia.bdstudio.util.setGuideShowedMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.ActivityApi
import stubserver.OrderApi

/** Jobs H1–H4 (recharge, history, the advert's course package, activity cards) and I1–I4 (settings). */
@RunWith(RobolectricTestRunner::class)
class OrderTest {
    /**
     * JUnit makes a new instance of the test class for each test, so each test has its own server
     * and its own list of opened screens.
     */
    private val host = OrderHost()

    @Before
    fun start() = host.start()

    @After
    fun stop() = host.stop()

    @Test
    fun h1_rechargeCoins() {
        val main = host.login()
        val recharge = openRecharge(main)
        assertEquals("25", recharge.findViewById<TextView>(R.id.tv_coinBalance).text)
        // The cashier's paid answer must be queued before the tap that starts the payment.
        host.alipayPays()
        assertEquals("支付成功", toastOf { pay(recharge, 1, "支付30元") })
        // Item 1 adds 330 coins: the 25 from before plus 330 gives 355, which the test checks on
        // the home screen, in the dialog and on the server.
        waitFor { main.findViewById<TextView>(R.id.tv_coinNum).text == "355" }
        assertEquals("355", recharge.findViewById<TextView>(R.id.tv_coinBalance).text)
        assertEquals(355, host.user.coins)
    }

    @Test
    fun h1_unpaidAlipayLeavesTheBalance() {
        val main = host.login()
        val recharge = openRecharge(main)
        // No paid answer is queued here, so the single order the server created stays unpaid and
        // the balance stays at 25.
        assertEquals("支付失败", toastOf { pay(recharge, 1, "支付30元") })
        assertFalse(host.state { OrderApi.orders(this).list.single().paid })
        assertEquals(25, host.user.coins)
        assertEquals("25", main.findViewById<TextView>(R.id.tv_coinNum).text)
    }

    @Test
    fun h1_wechatPayNeedsWechat() {
        val recharge = openRecharge(host.login())
        // WeChat is not installed in this test, so the app refuses WeChat payment and the balance
        // is unchanged.
        assertEquals("您未安装微信或者安装的版本过低，不支持微信支付", toastOf { pay(recharge, 0, "支付6元", wechat = true) })
        assertEquals(25, host.user.coins)
    }

    @Test
    fun h2_rechargeHistory() {
        installWechat()
        val recharge = openRecharge(host.login())
        pay(recharge, 0, "支付6元", wechat = true)
        // Item 0 costs 6 yuan and adds 60 coins, so the balance goes from 25 to 85 and the history
        // holds that one recharge.
        assertEquals("支付成功", toastOf { host.wechatPayReply(paid = true) })
        click(recharge.findViewById(R.id.iv_rechargeHistory))
        val list = host.next(RechargeHistoryActivity::class.java).findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals("60百丁币", row(list, 0).findViewById<TextView>(R.id.tv_name).text)
        assertEquals("60", row(list, 0).findViewById<TextView>(R.id.tv_rechargeNum).text)
        assertEquals(85, host.user.coins)
    }

    @Test
    fun h3_buyTheAdvertsCoursePackage() {
        val advert = openAdvert()
        host.alipayPays()
        click(advert.findViewById(R.id.tv_pay))
        // No WeChat choice is tapped, so the payment goes through Alipay, whose paid answer was
        // queued above.
        click(popupView(R.id.tv_pay))
        waitFor { popupWithText("获取课程成功，是否去学习？") != null }
        click(popupWithText("去学习")!!)
        host.next(CanyonActivity::class.java)
        // Choosing to study opens the canyon screen and finishes the advert screen.
        assertTrue(advert.isFinishing)
        assertTrue(host.state { ActivityApi.owns(this, host.user, "1") })
    }

    @Test
    fun h3_cancelledWechatPaymentKeepsTheCoursesLocked() {
        installWechat()
        val advert = openAdvert()
        click(advert.findViewById(R.id.tv_pay))
        // Picks WeChat in the payment popup; the reply below then carries the cancel code -2.
        click(popupView(R.id.cl_wx))
        click(popupView(R.id.tv_pay))
        assertEquals("支付失败", toastOf { host.wechatPayReply(paid = false) })
        assertFalse(advert.isFinishing)
        assertFalse(host.state { ActivityApi.owns(this, host.user, "1") })
    }

    @Test
    fun h4_redeemAnActivityCard() {
        val advert = openAdvert()
        // A card code the server accepts for the same package id "1" that the Alipay purchase
        // grants.
        advert.findViewById<EditText>(R.id.et_code).setText("BD-PACK-0001")
        click(advert.findViewById(R.id.tv_exchange))
        waitFor { popupWithText("获取课程成功，是否去学习？") != null }
        assertTrue(host.state { ActivityApi.owns(this, host.user, "1") })
    }

    @Test
    fun h4_wrongCardCodeIsRefused() {
        val advert = openAdvert()
        // An unknown code: the server refuses it with a toast, and the package stays unowned.
        advert.findViewById<EditText>(R.id.et_code).setText("BD-PACK-9999")
        assertEquals("兑换码错误", toastOf { click(advert.findViewById(R.id.tv_exchange)) })
        assertFalse(host.state { ActivityApi.owns(this, host.user, "1") })
    }

    @Test
    fun i1_settingsTabs() {
        val settings = openSettings()
        assertEquals("小白", shown(settings).requireView().findViewById<TextView>(R.id.tv_nickName).text)
        assertTrue(shown(settings) is SettingPersonInfoFragment)
        tab(settings, 2)
        assertTrue(shown(settings) is ChildAccountFragment)
        tab(settings, 3)
        assertTrue(shown(settings) is ExchangeCourseFragment)
    }

    @Test
    fun i2_editBasicProfile() {
        val main = host.login()
        // Settings is opened from the same main screen, so the home nickname can be checked after
        // saving.
        val person = shown(openSettings(main)).requireView()
        click(person.findViewById(R.id.iv_editBasicInfo))
        val edit = ShadowDialog.getLatestDialog()
        edit.findViewById<EditText>(R.id.et_nickName).setText("小红")
        click(edit.findViewById(R.id.rb_girl))
        click(edit.findViewById(R.id.tv_birthday))
        click(popupWithText("OK")!!)
        // The address picker is enabled only later, so the test waits before tapping it.
        waitFor { edit.findViewById<View>(R.id.tv_address).isEnabled }
        click(edit.findViewById(R.id.tv_address))
        // Accepting the picker as it opens gives the district 330102, shown as 浙江省杭州市上城区.
        click(popupWithText("OK")!!)
        assertEquals("浙江省杭州市上城区", edit.findViewById<TextView>(R.id.tv_address).text)
        // The birthday is whatever the picker offered, so the test reads it back instead of fixing
        // it.
        val birthday = edit.findViewById<TextView>(R.id.tv_birthday).text.toString()
        assertEquals("修改成功", toastOf { click(edit.findViewById(R.id.iv_save)) })
        assertEquals("小红", person.findViewById<TextView>(R.id.tv_nickName).text)
        assertEquals("女", person.findViewById<TextView>(R.id.tv_sex).text)
        // The girl button is saved as sex "2", and the area is saved as its district id.
        assertEquals(listOf("小红", "2", birthday, "330102"), host.user.run { listOf(nickname, sex, birthday, district) })
        waitFor { main.findViewById<TextView>(R.id.tv_nickName).text == "小红" }
        // The home screen's refresh saves the region names the server gives for the picked ids.
        assertEquals("浙江省杭州市上城区", shown(openSettings(main)).requireView().findViewById<TextView>(R.id.tv_address).text)
    }

    @Test
    fun i3_editShippingAddress() {
        val main = host.login()
        // The fill block types the addressee's name and phone and picks an area the same way i2
        // does.
        editAddressee(openSettings(main), "文一路1号") {
            findViewById<EditText>(R.id.tv_addresseeName).setText("王芳")
            findViewById<EditText>(R.id.tv_addresseePhone).setText("13900000011")
            waitFor { findViewById<View>(R.id.tv_receivingAddress).isEnabled }
            click(findViewById(R.id.tv_receivingAddress))
            click(popupWithText("OK")!!)
        }
        val again = openSettings(main)
        val person = shown(again).requireView()
        assertEquals("王芳", person.findViewById<TextView>(R.id.tv_addressee).text)
        assertEquals("浙江省杭州市上城区", person.findViewById<TextView>(R.id.tv_receivingAddress).text)
        assertEquals("文一路1号", person.findViewById<TextView>(R.id.tv_receivingAddressDetail).text)
        // Edited again without picking an area, the address keeps its district.
        editAddressee(again, "文一路2号") {}
        // The server's record keeps the name and phone from the first edit along with the
        // district.
        assertEquals(listOf("王芳", "13900000011", "330102"), host.user.run { listOf(messageName, messagePhone, messageDistrict) })
    }

    @Test
    fun i4_companyAndCopyrightTab() {
        val settings = openSettings()
        tab(settings, 1)
        val copyright = shown(settings)
        assertTrue(copyright is CopyrightFragment)
        assertEquals("bdstudio\n版权所有", copyright.requireView().findViewById<TextView>(R.id.tv_copyright).text)
    }

    /** Home → coin count → parental gate → ParentActivity → recharge: the RechargeDialog. */
    private fun openRecharge(main: MainActivity): Dialog {
        // The count must show the server's 25 before the tap, which shows the home screen has
        // loaded the user.
        waitFor { main.findViewById<TextView>(R.id.tv_coinNum).text == "25" }
        click(main.findViewById(R.id.tv_coinNum))
        host.passGate()
        click(host.next(ParentActivity::class.java).findViewById(R.id.iv_recharge))
        // The latest dialog may still be the gate until the recharge dialog, the one with the
        // history button, appears.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.iv_rechargeHistory) != null }
        return ShadowDialog.getLatestDialog()
    }

    /** Taps recharge item [i], checks the price PayTypeSelectDialog asks, picks the payment and pays. */
    private fun pay(recharge: Dialog, i: Int, price: String, wechat: Boolean = false) {
        click(row(recharge.findViewById(R.id.mRecyclerView), i))
        // The pay popup's button shows the price of the tapped item, and it is checked before the
        // payment method is chosen.
        assertEquals(price, popupView<TextView>(R.id.tv_pay).text)
        if (wechat) click(popupView(R.id.cl_wx))
        click(popupView(R.id.tv_pay))
    }

    /** A returning user (home guide seen) logs in; the home advert opens AdvertActivity. */
    private fun openAdvert(): AdvertActivity {
        // With the home guide marked as seen, the home screen shows the advert popup that the test
        // taps next.
        setGuideShowedMain()
        host.login()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.iv_advert) != null }
        click(popupView(R.id.iv_advert))
        return host.next(AdvertActivity::class.java).also { advert ->
            waitFor { advert.findViewById<TextView>(R.id.tv_title).text == "暑期思维礼包" }
            waitForPicture(advert.findViewById(R.id.iv_poster))
        }
    }

    /** Home → settings button → parental gate → SettingsActivity. */
    private fun openSettings(main: MainActivity = host.login()): SettingsActivity {
        // A non-empty nickname shows that the home screen has its user data before the settings
        // tap.
        waitFor { main.findViewById<TextView>(R.id.tv_nickName).text.isNotEmpty() }
        click(main.findViewById(R.id.iv_setting))
        host.passGate()
        return host.next(SettingsActivity::class.java)
    }

    private fun tab(settings: SettingsActivity, i: Int) {
        click(row(settings.findViewById(R.id.recyclerViewSettings), i))
    }

    /**
     * single throws unless exactly one fragment is visible, so a test fails if tabs overlap or
     * none is shown.
     */
    private fun shown(settings: SettingsActivity): Fragment = settings.supportFragmentManager.fragments.single { it.isVisible }

    /** The receiving-address editor of the personal tab: [fill] it, type the [detail], save; the tab shows it. */
    private fun editAddressee(settings: SettingsActivity, detail: String, fill: Dialog.() -> Unit) {
        val person = shown(settings).requireView()
        click(person.findViewById(R.id.iv_editBasicAddressee))
        val edit = ShadowDialog.getLatestDialog()
        // Runs the test's fill block with the editor dialog as receiver, before the detail is
        // typed.
        edit.fill()
        edit.findViewById<EditText>(R.id.tv_addresseeDetail).setText(detail)
        click(edit.findViewById(R.id.iv_save))
        // Saving is finished once the personal tab shows the new detail line.
        waitFor { person.findViewById<TextView>(R.id.tv_receivingAddressDetail).text == detail }
    }
}
