/*
 * Full-screen popup that edits either the user's basic profile (nickname, sex, birthday, region)
 * or a recipient's delivery details, depending on DialogType. onCreate wires the close button,
 * shows one of the two views, then parses a province/city/county list from an asset JSON on an IO
 * thread. The region text views stay disabled until that list reaches the main thread. Both views
 * share showPickerView, which writes the picked area ids into either the basic or the receiving
 * fields. On save, each view checks its inputs, hands the values in a fixed order to
 * OnVarargBackListener, and dismisses.
 */
package com.drarivia.bdstudio.ui.dialog

import android.app.Activity
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import cn.addapp.pickers.util.ConvertUtils

import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.City
import com.drarivia.bdstudio.bean.County
import com.drarivia.bdstudio.bean.Province
import com.drarivia.bdstudio.event.OnLinkageListener
import com.drarivia.bdstudio.event.OnVarargBackListener
import com.drarivia.bdstudio.presenter.LoginView
import com.drarivia.bdstudio.util.AddressPicker
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.getAddress
import com.drarivia.bdstudio.util.getAddressee
import com.drarivia.bdstudio.util.getBirthday
import com.drarivia.bdstudio.util.getCity
import com.drarivia.bdstudio.util.getDistrict
import com.drarivia.bdstudio.util.getNickName
import com.drarivia.bdstudio.util.getProvince
import com.drarivia.bdstudio.util.getReceivingAddress
import com.drarivia.bdstudio.util.getReceivingAddressDetail
import com.drarivia.bdstudio.util.getReceivingCity
import com.drarivia.bdstudio.util.getReceivingDistrict
import com.drarivia.bdstudio.util.getReceivingPhone
import com.drarivia.bdstudio.util.getReceivingProvince
import com.drarivia.bdstudio.util.getSex
import com.drarivia.bdstudio.util.showYearMonthDayPicker
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.impl.FullScreenPopupView

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.dialog_edit_info.view.*

import java.util.regex.Pattern

class EditInfoDialog(context: Activity, private var dialogType: DialogType,
                     onVarargBackListener: OnVarargBackListener) : FullScreenPopupView(context), LoginView {
    /**
     * Filled once by the asset load in onCreate; showPickerView does nothing while it is empty.
     */
    private var data = ArrayList<Province>()
    private var provinceId = ""
    private var cityId = ""
    private var districtId = ""
    /**
     * "1" stands for rb_boy; any other checked button maps to "2".
     */
    private var sex = "1"

    private var receivingProvinceId = ""
    private var receivingCityId = ""
    private var receivingDistrictId = ""
    private var receivingAddress = ""

    private var addressee = ""
    private var addresseePhone = ""
    private var receivingAddressDetail = ""

    /**
     * Kept in a nullable property so the save handlers can call it with ?.
     */
    private var onVarargBackListener: OnVarargBackListener? = onVarargBackListener

    override fun getImplLayoutId() = R.layout.dialog_edit_info

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.iv_closeDialog).setOnClickListener {
            dismiss()
        }
        if (dialogType == DialogType.BASIC) {
            initBasicEditView()
        } else {
            initAddresseeView()
        }

        // If reading or parsing throws, the stack trace is printed and nothing is emitted, so the
        // address views stay disabled and the picker cannot open.
        Observable.create(ObservableOnSubscribe<ArrayList<Province>> { emitter ->
            try {
                val json: String = ConvertUtils.toString(context.assets.open("BRCity.json"))
                val token = object : TypeToken<ArrayList<Province>>() {}.type
                emitter.onNext(Gson().fromJson(json, token))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { t ->
                    data.addAll(t)
                    // Both are enabled regardless of mode; only the one in the visible group can
                    // be tapped.
                    tv_address.isEnabled = true
                    tv_receivingAddress.isEnabled = true
                })
    }

    /**
     * 初始化基本信息编辑界面
     */
    private fun initBasicEditView() {
        group_basic.visibility = View.VISIBLE
        group_addressee.visibility = View.GONE
        et_nickName.setText(getNickName())
        setEditTextFilter(et_nickName)

        // Stored ids are loaded first, so saving without opening the picker sends the previous
        // region unchanged.
        provinceId = getProvince()
        cityId = getCity()
        districtId = getDistrict()
        sex = getSex()
        // Any stored value other than "1", including an empty one, checks rb_girl.
        if (sex == "1") {
            rb_boy.isChecked = true
        } else {
            rb_girl.isChecked = true
        }
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            sex = if (checkedId == R.id.rb_boy) {
                "1"
            } else {
                "2"
            }
        }

        tv_birthday.text = getBirthday()
        tv_address.text = getAddress()

        tv_birthday.setOnClickListener {
            showYearMonthDayPicker(tv_birthday, context as Activity)
        }
        // Disabled until the province list arrives, so a tap cannot reach showPickerView with no
        // data.
        tv_address.isEnabled = false
        tv_address.setOnClickListener {
            showPickerView()
        }

        iv_save.setOnClickListener {
            // Only the nickname is required; birthday and address text may be sent empty.
            if (et_nickName.text.isEmpty()) {
                ToastUtil.showToastOne("请输入昵称")
                return@setOnClickListener
            }
            // Argument order for this mode: nickname, sex, birthday, province id, city id,
            // district id, address text.
            onVarargBackListener?.onVarargBack(et_nickName.text.toString(), sex,
                    tv_birthday.text.toString(), provinceId, cityId, districtId, tv_address.text.toString())
            dismiss()
        }
    }

    /**
     * 展示三级联动选择器
     */
    private fun showPickerView() {
        // Taps made before the list loads are silently ignored.
        if (data.isNotEmpty()) {
            AddressPicker(context as Activity, data).run {
                setCanLoop(true)
                setHideProvince(false)
                setGravity(Gravity.BOTTOM)
                setHideCounty(false)
                // The three column weights add up to 1.
                setColumnWeight(0.25f, 0.375f, 0.375f) //省级、地级和县级比例
                setOnLinkageListener(object : OnLinkageListener {
                    override fun onAddressPicked(province: Province?, city: City?, county: County?) {
                        // dialogType decides whether the basic or the receiving fields get the
                        // result, because both views share this picker.
                        if (dialogType == DialogType.BASIC) {
                            provinceId = province?.areaId ?: ""
                            cityId = city?.areaId ?: ""
                            districtId = county?.areaId ?: ""
                            tv_address.text = "${province?.areaName}" + "${city?.areaName}" + "${county?.areaName}"
                        } else {
                            receivingProvinceId = province?.areaId ?: ""
                            receivingCityId = city?.areaId ?: ""
                            receivingDistrictId = county?.areaId ?: ""
                            tv_receivingAddress.text = "${province?.areaName}" + "${city?.areaName}" + "${county?.areaName}"
                        }
                    }
                })
                show()
            }
        }
    }

    /**
     * Length budget for the nickname, where an ASCII char costs 1 and any other char costs 2, so 8
     * allows 8 letters or 4 Chinese characters.
     */
    private val maxLen = 8
    /**
     * 设置输入框的过滤器
     */
    private fun setEditTextFilter(editText: EditText) {
        // Filters run in array order; returning "" drops the inserted text and returning null
        // keeps it unchanged.
        editText.filters = arrayOf(InputFilter { source, _, _, _, _, _ ->
                    if (source == " ") {
                        return@InputFilter ""
                    }
                    return@InputFilter null
                }, //不能输入空格
                InputFilter { source, _, _, _, _, _ ->
                    if (!Pattern.compile("[a-zA-Z|\u4e00-\u9fa5]+").matcher(source.toString()).matches()) {
                        return@InputFilter ""
                    }
                    return@InputFilter null
                }, //只能输入字母和中文
                InputFilter { source, _, _, dest, _, _ ->
                    var dindex = 0
                    var count = 0
                    // Stops as soon as the budget is exceeded, since further counting cannot
                    // change the outcome.
                    while (count <= maxLen && dindex < dest.length) {
                        val c = dest[dindex++]
                        if (c.toInt() < 128) {
                            count = count + 1
                        } else {
                            count = count + 2
                        }
                    }
                    // Text already over budget accepts no insertion at all.
                    if (count > maxLen) {
                        return@InputFilter ""
                    }
                    var sindex = 0
                    // Adds inserted characters one by one until the budget is crossed or the
                    // source runs out.
                    while (count <= maxLen && sindex < source.length) {
                        val c = source[sindex++]
                        if (c.toInt() < 128) {
                            count = count + 1
                        } else {
                            count = count + 2
                        }
                    }

                    // The last character counted is the one that crossed the budget, so it is
                    // dropped. Example: with dest "abcdef" (6) and source "中文", 中 brings the count
                    // to 8 and 文 to 10, so sindex goes from 2 to 1 and only "中" is inserted.
                    if (count > maxLen) {
                        sindex--
                    }

                    return@InputFilter source.subSequence(0, sindex)
            }
        )
    }

    /**
     * 初始化收件地址编辑界面
     */
    private fun initAddresseeView() {
        // Replaces the title, since this layout is shared with the basic mode.
        textView12.text = "收件信息"
        group_basic.visibility = View.GONE
        group_addressee.visibility = View.VISIBLE
        tv_addresseeName.setText(getAddressee())
        tv_addresseePhone.setText(getReceivingPhone())
        tv_addresseeDetail.setText(getReceivingAddressDetail())
        tv_receivingAddress.text = getReceivingAddress()
        // Stored receiving ids are prefilled, so saving without opening the picker keeps them.
        receivingProvinceId = getReceivingProvince()
        receivingCityId = getReceivingCity()
        receivingDistrictId = getReceivingDistrict()

        // Disabled until the province list has loaded, the same way as tv_address.
        tv_receivingAddress.isEnabled = false
        tv_receivingAddress.setOnClickListener {
            showPickerView()
        }

        iv_save.setOnClickListener {
            if (tv_addresseeName.text.isEmpty()) {
                ToastUtil.showToastOne("请输入收件人")
                return@setOnClickListener
            }
            // Only the length is checked: exactly 11 characters, with no check of their content.
            if (tv_addresseePhone.text.length != 11) {
                ToastUtil.showToastOne("请输入11位的手机号")
                return@setOnClickListener
            }
            if (tv_receivingAddress.text.isEmpty()) {
                ToastUtil.showToastOne("请选择收件地址")
                return@setOnClickListener
            }
            if (tv_addresseeDetail.text.isEmpty()) {
                ToastUtil.showToastOne("请输入详细地址")
                return@setOnClickListener
            }
            // Order differs from basic mode: detail, phone, name, the three ids, address text, so
            // the listener must know which mode it opened.
            onVarargBackListener?.onVarargBack(tv_addresseeDetail.text.toString(), tv_addresseePhone.text.toString(),
                    tv_addresseeName.text.toString(), receivingProvinceId, receivingCityId, receivingDistrictId,
                    tv_receivingAddress.text.toString())
            dismiss()
        }
    }

    /**
     * Chosen at construction; it picks the visible group, the save rules and which fields the
     * picker fills.
     */
    enum class DialogType {
        BASIC,
        ADDRESSEE
    }
}
