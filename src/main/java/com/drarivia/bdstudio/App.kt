package com.drarivia.bdstudio

import android.app.Application
import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.drarivia.bdstudio.util.ParamUtil
import com.drarivia.bdstudio.util.ToastUtil
import com.liulishuo.filedownloader.FileDownloader

/**
 * The application context, set once in App.onCreate before any activity or service runs.
 */
lateinit var GLOBAL_CONTEXT: Context

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        GLOBAL_CONTEXT = this
        ToastUtil.init(this)
        // Screens longer than 1.9:1 (18:9 and taller) get the full-screen layouts and videos. The
        // real size is used so a navigation bar does not hide a tall screen.
        val dm = DisplayMetrics()
        (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay?.getRealMetrics(dm)
        val shortSide = minOf(dm.widthPixels, dm.heightPixels)
        ParamUtil.IS_FULL_SCREEN_DEVICE =
            shortSide > 0 && maxOf(dm.widthPixels, dm.heightPixels).toFloat() / shortSide > 1.9f
        FileDownloader.setup(this)
    }
}
