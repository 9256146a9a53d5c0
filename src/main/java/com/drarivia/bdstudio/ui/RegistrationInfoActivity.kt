/*
 * Collects a new user's nickname, sex, birthday and region and hands them to the login presenter
 * as a registration request. The province, city and district tree is parsed from a bundled JSON
 * asset off the main thread into data. The address picker opens only once that list is filled, and
 * picking a region stores the three area ids that are later sent with the form. Nickname length is
 * bounded twice: input filters cap what can be typed, and the submit handler rechecks the GBK byte
 * length. A successful registration moves on to the portrait screen, while a "RELOGIN" bus event
 * sends the user back to login at any time.
 */
package com.drarivia.bdstudio.ui

import android.content.Intent
import android.text.InputFilter
import android.text.Spanned
import android.view.Gravity
import android.widget.EditText

import cn.addapp.pickers.util.ConvertUtils

import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.City
import com.drarivia.bdstudio.bean.County
import com.drarivia.bdstudio.bean.Province
import com.drarivia.bdstudio.event.OnLinkageListener
import com.drarivia.bdstudio.presenter.LoginPresenter
import com.drarivia.bdstudio.presenter.LoginView
import com.drarivia.bdstudio.util.AddressPicker
import com.drarivia.bdstudio.util.saveUserType
import com.drarivia.bdstudio.util.showYearMonthDayPicker
import com.drarivia.bdstudio.util.ToastUtil
import com.blankj.rxbus.RxBus
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_registration_info.*

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.regex.Pattern

class RegistrationInfoActivity : BaseActivity(), LoginView {
    /**
     * Private and read only in showPickerView; nothing here changes it from false, so the picker
     * shows three columns.
     */
    private var hideCounty = false
    private var loginPresenter: LoginPresenter? = null
    /**
     * Filled once by the asset load in init and empty until then, which keeps showPickerView from
     * doing anything.
     */
    private var data = ArrayList<Province>()
    /**
     * These ids start empty and are overwritten only by the picker callback, so the request
     * carries whatever the last pick produced.
     */
    private var provinceId = ""
    private var cityId = ""
    private var districtId = ""
    override fun setView(): Int = R.layout.activity_registration_info

    override fun init() {
        loginPresenter = LoginPresenter(this)
        //显示日期选择器
        tv_birthday.setOnClickListener {
            showYearMonthDayPicker(tv_birthday, this)
        }
        //限制昵称输入内容
        setEditTextFilter(et_nickName)
        // Parsing runs on the IO scheduler and the result is delivered on the main thread. If
        // reading or parsing throws, nothing is emitted, data stays empty and the region picker
        // never opens.
        Observable.create(ObservableOnSubscribe<ArrayList<Province>> { emitter: ObservableEmitter<ArrayList<Province>> ->
            try {
                val json = ConvertUtils.toString(assets.open("BRCity.json"))
                val gson = Gson()
                val type = object : TypeToken<ArrayList<Province?>?>() {}.type
                emitter.onNext(gson.fromJson<ArrayList<Province>>(json, type))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { provinces: ArrayList<Province> ->
                data.addAll(provinces)
                // The region hint appears only after the list arrives, which signals that the
                // field can now be used.
                tv_region.setHint(R.string.region_hint)
            })
        //选择地区
        tv_region.setOnClickListener {
            showPickerView()
        }

        //完成注册信息
        tv_submitRegInfo.setOnClickListener {
            val nickName = et_nickName.text.toString().trim()
            if (nickName.isEmpty()) {
                ToastUtil.showToastOne("请输入昵称")
                return@setOnClickListener
            }
            // In GBK an ASCII character takes one byte and a Chinese character two. The 4..8 byte
            // window therefore allows, for example, two to four Chinese characters or four to
            // eight letters, while "abc" is 3 bytes and is rejected as too short.
            try {
                val charset = Charset.forName("GBK")
                val bytes = nickName.toByteArray(charset)
                val len = bytes.size
                if (len < 4) {
                    ToastUtil.showToastOne("昵称过短")
                    return@setOnClickListener
                }
                if (len > 8) {
                    ToastUtil.showToastOne("昵称过长")
                    return@setOnClickListener
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            // Either radio button counts; the empty branch simply falls through to the next check.
            if (rb_boy.isChecked || rb_girl.isChecked) {

            } else {
                ToastUtil.showToastOne("请选择性别")
                return@setOnClickListener
            }
            val birthday = tv_birthday.text.toString()
            if (birthday.trim().isEmpty()) {
                ToastUtil.showToastOne("请选择生日")
                return@setOnClickListener

            }
            val region = tv_region.text.toString()
            if (region.trim().isEmpty()) {
                ToastUtil.showToastOne("请选择地区")
                return@setOnClickListener
            }
            val hashMap = HashMap<String, Any>()
            hashMap["nickname"] = et_nickName.text.toString().trim()
            // Sex is encoded as "1" for rb_boy and "2" otherwise, which here means rb_girl,
            // because one of the two was confirmed checked above.
            hashMap["sex"] = if (rb_boy.isChecked) "1" else "2"
            hashMap["birthday"] = tv_birthday.text.toString()
            hashMap["province"] = provinceId
            hashMap["city"] = cityId
            hashMap["district"] = districtId
            loginPresenter?.registration(hashMap, this)

        }


    }

    /**
     * Saves the user type, closes this screen and starts the portrait step, so back navigation
     * does not return to the form.
     */
    override fun onRegistrationSuccess() {
        super.onRegistrationSuccess()
        saveUserType("3")
        finish()
        startActivity(Intent(this, UserPortraitActivity::class.java))
    }


    private fun showPickerView() {

        // 弹出选择器
        if (data.size > 0) {
            val picker = AddressPicker(this, data)
            picker.setCanLoop(true)//不禁用循环
            picker.setHideProvince(false)//显示省级地址
            picker.setGravity(Gravity.BOTTOM)
            picker.setHideCounty(hideCounty)
            if (hideCounty) {
                picker.setColumnWeight(1f / 3, 2f / 3)//将屏幕分为3份，省级和地市级比例为1:2
            } else {
                // The weights sum to one: 1/4 + 3/8 + 3/8 for three columns, and 1/3 + 2/3 for
                // two.
                picker.setColumnWeight(1f / 4, 3 / 8f, 3 / 8f)
            }
            picker.setOnLinkageListener(object : OnLinkageListener {
                override fun onAddressPicked(province: Province?, city: City?, county: County?) {
                    // A missing level becomes an empty id and adds no text, so the region label is
                    // just the names of the picked levels joined together.
                    provinceId = province?.areaId ?: ""
                    cityId = city?.areaId ?: ""
                    districtId = county?.areaId ?: ""
                    tv_region.text =
                        (province?.areaName ?: "") + (city?.areaName ?: "") + (county?.areaName ?: "")

                }
            })
            picker.show()
        }
    }

    private fun setEditTextFilter(editText: EditText) {
        val maxLen = 8
        // Android applies these filters in array order; returning "" drops the typed text and
        // returning null keeps it unchanged.
        val inputFilters = arrayOf<InputFilter>(
            InputFilter { source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int ->  // 禁止输入空格
                if (source == " ") ""
                else null
            },
            InputFilter { source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int ->  //限制输入特殊表情和任何的特殊字符
                val emoji = "[a-zA-Z|\u4e00-\u9fa5]+"
                // The whole inserted chunk must match the class, so a paste containing any
                // character outside it, such as a digit or emoji, is discarded entirely.
                val pattern = Pattern.compile(emoji)
                val matcher = pattern.matcher(source.toString())
                if (!matcher.matches()) ""
                else null
            },
            InputFilter { source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int ->  // 中英字符限制
                var destCount = 0
                // Each char is weighted: a code below 128 counts one and anything else counts two,
                // against maxLen 8, matching the GBK byte check on submit.
                var index = 0
                while (destCount <= maxLen && index < dest!!.length) {
                    val c = dest[index]
                    if (c.toInt() < 128) destCount++ else destCount += 2
                    index++
                }
                // When the existing text alone already exceeds maxLen, a prefix of that text is
                // returned as the replacement.
                if (destCount > maxLen) return@InputFilter dest!!.subSequence(0, index - 1)
                index = 0
                while (destCount <= maxLen && index < source.length) {
                    val c = source[index]
                    if (c.toInt() < 128) destCount++ else destCount += 2
                    index++
                }
                // Example: dest "ab" counts 2, and a source of four Chinese chars brings the count
                // to 4, 6, 8, then 10 on the fourth, so index-1 = 3 characters are kept.
                source.subSequence(0, if (destCount > maxLen) index - 1 else index)
            }
        )
        editText.filters = inputFilters
    }

    /**
     * 设置接收订阅
     */
    override fun initDelay() {
        super.initDelay()
        // Subscribes with this activity as the owner so that onDestroy can unregister it. The
        // clear-task and new-task flags drop the whole back stack before login opens.
        RxBus.getDefault().subscribe(this, "RELOGIN", object : RxBus.Callback<String>() {
            override fun onEvent(msg: String) {
                val intent = Intent(this@RegistrationInfoActivity, LoginActivity::class.java)
                intent.putExtra("isReLogin", true);
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the RELOGIN subscription made in initDelay so the callback cannot fire on a
        // destroyed activity.
        RxBus.getDefault().unregister(this)
    }
}
