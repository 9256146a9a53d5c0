/*
 * Shows a full-screen popup that collects input for one of three flows, chosen at construction:
 * adding a child account, changing a password, or recovering a password by phone and SMS code.
 * onCreate runs the setup method for the dialog type. That method fills the shared labels and
 * inputs and installs a save handler that validates the fields, passes the values to the callback
 * and dismisses. The recovery flow has two steps tracked by curStep and uses LoginPresenter to
 * request a code. Its success callback starts a 60-second countdown that keeps the send button
 * disabled, and onDismiss stops that countdown.
 */
package com.drarivia.bdstudio.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.text.InputType
import android.view.View
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.event.OnVarargBackListener
import com.drarivia.bdstudio.presenter.LoginPresenter
import com.drarivia.bdstudio.presenter.LoginView
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.getPhone
import com.lxj.xpopup.impl.FullScreenPopupView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_add_child_account.view.*
import java.util.concurrent.TimeUnit

/**
 * @description 用于添加子账号、修改密码和找回密码的dialog
 */
@SuppressLint("CheckResult")
class AddChildAccountDialog(context: Activity, dialogType: DialogType, onVarargBackListener: OnVarargBackListener) : FullScreenPopupView(context), LoginView {
    /**
     * Selects the setup method onCreate runs: ADD and MODIFY reuse the same three inputs, while
     * FIND uses the phone/code group and then the new-password group.
     */
    enum class DialogType {
        ADD, MODIFY, FIND
    }

    /**
     * Set on every countdown tick to the seconds remaining, ending at 0.
     */
    private var countDownTimes: Int = 0//获取验证码倒计时时间
    private var countDownDisposable: Disposable? = null
    /**
     * 0 is the phone-and-code step of recovery and 1 is the new-password step; onDismiss sets it
     * back to 0.
     */
    private var curStep = 0//界面层级
    /**
     * Created only in initFindView, so it stays null for ADD and MODIFY.
     */
    private var presenter: LoginPresenter? = null
    /**
     * Receives (account, password) for ADD, (old password, new password) for MODIFY and (phone,
     * new password, code) for FIND.
     */
    private var onVarargBackListener: OnVarargBackListener? = onVarargBackListener//输入完成后的回调
    private var dialogType: DialogType? = dialogType

    override fun onCreate() {
        super.onCreate()

        iv_closeDialog.setOnClickListener { dismiss() }

        // The constructor always supplies a type, so exactly one setup method runs here.
        dialogType?.let {
            when (it) {
                DialogType.ADD -> initAddView()
                DialogType.MODIFY -> initModifyView()
                DialogType.FIND -> initFindView()
            }
        }
    }

    //初始化添加子账号页面
    private fun initAddView() {
        group_addModify.visibility = View.VISIBLE
        group_find.visibility = View.GONE
        iv_save.setImageResource(R.mipmap.ic_save_info)
        textView12.text = "添加亲子账号"
        tv_desc0.text = "亲子账号"
        et_input0.hint = "请输入4-16位英文+数字"
        tv_desc1.text = "设置密码"
        et_input1.hint = "请输入4-16位密码"
        et_input2.hint = "请再次输入密码"
        tv_desc2.text = "确认密码"

        // Plain text so the account name stays visible; MODIFY reuses this same field for the old
        // password and switches it to a masked type.
        et_input0.inputType = InputType.TYPE_CLASS_TEXT

        iv_save.setOnClickListener {
            if (et_input0.text.isEmpty()) {
                ToastUtil.showToastOne("请输入亲子账号")
                return@setOnClickListener
            }
            // Only the character count is checked: "abc" (3) is rejected, while "abcd" and any
            // 16-character name pass, whatever the characters.
            if (et_input0.text.length < 4 || et_input0.text.length > 16) {
                ToastUtil.showToastOne("账号长度应为4~16位")
                return@setOnClickListener
            }
            if (et_input1.text.isEmpty()) {
                ToastUtil.showToastOne("请输入密码")
                return@setOnClickListener
            }
            if (et_input1.text.length < 4 || et_input1.text.length > 16) {
                ToastUtil.showToastOne("密码长度应为4~16位")
                return@setOnClickListener
            }
            if (et_input2.text.isEmpty()) {
                ToastUtil.showToastOne("请输入确认密码")
                return@setOnClickListener
            }
            // Both fields are compared after toString(), so only the typed characters count.
            if (et_input1.text.toString() != et_input2.text.toString()) {
                ToastUtil.showToastOne("两次输入得密码不一致")
                return@setOnClickListener
            }
            // Sends the account first and the password second, then closes the popup.
            onVarargBackListener?.onVarargBack(et_input0.text.toString(), et_input1.text.toString())
            dismiss()
        }
    }

    //初始化编辑子账号密码页面
    private fun initModifyView() {
        group_addModify.visibility = View.VISIBLE
        group_find.visibility = View.GONE
        iv_save.setImageResource(R.mipmap.ic_save_info)
        textView12.text = "修改密码"
        tv_desc0.text = "原始密码"
        et_input0.hint = "请输入原始密码"
        tv_desc1.text = "设置新密码"
        et_input1.hint = "请输入4-16位密码"
        et_input2.hint = "请再次输入密码"
        tv_desc2.text = "确认密码"

        // The password variation masks the old password typed into the field ADD uses for the
        // account name.
        et_input0.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        iv_save.setOnClickListener {
            // The old password only has to be non-empty; the 4–16 length rule applies to the new
            // one alone.
            if (et_input0.text.isEmpty()) {
                ToastUtil.showToastOne("请输入原始密码")
                return@setOnClickListener
            }
            if (et_input1.text.isEmpty()) {
                ToastUtil.showToastOne("请输入新密码")
                return@setOnClickListener
            }
            if (et_input1.text.length < 4 || et_input1.text.length > 16) {
                ToastUtil.showToastOne("密码长度应为4~16位")
                return@setOnClickListener
            }
            if (et_input2.text.isEmpty()) {
                ToastUtil.showToastOne("请输入确认密码")
                return@setOnClickListener
            }
            if (et_input1.text.toString() != et_input2.text.toString()) {
                ToastUtil.showToastOne("两次输入得密码不一致")
                return@setOnClickListener
            }
            onVarargBackListener?.onVarargBack(et_input0.text.toString(), et_input1.text.toString())
            dismiss()
        }
    }

    //初始化找回密码页面
    private fun initFindView() {
        // The presenter is bound to this LoginView, so a successful code request comes back
        // through onGetVerificationCodeSuccess.
        presenter = LoginPresenter(this)
        group_addModify.visibility = View.GONE
        group_find.visibility = View.VISIBLE
        iv_save.setImageResource(R.mipmap.ic_next)
        textView12.text = "找回密码"
        tv_sendCode.setOnClickListener {
            // A code is requested only for an 11-digit number that also equals the bound phone
            // returned by getPhone().
            if (et_phone.text.length != 11) {
                ToastUtil.showToastOne("请输入11位得手机号")
                return@setOnClickListener
            }
            if (et_phone.text.toString() != getPhone()) {
                ToastUtil.showToastOne("输入的手机号非绑定手机号")
                return@setOnClickListener
            }
            val params = HashMap<String, Any>()
            params["phone"] = et_phone.text.toString()
            // The constructor takes an Activity, so this cast matches the context the popup was
            // built with.
            presenter?.getVerificationCode(params, context as Activity)
        }

        iv_save.setOnClickListener {
            // Step 0 checks only that some code was typed; the code itself is not verified here
            // but is handed to the callback at the end.
            if (curStep == 0) {
                if (et_phone.text.length != 11) {
                    ToastUtil.showToastOne("请输入11位得手机号")
                    return@setOnClickListener
                }
                if (et_code.text.isEmpty()) {
                    ToastUtil.showToastOne("请输入验证码")
                    return@setOnClickListener
                }
                if (et_phone.text.toString() != getPhone()) {
                    ToastUtil.showToastOne("输入的手机号非绑定手机号")
                    return@setOnClickListener
                }
                //切换到输入密码页面（第二步）
                group_newPwd.visibility = View.VISIBLE
                group_find.visibility = View.GONE
                curStep = 1
                return@setOnClickListener
            }

            if (et_newPwd.text.isEmpty()) {
                ToastUtil.showToastOne("请输入新密码")
                return@setOnClickListener
            }
            if (et_newPwd.text.length < 4 || et_newPwd.text.length > 16) {
                ToastUtil.showToastOne("密码长度应为4~16位")
                return@setOnClickListener
            }
            if (et_newPwdConfirm.text.isEmpty()) {
                ToastUtil.showToastOne("请输入确认密码")
                return@setOnClickListener
            }
            if (et_newPwd.text.toString() != et_newPwdConfirm.text.toString()) {
                ToastUtil.showToastOne("两次输入得密码不一致")
                return@setOnClickListener
            }
            // Argument order is phone, new password, then the code from step 0.
            onVarargBackListener?.onVarargBack(et_phone.text.toString(), et_newPwd.text.toString(), et_code.text.toString())
            dismiss()
        }
    }

    override fun onGetVerificationCodeSuccess() {
        super.onGetVerificationCodeSuccess()
        // The countdown starts only after the presenter reports that the code was sent.
        countDown(60L)
    }

    //倒计时mTime秒，结束后才允许再次发送验证码
    private fun countDown(mTime: Long) {
        // Disabled at once, because interval's first tick arrives only after one second.
        tv_sendCode.isEnabled = false
        //一秒钟发一次
        countDownDisposable = Observable.interval(1, TimeUnit.SECONDS)
            //设置循环次数
            .take(mTime)
            .map { mTime - 1 - it }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                //将时间赋值给全局变量
                countDownTimes = it.toInt()
                // Reaching 0 happens only on the last tick; this branch restores the green style
                // and re-enables sending.
                if (it.toInt() <= 0) {
                    tv_sendCode?.setBackgroundResource(R.drawable.bg_green_button)
                    tv_sendCode?.isEnabled = true
                    tv_sendCode?.text = context?.getString(R.string.reSend_verificationCode)
                } else {
                    // Every earlier tick shows the seconds left on a gray background.
                    tv_sendCode?.text = "${it}秒后再次发送"
                    tv_sendCode?.setBackgroundResource(R.drawable.bg_gray_button)
                }
            }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Stops the ticker so it no longer updates the send button after the popup closes.
        countDownDisposable?.dispose()
        curStep = 0
    }

    /**
     * FullScreenPopupView inflates this layout, and the synthetic view references in this class
     * resolve against it.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_add_child_account
    }
}
