/*
 * Checks the peak voice guide and the launcher's runtime permission request under Robolectric. The
 * guide test registers a one-second sound for the peak's server URL with ShadowMediaPlayer, then
 * steps the main looper past that second to see that the peak opens only afterwards. The
 * permission tests share asked, which launches login, skips the video and captures the request,
 * and answer, which feeds one result back for every permission. The grant path, the denial with a
 * rationale and the denial without one are then told apart by toast, dialog and started intent.
 */
package com.drarivia.bdstudio.growth

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.idle
import com.drarivia.bdstudio.ui.CanyonActivity
import com.drarivia.bdstudio.ui.LoginActivity
import com.drarivia.bdstudio.ui.PeakLevelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Voice guides (L1) and runtime permissions (L3); the reward popup (L2) is covered by the works and meeting tests. */
@RunWith(RobolectricTestRunner::class)
class GuidePermissionTest : GrowthTest() {

    @Test
    fun l1_peakGuidePlaysItsServerSoundThenOpensThePeak() {
        val sound = "http://cdn.example/peak/1-name.mp3"
        // Registers the URL as a 1000 ms sound with no preparation delay, so playback completes
        // after one second of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), ShadowMediaPlayer.MediaInfo(1000, 0))
        login().findViewById<View>(R.id.tv_canyon).performClick()
        val canyon = open(CanyonActivity::class.java).get()
        // The peak view exists only once the canyon has loaded, hence the null-safe check.
        waitFor { canyon.findViewById<View>(R.id.mPeakView0)?.isShown == true }
        canyon.findViewById<View>(R.id.mPeakView0).performClick()
        val guide = dialog()
        assertEquals("逻辑峰", guide.findViewById<TextView>(R.id.tv_guideContent).text.toString())

        // The sound plays for its second; the peak opens only when it ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(guide.isShowing)
        // Drains every started intent; not one may have been started yet.
        assertNull(generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull())
        // Another 600 ms brings the clock to 1100 ms, past the sound's 1000 ms end, so completion
        // closes the guide and starts the peak.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertFalse(guide.isShowing)
        assertEquals("1", open(PeakLevelActivity::class.java).get().intent.getStringExtra("peakId"))
    }

    /** The launcher start with nothing granted: skipping the video asks for the permissions. */
    private fun asked(): Pair<LoginActivity, Array<String>> {
        val login = launch()
        login.findViewById<View>(R.id.tv_skip).performClick()
        // The shadow only records the request; answer feeds the result back by hand.
        val request = shadowOf(login).lastRequestedPermission!!
        // Request code 0 is also the code answer passes back.
        assertEquals(0, request.requestCode)
        return Pair(login, request.requestedPermissions)
    }

    private fun answer(login: LoginActivity, permissions: Array<String>, result: Int) {
        // Every requested permission gets the same result.
        login.onRequestPermissionsResult(0, permissions, IntArray(permissions.size) { result })
        idle()
    }

    @Test
    fun l3_grantedGoesOn() {
        val (login, permissions) = asked()
        assertTrue(Manifest.permission.READ_PHONE_STATE in permissions)
        // Grants the permissions on the app as well, so checks made after the callback see them
        // granted.
        shadowOf(app).grantPermissions(*permissions)
        answer(login, permissions, PackageManager.PERMISSION_GRANTED)
        assertNull(toast())
        assertNull(ShadowDialog.getLatestDialog())
        // No toast, no dialog, and the phone-login panel is shown.
        assertTrue(login.findViewById<View>(R.id.cl_loginPhoneType).isShown)
    }

    @Test
    fun l3_deniedShowsTheMessage() {
        val (login, permissions) = asked()
        // Only CAMERA reports that a rationale should be shown; with that, a denial ends in the
        // toast instead of the settings dialog of the next test.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        answer(login, permissions, PackageManager.PERMISSION_DENIED)
        assertEquals("权限被拒绝，部分功能无法使用", toast())
    }

    @Test
    fun l3_neverAskOffersTheAppSettings() {
        val (login, permissions) = asked()
        // With no rationale flagged for any permission, the denial is handled as never-ask.
        answer(login, permissions, PackageManager.PERMISSION_DENIED)
        assertEquals("权限已被禁止，请到系统设置中手动开启", find(dialog().window!!.decorView) {
            it is TextView && it.text.startsWith("权限已被禁止")
        }?.let { (it as TextView).text.toString() })
        tapInDialog("确定")
        // Confirming starts the system's app-details settings for this package.
        val settings = shadowOf(login).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
    }
}
