/*
 * Records an MP4 video from the device camera into an app cache directory and returns its file
 * path to the calling activity. Creating the surface opens the camera and starts the preview, then
 * picks the frame rate and preview size that later configure the MediaRecorder. The start button
 * builds and starts the recorder. The stop button, or reaching the ten-minute limit, stops
 * recording, frees the recorder and camera, and asks whether to keep the file. Confirming returns
 * the path in the "videoPath" extra with result code 200, cancelling deletes the file, and both
 * then finish the activity.
 */
package com.drarivia.bdstudio.ui

import android.content.Intent
import android.database.Cursor
import android.hardware.Camera
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.view.SurfaceHolder
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.util.ToastUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

import kotlinx.android.synthetic.main.activity_recorder_video.*

import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.Comparator

/**
 * The activity registers itself as the surface callback and as the recorder's error and info
 * listener, so the camera and recorder lifecycle is driven from these overrides.
 */
class RecorderVideoActivity : AppCompatActivity(), SurfaceHolder.Callback, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    private val frontCamera = 0//1:前置，0:后置
    /**
     * Null until initCamera succeeds, and set back to null by releaseCamera, so the next
     * surfaceCreated or initRecorder opens it again.
     */
    private var mCamera: Camera? = null
    /**
     * Non-null from initRecorder until releaseRecorder; startRecording builds a new recorder only
     * while this is null.
     */
    private var mediaRecorder: MediaRecorder? = null
    private var mSurfaceHolder: SurfaceHolder? = null
    private var targetDir: String? = null
    /**
     * Empty until initRecorder sets it to "<cache dir>/<current millis>.mp4", so each recording
     * gets a new file name.
     */
    var localPath: String = ""
    /**
     * These defaults go to setVideoSize if handleSurfaceChanged finds no preview sizes.
     */
    private var previewWidth = 640
    private var previewHeight = 480
    /**
     * -1 means no rate was chosen, and initRecorder then skips setVideoFrameRate.
     */
    private var defaultVideoFrameRate = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recorder_video)

        mSurfaceHolder = mVideoView.holder
        // Registering the callback here makes surfaceCreated open the camera once the surface
        // exists.
        mSurfaceHolder?.addCallback(this)
        mSurfaceHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)

        btnStart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The buttons swap only when startRecording returns true; on failure the start
                // button stays usable.
                if (startRecording()) {

                    btnStart.visibility = View.INVISIBLE
                    btnStart.isEnabled = false

                    btnStop.visibility = View.VISIBLE
                    btnStop.isEnabled = true
                    // Resetting the base to now makes the chronometer count from zero for this
                    // recording.
                    chronometer.base = SystemClock.elapsedRealtime()
                    chronometer.start()
                }

            }

        })

        btnStop.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The stop button is disabled first so repeated taps don't call stopRecording
                // again while the dialog is built.
                btnStop.isEnabled = false
                stopRecording()
                chronometer.stop()

                btnStart.visibility = View.VISIBLE
                btnStart.isEnabled = true
                btnStop.visibility = View.INVISIBLE

                // The dialog ignores back presses and outside touches, so the user must pick one
                // of its two buttons.
                XPopup.Builder(this@RecorderVideoActivity)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asConfirm(
                        "提示",
                        "是否使用该录像",
                        "取消", "确定",
                        object : OnConfirmListener {
                            override fun onConfirm() {
                                // The result is set only when the file exists; otherwise
                                // confirming does nothing and the activity stays open.
                                if (localPath != null && File(localPath).exists()) {
                                    val intent = Intent()
                                    intent.putExtra("videoPath", localPath)
                                    // The caller receives 200 rather than RESULT_OK as the result
                                    // code.
                                    setResult(200, intent)
                                    finish()
                                }
                            }
                        },
                        object : OnCancelListener {
                            override fun onCancel() {
                                if (localPath != null) {
                                    val file = File(localPath)
                                    if (file.exists()) {
                                        // Cancelling removes the recording, so no file is left in
                                        // the cache directory.
                                        file.delete()
                                    }
                                }
                                finish()
                            }
                        },
                        false
                    )
                    .show()
            }

        })
    }

    /**
     * Stops the preview and releases the camera, and any exception is swallowed so onPause can
     * call this in any camera state.
     */
    private fun releaseCamera() {
        try {
            if (mCamera != null) {
                if (mCamera != null) {
                    mCamera!!.stopPreview()
                }
                if (mCamera != null) {
                    mCamera!!.release()
                }
                mCamera = null
            }
        } catch (ignored: Exception) {
        }

    }

    /**
     * Releases the recorder and clears the field, so the next startRecording runs initRecorder
     * again.
     */
    private fun releaseRecorder() {
        if (mediaRecorder != null) {

            if (mediaRecorder != null) {
                mediaRecorder!!.release()
            }
            mediaRecorder = null
        }
    }

    internal fun stopRecording() {
        if (mediaRecorder != null) {
            // Listeners are cleared before stop so that stopping can't call back into onError or
            // onInfo.
            mediaRecorder!!.setOnErrorListener(null)
            mediaRecorder!!.setOnInfoListener(null)
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // e.g. right after start; it is ignored, and the file may then be unusable.
                mediaRecorder!!.stop()
            } catch (e: RuntimeException) {
            }

        }
        releaseRecorder()

        // After this the preview is gone until a later surfaceCreated or initRecorder reopens the
        // camera.
        if (mCamera != null) {
            mCamera!!.stopPreview()
            releaseCamera()
        }
    }

    /**
     * Stops and frees everything and shows a toast; the buttons and chronometer are left as they
     * were.
     */
    override fun onError(mr: MediaRecorder?, what: Int, extra: Int) {
        stopRecording()
        ToastUtil.showToastOne("录制错误，停止录制")
    }

    override fun onInfo(mr: MediaRecorder?, what: Int, extra: Int) {
        // This code comes from the ten-minute limit set in initRecorder; other info codes are
        // ignored.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording()
            chronometer.stop()
            btnStart.visibility = View.VISIBLE
            btnStart.isEnabled = true
            btnStop.visibility = View.INVISIBLE

            chronometer.stop()

            if(localPath == null){
                return
            }
            // This is the same keep-or-delete dialog that the stop button shows.
            XPopup.Builder(this@RecorderVideoActivity)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asConfirm(
                    "提示",
                    "是否使用该录像",
                    "取消", "确定",
                    object : OnConfirmListener {
                        override fun onConfirm() {
                            if (localPath != null && File(localPath).exists()) {
                                val intent = Intent()
                                intent.putExtra("videoPath", localPath)
                                setResult(200, intent)
                                finish()
                            }
                        }
                    },
                    object : OnCancelListener {
                        override fun onCancel() {
                            if (localPath != null) {
                                val file = File(localPath)
                                if (file.exists()) {
                                    file.delete()
                                }
                            }
                            finish()
                        }
                    },
                    false
                )
                .show()

        }
    }

    override fun onPause() {
        super.onPause()
        // Both are freed on pause and their fields set to null, so the camera is reopened later
        // through initCamera.
        releaseRecorder()
        releaseCamera()
    }

    /**
     * Opens the camera if needed, attaches the preview, and then chooses the rate and size; a
     * failure shows a toast with the given code and leaves the activity open.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        if (mCamera == null) {
            if (!initCamera()) {
                showFailDialog(188)
                return
            }
        }
        try {
            mCamera!!.setPreviewDisplay(mSurfaceHolder)
            mCamera!!.startPreview()
            handleSurfaceChanged()
        } catch (e: Exception) {
            showFailDialog(197)
        }

    }

    /**
     * Only the holder is stored; the preview is not restarted for the new size.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        mSurfaceHolder = holder
    }


    override fun surfaceDestroyed(holder: SurfaceHolder) {

    }


    /**
     * frontCamera is 0, so camera 0 is opened. A RuntimeException, including the
     * NullPointerException from parameters!! when no camera was set, makes this return false.
     */
    private fun initCamera(): Boolean {
        try {
            mCamera = if (frontCamera == 0) {
                Camera.open(0)
            } else {
                Camera.open(1)
            }

            val parameters = if(mCamera!= null) mCamera!!.getParameters() else null

            mCamera?.lock()
            mSurfaceHolder = mVideoView.holder
            mSurfaceHolder?.addCallback(this)
            mSurfaceHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
            // A 90-degree rotation shows the preview upright in portrait and matches the 90-degree
            // orientation hint that initRecorder gives the back camera.
            mCamera?.setDisplayOrientation(90)
            // Continuous video focus is set only when listed as supported, because unsupported
            // parameters make setParameters throw.
            if (parameters!!.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            }
            mCamera?.parameters = parameters
            return true
        } catch (e: RuntimeException) {
            return false
        }

    }

    /**
     * Chooses defaultVideoFrameRate and the preview size that initRecorder passes to the recorder,
     * and finishes the activity when no camera is open.
     */
    private fun handleSurfaceChanged() {
        if (mCamera == null) {
            finish()
            return
        }
        var hasSupportRate = false
        val supportedPreviewFrameRates = mCamera!!.parameters.supportedPreviewFrameRates
        if (supportedPreviewFrameRates != null && supportedPreviewFrameRates.size > 0) {
            //Sort the list in ascending order
            Collections.sort(supportedPreviewFrameRates)

            //Use 15 fps if the preview supports it, otherwise the lowest supported rate
            for (i in supportedPreviewFrameRates.indices) {
                val supportRate = supportedPreviewFrameRates[i]
                if (supportRate != null && supportRate == 15) {
                    hasSupportRate = true
                }
            }
            // Example: supported rates [30, 15, 24] sort to [15, 24, 30], so 15 is used; [30, 24]
            // sorts to [24, 30], so 24 is used.
            defaultVideoFrameRate = if (hasSupportRate) 15 else supportedPreviewFrameRates[0]
        }

        // Prefer 640x480, otherwise take the middle of the sorted sizes
        //Get supported preview sizes
        val previewSizeList = getResolutionList(mCamera)
        if (previewSizeList != null && previewSizeList.size > 0) {
            // ResolutionComparator orders the sizes by height and then by width, in ascending
            // order.
            Collections.sort(previewSizeList, ResolutionComparator())

            var hasAppropriate = false
            for (i in previewSizeList.indices) {
                val size = previewSizeList[i]
                if (size != null && size.width == 640 && size.height == 480) {
                    previewWidth = size.width
                    previewHeight = size.height
                    hasAppropriate = true
                    break
                }
            }

            if (!hasAppropriate) {
                // The list is non-empty here, so size / 2 is always below size and the index is
                // size / 2: five sizes give index 2, the middle one, and four sizes give index 2,
                // the upper middle one.
                val size = previewSizeList[if (previewSizeList.size / 2 >= previewSizeList.size) previewSizeList.size - 1 else previewSizeList.size / 2]
                previewWidth = size.width
                previewHeight = size.height
            }
        }

    }

    /**
     * Returns false only when initRecorder fails. The listeners are set before start so that the
     * time limit and errors reach this activity.
     */
    private fun startRecording(): Boolean {
        if (mediaRecorder == null) {
            // The recorder is built and prepared only once. A second start reuses it until
            // stopRecording (or a failed prepare) sets it to null.
            if (!initRecorder()) {
                return false
            }
        }

        mediaRecorder!!.setOnInfoListener(this)
        mediaRecorder!!.setOnErrorListener(this)

        mediaRecorder!!.start()

        return true
    }

    /**
     * MediaRecorder needs this order: camera, sources, output format, encoders and size, output
     * file, and then prepare. Calling these out of order throws IllegalStateException.
     */
    private fun initRecorder(): Boolean {
        if (!isSdcardExist) {
            showNoSDCardDialog()
            return false
        }
        if (mCamera == null) {
            if (!initCamera()) {
                showFailDialog(307)
                return false
            }
        }
        mVideoView!!.visibility = View.VISIBLE

        // The preview stops before the camera goes to the recorder, which drives the preview
        // through setPreviewDisplay below.
        mCamera!!.stopPreview()
        mediaRecorder = MediaRecorder()
        // The camera must be unlocked before setCamera so MediaRecorder can take it over; it stays
        // with the recorder until releaseRecorder and releaseCamera run in stopRecording, onPause
        // or a failed prepare.
        mCamera!!.unlock()
        mediaRecorder!!.setCamera(mCamera)
        // Step 2: Set sources
        mediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.DEFAULT)
        mediaRecorder!!.setVideoSource(MediaRecorder.VideoSource.CAMERA)
        if (frontCamera == 1) {
            // The hint is written into the MP4 so players rotate the video: 270 degrees for the
            // front camera and 90 for the back one.
            mediaRecorder!!.setOrientationHint(270)
        } else {
            mediaRecorder?.setOrientationHint(90)
        }

        // Step 3: Set output format and encoders
        mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder?.setVideoEncoder(MediaRecorder.VideoEncoder.H264)

        mediaRecorder?.setVideoSize(previewWidth, previewHeight)
        // 5 * 1024 * 1024 = 5,242,880 bits per second.
        mediaRecorder?.setVideoEncodingBitRate(5 * 1024 * 1024)
        if (defaultVideoFrameRate != -1) {
            mediaRecorder?.setVideoFrameRate(defaultVideoFrameRate)
        }

        // The external cache is used when external storage is mounted, and the internal cache
        // otherwise.
        targetDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
            externalCacheDir!!.path else cacheDir.path
        localPath = "$targetDir/${System.currentTimeMillis()}.mp4"

        // Step 4: Set output file
        mediaRecorder?.setOutputFile(localPath)
        // 10 * 60 * 1000 = 600,000 ms; when this limit is reached, onInfo receives
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED.
        mediaRecorder?.setMaxDuration(10 * 60 * 1000)

        // Step 5: Set the preview output
        if (mediaRecorder != null) {
            mediaRecorder!!.setPreviewDisplay(mSurfaceHolder?.surface)
        }
        // Step 6: Prepare configured MediaRecorder
        try {
            mediaRecorder?.prepare()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            // Releasing both on a failed prepare sets both fields to null, so the next start
            // reopens the camera and builds a new recorder.
            releaseRecorder()
            releaseCamera()
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            releaseRecorder()
            releaseCamera()
            return false
        }

        return true
    }

    /**
     * handleSurfaceChanged passes a non-null camera, so getParameters is always called on a real
     * camera from there.
     */
    private fun getResolutionList(camera: Camera?): List<Camera.Size> {
        val parameters = if(camera!= null) camera.getParameters() else null
        return parameters!!.supportedPreviewSizes
    }

    /**
     * Example: 640x480 against 720x480 has equal heights, and 640 - 720 = -80 puts 640x480 first;
     * 1280x720 against 640x480 gives 720 - 480 = 240, so 1280x720 comes after.
     */
    class ResolutionComparator : Comparator<Camera.Size> {
        override fun compare(lhs: Camera.Size?, rhs: Camera.Size?): Int {
            return if (lhs?.height != rhs?.height)
                lhs!!.height - rhs!!.height
            else
                lhs!!.width - rhs!!.width
        }

    }

    /**
     * True only when the external storage state is MEDIA_MOUNTED, the same test that initRecorder
     * uses to choose the target directory.
     */
    val isSdcardExist: Boolean
        get() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    private fun showNoSDCardDialog() {
        ToastUtil.showToastOne("找不到内存卡")
    }

    private fun showFailDialog(code: Int) {
        // The code is appended directly to the message, so each caller's failure point can be told
        // apart.
        ToastUtil.showToastOne("打开设备失败$code")
    }

    /**
     * Returns the DATA column of the first row for the URI, or null when the URI or cursor is null
     * or the query returns no rows.
     */
    fun getRealPathFromURI(contentUri: Uri?): String? {
        var result: String? = null
        val proj = arrayOf(MediaStore.Video.Media.DATA)
        val cursor: Cursor? = if (contentUri != null) contentResolver.query(contentUri, proj, null, null, null) else null
        if (cursor!=null && cursor!!.moveToFirst()) {
            val column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
            result = cursor.getString(column_index)
        }
        cursor?.close()
        return result
    }
}
