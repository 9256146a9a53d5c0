/*
 * Runs the home screen's startup chain and the avatar change end to end under Robolectric, against
 * the stub server. The update tests publish a newer version in the server's catalogue before login
 * and follow the update popup. One of them binds FileDownloader's services by hand, so the
 * download runs and ends in an install intent that is read back through the app's content
 * resolver. The advert and continue-learning tests seed ownership and progress, then check the
 * intents their popups start. The avatar tests go through avatarMenu, a gallery or camera result
 * fed back with receiveResult, crop (which runs UCropActivity on the intent MainActivity started)
 * and avatarSaved (which follows the upload to the server, the preferences and the home screen).
 */
package com.drarivia.bdstudio.home

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarivia.bdstudio.MainActivity
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.waitFor
import com.drarivia.bdstudio.waitForPicture
import com.drarivia.bdstudio.home.Home.popup
import com.drarivia.bdstudio.home.Home.popupWith
import com.drarivia.bdstudio.network.RetrofitHelper
import com.drarivia.bdstudio.ui.AdvertActivity
import com.drarivia.bdstudio.ui.LevelDetailActivity
import com.liulishuo.filedownloader.services.FileDownloadService
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.ActivityApi
import stubserver.User
import stubserver.storedObject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.util.Random

/** Home screen jobs B2, B4, B5, B6: the update / advert / steps chain and the avatar upload. */
@RunWith(RobolectricTestRunner::class)
class HomeChainTest : HomeTest() {
    /**
     * The package URL put in the version record; b2_appUpdate also fetches it directly to compare
     * bytes.
     */
    private val apkUrl = "http://127.0.0.1:18080/download/bdxx.apk"

    @Test
    fun b2_appUpdate() {
        Home.learner(server)
        // Type "1" leaves the close button visible; b2_forcedUpdateCannotBeClosed publishes type
        // "2", which hides it.
        publishVersion("2", type = "1")
        hostRunsDownloadService()
        Home.phoneLogin(server)
        waitFor { popupWith(R.id.tv_update) != null }
        // The title carries the published version name 1.1.
        assertEquals("检测到新版本:1.1", (popupWith(R.id.tv_title) as TextView).text.toString())
        assertEquals(View.VISIBLE, popupWith(R.id.iv_closeDialog)!!.visibility)
        popupWith(R.id.tv_update)!!.performClick()

        val app = RuntimeEnvironment.getApplication()
        var install: Intent? = null
        // The install intent starts only after the download finishes, so this polls the started
        // activities.
        waitFor { install = shadowOf(app).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The installer reads the package through the app's FileProvider.
        assertArrayEquals(URL(apkUrl).readBytes(), app.contentResolver.openInputStream(install!!.data!!)!!.use { it.readBytes() })
        assertEquals("下载完成", (popupWith(R.id.tv_speed) as TextView).text.toString())
    }

    @Test
    fun b2_forcedUpdateCannotBeClosed() {
        Home.learner(server)
        publishVersion("2", type = "2")
        Home.phoneLogin(server)
        waitFor { popupWith(R.id.tv_update) != null }
        assertEquals(View.GONE, popupWith(R.id.iv_closeDialog)!!.visibility)
        // Back on a forced-update popup must leave it showing.
        popup()!!.onBackPressed()
        assertNotNull(popupWith(R.id.tv_update))
    }

    @Test
    fun b4_advert() {
        Home.learner(server)
        Home.guideSeen()
        val main = Home.phoneLogin(server)
        waitFor { popupWith(R.id.iv_advert) != null }
        // The advert is tapped only after its picture has loaded.
        waitForPicture(popupWith(R.id.iv_advert) as ImageView)
        popupWith(R.id.iv_advert)!!.performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(AdvertActivity::class.java.name, next.component!!.className)
        assertEquals("1", next.getStringExtra("id"))
    }

    @Test
    fun b5_continueLearning() {
        // The learner owns the advert's package (is_buy "1": no advert) and was in level 101 last time.
        val user = Home.learner(server)
        synchronized(server.state) { ActivityApi.own(server.state, user, "1") }
        Home.guideSeen()
        Home.phoneLogin(server)
        // Records the last step (peak 1, point 101) through the app's own API client and blocks
        // until the server replies, so the next launch finds it.
        RetrofitHelper.dataManager.commitStep(hashMapOf<String, Any>("peak_id" to "1", "point_id" to "101")).blockingFirst()

        // A second launch, with a last step on record and no advert, shows the continue-learning
        // list.
        val main = Home.main(Home.launch())
        waitFor { popupWith(R.id.mRecyclerView) != null }
        val list = popupWith(R.id.mRecyclerView) as RecyclerView
        // Lays the list out by hand on each poll, so its rows are created once its data arrives.
        waitFor { list.layout(0, 0, 1000, 1000); list.childCount > 0 }
        assertEquals("逻辑峰", (list.getChildAt(0).findViewById<TextView>(R.id.tv_title)).text.toString())
        list.getChildAt(0).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LevelDetailActivity::class.java.name, next.component!!.className)
        // The level screen gets peak 1, point 101 and a gender extra of "1".
        assertEquals(listOf("1", "101", "1"), listOf(next.getStringExtra("peakId"), next.getStringExtra("pointId"), next.getStringExtra("gender")))
    }

    @Test
    fun b6_changeAvatar() {
        val (user, main) = avatarMenu("相册选择")
        // The pick is started for a result; the same intent is passed back to receiveResult to
        // match it.
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The gallery (the host's part) hands back a content Uri of a 96x64 photo; MainActivity starts the crop.
        val photo = Uri.parse("content://media/external/images/media/7")
        // JPEG bytes of a blank 96x64 bitmap, served for the photo's Uri through the shadow
        // resolver.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(main.contentResolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(jpeg.toByteArray()) }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        val cropped = crop(main)
        // The small crop must be stored byte for byte as cropped.
        assertArrayEquals(cropped.readBytes(), avatarSaved(user, main))
    }

    /**
     * Uses native graphics, so the noise bitmap really compresses to a large JPEG and the stored
     * avatar decodes to its true width.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun b6_avatarFromCamera() {
        val (user, main) = avatarMenu("拍照上传")
        val capture = shadowOf(main).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The host's camera app writes a 1000x750 photo (noise) to the FileProvider uri it was handed.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val random = Random(6)
        // Seeded noise gives a repeatable image that JPEG can't shrink much; or-ing in 0xff000000
        // makes every pixel opaque.
        val photo = Bitmap.createBitmap(IntArray(1000 * 750) { random.nextInt() or 0xff000000.toInt() }, 1000, 750, Bitmap.Config.ARGB_8888)
        main.contentResolver.openOutputStream(output)!!.use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // No data intent comes back; the photo is already at the EXTRA_OUTPUT uri.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null)
        // The crop reads it through the FileProvider; Luban compresses the square, which is over 100 KB.
        val cropped = crop(main)
        assertTrue(cropped.length() > 100 * 1024)
        val stored = avatarSaved(user, main)
        // The stored file is smaller than the crop and 750 wide, the photo's shorter side and so
        // the side of the square.
        assertTrue(stored.size < cropped.length())
        assertEquals(750, BitmapFactory.decodeByteArray(stored, 0, stored.size).width)
    }

    /** A learner on the home screen taps the avatar and picks this way of getting a photo. */
    private fun avatarMenu(choice: String): Pair<User, MainActivity> {
        val user = Home.learner(server)
        // Owning package 1 keeps the advert popup away, as in b5, so the avatar tap reaches the
        // home screen.
        synchronized(server.state) { ActivityApi.own(server.state, user, "1") }
        Home.guideSeen()
        val main = Home.phoneLogin(server)
        main.findViewById<View>(R.id.iv_childHeader).performClick()
        // The choice is found in the popup's view tree by its text.
        Home.withText(popup()!!.window!!.decorView, choice)!!.performClick()
        return user to main
    }

    /** The crop MainActivity started runs and hands its result back; returns the cropped file. */
    private fun crop(main: MainActivity): File {
        val crop = shadowOf(main).nextStartedActivityForResult.intent
        // Runs the crop screen on the exact intent MainActivity started; it must finish with
        // RESULT_OK.
        val screen = shadowOf(Home.open(UCropActivity::class.java, crop))
        assertEquals(Activity.RESULT_OK, screen.resultCode)
        // Hands the crop's result to MainActivity, which goes on to upload the file.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, screen.resultIntent)
        return File(UCrop.getOutput(screen.resultIntent)!!.path!!)
    }

    /** The uploaded avatar is the user's, saved and shown on the home screen; returns its stored bytes. */
    private fun avatarSaved(user: User, main: MainActivity): ByteArray {
        // Polls the server's user record under its lock until the upload sets an avatar.
        waitFor { synchronized(server.state) { user.avatar } != null }
        // The avatar is stored as the file host followed by the object key.
        val key = user.avatar!!.removePrefix(main.getString(R.string.file_host))
        // The key is avatar/, eight digits, a slash, then digits ending in the user id and .jpg;
        // the key itself is the failure message.
        assertTrue(key, key.matches(Regex("avatar/\\d{8}/\\d+${user.id}\\.jpg")))
        val saved = main.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
        // The home screen also saves the same URL in the userInfo preferences under userHeader.
        waitFor { saved.getString("userHeader", null) == user.avatar }
        waitForPicture(main.findViewById(R.id.iv_childHeader))
        // Reads the stored object back from the stub server's bucket.
        return server.storedObject("example-bucket", key)!!
    }

    /** The server publishes a newer version whose package is its /download/bdxx.apk. */
    private fun publishVersion(num: String, type: String) = synchronized(server.state) {
        // Edits the version record under the state lock, giving it a newer version name, number,
        // type and this package URL.
        server.catalogue.getAsJsonObject("version").apply {
            addProperty("version", "1.1"); addProperty("version_num", num); addProperty("type", type); addProperty("url", apkUrl)
        }
    }

    /** The host runs FileDownloader's service when the app binds it (Robolectric binds nothing by itself). */
    private fun hostRunsDownloadService() {
        val app = RuntimeEnvironment.getApplication()
        // Registers both service classes, so a bind to either returns a live binder.
        for (cls in listOf(FileDownloadService.SeparateProcessService::class.java, FileDownloadService.SharedMainProcessService::class.java)) {
            val intent = Intent(app, cls)
            val service = Robolectric.buildService(cls, intent).create().get()
            // Each created service's onBind binder is handed to any bindService call for that
            // intent.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, cls), service.onBind(intent))
        }
    }
}
