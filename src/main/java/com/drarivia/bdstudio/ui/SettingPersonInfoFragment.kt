/*
 * Shows the signed-in user's profile and receiving-address details, read through the util get*
 * helpers, and lets the user edit either group in an EditInfoDialog popup. Each dialog callback
 * copies the entered values into pending fields or receivingMap and sends a map to LoginPresenter.
 * Only when the presenter reports success through the LoginView callbacks onRegistrationSuccess or
 * onUpdateUserMessageSuccess are those values stored with the save* helpers and the TextViews
 * redrawn. Every view lookup goes through requireView, so the refresh methods need the view from
 * onCreateView to exist.
 */
package com.drarivia.bdstudio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.event.OnVarargBackListener
import com.drarivia.bdstudio.presenter.LoginPresenter
import com.drarivia.bdstudio.presenter.LoginView
import com.drarivia.bdstudio.ui.dialog.EditInfoDialog
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.getAddress
import com.drarivia.bdstudio.util.getAddressee
import com.drarivia.bdstudio.util.getBirthday
import com.drarivia.bdstudio.util.getNickName
import com.drarivia.bdstudio.util.getPhone
import com.drarivia.bdstudio.util.getReceivingAddress
import com.drarivia.bdstudio.util.getReceivingAddressDetail
import com.drarivia.bdstudio.util.getReceivingPhone
import com.drarivia.bdstudio.util.getSex
import com.drarivia.bdstudio.util.getStudyCode
import com.drarivia.bdstudio.util.getUserHeader
import com.drarivia.bdstudio.util.saveAddress
import com.drarivia.bdstudio.util.saveAddressee
import com.drarivia.bdstudio.util.saveBirthday
import com.drarivia.bdstudio.util.saveCity
import com.drarivia.bdstudio.util.saveDistrict
import com.drarivia.bdstudio.util.saveNickName
import com.drarivia.bdstudio.util.saveProvince
import com.drarivia.bdstudio.util.saveReceivingAddress
import com.drarivia.bdstudio.util.saveReceivingAddressDetail
import com.drarivia.bdstudio.util.saveReceivingCity
import com.drarivia.bdstudio.util.saveReceivingDistrict
import com.drarivia.bdstudio.util.saveReceivingPhone
import com.drarivia.bdstudio.util.saveReceivingProvince
import com.drarivia.bdstudio.util.saveSex
import com.blankj.rxbus.RxBus
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.makeramen.roundedimageview.RoundedImageView

class SettingPersonInfoFragment: Fragment(), LoginView {
    private var presenter: LoginPresenter?=null
    /**
     * These basic-info fields hold the dialog's values until onRegistrationSuccess stores them;
     * they are not read from storage.
     */
    private var nickname=""
    private var sex=""
    private var birthday=""
    private var province=""
    private var city=""
    private var district=""
    private var address=""
    /**
     * Holds the last submitted addressee values under the keys address, phone, name, province,
     * city, district and receivingAddress, which onUpdateUserMessageSuccess reads back.
     */
    private var receivingMap=HashMap<String,Any>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting_person, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter is created before the click listeners are set, and the listeners reach it
        // with ?. so a null presenter skips the request.
        presenter=LoginPresenter(this)
        //设置学号
        refreshInfo()
        refreshUserMessageInfo()
        // The avatar is loaded with GLOBAL_CONTEXT rather than the fragment, from the stored
        // header value.
        Glide.with(GLOBAL_CONTEXT).load(getUserHeader()).into(requireView().findViewById<RoundedImageView>(R.id.cl_header))
        requireView().findViewById<ImageView>(R.id.iv_editBasicInfo).setOnClickListener {
            XPopup.Builder(activity).hasStatusBarShadow(false).autoOpenSoftInput(false)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .asCustom(EditInfoDialog(activity!!,EditInfoDialog.DialogType.BASIC,object : OnVarargBackListener{
                    // The dialog supplies args in a fixed order: nickname, sex, birthday,
                    // province, city, district, then address at index 6, which is not put into the
                    // request map.
                    override fun onVarargBack(vararg args: String) {
                        val map = HashMap<String, Any>()
                        nickname=args[0]
                        map["nickname"]=nickname
                        sex=args[1]
                        map["sex"]=sex
                        birthday=args[2]
                        map["birthday"]=birthday
                        province=args[3]
                        map["province"]=province
                        city=args[4]
                        map["city"]=city
                        district=args[5]
                        map["district"]=district
                        presenter?.registration(map,activity!!)
                        address=args[6]
                    }
                })).show()
        }
        requireView().findViewById<ImageView>(R.id.iv_editBasicAddressee).setOnClickListener {
            XPopup.Builder(activity).hasStatusBarShadow(false).autoOpenSoftInput(false)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .asCustom(EditInfoDialog(activity!!,EditInfoDialog.DialogType.ADDRESSEE,object : OnVarargBackListener{
                    // Here args come as detail address, phone, name, province, city, district,
                    // then the combined receiving address at index 6.
                    override fun onVarargBack(vararg args: String) {
                        val map = HashMap<String, Any>()
                        map["address"]=args[0]
                        map["phone"]=args[1]
                        map["name"]=args[2]
                        map["province"]=args[3]
                        map["city"]=args[4]
                        map["district"]=args[5]
                        // receivingMap becomes the same object as map, so the receivingAddress key
                        // added next is also in the map sent to updateUserMessage.
                        receivingMap=map
                        receivingMap["receivingAddress"]=args[6]
                        presenter?.updateUserMessage(map,activity!!)
                    }
                })).show()
        }
    }

    override fun onUpdateUserMessageSuccess() {
        super.onUpdateUserMessageSuccess()
        // Each cast needs its key present, so this relies on the addressee dialog having filled
        // receivingMap before the success callback arrives; a missing key would throw.
        saveReceivingAddressDetail(receivingMap["address"] as String)
        saveAddressee(receivingMap["name"] as String)
        saveReceivingPhone(receivingMap["phone"] as String)
        saveReceivingProvince(receivingMap["province"] as String)
        saveReceivingCity(receivingMap["city"] as String)
        saveReceivingDistrict(receivingMap["district"] as String)
        saveReceivingAddress(receivingMap["receivingAddress"] as String)
        // The labels are redrawn from storage after saving, so they show what was stored and not
        // the raw dialog input.
        refreshUserMessageInfo()
    }
    private fun refreshUserMessageInfo(){
        requireView().findViewById<TextView>(R.id.tv_addressee).text= getAddressee()
        requireView().findViewById<TextView>(R.id.tv_addresseePhone).text= getReceivingPhone()
        requireView().findViewById<TextView>(R.id.tv_receivingAddress).text= getReceivingAddress()
        requireView().findViewById<TextView>(R.id.tv_receivingAddressDetail).text= getReceivingAddressDetail()
    }
    /**
     * The toast reads "modified successfully"; the pending basic-info fields are stored only after
     * the server accepts the change.
     */
    override fun onRegistrationSuccess() {
        super.onRegistrationSuccess()
        ToastUtil.showToastOne("修改成功")
        saveNickName(nickname)
        saveSex(sex)
        saveBirthday(birthday)
        saveProvince(province)
        saveCity(city)
        saveDistrict(district)
        saveAddress(address)
        refreshInfo()
        // Posts an event under the refreshBalance tag for any RxBus subscriber on that tag.
        RxBus.getDefault().post("any Str", "refreshBalance")
    }

    private fun refreshInfo(){
        requireView().findViewById<TextView>(R.id.tv_nickName).text= getNickName()
        requireView().findViewById<TextView>(R.id.tv_birthday).text= getBirthday()
        // Stored sex "1" shows as male (男); any other value, empty included, shows as female (女).
        requireView().findViewById<TextView>(R.id.tv_sex).text= if ("1"== getSex()) "男" else "女"
        requireView().findViewById<TextView>(R.id.tv_address).text= getAddress()
        requireView().findViewById<TextView>(R.id.tv_num).text= getStudyCode()
        requireView().findViewById<TextView>(R.id.tv_phone).text= getPhone()
    }
}
