// Stand-in for the unavailable backend: works and task submissions, likes.
package stubserver

import java.text.SimpleDateFormat
import java.util.Date

/** work_type "1" photo (cover = work_url, url = the story's voice), "2" video (cover = its cover image). */
class Work(val id: String, val owner: User, val taskId: String, val pointId: String, val workType: String) {
    val ctime: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
    var workUrl = ""
    var cover = ""
    var url = ""
    var qtime = ""
    val likes = LinkedHashSet<String>()
}

/** The recordings of a voice task (putUserQuestion). */
class Recording(val user: User, val taskId: String, val url: String, val qtime: String)

class Works {
    val list = ArrayList<Work>()
    val recordings = ArrayList<Recording>()
}

object WorksApi {
    fun works(state: State) = state.area("works") { Works() }

    fun register(server: StubServer) {
        server.on("putUserWork") { call ->
            val taskId = call.param("task_id")
            val work = newWork(call, taskId, Progress.taskPoint(call.state, taskId) ?: refuse("任务不存在"))
            val reward = Progress.completeTask(call.state, call.user, taskId)
            works(call.state).list.add(work)
            reward
        }
        server.on("putUserQuestion") { call ->
            val taskId = call.param("task_id")
            val urls = generateSequence(1) { it + 1 }.map { call.opt("url$it") }.takeWhile { it.isNotBlank() }.toList()
            if (urls.isEmpty()) refuse("请上传录音")
            val reward = Progress.completeTask(call.state, call.user, taskId)
            val recordings = works(call.state).recordings
            urls.forEachIndexed { i, url -> recordings.add(Recording(call.user, taskId, url, call.opt("qtime${i + 1}"))) }
            reward
        }
        server.on("updateMyWork") { call ->
            val work = myWork(call)
            val workUrl = call.param("work_url")
            work.workUrl = workUrl
            if (work.workType == "1") {
                work.cover = workUrl
                work.url = call.param("voice_url")
                work.qtime = call.opt("qtime")
            } else {
                call.opt("cover").takeIf { it.isNotEmpty() }?.let { work.cover = it }
            }
            null
        }
        server.on("getMyWorkList") { call ->
            val user = call.user
            val pointId = call.param("point_id")
            page(works(call.state).list.filter { it.owner === user && it.pointId == pointId }.reversed().map { bean(it, user) })
        }
        server.on("getWorksShowList") { call ->
            val user = call.user
            val pointId = call.param("point_id")
            page(works(call.state).list.filter { it.owner !== user && it.pointId == pointId }.reversed()
                .map { bean(it, user) })
        }
        server.on("setWorkLike") { call ->
            val id = call.param("item_id")
            val work = works(call.state).list.firstOrNull { it.id == id } ?: refuse("作品不存在")
            work.likes.add(call.user.id)
            null
        }
    }

    private fun newWork(call: Call, taskId: String, pointId: String): Work {
        val list = works(call.state).list
        val type = call.param("work_type")
        val work = Work((1 + list.size).toString(), call.user, taskId, pointId, type)
        work.workUrl = call.param("work_url")
        when (type) {
            "1" -> {
                work.cover = work.workUrl
                work.url = call.param("voice_url")
                work.qtime = call.opt("qtime")
            }
            "2" -> work.cover = call.param("cover")
            else -> refuse("作品类型错误")
        }
        return work
    }

    private fun myWork(call: Call): Work {
        val id = call.param("item_id")
        return works(call.state).list.firstOrNull { it.id == id && it.owner === call.user } ?: refuse("作品不存在")
    }

    /** The WorksShowBean shape; is_praise is 1 when the viewer liked the work. */
    private fun bean(w: Work, viewer: User): Map<String, Any?> = mapOf(
        "id" to w.id, "user_id" to w.owner.id.toInt(), "nickname" to w.owner.nickname, "avatar" to (w.owner.avatar ?: ""),
        "ctime" to w.ctime, "work_type" to w.workType, "work_url" to w.workUrl, "cover" to w.cover, "url" to w.url,
        "qtime" to w.qtime, "task_id" to w.taskId, "praises" to w.likes.size, "is_praise" to if (viewer.id in w.likes) 1 else 0)
}
