/*
 * Shows a full-screen update prompt with the version title and release notes. Tapping update swaps
 * the text for a progress bar and downloads the APK into a cache directory with FileDownloader,
 * then starts installation when the download completes. Each download callback gets the nested
 * ViewHolder back from the task's tag and uses it to update the bar and the speed text. The task
 * id is kept so that dismiss can pause the download. The retry button sets a flag before
 * dismissing, so dismiss skips onDialogDismiss and the listener receives onEvent instead.
 */
package com.drarivia.bdstudio.ui.dialog

import android.content.Context
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.event.OnEventListener
import com.drarivia.bdstudio.util.DebounceClickListener
import com.drarivia.bdstudio.util.bindDebounceClickListener
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import com.lxj.xpopup.impl.FullScreenPopupView
import com.xuexiang.xupdate._XUpdate
import com.xuexiang.xupdate.utils.FileUtils

import java.io.File
import java.lang.ref.WeakReference

class AppUpdateDialog(
    context: Context,
    private val versionName:String,
    private val content:String?,
    private val downloadUrl:String,
    private val isForce: Boolean = false,
    private val eventListener: OnEventListener
):FullScreenPopupView(context) {
    /**
     * Set in the update click handler: the external cache directory when external storage is
     * mounted, otherwise the internal cache directory.
     */
    private var targetDir:String?=null
    /**
     * Full APK path built from targetDir. downloadApp and the install handlers dereference it with
     * !!, so they depend on the update click having set it first.
     */
    private var apkFilePath:String?=null
    /**
     * Id returned by FileDownloader start(). It stays 0 until a download starts, and dismiss
     * passes it to pause.
     */
    private var downloadTask:Int = 0
    /**
     * When true, dismiss skips onDialogDismiss because the retry handler reports through onEvent
     * instead.
     */
    private var isRetryClose=false
    override fun onCreate() {
        super.onCreate()
        // Reset on every creation so that a flag left over from an earlier retry does not suppress
        // the next dismiss callback.
        isRetryClose=false
        // For forced updates the close icon is hidden, so that button is not offered.
        findViewById<ImageView>(R.id.iv_closeDialog).visibility=if (isForce) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_title).text = "检测到新版本:${versionName}"
        // A null or empty content falls back to a fixed default description.
        findViewById<TextView>(R.id.tv_content).text = if (content.isNullOrEmpty()) "本次更新优化了内存占用，提升响应速度，推荐您进行更新" else content
        findViewById<TextView>(R.id.tv_update).bindDebounceClickListener(object : DebounceClickListener(){
            override fun onClick() {
                // Hides the update button and notes and shows the progress bar, speed text and
                // retry button in their place.
                findViewById<TextView>(R.id.tv_update).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_content).visibility = View.INVISIBLE
                findViewById<ProgressBar>(R.id.mProgressBar).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_speed).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_retry).visibility = View.VISIBLE
                // For example, with mounted external storage the APK goes to the external cache
                // path followed by /bdxx.apk.
                targetDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    context.externalCacheDir!!.path
                } else {
                    context.cacheDir.path
                }
                apkFilePath = "$targetDir/bdxx.apk"
                // Deletes any earlier APK at the same path before the new download starts.
                File(apkFilePath).delete()
                downloadApp()
            }
        })
        findViewById<ImageView>(R.id.iv_closeDialog).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        findViewById<TextView>(R.id.tv_retry).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // Set before dismiss() runs so that dismiss does not also fire onDialogDismiss.
                isRetryClose=true
                dismiss()
                if (eventListener!=null) {
                    eventListener.onEvent()
                }
            }
        })
    }



    /**
     * Builds and starts a FileDownloader task that writes straight to apkFilePath; the false flag
     * marks the path as a file, not a directory. The task is set to deliver at most 300 progress
     * callbacks, recompute speed at least 400 ms apart, always download anew, and retry once
     * automatically. The ViewHolder is attached with setTag so each callback can cast it back.
     */
    private fun downloadApp(){
        val reference = WeakReference<Context>(context)
        // With no detail text view, only the bar and the speed text are updated. Position 1 is the
        // number used in the holder's status messages.
        val holder = ViewHolder(reference, findViewById(R.id.mProgressBar), null, findViewById(R.id.tv_speed), 1)
        downloadTask = FileDownloader.getImpl().create(downloadUrl)
            .setPath(apkFilePath!!, false)
            .setCallbackProgressTimes(300)
            .setMinIntervalUpdateSpeed(400)
            .setForceReDownload(true)
            .setAutoRetryTimes(1)
            .setTag(holder)
            .setListener(object : FileDownloadSampleListener() {
                override fun pending(
                    task: BaseDownloadTask,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                    super.pending(task, soFarBytes, totalBytes)
                }

                override fun progress(
                    task: BaseDownloadTask,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                    super.progress(task, soFarBytes, totalBytes)
                    // The tag is the ViewHolder attached by setTag above.
                    val holder = task.tag as ViewHolder
                    // A total of -1 means the length is unknown, so the holder switches the bar to
                    // indeterminate.
                    holder.updateProgress(soFarBytes, totalBytes, task.speed)
                }

                override fun error(task: BaseDownloadTask, e: Throwable) {
                    super.error(task, e)
                    val holder = task.tag as ViewHolder
                    holder.updateError(e, task.speed)
                }

                override fun connected(
                    task: BaseDownloadTask,
                    etag: String?,
                    isContinue: Boolean,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                    super.connected(task, etag, isContinue, soFarBytes, totalBytes)
                    val holder = task.tag as ViewHolder
                    holder.updateConnected(etag, task.filename)
                }

                override fun paused(
                    task: BaseDownloadTask,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                    super.paused(task, soFarBytes, totalBytes)
                    val holder = task.tag as ViewHolder
                    holder.updatePaused(task.speed)
                }

                // Marks the download as finished, replaces the retry button with an install button
                // so installation can be started again, and also starts installation immediately.
                override fun completed(task: BaseDownloadTask) {
                    super.completed(task)
                    val holder = task.tag as ViewHolder
                    holder.updateCompleted(task)
                    findViewById<TextView>(R.id.tv_speed).text = "下载完成"
                    findViewById<TextView>(R.id.tv_retry).visibility=View.GONE
                    findViewById<TextView>(R.id.tv_install).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tv_install).setOnClickListener(object:View.OnClickListener{
                        override fun onClick(v: View?) {
                            installApk(apkFilePath!!)
                        }
                    })
                    //直接调用安装方法
                    installApk(apkFilePath!!)
                }

                override fun warn(task: BaseDownloadTask) {
                    super.warn(task)
                    val holder = task.tag as ViewHolder
                    holder.updateWarn()
                }
            })
            .start()
    }

    /**
     * Turns the path into a File and hands it to XUpdate's installer using the application-wide
     * context.
     */
    internal fun installApk(path: String?) {
        _XUpdate.startInstallApk(GLOBAL_CONTEXT, FileUtils.getFileByPath(path!!)!!)
    }

    /**
     * Holds the views that download callbacks update. detailTv and filenameTv are optional and
     * skipped when null; position only labels status messages.
     */
    internal class ViewHolder(private val weakReferenceContext: WeakReference<Context>?, private val pb: ProgressBar, private val detailTv: TextView?, private val speedTv: TextView, private val position: Int) {
        var filenameTv: TextView? = null

        private fun updateSpeed(speed: Int) {
            // Shows the task speed as a KB/s figure, for example 512 becomes "512KB/s".
            speedTv.text = String.format("%dKB/s", speed)
        }

        fun updateProgress(sofar: Int, total: Int, speed: Int) {
            // FileDownloader reports -1 when the server gives no length. In that case the bar
            // stays indeterminate instead of being given a max.
            if (total == -1) {
                pb.isIndeterminate = true
            } else {
                pb.max = total
                pb.progress = sofar
            }
            updateSpeed(speed)
            if (detailTv != null) {
                detailTv.text = String.format("sofar: %d total: %d", sofar, total)
            }
        }

        fun updatePending(task: BaseDownloadTask) {
            filenameTv?.text = task.filename
        }

        fun updatePaused(speed: Int) {
            toast(String.format("paused %d", position))
            updateSpeed(speed)
            pb.isIndeterminate = false
        }

        fun updateConnected(etag: String?, filename: String?) {
            filenameTv?.text = filename
        }

        fun updateWarn() {
            toast(String.format("warn %d", position))
            pb.isIndeterminate = false
        }

        fun updateError(ex: Throwable, speed: Int) {
            toast(String.format("error %d %s", position, ex))
            updateSpeed(speed)
            pb.isIndeterminate = false
            ex.printStackTrace()
        }

        /**
         * Fills the bar to its final size using the task's int byte counts and clears the
         * indeterminate state left by unknown-length progress.
         */
        fun updateCompleted(task: BaseDownloadTask) {
            toast(String.format("completed %d %s", position, task.targetFilePath))
            if (detailTv != null) {
                detailTv.text = String.format("sofar: %d total: %d", task.smallFileSoFarBytes, task.smallFileTotalBytes)
            }
            updateSpeed(task.speed)
            pb.isIndeterminate = false
            pb.max = task.smallFileTotalBytes
            pb.progress = task.smallFileSoFarBytes
        }


        private fun toast(msg: String) {
            weakReferenceContext?.get()
        }
    }

    /**
     * Pauses the download by its stored id. If no download was started, the id is still 0.
     */
    override fun dismiss() {
        super.dismiss()
        if (!isRetryClose){
            eventListener?.onDialogDismiss()
        }
        FileDownloader.getImpl().pause(downloadTask);
    }



    /**
     * Inflates dialog_update, which holds every view looked up in onCreate.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_update
    }
}
