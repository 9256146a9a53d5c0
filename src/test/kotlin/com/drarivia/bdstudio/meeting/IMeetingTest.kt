/*
 * Tests the group voice discussion end to end. A registered user opens a level and goes through
 * IMeetingActivity into a room, and a second member driven by OtherMember enters, starts and
 * listens to the app's audio stream. setUp starts a StubServer, creates both members, opens the
 * level and subscribes to the "iMeeting" RxBus tag to record exit events. tearDown unregisters
 * that subscription, destroys the meeting screen if it is still alive, logs both members out and
 * stops the server. The helpers run in a fixed order: enterWithOther, then startWithOther, then
 * either time passing or an early leave, then rewardThenExit checks the reward popup and the exit
 * event.
 */
package com.drarivia.bdstudio.meeting

import android.media.AudioManager
import android.telephony.TelephonyManager
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.blankj.rxbus.RxBus
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.waitFor
import com.drarivia.bdstudio.ui.ConferenceActivity
import com.drarivia.bdstudio.ui.IMeetingActivity
import com.drarivia.bdstudio.ui.LevelDetailActivity
import com.drarivia.bdstudio.util.ConferenceInfo
import com.drarivia.bdstudio.util.isMeetingRegistered
import com.hyphenate.chat.EMClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** The group voice discussion (jobs G1, G2) through IMeetingActivity, opened from a level's home. */
@RunWith(RobolectricTestRunner::class)
class IMeetingTest {
    private lateinit var server: StubServer
    private lateinit var level: LevelDetailActivity
    private lateinit var meeting: ActivityController<IMeetingActivity>
    private lateinit var other: OtherMember
    private lateinit var pointId: String
    /**
     * The app's member name is "bdxx" followed by the user id; entries in other.heard are matched
     * against it.
     */
    private lateinit var me: String
    /**
     * Events posted on the iMeeting tag, in arrival order; each exit must add exactly one
     * "exitRoom".
     */
    private val exits = ArrayList<String>()

    @Before
    fun setUp() {
        server = StubServer().apply { start() }
        val user = registeredUser(server, "13800000001", "小明")
        other = OtherMember(server, "13800000002", "小红")
        me = "bdxx" + user.id
        level = openLevel(server, user)
        // The level screen's pointId extra names the room that both members enter.
        pointId = level.intent.extras!!.get("pointId").toString()
        // The subscription is tagged with this test object, so tearDown removes exactly this one.
        RxBus.getDefault().subscribe(this, "iMeeting", object : RxBus.Callback<String>() {
            override fun onEvent(t: String) { exits.add(t) }
        })
    }

    @After
    fun tearDown() {
        RxBus.getDefault().unregister(this)
        // Destroys the screen only if a test opened it and did not destroy it already, as
        // g2_leaveEarly does.
        if (::meeting.isInitialized && !meeting.get().isDestroyed) meeting.pause().stop().destroy()
        other.logout()
        // Logs the app's own EMClient user out as well.
        EMClient.getInstance().logout(true, callback {})
        server.stop()
    }

    private fun <T : View> view(id: Int): T = meeting.get().findViewById(id)

    private fun nickName(header: Int): TextView = view<View>(header).findViewById(R.id.tv_nickName)

    /** iv_iMeeting: the welcome guide and the themes, then the room; the other member enters it too. */
    private fun enterWithOther() {
        level.findViewById<View>(R.id.iv_iMeeting).performClick()
        meeting = next(level, IMeetingActivity::class.java)
        // header0 belongs to the app's user and is filled once the welcome guide and themes have
        // been passed.
        passUntil { nickName(R.id.header0).isShown }
        assertEquals("小明", nickName(R.id.header0).text.toString())
        assertTrue(view<TextView>(R.id.tv_theme).text.contains("找不同"))
        other.enterRoom(pointId)
        // header1 shows the other member once they have entered the room.
        passUntil { nickName(R.id.header1).isShown }
        assertEquals("小红", nickName(R.id.header1).text.toString())
    }

    /** Both press Start; the app joins the conference, publishes its voice, and the other joins too. */
    private fun startWithOther() {
        view<View>(R.id.iv_start).performClick()
        other.pressStart(pointId)
        // tv_times appears only after both members have pressed Start.
        passUntil { view<View>(R.id.tv_times).isShown }
        other.joinConference()
        // Joining the conference lets the other member hear the app's audio stream.
        waitFor { "stream $me audio" in other.heard }
        assertTrue(isMeetingRegistered())
    }

    /** The reward popup shows the point's 2 leaves, closes itself after 3 s, and the app leaves the conference. */
    private fun rewardThenExit() {
        waitFor { popupView<View>(R.id.tv_leafNum)?.isShown == true }
        // The popup shows ×2 for the point's two leaves.
        assertEquals("×2", popupView<TextView>(R.id.tv_leafNum)!!.text.toString())
        // Three seconds pass, after which the popup closes itself and the screen finishes.
        pass(3000)
        waitFor { meeting.get().isFinishing }
        // Exactly one exit event is expected, not repeated.
        assertEquals(listOf("exitRoom"), exits)
    }

    @Test
    fun g1_joinAndComplete() {
        enterWithOther()
        startWithOther()
        pass(30_000)
        // After 30 s the closing notice shows; a further 30 s (60 s in all) ends the meeting.
        assertEquals("会议即将结束", view<TextView>(R.id.tv_desc).text.toString())
        pass(30_000)
        rewardThenExit()
        assertEquals("exited $me", other.heard.last())
    }

    @Test
    fun g1_aloneCannotStart() {
        level.findViewById<View>(R.id.iv_iMeeting).performClick()
        meeting = next(level, IMeetingActivity::class.java)
        passUntil { nickName(R.id.header0).isShown }
        view<View>(R.id.iv_start).performClick()
        // Starting alone is refused at once with a toast, so no wait is needed.
        assertEquals("至少需要两个人", ShadowToast.getTextOfLatestToast())
        assertTrue(view<View>(R.id.iv_start).isShown)
        // With no second member, header1 stays hidden and Start stays available.
        assertFalse(nickName(R.id.header1).isShown)
    }

    @Test
    fun g2_leaveEarly() {
        enterWithOther()
        startWithOther()
        pass(10_000)
        // Leaving opens a confirmation popup, and iv_exit confirms it.
        view<View>(R.id.iv_canyonBack).performClick()
        popupView<View>(R.id.iv_exit)!!.performClick()
        rewardThenExit()
        assertEquals("exited $me", other.heard.last())
        // Destroying the screen must log the app out of EMClient and unregister its SCO receiver.
        meeting.pause().stop().destroy()
        pass(0)
        assertNull(EMClient.getInstance().currentUser)
        assertTrue(scoReceivers().isEmpty())
    }

    @Test
    fun g2_backBeforeStartJustLeaves() {
        enterWithOther()
        // Back before Start: confirming the exit posts exitRoom, and no reward popup follows.
        meeting.get().onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        popupView<View>(R.id.iv_exit)!!.performClick()
        waitFor { meeting.get().isFinishing }
        assertEquals(listOf("exitRoom"), exits)
        assertNull(popupView<View>(R.id.tv_leafNum))
    }

    /** On a phone without Bluetooth. */
    @Test
    fun g2_otherLeavingEarlyEndsTheMeeting() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        enterWithOther()
        startWithOther()
        pass(10_000)
        // The other member logging out mid-meeting ends the meeting early, and the reward still
        // shows.
        other.logout()
        rewardThenExit()
    }

    /**
     * ConferenceActivity in a joined conference, on a phone without Bluetooth: it publishes the voice, pauses it
     * while a phone call is on and resumes it after, and lets go of its receiver when it is destroyed.
     */
    @Test
    fun conferenceScreenKeepsTheVoiceThroughAPhoneCall() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        other.enterRoom(pointId)
        other.joinConference()
        var joined = false
        // Joins the room directly rather than through IMeetingActivity and stores the conference
        // in ConferenceInfo, where ConferenceActivity looks for it.
        joinRoom(EMClient.getInstance(), me, other.roomId) { ConferenceInfo.getInstance().conference = it; joined = true }
        waitFor { joined }
        val screen = Robolectric.buildActivity(ConferenceActivity::class.java).setup()
        waitFor { "stream $me audio" in other.heard }
        val phone = shadowOf(screen.get().getSystemService(TelephonyManager::class.java))
        // An off-hook call makes the app update its stream without audio; returning to idle brings
        // the audio back.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        pass(0)
        assertEquals("update $me", other.heard.last())
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE)
        pass(0)
        assertEquals("update $me audio", other.heard.last())
        screen.pause().stop().destroy()
        // Destroying the screen must unregister its SCO receiver.
        assertTrue(scoReceivers().isEmpty())
    }

    /**
     * Receivers registered for SCO audio state updates; an empty list means the screen has let go
     * of its receiver.
     */
    private fun scoReceivers() = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
        .filter { it.intentFilter.hasAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED) }
}
