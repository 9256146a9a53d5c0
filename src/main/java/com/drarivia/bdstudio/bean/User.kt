/*
 * Immutable user record; avatar and nickname are typed Any, so reading them as text needs a cast.
 */
package com.drarivia.bdstudio.bean

data class User(
    val avatar: Any,
    val id: String,
    val nickname: Any
)
