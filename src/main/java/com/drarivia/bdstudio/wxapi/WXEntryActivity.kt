package com.drarivia.bdstudio.wxapi

import android.app.Activity
import android.os.Bundle
import com.blankj.rxbus.RxBus
import com.drarivia.bdstudio.bean.WeiXinBean
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat opens this screen with the result of a login or share request. A granted login posts its
 * code on "wxLogin" for LoginActivity; everything else just closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app id LoginActivity uses for the login request.
        if (!WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && resp.code != null) {
            RxBus.getDefault().post(WeiXinBean(resp.code), "wxLogin")
        }
        finish()
    }
}
