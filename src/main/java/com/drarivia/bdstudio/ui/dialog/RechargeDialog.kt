/*
 * Shows a full-screen grid of recharge items with the coin balance, and runs a payment for the
 * tapped item. A tap opens PayTypeSelectDialog with the item's price. Its reply picks the Alipay
 * or WeChat order request sent through OrderPresenter, and the order data that comes back through
 * the OrderView callbacks is handed to PayUtils. While the dialog exists, the balance text is
 * updated from RxBus events tagged "getBalance", and the subscription is dropped in onDestroy.
 */
package com.drarivia.bdstudio.ui.dialog

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.adapter.RechargeItemAdapter
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.RechargeHistoryBean
import com.drarivia.bdstudio.bean.RechargeItemBean
import com.drarivia.bdstudio.bean.WxOrderBean
import com.drarivia.bdstudio.event.OnEventListener
import com.drarivia.bdstudio.presenter.OrderPresenter
import com.drarivia.bdstudio.presenter.OrderView
import com.drarivia.bdstudio.ui.RechargeHistoryActivity
import com.drarivia.bdstudio.util.PayUtils
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.getCoinNum
import com.blankj.rxbus.RxBus
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.FullScreenPopupView

import java.math.BigDecimal

class RechargeDialog(
    var activity: Activity,
    list: List<RechargeItemBean>,
    private val onEventListener: OnEventListener,
) : FullScreenPopupView(activity), OrderView {

    private var adapter: RechargeItemAdapter? = null
    /**
     * A copy of the constructor list; item clicks read prices, ids and titles from it by position.
     */
    var list: ArrayList<RechargeItemBean> = ArrayList(list)
    var presenter: OrderPresenter? = null

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.iv_closeDialog).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_rechargeHistory).setOnClickListener {
            activity.startActivity(Intent(activity, RechargeHistoryActivity::class.java))
        }
        findViewById<TextView>(R.id.tv_coinBalance).text = getCoinNum()
        // The dialog passes itself as the OrderView, so order responses arrive in the
        // onGet...OrderInfoSuccess overrides below.
        presenter = OrderPresenter(this)
        adapter = RechargeItemAdapter(list)
        // Four items per row.
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            GridLayoutManager(GLOBAL_CONTEXT, 4)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
        adapter?.notifyDataSetChanged()
        // The price is divided by 100 before it is shown, e.g. an item_price of 650 becomes "6.5"
        // and 600 becomes "6". The position is captured, so the later pay choice refers to the
        // same item.
        adapter?.setOnItemClickListener { adapter, view, position ->

            XPopup.Builder(context)
                .moveUpToKeyboard(false)
                .enableDrag(true)
                .asCustom(
                    PayTypeSelectDialog(context,
                        BigDecimal(list[position].item_price).divide(
                            BigDecimal(100)).toString(), object : OnEventListener {
                            override fun onEvent() {
                                super.onEvent()
                            }

                            override fun onMsgEvent(msg1: String, msg2: String) {
                                super.onMsgEvent(msg1, msg2)
                                // PayTypeSelectDialog reports its index as a string: "0" maps to
                                // pay_type alipay and every other value maps to wx. Both requests
                                // carry the item id, with its title as body.
                                if (msg1 == "0") {
                                    //阿里支付
                                    val params = HashMap<String, Any>()
                                    params["item_id"] = list[position].id
                                    params["pay_type"] = "alipay"
                                    params["body"] = list[position].item_title
                                    presenter?.getAliPayOrderInfo(params, activity)
                                } else {
                                    //微信支付
                                    val params = HashMap<String, Any>()
                                    params["item_id"] = list[position].id
                                    params["pay_type"] = "wx"
                                    params["body"] = list[position].item_title
                                    presenter?.getWxOrderInfo(params, activity)
                                }
                            }

                            override fun onVarargBack(vararg args: String) {
                                super.onVarargBack(*args)
                            }

                            override fun onDialogDismiss() {
                                super.onDialogDismiss()
                            }
                        })
                )
                .show()
        }
        // Registered against this dialog object, matching the unregister(this) in onDestroy; each
        // message replaces the balance text as it is.
        RxBus.getDefault().subscribe(this, "getBalance", object : RxBus.Callback<String>() {
            override fun onEvent(msg: String) {
                findViewById<TextView>(R.id.tv_coinBalance).text = msg
            }
        })
    }

    /**
     * The history and item-list callbacks only defer to the interface defaults; this dialog shows
     * no history and keeps the item list it was built with.
     */
    override fun onGetRechargeHistoryListSuccess(bean: BaseListBean<RechargeHistoryBean>?) {
        super.onGetRechargeHistoryListSuccess(bean)
    }

    override fun onGetRechargeItemListFailed() {
        super.onGetRechargeItemListFailed()
    }

    override fun onGetRechargeItemListSuccess(list: ArrayList<RechargeItemBean>?) {
        super.onGetRechargeItemListSuccess(list)
    }

    override fun onGetAliPayOrderInfoSuccess(data: String?) {
        super.onGetAliPayOrderInfoSuccess(data)
        // With null order data, no payment starts and nothing is shown.
        if (data != null) {
            PayUtils.aliPayMethod(activity, data, object : PayUtils.AliPayNotify {
                override fun success() {
                    ToastUtil.showToastOne("支付成功")
                    // After a successful payment this posts on the "refreshBalance" tag; the shown
                    // balance changes only when a "getBalance" message reaches the subscriber in
                    // onCreate.
                    RxBus.getDefault().post("any Str", "refreshBalance")
                }

                // The pending state only shows a toast; the balance is not refreshed here.
                override fun loading() {
                    ToastUtil.showToastOne("支付等待中")
                }

                override fun failure() {
                    ToastUtil.showToastOne("支付失败")
                }

            })
        }
    }

    override fun onGetWxOrderInfoSuccess(data: WxOrderBean?) {
        super.onGetWxOrderInfoSuccess(data)
        // Same null rule as the Alipay path; the WeChat notifier has only success and failure
        // outcomes.
        if (data != null) {
            PayUtils.wxPayMethod(activity, data, object : PayUtils.WxPayNotify {
                override fun success() {
                    ToastUtil.showToastOne("支付成功")
                    RxBus.getDefault().post("any Str", "refreshBalance")
                }

                override fun failure() {
                    ToastUtil.showToastOne("支付失败")
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_recharge
    }
}
