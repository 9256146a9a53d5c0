/*
 * Redeems a course code typed by the user. A click on the exchange image reads the input field. If
 * the field holds any text, it is sent to UserPresenter.exchangeCourse as the "card_password"
 * entry of a map; otherwise a prompt toast is shown. The fragment passes itself to the presenter
 * as its UserView, and the presenter's onExchangeCourseSuccess callback shows a success toast.
 */
package com.drarivia.bdstudio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.presenter.UserPresenter
import com.drarivia.bdstudio.presenter.UserView
import com.drarivia.bdstudio.util.ToastUtil

class ExchangeCourseFragment : Fragment(), UserView {

    private var userPresenter: UserPresenter? = null

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.fragment_exchange_course,
            null
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userPresenter = UserPresenter(this)
        requireView().findViewById<ImageView>(R.id.iv_exchange).setOnClickListener {
            // Only emptiness is checked, so input made of spaces alone still counts as a code and
            // is sent unchanged.
            if (requireView().findViewById<EditText>(R.id.et_input0).text.toString().isNotEmpty()) {
                val map = HashMap<String, Any>()
                map["card_password"] = requireView().findViewById<EditText>(R.id.et_input0).text.toString()
                // activity!! throws if the fragment is no longer attached to an activity when the
                // click runs.
                userPresenter?.exchangeCourse(map, activity!!)
            } else {
                ToastUtil.showToastOne("请输入课程兑换码")
            }
        }
    }

    override fun onExchangeCourseSuccess() {
        super.onExchangeCourseSuccess()
        ToastUtil.showToastOne("兑换成功")
    }
}
