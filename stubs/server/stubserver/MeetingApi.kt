// Stand-in for the unavailable backend: i-meeting themes and rooms. The audio itself runs through the conference service.
package stubserver

import com.google.gson.JsonObject

/**
 * A room for one point, up to 4 members. status 1 waiting, 2 started (at least two members pressed
 * Start), 3 over (completed, or everyone left). Each participant is rewarded once per room.
 */
class Room(val id: String, val pointId: String) {
    val members = LinkedHashMap<String, User>()
    val ready = HashSet<String>()
    val participants = HashSet<String>()
    val rewarded = HashSet<String>()
    var status = 1
}

object MeetingApi {
    private fun rooms(state: State) = state.area("rooms") { ArrayList<Room>() }

    /** The catalogue's meetingTheme: every point (level) has it, with the point's name in its topic. */
    private fun theme(state: State): JsonObject = state.catalogue.getAsJsonObject("meetingTheme")

    private fun pointName(call: Call): String =
        Progress.content(call.state).levels[call.param("point_id")]?.json?.get("point_name")?.asString ?: refuse("关卡不存在")

    private fun room(call: Call): Room {
        val id = call.param("roomId")
        return rooms(call.state).firstOrNull { it.id == id && it.pointId == call.param("point_id") } ?: refuse("房间不存在")
    }

    fun register(server: StubServer) {
        server.on("getMeetingThemes") { call ->
            val name = pointName(call)
            val theme = theme(call.state)
            mapOf("content" to theme.getAsJsonArray("content").map { it.asString.replace("%s", name) },
                "voice" to theme.getAsJsonArray("voice"))
        }
        server.on("getMeetingRoom") { call ->
            pointName(call)
            val user = call.user
            val pointId = call.param("point_id")
            val rooms = rooms(call.state)
            val room = rooms.firstOrNull { it.pointId == pointId && it.status != 3 && user.id in it.members }
                ?: rooms.firstOrNull { it.pointId == pointId && it.status == 1 && it.members.size < 4 }
                ?: Room("bdroom" + (1001 + rooms.size), pointId).also { rooms.add(it) }
            room.members[user.id] = user
            mapOf("roomId" to room.id)
        }
        server.on("getRoomUser") { call ->
            val room = room(call)
            mapOf("status" to room.status, "users" to room.members.values.map {
                mapOf("id" to it.id, "nickname" to it.nickname, "avatar" to (it.avatar ?: ""))
            })
        }
        server.on("prepareMeeting") { call ->
            val room = room(call)
            val user = call.user
            if (user.id !in room.members) refuse("不在该房间")
            if (room.status == 1) {
                if (room.members.size < 2) refuse("至少需要两个人")
                room.ready.add(user.id)
                if (room.ready.size >= 2) {
                    room.status = 2
                    room.participants.addAll(room.members.keys)
                }
            }
            null
        }
        server.on("leaveMeeting") { call ->
            val room = room(call)
            val user = call.user
            val started = room.status != 1
            room.members.remove(user.id)
            room.ready.remove(user.id)
            if (room.members.isEmpty()) room.status = 3
            if (!started) refuse("会议未开始")
            reward(call, room)
        }
        server.on("completedMeeting") { call ->
            val room = room(call)
            if (room.status == 1) refuse("会议未开始")
            room.status = 3
            reward(call, room)
        }
    }

    /** The point's meeting reward, once per participant and room. */
    private fun reward(call: Call, room: Room): Map<String, String> {
        val user = call.user
        if (user.id !in room.participants) refuse("未参加该会议")
        if (!room.rewarded.add(user.id)) refuse("已领取奖励")
        val theme = theme(call.state)
        return Progress.grantReward(call.state, user, theme.get("reward_type").asString, theme.get("reward_num").asString.toInt())
    }
}
