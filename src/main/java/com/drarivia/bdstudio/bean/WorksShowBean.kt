/*
 * Holds one shown work with its author, times and media links; is_praise, praises, cover and
 * work_url are var, so they can be updated on the same instance.
 */
package com.drarivia.bdstudio.bean

data class WorksShowBean(
    val avatar: String,
    val ctime: String,
    val id: String,
	var is_praise:Int,//是否已点赞
    val nickname: String,
    var cover: String,
    val qtime: String,
	var praises:Int,//点赞数
    val work_type: String,
    val url: String,
    val task_id: String,
    var work_url: String,
    val user_id: Int
)
