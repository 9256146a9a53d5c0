/*
 * Shows an advertised activity loaded by its id and lets the user obtain it either by redeeming a
 * card code or by paying through Alipay or WeChat. The id comes from the launching intent in init,
 * and initDelay creates the UserPresenter and requests the details. The redeem and pay buttons are
 * wired only in onGetAdvertSuccess, so they do nothing until the details arrive. Payment runs in
 * two steps: the presenter's order callback hands the order data to PayUtils, whose success
 * callback, like a successful redemption, ends in goCanyon.
 */
package com.drarivia.bdstudio.ui

import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.AdvertBean
import com.drarivia.bdstudio.bean.WxOrderBean
import com.drarivia.bdstudio.event.OnEventListener
import com.drarivia.bdstudio.presenter.UserPresenter
import com.drarivia.bdstudio.presenter.UserView
import com.drarivia.bdstudio.ui.dialog.PayTypeSelectDialog
import com.drarivia.bdstudio.util.PayUtils
import com.drarivia.bdstudio.util.ToastUtil
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup

class AdvertActivity: BaseActivity(),UserView{
    private var userPresenter:UserPresenter?=null
    /**
     * Activity id sent with every request; set once in init and read again by the click handlers
     * when they run.
     */
    private var id=""
    override fun setView(): Int {
        return R.layout.activity_advert
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_title).text=""
        // toString on a missing extra gives the text "null" rather than throwing, so id is never a
        // null reference.
        id=intent.getStringExtra("id").toString()
    }

    override fun initDelay() {
        super.initDelay()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Created just before the first request; until then the ?. calls elsewhere are skipped
        // without error.
        userPresenter= UserPresenter(this)
        val map = HashMap<String, Any>()
        map["activity_id"]=id
        userPresenter?.getAdvertDetail(map,this)
    }

    override fun onGetAdvertSuccess(advertBean: AdvertBean?) {
        super.onGetAdvertSuccess(advertBean)
        // A null bean leaves the screen as it was: no poster, no title and no working redeem or
        // pay buttons.
        if (advertBean != null) {
            Glide.with(GLOBAL_CONTEXT)
                .load(advertBean.poster)
                .into(findViewById(R.id.iv_poster))
            findViewById<TextView>(R.id.tv_title).text=advertBean.title


            findViewById<TextView>(R.id.tv_exchange).setOnClickListener {
                // The code field is read at click time, not when the handler is set; an empty
                // field shows a toast and sends no request.
                if (findViewById<EditText>(R.id.et_code).text.toString().isNotEmpty()){
                    val map=HashMap<String, Any>()
                    map["activity_id"]=id
                    map["card_password"]=findViewById<EditText>(R.id.et_code).text.toString()
                    userPresenter?.exchangeActivityCard(map,this)
                }else{
                    ToastUtil.showToastOne("请输入兑换码")
                }
            }

            findViewById<TextView>(R.id.tv_pay).setOnClickListener {
                XPopup.Builder(this)
                    .moveUpToKeyboard(false)
                    .enableDrag(true)
                    .asCustom(PayTypeSelectDialog(this, advertBean.price,object : OnEventListener {
                        override fun onMsgEvent(msg1: String, msg2: String) {
                            super.onMsgEvent(msg1, msg2)
                            // The dialog reports the chosen method in msg1: "0" selects Alipay and
                            // any other value selects WeChat, each sending the same activity id
                            // with its own pay_type.
                            if(msg1=="0"){
                                val map=HashMap<String, Any>()
                                map["activity_id"]=id
                                map["pay_type"]="alipay"
                                userPresenter?.payActivityOrderAlipay(map,this@AdvertActivity)

                            }else{
                                val map=HashMap<String, Any>()
                                map["activity_id"]=id
                                map["pay_type"]="wx"
                                userPresenter?.payActivityOrderWx(map,this@AdvertActivity)
                            }
                        }
                    })).show()
            }
        }
    }
    override fun onGetEvaluationOrActivityAliPayOrderInfoSuccess(result: String?) {
        super.onGetEvaluationOrActivityAliPayOrderInfoSuccess(result)
        if (null!=result){
            // The order string from the server goes to PayUtils as is; only success leads to
            // goCanyon, while the waiting and failure callbacks just show a toast and keep this
            // screen open.
            PayUtils.aliPayMethod(this,result,object : PayUtils.AliPayNotify{
                override fun success() {
                    goCanyon()
                }
                override fun loading() {
                    ToastUtil.showToastOne("支付等待中")
                }
                override fun failure() {
                    ToastUtil.showToastOne("支付失败")
                }
            })
        }else{
            ToastUtil.showToastOne("生成订单失败")
        }
    }
    override fun onGetEvaluationOrActivityWxOrderInfoSuccess(result: WxOrderBean?) {
        super.onGetEvaluationOrActivityWxOrderInfoSuccess(result)
        if (result!=null){
            // Same flow as the Alipay path but with a WxOrderBean, and with only success and
            // failure callbacks, no waiting state.
            PayUtils.wxPayMethod(this,result,object :PayUtils.WxPayNotify{
                override fun success() {
                    goCanyon()
                }

                override fun failure() {
                    ToastUtil.showToastOne("支付失败")
                }
            })
        }else{
            ToastUtil.showToastOne("生成订单失败")
        }
    }

    override fun onExchangeActivityCardSuccess() {
        super.onExchangeActivityCardSuccess()
        goCanyon()
    }
    /**
     * The back key does not dismiss this confirmation; confirming opens CanyonActivity, cancelling
     * does not, and both finish this screen.
     */
    private fun goCanyon(){
        XPopup.Builder(this)
            .dismissOnBackPressed(false)
            .asConfirm(
                "提示", "获取课程成功，是否去学习？", getString(R.string.cancel),"去学习", {
                    startActivity(Intent(this,CanyonActivity::class.java))
                    finish()
                }, {
                    finish()
                }, false).show()
    }
}
