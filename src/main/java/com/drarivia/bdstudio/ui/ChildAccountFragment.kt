/*
 * Shows the user's study code and phone, and manages one child account through the UserView
 * callbacks. Each of three buttons opens an XPopup AddChildAccountDialog in ADD, MODIFY or FIND
 * mode. The dialog's string arguments are packed into a map and handed to UserPresenter. The
 * presenter reports success through the matching callback, which shows a toast. Only creation also
 * stores the account locally and calls refreshView, which switches the buttons by whether a stored
 * child account exists.
 */
package com.drarivia.bdstudio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.event.OnVarargBackListener
import com.drarivia.bdstudio.presenter.UserPresenter
import com.drarivia.bdstudio.presenter.UserView
import com.drarivia.bdstudio.ui.dialog.AddChildAccountDialog
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.getChildAccount
import com.drarivia.bdstudio.util.getPhone
import com.drarivia.bdstudio.util.getStudyCode
import com.drarivia.bdstudio.util.saveChildAccount
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import kotlinx.android.synthetic.main.fragment_account.*
import kotlinx.android.synthetic.main.fragment_account.view.*

class ChildAccountFragment : Fragment(), UserView {

    // Set in onViewCreated before any listener can fire; the dialog callbacks reach it through a
    // safe call.
    private var userPresenter: UserPresenter? = null
    // Holds the user name entered in the ADD dialog until the presenter reports success, when it
    // is saved; it stays empty until the first ADD submission.
    private var newChildAccount = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        return inflater.inflate(R.layout.fragment_account, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //设置学号，手机号
        tv_studyCode.text = getStudyCode()
        tv_phone.text = getPhone()
        // Runs after the views exist, so the first display already matches the stored child
        // account.
        refreshView()

        userPresenter = UserPresenter(this)

        iv_addAccount.setOnClickListener {
            XPopup.Builder(activity)
                .hasStatusBarShadow(false)
                .autoOpenSoftInput(false)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .asCustom(AddChildAccountDialog(activity!!, AddChildAccountDialog.DialogType.ADD, object : OnVarargBackListener {
                    override fun onVarargBack(vararg args: String) {
                        val map = HashMap<String, Any>()
                        // args[0] is the user name and args[1] the password; the name is kept in a
                        // field because onCreateChildAccountSuccess needs it after the request
                        // returns.
                        newChildAccount = args[0]
                        map["userName"] = newChildAccount
                        map["passWord"] = args[1]
                        userPresenter?.createChildAccount(map, activity!!)
                    }
                }))
                .show()
        }

        iv_modifyPwd.setOnClickListener {
            XPopup.Builder(activity)
                .hasStatusBarShadow(false)
                .autoOpenSoftInput(false)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .asCustom(AddChildAccountDialog(activity!!, AddChildAccountDialog.DialogType.MODIFY, object : OnVarargBackListener {
                    override fun onVarargBack(vararg args: String) {
                        val map = HashMap<String, Any>()
                        map["oldpwd"] = args[0]
                        map["newpwd"] = args[1]
                        // The confirmation field gets the same value as the new password, so the
                        // MODIFY dialog has to supply only two values.
                        map["conpwd"] = args[1]
                        userPresenter?.modifyChildPwd(map, activity!!)
                    }
                }))
                .show()
        }

        iv_findPwd.setOnClickListener {
            XPopup.Builder(activity)
                .hasStatusBarShadow(false)
                .autoOpenSoftInput(false)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .asCustom(AddChildAccountDialog(activity!!, AddChildAccountDialog.DialogType.FIND, object : OnVarargBackListener {
                    override fun onVarargBack(vararg args: String) {
                        val map = HashMap<String, Any>()
                        // In FIND mode the dialog passes phone, new password and code in that
                        // order.
                        map["phone"] = args[0]
                        map["newpwd"] = args[1]
                        map["code"] = args[2]
                        userPresenter?.findChildPwd(map, activity!!)
                    }
                }))
                .show()
        }
    }

    override fun onCreateChildAccountSuccess() {
        super.onCreateChildAccountSuccess()
        ToastUtil.showToastOne("创建成功")
        // Only creation persists an account; the modify and find callbacks leave the stored
        // account unchanged, so they skip refreshView.
        saveChildAccount(newChildAccount)
        refreshView()
    }

    override fun onModifyChildPwdSuccess() {
        super.onModifyChildPwdSuccess()
        ToastUtil.showToastOne("修改成功")
    }

    override fun onFindChildPwdSuccess() {
        super.onFindChildPwdSuccess()
        ToastUtil.showToastOne("修改成功")
    }

    // If no child account is stored, only the add button shows and the description reads as having
    // none. Otherwise the name goes into tv_childAccount, the modify and find buttons show, and
    // the add button hides, which allows at most one child account from this screen.
    private fun refreshView(){
        val childAccount = getChildAccount()
        if (childAccount == ""){
            requireView().iv_modifyPwd.visibility = View.GONE
            requireView().iv_findPwd.visibility = View.GONE
            requireView().iv_addAccount.visibility = View.VISIBLE
            requireView().tv_childAccountDesc.text = "账号：暂无"
        } else {
            tv_childAccount.text = childAccount
            requireView().iv_modifyPwd.visibility = View.VISIBLE
            requireView().iv_findPwd.visibility = View.VISIBLE
            requireView().iv_addAccount.visibility = View.GONE
            requireView().tv_childAccountDesc.text = "账号："
        }
    }
}
