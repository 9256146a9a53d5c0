/*
 * Shows a bottom sheet where the user switches between two payment rows and then confirms the
 * amount. curIndex holds the choice, 0 for the cl_alipay row and 1 for the cl_wx row, and the two
 * tick icons are kept in step with it. Tapping tv_pay sends the index as a string to eventListener
 * and closes the sheet.
 */
package com.drarivia.bdstudio.ui.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.event.OnEventListener
import com.lxj.xpopup.core.BottomPopupView

class PayTypeSelectDialog(
    context: Context,
    private var money: String,
    private var eventListener: OnEventListener
) : BottomPopupView(context) {

    /**
     * Starts at 0, so confirming without tapping either row reports "0".
     */
    private var curIndex = 0

    override fun onCreate() {
        super.onCreate()
        findViewById<ConstraintLayout>(R.id.cl_alipay).setOnClickListener {
            if (curIndex == 1) {
                findViewById<ImageView>(R.id.iv_selectWx).visibility = GONE
                findViewById<ImageView>(R.id.iv_selectAliPay).visibility = VISIBLE
                curIndex = 0
            }
        }
        findViewById<ConstraintLayout>(R.id.cl_wx).setOnClickListener {
            if (curIndex == 0) {
                findViewById<ImageView>(R.id.iv_selectWx).visibility = VISIBLE
                findViewById<ImageView>(R.id.iv_selectAliPay).visibility = GONE
                curIndex = 1
            }
        }
        findViewById<TextView>(R.id.tv_pay).text = "支付" + money + "元"
        findViewById<TextView>(R.id.tv_pay).setOnClickListener {
            eventListener.onMsgEvent(curIndex.toString())
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_pay_type_select
    }
}
