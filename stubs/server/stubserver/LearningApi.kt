// Stand-in for the unavailable backend: peaks, levels, points and their tasks, progress, thinking tree and medals.
package stubserver

import com.google.gson.JsonObject

object LearningApi {
    private fun level(call: Call): Content.Level =
        Progress.content(call.state).levels[call.param("point_id")] ?: refuse("关卡不存在")

    private fun task(call: Call, key: String): Content.Task {
        val task = Progress.content(call.state).tasks[call.param(key)] ?: refuse("任务不存在")
        if (task.model != "3") refuse("不是选择题任务")
        return task
    }

    /** A paid level needs its peak's course; a level opens only after the one before it is finished. */
    private fun checkOpen(state: State, user: User, level: Content.Level) {
        val learner = Progress.learner(state, user)
        if (Progress.str(level.json, "charge") == "1" && level.peak.get("college_id").asString !in learner.owned) {
            refuse("该课程需要购买解锁")
        }
        val before = Progress.content(state).peakLevels(level.peak).getOrNull(level.index - 1)
        if (before != null && before.id !in learner.finished) refuse("上一关还未完成")
    }

    private fun passState(learner: Learner, level: Content.Level) = when (level.id) {
        in learner.finished -> 3
        in learner.visits -> 2
        else -> 1
    }

    private fun peakBean(state: State, user: User, peak: JsonObject): JsonObject {
        val learner = Progress.learner(state, user)
        val levels = Progress.content(state).peakLevels(peak)
        val college = peak.get("college_id").asString
        val course = Progress.jsonList(state.catalogue.get("courses")).firstOrNull { it.get("id").asString == college }
        val bean = Progress.with(peak, "point_total" to levels.size.toString(),
            "point_num" to levels.count { it.id in learner.finished },
            "charge" to if (levels.any { Progress.str(it.json, "charge") == "1" }) 1 else 0,
            "coin" to (course?.get("coin_nums")?.asString?.toInt() ?: 0), "is_buy" to if (college in learner.owned) 2 else 1)
        bean.remove("levels")
        return bean
    }

    /** Peaks the user has visited, the most recently visited first, each with its visited levels. */
    private fun visitedPeaks(state: State, user: User): List<Pair<JsonObject, List<Content.Level>>> {
        val learner = Progress.learner(state, user)
        val content = Progress.content(state)
        return content.peaks.map { peak -> Pair(peak, content.peakLevels(peak).filter { it.id in learner.visits }) }
            .filter { it.second.isNotEmpty() }
            .sortedByDescending { p -> p.second.maxOf { learner.visits[it.id]!!.seq } }
    }

    /** Each of the 5 qualities: its name, its letter on the tree (ding/xian/zheng/qi) and the user's sum. */
    private fun qualities(state: State, user: User): List<Triple<JsonObject, String, Int>> {
        val sums = Progress.learner(state, user).qualities
        return Progress.jsonList(Progress.tree(state).get("qualities")).mapIndexed { i, q ->
            Triple(q, q.get("tree").asString, sums[i])
        }
    }

    private fun earnedHonors(state: State, user: User): List<JsonObject> {
        val learner = Progress.learner(state, user)
        return Progress.jsonList(state.catalogue.get("honors")).filter {
            val have = if (it.get("kind").asString == "points") learner.finished.size else learner.qualities.sum()
            have >= it.get("need").asInt
        }
    }

    fun register(server: StubServer) {
        server.on("commitStep") { call ->
            val level = level(call)
            val user = call.user
            checkOpen(call.state, user, level)
            Progress.learner(call.state, user).visits[level.id] = Learner.Visit(++Progress.learning(call.state).seq, Progress.now())
            null
        }
        server.on("getStep") { call ->
            val user = call.user
            val learner = Progress.learner(call.state, user)
            page(visitedPeaks(call.state, user).filter { (peak, _) ->
                !Progress.content(call.state).peakLevels(peak).all { it.id in learner.finished }
            }.map { (peak, visited) ->
                val level = visited.maxByOrNull { learner.visits[it.id]!!.seq }!!
                val visit = learner.visits[level.id]!!
                val bean = peakBean(call.state, user, peak)
                mapOf("id" to visit.seq, "ctime" to visit.ctime, "user_id" to user.id.toInt(),
                    "peak_id" to peak.get("id").asInt, "peak_name" to peak.get("peak_name").asString,
                    "icon" to peak.get("icon").asString, "gender" to peak.get("gender").asString,
                    "point_id" to level.id.toInt(), "point_name" to level.json.get("point_name").asString,
                    "des" to Progress.str(level.json, "des"), "url" to Progress.str(level.json, "url"),
                    "point_num" to bean.get("point_num").asInt, "point_total" to bean.get("point_total").asInt)
            })
        }
        server.on("getStudyHistory") { call ->
            val content = Progress.content(call.state)
            page(visitedPeaks(call.state, call.user).map { (peak, visited) ->
                val num = visited.maxOf { it.index } + 1
                mapOf("id" to peak.get("id").asString, "peak_id" to peak.get("id").asString,
                    "peak_name" to peak.get("peak_name").asString, "icon" to peak.get("icon").asString, "num" to num,
                    "point" to content.peakLevels(peak).take(num).map { mapOf("point_id" to it.id) })
            })
        }

        server.on("getPeakList") { call -> page(Progress.content(call.state).peaks.map { peakBean(call.state, call.user, it) }) }
        server.on("getLevelList") { call ->
            val content = Progress.content(call.state)
            val peak = content.peak(call.param("peak_id")) ?: refuse("山峰不存在")
            val learner = Progress.learner(call.state, call.user)
            val owned = peak.get("college_id").asString in learner.owned
            page(content.peakLevels(peak).map {
                Progress.with(it.json, "charge" to Progress.str(it.json, "charge"), "is_buy" to if (owned) "1" else "0",
                    "pass_state" to passState(learner, it))
            })
        }
        server.on("getThinkingTreeInfo") { call ->
            val user = call.user
            val tree = Progress.tree(call.state)
            val qualities = qualities(call.state, user)
            fun letter(name: String) = qualities.filter { it.second == name }.sumOf { it.third }.toString()
            val glories = tree.getAsJsonArray("glories")
            val level = 1 + qualities.sumOf { it.third } / tree.get("levelStep").asInt
            val max = qualities.maxOf { it.third }
            mapOf("nickname" to user.nickname, "level" to level.toString(),
                "glory" to glories[minOf(level, glories.size()) - 1].asString,
                "ding" to letter("ding"), "xian" to letter("xian"), "zheng" to letter("zheng"), "qi" to letter("qi"),
                "max_num" to (max + 9) / 10 * 10,
                "quality" to qualities.map { (q, _, sum) ->
                    mapOf("reward_id" to q.get("reward_id").asString, "reward_name" to q.get("reward_name").asString,
                        "reward_num" to sum.toString())
                })
        }
        server.on("getHonorSeriesList") { call -> page(Progress.jsonList(call.state.catalogue.get("honorSeries"))) }
        server.on("getHonorItemList") { call ->
            val series = call.opt("series_id")
            page(earnedHonors(call.state, call.user).filter { series.isEmpty() || it.get("series_id").asString == series }
                .map { mapOf("id" to it.get("id").asString, "glory_name" to it.get("glory_name").asString, "url" to it.get("url").asString) })
        }

        server.on("getTaskList") { call ->
            val level = level(call)
            val user = call.user
            val learner = Progress.learner(call.state, user)
            val allDone = level.tasks.all { it.id in learner.doneTasks }
            page(level.tasks.map {
                Progress.with(it.json, "id" to it.id, "is_condition" to Progress.condition(call.state, user, it), "type" to it.model)
            }, if (allDone && level.id !in learner.finished) 2 else 1)
        }
        server.on("updateFinishState") { call ->
            val level = level(call)
            val learner = Progress.learner(call.state, call.user)
            if (!level.tasks.all { it.id in learner.doneTasks }) refuse("还有任务没有完成")
            learner.finished.add(level.id)
            null
        }
        server.on("getVideoList") { call ->
            val level = level(call)
            page(Progress.content(call.state).items("videos").mapIndexed { i, v -> Progress.with(v, "id" to level.videoIds[i]) })
        }
        server.on("getIReadList") { call -> page(pointItems(call, "reads")) }
        server.on("getIExplore") { call -> page(pointItems(call, "explores")) }
        server.on("commitStudyInfo") { call ->
            val level = level(call)
            val user = call.user
            checkOpen(call.state, user, level)
            val index = level.videoIds.indexOf(call.param("video_id").toIntOrNull())
            if (index < 0) refuse("视频不存在")
            val video = Progress.content(call.state).items("videos")[index]
            if (Progress.learner(call.state, user).videos.add(level.videoIds[index]) && video.get("is_reward").asInt == 1) {
                Progress.grantReward(call.state, user, video.get("reward_type").asString, video.get("reward_num").asInt)
            } else {
                mapOf("reward_num" to "0")
            }
        }
        server.on("getSubjectList") { call ->
            val task = task(call, "task_id")
            page(Progress.content(call.state).items("subjects").mapIndexed { i, s -> Progress.with(s, "id" to task.id + (i + 1)) })
        }
        server.on("commitScore") { call ->
            val task = task(call, "test_id")
            val grade = call.param("total_grade").toIntOrNull() ?: refuse("参数错误 total_grade")
            val reward = Progress.completeTask(call.state, call.user, task.id)
            Progress.learner(call.state, call.user).scores[task.id] = grade
            reward
        }
    }

    /** The point's i-read or i-explore items, with ids <point>*10+n. */
    private fun pointItems(call: Call, key: String): List<JsonObject> {
        val level = level(call)
        return Progress.content(call.state).items(key).mapIndexed { i, item -> Progress.with(item, "id" to level.id.toInt() * 10 + i + 1) }
    }
}
