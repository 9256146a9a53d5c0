// Stand-in for the unavailable backend: activities (popularize), the home advert and its course package.
package stubserver

import com.google.gson.JsonObject

class SignUp(val name: String, val phone: String)

class Activities {
    /** activity id -> user id -> sign-up. */
    val signUps = HashMap<String, HashMap<String, SignUp>>()
    /** user id -> advert ids bought or exchanged. */
    val ownedAdverts = HashMap<String, HashSet<String>>()
    /** card password -> the user who used it. */
    val usedCards = HashMap<String, String>()
}

object ActivityApi {
    private fun activities(state: State) = state.area("activities") { Activities() }

    private fun activity(state: State, id: String): JsonObject? =
        state.catalogue.getAsJsonArray("activities").map { it.asJsonObject }.firstOrNull { it.get("id").asString == id }

    fun advert(state: State, id: String): JsonObject? =
        state.catalogue.getAsJsonObject("advert").takeIf { it.get("id").asString == id }

    fun owns(state: State, user: User, advertId: String) = activities(state).ownedAdverts[user.id]?.contains(advertId) == true

    /** A paid or exchanged advert: is_buy becomes "1" and its courses are owned. */
    fun own(state: State, user: User, advertId: String) {
        activities(state).ownedAdverts.getOrPut(user.id) { HashSet() }.add(advertId)
        for (college in advert(state, advertId)!!.getAsJsonArray("colleges")) CourseApi.own(state, user, college.asString)
    }

    fun register(server: StubServer) {
        server.on("getActivityList") { call ->
            page(call.state.catalogue.getAsJsonArray("activities").map {
                val a = it.asJsonObject
                mapOf("id" to a.get("id").asString, "activity_name" to a.get("activity_name").asString, "url" to a.get("url").asString)
            })
        }
        server.on("getActivityDetail") { call ->
            val a = activity(call.state, call.param("activity_id")) ?: refuse("活动不存在")
            val sign = activities(call.state).signUps[a.get("id").asString]?.get(call.user.id)
            val detail = HashMap<String, Any>()
            for ((key, value) in a.entrySet()) detail[key] = value.asString
            detail["is_sign"] = if (sign != null) "1" else "0"
            detail["name"] = sign?.name ?: ""
            detail["phone"] = sign?.phone ?: ""
            detail
        }
        server.on("putActivitySign") { call ->
            val a = activity(call.state, call.param("activity_id")) ?: refuse("活动不存在")
            val signs = activities(call.state).signUps.getOrPut(a.get("id").asString) { HashMap() }
            val user = call.user
            if (call.opt("type") == "1") {
                signs.remove(user.id) ?: refuse("未报名该活动")
            } else {
                if (a.get("activity_type").asString != "1") refuse("该活动无需报名")
                if (user.id in signs) refuse("已报名该活动")
                signs[user.id] = SignUp(call.param("name"), call.param("phone"))
            }
            null
        }

        server.on("getAdvert") { call -> advertBean(call, call.state.catalogue.getAsJsonObject("advert")) }
        server.on("getAdvertDetail") { call ->
            advertBean(call, advert(call.state, call.param("activity_id")) ?: refuse("活动不存在"))
        }
        server.on("exchangeActivityCard") { call ->
            val user = call.user
            val advert = advert(call.state, call.param("activity_id")) ?: refuse("活动不存在")
            val id = advert.get("id").asString
            val card = call.param("card_password").trim()
            if (advert.getAsJsonArray("cards").none { it.asString == card }) refuse("兑换码错误")
            val used = activities(call.state).usedCards
            if (card in used) refuse("兑换码已使用")
            if (owns(call.state, user, id)) refuse("已拥有该课程")
            used[card] = user.id
            own(call.state, user, id)
            null
        }
    }

    /** The AdvertBean shape, with this user's is_buy. */
    private fun advertBean(call: Call, a: JsonObject): Map<String, String> {
        val id = a.get("id").asString
        return mapOf("id" to id, "advert" to a.get("advert").asString, "poster" to a.get("poster").asString,
            "title" to a.get("title").asString, "price" to a.get("price").asString,
            "is_buy" to if (owns(call.state, call.user, id)) "1" else "0")
    }
}
