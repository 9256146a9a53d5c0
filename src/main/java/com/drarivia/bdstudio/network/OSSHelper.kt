/*
 * Uploads to object storage through the Alibaba OSS SDK and builds the object keys. getOSSClient
 * makes a new client from temporary STS credentials on each call. uploadAudio uses that client
 * with a key from getAudioObjectKey, deletes the local file on success and on failure, and reports
 * back on the UI thread. Each key builder follows one pattern: a folder prefix, the current date,
 * epoch seconds joined to the user id, an optional suffix and a fixed extension.
 */
package com.drarivia.bdstudio.network

import android.app.Activity
import android.content.Context
import android.text.format.DateFormat
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.bean.OSSTokenBean
import com.drarivia.bdstudio.util.ToastUtil
import com.drarivia.bdstudio.util.getUserId
import java.io.File
import java.util.Date

object OSSHelper {
    /**
     * The client uses 15000 ms connect and socket timeouts, up to five concurrent requests and two
     * retries on error; the endpoint comes from the oss_endpoint string resource.
     */
    fun getOSSClient(context: Context, accessKeyId: String, accessKeySecret: String, securityToken: String): OSS {
        val provider = OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken)
        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000
        conf.socketTimeout = 15 * 1000
        conf.maxConcurrentRequest = 5
        conf.maxErrorRetry = 2
        return OSSClient(context, context.getString(R.string.oss_endpoint), provider, conf)
    }

    /** Uploads a recorded .amr (then deletes it); [done] gets its public URL on the UI thread. */
    fun uploadAudio(activity: Activity, token: OSSTokenBean, path: String, time: Int, done: (String) -> Unit) {
        // The recording time becomes the key suffix, so time 7 gives
        // audio/<date>/<seconds><userId>_7.amr.
        val key = getAudioObjectKey(time.toString())
        getOSSClient(activity, token.accessKeyId, token.accessKeySecret, token.securityToken).asyncPutObject(
            PutObjectRequest("example-bucket", key, path), object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    // The local file is deleted on success and on failure alike, so a failed
                    // upload cannot be retried from the same path.
                    File(path).delete()
                    // The URL is the file_host string with the key appended directly; no separator
                    // is added here.
                    activity.runOnUiThread { done(activity.getString(R.string.file_host) + key) }
                }

                override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                    File(path).delete()
                    // On failure done is never called, so the caller learns of it only through the
                    // toast.
                    activity.runOnUiThread { ToastUtil.showToastOne("上传录音失败") }
                }
            })
    }

    private val dateString: String
        get() = DateFormat.format("yyyyMMdd", Date()).toString()

    fun getHeaderImageObjectKey(appendText: String? = null): String {
        // Epoch milliseconds divided by 1000 give whole seconds, so 1234567890123 becomes
        // 1234567890; the user id is then appended with no separator.
        val timeStamp = (System.currentTimeMillis() / 1000).toString() + getUserId()
        return if (appendText == null) {
            String.format("avatar/%s/%s.jpg", dateString, timeStamp)
        } else {
            // Image keys join appendText straight onto the timestamp, whereas audio and video keys
            // put an underscore before it.
            String.format("avatar/%s/%s%s.jpg", dateString, timeStamp, appendText)
        }
    }

    fun getImageObjectKey(appendText: String? = null): String {
        val timeStamp = (System.currentTimeMillis() / 1000).toString() + getUserId()
        return if (appendText == null) {
            String.format("mobileimage/%s/%s.jpg", dateString, timeStamp)
        } else {
            String.format("mobileimage/%s/%s%s.jpg", dateString, timeStamp, appendText)
        }
    }

    fun getAudioObjectKey(appendText: String? = null): String {
        val timeStamp = (System.currentTimeMillis() / 1000).toString() + getUserId()
        return if (appendText == null) {
            String.format("audio/%s/%s.amr", dateString, timeStamp)
        } else {
            String.format("audio/%s/%s_%s.amr", dateString, timeStamp, appendText)
        }
    }

    fun getVideoObjectKey(appendText: String? = null): String {
        val timeStamp = (System.currentTimeMillis() / 1000).toString() + getUserId()
        return if (appendText == null) {
            String.format("video/%s/%s.mp4", dateString, timeStamp)
        } else {
            String.format("video/%s/%s_%s.mp4", dateString, timeStamp, appendText)
        }
    }
}
