package com.drarivia.bdstudio.meeting

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.MainActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.waitFor
import com.drarivia.bdstudio.ui.CanyonActivity
import com.drarivia.bdstudio.ui.LevelDetailActivity
import com.drarivia.bdstudio.ui.LoginActivity
import com.drarivia.bdstudio.ui.PeakLevelActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.hyphenate.EMCallBack
import com.hyphenate.EMConferenceListener
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConference
import com.hyphenate.chat.EMConferenceManager
import com.hyphenate.chat.EMConferenceMember
import com.hyphenate.chat.EMConferenceStream
import com.hyphenate.chat.EMRoomConfig
import com.hyphenate.chat.EMStreamParam
import com.hyphenate.chat.EMStreamStatistics
import com.hyphenate.exceptions.HyphenateException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import stubserver.StubServer
import stubserver.User
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/* Shared steps of the meeting tests: the app from its start to a level's home, and a second member. */

const val MEETING_PWD = "YOUR_MEETING_PASSWORD"

/** Lets the app's clock run on (timers, delayed posts, sound playback). */
fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Lets the clock run on in 500 ms steps until the condition holds. */
fun passUntil(condition: () -> Boolean) = waitFor { pass(500); condition() }

/** A view of the latest popup (the XPopup stand-in shows each in a Dialog). */
fun <T : View> popupView(id: Int): T? = ShadowDialog.getLatestDialog()?.findViewById(id)

/** Launches the activity that [from] started (passing over permission requests), which must be of [type]. */
fun <T : Activity> next(from: Activity, type: Class<T>): ActivityController<T> {
    var intent: Intent? = null
    waitFor {
        intent = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component != null }
        intent != null
    }
    assertEquals(type.name, intent!!.component!!.className)
    return Robolectric.buildActivity(type, intent).setup()
}

/** A learner who has registered and chosen likes (type 1) on the server. */
fun registeredUser(server: StubServer, phone: String, nickname: String): User = synchronized(server.state) {
    server.state.newUser(phone).apply { type = 1; this.nickname = nickname }
}

/**
 * The README start, then the user's phone login with the code the server sent, the canyon, the
 * first peak and its first level: that level's home. Every sound plays 1 s.
 */
fun openLevel(server: StubServer, user: User): LevelDetailActivity {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
    pass(0)
    shadowOf(login.findViewById<VideoView>(R.id.videoView)).onCompletionListener.onCompletion(null)
    pass(0)
    login.findViewById<CheckBox>(R.id.cb_allow).isChecked = true
    login.findViewById<View>(R.id.cl_loginPhoneType).performClick()
    login.findViewById<EditText>(R.id.et_phone).setText(user.phone)
    login.findViewById<View>(R.id.tv_getVerificationCode).performClick()
    waitFor { login.findViewById<View>(R.id.et_verificationCode).isShown }
    login.findViewById<EditText>(R.id.et_verificationCode).setText(synchronized(server.state) { server.state.codes[user.phone] })
    login.findViewById<View>(R.id.tv_login).performClick()

    val main = next(login, MainActivity::class.java).get()
    main.findViewById<View>(R.id.tv_canyon).performClick()
    val canyon = next(main, CanyonActivity::class.java).get()
    waitFor { canyon.findViewById<View>(R.id.mPeakView0)?.isShown == true }
    canyon.findViewById<View>(R.id.mPeakView0).performClick()
    pass(1000)
    val peak = next(canyon, PeakLevelActivity::class.java).get()
    val levels = peak.findViewById<RecyclerView>(R.id.mRecyclerView)
    waitFor { levels.findViewHolderForAdapterPosition(0) != null }
    levels.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    pass(1000)
    return next(peak, LevelDetailActivity::class.java).get()
}

/** A second learner: the server through its own token, the conference through its own EMClient. */
class OtherMember(private val server: StubServer, phone: String, nickname: String) {
    val user = registeredUser(server, phone, nickname)
    private val token = synchronized(server.state) { server.state.newToken(user) }
    val client = EMClient()
    var roomId = ""
    /** What this member hears in the conference, e.g. "joined bdxx10001", "stream bdxx10001 audio". */
    val heard = ArrayList<String>()

    init {
        client.conferenceManager().addConferenceListener(object : EMConferenceListener {
            override fun onMemberJoined(member: EMConferenceMember) { heard.add("joined " + member.memberId) }
            override fun onMemberExited(member: EMConferenceMember) { heard.add("exited " + member.memberId) }
            override fun onStreamAdded(stream: EMConferenceStream) { heard.add("stream " + said(stream)) }
            override fun onStreamRemoved(stream: EMConferenceStream) {}
            override fun onStreamUpdate(stream: EMConferenceStream) { heard.add("update " + said(stream)) }
            override fun onPassiveLeave(error: Int, message: String) {}
            override fun onConferenceState(state: EMConferenceListener.ConferenceState) {}
            override fun onStreamStatistics(statistics: EMStreamStatistics) {}
            override fun onStreamSetup(streamId: String) {}
            override fun onSpeakers(speakers: List<String>) {}
            override fun onReceiveInvite(confId: String, password: String, extension: String) {}
            override fun onRoleChanged(role: EMConferenceManager.EMConferenceRole) {}
        })
    }

    /** api/<method> signed as the app signs; the call must be answered with status true. */
    fun call(method: String, vararg params: Pair<String, String>): JsonObject? {
        val form = mapOf(*params, "token" to token, "user_id" to user.id)
        val body = (form + ("sign" to StubServer.sign(form))).entries
            .joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        val conn = URL("http://127.0.0.1:${server.port}/api/$method").openConnection() as HttpURLConnection
        conn.doOutput = true
        conn.outputStream.use { it.write(body.toByteArray()) }
        val answer = JsonParser.parseString(conn.inputStream.reader().readText()).asJsonObject
        assertTrue(answer["code_user_msg"].asString, answer["status"].asBoolean)
        return answer["result"].takeIf { it.isJsonObject }?.asJsonObject
    }

    fun enterRoom(pointId: String) {
        roomId = call("getMeetingRoom", "point_id" to pointId)!!["roomId"].asString
    }

    fun pressStart(pointId: String) {
        call("prepareMeeting", "roomId" to roomId, "point_id" to pointId)
    }

    /** Joins the started room's conference and publishes its voice, as the app does. */
    fun joinConference() {
        var published = false
        joinRoom(client, "bdxx" + user.id, roomId) {
            val param = EMStreamParam()
            param.setStreamType(EMConferenceStream.StreamType.NORMAL)
            param.setVideoOff(true)
            client.conferenceManager().publish(param, value<String> { published = true })
        }
        waitFor { published }
    }

    fun logout() {
        client.logout(true, callback {})
        pass(0)
    }

    private fun said(stream: EMConferenceStream) =
        stream.username + (if (stream.isAudioOff) "" else " audio") + (if (stream.isVideoOff) "" else " video")
}

/** Registers [name] on [client] (once), logs it in and joins the conference room [roomId], as the app does. */
fun joinRoom(client: EMClient, name: String, roomId: String, joined: (EMConference) -> Unit) {
    try {
        client.createAccount(name, MEETING_PWD)
    } catch (e: HyphenateException) {
        if (e.errorCode != 203) throw e
    }
    client.login(name, MEETING_PWD, callback {
        client.conferenceManager().joinRoom(roomId, MEETING_PWD, EMConferenceManager.EMConferenceRole.Talker,
            EMRoomConfig(), value(joined))
    })
}

fun callback(done: () -> Unit) = object : EMCallBack {
    override fun onSuccess() = done()
    override fun onError(code: Int, error: String) = fail("$code $error")
    override fun onProgress(progress: Int, status: String) {}
}

private fun <T> value(done: (T) -> Unit) = object : EMValueCallBack<T> {
    override fun onSuccess(value: T) = done(value)
    override fun onError(error: Int, errorMsg: String) = fail("$error $errorMsg")
}
