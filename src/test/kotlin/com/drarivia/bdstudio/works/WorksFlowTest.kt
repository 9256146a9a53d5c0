/*
 * Drives each works task screen end to end. The test records voice with record, supplies a photo
 * or video through Robolectric's shadowed activity results, submits, and closes the reward popup.
 * Results are checked on the server side through works(), state { } and uploaded(bucket, url).
 * Those checks compare the stored bytes with what was recorded or picked, and decode stored images
 * to check their size. Later tests seed works with addWork and open them from the classmates' show
 * list or from myWorks. They cover re-submission, a picture with no file path, and a store that
 * refuses pictures.
 */
package com.drarivia.bdstudio.works

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.idle
import com.drarivia.bdstudio.presenter.TaskPresenter
import com.drarivia.bdstudio.presenter.TaskView
import com.drarivia.bdstudio.waitForPicture
import com.drarivia.bdstudio.ui.CustomView.MyJzvd
import com.drarivia.bdstudio.ui.MyWorkShowPhotoActivity
import com.drarivia.bdstudio.ui.MyWorkShowVideoActivity
import com.drarivia.bdstudio.ui.WorkPhotoUploadActivity
import com.drarivia.bdstudio.ui.WorkShowVoiceUploadActivity
import com.drarivia.bdstudio.ui.WorkVideoUploadActivity
import com.drarivia.bdstudio.ui.WorksShowActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.WorksApi
import java.io.File

/** Jobs F1–F6: task uploads through the OSS SDK to the replacement server, classmates' and my works. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WorksFlowTest : WorksTest() {
    @Test
    fun f1_photoTask() {
        // Task 0 opens the photo upload screen.
        val screen = task(0, WorkPhotoUploadActivity::class.java)
        val clip = record(screen.findViewById(R.id.iv_record), 3)
        // The recorded clip appears as a voice bubble before any photo is picked.
        waitFor { screen.findViewById<View>(R.id.ll_voiceA).isShown }
        screen.findViewById<View>(R.id.iv_selectFile).performClick()
        tapInDialog("拍照上传")
        // The host's camera app writes its photo to the uri it was handed (the app's FileProvider
        // maps it into the external cache).
        val request = shadowOf(screen).nextStartedActivityForResult
        // A JPEG from jpeg() is written where the camera app would write it, and the result is
        // then delivered as RESULT_OK.
        val original = jpeg()
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Only the uri's last path segment is used, as a file name inside the external cache dir.
        File(screen.externalCacheDir, output.lastPathSegment!!).writeBytes(original)
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null)
        // The picture dialog closes once the result is handled.
        waitFor { !dialog().isShowing }
        screen.findViewById<View>(R.id.iv_upload).performClick()
        closeReward(screen)

        val work = works().single()
        assertEquals("3", work.qtime)
        assertArrayEquals(clip, uploaded("example-bucket", work.url))
        val image = uploaded("example-bucket", work.workUrl)!!
        // The stored image is smaller than the original and 1200 pixels wide, so the app scales
        // and re-encodes the photo before upload.
        assertTrue(image.size < original.size)
        assertEquals(1200, decode(image)!!.width)
    }

    @Test
    fun f1_workNeedsVoiceAndPhoto() {
        val screen = task(0, WorkPhotoUploadActivity::class.java)
        // Uploading with nothing prompts for the story first, so the voice check comes before the
        // picture check.
        screen.findViewById<View>(R.id.iv_upload).performClick()
        assertEquals("请讲述作品故事", ShadowToast.getTextOfLatestToast())
        record(screen.findViewById(R.id.iv_record), 2)
        waitFor { screen.findViewById<View>(R.id.ll_voiceA).isShown }
        screen.findViewById<View>(R.id.iv_upload).performClick()
        assertEquals("请上传作品", ShadowToast.getTextOfLatestToast())
        // Idles so any request the tap had started would reach the server before the store is
        // checked empty.
        idle()
        assertTrue(works().isEmpty())
    }

    @Test
    fun f2_voiceTask() {
        val screen = task(1, WorkShowVoiceUploadActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.voiceRecyclerview)
        // Records two clips of 2 and 3 seconds (n + 1), waiting for each to be listed before
        // recording the next.
        val clips = (1..2).map { n ->
            record(screen.findViewById(R.id.ab_record), n + 1L).also { waitFor { list.adapter!!.itemCount == n } }
        }
        // Tapping the recording that plays stops it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen.voiceList[0].url), ShadowMediaPlayer.MediaInfo(3000, 0))
        // The first clip's URL is registered so the shadow player can start it. The two taps start
        // it and then stop it.
        repeat(2) { row(list, 0).performClick() }
        assertFalse(row(list, 0).findViewById<View>(R.id.v_anime).background is AnimationDrawable)
        screen.findViewById<View>(R.id.iv_submit).performClick()
        closeReward(screen)

        val recordings = state { WorksApi.works(this).recordings.toList() }
        // Recordings are stored in recording order, with lengths 2 and 3 matching the clips.
        assertEquals(listOf("2", "3"), recordings.map { it.qtime })
        clips.zip(recordings).forEach { (clip, r) -> assertArrayEquals(clip, uploaded("example-bucket", r.url)) }
    }

    @Test
    fun f2_fewerRecordingsRefused() {
        val screen = task(1, WorkShowVoiceUploadActivity::class.java)
        record(screen.findViewById(R.id.ab_record), 2)
        waitFor { screen.findViewById<RecyclerView>(R.id.voiceRecyclerview).adapter!!.itemCount == 1 }
        screen.findViewById<View>(R.id.iv_submit).performClick()
        // One recording is refused on the device: a toast shows, nothing is stored and the screen
        // stays open.
        assertEquals("请上传2段录音", ShadowToast.getTextOfLatestToast())
        idle()
        assertTrue(state { WorksApi.works(this).recordings.isEmpty() })
        assertFalse(screen.isFinishing)
        // The server's refusal reaches the view as a failed question upload.
        var failed = false
        // Calls the presenter directly with task 1012 and no recordings, so the server's refusal
        // comes back through onPutUserQuestionFailed.
        TaskPresenter(object : TaskView { override fun onPutUserQuestionFailed() { failed = true } })
            .putUserQuestion(hashMapOf("task_id" to "1012"), screen)
        waitFor { failed }
    }

    @Test
    fun f1_pictureWithoutFilePath() {
        val screen = task(0, WorkPhotoUploadActivity::class.java)
        screen.findViewById<View>(R.id.iv_selectFile).performClick()
        // pickPictureWithoutPath drives and checks the case of a picked picture that has no file
        // path.
        pickPictureWithoutPath(screen)
    }

    @Test
    fun f3_videoTask() {
        // Task 3 opens the video upload screen.
        val screen = task(3, WorkVideoUploadActivity::class.java)
        screen.findViewById<View>(R.id.iv_selectFile).performClick()
        val (video, path) = recordVideo(screen)
        screen.findViewById<View>(R.id.iv_upload).performClick()
        closeReward(screen)

        val work = works().single()
        // A video work is stored with workType 2.
        assertEquals("2", work.workType)
        assertArrayEquals(video, uploaded("sample-bucket", work.workUrl))
        // The stored cover decodes to white at pixel (10, 10).
        assertEquals(Color.WHITE, decode(uploaded("sample-bucket", work.cover))!!.getPixel(10, 10))
        // The recorded video file no longer exists on the device after the upload.
        assertFalse(File(path).exists())
    }

    @Test
    fun f4_classmatesWorks() {
        // A classmate with two works, a photo and a video.
        val mate = state { newUser("13900000009").apply { nickname = "小红" } }
        val photo = addWork(mate, "1")
        val video = addWork(mate, "2")
        level().findViewById<View>(R.id.iv_show).performClick()
        val show = open(WorksShowActivity::class.java).get()
        val list = show.findViewById<RecyclerView>(R.id.worksShowRecyclerView)
        waitFor { list.adapter!!.itemCount == 2 }
        // Waits for row 1's cover image to load before tapping it.
        waitForPicture(row(list, 1).findViewById(R.id.iv_cover))
        // Newest first: the video, then the photo. A second tap on the like sends nothing more.
        repeat(2) { row(list, 1).findViewById<View>(R.id.tv_like).performClick() }
        // Only one like is stored despite the two taps.
        waitFor { state { photo.likes.size } == 1 }
        assertEquals("1", row(list, 1).findViewById<TextView>(R.id.tv_like).text.toString())

        // The previous dialog is kept to show that the tap opens a new one.
        val before = dialog()
        row(list, 1).performClick()
        assertNotSame(before, dialog())
        assertTrue(dialog().isShowing)
        // The photo dialog shows the work's picture.
        waitForPicture(find(dialog().window!!.decorView) { it is ImageView } as ImageView)
        row(list, 0).performClick()
        // Tapping the video row starts a player in the show screen with the work's URL.
        val player = find(show.window.decorView) { it is MyJzvd } as Jzvd
        assertEquals(video.workUrl, player.jzDataSource.currentUrl)
    }

    @Test
    fun f5_myWorks() {
        val photo = addWork(user, "1")
        val video = addWork(user, "2")
        val list = myWorks(2)
        // Row 1 is the photo and row 0 the newer video.
        waitForPicture(row(list, 1).findViewById(R.id.iv_header))
        row(list, 1).performClick()
        val photoScreen = open(MyWorkShowPhotoActivity::class.java).get()
        waitForPicture(photoScreen.findViewById(R.id.iv_image))
        // The photo screen shows the stored voice length followed by a double prime.
        assertEquals(photo.qtime + "″", photoScreen.findViewById<TextView>(R.id.tv_timeA).text.toString())
        row(list, 0).performClick()
        val player = open(MyWorkShowVideoActivity::class.java).get().findViewById<MyJzvd>(R.id.jzvd)
        assertEquals(video.workUrl, player.jzDataSource.currentUrl)
    }

    @Test
    fun f5_reRecordVideoWork() {
        addWork(user, "2")
        val list = myWorks(1)
        row(list, 0).performClick()
        val screen = open(MyWorkShowVideoActivity::class.java).get()
        // Re-recording goes through recordVideo, and the commit sends the new video and its cover.
        screen.findViewById<View>(R.id.iv_reSelect).performClick()
        val (video, _) = recordVideo(screen)
        screen.findViewById<View>(R.id.iv_commit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "提交成功" }

        val work = works().single()
        assertArrayEquals(video, uploaded("baidingstudy", work.workUrl))
        assertEquals(Color.WHITE, decode(uploaded("baidingstudy", work.cover))!!.getPixel(10, 10))
        row(list, 0).performClick()
        // Reopening from the list passes the new URL, so the list row took on the re-recorded
        // work.
        assertEquals(work.workUrl, open(MyWorkShowVideoActivity::class.java).intent.getStringExtra("workUrl"))
    }

    @Test
    fun f6_resubmitPhotoWork() {
        addWork(user, "1")
        val list = myWorks(1)
        row(list, 0).performClick()
        val screen = open(MyWorkShowPhotoActivity::class.java).get()

        screen.findViewById<View>(R.id.iv_reSelect).performClick()
        // A gallery picture replaces the work's photo.
        pickFromGallery(screen, galleryPicture(screen))
        waitFor { !dialog().isShowing }
        // The old voice is deleted and a new 4-second one recorded. Commit is enabled only once
        // the new voice exists.
        screen.findViewById<View>(R.id.iv_delete).performClick()
        val clip = record(screen.findViewById(R.id.iv_record), 4)
        waitFor { screen.findViewById<View>(R.id.iv_commit).isEnabled }
        screen.findViewById<View>(R.id.iv_commit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "提交成功" }

        val work = works().single()
        assertEquals("4", work.qtime)
        assertArrayEquals(clip, uploaded("baidingstudy", work.url))
        // The replaced picture is stored 1200 pixels wide.
        assertEquals(1200, decode(uploaded("baidingstudy", work.workUrl))!!.width)
        // WorksShowActivity's row now holds the new cover: it opens the work with it.
        row(list, 0).performClick()
        assertEquals(work.workUrl, open(MyWorkShowPhotoActivity::class.java).intent.getStringExtra("cover"))
    }

    @Test
    fun f6_pictureWithoutFilePath() {
        addWork(user, "1")
        row(myWorks(1), 0).performClick()
        val screen = open(MyWorkShowPhotoActivity::class.java).get()
        screen.findViewById<View>(R.id.iv_reSelect).performClick()
        pickPictureWithoutPath(screen)
    }

    @Test
    fun f6_failedPhotoUploadDisablesCommit() {
        // The store takes recordings but refuses pictures.
        state { area("oss") { object : LinkedHashMap<String, ByteArray>() {
            /**
             * Replaces the oss area with a map whose put throws for keys containing mobileimage/.
             * Voice uploads then succeed and picture uploads fail.
             */
            override fun put(key: String, value: ByteArray) = if ("mobileimage/" in key) error("refused") else super.put(key, value) } } }
        addWork(user, "1")
        row(myWorks(1), 0).performClick()
        val screen = open(MyWorkShowPhotoActivity::class.java).get()
        val commit = screen.findViewById<View>(R.id.iv_commit)
        screen.findViewById<View>(R.id.iv_delete).performClick()
        record(screen.findViewById(R.id.iv_record), 4)
        // Commit becomes enabled with the new voice before the picture is replaced.
        waitFor { commit.isEnabled }
        screen.findViewById<View>(R.id.iv_reSelect).performClick()
        pickFromGallery(screen, galleryPicture(screen))
        waitFor { ShadowToast.getTextOfLatestToast() == "上传图片至OSS失败" }
        // The failed picture upload shows a toast and disables commit again, so the work cannot be
        // committed without its picture.
        assertFalse(commit.isEnabled)
    }
}
