// Stand-in for the unavailable backend: courses, purchases, appraisals, redeem codes, stars and buy history.
package stubserver

import com.google.gson.JsonObject

/** A course is a "college": owning it unlocks the paid levels of the peaks with its college_id. */
object CourseApi {
    private fun courses(state: State) = Progress.jsonList(state.catalogue.get("courses"))

    private fun course(call: Call): JsonObject {
        val id = call.param("college_id")
        return courses(call.state).firstOrNull { it.get("id").asString == id } ?: refuse("课程不存在")
    }

    fun owns(state: State, user: User, collegeId: String) = collegeId in Progress.learner(state, user).owned

    /** Gives the user the course (bought, redeemed or paid for elsewhere) and adds a buy-history row. */
    fun own(state: State, user: User, collegeId: String, coins: Int = 0) {
        val learner = Progress.learner(state, user)
        if (!learner.owned.add(collegeId)) return
        learner.purchases.add(Learner.Purchase(++Progress.learning(state).seq, collegeId, coins))
    }

    /** Chapter names: the levels of the course's peaks, else the course's own "chapters". */
    private fun chapters(state: State, course: JsonObject): List<String> {
        val content = Progress.content(state)
        val id = course.get("id").asString
        val levels = content.levels.values.filter { it.peak.get("college_id").asString == id }
        if (levels.isNotEmpty()) return levels.map { it.json.get("point_name").asString }
        return course.getAsJsonArray("chapters")?.map { it.asString } ?: emptyList()
    }

    /** The fields the course beans share. */
    private fun fields(state: State, course: JsonObject): HashMap<String, Any?> {
        val id = course.get("id").asString
        val peak = Progress.content(state).peaks.firstOrNull { it.get("college_id").asString == id }
        return hashMapOf("id" to id, "college_id" to id, "course_name" to course.get("course_name").asString,
            "peak_name" to course.get("peak_name").asString, "peak_id" to (peak?.get("id")?.asString ?: ""),
            "url" to course.get("url").asString, "coin_nums" to course.get("coin_nums").asString,
            "chapter_nums" to chapters(state, course).size.toString())
    }

    private fun appraised(state: State, user: User, collegeId: String) =
        Progress.learning(state).appraisals.any { it.user === user && it.collegeId == collegeId }

    /** Both names of the appraisal text: the detail reads appraise_text, the list reads appraise. */
    private fun appraiseBean(a: Appraisal, id: Int) = mapOf("id" to id.toString(), "user_id" to a.user.id,
        "avatar" to (a.user.avatar ?: ""), "user_name" to a.user.nickname.ifEmpty { "用户" + a.user.id },
        "ctime" to a.ctime, "appraise" to a.text, "appraise_text" to a.text)

    private fun appraisals(state: State, collegeId: String) = Progress.learning(state).appraisals
        .mapIndexed { i, a -> Pair(i + 1, a) }.filter { it.second.collegeId == collegeId }.reversed()
        .map { appraiseBean(it.second, it.first) }

    fun register(server: StubServer) {
        server.on("getCourseCategory") { call -> page(Progress.jsonList(call.state.catalogue.get("courseCategories"))) }
        server.on("getCourse") { call ->
            val smartId = call.param("smart_id")
            val smartType = call.param("smart_type")
            val category = Progress.jsonList(call.state.catalogue.get("courseCategories"))
                .firstOrNull { it.get("id").asString == smartId } ?: refuse("分类不存在")
            val type = Progress.jsonList(category.get("course_type")).firstOrNull { it.get("id").asString == smartType }
            val list = courses(call.state).filter {
                it.get("smart_id").asString == smartId && it.get("smart_type").asString == smartType
            }
            mapOf("course_name" to (type?.get("name")?.asString ?: category.get("name").asString), "couuse_info" to "",
                "data" to list.map { fields(call.state, it) })
        }
        server.on("getCourseDetail") { call ->
            val course = course(call)
            val user = call.user
            val id = course.get("id").asString
            val learner = Progress.learner(call.state, user)
            fields(call.state, course).apply {
                put("is_buy", if (appraised(call.state, user, id)) 3 else if (owns(call.state, user, id)) 2 else 1)
                put("is_collect", if (id in learner.stars) 2 else 1)
                put("couuse_info", course.get("couuse_info").asString)
                put("tag", course.get("tag").asString)
                put("appraise", appraisals(call.state, id).take(3))
                put("point_info", chapters(call.state, course).mapIndexed { i, name ->
                    mapOf("id" to (i + 1).toString(), "check_point_name" to name)
                })
            }
        }
        server.on("buyCourse") { call ->
            val course = course(call)
            val user = call.user
            val id = course.get("id").asString
            val price = course.get("coin_nums").asString.toInt()
            if (owns(call.state, user, id)) refuse("已购买该课程")
            if (user.coins < price) refuse("百丁币余额不足，请先充值")
            user.coins -= price
            own(call.state, user, id, price)
            null
        }
        server.on("commitAppraise") { call ->
            val course = course(call)
            val user = call.user
            val id = course.get("id").asString
            val text = call.param("appraise").trim().ifEmpty { refuse("请输入评价内容") }
            if (!owns(call.state, user, id)) refuse("购买后才能评价")
            if (appraised(call.state, user, id)) refuse("已评价过该课程")
            Progress.learning(call.state).appraisals.add(Appraisal(user, id, text, Progress.now()))
            null
        }
        server.on("getAppraiseList") { call -> page(appraisals(call.state, course(call).get("id").asString)) }
        server.on("exchangeCourse") { call ->
            val user = call.user
            val code = call.param("card_password").trim()
            val colleges = call.state.catalogue.getAsJsonObject("redeemCodes").getAsJsonArray(code)?.map { it.asString }
                ?: refuse("兑换码不存在")
            val used = Progress.learning(call.state).usedCodes
            if (code in used) refuse("兑换码已被使用")
            if (colleges.all { owns(call.state, user, it) }) refuse("已拥有该课程")
            used[code] = user.id
            for (id in colleges) own(call.state, user, id)
            null
        }

        server.on("updateCourseStar") { call ->
            val id = course(call).get("id").asString
            val stars = Progress.learner(call.state, call.user).stars
            when (call.param("is_collect")) {
                "2" -> stars.add(id)
                "1" -> stars.remove(id)
                else -> refuse("参数错误 is_collect")
            }
            null
        }
        server.on("getStarList") { call ->
            val user = call.user
            val stars = Progress.learner(call.state, user).stars
            page(stars.reversed().mapNotNull { id -> courses(call.state).firstOrNull { it.get("id").asString == id } }.map {
                fields(call.state, it).apply { put("is_buy", if (owns(call.state, user, get("id") as String)) 2 else 1) }
            })
        }
        server.on("getBuyCourseHistory") { call ->
            val user = call.user
            val rows = Progress.learner(call.state, user).purchases.filter { !it.hidden }.reversed()
            page(rows.map { row ->
                val course = courses(call.state).first { it.get("id").asString == row.collegeId }
                fields(call.state, course).apply {
                    put("id", row.id.toString())
                    put("coin_num", row.coins.toString())
                    put("is_buy", if (appraised(call.state, user, row.collegeId)) 3 else 2)
                }
            })
        }
        server.on("deleteBuyCourseHistory") { call ->
            val id = call.param("college_id")
            val rows = Progress.learner(call.state, call.user).purchases.filter { it.collegeId == id && !it.hidden }
            if (rows.isEmpty()) refuse("记录不存在")
            rows.forEach { it.hidden = true }
            null
        }
    }
}
