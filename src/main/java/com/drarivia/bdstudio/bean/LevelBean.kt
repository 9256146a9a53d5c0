/*
 * Holds one level's fields; only is_buy is var, so it can change after construction.
 */
package com.drarivia.bdstudio.bean

data class LevelBean(
    val charge: String,
    var is_buy: String,
    val des: String,
    val icon: String,
    val name_url: String,
    val url: String,
    val id: Int,//关卡ID
    val pass_state: Int,//关卡状态
    val point_name: String,//关卡名称
)
