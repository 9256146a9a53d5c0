/*
 * Shows a page in an X5 web view with a title bar, a loading popup and an optional WeChat share
 * menu. init reads the extras, loads the page and registers the bridge handler. initDelay opens
 * the loading popup, which stays up until the page calls onLoadWebPageFinished through the bridge.
 * The share button registers with WeChat once and sends a webpage message, built from the user id
 * and pointId, to a chat or to the timeline. onDestroy removes the bridge handler, destroys the
 * web view and unregisters the WeChat receiver.
 */
package com.drarivia.bdstudio.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.TextView

import com.drarivia.bdstudio.BaseActivity
import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.util.getBitmapBytes
import com.drarivia.bdstudio.util.getUserId
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnSelectListener
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.WebSettings
import com.ycbjie.webviewlib.base.X5WebChromeClient
import com.ycbjie.webviewlib.base.X5WebViewClient
import com.ycbjie.webviewlib.bridge.DefaultHandler
import com.ycbjie.webviewlib.inter.BridgeHandler
import com.ycbjie.webviewlib.inter.CallBackFunction
import com.ycbjie.webviewlib.inter.InterWebListener
import com.ycbjie.webviewlib.utils.X5LogUtils
import com.ycbjie.webviewlib.view.X5WebView
import kotlinx.android.synthetic.main.activity_only_web.*

class OnlyWebActivity : BaseActivity(), InterWebListener {
    private var x5WebViewClient: X5WebViewClient? = null
    private var x5WebChromeClient: X5WebChromeClient? = null

    // Created on the first share tap by regToWx; share sends nothing while it is null.
    private var api: IWXAPI? = null
    private var isWXAppInstalled: Boolean = true
    // Set only when WeChat is installed, so onDestroy unregisters only what regToWx registered.
    private var receiver: BroadcastReceiver? = null
    private var url: String = ""
    private var title: String = ""
    private var webType: String = "0"
    private var pointId: String = ""

    override fun setView(): Int = R.layout.activity_only_web

    override fun init() {
        // toString on a null String? gives the text "null", so a missing extra leaves url as
        // "null" rather than empty. A missing webType becomes "null" too, which does not equal
        // "0", so the share icon stays visible.
        url = intent.extras?.getString("url").toString()
        title = intent.extras?.getString("title").toString()
        pointId = intent.extras?.getString("point_id").toString()
        webType = intent.getStringExtra("webType").toString()

        val tv_title: TextView = findViewById(R.id.tv_title)
        tv_title.setText(title)
        val canyonBack: ImageView = findViewById(R.id.iv_canyonBack)
        canyonBack.setOnClickListener {
            finish()
        }
        if (webType == "0") {
            val shareImg: ImageView = findViewById(R.id.iv_share)
            shareImg.setVisibility(View.GONE)
        }
        Log.e("hone", url)
        mWebView.loadUrl(url)
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        mWebView.getBackground().setAlpha(1)
        // Connects the view's own chrome and view clients to this activity as their
        // InterWebListener; all the listener callbacks below are empty.
        initWebView()
        mWebView.settings.let {
            it.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN//自适应屏幕
            it.setSupportZoom(false)//禁止缩放
        }
        initWebViewBridge()
    }

    private fun initWebView() {
        x5WebChromeClient = mWebView.x5WebChromeClient
        x5WebViewClient = mWebView.x5WebViewClient
        x5WebViewClient?.setWebListener(this)
        x5WebChromeClient?.setWebListener(this)
    }

    override fun initDelay() {
        super.initDelay()
        // Dismissed only by the page's onLoadWebPageFinished bridge call or by onDestroy, so a
        // page that never makes the call leaves the popup showing.
        showLoadingWindow()
        X5LogUtils.setIsLog(false)
        iv_share.setOnClickListener {
            regToWx()

            XPopup.Builder(this)
                    .isDarkTheme(false)
                    .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                    .asCenterList("分享", arrayOf("分享到微信聊天", "分享到微信朋友圈", "取消"), OnSelectListener { position, _ ->
                        when (position) {
                            0 -> share(false)
                            1 -> share(true)
                        }
                    })
                    .show()

        }
    }

    @JavascriptInterface
    fun initWebViewBridge() {
        // Bridge messages without a registered name go to DefaultHandler; only
        // onLoadWebPageFinished is handled here, and its data and callback are ignored.
        mWebView.setDefaultHandler(DefaultHandler())
        mWebView.registerHandler("onLoadWebPageFinished", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                removeLoadingWindow()
            }

        })
    }

    // Works once per activity because the null check on api returns early on later taps. When
    // WeChat is not installed, api is still kept, so later taps do not check again.
    fun regToWx() {
        if (api != null) {
            return
        }
        api = WXAPIFactory.createWXAPI(GLOBAL_CONTEXT, "YOUR_WX_APP_ID", true)
        isWXAppInstalled = api!!.isWXAppInstalled

        if (isWXAppInstalled) {
            api?.registerApp("YOUR_WX_APP_ID")
            // Registers the app again each time WeChat broadcasts ACTION_REFRESH_WXAPP.
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    api?.registerApp("YOUR_WX_APP_ID")
                }
            }
            registerReceiver(receiver, IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP))
        }
    }

    fun share(isFriendcircle: Boolean) {
        var webObj = WXWebpageObject()
        webObj.webpageUrl = " http://share.example/worksShow?id=${com.drarivia.bdstudio.util.getUserId()}&pointId=${pointId}"
        var msg = WXMediaMessage(webObj)
        msg.title = "课程学习报告"
        msg.description = ""

        val options = BitmapFactory.Options()
        // Decodes the launcher icon at half its width and height, a quarter of the pixels, to use
        // as the message thumbnail.
        options.inSampleSize = 2

        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher, options)
        msg.thumbData = getBitmapBytes(bitmap, false)

        val req = SendMessageToWX.Req().apply {
            // The current time in milliseconds gives each request its own transaction string.
            transaction = System.currentTimeMillis().toString()
            message = msg
            // true sends to the timeline and false to a single chat.
            scene = if (isFriendcircle) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        }

        api?.sendReq(req)
    }

    override fun startProgress(newProgress: Int) {
    }

    override fun hindProgressBar() {
    }

    override fun onPageFinished(url: String?) {
    }

    override fun showTitle(title: String?) {
    }

    override fun showErrorView(type: Int) {
    }

    private var loadingPopup: LoadingPopupView? = null
    private fun showLoadingWindow() {
        if (loadingPopup == null) {
            loadingPopup = XPopup.Builder(this)
                    .asLoading("正在加载中").show() as LoadingPopupView
        } else {
            loadingPopup!!.show()
        }
    }

    private fun removeLoadingWindow() {
        // There is nothing to dismiss if showLoadingWindow has never run.
        if (loadingPopup == null) {
            return
        }
        loadingPopup!!.dismiss()
    }

    override fun onDestroy() {
        mWebView?.unregisterHandler("onLoadWebPageFinished")
        if (mWebView != null) mWebView?.destroy()
        // Setting receiver to null after unregistering means it is unregistered at most once.
        receiver?.let {
            unregisterReceiver(it)
            receiver = null
        }
        super.onDestroy()
        removeLoadingWindow()
    }

}
