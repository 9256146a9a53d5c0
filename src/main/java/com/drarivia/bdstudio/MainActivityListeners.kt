package com.drarivia.bdstudio

import android.app.Activity
import android.content.Intent
import android.view.View
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.drarivia.bdstudio.event.DialogDismissListener
import com.drarivia.bdstudio.event.OnEventListener
import com.drarivia.bdstudio.ui.EvaluatingBuyActivity
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.clearUserInfo
import com.drarivia.bdstudio.util.setGuideShowedMain
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import permissions.dispatcher.PermissionRequest
import top.zibin.luban.CompressionPredicate

// Listeners used by MainActivity.

/** The child-mode logout button: the stored user data is cleared, as Settings' logout does. */
class LoginOutClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        clearUserInfo()
        activity.loginOut()
    }
}

/** Opens the evaluation purchase screen. */
class EvaluatingClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(activity, EvaluatingBuyActivity::class.java))
    }
}

/** The home guide counts as seen once it closes. */
class GuideDialogDismissListener : DialogDismissListener {
    override fun onEndListener() {
        setGuideShowedMain()
    }
}

/** Luban compresses every picture except GIFs, which would lose their animation. */
object ImageCompressFilter : CompressionPredicate {
    override fun apply(path: String): Boolean {
        return !path.lowercase().endsWith(".gif")
    }
}

/**
 * Result of the header image upload. OSS calls back on a worker thread, so both branches move to
 * the UI thread.
 */
class OssUploadCallback(private val activity: MainActivity) : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
        activity.runOnUiThread { activity.setUserHeader() }
    }

    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
        clientException?.printStackTrace()
        activity.runOnUiThread {
            activity.removeLoadingWindow()
            ToastUtil.showToastOne("上传头像失败")
        }
    }
}

/** Confirm on the permission rationale goes on to the system prompt. */
class RationaleConfirmListener(private val request: PermissionRequest) : OnConfirmListener {
    override fun onConfirm() {
        request.proceed()
    }
}

/** Cancel on the permission rationale counts as a denial. */
class RationaleCancelListener(private val request: PermissionRequest) : OnCancelListener {
    override fun onCancel() {
        request.cancel()
    }
}

/** RechargeDialog reports nothing MainActivity needs; the balance refreshes over RxBus. */
class RechargeEventListener : OnEventListener
