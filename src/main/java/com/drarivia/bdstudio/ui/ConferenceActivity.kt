/*
 * Publishes an audio-only stream into a conference that is already set up. On creation it reads
 * the session, conference and stream state from shared singletons, routes audio to the speaker,
 * registers itself as conference listener and a SCO-state receiver, then publishes. When
 * publishing succeeds it records the stream id and adds the local member profile to the session;
 * on the first run it also subscribes to every stream already listed. The back key goes through
 * exitConference and then leaveConference, which stops capture and monitoring before exiting and
 * finishing, while onDestroy undoes the registrations made in init.
 */
package com.drarivia.bdstudio.ui

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import android.view.KeyEvent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.drarivia.bdstudio.util.ConferenceInfo
import com.drarivia.bdstudio.util.ConferenceMemberInfo
import com.drarivia.bdstudio.util.ConferenceSession
import com.drarivia.bdstudio.util.DemoHelper
import com.drarivia.bdstudio.util.PhoneStateManager
import com.hyphenate.EMConferenceListener
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConference
import com.hyphenate.chat.EMConferenceManager
import com.hyphenate.chat.EMConferenceMember
import com.hyphenate.chat.EMConferenceStream
import com.hyphenate.chat.EMStreamParam
import com.hyphenate.chat.EMStreamStatistics
import com.hyphenate.exceptions.HyphenateException
import com.hyphenate.util.EMLog
import com.superrtc.mediamanager.ScreenCaptureManager
import java.util.HashSet
import java.util.LinkedList

/**
 * Of the conference listener callbacks, only onStreamAdded does any work; the rest have empty
 * bodies.
 */
class ConferenceActivity:AppCompatActivity(), EMConferenceListener{

    internal val TAG = "环信log"
    internal var conferenceSession: ConferenceSession? = null
    internal var conference: EMConference? = null
    internal var localStream: EMConferenceStream? = null
    /**
     * Read once in init and used only on the first publish success, while ConferenceInfo.Initflag
     * is still false.
     */
    internal var streamList: List<EMConferenceStream>? = null
    internal var localUserProfile: ConferenceMemberInfo? = null
    private var audioManager: AudioManager? = null
    /**
     * Publish parameters with audio on and video off; phoneStateCallback also reads them, so with
     * these values only voice transfer is ever paused or resumed.
     */
    private var normalParam: EMStreamParam? = null
    private var subMemberList = LinkedList<ConferenceMemberInfo>()
    /**
     * Holds stream ids; in this class only the local stream id is added.
     */
    internal val imMembers = HashSet<String>()
    private var bluetoothReceiver: BroadcastReceiver? = null
    /**
     * Assigned in init before it is registered, so onDestroy removes the same reference that was
     * added.
     */
    private lateinit var conferenceListener: EMConferenceListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * audioManager must be set before openSpeaker runs, because openSpeaker dereferences it with
     * !! and would throw otherwise.
     */
    private fun init() {
        conferenceSession = DemoHelper.getInstance().conferenceSession
        conference = ConferenceInfo.getInstance().conference
        localStream = ConferenceInfo.getInstance().localStream
        streamList = ConferenceInfo.getInstance().conferenceStreamList
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        normalParam = EMStreamParam()
        normalParam!!.streamType = EMConferenceStream.StreamType.NORMAL
        normalParam!!.setVideoOff(true)
        normalParam!!.setAudioOff(false)
        openSpeaker()
        startAudioTalkingMonitor()
        DemoHelper.getInstance().removeGlobalListeners()
        conferenceListener = this
        EMClient.getInstance().conferenceManager().addConferenceListener(conferenceListener)
        registerBluetoothBroadCast()
        EMClient.getInstance().conferenceManager().enableStatistics(true)
        subMemberList.clear()

        // Publishing comes last, after the listener and the receiver are registered.
        pubLocalStream();
    }

    private fun pubLocalStream() {
        EMClient.getInstance().conferenceManager().publish(normalParam, object : EMValueCallBack<String> {
            override fun onSuccess(streamId: String?) {
                Log.e("hone","推流成功")
                // All state changes after a successful publish run inside runOnUiThread.
                runOnUiThread {
                    conference!!.setPubStreamId(streamId, EMConferenceStream.StreamType.NORMAL)
                    // The first argument is non-null, so addOrUpdateStreamList only replaces the
                    // stream id and leaves the username unchanged.
                    addOrUpdateStreamList("local-stream", streamId!!)
                    // The phone-state callback is added only after publishing succeeds.
                    // leaveConference removes it again.
                    PhoneStateManager.get(this@ConferenceActivity).addStateCallback(phoneStateCallback)
                    //添加自己到成员界面
                    localUserProfile = ConferenceMemberInfo()
                    localUserProfile?.userId = EMClient.getInstance().currentUser
                    localUserProfile?.isAudioOff = localStream!!.isAudioOff()
                    localUserProfile?.isVideoOff = localStream!!.isVideoOff()
                    localUserProfile?.streamId = localStream!!.streamId
                    // A null profile list is replaced by one holding only the local user. If the
                    // current user is already in the list, the lambda returns here, which skips
                    // the imMembers add and the subscription loop and leaves Initflag unchanged.
                    // Otherwise the local user is inserted at index 0 so it comes first.
                    conferenceSession!!.apply {
                        if (conferenceProfiles == null) {
                            conferenceProfiles = arrayListOf(localUserProfile!!)
                        } else {
                            // 判断一下imdemo 中是否已经有你
                            if (getConferenceMemberInfo(EMClient.getInstance().currentUser) != null) {
                                return@runOnUiThread
                            } else {
                                conferenceProfiles.add(0, localUserProfile!!)
                            }
                        }
                        localUserProfile?.streamId = localStream!!.streamId
                        imMembers.add(localStream!!.streamId)

                        // The flag is global, so streams already present are replayed once across
                        // activity instances. With three listed streams, onStreamAdded runs three
                        // times and the flag becomes true, so a later publish success skips the
                        // loop.
                        if (ConferenceInfo.Initflag == false) {
                            if (streamList!!.size > 0) {
                                for (i in streamList!!.indices) {
                                    onStreamAdded(streamList!![i])
                                }
                            }
                            ConferenceInfo.Initflag = true
                        }
                    }
                }
            }

            override fun onError(error: Int, errorMsg: String) {
                Log.e("hone","推流失败 :" + errorMsg)
                EMLog.e(TAG, "publish failed: error=" + error + ", msg=" + errorMsg)
            }
        })
    }

    /**
     * IDLE resumes transfers and OFFHOOK pauses them; RINGING matches no branch. Each exception is
     * printed and swallowed, so the voice call's failure does not stop the video call from being
     * tried.
     */
    internal var phoneStateCallback: PhoneStateManager.PhoneStateCallback = object : PhoneStateManager.PhoneStateCallback {
        override fun onCallStateChanged(state: Int, incomingNumber: String) {
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> {
                    if (!normalParam!!.isAudioOff) {
                        try {
                            EMClient.getInstance().callManager().resumeVoiceTransfer()
                        } catch (e: HyphenateException) {
                            e.printStackTrace()
                        }

                    }
                    if (!normalParam!!.isVideoOff) {
                        try {
                            EMClient.getInstance().callManager().resumeVideoTransfer()
                        } catch (e: HyphenateException) {
                            e.printStackTrace()
                        }

                    }
                }
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    if (!normalParam!!.isAudioOff) {
                        try {
                            EMClient.getInstance().callManager().pauseVoiceTransfer()
                        } catch (e: HyphenateException) {
                            e.printStackTrace()
                        }

                    }
                    if (!normalParam!!.isVideoOff) {
                        try {
                            EMClient.getInstance().callManager().pauseVideoTransfer()
                        } catch (e: HyphenateException) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }
    }

    /**
     * Non-null origin: only the stream id changes. Null origin: the username is also set to the
     * current user. Both paths do nothing when localStream is null.
     */
    internal fun addOrUpdateStreamList(originStreamId: String?, targetStreamId: String?) {
        if (originStreamId != null) {
            localStream?.apply {
                streamId = targetStreamId
            }

        } else {
            localStream?.apply {
                username = EMClient.getInstance().currentUser
            }

            localStream?.apply {
                streamId = targetStreamId
            }
        }
    }


    /**
     * Returns without subscribing when no session was loaded; a successful subscribe has no
     * follow-up.
     */
    override fun onStreamAdded(stream: EMConferenceStream) {
        EMLog.i(TAG, "onStreamAdded  start userID: " + stream.username)
        if (conferenceSession == null) {
            EMLog.e(TAG, "onStreamAdd callSession is null")
        } else {
            //订阅流
            EMClient.getInstance().conferenceManager().subscribe(stream, null, object : EMValueCallBack<String> {
                override fun onSuccess(value: String?) {

                }

                override fun onError(error: Int, errorMsg: String) {
                    EMLog.e(TAG, "subscribe failed: error=$error, msg=$errorMsg")
                }
            })

        }
    }

    override fun onStreamUpdate(stream: EMConferenceStream) {

    }

    override fun onStreamRemoved(stream: EMConferenceStream) {

    }

    override fun onSpeakers(speakers: MutableList<String>) {

    }

    private fun startAudioTalkingMonitor() {
        // Starts the speaker monitoring that feeds onSpeakers. leaveConference stops it, so keep
        // the start and stop calls paired.
        EMClient.getInstance().conferenceManager().startMonitorSpeaker(300)
    }

    private fun stopAudioTalkingMonitor() {
        EMClient.getInstance().conferenceManager().stopMonitorSpeaker()
    }

    override fun onReceiveInvite(confId: String, password: String, extension: String) {

    }

    override fun onRoleChanged(role: EMConferenceManager.EMConferenceRole) {

    }

    override fun onMemberJoined(member: EMConferenceMember) {

    }

    override fun onMemberExited(member: EMConferenceMember) {

    }

    override fun onConferenceState(state: EMConferenceListener.ConferenceState) {

    }

    override fun onStreamSetup(streamId: String) {

    }

    override fun onStreamStatistics(statistics: EMStreamStatistics) {

    }

    override fun onPassiveLeave(error: Int, message: String) {

    }

    /**
     * Returning true consumes the back key so the default back handling does not run; the activity
     * finishes later from leaveConference's exit callback.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitConference()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * The "whiteBoard" attribute is deleted only when this user created the whiteboard and one
     * exists. Every path, including a failed delete, ends in leaveConference(null), so leaving
     * never depends on the delete result.
     */
    fun exitConference() {

        if (ConferenceInfo.whiteboardCreator) {
            val whiteboard = ConferenceInfo.getInstance().whiteboard
            if (whiteboard != null) {
                EMClient.getInstance().conferenceManager().deleteConferenceAttribute("whiteBoard", object : EMValueCallBack<Void> {
                    override fun onSuccess(value: Void?) {
                        EMLog.i(TAG, "deleteConferenceAttribute WHITE_BOARD success")
                        leaveConference(null)
                    }

                    override fun onError(error: Int, errorMsg: String) {
                        EMLog.i(TAG, "deleteConferenceAttribute WHITE_BOARD failed: $error$errorMsg")
                        leaveConference(null)
                    }
                })
            } else {
                leaveConference(null)
            }
        } else {
            leaveConference(null)
        }
    }

    /**
     * 退出会议
     */
    private fun leaveConference(roomName: String?) {
        // Screen capture, the speaker monitor and the phone-state callback are torn down before
        // the exit request is sent. The roomName argument is not read.
        ScreenCaptureManager.getInstance().stop()
        stopAudioTalkingMonitor()
        PhoneStateManager.get(this).removeStateCallback(phoneStateCallback)
        EMClient.getInstance().conferenceManager().exitConference(object : EMValueCallBack<Any> {
            override fun onSuccess(value: Any?) {
                // The toast is posted to the UI thread because this callback goes through
                // runOnUiThread to show it.
                runOnUiThread { Toast.makeText(applicationContext, "您已成功退出当前会议！", Toast.LENGTH_SHORT).show() }
                finish()
            }

            // finish also runs on failure, so the activity closes whether or not the server exit
            // succeeds.
            override fun onError(error: Int, errorMsg: String) {
                EMLog.i(TAG, "exit conference failed $error, $errorMsg")
                finish()
            }
        })
    }


    /**
     * open speaker
     */
    fun openSpeaker() {
        // The speakerphone is enabled only if it is off, and the mode is then set to
        // in-communication every time.
        if (!audioManager!!.isSpeakerphoneOn) {
            audioManager!!.isSpeakerphoneOn = true
        }
        audioManager!!.mode = AudioManager.MODE_IN_COMMUNICATION
        // The check compares the headset profile state with STATE_CONNECTED; with no default
        // adapter the comparison is against null, so the headset is treated as disconnected. When
        // a headset is connected, SCO is switched off so audio stays on the speaker.
        if (isBluetoothHeadsetConnected) {
            //turn off bluetooth
            audioManager!!.setBluetoothScoOn(false)
            audioManager!!.stopBluetoothSco()
        }
    }

    /**
     * 蓝牙耳机状态的监听
     */
    private fun registerBluetoothBroadCast() {
        bluetoothReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The SCO state is only logged; -100 is what gets logged when the intent lacks the
                // extra.
                val state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -100)
                EMLog.i(TAG, "registerBluetoothBroadCast :EXTRA_SCO_AUDIO_STATE:$state")
            }
        }
        registerReceiver(bluetoothReceiver, IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED))
    }

    /**
     * Removes the listener and unregisters the receiver that init added, before the superclass
     * teardown.
     */
    override fun onDestroy() {
        EMClient.getInstance().conferenceManager().removeConferenceListener(conferenceListener)
        unregisterReceiver(bluetoothReceiver)
        super.onDestroy()
    }

    // whether headset have connected
    private val isBluetoothHeadsetConnected: Boolean
        get() = BluetoothAdapter.STATE_CONNECTED == BluetoothAdapter.getDefaultAdapter()?.getProfileConnectionState(BluetoothProfile.HEADSET)

}
