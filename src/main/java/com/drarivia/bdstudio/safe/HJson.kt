package com.drarivia.bdstudio.safe

import com.google.gson.GsonBuilder

import java.util.TreeMap

/**
 * JSON of a parameter map with keys in sorted order and no HTML escaping, the text that is signed.
 */
object HJson {
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    fun toDisHtmlJson(map: Map<String, Any>): String {
        return gson.toJson(TreeMap(map))
    }
}
