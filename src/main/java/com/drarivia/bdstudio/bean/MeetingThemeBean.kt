/*
 * Holds two mutable ArrayLists: theme tag names in content, voice entries in voice.
 */
package com.drarivia.bdstudio.bean

import java.util.ArrayList

data class MeetingThemeBean(
    val content: ArrayList<String>,//主题标签名
    val voice: ArrayList<String>,//音颜
)
