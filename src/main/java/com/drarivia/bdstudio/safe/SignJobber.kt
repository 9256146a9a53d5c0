package com.drarivia.bdstudio.safe

import java.security.MessageDigest

/**
 * Request signature: MD5 of the text, as lowercase hex.
 */
object SignJobber {
    fun sign(s: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
