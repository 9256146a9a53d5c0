// Stand-in for the unavailable backend: user/account endpoints, getAppVersion and its update package.
package stubserver

import java.io.ByteArrayOutputStream
import java.util.Random
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object AccountApi {
    private val random = Random()

    fun register(server: StubServer) {
        server.on("getVerifyCode", public = true) { call ->
            val phone = call.param("phone")
            val code = String.format("%04d", random.nextInt(10000))
            call.state.codes[phone] = code
            println("[stub-server] SMS to $phone: verification code $code")
            null
        }
        server.on("login", public = true) { call ->
            val phone = checkCode(call)
            val user = call.state.userByPhone(phone) ?: call.state.newUser(phone)
            loginBean(call, user)
        }
        server.on("wxLogin", public = true) { call ->
            // The WeChat auth code stands for one WeChat user: the same code gives the same openid.
            val openid = "wx-" + call.param("code")
            val user = call.state.users.values.firstOrNull { it.openid == openid }
            if (user == null) {
                mapOf("openid" to openid, "unionid" to "", "token" to "", "type" to 0, "user_id" to "", "isbind" to 1)
            } else {
                mapOf("openid" to openid, "unionid" to "", "token" to call.state.newToken(user), "type" to user.type,
                    "user_id" to user.id, "isbind" to 2)
            }
        }
        server.on("bindPhone", public = true) { call ->
            val openid = call.param("openid")
            val phone = checkCode(call)
            val user = call.state.userByPhone(phone) ?: call.state.newUser(phone)
            call.state.users.values.filter { it.openid == openid }.forEach { it.openid = null }
            user.openid = openid
            loginBean(call, user)
        }
        server.on("childLogin", public = true) { call ->
            val name = call.param("userName")
            val pwd = call.param("passWord")
            val user = call.state.users.values.firstOrNull { it.childName == name && it.childPwd == pwd }
                ?: refuse("账号或密码错误")
            mapOf("id" to user.id, "token" to call.state.newToken(user, child = true), "type" to user.type)
        }
        server.on("createChildAccount") { call ->
            val user = call.user
            val name = call.param("userName")
            val pwd = call.param("passWord")
            if (user.childName != null) refuse("已有子账号")
            if (call.state.users.values.any { it.childName == name }) refuse("该账号已存在")
            user.childName = name
            user.childPwd = pwd
            null
        }
        server.on("modifyChildPwd") { call ->
            val user = call.user
            if (user.childName == null) refuse("还没有子账号")
            if (call.param("oldpwd") != user.childPwd) refuse("原密码错误")
            val pwd = call.param("newpwd")
            if (call.param("conpwd") != pwd) refuse("两次密码不一致")
            user.childPwd = pwd
            null
        }
        server.on("findChildPwd") { call ->
            val user = call.user
            if (call.param("phone") != user.phone) refuse("手机号不是本账号的手机号")
            checkCode(call)
            if (user.childName == null) refuse("还没有子账号")
            user.childPwd = call.param("newpwd")
            null
        }
        server.on("registration") { call ->
            val user = call.user
            user.nickname = call.param("nickname")
            user.sex = call.param("sex")
            user.birthday = call.param("birthday")
            user.province = call.opt("province")
            user.city = call.opt("city")
            user.district = call.opt("district")
            if (user.type == 2) user.type = 3
            null
        }
        server.on("updateUserMessage") { call ->
            val user = call.user
            user.messageName = call.param("name")
            user.messagePhone = call.param("phone")
            user.messageAddress = call.param("address")
            user.messageProvince = call.opt("province")
            user.messageCity = call.opt("city")
            user.messageDistrict = call.opt("district")
            user.receivingAddress = call.opt("receivingAddress")
            null
        }
        server.on("getUserLike") { call ->
            val user = call.user
            val tags = call.state.catalogue.getAsJsonArray("likeTags").map { it.asJsonObject }
            val data = tags.map {
                val name = it.get("like_name").asString
                mapOf("id" to it.get("id").asString, "like_name" to name, "checked" to (name in user.likes))
            }
            mapOf("data" to data, "total" to data.size.toString(), "total_page" to "1")
        }
        server.on("addUserLike") { call ->
            val user = call.user
            user.likes = call.param("tag").split(',').map { it.trim() }.filter { it.isNotEmpty() }
            if (user.type == 3) user.type = 1
            null
        }
        server.on("getUserInfo") { call -> userInfo(call.state, call.user) }
        server.on("setUserHeader") { call ->
            call.user.avatar = call.param("avatar")
            null
        }
        server.on("getAppVersion", public = true) { call ->
            page(listOf(call.state.catalogue.getAsJsonObject("version")))
        }
        // The update package a version's url can point at: GET /download/bdxx.apk.
        server.raw("/download/") { exchange ->
            try {
                if (exchange.requestURI.path != "/download/bdxx.apk") {
                    exchange.sendResponseHeaders(404, -1)
                } else {
                    // These bytes are a zip whose single entry holds the version JSON as plain
                    // text, not an installable APK with a binary manifest and signature, so the
                    // Android installer that _XUpdate.startInstallApk opens will refuse it, unlike
                    // a real update download.
                    val apk = updatePackage(server.state)
                    exchange.responseHeaders.set("Content-Type", "application/vnd.android.package-archive")
                    exchange.sendResponseHeaders(200, apk.size.toLong())
                    exchange.responseBody.write(apk)
                }
            } finally {
                exchange.close()
            }
        }
    }

    /** An APK-shaped zip for the catalogue's version: its manifest entry names the version. */
    private fun updatePackage(state: State): ByteArray {
        val version = synchronized(state) { state.catalogue.getAsJsonObject("version").toString() }
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            // A fixed entry time: the same version gives the same bytes.
            zip.putNextEntry(ZipEntry("AndroidManifest.xml").apply { time = 315532800000L })
            zip.write(version.toByteArray(Charsets.UTF_8))
        }
        return out.toByteArray()
    }

    /** Checks and uses up the code last sent to the request's phone; returns the phone. */
    private fun checkCode(call: Call): String {
        val phone = call.param("phone")
        val code = call.param("code")
        if (call.state.codes[phone] != code) refuse("验证码错误")
        call.state.codes.remove(phone)
        return phone
    }

    private fun loginBean(call: Call, user: User): Map<String, Any> =
        mapOf("id" to user.id, "token" to call.state.newToken(user), "type" to user.type)

    /** The UserBean shape. */
    fun userInfo(state: State, u: User): Map<String, Any?> {
        val regions = listOf(u.messageProvince, u.messageCity, u.messageDistrict).map { state.regionName(it) }
        // Receiving-address names: from the region table, else the text the app sent, else none.
        val messageNames = when {
            regions.all { it != null } -> regions
            u.receivingAddress.isNotEmpty() -> listOf(u.receivingAddress, "", "")
            else -> listOf(null, null, null)
        }
        val address = listOf(u.province, u.city, u.district).joinToString("") { state.regionName(it) ?: "" }
        return mapOf(
            "id" to u.id, "phone" to u.phone, "nickname" to u.nickname, "sex" to u.sex, "birthday" to u.birthday,
            "avatar" to u.avatar, "level" to u.level, "coin" to u.coins, "bai_ding_coin_num" to u.coins.toString(),
            "student_id" to String.format("%08d", u.id.toInt()), "username" to u.childName,
            "province" to u.province, "city" to u.city, "district" to u.district, "address" to address,
            "message_name" to u.messageName, "message_phone" to u.messagePhone, "message_address" to u.messageAddress,
            "message_province" to u.messageProvince, "message_city" to u.messageCity,
            "message_district" to u.messageDistrict, "message_province_name" to messageNames[0],
            "message_city_name" to messageNames[1], "message_area_name" to messageNames[2])
    }
}
