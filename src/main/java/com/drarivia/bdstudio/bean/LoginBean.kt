package com.drarivia.bdstudio.bean

/**
 * Not a data class, so two instances compare by reference only.
 */
class LoginBean(
    var id: String = "",//老师ID
    var token: String = "",//token值
    val type: Int = 1//1显示  2不显示
)
