/*
 * Main home screen: it loads the user's profile, shows a chain of startup popups, routes taps to
 * the feature screens, and runs the avatar pipeline. Startup runs as a chain. The app-version
 * result leads to the advert request, and the advert result leads to the step request. Each popup
 * is held back while an earlier one is still open, using the isUpDateDialogShowing/advertBean and
 * isAdvertDialogShowing/stepList pairs. The avatar pipeline goes from camera or gallery to UCrop,
 * then Luban compression, then an OSS token and upload, then a server update. targetDir,
 * tempCompressImage, remoteImage and the shared loading popup carry state between these steps.
 * RxBus subscriptions made in initDelay let other screens force a re-login, a logout or a balance
 * refresh; they are unregistered in onDestroy.
 */
package com.drarivia.bdstudio

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.drarivia.bdstudio.bean.AdvertBean
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.GuideBean
import com.drarivia.bdstudio.bean.OSSTokenBean
import com.drarivia.bdstudio.bean.RechargeItemBean
import com.drarivia.bdstudio.bean.StepBean
import com.drarivia.bdstudio.bean.UserBean
import com.drarivia.bdstudio.bean.VersionBean
import com.drarivia.bdstudio.event.OnEventListener
import com.drarivia.bdstudio.network.OSSHelper
import com.drarivia.bdstudio.presenter.OrderPresenter
import com.drarivia.bdstudio.presenter.OrderView
import com.drarivia.bdstudio.presenter.OssPresenter
import com.drarivia.bdstudio.presenter.OssView
import com.drarivia.bdstudio.presenter.UserPresenter
import com.drarivia.bdstudio.presenter.UserView
import com.drarivia.bdstudio.ui.AdvertActivity
import com.drarivia.bdstudio.ui.CanyonActivity
import com.drarivia.bdstudio.ui.CustomView.CircleImageView
import com.drarivia.bdstudio.ui.LevelDetailActivity
import com.drarivia.bdstudio.ui.LoginActivity
import com.drarivia.bdstudio.ui.ParentActivity
import com.drarivia.bdstudio.ui.PopularizeActivity
import com.drarivia.bdstudio.ui.SettingsActivity
import com.drarivia.bdstudio.ui.ThinkingTreeActivity
import com.drarivia.bdstudio.ui.dialog.AdvertDialog
import com.drarivia.bdstudio.ui.dialog.AppUpdateDialog
import com.drarivia.bdstudio.ui.dialog.CertificationDialog
import com.drarivia.bdstudio.ui.dialog.GuideDialog
import com.drarivia.bdstudio.ui.dialog.RechargeDialog
import com.drarivia.bdstudio.ui.dialog.StepDialog
import com.drarivia.bdstudio.util.DebounceClickListener
import com.drarivia.bdstudio.util.ParamUtil
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.audio.MediaPlay
import com.drarivia.bdstudio.util.bindDebounceClickListener
import com.drarivia.bdstudio.util.goSystemPermissionSetting
import com.drarivia.bdstudio.util.isChildLoginModel
import com.drarivia.bdstudio.util.isNeedShowGuideMain
import com.drarivia.bdstudio.util.saveAddress
import com.drarivia.bdstudio.util.saveAddressee
import com.drarivia.bdstudio.util.saveBirthday
import com.drarivia.bdstudio.util.saveChildAccount
import com.drarivia.bdstudio.util.saveCity
import com.drarivia.bdstudio.util.saveCoinNum
import com.drarivia.bdstudio.util.saveDistrict
import com.drarivia.bdstudio.util.saveNickName
import com.drarivia.bdstudio.util.savePhone
import com.drarivia.bdstudio.util.saveProvince
import com.drarivia.bdstudio.util.saveReceivingAddress
import com.drarivia.bdstudio.util.saveReceivingAddressDetail
import com.drarivia.bdstudio.util.saveReceivingCity
import com.drarivia.bdstudio.util.saveReceivingDistrict
import com.drarivia.bdstudio.util.saveReceivingPhone
import com.drarivia.bdstudio.util.saveReceivingProvince
import com.drarivia.bdstudio.util.saveSex
import com.drarivia.bdstudio.util.saveStudyCode
import com.drarivia.bdstudio.util.saveUserHeader
import com.blankj.rxbus.RxBus
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.OnSelectListener
import com.xuexiang.xupdate.utils.UpdateUtils
import com.yalantis.ucrop.UCrop
import com.zhy.base.fileprovider.FileProvider7

import java.io.File
import java.math.BigDecimal

import kotlin.system.exitProcess

import permissions.dispatcher.PermissionRequest

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Acts as the view for three presenters, so their network results come back through the
 * on...Success/on...Failed overrides below.
 */
class MainActivity :BaseActivity(),
        UserView,OssView,OrderView,View.OnClickListener{

    private var userPresenter: UserPresenter?=null

    private var ossPresenter: OssPresenter?=null

    private var orderPresenter: OrderPresenter?=null

    /**
     * Advert result held while the update dialog is open; it is shown when that dialog closes.
     */
    private var advertBean: AdvertBean?=null

    /**
     * Step list held while the advert dialog is open; it is shown when that dialog closes.
     */
    private var stepList: BaseListBean<StepBean>?=null

    /**
     * Set when the update dialog opens. It is cleared on dismiss, but only on the branch where no
     * guide is shown.
     */
    private var isUpDateDialogShowing=false

    private var isAdvertDialogShowing=false

    /**
     * Read once in init and fixed for the life of this activity; it chooses the child-mode layout
     * in initView.
     */
    private var isChildLogin=false

    /**
     * Created on first use and reused after that, so repeated uploads do not stack several loading
     * popups.
     */
    private var loadingPopup: LoadingPopupView?=null

    /**
     * Camera output URI used below Android N. fileUri is the N+ counterpart; onActivityResult
     * reads the one that matches the running version.
     */
    private var mUri: Uri?=null

    private var fileUri: Uri?=null

    /**
     * Public URL of the uploaded avatar. It is set before the upload starts and read by
     * setUserHeader and onSetUserHeaderSuccess.
     */
    private var remoteImage:String?=null

    /**
     * Assigned only in showUploadHeaderWindow. camera, cropRawPhoto and compressImage all read it,
     * so they must run after that method.
     */
    lateinit var targetDir:String

    /**
     * Compressed avatar file handed from the Luban callback to onGetOSSTokenSuccess, which uploads
     * its path.
     */
    var tempCompressImage:File?=null

    /**
     * Request code for the camera capture; REQUEST_CODE_GALLERY is the one for the gallery pick.
     */
    val REQUEST_CODE_CAMERA=201

    val REQUEST_CODE_GALLERY=202

    /**
     * Picks the layout variant from a device flag, so both layouts must define every view id
     * looked up in this class.
     */
    override fun setView(): Int {
        return if (ParamUtil.IS_FULL_SCREEN_DEVICE){
            R.layout.activity_main_full_screen
        }else{
            R.layout.activity_main
        }
    }

    override fun init() {
        // If this instance is not the task root and came from a launcher MAIN intent, the app's
        // task is already running. This copy finishes and returns before any presenter is created
        // or any request is made.
        if (!isTaskRoot) {
            val mainIntent = intent
            if (mainIntent != null) {
                val action = mainIntent.action
                if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }
        // Must be read before initView, which shows or hides views based on it.
        isChildLogin= isChildLoginModel()
        initView()
        userPresenter=UserPresenter(this)
        ossPresenter= OssPresenter(this)
        orderPresenter= OrderPresenter(this)
        val map=HashMap<String,Any>()
        // The version request starts the popup chain (version, then advert, then steps). The
        // user-info request runs on its own and fills the header.
        userPresenter?.getAppVersion(map)
        userPresenter?.getUserInfo(map)
    }

    private fun initView(){
        // Child mode hides the parent entry, the coin balance and settings, and shows only a
        // logout button.
        if (isChildLogin){
            findViewById<ImageView>(R.id.view_bg).visibility=View.GONE
            findViewById<ImageView>(R.id.iv_parentHeader).visibility=View.GONE
            findViewById<ImageView>(R.id.iv_parentTitle).visibility=View.GONE
            findViewById<ImageView>(R.id.iv_coin).visibility=View.GONE
            findViewById<TextView>(R.id.tv_coinNum).visibility=View.GONE
            findViewById<ImageView>(R.id.iv_line).visibility=View.GONE
            findViewById<ImageView>(R.id.iv_setting).visibility=View.GONE
            findViewById<ImageView>(R.id.iv_loginOut).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.iv_loginOut).setOnClickListener(LoginOutClickListener(this))
        }else{
            findViewById<ImageView>(R.id.view_bg).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.iv_parentHeader).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.iv_parentTitle).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.iv_coin).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_coinNum).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.iv_line).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.iv_setting).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.iv_loginOut).visibility=View.GONE
        }
    }

    /**
     * Listeners and bus subscriptions are attached in this delayed hook, not in init. Taps and bus
     * events before it runs are not handled here.
     */
    override fun initDelay() {
        super.initDelay()
        initEvent()
    }

    private fun initEvent(){
        findViewById<View>(R.id.clickView2).setOnClickListener(this)
        findViewById<ImageView>(R.id.tv_canyon).setOnClickListener(this)
        findViewById<View>(R.id.clickView2_2).setOnClickListener(this)
        findViewById<View>(R.id.clickView1).setOnClickListener(this)
        findViewById<ImageView>(R.id.tv_thinkingTree).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_activitiesCenter).setOnClickListener(this)
        findViewById<View>(R.id.clickView3).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_coinNum).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_coin).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_evaluating).setOnClickListener(EvaluatingClickListener(this))
        val clickView=findViewById<ImageView>(R.id.iv_setting)
        // Settings uses a debounce listener. The other entries below rely on the temporary
        // disabling done in onClick.
        clickView.bindDebounceClickListener(object : DebounceClickListener() {
            override fun onClick() {
                goSetting()
            }
        })
        findViewById<CircleImageView>(R.id.iv_childHeader).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Goes through the permission-checking wrapper instead of calling
                // showUploadHeaderWindow directly.
                this@MainActivity.showUploadHeaderWindowWithPermissionCheck()
            }
        })
        findViewById<ImageView>(R.id.iv_parentHeader).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_parentTitle).setOnClickListener(this)
        // A forced re-login clears the whole task, so no screen stays above or below the login
        // screen, and tells LoginActivity through isReLogin.
        RxBus.getDefault().subscribe(this, "RELOGIN", object : RxBus.Callback<String>() {
            override fun onEvent(msg: String) {
                val intent = Intent(this@MainActivity, LoginActivity::class.java)
                intent.putExtra("isReLogin",true)
                intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
        })
        // Another screen can ask for a balance refresh; refetching user info updates the coin text
        // and posts "getBalance" again.
        RxBus.getDefault().subscribe(this, "refreshBalance", object : RxBus.Callback<String>() {
            override fun onEvent(msg: String) {
                val map=HashMap<String,Any>()
                userPresenter?.getUserInfo(map)
            }
        })
        RxBus.getDefault().subscribe(this, "loginOut", object : RxBus.Callback<String>() {
            override fun onEvent(msg: String) {
                loginOut()
            }
        })
    }

    /**
     * Starts login and closes this screen without clearing the task. Used by the "loginOut" bus
     * event.
     */
    internal fun loginOut(){
        startActivity(Intent(this,LoginActivity::class.java))
        finish()
    }

    override fun onClick(v: View?) {
        // Each destination has several tappable views. The whole group is disabled for 1500 ms, so
        // a quick double tap on any of them cannot start the same activity twice.
        when (v?.id) {
            R.id.clickView2, R.id.tv_canyon, R.id.clickView2_2 -> {
                findViewById<View>(R.id.clickView2).isEnabled = false
                findViewById<ImageView>(R.id.tv_canyon).isEnabled = false
                findViewById<View>(R.id.clickView2_2).isEnabled = false
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        findViewById<View>(R.id.clickView2).isEnabled = true
                        findViewById<ImageView>(R.id.tv_canyon).isEnabled = true
                        findViewById<View>(R.id.clickView2_2).isEnabled = true
                    }
                }, 1500)
                startActivity(Intent(this, CanyonActivity::class.java))
            }
            R.id.clickView1, R.id.tv_thinkingTree -> {
                findViewById<View>(R.id.clickView1).isEnabled = false
                findViewById<ImageView>(R.id.tv_thinkingTree).isEnabled = false
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        findViewById<View>(R.id.clickView1).isEnabled = true
                        findViewById<ImageView>(R.id.tv_thinkingTree).isEnabled = true
                    }
                }, 1500)
                startActivity(Intent(this, ThinkingTreeActivity::class.java))
            }
            R.id.iv_activitiesCenter, R.id.clickView3 -> {
                findViewById<ImageView>(R.id.iv_activitiesCenter).isEnabled = false
                findViewById<View>(R.id.clickView3).isEnabled = false
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        findViewById<ImageView>(R.id.iv_activitiesCenter).isEnabled = true
                        findViewById<View>(R.id.clickView3).isEnabled = true
                    }
                }, 1500)
                startActivity(Intent(this, PopularizeActivity::class.java))
            }
            // The header, title and coin views all lead to the parent centre, which sits behind a
            // certification dialog.
            R.id.iv_parentTitle, R.id.iv_parentHeader, R.id.iv_coin, R.id.tv_coinNum -> {
                goParentCenter()
            }
        }
    }

    override fun onGetAppVersionSuccess(versionBean: VersionBean?) {
        super.onGetAppVersionSuccess(versionBean)
        if (versionBean != null) {
            // version_num is parsed as a decimal and truncated, e.g. "12" gives 12 and "12.9"
            // gives 12. The update dialog shows only when the result is greater than the installed
            // version code.
            val versionCode=BigDecimal(versionBean.version_num).toInt()
            if (versionCode> UpdateUtils.getVersionCode(this)){
                isUpDateDialogShowing=true
                // Type "2" makes the update mandatory: back press cannot close the dialog, and the
                // dialog receives true for its forced flag.
                XPopup.Builder(this)
                        .hasStatusBarShadow(false)
                        .autoOpenSoftInput(false)
                        .dismissOnBackPressed(versionBean.type != "2")
                        .dismissOnTouchOutside(false)
                        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                        .asCustom(AppUpdateDialog(this,versionBean.version, versionBean.content,versionBean.url,versionBean.type=="2",object :
                                OnEventListener{
                            override fun onDialogDismiss() {
                                super.onDialogDismiss()
                                // On dismiss, the guide takes priority. Otherwise the flag is
                                // cleared and any advert deferred while the dialog was open is
                                // replayed through onGetAdvertSuccess.
                                if (isNeedShowGuideMain()){
                                    showGuideDialog()
                                }else{
                                    isUpDateDialogShowing=false
                                    if (advertBean!=null){
                                        onGetAdvertSuccess(advertBean)
                                    }
                                }
                            }

                            override fun onEvent() {
                                super.onEvent()
                                // The dialog's event re-runs this method with the same bean, which
                                // opens the update dialog again.
                                onGetAppVersionSuccess(versionBean)
                            }
                        }))
                        .show()
            }else{
                if (isNeedShowGuideMain()){
                    showGuideDialog()
                }
            }
        }else{
            if (isNeedShowGuideMain()){
                showGuideDialog()
            }
        }
        // The advert request starts here only if none was received and no guide is pending. While
        // the update dialog is open, the advert that arrives is only stored.
        if (advertBean==null&&!isNeedShowGuideMain()){
            getAdvert()
        }
    }

    private fun showGuideDialog(){
        // Four guide steps. The first has no anchor view; the others point at the canyon,
        // thinking-tree and activities-centre views, so those views must exist in the current
        // layout.
        val guideList= arrayListOf<GuideBean>()
        val guide01=GuideBean(R.raw.home01,null,"小朋友，你好，我是白小象，欢迎来到白丁世界。",null,null)
        val guide02=GuideBean(R.raw.home02,null,"我们可以一起去白丁峡谷中冒险，那里有好多神秘的山峰，充满未知的挑战呢！",findViewById(R.id.tv_canyon),GuideDialog.Direction.RIGHT)
        val guide03=GuideBean(R.raw.home03,null,"这里是思维树，它记录我们的成长和收获，在峡谷中收集到的叶子和勋章会在这里看到！",findViewById(R.id.tv_thinkingTree),GuideDialog.Direction.RIGHT)
        val guide04=GuideBean(R.raw.home04,null,"这里是活动中心，里有很多好玩的活动，等你来参加哦！",findViewById(R.id.iv_activitiesCenter),GuideDialog.Direction.LEFT)
        guideList.add(guide01)
        guideList.add(guide02)
        guideList.add(guide03)
        guideList.add(guide04)
        XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .autoOpenSoftInput(false)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .asCustom(GuideDialog(this,guideList,GuideDialogDismissListener()))
                .show()
    }

    override fun onGetAppVersionFailed() {
        super.onGetAppVersionFailed()
        // A failed version check still moves the chain on to the advert step.
        getAdvert()
    }

    private fun getAdvert(){
        val map=HashMap<String,Any>()
        userPresenter?.getAdvert(map)
    }

    override fun onGetAdvertSuccess(advert: AdvertBean?) {
        super.onGetAdvertSuccess(advert)
        if (advert != null) {
            // While the update dialog is open, the advert is stored and the method returns before
            // getStep. The step request starts only when the stored advert is replayed after
            // dismiss.
            if (isUpDateDialogShowing){
                advertBean=advert
                return
            }
            // The advert dialog appears only when is_buy is "0". Any other value skips it and goes
            // straight to the step request.
            if (advert.is_buy=="0"){
                isAdvertDialogShowing=true
                XPopup.Builder(this)
                        .hasStatusBarShadow(false)
                        .autoOpenSoftInput(false)
                        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                        .asCustom(AdvertDialog(this,advert,object :
                                OnEventListener{
                            override fun onEvent() {
                                super.onEvent()
                                // Opening the advert screen needs an id; without one, only a toast
                                // is shown.
                                if (advert.id!=null){
                                    val intent=Intent(this@MainActivity,AdvertActivity::class.java)
                                    intent.putExtra("id",advert.id)
                                    startActivity(intent)
                                }else{
                                    ToastUtil.showToastOne("活动id为空")
                                }
                            }

                            override fun onDialogDismiss() {
                                super.onDialogDismiss()
                                // Clearing the flag before replaying stepList lets
                                // onGetStepSuccess show the step dialog instead of storing it
                                // again.
                                isAdvertDialogShowing=false
                                if (stepList!=null){
                                    this@MainActivity.onGetStepSuccess(stepList)
                                }
                            }
                        }))
                        .show()
            }
        }
        // Runs right after the advert dialog opens, so the step result usually arrives while
        // isAdvertDialogShowing is true and gets deferred.
        getStep()
    }

    override fun onGetAdvertFailed() {
        super.onGetAdvertFailed()
        // A failed advert request still moves the chain on to the step request.
        getStep()
    }

    private fun getStep(){
        val map=HashMap<String,Any>()
        userPresenter?.getStep(map)
    }

    private fun goParentCenter(){
        XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .autoOpenSoftInput(false)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .asCustom(CertificationDialog(this,object : OnEventListener{
                    override fun onEvent() {
                        startActivity(Intent(this@MainActivity,ParentActivity::class.java))
                    }
                }))
                .show()
    }

    private fun goSetting(){
        XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .autoOpenSoftInput(false)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .asCustom(CertificationDialog(this,object : OnEventListener{
                    override fun onEvent() {
                        startActivity(Intent(this@MainActivity,SettingsActivity::class.java))
                    }
                }))
                .show()
    }

    override fun onGetUserInfoSuccess(userBean: UserBean?) {
        super.onGetUserInfoSuccess(userBean)
        if (userBean!=null){
            Glide.with(this).load(userBean.avatar).into(findViewById<CircleImageView>(R.id.iv_childHeader))
            findViewById<TextView>(R.id.tv_nickName).text=userBean.nickname
            // Shows the level with an "Lv" prefix, e.g. level 3 shows as "Lv3".
            findViewById<TextView>(R.id.tv_lv).text="Lv${userBean.level}"
            findViewById<TextView>(R.id.tv_coinNum).text=userBean.bai_ding_coin_num
            // Every profile field is written to the local store each time user info loads, so
            // other screens read the latest server values.
            saveCoinNum(userBean.bai_ding_coin_num)
            saveNickName(userBean.nickname)
            saveAddress(userBean.address)
            saveBirthday(userBean.birthday)
            saveStudyCode(userBean.student_id)
            saveProvince(userBean.province)
            saveCity(userBean.city)
            saveDistrict(userBean.district)
            savePhone(userBean.phone)
            saveSex(userBean.sex)
            saveUserHeader(userBean.avatar)
            // A null or empty username is stored as an empty string.
            if (!userBean.username.isNullOrEmpty()){
                saveChildAccount(userBean.username!!)
            }else{
                saveChildAccount("")
            }
            saveAddressee(userBean.message_name)
            saveReceivingPhone(userBean.message_phone)
            saveReceivingAddressDetail(userBean.message_address)
            saveReceivingDistrict(userBean.message_district)
            saveReceivingCity(userBean.message_city)
            saveReceivingProvince(userBean.message_province)
            // The receiving address is stored only when all three name parts are present, joined
            // with no separator (e.g. "A", "B", "C" gives "ABC"). If any part is null, an empty
            // string is stored.
            if (userBean.message_province_name!=null){
                if (userBean.message_city_name!=null){
                    if (userBean.message_area_name!=null){
                        saveReceivingAddress("${userBean.message_province_name!!}${userBean.message_city_name!!}${userBean.message_area_name!!}")
                    } else{
                        saveReceivingAddress("")
                    }
                }else{
                    saveReceivingAddress("")
                }
            }else{
                saveReceivingAddress("")
            }
            //广播最新余额
            if (userBean.bai_ding_coin_num!=null){
                RxBus.getDefault().post(userBean.bai_ding_coin_num, "getBalance")
            }
        }
    }

    /**
     * Shows the step dialog only when total is above zero. If the advert dialog is open, the list
     * is stored and replayed when that dialog closes.
     */
    override fun onGetStepSuccess(listData: BaseListBean<StepBean>?) {
        super.onGetStepSuccess(listData)
        if (listData != null) {
            if (listData.total>0){
                if (isAdvertDialogShowing){
                    stepList=listData
                    return
                }
                XPopup.Builder(this)
                        .hasStatusBarShadow(false)
                        .isDestroyOnDismiss(true)
                        .autoOpenSoftInput(false)
                        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                        .asCustom(StepDialog(this,object :
                                OnEventListener{
                            // The dialog must pass at least five values in this order: peak id,
                            // point id, description, url, gender. They map one to one onto the
                            // extras.
                            override fun onVarargBack(vararg args: String) {
                                super.onVarargBack(*args)
                                val intent=Intent(this@MainActivity,LevelDetailActivity::class.java)
                                intent.putExtra("peakId",args[0])
                                intent.putExtra("pointId",args[1])
                                intent.putExtra("des",args[2])
                                intent.putExtra("url",args[3])
                                intent.putExtra("gender",args[4])
                                startActivity(intent)
                            }
                        },listData.data))
                        .show()
            }
        }
    }

    fun showUploadHeaderWindow(){
        // Picks the external cache when external storage is mounted, otherwise internal cache.
        // Camera output, crop output and compressed files all go here.
        targetDir = if(Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED){
            this.externalCacheDir!!.path
        }else{
            this.cacheDir.path
        }
        XPopup.Builder(this)
                .isDarkTheme(false)
                .isDestroyOnDismiss(true)
                .asCenterList("上传头像"
                        , arrayOf("拍照上传", "相册选择", "取消"), object : OnSelectListener {
                    override fun onSelect(position: Int, text: String?) {
                        // Position 2 is the cancel entry; it falls through the when and just
                        // closes the list.
                        when(position){
                            0 -> {
                                camera()
                            }
                            1 -> {
                                selectImg()
                            }
                        }
                    }
                }).show()


    }

    private fun camera(){
        // Names the photo with the current time in milliseconds, so each capture gets its own
        // file.
        val file=File(targetDir,System.currentTimeMillis().toString()+".jpg")
        if (!file.parentFile.exists()){
            file.parentFile.mkdirs()
        }
        val intent=Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // From Android N a FileProvider content URI with a read grant is used; older versions pass
        // a plain file URI. Each is kept in its own field for onActivityResult.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            fileUri= FileProvider7.getUriForFile(this,file)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            mUri= Uri.fromFile(file)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri)
        }
        // If no camera app can handle the intent, a toast is shown and no result comes back.
        try {
            startActivityForResult(intent, REQUEST_CODE_CAMERA)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "摄像头未准备好", Toast.LENGTH_SHORT).show()
        }
    }

    private fun selectImg(){
        val intent=Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*")
        startActivityForResult(intent, REQUEST_CODE_GALLERY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result code of 96 is dropped before any request-specific handling.
        if (resultCode==96){
            return
        }
        if (resultCode==Activity.RESULT_OK){
            // Camera and gallery results both go to cropping. Only the crop result starts the
            // loading popup and compression.
            if (requestCode==REQUEST_CODE_CAMERA){
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                    cropRawPhoto(fileUri)
                }else{
                    cropRawPhoto(mUri)
                }
            }else if (requestCode==REQUEST_CODE_GALLERY){
                val uri=data!!.data
                cropRawPhoto(uri)
            }else if (requestCode==UCrop.REQUEST_CROP){
                showLoadingWindow()
                // The loading popup stays up from here until compression fails, the token fails,
                // or the server replies to the avatar update.
                val resultUri:Uri = UCrop.getOutput(data!!)!!
                val file=resultUri.path!!
                compressImage(file)
            }
        }
    }

    private fun compressImage(path:String){
        Luban.with(this)
                .load(path)
                .ignoreBy(100)
                .setTargetDir(targetDir)
                .filter(ImageCompressFilter)
                .setCompressListener(object :OnCompressListener{
                    override fun onStart() {
                    }

                    override fun onSuccess(file: File?) {
                        tempCompressImage=file
                        val map=HashMap<String,Any>()
                        // Requests an upload token only after compression succeeds.
                        // onGetOSSTokenSuccess then uploads tempCompressImage.
                        ossPresenter?.getOSSToken(map)
                    }

                    override fun onError(e: Throwable?) {
                        removeLoadingWindow()
                        ToastUtil.showToastOne("设置用户头像失败")
                    }

                })
                .launch()
    }

    override fun onGetOSSTokenSuccess(ossTokenBean: OSSTokenBean?) {
        super.onGetOSSTokenSuccess(ossTokenBean)
        if (ossTokenBean != null) {
            // Builds the OSS client from the temporary credentials in the token response.
            val ossClient=OSSHelper.getOSSClient(this,ossTokenBean.accessKeyId,ossTokenBean.accessKeySecret,ossTokenBean.securityToken)
            val headerImageObjectKey=OSSHelper.getHeaderImageObjectKey()
            // The public URL is fixed from the host string plus the object key before the upload
            // starts. The completion is handled by OssUploadCallback with this activity.
            remoteImage="${getString(R.string.file_host)}$headerImageObjectKey"
            val put= PutObjectRequest("example-bucket", headerImageObjectKey,tempCompressImage!!.path)
            ossClient.asyncPutObject(put,OssUploadCallback(this))
        }else{
            removeLoadingWindow()
            ToastUtil.showToastOne("OSSToken null")
        }
    }

    internal fun setUserHeader(){
        // Shows the new avatar right away from remoteImage, then sends the same URL to the server
        // as "avatar".
        Glide.with(this).load(remoteImage!!).into(findViewById<CircleImageView>(R.id.iv_childHeader))
        val map=HashMap<String,Any>()
        map["avatar"]= remoteImage!!
        userPresenter?.setUserHeader(map)
    }

    override fun onSetUserHeaderSuccess() {
        super.onSetUserHeaderSuccess()
        removeLoadingWindow()
        // The local avatar is updated only after the server accepts it.
        saveUserHeader(remoteImage)
        ToastUtil.showToastOne("设置用户头像成功")
    }

    override fun onSetUserHeaderFailed() {
        super.onSetUserHeaderFailed()
        removeLoadingWindow()
        ToastUtil.showToastOne("设置用户头像失败")
    }

    override fun onGetOSSTokenFailed() {
        super.onGetOSSTokenFailed()
        // A failed token fetch ends the upload with no message; only the loading popup is removed.
        removeLoadingWindow()
    }

    private fun showLoadingWindow(){
        if (loadingPopup==null){
            // Creates the popup once and calls show again on later uses.
            loadingPopup =XPopup.Builder(this)
                    .asLoading("正在加载中")
                    .show() as LoadingPopupView
        }else{
            loadingPopup!!.show()
        }
    }

    internal fun removeLoadingWindow(){
        loadingPopup?.dismiss()
    }

    private fun cropRawPhoto(uri:Uri?) {
        val options=UCrop.Options()
        options.setToolbarColor(resources.getColor(R.color.colorPrimary))
        options.setStatusBarColor(resources.getColor(R.color.colorPrimary))
        options.setHideBottomControls(false)
        //设置压缩后的图片格式
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        //允许自由调整裁剪框
        options.setFreeStyleCropEnabled(true)
        options.setCircleDimmedLayer(true)
        // Crop output is written to a new timestamped JPEG in targetDir. UCrop returns this
        // activity's result with UCrop.REQUEST_CROP.
        UCrop.of(uri!!, Uri.fromFile(File(targetDir,System.currentTimeMillis().toString()+".jpg")))
                .withOptions(options)
                .start(this)
    }

    override fun onGetRechargeItemListSuccess(listData: ArrayList<RechargeItemBean>?) {
        super.onGetRechargeItemListSuccess(listData)
        // A null or empty list shows a toast and no dialog.
        if (listData!=null && listData.isNotEmpty()){
            XPopup.Builder(this)
                    .hasStatusBarShadow(false)
                    .isDestroyOnDismiss(true)
                    .autoOpenSoftInput(false)
                    .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                    .asCustom(RechargeDialog(this,listData,RechargeEventListener()))
                    .show()
        }else{
            ToastUtil.showToastOne("充值列表没有数据")
        }
    }

    override fun onGetRechargeItemListFailed() {
        super.onGetRechargeItemListFailed()
        ToastUtil.showToastOne("获取充值列表失败")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the results to the two-argument onRequestPermissionsResult, which is a different
        // function from this override, so this is not a recursive call.
        this.onRequestPermissionsResult(requestCode,grantResults)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back never leaves the screen directly. It opens a confirm dialog, and returning true
        // stops the default back handling.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .asConfirm("提示",getString(R.string.exit),getString(R.string.cancel),getString(R.string.confirm),object :
                            OnConfirmListener {
                        override fun onConfirm() {
                            finish()
                            // Confirm finishes the activity and then ends the whole process, not
                            // just this screen.
                            exitProcess(0)
                        }
                    },null,false)
                    .show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun onShowRationale(request: PermissionRequest) {
        // Both the confirm and cancel listeners wrap the pending request, so the permission flow
        // goes on or stops from the user's choice.
        XPopup.Builder(this)
                .asConfirm("提示",getString(R.string.needPermission),getString(R.string.cancel),getString(R.string.confirm),RationaleConfirmListener(request),RationaleCancelListener(request),false)
                .show()
    }

    fun onPermissionDenied(){
        ToastUtil.showToastOne(getString(R.string.onPermissionDenied))
    }

    fun onNeverAskAgain(){
        // Once the user has chosen never to be asked again, the only way left is the system
        // permission settings screen.
        goSystemPermissionSetting(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any loading popup still open, releases audio, and drops every RxBus
        // subscription made in initEvent.
        removeLoadingWindow()
        MediaPlay.onRelease()
        RxBus.getDefault().unregister(this)
    }

}
