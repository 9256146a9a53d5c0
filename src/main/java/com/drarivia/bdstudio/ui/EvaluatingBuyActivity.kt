/*
 * Lets the user buy an evaluation and then open it in EvaluatingActivity, with every server answer
 * coming back through UserView callbacks from the presenter. On start it asks whether the
 * evaluation is already bought. Paying runs as a chain: order info, a dialog showing the price and
 * pay type, an Alipay or WeChat order from the presenter, then PayUtils. When payment succeeds,
 * the buttons switch to the bought state and the evaluation code is fetched. The code callback
 * stores the page address and opens it at once only when the payment was made on this screen.
 */
package com.drarivia.bdstudio.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.EvaluatingOrderBean
import com.drarivia.bdstudio.bean.WxOrderBean
import com.drarivia.bdstudio.event.OnEventListener
import com.drarivia.bdstudio.presenter.UserPresenter
import com.drarivia.bdstudio.presenter.UserView
import com.drarivia.bdstudio.ui.dialog.PayTypeSelectDialog
import com.drarivia.bdstudio.util.PayUtils
import com.drarivia.bdstudio.util.ToastUtil
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_evaluating_buy.*

//测评购买界面
class EvaluatingBuyActivity : AppCompatActivity(),UserView {
    private var userPresenter: UserPresenter?=null
    // Stays empty until onGetEvaluationCodeSuccess stores the returned code, so tapping tv_option
    // before that opens EvaluatingActivity with an empty address.
    private var url:String=""
    // Set to true only after a payment succeeds here; it makes the code callback open the
    // evaluation immediately instead of waiting for a tap.
    private var isAutoEnter:Boolean=false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluating_buy)
        userPresenter= UserPresenter(this)
        val map= hashMapOf<String,Any>()
        // The request is sent with no parameters; its answer arrives in
        // onGetEvaluationPurchasedSuccess.
        userPresenter?.getEvaluationPurchased(map,this)
        iv_back.setOnClickListener {
            finish()
        }
        tv_pay.setOnClickListener {
            getOrderInfo()
        }
        tv_option.setOnClickListener {
            goEvaluation()
        }
    }
    private fun getOrderInfo(){
        val map= hashMapOf<String,Any>()
        userPresenter?.getEvaluationOrderInfo(map,this)
    }
    private fun getEvaluationCode(){
        val map= hashMapOf<String,Any>()
        userPresenter?.getEvaluationCode(map,this)
    }

    // The dialog reports the chosen pay type through onMsgEvent: msg1 "0" selects Alipay and any
    // other value selects WeChat. Both paths send the same order_id, differing only in pay_type
    // and presenter call.
    override fun onGetEvaluationOrderInfoSuccess(result: EvaluatingOrderBean?) {
        super.onGetEvaluationOrderInfoSuccess(result)
        result?.let{
            XPopup.Builder(this).moveUpToKeyboard(false).enableDrag(true)
                .asCustom( PayTypeSelectDialog(this,result.price,object : OnEventListener{
                    override fun onMsgEvent(msg1: String, msg2: String) {
                        super.onMsgEvent(msg1, msg2)
                        if (msg1 == "0") {
                            val map= hashMapOf<String,Any>()
                            map["order_id"] = result.order_id
                            map["pay_type"] = "alipay"
                            userPresenter?.payEvaluatingOrderAlipay(map,this@EvaluatingBuyActivity)
                        } else {
                            val map= hashMapOf<String,Any>()
                            map["order_id"] = result.order_id
                            map["pay_type"] = "wx"
                            userPresenter?.payEvaluatingOrderWx(map,this@EvaluatingBuyActivity)
                        }
                    }
                }))
                .show()
        }?:run{
            ToastUtil.showToastOne("获取订单数据异常")
        }
    }

    // The result is the Alipay order string handed to PayUtils; null is treated as a failed order.
    override fun onGetEvaluationOrActivityAliPayOrderInfoSuccess(result: String?) {
        super.onGetEvaluationOrActivityAliPayOrderInfoSuccess(result)
        result?.let{
            PayUtils.aliPayMethod(
                this,
                it,
                object : PayUtils.AliPayNotify {
                    override fun success() {
                        ToastUtil.showToastOne("支付成功")
                        findViewById<TextView>(R.id.tv_option).visibility=View.VISIBLE
                        findViewById<TextView>(R.id.tv_pay).setBackgroundResource(R.drawable.bg_gray_button2)
                        findViewById<TextView>(R.id.tv_pay).text="已购买"
                        findViewById<TextView>(R.id.tv_pay).isEnabled=false
                        // Must be set before getEvaluationCode so that the code callback, which
                        // may arrive later, opens the evaluation automatically.
                        isAutoEnter=true
                        getEvaluationCode()
                    }

                    // A pending payment only shows a message and leaves the pay button enabled.
                    override fun loading() {
                        ToastUtil.showToastOne("支付等待中")
                    }

                    override fun failure() {
                        ToastUtil.showToastOne("支付失败")
                    }
                })
        }?:run{
            ToastUtil.showToastOne("生成订单失败")
        }
    }

    // Mirrors the Alipay path with a WeChat order object; this notify has no pending state, only
    // success or failure.
    override fun onGetEvaluationOrActivityWxOrderInfoSuccess(result: WxOrderBean?) {
        super.onGetEvaluationOrActivityWxOrderInfoSuccess(result)
        result?.let{
            PayUtils.wxPayMethod(this, result, object : PayUtils.WxPayNotify {
                override fun success() {
                    ToastUtil.showToastOne("支付成功")
                    findViewById<TextView>(R.id.tv_option).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tv_pay).setBackgroundResource(R.drawable.bg_gray_button2)
                    findViewById<TextView>(R.id.tv_pay).text="已购买"
                    findViewById<TextView>(R.id.tv_pay).isEnabled=false
                    isAutoEnter=true
                    getEvaluationCode()
                }

                override fun failure() {
                    ToastUtil.showToastOne("支付失败")
                }
            })
        }?:run{
            ToastUtil.showToastOne("生成订单失败")
        }
    }

    // Any non-null result becomes the address opened by goEvaluation, and tv_option is shown so
    // the user can enter by tapping it.
    override fun onGetEvaluationCodeSuccess(result: String?) {
        super.onGetEvaluationCodeSuccess(result)
        result?.let{
            findViewById<TextView>(R.id.tv_option).visibility=View.VISIBLE
            url=it
            if(isAutoEnter){
                goEvaluation()
            }
        }?:run{
            ToastUtil.showToastOne("获取测评失败")
        }
    }
    private fun goEvaluation(){
        startActivity(Intent(this,EvaluatingActivity::class.java).putExtra("url",url))
    }

    // "1" means already bought: the code is fetched and the pay button disabled, while isAutoEnter
    // stays false so nothing opens until tv_option is tapped. Any other value, including null,
    // hides tv_option.
    override fun onGetEvaluationPurchasedSuccess(result: String?) {
        if(result=="1"){
            getEvaluationCode()
            findViewById<TextView>(R.id.tv_pay).setBackgroundResource(R.drawable.bg_gray_button2)
            findViewById<TextView>(R.id.tv_pay).text="已购买"
            findViewById<TextView>(R.id.tv_pay).isEnabled=false
        }else{
            findViewById<TextView>(R.id.tv_option).visibility=View.GONE
        }
    }
}
