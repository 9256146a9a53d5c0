// Stand-in for the unavailable backend: i-question, recorded questions per point and their answers.
package stubserver

class Answer(val id: String, val user: User, val url: String, val qtime: String, val ctime: String)

/** A recorded question; once pushed (is_help "1") other learners at the point see it and may answer it. */
class Question(val id: String, val owner: User, val pointId: String, val url: String, val qtime: String, val ctime: String) {
    var help = false
    val answers = ArrayList<Answer>()
}

object QuestionApi {
    private fun questions(state: State) = state.area("questions") { ArrayList<Question>() }

    private fun pointId(call: Call): String {
        val id = call.param("point_id")
        if (id !in Progress.content(call.state).levels) refuse("关卡不存在")
        return id
    }

    private fun name(user: User) = user.nickname.ifEmpty { "用户" + user.id }

    private fun replies(q: Question) = q.answers.map {
        mapOf("id" to it.id, "avatar" to (it.user.avatar ?: ""), "nickname" to name(it.user), "qtime" to it.qtime,
            "url" to it.url, "type" to 2)
    }

    fun register(server: StubServer) {
        server.on("addQuestion") { call ->
            val pointId = pointId(call)
            val list = questions(call.state)
            list.add(Question((list.size + 1).toString(), call.user, pointId, call.param("url"), call.param("qtime"), Progress.now()))
            null
        }
        server.on("getQuestionList") { call ->
            val pointId = pointId(call)
            val user = call.user
            page(questions(call.state).filter { it.owner === user && it.pointId == pointId }.reversed().map {
                mapOf("id" to it.id, "user_id" to user.id, "point_id" to it.pointId, "ctime" to it.ctime, "qtime" to it.qtime,
                    "url" to it.url, "is_help" to if (it.help) "1" else "0", "reQuestion" to replies(it))
            })
        }
        server.on("pushQuestion") { call ->
            val id = call.param("item_id")
            val question = questions(call.state).firstOrNull { it.id == id && it.owner === call.user } ?: refuse("问题不存在")
            question.help = true
            null
        }
        server.on("getAnswerList") { call ->
            val pointId = pointId(call)
            val user = call.user
            page(questions(call.state).filter { it.help && it.owner !== user && it.pointId == pointId }.reversed().map {
                mapOf("id" to it.id, "user_id" to it.owner.id.toInt(), "avatar" to (it.owner.avatar ?: ""),
                    "nickname" to name(it.owner), "title" to "“${name(it.owner)}”小朋友的提问", "ctime" to it.ctime,
                    "qtime" to it.qtime, "url" to it.url, "reQuestion" to replies(it))
            })
        }
        server.on("addAnswer") { call ->
            val id = call.param("question_id")
            val user = call.user
            val question = questions(call.state).firstOrNull { it.id == id && it.help } ?: refuse("问题不存在")
            if (question.owner === user) refuse("不能回答自己的问题")
            if (question.answers.any { it.user === user }) refuse("已经回答过这个问题了")
            val url = call.param("url")
            question.answers.add(Answer(id + "-" + (question.answers.size + 1), user, url, call.param("qtime"), Progress.now()))
            val reward = Progress.tree(call.state).getAsJsonObject("answerReward")
            Progress.grantReward(call.state, user, reward.get("reward_type").asString, reward.get("reward_num").asInt)
        }
    }
}
