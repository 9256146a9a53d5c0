/*
 * Collects app-wide helpers for the soft keyboard, debounced clicks, date parsing and picking,
 * Base64 and bitmap conversion, chunked logging, money and numeral formatting, and popups built
 * with XPopup. Most of the functions are thin save/get pairs over SharedPreferencesUtil, reached
 * through GLOBAL_CONTEXT and split across three preference files: loginInfo for session identity,
 * userInfo for profile and shipping fields, and local for one-time guide flags. A getter reads
 * back whatever its matching saver stored under the same file and key. clearUserInfo empties
 * loginInfo and userInfo, while the guide flags in local survive a logout. The functions keep no
 * in-memory state of their own, so those preference files are the only state they share.
 */
package com.drarivia.bdstudio.util

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import cn.addapp.pickers.picker.DatePicker

import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.RewardBean
import com.drarivia.bdstudio.event.DialogDismissListener
import com.drarivia.bdstudio.safe.HJson
import com.drarivia.bdstudio.safe.SignJobber
import com.drarivia.bdstudio.ui.LoginActivity
import com.drarivia.bdstudio.ui.dialog.RewardDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

fun showSoftInput(activity: Activity) {
    // When nothing has focus, a new View stands in so the call still has a target view. A detached
    // View has no window token, so the hide variant below passes a null token in that case.
    val currentFocus = activity.currentFocus ?: View(activity)

    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(currentFocus, InputMethodManager.SHOW_FORCED)
}
fun hideSoftInput(activity: Activity) {
    val currentFocus = activity.currentFocus ?: View(activity)

    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
}


/**
 * 字符串转换成图片的方法
 *
 * @param str 待转换的字符串
 * @return 转换完成的图片对象
 */
fun convertStringToIcon(str: String?): Bitmap? {
    var bitmap: Bitmap? = null
    try {
        // Any exception from decoding is swallowed, so input that is not valid Base64 returns
        // null. Bytes that do not form an image also end up as null, because decodeByteArray
        // returns null for them.
        val bitmapArray: ByteArray = Base64.decode(str, Base64.DEFAULT)
        bitmap = BitmapFactory.decodeByteArray(
            bitmapArray, 0,
            bitmapArray.size
        )
        return bitmap
    } catch (e: java.lang.Exception) {

    }
    return bitmap
}

/**
 * The listener runs first, then the view is disabled for delayMillis (1500 ms by default), so taps
 * during that window are ignored. Handler() binds to the looper of the thread that handles the
 * click, normally the main thread.
 */
fun View.bindDebounceClickListener(listener: DebounceClickListener, delayMillis: Long = 1500) {
    val button = this
    button.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            listener.onClick()
            button.isEnabled = false // 禁用按钮
            Handler().postDelayed({
                button?.let {
                    button.isEnabled = true
                } // 延迟时间后重新启用按钮
            }, delayMillis)
        }
    })
}

@Throws(ParseException::class)
fun getCurCalendar(str: String): Calendar? {
    // Only a ten-character string with '-' at index 4 is parsed, which matches the yyyy-MM-dd
    // shape. Any other length or separator returns null, and text of the right shape that still
    // fails to parse throws ParseException to the caller.
    if (str.isEmpty()) {
        return null
    }
    if (str.length == 10) {
        val substring = str.substring(4, 5)

        if ("-" == substring) {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            val date = simpleDateFormat.parse(str)
            val calendar = Calendar.getInstance()
            calendar.time = date;
            return calendar
        }
    }
    return null
}

/**
 *
 * @param num 总数
 * @param pageSize 每页数量
 * @return 总页数
 */
fun getPageTotalCount(num: Double, pageSize: Int): Int {
    // The fractional quotient is bumped by one when there is a remainder and then truncated, which
    // gives ceiling division. For example, 25 items at 10 per page gives 2.5, then 3.5, then 3
    // pages, while 20 items gives 2.0 with no bump, so 2 pages.
    var pageTotalCount: Double = num / pageSize.toDouble()

    if (num % pageSize > 0) {
        pageTotalCount++
    }
    return pageTotalCount.toInt()
}

fun getExtensionName(filename: String?): String? {
    var filename = filename
    // Returns the text after the last dot, so "a.tar.gz" gives "gz". A name with no dot, or one
    // ending in a dot such as "name.", comes back unchanged, and null or empty input is returned
    // as is.
    if (filename != null && filename.isNotEmpty()) {
        val dot: Int = filename.lastIndexOf('.')
        if (dot > -1 && dot < filename.length - 1) {
            filename = filename.substring(dot + 1)
        }
    }

    return filename
}


fun fileToBase64(file: File?): String? {
    if (file == null) {
        return null
    }
    val inputStream: InputStream?
    try {
        // FileNotFoundException is a subclass of IOException, so a missing or unreadable file
        // lands here and returns null.
        inputStream = FileInputStream(file.path)
    } catch (e: IOException) {
        e.printStackTrace()
        return null
    }

    var base64: String? = null
    try {
        // The buffer is sized from available() and filled by one read call. Base64.DEFAULT wraps
        // the encoded output with line breaks.
        val bytes = ByteArray(inputStream.available())
        inputStream.read(bytes)
        base64 = Base64.encodeToString(bytes, Base64.DEFAULT)
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        try {
            // Closing happens in finally, so the stream is released whether encoding succeeded or
            // failed. A failed read leaves base64 as null.
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return base64
}

fun loge(tag: String?, msg: String?) {
    // Nothing is logged when the tag or the message is null or empty.
    if (tag == null || tag.isEmpty() || msg == null || msg.isEmpty()) return
    // Logcat truncates long entries, so the message is emitted in 3072-character pieces. A
    // 7000-character message, for example, becomes pieces of 3072, 3072 and 856 characters, always
    // under the same tag.
    if (msg.length > 3 * 1024) {
        var msgT: String = msg;
        while (msgT.length > 3 * 1024) {
            val substring = msgT.substring(0, 3 * 1024);
            msgT = msgT.substring(3 * 1024);
            Log.e(tag, substring);
        }
        Log.e(tag, msgT)
    } else {
        Log.e(tag, msg)
    }
}

fun showYearMonthDayPicker(textView: TextView, activity: Activity) {
    val picker = DatePicker(activity)
    picker.setTopPadding(15)
    // The selectable range runs from 1900-01-01 to 3000-01-01, and the picker opens on today's
    // date. Calendar.MONTH is zero-based, hence the +1 that follows.
    picker.setRangeStart(1900, 1, 1)
    picker.setRangeEnd(3000, 1, 1)
    picker.setSelectedItem(Calendar.getInstance().get(Calendar.YEAR),
        Calendar.getInstance().get(Calendar.MONTH) + 1,
        Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
    picker.setWeightEnable(true)
    picker.setGravity(Gravity.BOTTOM)
    picker.setLineColor(Color.BLACK)
    picker.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
        override fun onDatePicked(year: String?, month: String?, day: String?) {
            // The picked values are joined as year-month-day exactly as the picker supplies them,
            // with no extra zero padding added here.
            textView.text = "$year-$month-$day"
        }
    })
    // The title previews the date while the user scrolls. Each callback combines the wheel that
    // just moved with the picker's current selection on the other two wheels.
    picker.setOnWheelListener(object : DatePicker.OnWheelListener {
        override fun onYearWheeled(index: Int, year: String) {
            picker.setTitleText("$year-${picker.selectedMonth}-${picker.selectedDay}")
        }

        override fun onMonthWheeled(index: Int, month: String) {
            picker.setTitleText("${picker.selectedYear}-$month-${picker.selectedDay}")
        }

        override fun onDayWheeled(index: Int, day: String) {
            picker.setTitleText("${picker.selectedYear}-${picker.selectedMonth}-$day")
        }
    })
    picker.show()
}

fun goSystemPermissionSetting(activity: Activity) {
    val xPopup = XPopup.Builder(activity)
        .asConfirm("提示",
            activity.getString(R.string.neverAskPermission),
            activity.getString(R.string.cancel),
            activity.getString(R.string.confirm),
            {
                // Opens this app's detail page in system settings, where permissions that were
                // denied with "never ask again" can be granted by hand. The cancel action does
                // nothing.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            },
            {

            },
            false)
    xPopup.show()
}

fun getDataSign(map: Map<String, Any>): String {
    // The map is serialized to JSON by HJson.toDisHtmlJson, and a fixed suffix is appended before
    // SignJobber.sign is called. The key order and formatting that the serializer produces
    // therefore become part of the signed text.
    return SignJobber.sign(HJson.toDisHtmlJson(map) + "YOUR_SAFE_CODE")
}

fun saveUserId(id: String?) {
    // Login identity (user id, user type, token, child-login flag and openId) lives in the
    // loginInfo file. The profile and address fields below live in userInfo.
    SharedPreferencesUtil[GLOBAL_CONTEXT, "loginInfo", "userId"] = id
}

fun getUserId(): String {
    // The getters assert non-null with !!, so reading a key that SharedPreferencesUtil returns as
    // null throws NullPointerException. This happens, for instance, before the matching save or
    // after clearUserInfo.
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "loginInfo", "userId"]!!
}

fun saveUserType(userType: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "loginInfo", "userType"] = userType
}

fun getUserType(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "loginInfo", "userType"]!!
}

fun saveToken(token: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "loginInfo", "token"] = token
}


fun getToken(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "loginInfo", "token"]!!
}

fun setChildLoginModel() {
    // Once set, the flag stays true until clearUserInfo wipes loginInfo. There is no setter here
    // that turns it back to false.
    SharedPreferencesUtil.setBoolean(GLOBAL_CONTEXT, "loginInfo", "childAccountLogin", true)
}

fun isChildLoginModel(): Boolean {
    return SharedPreferencesUtil.getBoolean(GLOBAL_CONTEXT, "loginInfo", "childAccountLogin", false)
}

fun saveOpenId(openId: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "loginInfo", "openId"] = openId
}

fun getOpenId(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "loginInfo", "openId"]!!
}

fun saveCoinNum(coinNum: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "coinNum"] = coinNum
}

fun getCoinNum(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "coinNum"]!!
}


fun saveNickName(nickName: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "nickName"] = nickName
}

fun getNickName(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "nickName"]!!
}


fun saveUserHeader(userHeader: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "userHeader"] = userHeader
}

fun getUserHeader(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "userHeader"]!!
}


fun saveBirthday(birthday: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "birthday"] = birthday
}

fun getBirthday(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "birthday"]!!
}


fun saveSex(sex: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "sex"] = sex
}

fun getSex(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "sex"]!!
}

fun saveAddress(address: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "address"] = address
}

fun getAddress(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "address"]!!
}

fun saveAddressee(addressee: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "addressee"] = addressee
}

fun getAddressee(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "addressee"]!!
}

/**
 * Receiving fields are stored separately from the profile ones (province, city, district, phone,
 * address), so shipping details can differ from the user's own.
 */
fun getReceivingAddress(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "receivingAddress"]!!
}

fun saveReceivingAddress(receivingAddress: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "receivingAddress"] = receivingAddress
}

fun getReceivingAddressDetail(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "receivingAddressDetail"]!!
}

fun saveReceivingAddressDetail(receivingAddressDetail: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "receivingAddressDetail"] =
        receivingAddressDetail
}

fun saveStudyCode(studyCode: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "studyCode"] = studyCode
}

fun getStudyCode(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "studyCode"]!!
}

fun saveProvince(province: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "province"] = province
}

fun getProvince(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "province"]!!
}

fun getReceivingProvince(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "receivingProvince"]!!
}

fun saveReceivingProvince(receivingProvince: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "receivingProvince"] = receivingProvince
}

fun saveCity(city: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "city"] = city
}

fun getCity(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "city"]!!
}

fun saveReceivingCity(receivingCity: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "receivingCity"] = receivingCity
}

fun getReceivingCity(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "receivingCity"]!!
}

fun saveDistrict(district: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "district"] = district
}

fun getDistrict(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "district"]!!
}

fun saveReceivingDistrict(receivingDistrict: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "receivingDistrict"] = receivingDistrict
}

fun getReceivingDistrict(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "receivingDistrict"]!!
}

fun savePhone(phone: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "phone"] = phone
}

fun getPhone(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "phone"]!!
}

fun saveReceivingPhone(receivingPhone: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "receivingPhone"] = receivingPhone
}

fun getReceivingPhone(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "receivingPhone"]!!
}

fun saveChildAccount(childAccount: String?) {
    SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "childAccount"] = childAccount
}

fun getChildAccount(): String {
    return SharedPreferencesUtil[GLOBAL_CONTEXT, "userInfo", "childAccount"]!!
}

fun setMeetingRegistered() {
    // The flag defaults to false and, like every other userInfo key, is reset when clearUserInfo
    // runs.
    SharedPreferencesUtil.setBoolean(GLOBAL_CONTEXT, "userInfo", "meetingRegistered", true)
}

fun isMeetingRegistered(): Boolean {
    return SharedPreferencesUtil.getBoolean(GLOBAL_CONTEXT, "userInfo", "meetingRegistered", false)
}

fun clearUserInfo() {
    // Both files are wiped, which clears the tokens, profile fields and login flags. The guide
    // flags live in the local file and are kept.
    SharedPreferencesUtil.clearData(GLOBAL_CONTEXT, "loginInfo")
    SharedPreferencesUtil.clearData(GLOBAL_CONTEXT, "userInfo")
}

fun getPhoneAndSystemInfo(): String {
    // The labels and values are concatenated with no separators between the brand, model and
    // version parts.
    return "品牌：" + deviceBrand +
            "手机型号:" + systemModel +
            "系统版本号:" + systemVersion
}

/**
 * 获取系统版本号
 * @return String
 */
private val systemVersion: String
    get() = Build.VERSION.RELEASE // 获取系统版本号

/**
 * 获取手机型号
 * @return String
 */
private val systemModel: String
    get() = Build.MODEL // 手机型号

/**
 * 获取手机品牌
 * @return String
 */
private val deviceBrand: String
    get() = Build.BRAND

fun isLoginActivityTop(): Boolean {
    val manager: ActivityManager = GLOBAL_CONTEXT.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Since Android 5.0, getRunningTasks returns only the caller's own tasks, so this checks
    // whether this app's foreground task shows LoginActivity. An empty result list would make
    // get(0) throw.
    val runningTaskInfo = manager.getRunningTasks(1)
    val cn: ComponentName = runningTaskInfo.get(0).topActivity!!
    val currentActivity = cn.className
    return (currentActivity == LoginActivity::class.java.name)
}

fun getBitmapBytes(bitmap: Bitmap, needRecycle: Boolean): ByteArray {
    val size = 80
    // The thumbnail is always 80x80 in RGB_565, and the source is cropped to the top-left square
    // whose side is the shorter edge. For example, a 200x120 bitmap uses the rectangle
    // (0,0,120,120), scaled down to 80x80.
    val thumb = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
    val canvas = Canvas(thumb)
    var srcHeight: Int
    var srcWidth: Int
    // 以较短边为边长截取左上角正方形
    if (bitmap.height > bitmap.width) {
        srcWidth = bitmap.width
        srcHeight = bitmap.width
    } else {
        srcWidth = bitmap.height
        srcHeight = bitmap.height
    }
    while (true) {
        val srcRect = Rect(0, 0, srcWidth, srcHeight)
        val dstRect = Rect(0, 0, size, size)
        canvas.drawBitmap(bitmap, srcRect, dstRect, null)
        // When needRecycle is true the caller's bitmap is recycled here, so the caller must not
        // draw it again.
        if (needRecycle) bitmap.recycle()
        val output = ByteArrayOutputStream()
        // The thumbnail is encoded as JPEG at quality 100 and recycled right after encoding, so
        // only the returned byte array outlives the call.
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, output)
        thumb.recycle()
        val bytes = output.toByteArray()
        try {
            output.close()
            return bytes;
        } catch (e: Exception) {
            srcWidth = bitmap.height
            srcHeight = bitmap.height
        }
    }
}

/*
     * 分转换为元
     * */
fun getYuanFromFen(price: String?): String {
    // Divides an amount in fen by 100 using exact BigDecimal arithmetic: "150" gives "1.5" and
    // "100" gives "1". A null price gives "0", and non-numeric text throws NumberFormatException.
    return if (price != null) BigDecimal(price).divide(BigDecimal(100)).toString() else "0"
}

fun getFormatTimeMM(milliseconds: Long): String {
    // Formats the duration with minutes wrapping at 60: 3,725,000 ms gives "02:05".
    return SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date(milliseconds))
}

fun getHanZiNum(num: Int): String {
    // The values 1 through 21 map to Chinese numerals. Any other value, such as 0, 22 or a
    // negative number, falls back to its decimal string.
    return when (num) {
        1 -> "一"
        2 -> "二"
        3 -> "三"
        4 -> "四"
        5 -> "五"
        6 -> "六"
        7 -> "七"
        8 -> "八"
        9 -> "九"
        10 -> "十"
        11 -> "十一"
        12 -> "十二"
        13 -> "十三"
        14 -> "十四"
        15 -> "十五"
        16 -> "十六"
        17 -> "十七"
        18 -> "十八"
        19 -> "十九"
        20 -> "二十"
        21 -> "二十一"
        else -> num.toString()
    }
}

fun setGuideShowedMain() {
    // Each guide flag defaults to true, meaning the guide should show, and the set call stores
    // false. A guide therefore appears until its set call is made, and it is not reset by logging
    // out.
    SharedPreferencesUtil.setBoolean(GLOBAL_CONTEXT, "local", "needShowGuideMain", false)
}

fun isNeedShowGuideMain(): Boolean {
    return SharedPreferencesUtil.getBoolean(GLOBAL_CONTEXT, "local", "needShowGuideMain", true)
}

fun setGuideShowedCanyon() {
    SharedPreferencesUtil.setBoolean(GLOBAL_CONTEXT, "local", "needShowGuideCanyon", false)
}

fun isNeedShowGuideCanyon(): Boolean {
    return SharedPreferencesUtil.getBoolean(GLOBAL_CONTEXT, "local", "needShowGuideCanyon", true)
}

fun setGuideShowedLevelSelect() {
    SharedPreferencesUtil.setBoolean(GLOBAL_CONTEXT, "local", "needShowGuideLevelSelect", false)
}

fun isNeedShowGuideLevelSelect(): Boolean {
    return SharedPreferencesUtil.getBoolean(GLOBAL_CONTEXT, "local", "needShowGuideLevelSelect", true)
}

fun setGuideShowedLevelMenu() {
    SharedPreferencesUtil.setBoolean(GLOBAL_CONTEXT, "local", "needShowGuideLevelMenu", false)
}

fun isNeedShowGuideLevelMenu(): Boolean {
    return SharedPreferencesUtil.getBoolean(GLOBAL_CONTEXT, "local", "needShowGuideLevelMenu", true)
}

fun setGuideShowedQuestion() {
    SharedPreferencesUtil.setBoolean(GLOBAL_CONTEXT, "local", "needShowGuideQuestion", false)
}

fun isNeedShowGuideQuestion(): Boolean {
    return SharedPreferencesUtil.getBoolean(GLOBAL_CONTEXT, "local", "needShowGuideQuestion", true)
}

fun setGuideShowedAnswer() {
    SharedPreferencesUtil.setBoolean(GLOBAL_CONTEXT, "local", "needShowGuideAnswer", false)
}

fun isNeedShowGuideAnswer(): Boolean {
    return SharedPreferencesUtil.getBoolean(GLOBAL_CONTEXT, "local", "needShowGuideAnswer", true)
}

fun showRewardDialog(activity: Activity?, rewardData: RewardBean?, dialogDismissListener: DialogDismissListener? = null) {
    // Nothing is shown when the activity or the reward is missing, or when reward_num is null or
    // zero.
    if (activity == null || rewardData == null || rewardData.reward_num == null || rewardData.reward_num.toInt() == 0) return
    // The popup draws no status-bar shadow, does not raise the keyboard, and scales in from the
    // centre. The dismiss listener is handed to RewardDialog itself.
    val xPopup: XPopup.Builder = XPopup.Builder(activity)
        .hasStatusBarShadow(false)
        .autoOpenSoftInput(false)
        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
    val rewardDialog = RewardDialog(activity, rewardData, dialogDismissListener)
    xPopup.asCustom(rewardDialog).show()
}
