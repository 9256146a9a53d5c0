/*
 * Shows one activity, fetched by the id passed in as the "activity_id" extra, and lets the user
 * sign up for it or cancel the sign-up. onGetPopularizeDetailSuccess picks the layout:
 * activity_type "1" shows the name, time, type and an input form, while any other value hides the
 * form and shows a QR code image. The form switches between two states. showSignUpView gives
 * editable fields and the sign-up group, and showSignOutView gives locked grey fields and the
 * sign-out group. The server's is_sign value chooses the first state, and each successful put
 * callback switches to the other.
 */
package com.drarivia.bdstudio.ui

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.ActivityDetailBean
import com.drarivia.bdstudio.presenter.PopularizePresenter
import com.drarivia.bdstudio.presenter.PopularizeView
import com.drarivia.bdstudio.util.ToastUtil
import com.bumptech.glide.Glide

class PopularizeDetailActivity : BaseActivity(), PopularizeView {
    /**
     * Filled in init; every request this screen makes sends it as "activity_id".
     */
    private var activityId = ""
    private var presenter: PopularizePresenter? = null



    override fun setView() = R.layout.activity_popularize_detail

    override fun init() {
        activityId = intent.getStringExtra("activity_id").toString()
    }

    override fun initDelay() {
        super.initDelay()
        findViewById<ImageView>(R.id.iv_Back).setOnClickListener { finish() }
        presenter = PopularizePresenter(this)
        presenter?.getPopularizeDetail(HashMap<String, Any>().apply {
            put("activity_id", activityId)
        })
        // Both buttons are wired once here, and which one the user can reach depends on the group
        // made visible by showSignUpView or showSignOutView.
        initEvent()
    }

    override fun onGetPopularizeDetailSuccess(data: ActivityDetailBean?) {
        super.onGetPopularizeDetailSuccess(data)
        data?.let {
            // The banner loads for every activity type, before the branch on activity_type.
            Glide.with(GLOBAL_CONTEXT).load(data.url).into(findViewById<ImageView>(R.id.iv_banner))
            if (it.activity_type == "1") {
                //报名
                findViewById<ConstraintLayout>(R.id.cl_infoInput).visibility = View.VISIBLE
                findViewById<Group>(R.id.groupQRCode).visibility = View.GONE
                findViewById<TextView>(R.id.tv_popularizeName).text = it.activity_name
                findViewById<TextView>(R.id.tv_time).text = "${it.start_time}至${it.end_time}"
                findViewById<TextView>(R.id.tv_type).text = it.type_name
                // Within sign-up activities, type "1" hides both the address label and its value;
                // any other type shows them and fills in the address.
                if (it.type == "1"){
                    findViewById<TextView>(R.id.textView6).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_address).visibility = View.GONE
                }else{
                    findViewById<TextView>(R.id.textView6).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_address).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_address).text = it.address
                }

                // is_sign "1" means the user is already signed up, so the form is locked and
                // prefilled with the stored name and phone; any other value leaves the fields
                // empty and editable.
                if (it.is_sign == "1"){
                    //已报名
                    showSignOutView()
                    findViewById<EditText>(R.id.et_name).setText(it.name)
                    findViewById<EditText>(R.id.et_phone).setText(it.phone)
                }else{
                    //未报名
                    showSignUpView()
                }
            } else {
                findViewById<ConstraintLayout>(R.id.cl_infoInput).visibility = View.GONE
                findViewById<Group>(R.id.groupQRCode).visibility = View.VISIBLE
                Glide.with(GLOBAL_CONTEXT).load(it.url_code).into(findViewById<ImageView>(R.id.iv_QRCode))
            }
        }
    }


    /**
     * The checks run in order, and the first failure shows its toast and stops. They cover an
     * empty name, an empty phone, a phone length other than 11 (a 10-character entry stops at the
     * third check) and an unchecked agreement box; only after all of them pass is signUp called.
     */
    private fun initEvent(){
        findViewById<TextView>(R.id.tv_signUp).setOnClickListener {
            if (findViewById<EditText>(R.id.et_name).text.isEmpty()){
                ToastUtil.showToastOne("请输入姓名")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_phone).text.isEmpty()){
                ToastUtil.showToastOne("预约电话")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_phone).text.length != 11){
                ToastUtil.showToastOne("请输入11位的手机号")
                return@setOnClickListener
            }
            if (!findViewById<CheckBox>(R.id.cb_agree).isChecked){
                ToastUtil.showToastOne("请同意“预约须知”")
                return@setOnClickListener
            }
            signUp()
        }
        findViewById<TextView>(R.id.tv_signOut).setOnClickListener {
            signOut()
        }
    }

    /**
     * Sends activityId plus the current phone and name text. The view moves to the signed-up state
     * only when onPutActivitySignUpSuccess is called, not when the request is sent.
     */
    private fun signUp(){
        HashMap<String, Any>().apply {
            put("activity_id", activityId)
            put("phone", findViewById<EditText>(R.id.et_phone).text.toString())
            put("name", findViewById<EditText>(R.id.et_name).text.toString())
        }.also { presenter?.putActivitySignUp(it, this)  }
    }

    override fun onPutActivitySignUpSuccess() {
        super.onPutActivitySignUpSuccess()
        showSignOutView()
    }

    /**
     * Sends only activityId and a fixed "type" of "1"; the form fields are not included.
     */
    private fun signOut() {
        HashMap<String, Any>().apply {
            put("activity_id", activityId)
            put("type", "1")
        }.also { presenter?.putActivitySignOut(it, this) }
    }

    override fun onPutActivitySignOutSuccess() {
        super.onPutActivitySignOutSuccess()
        showSignUpView()
    }

    /**
     * Disables both fields and gives them the grey background, so the entered name and phone stay
     * visible but cannot be edited.
     */
    private fun showSignOutView() {
        findViewById<Group>(R.id.groupSignUp).visibility = View.GONE
        findViewById<Group>(R.id.groupSignOut).visibility = View.VISIBLE
        findViewById<EditText>(R.id.et_phone).isEnabled = false
        findViewById<EditText>(R.id.et_name).isEnabled = false
        findViewById<EditText>(R.id.et_phone).setBackgroundResource(R.drawable.bg_popularize_edit_gray)
        findViewById<EditText>(R.id.et_name).setBackgroundResource(R.drawable.bg_popularize_edit_gray)
    }

    /**
     * The exact reverse of showSignOutView, so any field added to one of them needs its
     * counterpart in the other.
     */
    private fun showSignUpView() {
        findViewById<Group>(R.id.groupSignUp).visibility = View.VISIBLE
        findViewById<Group>(R.id.groupSignOut).visibility = View.GONE
        findViewById<EditText>(R.id.et_phone).isEnabled = true
        findViewById<EditText>(R.id.et_name).isEnabled = true
        findViewById<EditText>(R.id.et_phone).setBackgroundResource(R.drawable.bg_popularize_edit)
        findViewById<EditText>(R.id.et_name).setBackgroundResource(R.drawable.bg_popularize_edit)
    }

}
