// Stand-in for the unavailable backend: learning content (from the catalogue) and each learner's progress and rewards.
package stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Peaks hold levels; a level is the app's "point" (point_id = level id). Every point gets the
 * catalogue's pointContent templates: task ids are "<point><n>", video/read/explore ids <point>*10+n,
 * choice-question ids "<task><n>".
 */
class Content(cat: JsonObject) {
    class Level(val id: String, val json: JsonObject, val peak: JsonObject, val index: Int) {
        val tasks = ArrayList<Task>()
        val videoIds = ArrayList<Int>()
    }

    class Task(val id: String, val level: Level, val json: JsonObject) {
        val model: String get() = json.get("model").asString
    }

    val peaks: List<JsonObject> = cat.getAsJsonArray("peaks").map { it.asJsonObject }
    val levels = LinkedHashMap<String, Level>()
    val tasks = HashMap<String, Task>()
    val templates: JsonObject = cat.getAsJsonObject("pointContent")

    init {
        for (peak in peaks) {
            peak.getAsJsonArray("levels").forEachIndexed { i, l ->
                val level = Level(l.asJsonObject.get("id").asString, l.asJsonObject, peak, i)
                levels[level.id] = level
                items("tasks").forEachIndexed { n, t ->
                    val task = Task(level.id + (n + 1), level, t)
                    level.tasks.add(task)
                    tasks[task.id] = task
                }
                items("videos").forEachIndexed { n, _ -> level.videoIds.add(level.id.toInt() * 10 + n + 1) }
            }
        }
    }

    fun items(key: String): List<JsonObject> = templates.getAsJsonArray(key).map { it.asJsonObject }

    fun peak(id: String): JsonObject? = peaks.firstOrNull { it.get("id").asString == id }

    fun peakLevels(peak: JsonObject): List<Level> = levels.values.filter { it.peak === peak }
}

/** One learner's progress. Visits are ordered by seq; the reward sums index the 5 thinking-tree qualities. */
class Learner {
    class Purchase(val id: Int, val collegeId: String, val coins: Int) {
        var hidden = false
    }

    class Visit(val seq: Int, val ctime: String)

    val owned = LinkedHashSet<String>()
    val stars = LinkedHashSet<String>()
    val purchases = ArrayList<Purchase>()
    val visits = HashMap<String, Visit>()
    val videos = HashSet<Int>()
    val doneTasks = HashSet<String>()
    val finished = HashSet<String>()
    val scores = HashMap<String, Int>()
    val qualities = IntArray(5)
}

class Appraisal(val user: User, val collegeId: String, val text: String, val ctime: String)

class Learning(val content: Content) {
    val learners = HashMap<String, Learner>()
    val appraisals = ArrayList<Appraisal>()
    val usedCodes = HashMap<String, String>()
    var seq = 0
}

object Progress {
    fun learning(state: State) = state.area("learning") { Learning(Content(state.catalogue)) }

    fun content(state: State) = learning(state).content

    fun learner(state: State, user: User) = learning(state).learners.getOrPut(user.id) { Learner() }

    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date())

    /** A catalogue object plus computed fields, as one JSON object for a reply. */
    fun with(json: JsonObject, vararg fields: Pair<String, Any?>): JsonObject {
        val copy = json.deepCopy()
        for ((key, value) in fields) copy.add(key, StubServer.gson.toJsonTree(value))
        return copy
    }

    fun str(json: JsonObject, key: String): String = json.get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""

    /** The point (level id) a task belongs to, or null for an unknown task. */
    fun taskPoint(state: State, taskId: String): String? = content(state).tasks[taskId]?.level?.id

    fun videosDone(state: State, user: User, level: Content.Level) = learner(state, user).videos.containsAll(level.videoIds)

    /** TaskItemBean.is_condition: 1 locked until the point's videos are studied, 2 open, 3 done. */
    fun condition(state: State, user: User, task: Content.Task): Int = when {
        task.id in learner(state, user).doneTasks -> 3
        videosDone(state, user, task.level) -> 2
        else -> 1
    }

    /**
     * Marks a task done and grants its reward once; returns the RewardBean. Refuses an unknown,
     * still locked or already finished task.
     */
    fun completeTask(state: State, user: User, taskId: String): Map<String, String> {
        val task = content(state).tasks[taskId] ?: refuse("任务不存在")
        when (condition(state, user, task)) {
            1 -> refuse("完成爱播放学习，才能解锁任务哦")
            3 -> refuse("此任务已完成")
        }
        learner(state, user).doneTasks.add(taskId)
        return grantReward(state, user, str(task.json, "reward_type"), str(task.json, "reward_num").toInt())
    }

    /**
     * Adds num points to the quality named by rewardType ("1".."5", the thinking tree's qualities);
     * the user's level follows the total. Returns the RewardBean.
     */
    fun grantReward(state: State, user: User, rewardType: String, num: Int): Map<String, String> {
        val i = (rewardType.toIntOrNull() ?: 0) - 1
        val sums = learner(state, user).qualities
        if (i !in sums.indices || num < 1) refuse("奖励类型错误")
        sums[i] += num
        user.level = 1 + sums.sum() / tree(state).get("levelStep").asInt
        return mapOf("reward_num" to num.toString())
    }

    fun tree(state: State): JsonObject = state.catalogue.getAsJsonObject("thinkingTree")

    fun jsonList(e: JsonElement?): List<JsonObject> = e?.asJsonArray?.map { it.asJsonObject } ?: emptyList()
}
