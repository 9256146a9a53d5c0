package com.drarivia.bdstudio.wxapi

import android.app.Activity
import android.os.Bundle
import com.drarivia.bdstudio.util.PayUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat opens this screen with the payment result. It reports the result to the notify that
 * PayUtils.wxPayMethod set, then closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        var notify: PayUtils.WxPayNotify? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent that is not from WeChat has nothing to handle.
        if (!WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        if (resp?.errCode == BaseResp.ErrCode.ERR_OK) notify?.success() else notify?.failure()
        finish()
    }
}
