package com.drarivia.bdstudio.question

import android.os.Looper
import android.widget.TextView
import com.drarivia.bdstudio.AppTest
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.ui.LevelDetailActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/**
 * Shared steps of the question, quiz and evaluation tests (the learner, login and screens come
 * from AppTest): level 101's home, the reward popups, and another child acting on the server.
 */
abstract class QuestionTest : AppTest("13900000007") {

    /** waitFor moves the main looper's clock on, so answers' delayed steps run. */
    override fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** After login: the canyon, the first peak, its first level (101); every guide on the way closed. */
    fun level(): LevelDetailActivity {
        val levels = peak(canyon(login()))
        closeGuide()
        tapLevel(levels, 0)
        val level = open(LevelDetailActivity::class.java).get()
        closeGuide()
        return level
    }

    /** The reward popups shown so far, by their count text. */
    fun rewards(): List<String> = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(R.id.tv_leafNum)?.text?.toString() }

    /** The bytes stored in the app's bucket under the object key of a file URL. */
    fun uploaded(url: String) = uploaded("example-bucket", url)

    /** Another child with a session of their own. */
    fun otherChild(phone: String, nickname: String): String = synchronized(server.state) {
        server.state.newToken(server.state.newUser(phone).apply { type = 1; this.nickname = nickname })
    }

    /** A signed request to the replacement server as the child holding [token], as their own app sends it. */
    fun call(token: String, method: String, vararg params: Pair<String, String>): String {
        val all = mapOf(*params) + ("token" to token)
        val form = (all + ("sign" to StubServer.sign(all))).entries
            .joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        val http = URL("http://127.0.0.1:${server.port}/api/$method").openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        http.outputStream.use { it.write(form.toByteArray()) }
        return http.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
