package com.drarivia.bdstudio

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import com.drarivia.bdstudio.ui.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File

/**
 * The README's start command: Robolectric plays the host. It starts the replacement server, launches the app
 * through its launcher intent (the Application class first), lets the splash video end, then prints the
 * screen's visible texts and writes target/start.png. Not a test (surefire does not pick up this name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = StubServer().apply { start() }
        try {
            val app = RuntimeEnvironment.getApplication()
            // The user allows what the app asks for at start.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val activity = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // The device's player reaches the end of the splash video.
            shadowOf(activity.findViewById<VideoView>(R.id.videoView)).onCompletionListener.onCompletion(null)
            shadowOf(Looper.getMainLooper()).idle()
            val root = activity.window.decorView
            println("== ${activity.javaClass.simpleName} ==")
            visibleTexts(root).forEach { println(it) }
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/start.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen written to ${png.absolutePath}")
        } finally {
            server.stop()
        }
    }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
