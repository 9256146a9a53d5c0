package com.drarivia.bdstudio.bean

/**
 * Equality compares name, cover and url; all three are required non-null strings.
 */
data class IShowBean(
    val name: String,//视频名称
    val cover: String,//视频封面
    val url: String,//视频地址
)
