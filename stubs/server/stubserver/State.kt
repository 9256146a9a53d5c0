// Stand-in for the unavailable backend: the replacement server's in-memory state.
package stubserver

import com.google.gson.JsonObject
import java.util.UUID

/** A learner account. type: 2 new -> 3 registered -> 1 likes chosen. */
class User(val id: String, var phone: String) {
    var type = 2
    var coins = 0
    var level = 1
    var nickname = ""
    var sex = ""
    var birthday = ""
    var province = ""
    var city = ""
    var district = ""
    var avatar: String? = null
    var likes: List<String> = emptyList()
    var openid: String? = null
    var childName: String? = null
    var childPwd: String? = null
    var messageName = ""
    var messagePhone = ""
    var messageAddress = ""
    var messageProvince = ""
    var messageCity = ""
    var messageDistrict = ""
    var receivingAddress = ""
}

/** What a token stands for; child is true for a child-account login. */
class Session(val user: User, val child: Boolean)

class State(val catalogue: JsonObject) {
    val users = LinkedHashMap<String, User>()
    val tokens = HashMap<String, Session>()
    /** The last SMS code "sent" to each phone. */
    val codes = HashMap<String, String>()
    private val areas = HashMap<String, Any>()

    fun userByPhone(phone: String): User? = users.values.firstOrNull { it.phone == phone }

    fun newUser(phone: String): User {
        val user = User((10001 + users.size).toString(), phone)
        users[user.id] = user
        return user
    }

    fun newToken(user: User, child: Boolean = false): String {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = Session(user, child)
        return token
    }

    /** Region name for an area id from the catalogue's "regions", or null when unknown. */
    fun regionName(id: String): String? = catalogue.getAsJsonObject("regions")?.get(id)?.asString

    /** Per-area state owned by another file: created on first use under its key. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> area(key: String, create: () -> T): T = areas.getOrPut(key, create) as T
}
