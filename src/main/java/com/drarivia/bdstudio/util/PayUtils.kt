/*
 * Starts Alipay and WeChat payments and reports their outcome to caller-supplied listeners. For
 * Alipay, aliPayMethod stores the listener, runs the blocking PayTask on a new thread and posts
 * the raw result map to mHandler. mHandler parses that map with AlipayPayResult and calls success,
 * loading or failure. For WeChat, wxPayMethod builds a PayReq from a server-issued order and hands
 * the listener to WXPayEntryActivity before sending.
 */
package com.drarivia.bdstudio.util

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.drarivia.bdstudio.bean.WxOrderBean
import com.drarivia.bdstudio.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class PayUtils {
    companion object {
        /**
         * Only one Alipay listener is held at a time, so a second payment started before the first
         * returns replaces it. aliPayMethod sets it and mHandler reads it.
         */
        private var aliPayNotify: AliPayNotify? = null
        private var SDK_PAY_FLAG = 1
        /**
         * Built without an explicit Looper, so it binds to the thread that first initializes the
         * companion and delivers results there. Returning false leaves the message unconsumed.
         */
        private val mHandler = Handler { msg ->
            if (msg.what == SDK_PAY_FLAG) {
                val payResult = AlipayPayResult(msg.obj as Map<String, String>)
                val resultStatus = payResult.resultStatus

                // Status "9000" maps to success and "8000" to loading. Any other value, including
                // a missing status, maps to failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    aliPayNotify!!.success()
                } else if (TextUtils.equals(resultStatus, "8000")) {
                        aliPayNotify!!.loading()
                } else {
                    aliPayNotify!!.failure()
                }
            }
            false
        }

        fun aliPayMethod(aty: Activity, orderInfo: String, notify: AliPayNotify){
            aliPayNotify = notify
            val payRunnable = Runnable {
                val alipay = PayTask(aty)
                // payV2 blocks until the Alipay flow returns, which is why it runs off the calling
                // thread.
                val result = alipay.payV2(orderInfo, true)

                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = result
                mHandler.sendMessage(msg)
            }
            val payThread = Thread(payRunnable)
            payThread.start()
        }

        fun wxPayMethod(context: Context, wxResultBean: WxOrderBean, wxPayNotify: WxPayNotify){
            val api = WXAPIFactory.createWXAPI(context, null)
            api.registerApp("YOUR_WX_APP_ID")
            // Assigned before sendReq so the listener is already in place when a response can come
            // back.
            WXPayEntryActivity.notify = wxPayNotify
            //判断微信是否安装
            if (api.wxAppSupportAPI >= 0x22000001){
                //支付请求
                val wxpayReq = PayReq();
                wxpayReq.appId = wxResultBean.data.appid;
                wxpayReq.partnerId = wxResultBean.data.partnerid;
                wxpayReq.prepayId = wxResultBean.data.prepayid;
                wxpayReq.nonceStr = wxResultBean.data.noncestr;
                wxpayReq.timeStamp = wxResultBean.data.timestamp;
                wxpayReq.packageValue = "Sign=WXPay";
                wxpayReq.sign = wxResultBean.data.sign;
                api.sendReq(wxpayReq);

            }else{
                ToastUtil.showToastOne("您未安装微信或者安装的版本过低，不支持微信支付");
            }
        }


    }

    interface AliPayNotify{
        fun success()
        fun failure()
        fun loading()
    }
    interface WxPayNotify{
        fun success()
        fun failure()
    }

    class AlipayPayResult {
        var resultStatus: String? = null
            private set
        var result: String? = null
            private set
        var memo: String? = null
            private set

        /**
         * Keys other than resultStatus, result and memo are ignored, and a null map leaves all
         * three fields null.
         */
        constructor(rawResult: Map<String, String>?) {
            if (rawResult == null) {
                return
            }
            for (key in rawResult.keys) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult[key]
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult[key]
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult[key]
                }
            }
        }

        override fun toString(): String {
            val sb = StringBuilder()
            sb.append("resultStatus={").append(resultStatus).append("};")
                .append("memo={").append(memo).append("};")
                .append("result={").append(result).append("}")
            return sb.toString()
        }
    }
}
