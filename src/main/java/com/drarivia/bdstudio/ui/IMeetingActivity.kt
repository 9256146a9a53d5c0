/*
 * Runs a timed, audio-only group meeting screen from waiting room to exit. When the guide dialog
 * closes, it requests the theme, plays any theme voice clips in order, then fetches the room id
 * and polls the room's users every 3 seconds, showing up to four of them. When the server reports
 * status 2, it registers or logs the user in to EMClient, joins the conference room, starts a
 * 60-second countdown and publishes the local audio stream, subscribing to other streams as they
 * appear. Fields such as currentRoomName, pointId, status and the isFinished, isMeetingStart,
 * isMeetingCompleted and isExited flags are shared across these callbacks and keep steps from
 * repeating. The countdown ending or the last member leaving reports completion or leaving, the
 * reward callbacks and the back dialog call exitConference, and onDestroy logs out and restores
 * audio.
 */
package com.drarivia.bdstudio.ui

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.telephony.TelephonyManager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.GuideBean
import com.drarivia.bdstudio.bean.MeetingThemeBean
import com.drarivia.bdstudio.bean.RewardBean
import com.drarivia.bdstudio.bean.RoomBean
import com.drarivia.bdstudio.bean.RoomUserBean
import com.drarivia.bdstudio.bean.User
import com.drarivia.bdstudio.event.DialogDismissListener
import com.drarivia.bdstudio.event.OnEventListener
import com.drarivia.bdstudio.presenter.ProjectPresenter
import com.drarivia.bdstudio.presenter.ProjectView
import com.drarivia.bdstudio.ui.CustomView.MeetingHeaderView
import com.drarivia.bdstudio.ui.dialog.GuideDialog
import com.drarivia.bdstudio.ui.dialog.IMeetingBackDialog
import com.drarivia.bdstudio.util.ConferenceInfo
import com.drarivia.bdstudio.util.ConferenceMemberInfo
import com.drarivia.bdstudio.util.ConferenceSession
import com.drarivia.bdstudio.util.DemoHelper
import com.drarivia.bdstudio.util.PhoneStateManager
import com.drarivia.bdstudio.util.PreferenceManager
import com.drarivia.bdstudio.util.SharedPreferencesUtil
import com.drarivia.bdstudio.util.TimeCountRefresh
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.audio.MediaPlay
import com.drarivia.bdstudio.util.getFormatTimeMM
import com.drarivia.bdstudio.util.getNickName
import com.drarivia.bdstudio.util.getUserId
import com.drarivia.bdstudio.util.isMeetingRegistered
import com.drarivia.bdstudio.util.setMeetingRegistered
import com.drarivia.bdstudio.util.showRewardDialog
import com.blankj.rxbus.RxBus
import com.bumptech.glide.Glide
import com.hyphenate.EMCallBack
import com.hyphenate.EMConferenceListener
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMAudioConfig
import com.hyphenate.chat.EMCDNCanvas
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConference
import com.hyphenate.chat.EMConferenceManager
import com.hyphenate.chat.EMConferenceMember
import com.hyphenate.chat.EMConferenceStream
import com.hyphenate.chat.EMLiveConfig
import com.hyphenate.chat.EMRoomConfig
import com.hyphenate.chat.EMStreamParam
import com.hyphenate.chat.EMStreamStatistics
import com.hyphenate.exceptions.HyphenateException
import com.hyphenate.util.EMLog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.superrtc.mediamanager.ScreenCaptureManager
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedList

//语音会议界面
class IMeetingActivity : BaseActivity(), ProjectView, EMConferenceListener {

    /**
     * Created in joinRoom with a 60000 ms total and a 1000 ms tick, then cancelled and set to null
     * in onDestroy.
     */
    var timer: TimeCountRefresh? = null
    /**
     * Set true only in onDestroy; onGetRoomUserSuccess and the delayed 3-second poll check it, so
     * no poll continues after the screen is destroyed.
     */
    private var isFinished = false
    var presenter: ProjectPresenter? = null
    var pointId = ""
    /**
     * Filled from the theme response's voice list and played one clip at a time, in list order, by
     * playVoice using curPlayIndex.
     */
    private val voiceList = ArrayList<String>()
    /**
     * Taken from the size of the latest user list; the start button needs this to be at least 2.
     */
    private var curRoomUserNum = 0
    /**
     * Holds the four header views in the order header0 to header3, so slot i shows the user at
     * index i of the room user list.
     */
    private val meetingHeadViewList = ArrayList<MeetingHeaderView>()
    //会议剩余时间(毫秒)
    var curCountDown: Long = 0
    /**
     * Makes completedMeeting send its request once, even if both the timer finishing and the last
     * member leaving call it.
     */
    private var isMeetingCompleted = false
    /**
     * Lets a login error 204 trigger re-registration once; a second 204 after that goes to the
     * failure branch.
     */
    var retryReg = false;
    /**
     * Set true in joinRoom; after that, room user polling only refreshes the headers, and
     * onMemberExited may end the meeting.
     */
    var isMeetingStart = false
    /**
     * Built in init as "bdxx" plus the user id, and used as the account name for createAccount and
     * login and as the session's own user id.
     */
    var userName = ""
    /**
     * Replaced by the server's room id in onGetMeetingRoomSuccess before any poll, start request
     * or joinRoom uses it.
     */
    var currentRoomName = "baxx123"

    /**
     * Sets up the views and presenter, then shows the guide dialog; the request chain for theme,
     * room and users starts only when that dialog ends.
     */
    override fun init() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.iPK)

        findViewById<ImageView>(R.id.iv_canyonBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showBackDialog("左上角back键")
            }
        })

        meetingHeadViewList.add(findViewById(R.id.header0))
        meetingHeadViewList.add(findViewById(R.id.header1))
        meetingHeadViewList.add(findViewById(R.id.header2))
        meetingHeadViewList.add(findViewById(R.id.header3))
        // If the extra is absent, calling toString on the null value gives the text "null", and
        // that text is what gets sent as point_id.
        pointId = intent.getStringExtra("pointId").toString()

        presenter = ProjectPresenter(this)

        // Calls the same getUserId that is imported above.
        userName = "bdxx" + com.drarivia.bdstudio.util.getUserId()
        //3,弹出引导弹窗
        val guideList = ArrayList<GuideBean>()
        // The guide has a single entry: the welcome raw audio with its intro text.
        guideList.add(
            GuideBean(
                R.raw.imeeing_welcome,
                null,
                "欢迎来到爱切磋，请大家围绕问题依次发言，" +
                        "要注意文明礼仪哦。我们要讨论的问题是", null, null
            )
        )
        // Neither an outside touch nor the back key can dismiss the dialog, so the theme request
        // starts only through the dialog's own end listener.
        XPopup.Builder(this).hasStatusBarShadow(false).autoOpenSoftInput(false)
            .dismissOnTouchOutside(false).dismissOnBackPressed(false)
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
            .asCustom(GuideDialog(this, guideList, object : DialogDismissListener {
                override fun onEndListener() {
                    super.onEndListener()
                    //2,获取当前主题以及欢迎语音
                    val map = HashMap<String, Any>()
                    map["point_id"] = pointId
                    presenter?.getMeetingThemes(map)
                }
            })).show()
        // Asks the server to prepare the meeting only when the last poll saw at least two users.
        // The conference itself is joined later, when a poll reports status 2.
        findViewById<ImageView>(R.id.iv_start).setOnClickListener {
            if (curRoomUserNum >= 2) {
                findViewById<ImageView>(R.id.iv_start).visibility = View.GONE
                findViewById<ProgressBar>(R.id.mProgressBar).visibility = View.VISIBLE

                val map = HashMap<String, Any>()
                map["roomId"] = currentRoomName
                map["point_id"] = pointId;
                presenter?.prepareMeeting(map)
            } else {
                ToastUtil.showToastOne("至少需要两个人")
            }
        }
        // Session and role must be set here because joinRoom and its success callback read
        // conferenceSession with !! and pass conferenceRole to the join call.
        conferenceSession = DemoHelper.getInstance().getConferenceSession()
        conferenceRole = EMConferenceManager.EMConferenceRole.Talker
        ConferenceInfo.getInstance().setCurrentrole(EMConferenceManager.EMConferenceRole.Talker)

        // This makes the CDN branch in joinRoom pick the audio-only canvas whenever CDN push is
        // enabled.
        PreferenceManager.getInstance().setPushAudioStream(true)

    }

    override fun setView() = R.layout.activity_i_meeting


    /**
     * Stays at -1 until theme voices arrive. playVoice reads voiceList[curPlayIndex], so it must
     * first be set to 0.
     */
    private var curPlayIndex = -1
    /**
     * Plays the clip at curPlayIndex and, on completion, moves to the next one; once the index
     * reaches the list size, it asks for the room id. Example: with 2 clips, it plays index 0,
     * then index 1, and at index 2 calls getRoomId.
     */
    private fun playVoice() {
        if (curPlayIndex < voiceList.size) {
            //播放语音
            MediaPlay.playAudio(voiceList[curPlayIndex], object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer?) {
                    Log.e("hone", "已播放完第${curPlayIndex + 1}条录音")
                    curPlayIndex++
                    playVoice()
                }
            })
        } else {
            //获取房间号
            getRoomId()
        }
    }
    /**
     * Appends each theme line to the theme text. If there are voices, it restarts playback from
     * index 0; null data or an empty voice list skips straight to getRoomId.
     */
    override fun onGetMeetingThemesSuccess(data: MeetingThemeBean?) {
        super.onGetMeetingThemesSuccess(data)
        if (data?.content != null && data.content.size > 0) {
            for (s in data.content) {
                findViewById<TextView>(R.id.tv_theme).append(s + "\n")
            }
        }
        if (data?.voice != null && data.voice.size > 0) {
            voiceList.clear()
            voiceList.addAll(data.voice)
            curPlayIndex = 0
            playVoice()
        } else {
            //获取房间号
            getRoomId()
        }
    }

    /**
     * Only point_id is sent; the response arrives in onGetMeetingRoomSuccess or
     * onGetMeetingRoomFailed.
     */
    private fun getRoomId() {
        val map = HashMap<String, Any>()
        map["point_id"] = pointId;
        presenter?.getMeetingRoom(map)
    }

    /**
     * A non-null room stores its id and starts user polling; null data ends the screen through
     * joinMeetingFailed.
     */
    override fun onGetMeetingRoomSuccess(data: RoomBean?) {
        super.onGetMeetingRoomSuccess(data)
        if (data != null) {
            currentRoomName = data.roomId;
            getRoomUser()
        } else {
            joinMeetingFailed("获取房间id为空")
        }
    }

    override fun onGetMeetingRoomFailed() {
        super.onGetMeetingRoomFailed()
        joinMeetingFailed("获取房间失败")
    }

    /**
     * 获取会议房间用户
     */
    fun getRoomUser() {
        // Called by the 3-second poll, by the 1-second refresh after a member leaves, and once
        // after the room id arrives.
        val map = HashMap<String, Any>()
        map["point_id"] = pointId
        map["roomId"] = currentRoomName
        presenter?.getRoomUser(map)
    }

    /**
     * Status 1 means not started and 2 means started, as the branches below show; onDestroy sets
     * it to 3. showBackDialog reports leaving only when this is 2.
     */
    private var status = 1;
    /**
     * While the meeting has not started, status 1 schedules another poll in 3000 ms and status 2
     * begins login and join. Any other status stops polling without joining, and null data ends
     * the screen.
     */
    override fun onGetRoomUserSuccess(data: RoomUserBean?) {
        super.onGetRoomUserSuccess(data)
        if (isFinished) {
            return
        }
        if (data != null) {
            status = data.status
            curRoomUserNum = data.users.size
            //刷新
            refreshRoomUser(data.users)
            if (!isMeetingStart) {
                //继续轮询
                when (status) {
                    //未开始 1
                    1 -> {
                        // isFinished is checked again when the delay fires, because the activity
                        // may have been destroyed during the 3 seconds.
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                if (!isFinished) {
                                    getRoomUser()
                                }
                            }
                        }, 3000)
                    }
                    //开始 2
                    2 -> {
                        initMeeting()
                    }
                }
            }
        } else {
            joinMeetingFailed("获取房间用户为空")
        }

    }

    override fun onGetRoomUserFailed() {
        super.onGetRoomUserFailed()
        joinMeetingFailed("获取房间用户失败")
    }

    /**
     * Rewrites all four slots on every call: slot i is emptied when the list has fewer than i+1
     * users. Example: with 2 users, slots 0 and 1 show a nickname and avatar, and slots 2 and 3
     * are emptied. Users beyond the fourth are not shown.
     */
    private fun refreshRoomUser(userList: List<User>) {
        //目前刷新策略为全量更新
        for (i in 0..3) {
            Log.e("hone", "更新第${i}个用户信息")
            if (userList.size < i + 1) {
                meetingHeadViewList[i].setEmpty()
            } else {
                meetingHeadViewList[i].show()
                meetingHeadViewList[i].setNickName(
                    userList[i].nickname?.toString()
                )
                // Assumes every header view has an image view, because of the !!.
                Glide.with(GLOBAL_CONTEXT).load(userList[i].avatar).into(meetingHeadViewList[i].getHeader()!!);
            }
        }
    }

    override fun onStartMeetingFailed() {
        super.onStartMeetingFailed()
        joinMeetingFailed("请求开始会议接口失败")
    }

    /**
     * Reached from the countdown finishing or from the last member exiting near the end; the
     * isMeetingCompleted flag drops any second call.
     */
    fun completedMeeting() {
        if (!isMeetingCompleted) {
            isMeetingCompleted = true
            val map = HashMap<String, Any>()
            map["roomId"] = currentRoomName
            map["point_id"] = pointId;
            presenter?.completedMeeting(map, this)
        }

    }

    /**
     * Uses the stored registration flag to skip account creation on later meetings.
     */
    private fun initMeeting() {
        if (isMeetingRegistered()) {
            login()
        } else {
            regMeeting()
        }
    }

    /**
     * The login callbacks can arrive off the main thread, so the failure path moves to the UI
     * thread before finishing. Error 200 is treated as already logged in, and error 204 as an
     * unknown user that needs registering.
     */
    fun login() {
        EMClient.getInstance().login(userName, "YOUR_MEETING_PASSWORD", object : EMCallBack {
            override fun onSuccess() {
                Log.d("hone", "login: onSuccess");
                joinRoom()
            }

            override fun onProgress(progress: Int, status: String) {
                Log.d("hone", "login: onProgress");
            }

            override fun onError(code: Int, error: String) {
                Log.d("hone", "login: onError: " + code.toString() + "    " + error);
                if (code == 200) {
                    //已登录
                    joinRoom()
                } else if (code == 204 && !retryReg) {
                    //用户不存在，重新注册
                    regMeeting()
                    retryReg = true
                } else {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            joinMeetingFailed("环信会议登录失败")
                        }
                    })
                }
            }
        })
    }

    /**
     * Starts the countdown on the UI thread, then builds the room config and joins on the calling
     * thread; on success it hands off to startMeeting.
     */
    fun joinRoom() {
        Log.e("hone", "roomId= ${currentRoomName}");


        runOnUiThread(object : Runnable {
            override fun run() {
                findViewById<ImageView>(R.id.iv_start).visibility = View.GONE
                findViewById<ProgressBar>(R.id.mProgressBar).visibility = View.GONE
                findViewById<TextView>(R.id.tv_times).visibility = View.VISIBLE
                // 60 * 1000 = 60000 ms in total, with a progress callback every 1000 ms.
                timer = TimeCountRefresh(60 * 1000, 1000)
                timer?.setOnTimerProgressListener(object : TimeCountRefresh.OnTimerProgressListener {
                    override fun onTimerProgress(timeLong: Long) {
                        findViewById<TextView>(R.id.tv_times).text = getFormatTimeMM(timeLong)
                        curCountDown = timeLong
                        // From 30000 ms left, it shows the meeting-ending text. curCountDown keeps
                        // the latest value for onMemberExited's 5000 ms check.
                        if (timeLong <= 30 * 1000) {
                            findViewById<TextView>(R.id.tv_desc).setText("会议即将结束")
                        }
                    }
                })
                timer?.setOnTimerFinishListener(object : TimeCountRefresh.OnTimerFinishListener {
                    override fun onTimerFinish() {
                        completedMeeting()
                    }
                })
                timer?.start()

            }
        })

        // Set before the join result is known, which stops the polling branch from calling
        // initMeeting again.
        isMeetingStart = true

        // memberList is read from ConferenceInfo before Init is called on it.
        memberList = ConferenceInfo.getInstance().getConferenceMemberList();
        runOnUiThread(object : Runnable {
            override fun run() {
                ToastUtil.showToastOne("加入会议成功")
            }
        })

        ConferenceInfo.getInstance().Init()

        // Clears old member profiles so pubLocalStream starts from a fresh profile list.
        if (conferenceSession!!.getConferenceProfiles() != null) conferenceSession!!.getConferenceProfiles().clear()


        DemoHelper.getInstance().setGlobalListeners()
        val config = EMRoomConfig()
        //设置昵称
        config.setNickName(getNickName())
        config.setRecord(PreferenceManager.getInstance().isRecordOnServer)
        config.setMergeRecord(PreferenceManager.getInstance().isMergeStream)
        // 设置CDN推流画布信息
        if (PreferenceManager.getInstance().isPushCDN && PreferenceManager.getInstance().getCDNUrl() != null && PreferenceManager.getInstance().getCDNUrl().length > 0) {
            val pushUrl = PreferenceManager.getInstance().getCDNUrl()
            var liveConfig: EMLiveConfig? = null
            if (PreferenceManager.getInstance().isPushAudioStream()) {
                //纯音频推流，需要设置画布为空
                val canvas = EMCDNCanvas(0, 0, 0, 30, 900, "H264")
                liveConfig = EMLiveConfig(pushUrl, canvas)
                //音频推流配置
                val audioConfig = EMAudioConfig()

                //设置音频推流配置
                liveConfig.setAudioConfig(audioConfig)
            } else {
                val canvas = EMCDNCanvas(
                    ConferenceInfo.CanvasWidth,
                    ConferenceInfo.CanvasHeight,
                    0,
                    30,
                    900,
                    "H264"
                )
                liveConfig = EMLiveConfig(pushUrl, canvas)
            }

            //把推流画布信息设给房间配置
            config.setLiveConfig(liveConfig)
        }
        //扩展信息：头像
        try {
            // Puts the avatar under "headImage". JSONObject escapes "/" as "\/", and removing the
            // backslashes turns those back into plain slashes in the URL.
            val jsonObj = JSONObject()
            jsonObj.putOpt("headImage", PreferenceManager.getInstance().getCurrentUserAvatar())
            val jsonStr = jsonObj.toString()
            config.setExt(jsonStr.replace("\\", ""))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // On success, saves the room name, password, role and conference into ConferenceInfo and
        // the session before startMeeting reads them back. Errors end the screen on the UI thread.
        EMClient.getInstance().conferenceManager().joinRoom(currentRoomName,
            "YOUR_MEETING_PASSWORD",
            conferenceRole,
            config,
            (object : EMValueCallBack<EMConference> {
                override fun onSuccess(value: EMConference) {
                    EMLog.i(TAG, "join  conference success")
                    ConferenceInfo.getInstance().setRoomname(currentRoomName)
                    ConferenceInfo.getInstance().setPassword("YOUR_MEETING_PASSWORD")
                    ConferenceInfo.getInstance().setCurrentrole(value.getConferenceRole())
                    ConferenceInfo.getInstance().setConference(value)
                    EMLog.i(TAG,
                        "Get ConferenceId:" + value.getConferenceId()
                            .toString() + "conferenceRole :" + conferenceRole + " role：" + value.getConferenceRole()
                    )
                    conferenceSession!!.setConfrId(value.getConferenceId())
                    conferenceSession!!.setConfrPwd(value.getPassword())
                    conferenceSession!!.setSelfUserId(userName)

                    conferenceSession!!.setConference(value)
                    startMeeting()
                }

                override fun onError(error: Int, errorMsg: String) {
                    Log.e("hone", "code=" + error + "msg=" + errorMsg)
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            joinMeetingFailed("环信加入房间失败 code=$error  msg=$errorMsg")

                        }
                    })
                }
            })
        )
    }

    /**
     * 注册会议
     */
    fun regMeeting() {
        // createAccount blocks, so it runs on a new thread. Success marks the account registered
        // and logs in. On failure, the stored userName and password are cleared; error 203, marked
        // as already registered, still logs in, and any other code fails.
        Thread(object : Runnable {
            override fun run() {
                try {
                    // 注册失败会抛出HyphenateException
                    EMClient.getInstance().createAccount(userName, "YOUR_MEETING_PASSWORD") //同步方法
                    setMeetingRegistered()
                    login()
                } catch (e: HyphenateException) {
                    SharedPreferencesUtil.set(GLOBAL_CONTEXT, "Config_file", "userName", "")
                    SharedPreferencesUtil.set(GLOBAL_CONTEXT, "Config_file", "password", "")
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            if (e.errorCode == 203){
                                //已注册
                                setMeetingRegistered()
                                login()
                            }else{
                                joinMeetingFailed("环信注册房间失败")
                            }
                        }
                    })
                }
            }
        }).start()
    }

    /**
     * Every failure in the chain from theme to publishing ends here: toast, log and finish.
     */
    fun joinMeetingFailed(msg: String) {
        ToastUtil.showToastOne("加入会议失败:" + msg)
        Log.e("hone", "加入会议失败:" + msg)
        finish()
    }


    // data
    var conference: EMConference? = null
    /**
     * Read from ConferenceInfo in startMeeting; pubLocalStream and addOrUpdateStreamList use it
     * with !! or a null check.
     */
    var localStream: EMConferenceStream? = null
    var streamList: List<EMConferenceStream>? = null
    var audioManager: AudioManager? = null
    /**
     * onMemberJoined adds a member only if not already present and skips the add when this list is
     * null.
     */
    private var memberList: ArrayList<EMConferenceMember>? = null
    private var conferenceListener: EMConferenceListener? = null
    private var normalParam: EMStreamParam? = null
    /**
     * Registered in startMeeting and unregistered in onDestroy only if it was set.
     */
    private var bluetoothReceiver: BroadcastReceiver? = null
    /**
     * Makes exitConference run once, because the reward dialog, reward failure and back dialog can
     * all call it.
     */
    private var isExited = false
    var conferenceSession: ConferenceSession? = null
    /**
     * Reads the joined conference from ConferenceInfo, sets audio-only publish parameters,
     * switches to speaker output, and starts speaker monitoring. It then replaces the global
     * listeners with this activity, registers the Bluetooth receiver, enables statistics and
     * publishes.
     */
    fun startMeeting() {
        conference = ConferenceInfo.getInstance().getConference()
        localStream = ConferenceInfo.getInstance().getLocalStream()
        streamList = ConferenceInfo.getInstance().getConferenceStreamList()


        // Must come before openSpeaker, which uses audioManager with !!.
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        //推流参数：仅音频
        normalParam = EMStreamParam()
        normalParam!!.setStreamType(EMConferenceStream.StreamType.NORMAL)
        normalParam!!.setVideoOff(true)
        normalParam!!.setAudioOff(false)

        openSpeaker() // 外放模式

        startAudioTalkingMonitor()
        //清除老的全局监听
        DemoHelper.getInstance().removeGlobalListeners()
        //添加新的监听
        conferenceListener = this
        // From here on, the EMConferenceListener overrides below receive room events until
        // onDestroy removes this listener.
        EMClient.getInstance().conferenceManager().addConferenceListener(conferenceListener)
        registerBluetoothBroadCast()

        //开启质量监听统计
        EMClient.getInstance().conferenceManager().enableStatistics(true)
        // Empties the list so each meeting start begins with no subscribed-member entries.
        subMemberList.clear()
        pubLocalStream()
    }

    override fun onConferenceState(state: EMConferenceListener.ConferenceState) {

    }

    /**
     * Subscribes to each added stream with no view, and only logs subscription errors. It returns
     * early when there is no session.
     */
    override fun onStreamAdded(emConferenceStream: EMConferenceStream) {

        //订阅其他app推流
        EMLog.i(TAG, "onStreamAdded  start userID: " + emConferenceStream.getUsername())
        if (conferenceSession == null) {
            EMLog.e(TAG, "onStreamAdd callSession is null")
            return
        }

        EMClient.getInstance().conferenceManager()
            .subscribe(emConferenceStream, null, object : EMValueCallBack<String?> {
                override fun onSuccess(value: String?) {
                }

                override fun onError(error: Int, errorMsg: String) {
                    EMLog.e(TAG, "subscribe failed: error=$error, msg=$errorMsg")
                }
            })
    }

    override fun onStreamRemoved(emConferenceStream: EMConferenceStream) {
    }

    override fun onStreamSetup(streamId: String) {
        //不用作处理
    }

    override fun onStreamUpdate(emConferenceStream: EMConferenceStream) {
    }

    override fun onPassiveLeave(error: Int, message: String) {
        //被踢出或者其他原因被动退出房间
    }

    /**
     * Drops duplicates through contains, which relies on EMConferenceMember equality.
     */
    override fun onMemberJoined(emConferenceMember: EMConferenceMember) {
        if (memberList != null) {
            if (!memberList!!.contains(emConferenceMember)) {
                memberList!!.add(emConferenceMember)
            }
        }
    }

    /**
     * After removing the member, it checks on the UI thread whether the ConferenceInfo member list
     * is empty. If so, 5000 ms or less left counts as a completed meeting (4000 calls
     * completedMeeting, 20000 reports leaving). curCountDown's starting value of 0 also passes
     * that check. If others remain, it polls users after 1000 ms to refresh the headers.
     */
    override fun onMemberExited(emConferenceMember: EMConferenceMember) {
        val stream =
            ConferenceInfo.getInstance().getConferenceMember(emConferenceMember.memberId)
        if (stream != null) {
            memberList!!.remove(stream)
        }


        runOnUiThread(object : Runnable {
            override fun run() {

                if (ConferenceInfo.getInstance().getConferenceMemberList()
                        .size == 0 && isMeetingStart
                ) {
                    //最后一个人退出 会议结束
                    if (curCountDown <= 5 * 1000) {
                        completedMeeting()
                    } else {// 会议没有自然结束，上报离开会议
                        val map = HashMap<String, Any>()
                        map["roomId"] = currentRoomName
                        map["point_id"] = pointId;
                        presenter?.leaveMeeting(map, this@IMeetingActivity)
                    }
                } else {
                    // No isFinished check here; onGetRoomUserSuccess returns early once the screen
                    // is finished.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            getRoomUser()
                        }
                    }, 1000)
                }


            }
        })
    }

    override fun onSpeakers(mutedMembers: MutableList<String>) {
    }

    override fun onReceiveInvite(confId: String, password: String, extension: String) {
    }

    override fun onRoleChanged(role: EMConferenceManager.EMConferenceRole) {
    }

    override fun onStreamStatistics(streamStatistics: EMStreamStatistics) {
    }

    private fun startAudioTalkingMonitor() {
        // Started in startMeeting and stopped in exitConference.
        EMClient.getInstance().conferenceManager().startMonitorSpeaker(300)
    }

    private fun stopAudioTalkingMonitor() {
        EMClient.getInstance().conferenceManager().stopMonitorSpeaker()
    }

    /**
     * On success, on the UI thread, it records the published stream id and registers the phone
     * callback. It then builds the local profile and puts it at the front of the session profiles,
     * adds its stream id to imMembers, and the first time only, replays existing streams through
     * onStreamAdded.
     */
    private fun pubLocalStream() {
        EMClient.getInstance().conferenceManager()
            .publish(normalParam, object : EMValueCallBack<String?> {
                override fun onSuccess(streamId: String?) {
                    Log.e("hone", "推流成功")
                    //推流成功
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            conference!!.setPubStreamId(
                                streamId,
                                EMConferenceStream.StreamType.NORMAL
                            )
                            // A non-null origin id makes addOrUpdateStreamList only set the local
                            // stream id.
                            addOrUpdateStreamList("local-stream", streamId!!)
                            PhoneStateManager.get(this@IMeetingActivity).addStateCallback(
                                phoneStateCallback
                            )

                            localUserProfile = ConferenceMemberInfo()
                            localUserProfile!!.setUserId(EMClient.getInstance().getCurrentUser())
                            localUserProfile!!.setAudioOff(localStream!!.isAudioOff)
                            localUserProfile!!.setVideoOff(localStream!!.isVideoOff)
                            localUserProfile!!.setStreamId(localStream!!.getStreamId())
                            if (conferenceSession!!.getConferenceProfiles() == null) {
                                val list: MutableList<ConferenceMemberInfo> =
                                    ArrayList()
                                list.add(0, localUserProfile!!)
                                conferenceSession!!.setConferenceProfiles(list)
                            } else {
                                if (conferenceSession!!.getConferenceMemberInfo(EMClient.getInstance().getCurrentUser()) != null) {
                                    // When a profile for the current user already exists, this
                                    // return leaves the rest of the block, including the stream
                                    // replay, undone.
                                    return
                                }
                                conferenceSession!!.getConferenceProfiles()
                                    .add(0, localUserProfile!!)
                            }
                            localUserProfile!!.setStreamId(localStream!!.getStreamId())
                            imMembers.add(localStream!!.getStreamId())

                            // Initflag is shared through ConferenceInfo, so existing streams are
                            // replayed into onStreamAdded only while it is still false.
                            if (!ConferenceInfo.Initflag) {
                                if (streamList!!.size > 0) {
                                    val streamCount = streamList!!.size
                                    var i = 0
                                    while (i < streamCount) {
                                        onStreamAdded(streamList!![i])
                                        i++
                                    }
                                }
                                ConferenceInfo.Initflag = true

                            }
                        }
                    })
                }

                override fun onError(error: Int, errorMsg: String) {
                    Log.e("hone", "推流失败 :" + errorMsg)
                    //推流失败
                    EMLog.e(TAG, "publish failed: error=$error, msg=$errorMsg")
                    runOnUiThread { joinMeetingFailed("推流失败") }
                }
            })
    }


    var localUserProfile: ConferenceMemberInfo? = null

    // 电话监听
    var phoneStateCallback: PhoneStateManager.PhoneStateCallback = object : PhoneStateManager.PhoneStateCallback {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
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
                else -> {}
            }
        }
    }

    /**
     * Set to Talker in init and passed to joinRoom; after joining, the role the server returns
     * goes into ConferenceInfo.
     */
    var conferenceRole: EMConferenceManager.EMConferenceRole? = null

    /**
     * Exits the conference only after the reward dialog is dismissed; a reward failure exits right
     * away.
     */
    override fun onGetRewardInfo(rewardBean: RewardBean?) {
        super.onGetRewardInfo(rewardBean)
        showRewardDialog(this, rewardBean, object : DialogDismissListener {
            override fun onEndListener() {
                super.onEndListener()
                exitConference("退出或结束")
            }

        })
    }

    override fun onGetRewardFailed() {
        super.onGetRewardFailed()
        exitConference("退出或结束")
    }

    /**
     * Both branches set the local stream id; a null origin id also sets the local stream's
     * username to the current user.
     */
    fun addOrUpdateStreamList(originStreamId: String?, targetStreamId: String?) {
        if (originStreamId != null) {
            if (localStream != null) {
                localStream!!.setStreamId(targetStreamId)
            }
        } else {
            if (localStream != null) {
                localStream!!.setUsername(EMClient.getInstance().getCurrentUser())
            }
            if (localStream != null) {
                localStream!!.setStreamId(targetStreamId)
            }
        }
    }

    /**
     * Confirming the dialog reports leaving when the server status is 2, and otherwise exits the
     * conference directly.
     */
    private fun showBackDialog(tag: String) {
        XPopup.Builder(this).hasStatusBarShadow(false).autoOpenSoftInput(false)
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
            .asCustom(IMeetingBackDialog(this, object : OnEventListener {
                override fun onEvent() {
                    super.onEvent()
                    //结算
                    //如果会议没有正常开始 不是结算
                    if (status == 2) {
                        val map = HashMap<String, Any>()
                        map["roomId"] = currentRoomName
                        map["point_id"] = pointId;
                        presenter?.leaveMeeting(map, this@IMeetingActivity)
                    } else {
                        exitConference("主动退出")
                    }
                }
            })).show()

    }

    /**
     * The back key always opens the confirm dialog instead of closing the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackDialog("")
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Posts "exitRoom" with the "iMeeting" tag on RxBus, stops monitoring and the phone callback,
     * and leaves the conference. Success and error both finish the activity.
     */
    private fun exitConference(tag: String) {
        if (isExited)
            return
        RxBus.getDefault().post("exitRoom", "iMeeting")
        isExited = true

        // 停止屏幕录制
        ScreenCaptureManager.getInstance().stop()
        stopAudioTalkingMonitor()
        PhoneStateManager.get(this).removeStateCallback(phoneStateCallback)
        EMClient.getInstance().conferenceManager().exitConference(object : EMValueCallBack<Any?> {
            override fun onSuccess(value: Any?) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        Log.e("hone", "您已成功退出当前会议！${tag}")
                        Toast.makeText(
                            applicationContext,
                            "您已成功退出当前会议： ${tag}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
                finish()
            }

            override fun onError(error: Int, errorMsg: String) {
                finish()
            }
        })
    }

    /**
     * Turns on the speakerphone if it is off and sets communication mode. When a Bluetooth headset
     * is connected, it turns SCO off so audio stays on the speaker.
     */
    fun openSpeaker() {
        if (!audioManager!!.isSpeakerphoneOn) audioManager!!.setSpeakerphoneOn(true)
        audioManager!!.setMode(AudioManager.MODE_IN_COMMUNICATION)
        if (isBluetoothHeadsetConnected()) {
            audioManager!!.setBluetoothScoOn(false)
            audioManager!!.stopBluetoothSco()
        }
    }

    /**
     * A device with no Bluetooth adapter gives null, which does not equal STATE_CONNECTED, so the
     * result is false.
     */
    private fun isBluetoothHeadsetConnected(): Boolean {
        return BluetoothProfile.STATE_CONNECTED == BluetoothAdapter.getDefaultAdapter()
            ?.getProfileConnectionState(BluetoothProfile.HEADSET)
    }

    /**
     * The receiver only logs the SCO audio state; -100 is the value used when the extra is
     * missing.
     */
    private fun registerBluetoothBroadCast() {
        bluetoothReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -100)
                EMLog.i(TAG, "registerBluetoothBroadCast :EXTRA_SCO_AUDIO_STATE:$state")
            }
        }
        registerReceiver(
            bluetoothReceiver,
            IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
        )
    }

    /**
     * Pauses theme clip playback when the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        MediaPlay.onPause()
    }

    /**
     * Stops theme clip playback when the screen is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        MediaPlay.stop()
    }

    /**
     * Removes this conference listener, logs out, and restores normal audio mode with the
     * microphone unmuted. Then it unregisters the receiver, releases the player and cancels the
     * timer.
     */
    override fun onDestroy() {
        //环信退出当前登录
        EMClient.getInstance().conferenceManager()
            .removeConferenceListener(conferenceListener)
        DemoHelper.getInstance().logout(true, object : EMCallBack {
            override fun onError(code: Int, message: String) {
                EMLog.i(TAG, "im logout failed" + code + ", msg " + message)
            }

            override fun onProgress(progress: Int, status: String) {
            }

            override fun onSuccess() {
                EMLog.i(TAG, "im logout scuessfull")
            }
        })
        if (audioManager != null) {
            audioManager!!.setMode(AudioManager.MODE_NORMAL)
            audioManager!!.setMicrophoneMute(false)
        }
        if (bluetoothReceiver != null) unregisterReceiver(bluetoothReceiver)
        super.onDestroy()
        MediaPlay.onRelease()
        //关闭定时器
        timer?.cancel()
        timer = null
        // Setting isFinished stops any poll already scheduled, both in its runnable and in
        // onGetRoomUserSuccess.
        status = 3
        isFinished = true
    }


    /**
     * Cleared in startMeeting before publishing.
     */
    private val subMemberList = LinkedList<ConferenceMemberInfo>()

    /**
     * The log tag used by the EMLog calls in this class.
     */
    val TAG = "【meeting】"

    /**
     * A set of stream ids; the local stream's id is added after publishing succeeds.
     */
    val imMembers = HashSet<String>()
}
