/*
 * Shares a web page link to WeChat chat or Moments. The constructor registers the app with WeChat
 * once. If WeChat is installed, it also listens for the refresh broadcast so it can register
 * again. showShareDialog offers the two targets in a popup and passes the choice to share, which
 * builds the message with a launcher-icon thumbnail and sends it through the shared api.
 */
package com.drarivia.bdstudio.util

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.lxj.xpopup.XPopup
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class ShareUtil {
    private var api: IWXAPI? = null
    private var isWXAppInstalled = true
    private var receiver: BroadcastReceiver? = null

    init {
        regToWx()
    }

    private fun regToWx() {
        if (api != null) return
        api = WXAPIFactory.createWXAPI(GLOBAL_CONTEXT, "YOUR_WX_APP_ID", true)
        // Checked only once, at construction. showShareDialog relies on this cached value, so
        // WeChat installed later is not seen by this instance.
        isWXAppInstalled = api!!.isWXAppInstalled
        if (isWXAppInstalled) {
            api?.registerApp("YOUR_WX_APP_ID")
            // 将该app注册到微信
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    api?.registerApp("YOUR_WX_APP_ID")
                }
            }
            GLOBAL_CONTEXT.registerReceiver(receiver, IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP))
        }

    }

    fun showShareDialog(context: Activity, url: String, title: String, desc: String) {
        if (!isWXAppInstalled) {
            ToastUtil.showToastOne("未安装微信")
            return
        }
        // Position 0 shares to chat and position 1 to Moments. The third item matches neither
        // branch and only closes the list.
        XPopup.Builder(context).isDarkTheme(false).asCenterList(
            "分享", arrayOf(
                "分享到微信聊天",
                "分享到微信朋友圈",
                "取消"
            )
        ) { position, _ ->
            if (position == 0) share(false, url, title, desc)
            else if (position == 1) share(true, url, title, desc)
        }
            .show()

    }

    private fun share(isFriendCircle: Boolean, url: String, title: String, desc: String) {
        val webpage = WXWebpageObject();
        webpage.webpageUrl = url;
        val msg = WXMediaMessage(webpage)
        msg.title = title;
        msg.description = desc;
        val options = BitmapFactory.Options()
        // A sample size of 2 decodes the icon at half width and half height, a quarter of the
        // pixels, which keeps the thumbnail small.
        options.inSampleSize = 2
        val bmp = BitmapFactory.decodeResource(GLOBAL_CONTEXT.resources, R.mipmap.ic_launcher, options);
        msg.thumbData = getBitmapBytes(bmp, false)
        val req = SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction tag for this request.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg;
        req.scene =
            if (isFriendCircle) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession;
        api?.sendReq(req);
    }
}
